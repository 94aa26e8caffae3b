/*
 * Computes a line-by-line difference between two strings with a greedy, bounded look-ahead rather
 * than a full longest-common-subsequence search. compare splits both texts into lines that keep
 * their '\n' and walks both lists together. For each old line, searchAhead looks up to MAX_SHIFT
 * positions ahead in the new list for a matching run; if it finds one, the new lines skipped over
 * are reported as added and the old line as unchanged, and if not, the old line is reported as
 * deleted. Lines left in either list once the other runs out are appended, old ones as deleted and
 * then new ones as added.
 */
package com.talrero.rtl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for determining differences between String objects.
 */
public class TextDiff {

    /**
     * Status codes stored in LineInfo.m_status.
     */
    public static final int LINE_UNCHANGED = 0;
    public static final int LINE_DELETED = 1;
    public static final int LINE_ADDED = 2;

    public static class LineInfo {
        String m_line;
        int m_status;

        public LineInfo(String line, int status) {
            m_line = line;
            m_status = status;
        }

        public String getLine() {
            return m_line;
        }

        public int getStatus() {
            return m_status;
        }
    }

    /**
     * Caps both how far ahead the new list is searched and the length of the run that must match.
     */
    private static final int MAX_SHIFT = 8;

    public static List<LineInfo> compare(String oldText, String newText) {
        List<String> oldList = stringToList(oldText);
        List<String> newList = stringToList(newText);

        List<LineInfo> result = new ArrayList<LineInfo>();
        int oldIndex = 0;
        int newIndex = 0;
        int oldSize = oldList.size();
        int newSize = newList.size();
        while ((oldIndex < oldSize) && (newIndex < newSize)) {
            String oldLine = oldList.get(oldIndex);
            // Example: old [A, C] and new [X, A, B]; the search for A fails because A,C does not
            // match A,B, so A and then C are deleted, and X, A, B are all added at the end.
            int foundIndex = searchAhead(oldList, oldIndex, newList, newIndex);
            if (foundIndex < 0) {
                // deleted
                addResultLine(result, oldLine, LINE_DELETED);
                ++oldIndex;
            } else {
                // some new lines
                for (int i = newIndex; i < foundIndex; ++i) {
                    String newLine = newList.get(i);
                    addResultLine(result, newLine, LINE_ADDED);
                }
                newIndex = foundIndex;

                addResultLine(result, oldLine, LINE_UNCHANGED);
                ++newIndex;
                ++oldIndex;
            }
        }
        for (int i = oldIndex; i < oldSize; ++i) {
            String oldLine = oldList.get(i);
            addResultLine(result, oldLine, LINE_DELETED);
        }
        for (int i = newIndex; i < newSize; ++i) {
            String newLine = newList.get(i);
            addResultLine(result, newLine, LINE_ADDED);
        }

        return result;
    }

    private static void addResultLine(List<LineInfo> result, String value, int status) {
        result.add(new LineInfo(value, status));
    }

    private static int searchAhead(List<String> sourceList, int sourceIndex, List<String> list, int listIndex) {
        // count is the smallest of the lines left in either list and MAX_SHIFT.
        int count = Math.min(Math.min(sourceList.size() - sourceIndex, MAX_SHIFT),
                Math.min(list.size() - listIndex, MAX_SHIFT));

        // At shift i - 1 the old list must match i consecutive lines starting at new position
        // listIndex, so a larger shift needs a longer matching run; e.g. old [A, B] and new [X, A,
        // B] fail at shift 0 (A vs X) and match at shift 1 with A,B, returning index 1.
        for (int i = 1; i <= count && listIndex + i <= list.size(); ++i) {
            if (searchSublist(sourceList, sourceIndex, list, listIndex, i)) {
                return listIndex;
            }
            ++listIndex;
        }
        return -1;
    }

    private static boolean searchSublist(List<String> sourceList, int sourceIndex, List<String> list, int listIndex,
            int count) {
        for (int i = 0; i < count; ++i) {
            String sourceString = sourceList.get(sourceIndex + i);
            String testString = list.get(listIndex + i);
            if (!sourceString.equals(testString)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> stringToList(String source) {
        List<String> result = new ArrayList<String>();

        int start = 0;
        int index = 0;
        // Each element keeps its trailing '\n', so "a" and "a\n" compare as different lines;
        // "a\nb" gives ["a\n", "b"] and "" gives an empty list.
        while ((index = source.indexOf('\n', start)) >= 0) {
            result.add(source.substring(start, index + 1));
            start = index + 1;
        }
        // A final segment without '\n' is added only if it is non-empty, so text ending in '\n'
        // produces no empty last line.
        if (start < source.length()) {
            result.add(source.substring(start));
        }

        return result;
    }
}
