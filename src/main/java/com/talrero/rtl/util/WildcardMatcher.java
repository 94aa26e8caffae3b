package com.talrero.rtl.util;

import com.talrero.portal.PortalException;
import com.talrero.rtl.encode.RegexpEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Very easy to use pattern matching for Glob style wildcard filtering. Only the
 * '*' wildcard is supported, and it always wildcards for the next delimiter. A
 * string '/abc/*\/def' will match '/abc/x/def' but it would not match
 * '/abc/x/y/def'. The string '/abc/**\/def' will match '/abc/x/def' and '/abc/x/y/def'.
 */
public class WildcardMatcher {

    /** compiled patterns from wildcards **/
    protected Pattern[] m_includesFilters = null;
    protected Pattern[] m_excludesFilters = null;

    /**
     * @param includesCSV a CSV list of strings to include in the processing
     * @param excludesCSV a CSV list of strings to exclude in the processing
     */
    public WildcardMatcher(String includesCSV, String excludesCSV) {
        String[] arrayFromCsvString = com.talrero.caf.common.StringTools.getArrayFromCsvString(includesCSV);
        m_includesFilters = new Pattern[arrayFromCsvString.length];
        for (int i = 0; i < arrayFromCsvString.length; i++) {
            String string = arrayFromCsvString[i];
            m_includesFilters[i] = buildRegExForTerm(string);
        }
        arrayFromCsvString = com.talrero.caf.common.StringTools.getArrayFromCsvString(excludesCSV);
        m_excludesFilters = new Pattern[arrayFromCsvString.length];
        for (int i = 0; i < arrayFromCsvString.length; i++) {
            String string = arrayFromCsvString[i];
            m_excludesFilters[i] = buildRegExForTerm(string);
        }
    }

    /**
     * @param includesFilters a list of strings to include in the processing
     * @param excludesFilters a list of strings to exclude in the processing
     */
    public WildcardMatcher(String[] includesFilters, String[] excludesFilters) {
        // A null array means no patterns. With no includes, checkForMatch always returns false.
        if (includesFilters == null) {
            m_includesFilters = new Pattern[0];
        } else {
            m_includesFilters = new Pattern[includesFilters.length];
            for (int i = 0; i < includesFilters.length; i++) {
                String string = includesFilters[i];
                m_includesFilters[i] = buildRegExForTerm(string);
            }
        }
        if (excludesFilters == null) {
            m_excludesFilters = new Pattern[0];
        } else {
            m_excludesFilters = new Pattern[excludesFilters.length];
            for (int i = 0; i < excludesFilters.length; i++) {
                String string = excludesFilters[i];
                m_excludesFilters[i] = buildRegExForTerm(string);
            }
        }
    }

    /**
     * <p>
     * Converts a wildcard expression into a regex.
     * <ul>
     * <li>Non-special chars become quoted literals
     * <li>'*' becomes a wildcard for a path term.
     * </ul>
     *
     * @param term original wildcard expression
     * @return regular expression that matches wildcard expression
     */
    protected Pattern buildRegExForTerm(String term) {
        StringBuffer regexBuffer = new StringBuffer();
        // Lets require the delimeter
        List<String> fragments = com.talrero.caf.common.StringTools.getDelimitedList(term, "*", true);

        for (int i = 0; i < fragments.size(); i++) {
            String temp = fragments.get(i);
            if ("*".equals(temp)) {
                // Can look ahead!
                if (i + 1 < fragments.size() && "*".equals(fragments.get(i + 1))) {
                    regexBuffer.append(".*");
                    i++; // consume next frag

                    /*
                     * Special case - want "/**\/" or "/**" to match zero or more path segements,
                     * including none at all.
                     */
                    if (i + 1 < fragments.size() && fragments.get(i + 1).startsWith("/")) {
                        // The slash after "**" is made optional so that zero segments match. The
                        // next fragment loses its leading "/" so it is not required a second time.
                        regexBuffer.append("\\/?");
                        // consume orphaned leading front slash
                        fragments.set(i + 1, fragments.get(i + 1).substring(1));
                    }
                } else {
                    // The character class excludes '/', so a single "*" never crosses a path
                    // segment.
                    regexBuffer.append("[^//]*");
                }
            } else {
                // Literal text is escaped so that regex metacharacters in the term match
                // themselves.
                regexBuffer.append(RegexpEncoder.encoder().encode(temp));
            }
        }
        return Pattern.compile(regexBuffer.toString());
    }

    /**
     * Check for a match against the include and exclude folder lists.
     *
     * @param inputName to match against the folder include and exclude lists.
     * @return true if the input name should be processed according to the
     *         include / exclude folder lists. False if the input name is filtered
     *         out and not to be processed.
     */
    public boolean checkForMatch(String inputName) {

        // Excludes are checked first and win over includes; after that, any one include match is
        // enough.
        for (Pattern pattern : m_excludesFilters) {
            if (pattern.matcher(inputName).matches()) {
                return false;
            }
        }
        for (Pattern pattern : m_includesFilters) {
            if (pattern.matcher(inputName).matches()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check the input list of objects using the exclude and include lists provided. The returned list
     * will contain only objects that are in the include list and filter out those in the exclude list.
     *
     * @param list List of objects to be matched against to return the filtered result list.
     * @param matchProperty the string property of the objects that is matched against the includes string and excludes string.
     * @param includes a CSV list of strings to include in the processing
     * @param excludes a CSV list of strings to exclude in the processing
     * @return result list will contain only objects that are in the include list and filter out those in the exclude list.
     * @throws PortalException
     */
    public static<T> List<T> filterCollection(Collection<T> list, String matchProperty, String includes, String excludes) throws PortalException {
        // the filtered result list to return
        List<T> filteredList = new ArrayList<>();
        // the wildcard matcher built using the input includes and excludes property names
        WildcardMatcher matcher = new WildcardMatcher(includes, excludes);

        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T obj = it.next();
            // The property value goes through String.valueOf, so a null property is matched as the
            // text "null".
            if (matcher.checkForMatch(String.valueOf(ObjectUtil.getProperty(obj, matchProperty)))) {
                filteredList.add(obj);
            }
        }

        return filteredList;
    }

    /**
     * Check the input list of objects using the exclude and include lists provided. The returned list
     * will contain only objects that are in the include list and filter out those in the exclude list.
     *
     * @param list array of objects to be matched against to return the filtered result list.
     * @param matchProperty the string property of the objects that is matched against the includes string and excludes string.
     * @param includes a CSV list of strings to include in the processing
     * @param excludes a CSV list of strings to exclude in the processing
     * @return result list will contain only objects that are in the include list and filter out those in the exclude list.
     * @throws PortalException
     */
    public static List<Object> filterCollection(Object[] list, String matchProperty, String includes, String excludes) throws PortalException {
        // the filtered result list to return
        List<Object> filteredList = new ArrayList<>();
        // the wildcard matcher built using the input includes and excludes property names
        WildcardMatcher matcher = new WildcardMatcher(includes, excludes);

        for (int i = 0; i < list.length; i++) {
            Object obj = list[i];
            if (matcher.checkForMatch(String.valueOf(ObjectUtil.getProperty(obj, matchProperty)))) {
                filteredList.add(obj);
            }
        }

        return filteredList;
    }


}
