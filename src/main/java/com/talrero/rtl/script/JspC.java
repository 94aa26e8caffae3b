package com.talrero.rtl.script;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Naming of the Java classes compiled from page files.
 */
public class JspC {

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
        "volatile", "while", "true", "false", "null", "var", "_"));

    /**
     * The class name for a page: the folders become the package and the file name (with its
     * extension joined by '_') the class, e.g. "/ui/app/home.jsp" gives "ui.app.home_jsp".
     * Characters not allowed in Java names become '_'.
     */
    public static String uriToClassName(String uri) {
        String path = uri.replace('\\', '/');
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || ".".equals(segment))
                continue;
            if (sb.length() > 0)
                sb.append('.');
            sb.append(toIdentifier(segment.replace('.', '_')));
        }
        return sb.toString();
    }

    private static String toIdentifier(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
            if (!ok && i == 0 && Character.isJavaIdentifierPart(c))
                sb.append('_').append(c);
            else
                sb.append(ok ? c : '_');
        }
        String id = sb.toString();
        return KEYWORDS.contains(id) ? id + "_" : id;
    }
}
