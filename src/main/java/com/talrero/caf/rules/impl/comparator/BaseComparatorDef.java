/*
 * Adds nothing to BaseTermDef: it passes the description, ID and factory straight through, giving
 * comparator definitions a type of their own.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.impl.BaseTermDef;

/**
 * Definition of a comparator term.
 */
public class BaseComparatorDef extends BaseTermDef
{
    public BaseComparatorDef(String description, String id, ITermFactory termFactory)
    {
        super(description, id, termFactory);
    }
}
