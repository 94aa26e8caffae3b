package com.talrero.rtl.util;

/**
 * Helpers for '/'-separated paths and locations of the form <code>protocol:/path</code>.
 * A protocol is a name of two or more characters before the first ':' (so a Windows drive
 * letter such as <code>C:</code> is not one). Path segments are counted without a leading slash.
 */
public class PathUtil {

    /**
     * Length of the protocol name ending in ':' at the start of the path, or -1 when there is
     * none.
     */
    private static int protocolEnd(String path) {
        if (path == null)
            return -1;
        int colon = path.indexOf(':');
        // A colon at index 0 or 1 is no protocol, so ":x" has no name and "C:/x" is taken as a
        // Windows drive.
        if (colon < 2)
            return -1;
        // Only letters, digits and . - + _ may form the name, so in "a/b:c" the colon does not
        // start a protocol.
        for (int i = 0; i < colon; i++) {
            char c = path.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '+' || c == '_'))
                return -1;
        }
        return colon;
    }

    public static boolean hasProtocolInPath(String path) {
        // protocolEnd gives either -1 or the colon index, which is at least 2.
        return protocolEnd(path) > 0;
    }

    /**
     * Removes a leading <code>protocol:</code>; the slashes after it collapse to one, so
     * "file:/opt/x" and "file:///opt/x" both give "/opt/x".
     */
    public static String ensureNoProtocolInPath(String path) {
        int end = protocolEnd(path);
        if (end < 0)
            return path;
        String rest = path.substring(end + 1);
        int i = 0;
        while (i + 1 < rest.length() && rest.charAt(i) == '/' && rest.charAt(i + 1) == '/')
            i++;
        return rest.substring(i);
    }

    public static String ensureForwardSlashes(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    public static boolean isPathAbsolute(String path) {
        if (path == null || path.length() == 0)
            return false;
        char c = path.charAt(0);
        if (c == '/' || c == '\\')
            return true;
        // "C:" and "c:x" count as absolute. This is tested here because protocolEnd rejects
        // one-letter names.
        if (path.length() > 1 && path.charAt(1) == ':' && Character.isLetter(c))
            return true;
        return hasProtocolInPath(path);
    }

    public static String ensureStartingSlash(String path) {
        if (path == null || path.length() == 0)
            return "/";
        return path.charAt(0) == '/' ? path : "/" + path;
    }

    public static String ensureTrailingSlash(String path) {
        if (path == null || path.length() == 0)
            return "/";
        return path.endsWith("/") ? path : path + "/";
    }

    public static String removeStartingSlash(String path) {
        if (path == null)
            return null;
        int i = 0;
        // Every leading slash is removed, so "//a" gives "a".
        while (i < path.length() && path.charAt(i) == '/')
            i++;
        return path.substring(i);
    }

    public static String removeTrailingSlash(String path) {
        if (path == null)
            return null;
        int end = path.length();
        // Every trailing slash is removed, so "/" gives "".
        while (end > 0 && path.charAt(end - 1) == '/')
            end--;
        return path.substring(0, end);
    }

    /**
     * Joins two paths with exactly one '/' between them.
     */
    public static String appendPath(String base, String path) {
        if (base == null || base.length() == 0)
            return path;
        if (path == null || path.length() == 0)
            return base;
        boolean endSlash = base.endsWith("/");
        boolean startSlash = path.startsWith("/");
        // Only one slash is dropped, so "a/" and "//b" give "a//b".
        if (endSlash && startSlash)
            return base + path.substring(1);
        if (endSlash || startSlash)
            return base + path;
        return base + "/" + path;
    }

    /**
     * The segment at <code>index</code> (leading slash ignored). A missing segment gives null
     * when <code>nullIfMissing</code> is set, else "".
     */
    public static String getPathSegment(String path, int index, boolean nullIfMissing) {
        if (path != null && index >= 0) {
            // With limit -1, split keeps trailing empty segments. "/a/b/" gives ["a", "b", ""], so
            // index 2 returns "" even when nullIfMissing is set.
            String[] segs = removeStartingSlash(path).split("/", -1);
            if (index < segs.length)
                return segs[index];
        }
        return nullIfMissing ? null : "";
    }

    public static String getFirstPathSegment(String path) {
        if (path == null)
            return null;
        String p = removeStartingSlash(path);
        int idx = p.indexOf('/');
        return idx < 0 ? p : p.substring(0, idx);
    }

    /**
     * The path after its first segment, without a leading slash ("" when there is none).
     */
    public static String stripFirstSegment(String path) {
        if (path == null)
            return null;
        String p = removeStartingSlash(path);
        int idx = p.indexOf('/');
        return idx < 0 ? "" : p.substring(idx + 1);
    }

    /**
     * The last segment; a trailing slash is ignored.
     */
    public static String getLastPathSegment(String path) {
        if (path == null)
            return null;
        // Backslashes count as separators here, but not in getPathSegment or getFirstPathSegment.
        String p = removeTrailingSlash(ensureForwardSlashes(path));
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The path before its last segment, without the slash ("" when there is no slash).
     */
    public static String stripLastSegment(String path) {
        if (path == null)
            return null;
        String p = removeTrailingSlash(ensureForwardSlashes(path));
        int idx = p.lastIndexOf('/');
        return idx < 0 ? "" : p.substring(0, idx);
    }

    /**
     * The folder part of a file path ("" for a bare file name).
     */
    public static String getDirectoryPath(String path) {
        if (path == null)
            return null;
        String p = ensureForwardSlashes(path);
        int idx = p.lastIndexOf('/');
        // A trailing slash is not removed first, so "a/b/" gives "a/b", while stripLastSegment
        // gives "a".
        return idx < 0 ? "" : p.substring(0, idx);
    }

    /**
     * The path without its folders: "a/b/c.xml" gives "c.xml".
     */
    public static String stripPath(String path) {
        return getLastPathSegment(path);
    }

    /**
     * The file name of a path without its extension: "a/b/mechanics.xml" gives "mechanics".
     */
    public static String justFileName(String path) {
        if (path == null)
            return null;
        String name = getLastPathSegment(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, so ".profile" stays ".profile". Only
        // the last extension goes, so "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
