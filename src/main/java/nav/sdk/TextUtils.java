package nav.sdk;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * This class provides some static utility methods to perform on strings.
 *
 */
public final class TextUtils {

    private static final byte[] WILDCARD_ALL;
    private static final byte[] NEGATION;

    static {
        byte[] keyBytes = new byte[64];
        WILDCARD_ALL = "*".getBytes();
        NEGATION = "!".getBytes();
    }

    /**
     * Converts the specified string into an array of bytes
     * using the client encoding from AppConfig, if one is set.
     * <p/>
     * If the string is null an array of zero length will be returned.
     *
     * @param string The string to be converted.
     * @return A byte array representing the string.
     */
    public static byte[] getBytes(String string) {
        // Null input yields an empty array, never null.
        if (string == null) {
            return "".getBytes();
        }

        // The value from getClientId is used as a charset name. If it is not supported, the
        // platform default charset is used.
        if (AppConfig.getInstance().getClientId() != null) {
            try {
                return string.getBytes(AppConfig.getInstance().getClientId());
            } catch (UnsupportedEncodingException exc) {
                //Fall back to the locale's default encoding below
            }
        }

        return string.getBytes();
    }

    /**
     * Returns empty string if s is null
     */
    public static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }

        return s;
    }

    /**
     * Returns "null" if s is null
     */
    public static String nullToNullString(String s) {
        if (s == null) {
            return "null";
        }

        return s;
    }

    /**
     * Returns the compass direction as a string corresponding
     * to the specified decimal degrees, with 0deg at North.
     */
    public static String compassDirection(double degrees) {
        // Set up the directions
        String[] directions = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

        // Each heading covers 45 degrees centred on it. Input is not normalised: negative values
        // fall below 22.5 and give N, and anything at or above 337.5 also gives N. Example: 30
        // gives NE.
        double[] thresholds = new double[]{22.5, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5};

        int idx;
        for (idx = 0; idx < thresholds.length; idx++) {
            if (degrees < thresholds[idx]) {
                return directions[idx];
            }
        }

        // degrees is not less than any threshold,
        // so its direction must be north
        return directions[0];
    }

    /**
     * Wildcard match algorithm.
     * <p/>
     * Supports '*' (match everything), '!' to negate the match,
     * and '|' as separator between matches.
     *
     * @param pattern Match pattern.
     * @param string  String to search through.
     * @return Returns 0 if there is no match, a positive value otherwise
     * (3 for a direct match).
     */
    public static int matchWildcard(byte[] pattern, byte[] string) {
        // Null arrays are treated as length 0. Results are 3 for an exact match, 2 for a match
        // through '|' or '!', 1 for a lone '*' or empty-on-empty, and 0 for no match.
        int i = 0, j = 0;

        if (pattern == null) {
            i = 0;
        } else {
            i = pattern.length;
        }

        if (string == null) {
            j = 0;
        } else {
            j = string.length;
        }

        return matchPattern(pattern, 0, i, string, 0, j);
    }

    /**
     * Internal worker method for word match algorithm.
     */
    private static int matchPattern(byte[] mask, int mask_from, int mask_len, byte[] s, int s_from, int s_len) {
        // A null pattern matches only a null or empty string.
        if (mask == null) {

            if (s == null || s_len == 0) {
                return 3;
            } else {
                return 0;
            }
        }

        // A single '*' matches everything
        if (mask_len == 1 && regionMatches(mask, mask_from, WILDCARD_ALL, 0, 1)) {
            // Only a segment that is exactly '*' is a wildcard. A '*' inside a longer segment is
            // compared literally.
            return 1;
        }

        int branch = mask_from;

        while (branch != -1) {
            if (branch >= mask.length) {
                branch = -1;
                break;
            }

            if (mask[branch] == '|') {
                break;
            }

            branch++;
        }

        if (branch != -1 && branch >= mask_from + mask_len) {
            branch = -1;
        }

        // A leading '!' negates everything after it, including later '|' alternatives. Example:
        // "!a|b" matches any string except "a" and "b".
        if (regionMatches(mask, mask_from, NEGATION, 0, 1)) {
            mask_from++;
            mask_len--;

            if (mask_len >= 0) {
                int i = matchPattern(mask, mask_from, mask_len, s, s_from, s_len);

                if (i == 0) {
                    // negated: no match becomes a match
                    return 2;
                }
            }

            return 0;
        } else if (branch == -1) {
            // An empty pattern matches only a null or empty string.
            if (mask_len == 0 && (s == null || s_len == 0)) {
                // empty case
                return 1;
            } else if (s == null) {
                // nothing to match
                return 0;
            } else if (mask_len == s_len) {
                // fast case
                if (regionMatches(s, s_from, mask, mask_from, mask_len)) {
                    return 3;
                } else {
                    return 0;
                }
            } else if (mask_len + mask_from > s_len + s_from &&
                    mask[s_len + s_from] == '|') {
                if (regionMatches(s, s_from, mask, mask_from, mask_len)) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            // Recurse
            int i = matchPattern(
                    mask, mask_from, branch - mask_from,
                    s, s_from, s_len);

            // The first alternative is tried, then the rest of the pattern. Example: "a|b" against
            // "b" gives 0, then 3, which is reported as 2. A 1 from a '*' alternative is passed
            // through unchanged.
            if (i == 0) {
                i = matchPattern(
                        mask, branch + 1, mask_len - (branch - mask_from) - 1,
                        s, s_from, s_len);

                if (i > 0) {
                    return 2;
                }

                return 0;
            } else if (i == 3) {
                return 2;
            } else {
                return i;
            }
        }
    }

    /**
     * Compares len bytes of two arrays starting at the given offsets.
     */
    private static boolean regionMatches(byte mask[], int mask_from, byte field[], int field_from, int len) {
        // Out-of-range offsets return false instead of throwing. Writing the test as from > length
        // - len avoids overflow in from + len.
        if (field_from < 0 || mask_from < 0 ||
                mask_from > mask.length - len ||
                field_from > field.length - len) {
            return false;
        }

        while (len-- > 0) {
            if (mask[mask_from++] != field[field_from++]) {
                return false;
            }
        }

        return true;
    }

    /*
    * Truncates the decimal representation of the value to sig_digits decimal places
    * @param value The input double value
    *  @return a String with a double value
    */
    private static String formatDouble(double value, int sig_digits) {
        StringBuffer splitdouble = new StringBuffer();

        splitdouble.append(value);

        for (int i = 0; i < splitdouble.length(); i++) {
            // Extra digits are cut, not rounded. Example: 1.96 with one digit gives "1.9". Strings
            // with no '.' are returned unchanged.
            if (splitdouble.charAt(i) == '.' && splitdouble.length() - i - 1 > sig_digits) {
                // new array length should be: Index of first decimal + 1 + significant digits (ending decimal is exclusive)
                splitdouble.setLength(i + 1 + sig_digits);
                break;
            }
        }

        return splitdouble.toString();
    }

    /**
     * Given a distance in meters, return a string representation
     * of the distance suitable for display, with abbreviated units.
     *
     * @param distance_meters The distance in meters
     * @param threshold       Distances below this value are shown with one decimal place
     * @param metric          Set to true to output meters and kilometers instead of feet and miles
     * @return a string representation of the distance.
     */
    public static String formatDistance(double distance_meters, boolean abbreviate, double threshold, boolean adaptive, boolean metric, boolean show_units) {
        final boolean abbreviateUnits = true;
        final boolean showUnits = true;
        boolean more_than_1_feet = false; //flag to label meter/feet
        double miles;
        StringBuffer txtDis = new StringBuffer();

        if (metric) {
            miles = distance_meters / 1000.0;
        } else {
            // Imperial distances use 1609 m per mile.
            miles = distance_meters / 1609.0;
        }

        // Short distances are shown as whole meters below 1 km, or as feet below the given mile
        // threshold. They carry the "m" or "ft" unit instead of "km" or "mi".
        if ((miles < .189204545 && showUnits && !metric) || (miles < 1.0 && showUnits && metric)) {
            // short distance: shown in meters or feet
            more_than_1_feet = true;
            distance_meters = metric ? distance_meters : distance_meters * 3.2808;
            double factor = metric ? 20.0 : 50.0;
            if (true) {
                // This rounds to the nearest 20 m or 50 ft. Example: 137 m gives (137 + 10) / 20 =
                // 7.35, which truncates to 7, giving 140 m.
                distance_meters = (int) ((distance_meters + factor / 2) / factor) * factor;
            }
            txtDis.append((int) distance_meters);
        } else if (miles < threshold) {
            // Below threshold, one decimal is shown, truncated. At or above it, the whole number
            // is truncated. Example: 12.9 km shows "12 km".
            txtDis.append(formatDouble(miles, 1));
        } else {
            txtDis.append((int) miles);
        }

        if (showUnits) {
            if (abbreviateUnits) {
                txtDis.append(metric ? (more_than_1_feet ? " m" : " km") : (more_than_1_feet ? " ft" : " mi"));
            } else {
                txtDis.append(metric ? (more_than_1_feet ? " meters" : " kilometers") : (more_than_1_feet ? " feet" : " miles"));
            }
        }

        return txtDis.toString();
    }

    /**
     * Split a comma-delimited string list into a String array.
     * Whitespace at the beginning and end of the token is ignored.
     *
     * @param original String to split
     * @return A String array for the string list
     */
    public static String[] splitList(String original, char delim, boolean apostrophes) {
        // original must not be null. Tokens are always split on ',', and empty tokens are kept:
        // "a,,b" gives three entries.
        String trim = original.trim();
        String word;
        int offset = 0, prev = 0, len;
        Vector words;
        String[] array;

        if (trim.length() == 0) {
            return new String[0];
        }

        words = new Vector();
        len = trim.length();

        while (prev < len) {
            offset = trim.indexOf(',', offset);

            if (offset == -1) {
                words.addElement(trim.substring(prev).trim());

                break;
            }

            word = trim.substring(prev, offset);
            words.addElement(word.trim());

            prev = offset + 1;
            offset = prev;
        }

        array = new String[words.size()];

        for (int i = 0; i < array.length; i++) {
            array[i] = (String) words.elementAt(i);
        }

        return array;
    }

    /**
     * Replace substring in a string with an integer
     *
     * @param original    Original string containing the substring to replace
     * @param key         A substring to replace
     * @param replacement The integer replacement string
     * @return A new string with integer replacement
     */
    public static String replaceWithInt(String original, String key, int replacement) {
        return replaceAll(original, key, String.valueOf(replacement));
    }

    /**
     * Replace every occurrence of a substring in a string with another string.
     *
     * @param original            Original string containing the substring to replace
     * @param key                 A sub-string to replace
     * @param replacementAsString The replacement string
     * @return A new string with replacement
     */
    public static String replaceAll(String original, String key, String replacementAsString) {
        StringBuffer newString = new StringBuffer();
        int offset = 0, len, prev = 0;

        // Matches are replaced left to right without overlap. Example: replacing "aa" in "aaa"
        // gives one replacement followed by "a".
        len = key.length();
        offset = original.indexOf(key);

        while (offset != -1 && len > 0) {
            newString.append(original.substring(prev, offset));

            newString.append(replacementAsString);
            offset += len;
            prev = offset;

            offset = original.indexOf(key, offset);
        }

        if (prev != original.length()) {
            newString.append(original.substring(prev));
        }

        return newString.toString();
    }

    /**
     * Formats a duration given in seconds in abbreviated form,
     * e.g. "< 1 min", "5 min" or "1 hr, 5 min". The flag parameters are not used.
     *
     * @param timeInSeconds the duration in seconds
     * @return the formatted string
     */
    public static String formatDuration(long timeInSeconds, boolean showAtLeastTwoDigitsHours, boolean use0ValueForLessThanAMinue, boolean abbreviate, boolean padZeros, boolean showSec) {
        final boolean twoDigitHours = true;
        final boolean padHours = true;
        final boolean showMinutes = true;
        final boolean showSeconds = false;
        final boolean abbreviateOutput = true;
        StringBuffer buf = new StringBuffer();
        long hour = 0L;
        long minute = 0L;
        long second = 0L;

        if (timeInSeconds < 60L * 60L) {
            // less than an hour
            hour = 0L;
            minute = timeInSeconds / 60L;
        } else {
            // Example: 3700 s gives 1 hour, 1 minute and 40 seconds, which rounds to "1 hr, 2
            // min".
            hour = timeInSeconds / 3600L;
            minute = (timeInSeconds / 60L) - (hour * 60L);
        }

        second = timeInSeconds % 60L;

        // Round up to the next minute if 'second' more than half minute
        if (second > 30 && minute > 0L) {
            // This rounds up past 30 seconds. It never applies under one minute, since those are
            // shown as "< 1 min".
            minute++;

            // A carry into the hour is possible. Example: 3585 s gives 59 min 45 s, which becomes
            // "1 hr, 0 min".
            if (minute == 60L) {
                minute = 0L;

                hour++;
            }
        }

        // Durations under one minute, including negative ones, are shown as "< 1 min".
        if (timeInSeconds < 60L) {
            // less than a minute

            if (abbreviateOutput) {
                if (showSeconds) {
                    buf.append(timeInSeconds);
                    buf.append(" sec");
                } else {
                    buf.append("< 1 min");
                }
            } else {
                if (padHours && twoDigitHours) {
                    buf.append("0:");
                }

                if (showMinutes) {
                    buf.append("0");
                }
            }
        } else if (hour == 0) {
            // a few minutes

            if (abbreviateOutput) {
                buf.append(minute);
                buf.append(" min");
            } else {
                if (padHours && twoDigitHours) {
                    buf.append("00:");
                }

                if (showMinutes) {
                    String temp = String.valueOf(minute);

                    if (temp.length() < 2) {
                        temp = "0" + temp;
                    }

                    buf.append(temp);
                }
            }
        } else {
            if (abbreviateOutput) {
                buf.append(hour);
                if (hour <= 1) {
                    buf.append(" hr");
                } else {
                    buf.append(" hrs");
                }
                buf.append(", ");

                buf.append(minute);
                buf.append(" min");
            } else {
                if (padHours) {
                    String temp = String.valueOf(hour);

                    if (temp.length() < 2) {
                        temp = "0" + temp;
                    }

                    buf.append(temp);

                    buf.append(":");
                }

                if (showMinutes) {
                    String temp = String.valueOf(minute);

                    if (temp.length() < 2) {
                        temp = "0" + temp;
                    }

                    buf.append(temp);
                }
            }
        }

        return buf.toString();
    }

    /*
    * Verifies if a string is empty or null
    * @param astring the test string
    * @return true is test string is empty, false otherwise
    *
    */
    public static boolean isEmpty(String astring) {
        if (astring == null || astring.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extract any digits out of the string and return the results.
     *
     * @param text The input string
     * @return All the digits out of <code>text</code>, as
     * a single string.
     */
    public static String extractDigits(String text) {
        StringBuffer buf = new StringBuffer();

        if (text != null) {
            int length = text.length();

            for (int i = 0; i < length; i++) {
                // Character.isDigit also accepts non-ASCII Unicode digits, so the result may
                // contain them.
                if (Character.isDigit(text.charAt(i))) {
                    buf.append(text.charAt(i));
                }
            }
        }

        return buf.toString();
    }

}
