package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/** Catalogue: Category/getCategory, Category/getTag, Course/getCourse, Course/collectionList. */
final class CatalogueApi {
    private CatalogueApi() {
    }

    static void register() {
        route("/index.php/Api2/Category/getCategory", p -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : seedList("categories")) {
                if (str(c, "moduleid").equals(p.get("moduleid"))
                        && (p.get("tagid") == null || str(c, "tagid").equals(p.get("tagid")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(c, "id"));
                    o.addProperty("name", str(c, "name"));
                    o.addProperty("icon", media(str(c, "icon")));
                    o.addProperty("icon2", "");
                    o.addProperty("icon3", media(str(c, "icon")));
                    o.addProperty("bgurl", media(str(c, "bgurl")));
                    items.add(o);
                }
            }
            return page(items, p);
        });
        route("/index.php/Api2/Category/getTag", p -> page(seedList("tags"), p));
        route("/index.php/Api2/Course/getCourse", p -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : seedList("courses")) {
                if (!p.containsKey("categoryid") || str(c, "categoryid").equals(p.get("categoryid"))) {
                    items.add(Data.courseItem(c));
                }
            }
            return page(items, p);
        });
        route("/index.php/Api2/Course/collectionList", CatalogueApi::favourites);
    }

    /** The user's favourite courses, newest first; anonymous users have none. */
    private static JsonObject favourites(Map<String, String> p) {
        JsonObject user = user(p);
        List<JsonObject> items = new ArrayList<>();
        for (String key : state.favourites.keySet()) {
            if (user != null && key.startsWith(str(user, "uid") + "/")) {
                items.add(0, Data.courseItem(Data.find("courses", key.substring(key.indexOf('/') + 1))));
            }
        }
        return page(items, p);
    }
}
