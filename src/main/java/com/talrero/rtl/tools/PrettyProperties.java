/*
 * Keeps a properties file's layout by loading it twice. One pass splits the text into logical
 * lines in m_lines, each with its key and loaded value. The other passes the same bytes to
 * Properties.load to fill the map. store walks m_lines in order: it copies blank and comment lines
 * as read and copies an entry unchanged when its value still matches. A changed value is rewritten
 * with standard escaping and a removed key is dropped. Keys that were never loaded are appended at
 * the end. Calling load again appends to m_lines and m_loaded without clearing them.
 */
package com.talrero.rtl.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the layout of the file they were loaded from: when stored, comments,
 * blank lines, order and the text of unchanged entries are written as read; changed entries
 * are rewritten in place, removed ones dropped and new ones appended.
 */
public class PrettyProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /** The logical lines read: the raw text and, for an entry, its key and value (else null). */
    private final List<String[]> m_lines = new ArrayList<>();
    /**
     * Keys seen during load with their loaded values; store treats these keys as placed by the
     * file and appends only keys missing from it.
     */
    private final Map<String, String> m_loaded = new HashMap<>();

    @Override
    public synchronized void load(InputStream in) throws IOException {
        // The whole stream is buffered so the same bytes can feed both the line split and the
        // standard parser.
        byte[] bytes = in.readAllBytes();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        StringBuilder logical = new StringBuilder();
        // The -1 limit keeps trailing empty strings, so "a=1\n" splits to "a=1" and "".
        for (String line : text.split("\r\n|\r|\n", -1)) {
            if (logical.length() > 0)
                logical.append('\n');
            logical.append(line);
            String first = logical.toString().trim();
            // Comment lines are never joined, even when they end in a backslash.
            boolean comment = !first.isEmpty() && (first.charAt(0) == '#' || first.charAt(0) == '!');
            // A continued entry accumulates as one raw string joined by '\n': "a=1,\\" then "  2"
            // become one logical line.
            if (!comment && endsWithContinuation(line))
                continue;
            addLine(logical.toString());
            logical.setLength(0);
        }
        if (logical.length() > 0)
            addLine(logical.toString());
        // drop the empty line produced by the final line break
        if (!m_lines.isEmpty() && m_lines.get(m_lines.size() - 1)[0].isEmpty())
            m_lines.remove(m_lines.size() - 1);
        // The map content comes from the standard parser; m_lines only records layout.
        super.load(new ByteArrayInputStream(bytes));
    }

    private static boolean endsWithContinuation(String line) {
        int n = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--)
            n++;
        // An odd run of trailing backslashes escapes the line end: "x\\\\" (two) ends the line,
        // three continue it.
        return n % 2 == 1;
    }

    private void addLine(String raw) throws IOException {
        String trimmed = raw.trim();
        String key = null;
        String val = null;
        // Blank and comment lines keep a null key and value, which store copies verbatim.
        if (!trimmed.isEmpty() && trimmed.charAt(0) != '#' && trimmed.charAt(0) != '!') {
            Properties one = new Properties();
            // Parsing the line alone by the standard rules makes key and value match super.load,
            // escapes and continuations included.
            one.load(new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1)));
            for (String k : one.stringPropertyNames()) {
                key = k;
                val = one.getProperty(k);
                m_loaded.put(k, one.getProperty(k));
            }
        }
        m_lines.add(new String[] { raw, key, val });
    }

    @Override
    public synchronized void store(OutputStream out, String comments) throws IOException {
        StringBuilder sb = new StringBuilder();
        Set<String> written = new LinkedHashSet<>();
        // The comments argument is used only when nothing was loaded; a loaded file keeps its own
        // comments.
        if (m_lines.isEmpty() && comments != null)
            sb.append('#').append(comments).append('\n');
        for (String[] line : m_lines) {
            String key = line[1];
            if (key == null) {
                sb.append(line[0]).append('\n');
                continue;
            }
            // After the first line of a duplicated key, later lines with that key are dropped, as
            // are lines whose key was removed.
            if (!containsKey(key) || !written.add(key))
                continue;
            String value = getProperty(key);
            // An unchanged value keeps the exact original text, spacing, escapes and
            // continuations.
            if (value != null && value.equals(line[2]))
                sb.append(line[0]).append('\n');
            else
                sb.append(format(key, value)).append('\n');
        }
        // Appended in keySet order, which Properties does not define.
        for (Object k : keySet()) {
            String key = String.valueOf(k);
            if (!written.contains(key) && !m_loaded.containsKey(key))
                sb.append(format(key, getProperty(key))).append('\n');
        }
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * One entry escaped as Properties.store writes it.
     */
    private static String format(String key, String value) throws IOException {
        Properties one = new Properties();
        one.setProperty(key, value == null ? "" : value);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        one.store(bytes, null);
        String result = "";
        // Properties.store writes a comment header first, so the last non-comment, non-empty line
        // is the escaped entry: key "a b" with value "x" yields "a\ b=x".
        for (String line : new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n|\r|\n")) {
            if (!line.startsWith("#") && !line.isEmpty())
                result = line;
        }
        return result;
    }
}
