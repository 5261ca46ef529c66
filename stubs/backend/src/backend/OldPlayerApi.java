package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The older player's calls: Api/Vedio/getVideoUrl (success code 9, four qualities) and
 * Video/recordList, the watch records grouped by day for WatchRecordActivity.
 */
final class OldPlayerApi {
    private OldPlayerApi() {
    }

    static void register() {
        route("/Api/Vedio/getVideoUrl", p -> {
            String name = p.get("filename");
            Boolean playable = Data.playable(name, user(p));
            JsonObject o = fail(9, "成功");
            if (playable == null || !playable) {
                o.addProperty("message", playable == null ? "暂无视频" : "需要开通VIP");
                return o;
            }
            JsonObject url = new JsonObject();
            url.addProperty("index", CourseApi.play("normal", name));
            url.addProperty("500", CourseApi.play("500", name));
            url.addProperty("1000", CourseApi.play("1000", name));
            url.addProperty("2000", CourseApi.play("2000", name));
            o.add("mobileUrl", url);
            return o;
        });
        // {"lists": <number of records>, "data": [{"tag": "yyyy-MM-dd", "tagInfoList": [record...]}]}
        route("/index.php/Api2/Video/recordList", p -> {
            List<JsonObject> records = CourseApi.records(user(p));
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonObject r : records) {
                days.computeIfAbsent(str(r, "time").substring(0, 10), d -> new JsonArray()).add(r);
            }
            JsonArray tags = new JsonArray();
            days.forEach((day, list) -> {
                JsonObject t = new JsonObject();
                t.addProperty("tag", day);
                t.add("tagInfoList", list);
                tags.add(t);
            });
            JsonObject o = records.isEmpty() ? fail(200, "暂无数据") : ok();
            o.addProperty("lists", records.size());
            o.add("data", tags);
            return o;
        });
    }
}
