package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

/** Search: Index/search (pinyin initials from the seed's "py") and Index/hotkeyword. */
final class SearchApi {
    private SearchApi() {
    }

    static void register() {
        route("/index.php/Api2/Index/search", p -> {
            String raw = p.getOrDefault("keyword", "").trim();
            String key = raw.toUpperCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject c : seedList("courses")) {
                if (!raw.isEmpty() && (str(c, "py").contains(key) || str(c, "name").contains(raw))) {
                    hits.add(c);
                }
            }
            // Initials that start with the keyword first, then the rest; each by views.
            hits.sort((a, b) -> {
                int s = Boolean.compare(str(b, "py").startsWith(key), str(a, "py").startsWith(key));
                return s != 0 ? s : Data.hits(b) - Data.hits(a);
            });
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : hits) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("name", str(c, "name"));
                o.addProperty("moduleid", Data.moduleOf(c));
                o.addProperty("icon", media("course/" + str(c, "id") + ".jpg"));
                items.add(o);
            }
            return page(items, p);
        });
        route("/index.php/Api2/Index/hotkeyword", p -> {
            List<JsonObject> courses = seedList("courses");
            courses.sort((a, b) -> {
                int s = Boolean.compare(b.has("hot"), a.has("hot"));
                return s != 0 ? s : Data.hits(b) - Data.hits(a);
            });
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : courses) {
                items.add(Data.courseDetail(c, user(p)));
            }
            return page(items, p);
        });
    }
}
