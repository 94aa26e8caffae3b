package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a query with regex placeholder keys into SQL with ? markers and an ordered parameter list.
 * Keys that appear inside quoted literals are split out first, so the literal becomes a
 * concatenation with the parameter.
 */
class QueryParamHelper {

    /**
     * The match is non-greedy, so each '...' literal is matched on its own. An escaped quote ('')
     * ends the match early.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile("'.*?'");
    /**
     * Splits on a lookaround so that the delimiter itself is kept as a separate element in the
     * result.
     */
    private static final String WITH_DELIMITER = "((?<=%1$s)|(?=%1$s))";

    private QueryParamHelper() {
    }

    /**
     * Assemble SQL query and parameter values for it according to DB server type. Keys inside the query (quoted or
     * not) are replaced by <code>?</code> placeholders; keys wrapped as <code>'%key%'</code> get their values wrapped
     * in <code>%</code> instead.
     *
     * @param origQuery parametrized query
     * @param keys query parameter names
     * @param values query parameter values
     * @param parameters list to store processed values in
     * @param dbServerType DB server type id
     * @return SQL query suitable for passing to <code>ISqlWorker.executeQuery</code> together with the parameters
     */
    public static String assembleParamValues(String origQuery, String[] keys, String[] values, List<String> parameters, int dbServerType) {
        String query = processLiterals(origQuery, keys, dbServerType);
        // The values are read before any key is replaced, because the value order depends on where
        // the keys sit in the processed query text.
        String[] paramValues = getParamValues(query, keys, values);
        // Keys must not be null here.
        final int keysLength = keys.length;

        for (int i = 0; i < keysLength; i++) {
            int paramValuesIterPos = 0;
            while (true) {
                // This handles '%key%' first and wraps the matching value in % so it works as a
                // LIKE pattern. It assumes these occurrences come first in the ordered values.
                String s = query.replaceFirst("'%" + keys[i] + "%'", "?");
                if (s.equals(query)) {
                    // The quoted form is replaced before the bare form, so the quotes around a key
                    // do not end up around its ?.
                    query = query.replaceAll("'" + keys[i] + "'", "?").replaceAll(keys[i], "?");
                    break;
                } else {
                    query = s;
                    paramValues[paramValuesIterPos] =  "%" + paramValues[paramValuesIterPos] + "%";
                    paramValuesIterPos++;
                }
            }
        }
        if (parameters != null) {
            parameters.clear();
            Collections.addAll(parameters, paramValues);
        }
        return query;
    }

    /**
     * Modify parametrized query which may contain keys in literal parts so literal is split into unquoted parts and
     * concatenated using &plus; or <code>||</code> operator, or using the <code>CONCAT</code> function where no
     * operator is available for the DB server type.
     *
     * @param qry query part to process
     * @param keys element names
     * @param dbServerType DB server type id
     * @return query part which may replace origQuery if it contains keys
     */
    private static String processLiterals(String qry, String[] keys, int dbServerType) {
        String result = qry;
        List<String> literals = split(qry);
        String concatOperator = getConcatOperator(dbServerType);
        for (String each : literals) {
            String res = (concatOperator != null) ? updateLiteral(each, keys, concatOperator)
                                                  : updateLiteralFunction(each, keys, getConcatFunction(dbServerType));
            // This is a plain text replace, so if a literal appears more than once, every copy of
            // it is rewritten.
            result = result.replace(each, res);
        }
        return result;
    }

    private static String getConcatOperator(int dbServerType) {
        switch (dbServerType) {
            // Server type 1 uses +, server type 8 has no concatenation operator and falls back to
            // CONCAT, and every other type uses ||.
            case 1:
                return "+";
            case 8:
                return null;
            default:
                return "||";
        }
    }

    private static String getConcatFunction(int dbServerType) {
        return 8 == dbServerType ? "CONCAT" : null;
    }

    /**
     * Split string using pattern constant.
     *
     * @param source string
     * @return a list containing the quoted literals of the string, quotes included
     */
    private static List<String> split(String source) {
        List<String> result = new ArrayList<String>();
        Matcher m = SPLIT_PATTERN.matcher(source);
        while (m.find()) {
            result.add(m.toMatchResult().group());
        }
        return result;
    }

    /**
     * Modify literal part with concatenation operation where applicable.
     *
     * @param literal processed literal
     * @param attribs list of keys for the literal
     * @param concatSeparator separator with actual operation
     * @return actual literal string with all the keys properly split
     */
    private static String updateLiteral(String literal, String[] attribs, String concatSeparator) {
        String separator = " " + concatSeparator + " ";
        String startToken = "''" + separator;
        String endToken1 = separator + "''";
        String endToken2 = separator + "'";
        String result = literal;
        for (String each : attribs) {
            // For example, 'a{uid}b' becomes 'a' || '{uid}' || 'b'. Empty '' pieces at either end
            // are then trimmed.
            result = result.replaceAll(each, "'" + separator + "'" + each + "'" + separator + "'");
        }
        if (result.startsWith(startToken)) {
            result = result.substring(startToken.length());
        }
        if (result.endsWith(endToken1)) {
            result = result.substring(0, result.length() - endToken1.length());
        }
        if (result.endsWith(endToken2)) {
            result = result.substring(0, result.length() - endToken2.length());
        }
        return result;
    }

    private static String updateLiteralFunction(String literal, String[] attribs, String concatFunction) {
        String dualQuote = "''";
        String result = literal;
        if (attribs.length > 0) {
            String each = String.join("|", attribs);
            // split literal by any attribute but leave the attributes in the output
            String[] parts = result.split(String.format(WITH_DELIMITER, each));
            List<String> quotedParts = new ArrayList<String>();
            for (String part : parts) {
                // A part that is only a quote is produced by the split at the edge of a literal,
                // and it is dropped.
                if (!"'".equals(part)) {
                    quotedParts.add("'" + part + "'");
                }
            }
            result = String.join(",", quotedParts);
            String s = result.replaceAll(dualQuote, "'");
            // CONCAT is only used when there is more than one part. A single part is left as a
            // plain literal.
            result = quotedParts.size() > 1 ? concatFunction + '(' + s + ')' : s;
        }
        return result;
    }

    /**
     * Get parameter values of the query so they are in the same order as query parameters.
     *
     * @param query parameterized query string
     * @param attribs query parameter names
     * @param values query parameter values
     * @return array of values ordered by the position of their keys in the query
     */
    private static String[] getParamValues(String query, String[] attribs, String[] values) {
        Map<Integer, String> paramMap = new TreeMap<Integer, String>();
        if (attribs != null) {
            for (int i = 0; i < attribs.length; i++) {
                int idx = 0;
                // attribute keys are regular expressions; drop the backslashes to get the literal key text
                String unescapedAttr = attribs[i].replaceAll("\\\\", "");
                while (idx != -1) {
                    // The search starts at idx + 1, so a key at offset 0 is never found. Because
                    // the map is sorted by position, the values come out in the order the keys
                    // appear in the query.
                    idx = query.indexOf(unescapedAttr, idx + 1);
                    if (idx != -1) {
                        paramMap.put(idx, values[i]);
                    }
                }
            }
        }
        return paramMap.values().toArray(new String[0]);
    }
}
