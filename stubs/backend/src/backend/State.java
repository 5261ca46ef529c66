package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The backend stand-in's run-time state; a new State is the seed state. */
final class State {
    final List<JsonObject> users = new ArrayList<>();
    /** Verification codes by id: {id, phone, code, created (ms), used}. */
    final Map<String, JsonObject> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    /** "uid/courseid" -> time added, oldest first. */
    final Map<String, Long> favourites = new LinkedHashMap<>();
    final Set<String> praises = new HashSet<>();
    /** "uid/videoid" -> time watched (ms), oldest first. */
    final Map<String, Long> records = new LinkedHashMap<>();
    final Map<String, Integer> hits = new HashMap<>();
    final Map<String, Integer> downloads = new HashMap<>();
    /** Orders by number: {out_trade_no, uid, moduleid, month, price, channel, created}. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Set<String> paidOrders = new HashSet<>();
    /** Card/Loading's code: 0 start image, 1 VIP order, other home. */
    int loadingCode = Backend.seed.getAsJsonObject("startPage").get("code").getAsInt();
    int nextCodeId = 1;
    int nextOrder = 1;

    State() {
        for (JsonObject u : Backend.seedList("users")) {
            users.add(u.deepCopy());
        }
    }
}
