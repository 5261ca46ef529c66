package config;

/**
 * App-wide constants: page sizes, the on-screen keyboards' keys, the hot search words and the
 * GET addresses (each already carries its query string; callers append "&name=value").
 */
public class ConfigInfo {

    /** Page size of the category and course lists. */
    public static final int NUM = 20;
    /** Page size of the episode list and the watch history. */
    public static final int VIDEO_PAGE_SIZE = 10;

    /** Search keyboard keys, six per row. */
    public static final String[] character = {
            "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X",
            "Y", "Z", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "0"};

    /** Hot search words. */
    public static final String[] hot_word = {"儿歌", "故事", "英语", "国学", "安全", "动画"};

    /** Card-number keypad keys, six per row; "删除" and "确定" match R.string.delete and R.string.confirm. */
    public static final String[] number = {
            "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "0", "删除", "确定"};

    public static final String GET_COURSE = "http://api.example/index.php/Api2/Course/getCourse?companyid=2";
    public static final String VIDEO_LIST = "http://api.example/index.php/Api2/Video/videoList?companyid=2";
    public static final String AddVideoRecord = "http://api.example/index.php/Api2/Video/addVideoRecord?companyid=2";
    public static final String GET_RECORD_LIST = "http://api.example/index.php/Api2/Video/recordList?companyid=2";
}
