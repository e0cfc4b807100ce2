package com.orange.vvm.util;

/**
 * This class contains 2 static methods to format time.
 */
public class TimeFormat {
    /**
     * Format time into minute seconds.
     *
     * @param inputTime time
     * @return formatted minute seconds
     */
    public static String formatMinutesSeconds(long inputTime) {
        // inputTime is in seconds. For example, 125 gives "2min 05" and 45 gives "45 sec". Seconds
        // get a leading zero only when minutes are shown.
        long minute = (inputTime / 60);
        long second = (inputTime % 60);

        return new StringBuilder()
                .append(minute > 0 ? minute + "min " : "")
                .append(minute > 0 && second < 10 ? "0" : "")
                .append(second)
                .append(minute == 0 ? " sec" : "")
                .toString();
    }

    /**
     * Format time into clock.
     *
     * @param inputTime time
     * @return formatted clock
     */
    public static String formatClock(long inputTime) {
        // For example, 65 gives "01:05". Minutes never roll into hours, so 6000 gives "100:00".
        long minute = (inputTime / 60);
        long second = (inputTime % 60);

        return new StringBuilder()
                .append(minute > 9 ? minute : "0" + minute)
                .append(":")
                .append(second > 9 ? second : "0" + second)
                .toString();
    }
}
