/*
 * Shrinks JavaScript source in one left-to-right pass. Comments and runs of whitespace are dropped
 * but remembered as a pending space or a pending newline, and a separator is emitted only when the
 * next kept character needs one. Quoted, template and regex literals are copied as they are by
 * helper scanners, which return the index just after the literal. Whether a slash starts a regex
 * is decided by looking back at the output already written.
 */
package com.talrero.caf.script.util;

/**
 * Makes JavaScript smaller by removing comments and redundant whitespace. String, template and
 * regular expression literals are kept as they are; line breaks are kept where they may end a
 * statement.
 */
public class JavascriptStripper
{
    public String strip(String script)
    {
        if (script == null)
            return null;
        StringBuilder out = new StringBuilder(script.length());
        int n = script.length();
        int i = 0;
        // Both flags record what was skipped since the last kept character; a pending newline is
        // checked first because it may end a statement.
        boolean pendingSpace = false;
        boolean pendingNewline = false;
        while (i < n)
        {
            char c = script.charAt(i);
            if (c == '/' && i + 1 < n && script.charAt(i + 1) == '/')
            {
                // The scan stops on the newline without consuming it, so the next iteration also
                // treats that newline as whitespace.
                while (i < n && script.charAt(i) != '\n')
                    i++;
                pendingNewline = true;
                continue;
            }
            if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*')
            {
                // An unterminated block comment runs to the end of the script. A comment spanning
                // lines counts as a newline, so the line break it held can still end a statement.
                int end = script.indexOf("*/", i + 2);
                String comment = script.substring(i, end < 0 ? n : end);
                if (comment.indexOf('\n') >= 0)
                    pendingNewline = true;
                else
                    pendingSpace = true;
                i = end < 0 ? n : end + 2;
                continue;
            }
            if (Character.isWhitespace(c))
            {
                if (c == '\n' || c == '\r')
                    pendingNewline = true;
                else
                    pendingSpace = true;
                i++;
                continue;
            }
            // Separators are decided only when a kept character arrives and only after something
            // has been written, so leading and trailing whitespace disappear.
            if (out.length() > 0)
            {
                char last = out.charAt(out.length() - 1);
                // True when the output ends in "++" or "--": after a postfix operator a newline
                // may end the statement, so it is kept even though a single '+' or '-' would
                // suppress it.
                boolean incDec = (last == '+' || last == '-') && out.length() > 1 && out.charAt(out.length() - 2) == last;
                // A newline survives unless the previous character must continue the expression or
                // the next one cannot start a statement: "a\nb" stays as it is, while "a =\nb"
                // becomes "a=b". Otherwise a space is kept between two word characters ("var x")
                // and between equal signs, so "a + +b" does not turn into "a++b".
                if (pendingNewline && ("{([,;=:?&|!~^+-*/%<>".indexOf(last) < 0 || incDec) && ")]},;.?:=&|".indexOf(c) < 0)
                    out.append('\n');
                else if ((pendingSpace || pendingNewline) && isWordChar(last) && isWordChar(c))
                    out.append(' ');
                else if ((pendingSpace || pendingNewline) && (last == c) && (c == '+' || c == '-'))
                    out.append(' ');
            }
            // Both flags are cleared whether or not a separator was written, so skipped whitespace
            // is accounted for once.
            pendingSpace = false;
            pendingNewline = false;
            if (c == '"' || c == '\'' || c == '`')
            {
                // Escapes are copied as pairs, so an escaped quote does not end the literal; an
                // unterminated literal runs to the end of the script.
                i = copyLiteral(script, i, c, out);
                continue;
            }
            if (c == '/' && startsRegex(out))
            {
                i = copyRegex(script, i, out);
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static int copyLiteral(String s, int start, char quote, StringBuilder out)
    {
        int i = start;
        out.append(s.charAt(i++));
        while (i < s.length())
        {
            char c = s.charAt(i);
            out.append(c);
            i++;
            if (c == '\\' && i < s.length())
            {
                out.append(s.charAt(i));
                i++;
            }
            else if (c == quote)
                break;
        }
        return i;
    }

    private static int copyRegex(String s, int start, StringBuilder out)
    {
        int i = start;
        out.append(s.charAt(i++));
        // Inside a character class such as [/] a slash does not close the regex.
        boolean inClass = false;
        // The scan stops after the closing slash, and flags such as g after it are copied by strip
        // as ordinary characters. A newline also stops it, since a regex literal cannot span
        // lines.
        while (i < s.length())
        {
            char c = s.charAt(i);
            out.append(c);
            i++;
            if (c == '\\' && i < s.length())
            {
                out.append(s.charAt(i));
                i++;
            }
            else if (c == '[')
                inClass = true;
            else if (c == ']')
                inClass = false;
            else if (c == '/' && !inClass)
                break;
            else if (c == '\n')
                break;
        }
        return i;
    }

    /**
     * A slash starts a regular expression where an operand is expected.
     */
    private static boolean startsRegex(StringBuilder out)
    {
        for (int i = out.length() - 1; i >= 0; i--)
        {
            char c = out.charAt(i);
            if (Character.isWhitespace(c))
                continue;
            if (isWordChar(c))
            {
                int j = i;
                // Finds where the trailing word begins; a word after a dot is a property name such
                // as x.return, so it counts as an operand and a following slash divides.
                while (j > 0 && isWordChar(out.charAt(j - 1)))
                    j--;
                if (j > 0 && out.charAt(j - 1) == '.')
                    return false;
                String word = out.substring(j, i + 1);
                // After these keywords an expression is expected: "return /a/" starts a regex,
                // while "x /a/" divides. The surrounding spaces make only whole words match.
                return " return typeof instanceof in new delete void throw case do else yield await ".contains(" " + word + " ");
            }
            // After these characters an operand is expected; after ')' or ']' an operand has just
            // ended, so a slash there divides.
            return "(,=:[!&|?{};+-*%<>~^".indexOf(c) >= 0;
        }
        // Empty or all-whitespace output means the slash opens the script, where only a regex can
        // stand.
        return true;
    }

    private static boolean isWordChar(char c)
    {
        // Characters above 127 count as word characters, so spaces between non-ASCII identifiers
        // are kept.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c > 127;
    }
}
