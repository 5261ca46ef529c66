/*
 * Parses search-hit JSON into Search objects.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One search hit (Index/search: {"lists":[{id,name,moduleid}]}).
 */
public class Search {

    public String id;
    public String name;
    public String moduleId;

    public static List<Search> getSearch(JSONObject json, List<Search> list) throws JSONException {
        // A null list starts a new one; otherwise hits are appended to the caller's list, which is
        // also returned.
        if (list == null) {
            list = new ArrayList<>();
        }
        // A missing "lists" array, or an item without id or name, throws JSONException, possibly
        // after some items were added.
        JSONArray lists = json.getJSONArray("lists");
        for (int i = 0; i < lists.length(); i++) {
            JSONObject item = lists.getJSONObject(i);
            Search search = new Search();
            search.id = item.getString("id");
            search.name = item.getString("name");
            // Optional: becomes "" when absent.
            search.moduleId = item.optString("moduleid");
            list.add(search);
        }
        return list;
    }
}
