package com.talrero.portal.service.spelling;

/**
 * This represents a single instance of a misspelled word.
 */
public interface MisspelledWord
{
    /** @return the misspelled word (including case of occurrence.) */
    public String getWord();

    /** @return the (start) index of the misspelled word. */
    public int getIndex();

    /** @return a list of possible replacements for the word. */
    public String[] getSuggestions();

    /**
     * @return true if this word at this location was previously detected.
     * This occurs if somebody mistypes a word multiple times within the text
     * being checked.
     */
    public boolean isDuplicate();
}
