/*
 * Defines the four keep-files choices, each with a resource label, an index and a repeat interval
 * in milliseconds. Labels are read once when the enum first loads, so MyApplication's instance
 * must exist by then.
 */
package tech.belnetro.abrino.sync.setting;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;

public enum KeepFilesOption {

    never(MyApplication.getInstance().getString(R.string.never),0, 0L),
    LOGOUT(MyApplication.getInstance().getString(R.string.with_logout),1, 0L),
    /**
     * 7*24*60*60 = 604,800 fits an int; the final 1000L makes the product 604,800,000 ms as a
     * long.
     */
    EVERY_WEEK(MyApplication.getInstance().getString(R.string.everyWeek),2, 7 * 24 * 60 * 60 * 1000L),
    EVERY_MONTH(MyApplication.getInstance().getString(R.string.everyMonth),3, 30 * 24 * 60 * 60 * 1000L);

    private int value;
    private String label;
    private long intervalMillis;


    KeepFilesOption(String title, int value, long intervalMillis) {
        this.label = title;
        this.value = value;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
