package unnamed;

import java.util.Vector;

/**
 * Static helpers for strings, numbers and phone ids.
 */
public final class TextUtil {

    /**
     * Splits s at every occurrence of sep. Inner empty pieces are kept; the piece after the last
     * separator is added only if it is not empty, so "x|" gives {"x"}, "a||b" gives
     * {"a", "", "b"} and "" gives an empty array.
     */
    public static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(sep, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            // Search resumes after the separator. A leading separator gives an empty first piece,
            // and "aaa" split at "aa" gives {"", "a"}.
            start = pos + sep.length();
        }
        if (start < s.length()) {
            parts.addElement(s.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Replaces every occurrence of from in s by to.
     */
    public static String replace(String s, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(from, start)) != -1) {
            result.append(s.substring(start, pos));
            result.append(to);
            // Replaced text is not scanned again, so replacing "a" by "aa" in "aa" gives "aaaa"
            // and ends.
            start = pos + from.length();
        }
        result.append(s.substring(start));
        return result.toString();
    }

    /**
     * Returns the leading run of decimal digits of jid: "12345@c" gives "12345", "" if none.
     */
    public static String extractNumber(String jid) {
        int end = 0;
        // Stops at the first non-digit, so "12a34" gives "12".
        while (end < jid.length() && Character.isDigit(jid.charAt(end))) {
            end++;
        }
        return jid.substring(0, end);
    }

    /**
     * Returns number with every character that is not a decimal digit removed.
     */
    public static String normalize(String number) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // "+49 (30) 12-3" gives "4930123".
            if (Character.isDigit(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Checks a phone number: when plusPrefix is set it must start with "+"; the rest must be
     * non-empty and decimal digits only.
     */
    public static boolean isValidPhone(String text, boolean plusPrefix) {
        // Without plusPrefix a leading "+" fails the digit check: "49" passes, "+49" does not.
        if (plusPrefix) {
            if (!text.startsWith("+")) {
                return false;
            }
            text = text.substring(1);
        }
        // With plusPrefix, "+" alone ends up here empty and fails.
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
