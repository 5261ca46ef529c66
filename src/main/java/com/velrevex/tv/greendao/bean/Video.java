package com.velrevex.tv.greendao.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One episode (Video/videoList) or watch record (Video/record).
 */
public class Video implements Serializable {

    public String id;
    public String name;
    public String icon;
    public String fileurl;
    public String fileurl500;
    public String fileurl1000;
    public String fileurl2000;
    /** 1: for VIP or paying users only. */
    public int is_free;
    public int is_pay;
    /** The reply's total item count ("count"), copied into every item. */
    public int count;

    /** As the three-argument form; a reply that does not parse leaves the list as it was. */
    public static List<Video> getListCourse(String json, List<Video> list) {
        try {
            return getListCourse(json, list, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return list == null ? new ArrayList<Video>() : list;
        }
    }

    /**
     * Appends the items of {"count":N,"lists":[{id,name,icon,fileurl,fileurl500,fileurl1000,
     * fileurl2000,is_free,is_pay}]} to the list; the quality URLs default to fileurl.
     */
    public static List<Video> getListCourse(String json, List<Video> list, int type) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray array = object.getJSONArray("lists");
        List<Video> parsed = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Video video = new Video();
            video.id = item.getString("id");
            video.name = item.getString("name");
            video.icon = item.optString("icon");
            video.fileurl = item.getString("fileurl");
            video.fileurl500 = item.optString("fileurl500", video.fileurl);
            video.fileurl1000 = item.optString("fileurl1000", video.fileurl);
            video.fileurl2000 = item.optString("fileurl2000", video.fileurl);
            video.is_free = item.optInt("is_free");
            video.is_pay = item.optInt("is_pay");
            video.count = object.optInt("count", array.length());
            parsed.add(video);
        }
        if (list == null) {
            return parsed;
        }
        list.addAll(parsed);
        return list;
    }
}
