package com.talrero.portal.service.spelling.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.spelling.MisspelledWord;
import com.talrero.portal.service.spelling.SpellCheckResults;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import morfologik.speller.Speller;
import morfologik.stemming.Dictionary;

/**
 * Checks the words of a text against a spelling dictionary. The dictionaries are the morfologik speller
 * dictionaries on the class path (en_US, en_GB, en_AU, en_CA, en_NZ, en_ZA); a dictionary is named as the editor
 * names its language ("en", "en_US", "en-gb"), and "en" alone is en_US.
 */
public class SpellChecker implements SpellCheckResults
{
    private static final String DICTIONARY_PATH = "/org/languagetool/resource/en/hunspell/";

    /** a word: letters, with inner apostrophes ("don't") */
    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:'\\p{L}+)*");

    private static final Map<String, Dictionary> s_dictionaries = new ConcurrentHashMap<String, Dictionary>();

    private final IURI m_dictionary;
    private final String m_text;
    private final MisspelledWord[] m_misspellings;

    /**
     * Checks the text against the named dictionary.
     * @param dictionary the language, e.g. "en" or "en_US"
     * @param text the text to check
     * @throws PortalException when there is no dictionary for the language
     */
    public SpellChecker(String dictionary, String text) throws PortalException
    {
        // For example "en-gb" gives "/org/languagetool/resource/en/hunspell/en_GB.dict".
        String resource = DICTIONARY_PATH + getDictionaryName(dictionary) + ".dict";
        m_dictionary = new URI(resource);
        // Null text is checked as empty and gives no misspellings.
        m_text = text == null ? "" : text;
        // a Speller keeps state between calls, so each check has its own over the shared dictionary
        Speller speller = new Speller(getDictionary(resource, dictionary));
        List<MisspelledWord> misspellings = new ArrayList<MisspelledWord>();
        Set<String> seen = new HashSet<String>();
        // Digits end a word ("abc1def" is checked as "abc" and "def"). Leading or trailing
        // apostrophes are not part of a word.
        Matcher m = WORD.matcher(m_text);
        while (m.find())
        {
            String word = m.group();
            if (speller.isMisspelled(word))
            {
                List<String> suggestions = speller.findReplacements(word);
                // m.start() is the word's character offset in the text. seen.add returns false
                // from the second occurrence on, so only repeats are marked duplicate. The
                // comparison is case-sensitive.
                misspellings.add(new Misspelling(word, m.start(), suggestions.toArray(new String[suggestions.size()]),
                    !seen.add(word)));
            }
        }
        // All checking happens here. The getters return this same array, without a copy.
        m_misspellings = misspellings.toArray(new MisspelledWord[misspellings.size()]);
    }

    /** the dictionary's name for a language: "en_US" for "en", "en-us" or "en_US" */
    protected static String getDictionaryName(String language)
    {
        // Only the first two parts count: "en_US_x" gives "en_US". An empty language gives "_US",
        // which has no dictionary, so the constructor throws.
        String[] parts = (language == null ? "en" : language.trim().replace('-', '_')).split("_");
        return parts.length > 1 ? parts[0].toLowerCase(Locale.ROOT) + "_" + parts[1].toUpperCase(Locale.ROOT)
            : parts[0].toLowerCase(Locale.ROOT) + "_US";
    }

    /** the dictionary in the class path resource, read once */
    protected static Dictionary getDictionary(String resource, String language) throws PortalException
    {
        // The get and the put are not atomic: two first calls may both read the dictionary, and
        // the later put replaces the earlier one.
        Dictionary dictionary = s_dictionaries.get(resource);
        if (dictionary == null)
        {
            URL url = SpellChecker.class.getResource(resource);
            if (url == null)
            {
                // The message names the language as the caller gave it, not the resource path.
                throw new PortalException("No spelling dictionary for the language " + language);
            }
            try
            {
                dictionary = Dictionary.read(url);
            }
            catch (IOException e)
            {
                throw new PortalException("The spelling dictionary " + resource + " could not be read", e);
            }
            s_dictionaries.put(resource, dictionary);
        }
        return dictionary;
    }

    /** the dictionary's resource on the class path */
    public IURI getDictionary()
    {
        return m_dictionary;
    }

    public String getText()
    {
        return m_text;
    }

    public MisspelledWord[] getMisspellings()
    {
        return m_misspellings;
    }

    /** one misspelled word of the text */
    protected static class Misspelling implements MisspelledWord
    {
        private final String m_word;
        private final int m_index;
        private final String[] m_suggestions;
        private final boolean m_duplicate;

        protected Misspelling(String word, int index, String[] suggestions, boolean duplicate)
        {
            m_word = word;
            m_index = index;
            m_suggestions = suggestions;
            m_duplicate = duplicate;
        }

        public String getWord()
        {
            return m_word;
        }

        public int getIndex()
        {
            return m_index;
        }

        public String[] getSuggestions()
        {
            return m_suggestions;
        }

        public boolean isDuplicate()
        {
            return m_duplicate;
        }
    }
}
