/*
 * Holds a Gregorian date as plain year, month and day values, stored unchecked, which
 * DateConverter.civilToPersian reads through the getters.
 */
package tech.belnetro.abrino.sync.general.utils.calendar;

import java.util.Calendar;

/**
 * A Gregorian date; month runs from 1 to 12.
 */
public class CivilDate {

    private int year;
    private int month;
    private int dayOfMonth;

    public CivilDate(Calendar calendar) {
        // Calendar.MONTH counts from 0, so one is added: January becomes 1.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CivilDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
