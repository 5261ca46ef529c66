/*
 * Converts dp to pixels by the screen density.
 */
package utils;

import android.content.Context;

/**
 * dp to px.
 */
public class ConvertToUtils {

    public static int dipToPX(Context context, int dip) {
        // Adds 0.5 before truncating to round: 10 dp at density 1.5 gives 15.5, then 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convertPxOrDip(Context context, int dip) {
        return dipToPX(context, dip);
    }
}
