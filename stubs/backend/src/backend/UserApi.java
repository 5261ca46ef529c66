package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

import static backend.Backend.*;

/**
 * Users: User/login, sentCode, register, updatePwd, updatePhone, and Card/index (redeem codes,
 * always refused).
 */
final class UserApi {
    private static final long CODE_TTL_MS = 10 * 60 * 1000;
    private static final Random RANDOM = new Random();

    private UserApi() {
    }

    static void register() {
        route("/index.php/Api2/User/login", p -> {
            JsonObject u = byPhone(p.get("phone"));
            if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(p.get("password"))) {
                return fail(400, "手机号或密码错误");
            }
            JsonObject o = fail(200, "登录成功");
            o.addProperty("uid", u.get("uid").getAsInt());
            o.addProperty("username", str(u, "username"));
            o.addProperty("email", str(u, "email"));
            o.addProperty("phone", str(u, "phone"));
            o.addProperty("is_vip", Data.paidOrders(u).isEmpty() ? 0 : 1);
            return o;
        });
        route("/index.php/Api2/User/sentCode", p -> {
            String phone = p.get("phone");
            if (!isPhone(phone)) {
                return fail(400, "手机号格式不正确");
            }
            String id = "c-" + state.nextCodeId++;
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject c = new JsonObject();
            c.addProperty("phone", phone);
            c.addProperty("code", code);
            c.addProperty("created", System.currentTimeMillis());
            state.codes.put(id, c);
            state.lastCode.put(phone, code);
            System.out.println("backend: verification code for " + phone + ": " + code);
            // The code goes to the phone only; register, updatePwd and updatePhone check it here.
            JsonObject o = fail(200, "验证码已发送");
            o.addProperty("verifycode_id", id);
            return o;
        });
        route("/index.php/Api2/User/register", p -> {
            String phone = p.get("phone");
            if (!isPhone(phone) || p.getOrDefault("password", "").isEmpty()) {
                return fail(400, "手机号或密码格式不正确");
            }
            if (byPhone(phone) != null) {
                return fail(400, "该手机号已注册");
            }
            if (!useCode(p, phone, phone)) {
                return fail(400, "验证码错误或已过期");
            }
            return withUid(fail(200, "注册成功"), add(phone, p.get("password")));
        });
        route("/index.php/Api2/User/updatePwd", p -> {
            JsonObject u = byPhone(p.get("phone"));
            if (u == null) {
                return fail(400, "该手机号未注册");
            }
            if (p.getOrDefault("new_password", "").isEmpty()) {
                return fail(400, "密码不能为空");
            }
            if (!useCode(p, p.get("phone"), p.get("phone"))) {
                return fail(400, "验证码错误或已过期");
            }
            u.addProperty("password", p.get("new_password"));
            return withUid(fail(200, "修改成功"), u);
        });
        route("/index.php/Api2/User/updatePhone", p -> {
            JsonObject u = user(p);
            String phone = p.get("new_phone");
            if (u == null || !isPhone(phone)) {
                return fail(400, "手机号格式不正确");
            }
            JsonObject other = byPhone(phone);
            if (other != null && other != u) {
                return fail(400, "该手机号已被使用");
            }
            // When changing, the code went to the current phone; when binding, to the new one.
            if (!useCode(p, str(u, "phone"), phone)) {
                return fail(400, "验证码错误或已过期");
            }
            u.addProperty("phone", phone);
            return fail(200, "修改成功");
        });
        route("/index.php/Api2/Card/index", p -> {
            if ("1".equals(p.get("type"))) {
                return fail(1, "未兑换");
            }
            return "2".equals(p.get("type")) ? fail(100, "兑换码错误") : fail(400, "参数错误");
        });
    }

    /** Stores a new user under the next free uid. */
    static JsonObject add(String phone, String password) {
        int uid = 1;
        for (JsonObject u : state.users) {
            uid = Math.max(uid, u.get("uid").getAsInt() + 1);
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("username", "");
        u.addProperty("email", "");
        state.users.add(u);
        return u;
    }

    private static JsonObject withUid(JsonObject o, JsonObject u) {
        o.addProperty("uid", u.get("uid").getAsInt());
        o.addProperty("is_vip", Data.paidOrders(u).isEmpty() ? 0 : 1);
        return o;
    }

    static JsonObject byPhone(String phone) {
        for (JsonObject u : state.users) {
            if (str(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Marks the code used if it matches, is unused, unexpired and was sent to one of the phones. */
    private static boolean useCode(Map<String, String> p, String phone, String otherPhone) {
        JsonObject c = state.codes.get(p.get("verifycode_id"));
        if (c == null || !str(c, "code").equals(p.get("verifycode")) || c.has("used")
                || System.currentTimeMillis() - c.get("created").getAsLong() > CODE_TTL_MS
                || !(str(c, "phone").equals(phone) || str(c, "phone").equals(otherPhone))) {
            return false;
        }
        c.addProperty("used", true);
        return true;
    }
}
