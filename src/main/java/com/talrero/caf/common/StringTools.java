package com.talrero.caf.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * String helpers shared by the server: emptiness tests, lenient parsing, delimited lists and
 * segments, CSV conversion and small text edits.
 */
public class StringTools {

    /** Character encoding used for bytes written and read by the server. */
    public static final String SYSTEM_ENCODING = "UTF-8";

    /**
     * A whitespace-only string counts as empty, because trim drops every character up to the
     * space.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when any of the given strings is empty.
     */
    public static boolean isEmpty(String s1, String s2) {
        // True when either one is empty, not only when both are. For example ("a", " ") gives
        // true.
        return isEmpty(s1) || isEmpty(s2);
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True for null, blank strings, empty arrays and empty collections or maps.
     */
    public static boolean isEmptyString(Object o) {
        // A non-empty String, collection, map or array is caught by the tests above. Any other
        // object is judged by its toString text, so one that prints blanks counts as empty.
        if (o == null)
            return true;
        if (o instanceof String)
            return isEmpty((String) o);
        if (o instanceof Collection)
            return ((Collection<?>) o).isEmpty();
        if (o instanceof Map)
            return ((Map<?, ?>) o).isEmpty();
        if (o.getClass().isArray())
            return Array.getLength(o) == 0;
        return isEmpty(o.toString());
    }

    /**
     * Accepts true/yes/1/on and false/no/0/off after trimming, with words in any case. Anything
     * else, such as "maybe" or "2", gives def.
     */
    public static boolean parseBooleanDef(String s, boolean def) {
        if (s == null)
            return def;
        s = s.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1") || s.equalsIgnoreCase("on"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0") || s.equalsIgnoreCase("off"))
            return false;
        return def;
    }

    public static boolean toBoolean(String s) {
        // Null and unrecognised text both give false.
        return parseBooleanDef(s, false);
    }

    public static int parseIntDef(String s, int def) {
        if (s == null)
            return def;
        try {
            // Trailing junk like "12abc" and values beyond int range both throw
            // NumberFormatException, so both give def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLongDef(String s, long def) {
        if (s == null)
            return def;
        try {
            // As in parseIntDef, malformed or out-of-range text gives def.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Parses a decimal long without trimming or sign handling beyond a leading '-'.
     *
     * @throws NumberFormatException when the text holds anything but digits
     */
    public static long fastParseLong(String s) {
        // Blanks, a '+' sign and a lone "-" are all rejected. Only an optional '-' followed by
        // ASCII digits is accepted.
        if (s == null || s.length() == 0)
            throw new NumberFormatException("empty: " + s);
        int i = 0;
        boolean neg = false;
        if (s.charAt(0) == '-') {
            neg = true;
            i = 1;
            if (s.length() == 1)
                throw new NumberFormatException(s);
        }
        long v = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                throw new NumberFormatException(s);
            v = v * 10 + (c - '0');
        }
        return neg ? -v : v;
    }

    /**
     * Hex form of an int; with pad the result always has 8 digits.
     */
    public static String intToHex(int value, boolean pad) {
        // Negative values already give 8 digits (-1 gives "ffffffff"). Padding only matters for
        // small positives: 255 gives "000000ff".
        String s = Integer.toHexString(value);
        if (pad && s.length() < 8)
            s = charStr('0', 8 - s.length()) + s;
        return s;
    }

    public static String charStr(char c, int count) {
        // Zero or negative counts give "" rather than failing on a negative array size.
        if (count <= 0)
            return "";
        char[] chars = new char[count];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    public static String concat(String a, String b, String c) {
        // A null argument throws NullPointerException. The builder is sized up front so it never
        // grows.
        return new StringBuilder(a.length() + b.length() + c.length()).append(a).append(b).append(c).toString();
    }

    /**
     * Replaces every occurrence of <code>from</code> with <code>to</code>.
     */
    public static String change(String s, String from, String to) {
        // An empty "from" is rejected because indexOf("") matches at every position and the loop
        // below would never advance.
        if (s == null || from == null || from.length() == 0)
            return s;
        int idx = s.indexOf(from);
        if (idx < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        int start = 0;
        // Matches are taken left to right without overlap: change("aaa", "aa", "b") gives "ba". A
        // null "to" deletes the matches.
        while (idx >= 0) {
            sb.append(s, start, idx).append(to == null ? "" : to);
            start = idx + from.length();
            idx = s.indexOf(from, start);
        }
        sb.append(s, start, s.length());
        return sb.toString();
    }

    public static String ensureLeading(String s, String leading) {
        // With a null string the result is the leading text alone.
        if (s == null)
            return leading;
        return s.startsWith(leading) ? s : leading + s;
    }

    public static String wrap(String s, String prefix, String suffix) {
        return prefix + s + suffix;
    }

    /**
     * Strips a prefix and a suffix; null when the string does not carry both.
     */
    public static String unwrap(String s, String prefix, String suffix) {
        // The length check rejects a prefix and suffix that overlap. With "ab", prefix "ab" and
        // suffix "b", both tests pass but substring(2, 1) would throw.
        if (s == null || !s.startsWith(prefix) || !s.endsWith(suffix)
                || s.length() < prefix.length() + suffix.length())
            return null;
        return s.substring(prefix.length(), s.length() - suffix.length());
    }

    public static String capitalizeName(String name) {
        if (name == null || name.length() == 0)
            return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max)
            return s;
        return s.substring(0, max);
    }

    public static String removeCR(String s) {
        return removeChars(s, "\r");
    }

    /**
     * Removes every character that appears in <code>chars</code>.
     */
    public static String removeChars(String s, String chars) {
        if (s == null || chars == null)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (chars.indexOf(c) < 0)
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces every character that appears in <code>chars</code> with <code>with</code>.
     */
    public static String replaceChars(String s, String chars, char with) {
        if (s == null || chars == null)
            return s;
        char[] out = s.toCharArray();
        for (int i = 0; i < out.length; i++) {
            if (chars.indexOf(out[i]) >= 0)
                out[i] = with;
        }
        return new String(out);
    }

    /**
     * Counts <code>c</code> in <code>s</code> from index <code>from</code> on.
     */
    public static int occurrencesOf(String s, char c, int from) {
        if (s == null)
            return 0;
        int n = 0;
        // A negative "from" counts from the start.
        for (int i = Math.max(0, from); i < s.length(); i++) {
            if (s.charAt(i) == c)
                n++;
        }
        return n;
    }

    /**
     * Splits on any of the delimiter characters; empty tokens are skipped.
     */
    public static ArrayList<String> getDelimitedList(String s, String delims) {
        return getDelimitedList(s, delims, false);
    }

    /**
     * Splits on any of the delimiter characters; empty tokens are skipped and, with returnDelims,
     * each delimiter is a token of its own (WildcardMatcher and SearchUtil split a wildcard term
     * on "*" and look for the "*" tokens).
     */
    public static ArrayList<String> getDelimitedList(String s, String delims, boolean returnDelims) {
        return split(s, delims, returnDelims, false);
    }

    /**
     * With trim, each token is trimmed and tokens that become empty are dropped.
     */
    private static ArrayList<String> split(String s, String delims, boolean returnDelims, boolean trim) {
        ArrayList<String> list = new ArrayList<>();
        if (s == null)
            return list;
        // StringTokenizer never yields empty tokens, so "a,,b" gives two tokens. With
        // returnDelims, each delimiter character is its own token: "a*b" split on "*" gives a, *,
        // b.
        StringTokenizer st = new StringTokenizer(s, delims, returnDelims);
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (trim) {
                t = t.trim();
                if (t.length() == 0)
                    continue;
            }
            list.add(t);
        }
        return list;
    }

    public static List<String> getListFromDelimitedString(String s, String delims) {
        // Tokens are trimmed and blank ones dropped: " a , ,b" split on "," gives [a, b].
        return split(s, delims, false, true);
    }

    public static List<String> getListFromCsv(String csv) {
        return split(csv, ",", false, true);
    }

    public static String[] getArrayFromCsvString(String csv) {
        List<String> list = getListFromCsv(csv);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Tokens are trimmed, so " 1, 2" works. A non-numeric token throws NumberFormatException.
     */
    public static int[] getIntArrayFromCsv(String csv) {
        List<String> list = getListFromCsv(csv);
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Integer.parseInt(list.get(i));
        return ids;
    }

    public static String getCsvFromList(List<?> list) {
        return toCsv(list);
    }

    /**
     * A null list gives "". Elements are written through String.valueOf, so a null element appears
     * as "null".
     */
    public static String toCsv(List<?> list) {
        if (list == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Object s : list) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * The text before the first delimiter, or the whole string when there is none.
     */
    public static String getFirstSegment(String s, String delim) {
        if (s == null)
            return null;
        // The delimiter is matched as a whole string, not as a set of characters as in getSegment.
        int idx = s.indexOf(delim);
        return idx < 0 ? s : s.substring(0, idx);
    }

    public static String getLastSegment(String s, String delim) {
        return getLastSegment(s, delim, false);
    }

    /**
     * The text after the last delimiter. When there is none, the whole string is returned, or
     * null if <code>nullIfMissing</code> is set.
     */
    public static String getLastSegment(String s, String delim, boolean nullIfMissing) {
        if (s == null)
            return null;
        int idx = s.lastIndexOf(delim);
        if (idx < 0)
            return nullIfMissing ? null : s;
        // Skips the whole delimiter: "a::b::c" with "::" gives "c".
        return s.substring(idx + delim.length());
    }

    /**
     * The text after the first delimiter, or the whole string when there is none.
     */
    public static String stripFirstSegment(String s, String delim) {
        if (s == null)
            return null;
        int idx = s.indexOf(delim);
        return idx < 0 ? s : s.substring(idx + delim.length());
    }

    /**
     * The text before the last delimiter, or the whole string when there is none.
     */
    public static String stripLastSegment(String s, String delim) {
        if (s == null)
            return null;
        int idx = s.lastIndexOf(delim);
        return idx < 0 ? s : s.substring(0, idx);
    }

    /**
     * The zero-based token <code>index</code> after splitting on the delimiter characters
     * (empty tokens are skipped), or null when there are fewer tokens.
     */
    public static String getSegment(String s, String delims, int index) {
        if (s == null || index < 0)
            return null;
        // Consecutive delimiters count as one: "a,,b" with index 1 gives "b".
        StringTokenizer st = new StringTokenizer(s, delims);
        int i = 0;
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (i++ == index)
                return t;
        }
        return null;
    }

    /**
     * Parses <code>name=value</code> pairs separated by '&amp;' from <code>start</code> on into the
     * map. Values are not decoded; a name seen twice maps to a String[] of its values.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void parseParameters(String s, int start, Map params) {
        if (s == null)
            return;
        int len = s.length();
        int pos = Math.max(0, start);
        // Empty pairs from "&&" or a trailing '&' are skipped. A pair without '=' maps to "". A
        // pair with an empty name such as "=x" is dropped. For example "a=1&a=2&b" gives a ->
        // {"1", "2"} and b -> "".
        while (pos < len) {
            int amp = s.indexOf('&', pos);
            if (amp < 0)
                amp = len;
            if (amp > pos) {
                String pair = s.substring(pos, amp);
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (name.length() > 0) {
                    Object old = params.get(name);
                    if (old == null) {
                        params.put(name, value);
                    } else if (old instanceof String[]) {
                        String[] o = (String[]) old;
                        String[] n = new String[o.length + 1];
                        System.arraycopy(o, 0, n, 0, o.length);
                        n[o.length] = value;
                        params.put(name, n);
                    } else {
                        // The second value of a name turns the single String into a two-element
                        // array. Later values grow it by copying.
                        params.put(name, new String[] { old.toString(), value });
                    }
                }
            }
            pos = amp + 1;
        }
    }

    public static String getStackTrace(Throwable t) {
        if (t == null)
            return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The writer wraps a StringWriter, so flushing cannot fail. It is done before reading the
        // text.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The stack trace followed by those of chained exceptions that are not causes, such as
     * the linked exception of a JMS exception or the next exception of an SQL exception.
     */
    public static String getFullStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder(getStackTrace(t));
        // The seen set stops the walk when chained exceptions point back at each other. Without it
        // a cycle would loop forever.
        java.util.Set<Throwable> seen = new java.util.HashSet<>();
        Throwable next = t;
        while (next != null && seen.add(next)) {
            next = chained(next);
            if (next != null && !seen.contains(next))
                sb.append("Linked exception: ").append(getStackTrace(next));
        }
        return sb.toString();
    }

    private static Throwable chained(Throwable t) {
        for (String name : new String[] { "getLinkedException", "getNextException" }) {
            try {
                // Only public no-argument methods are found. Types without these methods, or whose
                // method fails or returns a non-Throwable, add nothing.
                Object o = t.getClass().getMethod(name).invoke(t);
                if (o instanceof Throwable)
                    return (Throwable) o;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // no such chain on this exception type
            }
        }
        return null;
    }

    public static String loadStringFromReader(Reader reader) throws IOException {
        if (reader == null)
            return "";
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        // The reader is closed even when reading fails. For loadStringfromStream this also closes
        // the caller's stream.
        try {
            while ((n = reader.read(buf)) >= 0)
                sb.append(buf, 0, n);
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    public static String loadStringfromStream(InputStream in) throws IOException {
        if (in == null)
            return "";
        // Bytes are always decoded as UTF-8, whatever the platform default is.
        return loadStringFromReader(new InputStreamReader(in, SYSTEM_ENCODING));
    }
    public static boolean equals(String a, String b, boolean ignoreCase) {
        // Two nulls are equal. A null and a non-null are not.
        if (a == null || b == null)
            return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Readable form of a value: arrays and collections as "[a, b]", maps as "{k=v, ...}",
     * anything else through String.valueOf.
     */
    public static String toString(Object o) {
        return toString(o, (String[]) null);
    }

    /**
     * As {@link #toString(Object)}, with the values of the given map keys masked (for
     * passwords and tokens).
     */
    public static String toString(Object o, String[] maskedKeys) {
        StringBuilder sb = new StringBuilder();
        append(sb, o, maskedKeys);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Object o, String[] maskedKeys) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first)
                    sb.append(", ");
                first = false;
                sb.append(e.getKey()).append('=');
                // Keys match case-insensitively by their toString. The whole value is hidden, even
                // a nested map. Masked keys inside nested maps and lists are hidden too, because
                // the same keys are passed down.
                if (isMasked(e.getKey(), maskedKeys))
                    sb.append("*****");
                else
                    append(sb, e.getValue(), maskedKeys);
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object x : (Collection<?>) o) {
                if (!first)
                    sb.append(", ");
                first = false;
                append(sb, x, maskedKeys);
            }
            sb.append(']');
        } else if (o != null && o.getClass().isArray()) {
            sb.append('[');
            int len = Array.getLength(o);
            for (int i = 0; i < len; i++) {
                if (i > 0)
                    sb.append(", ");
                append(sb, Array.get(o, i), maskedKeys);
            }
            sb.append(']');
        } else {
            sb.append(String.valueOf(o));
        }
    }

    private static boolean isMasked(Object key, String[] maskedKeys) {
        if (maskedKeys == null || key == null)
            return false;
        for (String k : maskedKeys) {
            if (key.toString().equalsIgnoreCase(k))
                return true;
        }
        return false;
    }

    /**
     * Joins the elements with the delimiter.
     */
    public static String toString(Collection<?> c, String delim) {
        if (c == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Object o : c) {
            if (sb.length() > 0)
                sb.append(delim);
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * Joins the elements with the delimiter.
     */
    public static String toString(Object[] a, String delim) {
        if (a == null)
            return "";
        return toString(java.util.Arrays.asList(a), delim);
    }

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String toString(InputStream in) throws IOException {
        return loadStringfromStream(in);
    }

    /**
     * Reads the rest of the reader.
     */
    public static String toString(Reader reader) throws IOException {
        return loadStringFromReader(reader);
    }
}
