package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * VIP and the billing stand-in: Vip/viplist, Vip/ordered, each pay channel's index (creates an
 * unpaid order) and searchOrder (paid only once test code called Backend.markPaid), and
 * User/ActivateCard (always refused).
 */
final class VipApi {
    private static final String[] CHANNELS = {"DangBeipay", "DangBeiAlipay", "Wxpay", "Alipay", "Mitvpay", "Huanpay", "Damaipay"};

    private VipApi() {
    }

    static void register() {
        route("/index.php/Api2/Vip/viplist", p -> {
            JsonObject user = user(p);
            String today = Data.day(new Date());
            JsonArray lists = new JsonArray();
            for (JsonObject pkg : seedList("vipPackages")) {
                JsonObject o = pkg.deepCopy();
                o.addProperty("icon", media(str(pkg, "icon")));
                if (user != null) {
                    o.addProperty("vip_time", today);
                    for (JsonObject order : Data.paidOrders(user)) {
                        if (str(order, "moduleid").equals(str(pkg, "id"))) {
                            o.addProperty("vip_time", Data.endDate(order));
                        }
                    }
                }
                lists.add(o);
            }
            JsonObject o = ok();
            o.addProperty("time", today);
            o.add("lists", lists);
            return o;
        });
        route("/index.php/Api2/Vip/ordered", p -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject order : Data.paidOrders(user(p))) {
                JsonObject pkg = Data.find("vipPackages", str(order, "moduleid"));
                JsonObject o = new JsonObject();
                o.addProperty("id", str(pkg, "id"));
                o.addProperty("name", str(pkg, "name"));
                o.addProperty("icon", media(str(pkg, "icon")));
                o.addProperty("vip_time", Data.endDate(order));
                items.add(o);
            }
            return page(items, p);
        });
        for (String channel : CHANNELS) {
            route("/index.php/Api2/" + channel + "/index", p -> order(channel, p));
            route("/index.php/Api2/" + channel + "/searchOrder", p -> state.paidOrders.contains(p.get("out_trade_no"))
                    ? fail(200, "支付成功") : fail(10001, "订单未支付"));
        }
        route("/index.php/Api2/User/ActivateCard", p -> fail(400, "卡号无效或已被使用"));
    }

    /** Stores an unpaid order for a package and answers its number, name and price. */
    private static JsonObject order(String channel, Map<String, String> p) {
        JsonObject pkg = Data.find("vipPackages", p.get("moduleid"));
        String priceKey;
        switch (num(p.get("month"), 0)) {
            case 1: priceKey = "moth_price"; break;
            case 3: priceKey = "quarter_price"; break;
            case 6: priceKey = "half_year_price"; break;
            case 12: priceKey = "year_price"; break;
            default: priceKey = null;
        }
        if (pkg == null || priceKey == null) {
            return fail(400, "套餐或时长不正确");
        }
        String no = String.format("GL%tY%<tm%<td%04d", new Date(), state.nextOrder++);
        double price = pkg.get(priceKey).getAsDouble();
        String title = str(pkg, "name") + " " + p.get("month") + "个月";
        JsonObject order = new JsonObject();
        order.addProperty("out_trade_no", no);
        // A guest who orders becomes a user; the app keeps the uid it is answered.
        JsonObject user = user(p) != null ? user(p) : UserApi.add("", "");
        order.addProperty("uid", str(user, "uid"));
        order.addProperty("moduleid", str(pkg, "id"));
        order.addProperty("month", num(p.get("month"), 0));
        order.addProperty("price", price);
        order.addProperty("channel", channel);
        order.addProperty("created", System.currentTimeMillis());
        state.orders.put(no, order);
        JsonObject o = fail(200, "下单成功");
        o.addProperty("order", no);
        o.addProperty("out_trade_no", no);
        o.addProperty("uid", user.get("uid").getAsInt());
        o.addProperty("Pname", title);
        o.addProperty("title", title);
        o.addProperty("Pprice", price);
        o.addProperty("codeurl", media("pay/qr_" + no + ".png"));
        return o;
    }
}
