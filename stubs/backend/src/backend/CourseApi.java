package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * Course detail and watching: Course/courseInfo, courseRelated, addCourseCollection,
 * addCoursePraise, Video/videoList, addVideoRecord, record, and Api/Baseapi/getVideoUrl.
 */
final class CourseApi {
    private CourseApi() {
    }

    static void register() {
        route("/index.php/Api2/Course/courseInfo", p -> {
            JsonObject c = Data.find("courses", p.get("courseid"));
            if (c == null) {
                return fail(400, "课程不存在");
            }
            state.hits.put(str(c, "id"), Data.hits(c) + 1);
            JsonObject o = ok();
            Data.courseDetail(c, user(p)).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        route("/index.php/Api2/Course/courseRelated", CourseApi::related);
        route("/index.php/Api2/Course/addCourseCollection", p -> {
            JsonObject user = user(p);
            JsonObject c = Data.find("courses", p.get("courseid"));
            if (user == null || c == null) {
                return fail(400, "请先登录");
            }
            String key = str(user, "uid") + "/" + str(c, "id");
            state.favourites.remove(key);
            if ("1".equals(p.get("type"))) {
                state.favourites.put(key, System.currentTimeMillis());
            }
            return ok();
        });
        route("/index.php/Api2/Course/addCoursePraise", p -> {
            JsonObject user = user(p);
            JsonObject c = Data.find("courses", p.get("courseid"));
            if (user == null || c == null) {
                return fail(400, "请先登录");
            }
            return state.praises.add(str(user, "uid") + "/" + str(c, "id")) ? ok() : fail(1003, "已经点过赞了");
        });
        route("/index.php/Api2/Video/videoList", CourseApi::videoList);
        route("/index.php/Api2/Video/addVideoRecord", p -> {
            JsonObject user = user(p);
            if (user != null && Data.video(p.get("videoid")) != null) {
                String key = str(user, "uid") + "/" + p.get("videoid");
                state.records.remove(key);
                state.records.put(key, System.currentTimeMillis());
            }
            return ok();
        });
        route("/index.php/Api2/Video/record", p -> page(records(user(p)), p));
        route("/Api/Baseapi/getVideoUrl", p -> {
            String name = p.get("vkname");
            Boolean playable = Data.playable(name, user(p));
            if (playable == null) {
                return fail(400, "视频不存在");
            }
            if (!playable) {
                return fail(0, "需要开通VIP");
            }
            JsonObject url = new JsonObject();
            url.addProperty("index", play("normal", name));
            url.addProperty("gqurl", play("high", name));
            url.addProperty("cqurl", play("super", name));
            JsonObject result = new JsonObject();
            result.add("url", url);
            JsonObject o = fail(1, "成功");
            o.add("result", result);
            return o;
        });
    }

    /** A play address of one quality; its file name is the decoded name again. */
    static String play(String quality, String name) {
        return "http://video.example/hls/" + quality + "/" + name + ".m3u8";
    }

    /** Up to limit other courses of the same category, then of the same module, most viewed first. */
    private static JsonObject related(Map<String, String> p) {
        JsonObject c = Data.find("courses", p.get("courseid"));
        if (c == null) {
            return fail(400, "课程不存在");
        }
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> module = new ArrayList<>();
        for (JsonObject o : seedList("courses")) {
            if (o != c && str(o, "categoryid").equals(str(c, "categoryid"))) {
                same.add(o);
            } else if (o != c && Data.moduleOf(o).equals(Data.moduleOf(c))) {
                module.add(o);
            }
        }
        same.sort((a, b) -> Data.hits(b) - Data.hits(a));
        module.sort((a, b) -> Data.hits(b) - Data.hits(a));
        same.addAll(module);
        List<JsonObject> items = new ArrayList<>();
        JsonObject user = user(p);
        for (JsonObject o : same.subList(0, Math.min(same.size(), num(p.get("limit"), 10)))) {
            items.add(Data.courseDetail(o, user));
        }
        JsonObject o = page(items, new HashMap<>());
        if (items.isEmpty()) {
            o.addProperty("msg", "暂无相关课程");
        }
        return o;
    }

    /**
     * A course's episodes, paged; a keyword other than "" or 全部 keeps the episodes whose volume
     * is the keyword (or, without a volume, whose name holds it).
     */
    private static JsonObject videoList(Map<String, String> p) {
        JsonObject c = Data.find("courses", p.get("courseid"));
        String keyword = p.getOrDefault("keyword", "");
        List<JsonObject> items = new ArrayList<>();
        JsonObject user = user(p);
        for (JsonObject v : c == null ? new ArrayList<JsonObject>() : Data.videos(c)) {
            boolean match = keyword.isEmpty() || keyword.equals("全部")
                    || (v.has("volume") ? str(v, "volume").equals(keyword) : str(v, "name").contains(keyword));
            if (match) {
                items.add(Data.videoItem(v, user));
            }
        }
        JsonObject o = page(items, p);
        if (items.isEmpty()) {
            o.addProperty("msg", "暂无视频");
        }
        return o;
    }

    /** The user's watch records, newest first, as episodes with their course and time. */
    static List<JsonObject> records(JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, Long> e : state.records.entrySet()) {
            if (user == null || !e.getKey().startsWith(str(user, "uid") + "/")) {
                continue;
            }
            JsonObject o = Data.videoItem(Data.video(e.getKey().substring(e.getKey().indexOf('/') + 1)), user);
            o.addProperty("coursename", str(Data.find("courses", str(o, "courseid")), "name"));
            o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.getValue())));
            items.add(0, o);
        }
        return items;
    }
}
