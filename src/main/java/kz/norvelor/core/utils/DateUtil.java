package kz.norvelor.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    public static final String FORMAT_DATE_SHORT = "yyyy-MM-dd";
    public static final String FORMAT_DATE_SHORT_2_CAPTION = "dd.MM.yyyy";
    public static final String FORMAT_DATE_LONG = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtil() {
    }

    public static Date now() {
        return new Date();
    }

    /**
     * A new formatter is made on each call, since SimpleDateFormat is not thread-safe. A null or
     * blank value throws ParseException.
     */
    public static Date parse(String value, String pattern) throws ParseException {
        if (value == null || value.trim().isEmpty()) {
            throw new ParseException("Empty date value", 0);
        }
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
    }

    /**
     * False when either date is null.
     */
    public static boolean after(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        return a.getTime() > b.getTime();
    }

    /**
     * True when the first date is null (no plan date); false when only the second is null.
     */
    public static boolean beforeOrEquals(Date a, Date b) {
        if (a == null) {
            return true;
        }
        if (b == null) {
            return false;
        }
        return a.getTime() <= b.getTime();
    }
}
