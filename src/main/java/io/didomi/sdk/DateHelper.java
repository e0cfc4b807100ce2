package io.didomi.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the consent token (ISO 8601, UTC) and storage durations in words.
 */
public final class DateHelper {
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateHelper() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Date now() {
        return new Date();
    }

    /**
     * Null for a null date.
     */
    public static String toISOString(Date date) {
        return date == null ? null : format(ISO_FORMAT).format(date);
    }

    /**
     * Reads an ISO 8601 UTC date, with or without milliseconds, or a plain yyyy-MM-dd date; null when
     * the text is none of these.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{ISO_FORMAT, ISO_FORMAT_NO_MILLIS, "yyyy-MM-dd"}) {
            try {
                return format(pattern).parse(date);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        Log.warn("Invalid date: " + date);
        return null;
    }

    /**
     * A date in the future is not valid.
     */
    public static boolean isValidDate(Date date) {
        return date != null && !date.after(now());
    }

    public static long daysSince(Date date) {
        return TimeUnit.MILLISECONDS.toDays(now().getTime() - date.getTime());
    }

    /**
     * The duration in its two largest units, e.g. "1 year, 2 days" or "30 seconds".
     */
    public static String humanizeDuration(LanguagesHelper languagesHelper, long seconds) {
        long[] sizes = {365L * 86400, 30L * 86400, 86400, 3600, 60, 1};
        String[] units = {"year", "month", "day", "hour", "minute", "second"};
        List<String> parts = new ArrayList<>();
        long left = seconds;
        for (int i = 0; i < sizes.length && parts.size() < 2; i++) {
            long count = left / sizes[i];
            if (count > 0) {
                parts.add(count + " " + languagesHelper.getTranslation(count > 1 ? units[i] + "s" : units[i]));
                left -= count * sizes[i];
            }
        }
        return parts.isEmpty() ? "0 " + languagesHelper.getTranslation("seconds") : String.join(", ", parts);
    }
}
