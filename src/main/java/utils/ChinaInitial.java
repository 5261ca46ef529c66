/*
 * Reduces each Chinese character of a text to the first letter of its pinyin.
 */
package utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字拼音首字母
 */
public class ChinaInitial {

    /**
     * 每个汉字取其拼音的首字母，其他字符原样保留；upperCase 为 true 时转为大写
     */
    public static String getPYIndexStr(String text, boolean upperCase) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // pinyin4j gives null for characters with no reading; a character with several
            // readings uses the first.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        // Case applies to the whole result, so Latin letters change too: "Ab" with upperCase false
        // gives "ab".
        return upperCase ? sb.toString().toUpperCase() : sb.toString().toLowerCase();
    }
}
