package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

/** Start page and home screen: Card/Loading, Index/Typography, Index/GetModule, Index/addDownload. */
final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        route("/index.php/Api2/Card/Loading", p -> {
            JsonObject start = seed.getAsJsonObject("startPage");
            JsonObject o = fail(state.loadingCode, "成功");
            o.addProperty("start", str(start, "start"));
            o.addProperty("end", str(start, "end"));
            o.addProperty("image", media(str(start, "image")));
            return o;
        });
        route("/index.php/Api2/Index/Typography", p -> {
            JsonArray lists = new JsonArray();
            for (JsonObject t : seedList("typography")) {
                JsonObject o = new JsonObject();
                o.addProperty("cid", str(t, "cid"));
                o.addProperty("type", t.get("type").getAsInt());
                o.addProperty("icon", media(str(t, "icon")));
                o.addProperty("fileurl", media(str(t, "fileurl")));
                o.addProperty("bgurl", media(str(t, "bgurl")));
                lists.add(o);
            }
            JsonObject o = ok();
            o.add("lists", lists);
            return o;
        });
        route("/index.php/Api2/Index/GetModule", p -> {
            JsonArray lists = new JsonArray();
            for (JsonObject m : seedList("modules")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(m, "id"));
                o.addProperty("name", str(m, "name"));
                o.addProperty("icon", media(str(m, "icon")));
                o.addProperty("bgurl", media(str(m, "bgurl")));
                lists.add(o);
            }
            JsonObject o = ok();
            o.add("lists", lists);
            return o;
        });
        route("/index.php/Api2/Index/addDownload", p -> {
            state.downloads.merge(p.get("channelid") + "/" + p.get("productid"), 1, Integer::sum);
            return ok();
        });
    }
}
