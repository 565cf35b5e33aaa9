/*
 * Supplies the three interval labels shown in the picker and turns a picked index into
 * milliseconds.
 */
package tech.belnetro.abrino.sync.autoUpload;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;

public class AutoUploadIntervals {

    /**
     * Built when the class loads, so MyApplication must already have its instance. The label order
     * must match the indexes in getIntervalMillis.
     */
    public static String[] intervalLabels = new String[]{
            MyApplication.getInstance().getString(R.string.every_six_hours),
            MyApplication.getInstance().getString(R.string.every_12_hours),
            MyApplication.getInstance().getString(R.string.every_24_hours)
    };

    /**
     * These values are seconds; the 1000l factor makes each product a long in milliseconds.
     */
    private static int SIX_HOUR = 21600;
    private static int TWELVE_HOUR = 43200;
    private static int TWENTY_FOUR_HOUR = 86400;

    public static Long getIntervalMillis(int selectedIndex) {
        Long millis;
        if (selectedIndex == 0) {
            millis = Long.valueOf(SIX_HOUR * 1000l);
        } else if (selectedIndex == 1) {
            millis = Long.valueOf(TWELVE_HOUR * 1000l);
        } else {
            // Any index other than 0 or 1, including -1, gives 24 hours (86,400,000 ms).
            millis = Long.valueOf(TWENTY_FOUR_HOUR * 1000l);
        }
        return millis;
    }
}
