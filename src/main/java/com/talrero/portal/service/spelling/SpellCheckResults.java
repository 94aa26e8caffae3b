package com.talrero.portal.service.spelling;

import com.talrero.portal.system.IURI;

/**
 * Encapsulates the results of a spell-check operation.
 */
public interface SpellCheckResults
{
    /** @return service URI of dictionary (may be null.) */
    public IURI getDictionary();
    
    /** @return the original text (including case of occurrences.) */
    public String getText();

    /** @return an array of the misspellings. */
    public MisspelledWord[] getMisspellings();
}
