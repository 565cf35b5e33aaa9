/*
 * Holds the result of DateConverter.civilToPersian as plain year, month and day values; the
 * constructor stores them as given, with no range check.
 */
package tech.belnetro.abrino.sync.general.utils.calendar;

/**
 * A Persian (Jalali) date; month runs from 1 (Farvardin) to 12 (Esfand).
 */
public class PersianDate {

    private int year;
    private int month;
    private int dayOfMonth;

    public PersianDate(int year, int month, int dayOfMonth) {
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
