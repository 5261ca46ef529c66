/*
 * Holds one list item of a server reply, with an id, a name and up to three icon URLs. It parses
 * the reply's "lists" array into these objects. The items are appended to the caller's list, or to
 * a new list when none is given.
 */
package com.velrevex.tv.greendao.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic id/name/icon item, and the base of PushCourse and VipList.
 */
public class BaseModel {

    public String id;
    public String name;
    public String icon;
    public String icon2;
    public String icon3;

    /** Appends the items of a list reply ({"lists":[{id,name,icon,icon2,icon3}]}) to the list. */
    public static List<BaseModel> getListBaseModel(String json, List<BaseModel> list) throws JSONException {
        // A null list is replaced by a new one, which is what gets returned.
        if (list == null) {
            list = new ArrayList<>();
        }
        JSONArray lists = new JSONObject(json).getJSONArray("lists");
        for (int i = 0; i < lists.length(); i++) {
            JSONObject item = lists.getJSONObject(i);
            BaseModel model = new BaseModel();
            // id and name are required, so a missing one makes getString throw JSONException, and
            // items already parsed stay appended; the icons use optString, so an absent key gives
            // an empty string instead.
            model.id = item.getString("id");
            model.name = item.getString("name");
            model.icon = item.optString("icon");
            model.icon2 = item.optString("icon2");
            model.icon3 = item.optString("icon3");
            list.add(model);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getIcon3() {
        return icon3;
    }

    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }
}
