package tech.belnetro.abrino.sync.general.utils.calendar;

/**
 * Gregorian to Persian conversion through day numbers. The Persian leap years follow the
 * astronomical calendar by way of the years where the 33-year cycle shifts (BREAKS), which holds
 * for Persian years 1 to 3177.
 */
public class DateConverter {

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public static PersianDate civilToPersian(CivilDate civil) {
        int gy = civil.getYear();
        int dayNumber = dayNumber(gy, civil.getMonth(), civil.getDayOfMonth());
        int jy = gy - 621;
        boolean leap = isLeap(jy);
        // Days since 1 Farvardin of the Persian year that starts in March of this Gregorian year
        int k = dayNumber - dayNumber(gy, 3, nowruzDayInMarch(jy));
        if (k >= 0) {
            if (k <= 185) {
                // Months 1 to 6 have 31 days
                return new PersianDate(jy, 1 + k / 31, k % 31 + 1);
            }
            k -= 186;
        } else {
            // Still in the Persian year that started in the previous March; 179 days from 1 Dey
            // (month 10) to the end of a common year
            jy -= 1;
            k += 179;
            if (isLeap(jy))
                k += 1;
        }
        // Months 7 to 11 have 30 days, Esfand 29 or 30
        return new PersianDate(jy, 7 + k / 30, k % 30 + 1);
    }

    /**
     * Day of March (Gregorian year jy + 621) on which Persian year jy begins.
     */
    private static int nowruzDayInMarch(int jy) {
        int gy = jy + 621;
        int leapJ = persianLeapCount(jy);
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        return 20 + leapJ - leapG;
    }

    /**
     * Number of Persian leap years before year jy, counted from a fixed epoch.
     */
    private static int persianLeapCount(int jy) {
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapJ += 1;
        return leapJ;
    }

    private static boolean isLeap(int jy) {
        return persianLeapCount(jy + 1) - persianLeapCount(jy) == 1;
    }

    /**
     * Julian day number of a Gregorian date.
     */
    private static int dayNumber(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
