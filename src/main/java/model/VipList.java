/*
 * Builds VIP plan entries, each with a price for four periods, from the lists array of a JSON
 * reply. It also moves a yyyy-MM-dd date string forward or back by whole months or years.
 */
package model;

import com.velrevex.tv.greendao.bean.BaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP列表
 */
public class VipList extends BaseModel {

	public String content;
	private String coursesCount;
	public double discount;
	public String orderTime;
	public double moth_price;
	public double quarter_price;
	public double half_year_price;
	public double year_price;

	public boolean isSelected;
	
	/**
	 * The reply code is never checked here. Any JSON error, including a missing required key in
	 * one entry, returns null, although entries parsed before it stay in the caller's list.
	 */
	public static List<VipList> getListVip(JSONObject json,
			List<VipList> listVip) {

		JSONArray lists;
		try {
			lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject jsonObject = lists.getJSONObject(i);
				VipList vipOrder = new VipList();
				// id, icon and name are fields inherited from BaseModel.
				vipOrder.id = jsonObject.getString("id");
				vipOrder.icon = jsonObject.getString("icon");
				vipOrder.name = jsonObject.getString("name");
				vipOrder.discount = jsonObject.getDouble("discount");
				// courses_count and vip_time are optional and stay null when absent.
				if (!jsonObject.isNull("courses_count")) {
					vipOrder.coursesCount = jsonObject.getString("courses_count");
				}
				vipOrder.content = jsonObject.getString("content");
				vipOrder.moth_price = jsonObject.getDouble("moth_price");
				vipOrder.quarter_price = jsonObject.getDouble("quarter_price");
				vipOrder.half_year_price = jsonObject.getDouble("half_year_price");
				vipOrder.year_price = jsonObject.getDouble("year_price");
				if (!jsonObject.isNull("vip_time")) {
					vipOrder.orderTime = jsonObject.getString("vip_time");
				}
				// Only the first entry starts selected, and an empty array leaves nothing
				// selected.
				if (i == 0) {
					vipOrder.isSelected = true;//默认选中第一个
				} else {
					vipOrder.isSelected = false;
				}
				listVip.add(vipOrder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listVip = null;
		}

		return listVip;
	}

	/**
	 * 按 durationIndex 将日期加减 duration 个月或年：0 加月，1 加年，2 减月，3 减年；
	 * 解析失败时返回原日期
	 */
	public static String getTime(String startTime, int durationIndex, int duration) {
		// Parsing and output use the same pattern, so the result is always re-formatted to
		// yyyy-MM-dd. Calendar.add keeps the day valid, so one month added to a 31st lands on the
		// last day of a shorter month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String endTime;
		try {
			Date date = format.parse(startTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Any other durationIndex leaves the date unchanged apart from the re-formatting.
			switch (durationIndex) {
			case 0:
				cal.add(Calendar.MONTH, duration);
				break;
			case 1:
				cal.add(Calendar.YEAR, duration);
				break;
			case 2:
				cal.add(Calendar.MONTH, -duration);
				break;
			case 3:
				cal.add(Calendar.YEAR, -duration);
				break;
			}
			
			date = cal.getTime();
			System.out.println(date);
			endTime = format.format(date);
		} catch (ParseException e) {
			endTime = startTime;
			e.printStackTrace();
		}
		return endTime;
	}
}
