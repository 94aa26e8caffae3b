package com.talrero.caf.rules;

/**
 * Converts between the text form of a term and its term tree.
 */
public interface IRuleParser
{
    /**
     * On failure, RuleParseException gives the offset in the text where parsing stopped.
     */
    public ITerm parseTerm(String term) throws RuleParseException, RuleException;

    /**
     * The inverse of parseTerm, producing the text form.
     */
    public String toString(ITerm term) throws RuleException;
}
