/*
 * Strict less-than in which a null on either side gives false. Multi-valued operands still pass
 * through the inherited any-value expansion.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.TermUtils;

/**
 * Holds when the first operand orders before the second.
 */
public class LessThenComparator extends BaseComparator
{
    public LessThenComparator(ITermDef termDef)
    {
        super(termDef);
    }

    @Override
    protected IEvaluator getEvaluator()
    {
        return new IEvaluator()
        {
            public boolean doCompare(Object obj1, Object obj2) throws RuleException
            {
                // For example, null against 5 gives false here, although TermUtils.compare alone
                // would give -1.
                return obj1 != null && obj2 != null && TermUtils.compare(obj1, obj2) < 0;
            }
        };
    }
}
