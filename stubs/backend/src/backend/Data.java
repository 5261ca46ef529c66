package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static backend.Backend.*;

/** Lookups over the seed data and the run-time state shared by the area classes. */
final class Data {
    private Data() {
    }

    static JsonObject find(String key, String id) {
        for (JsonObject o : seedList(key)) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    static String moduleOf(JsonObject course) {
        return str(find("categories", str(course, "categoryid")), "moduleid");
    }

    /** A course as a list item: ids, name and images. */
    static JsonObject courseItem(JsonObject c) {
        String id = str(c, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(c, "name"));
        o.addProperty("icon", media("course/" + id + ".jpg"));
        o.addProperty("icon2", media("course/" + id + "_2.jpg"));
        o.addProperty("icon3", media("course/" + id + "_wide.jpg"));
        o.addProperty("bgurl", media("course/" + id + "_bg.jpg"));
        o.addProperty("moduleid", moduleOf(c));
        o.addProperty("categoryid", str(c, "categoryid"));
        return o;
    }

    /** A course with its counters and this user's flags (courseInfo, courseRelated, hotkeyword). */
    static JsonObject courseDetail(JsonObject c, JsonObject user) {
        String id = str(c, "id");
        String key = (user == null ? "" : str(user, "uid")) + "/" + id;
        JsonObject o = courseItem(c);
        o.addProperty("content", "《" + str(c, "name") + "》课程简介：跟着老师一起学习" + str(c, "name")
                + "。课程由浅入深，配合生动的动画和朗读，帮助孩子在轻松愉快的氛围中积累知识、培养兴趣。");
        o.addProperty("size", c.get("episodes").getAsInt());
        o.addProperty("hits", hits(c));
        o.addProperty("praise", user != null && state.praises.contains(key) ? 1 : 0);
        o.addProperty("praise_count", count(state.praises, id));
        o.addProperty("collection", user != null && state.favourites.containsKey(key) ? 1 : 0);
        o.addProperty("collection_count", count(state.favourites.keySet(), id));
        o.addProperty("is_pay", paid(user, moduleOf(c)) ? 1 : 0);
        return o;
    }

    static int hits(JsonObject c) {
        return state.hits.getOrDefault(str(c, "id"), c.get("hits").getAsInt());
    }

    private static int count(Iterable<String> keys, String courseId) {
        int n = 0;
        for (String k : keys) {
            if (k.endsWith("/" + courseId)) {
                n++;
            }
        }
        return n;
    }

    /**
     * A course's episodes: ids course id + two digits, the first "free" of them open to anyone,
     * the rest VIP only (is_free 1); "volumes" splits them evenly in order.
     */
    static List<JsonObject> videos(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        int n = c.get("episodes").getAsInt();
        JsonArray volumes = c.getAsJsonArray("volumes");
        for (int i = 1; i <= n; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", String.format("%s%02d", str(c, "id"), i));
            v.addProperty("courseid", str(c, "id"));
            v.addProperty("name", str(c, "name") + " 第" + i + "集");
            v.addProperty("is_free", i <= c.get("free").getAsInt() ? 0 : 1);
            if (volumes != null) {
                v.addProperty("volume", volumes.get((i - 1) * volumes.size() / n).getAsString());
            }
            list.add(v);
        }
        return list;
    }

    /** The episode with this id, or null. */
    static JsonObject video(String id) {
        if (id == null || id.length() < 3) {
            return null;
        }
        JsonObject c = find("courses", id.substring(0, id.length() - 2));
        if (c != null) {
            for (JsonObject v : videos(c)) {
                if (str(v, "id").equals(id)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** An episode as the app reads it, for this user. */
    static JsonObject videoItem(JsonObject v, JsonObject user) {
        JsonObject c = find("courses", str(v, "courseid"));
        String file = media("video/v" + str(v, "id") + ".mp4");
        JsonObject o = new JsonObject();
        o.addProperty("id", str(v, "id"));
        o.addProperty("courseid", str(v, "courseid"));
        o.addProperty("name", str(v, "name"));
        o.addProperty("fileurl", file);
        o.addProperty("fileurl500", file);
        o.addProperty("fileurl1000", file);
        o.addProperty("fileurl2000", file);
        o.addProperty("is_free", v.get("is_free").getAsInt());
        o.addProperty("is_pay", paid(user, moduleOf(c)) ? 1 : 0);
        o.addProperty("icon", media("course/" + str(c, "id") + ".jpg"));
        return o;
    }

    /**
     * Whether a play-file name (as the decode endpoints get it: "v" + video id, or the home
     * preview's name) may be played by this user: null if no such file, else the answer.
     */
    static Boolean playable(String name, JsonObject user) {
        for (JsonObject t : seedList("typography")) {
            String f = str(t, "fileurl");
            if (!f.isEmpty() && f.substring(f.lastIndexOf('/') + 1, f.lastIndexOf('.')).equals(name)) {
                return true;
            }
        }
        JsonObject v = name == null || !name.startsWith("v") ? null : video(name.substring(1));
        if (v == null) {
            return null;
        }
        return v.get("is_free").getAsInt() == 0 || paid(user, moduleOf(find("courses", str(v, "courseid"))));
    }

    /** The user's paid orders (only test code makes an order paid). */
    static List<JsonObject> paidOrders(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : state.orders.values()) {
            if (user != null && state.paidOrders.contains(str(o, "out_trade_no"))
                    && str(o, "uid").equals(str(user, "uid"))) {
                list.add(o);
            }
        }
        return list;
    }

    /** Whether the user holds a paid package for this module (package 1 covers all). */
    static boolean paid(JsonObject user, String moduleId) {
        for (JsonObject o : paidOrders(user)) {
            if (str(o, "moduleid").equals("1") || str(o, "moduleid").equals(moduleId)) {
                return true;
            }
        }
        return false;
    }

    /** The last day of a paid order: created plus its months, yyyy-MM-dd. */
    static String endDate(JsonObject order) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(order.get("created").getAsLong());
        cal.add(Calendar.MONTH, order.get("month").getAsInt());
        return day(cal.getTime());
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
