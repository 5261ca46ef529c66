/*
 * Static getters and setters for the logged-in user's fields, each stored under a fixed key.
 */
package utils;

/**
 * The logged-in user's state, kept in SharedPreferencesMgr. A logged-out user has id -1.
 */
public class Helper {

    /**
     * Key names in the preference store; renaming one loses values saved under the old name.
     */
    private static final String USER_ID = "userId", PHONE = "phone", USERNAME = "username",
            EMAIL = "email", VIP = "vip", INTEGRAL = "integral", END_TIME = "endTime", PWD = "pwd",
            IS_FIRST = "isFirst";

    public static int getUserId() {
        return SharedPreferencesMgr.getInt(USER_ID, -1);
    }

    public static void setUserId(int userId) {
        SharedPreferencesMgr.setInt(USER_ID, userId);
    }

    /**
     * Empty string when unset, as for username, end time and password.
     */
    public static String getPhone() {
        return SharedPreferencesMgr.getString(PHONE, "");
    }

    public static void setPhone(String phone) {
        SharedPreferencesMgr.setString(PHONE, phone);
    }

    public static String getUsername() {
        return SharedPreferencesMgr.getString(USERNAME, "");
    }

    public static void setUsername(String username) {
        SharedPreferencesMgr.setString(USERNAME, username);
    }

    public static void setEmail(String email) {
        SharedPreferencesMgr.setString(EMAIL, email);
    }

    /**
     * False until set, so a logged-out user reads as non-VIP.
     */
    public static boolean getVIP() {
        return SharedPreferencesMgr.getBoolean(VIP, false);
    }

    public static void setVIP(boolean vip) {
        SharedPreferencesMgr.setBoolean(VIP, vip);
    }

    /**
     * True until setIsFrist(false), so a fresh install reads as a first launch.
     */
    public static boolean getIsFrist() {
        return SharedPreferencesMgr.getBoolean(IS_FIRST, true);
    }

    public static void setIsFrist(boolean first) {
        SharedPreferencesMgr.setBoolean(IS_FIRST, first);
    }

    /**
     * Defaults to 0; this class has no setter for it.
     */
    public static int getIntegral() {
        return SharedPreferencesMgr.getInt(INTEGRAL, 0);
    }

    public static String getEndTime() {
        return SharedPreferencesMgr.getString(END_TIME, "");
    }

    public static void setEndTime(String endTime) {
        SharedPreferencesMgr.setString(END_TIME, endTime);
    }

    public static String getPwd() {
        return SharedPreferencesMgr.getString(PWD, "");
    }

    public static void setPwd(String pwd) {
        SharedPreferencesMgr.setString(PWD, pwd);
    }

    /** Logs out: forgets the user (the first-launch flag stays). */
    public static void clear() {
        // Each removed key falls back to its getter default: id -1, VIP false, integral 0, strings
        // empty.
        SharedPreferencesMgr.remove(USER_ID, PHONE, USERNAME, EMAIL, VIP, INTEGRAL, END_TIME, PWD);
    }
}
