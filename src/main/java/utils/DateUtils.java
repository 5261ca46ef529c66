package utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.VipList;

/**
 * Dates as yyyy-MM-dd text.
 */
public class DateUtils {

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** startTime plus duration months (index 0) or years (1); see VipList.getTime. */
    public static String getTime(String startTime, int durationIndex, int duration) {
        return VipList.getTime(startTime, durationIndex, duration);
    }
}
