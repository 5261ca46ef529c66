/*
 * Parses a textbook list from a JSON reply into Typography items, and each item needs every field.
 */
package model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 教材模版
 */
public class Typography {
	public  String cid;
	public  String icon;
	public  String fileurl;
	public  String bgurl;
	public  int type;

	/**
	 * 获取教材列表，任一项解析失败时返回 null
	 */
	public static List<Typography> getListCourse(String str, List<Typography> listTypography){
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A non-200 code, or an error before the loop, returns the caller's list as it was
			// passed in.
			if (jsonObject.getInt("code") == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++){	
					Typography typography = getTypography(jsonArray.getJSONObject(i));
					// One bad item turns the result into null, but the items already added stay in
					// the caller's list.
					if (typography == null) {
						listTypography = null;
						break;
					}else {
						listTypography.add(typography);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listTypography;
	}

	private static Typography getTypography(JSONObject jsonObject){
		Typography typography;
		try {
			typography = new Typography();
			typography.cid = jsonObject.getString("cid");
			typography.icon =  jsonObject.getString("icon");
			typography.fileurl = jsonObject.getString("fileurl");
			typography.bgurl = jsonObject.getString("bgurl");
			// type must be readable as an integer, otherwise this item and so the whole list
			// become null.
			typography.type = jsonObject.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
			typography = null;
		}

		return typography;
	}
}
