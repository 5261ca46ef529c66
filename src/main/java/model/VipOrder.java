/*
 * Turns the raw reply text of the ordered VIP packages into VipOrder objects.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A VIP package the user holds (Vip/ordered: {"lists":[{id,name,icon,vip_time}]}).
 */
public class VipOrder {

    public String id;
    public String name;
    public String icon;
    public String vipTime;

    public static List<VipOrder> getListVip(String json, List<VipOrder> list) throws JSONException {
        // A null list starts a new one; otherwise orders are appended to the caller's list.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Parses the text itself; malformed text or a missing "lists" throws JSONException.
        JSONArray lists = new JSONObject(json).getJSONArray("lists");
        for (int i = 0; i < lists.length(); i++) {
            JSONObject item = lists.getJSONObject(i);
            VipOrder order = new VipOrder();
            order.id = item.optString("id");
            // name is the only required field; id, icon and vip_time become "" when absent.
            order.name = item.getString("name");
            order.icon = item.optString("icon");
            order.vipTime = item.optString("vip_time");
            list.add(order);
        }
        return list;
    }
}
