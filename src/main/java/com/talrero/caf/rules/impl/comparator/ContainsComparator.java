/*
 * Tests whether the first evaluated operand holds the second, either as an equal element of a
 * collection or array or as a substring of its text. Unlike the inherited flow, evaluate hands
 * both operands straight to the evaluator instead of going through compareValues. As a result, a
 * multi-valued container is searched as a whole rather than split into single values.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.TermUtils;

import java.util.List;

/**
 * Holds when the first operand contains the second: an element of a collection or array, or a
 * substring of a text.
 */
public class ContainsComparator extends BaseComparator
{
    public ContainsComparator(ITermDef termDef)
    {
        super(termDef);
    }

    @Override
    protected IEvaluator getEvaluator()
    {
        return new IEvaluator()
        {
            public boolean doCompare(Object container, Object element) throws RuleException
            {
                if (container == null)
                    return false;
                // Elements match by TermUtils.areEqual, so the list [1, 2] contains "2".
                List<Object> values = TermUtils.asList(container);
                if (values != null)
                {
                    for (Object each : values)
                    {
                        if (TermUtils.areEqual(each, element))
                            return true;
                    }
                    return false;
                }
                // A container that is not a list is compared as text, so 12345 contains 34. A null
                // element is never contained.
                return element != null && container.toString().contains(element.toString());
            }
        };
    }

    @Override
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        if (m_terms.size() != 2)
            throw new RuleException("Comparator " + getTermDef().getID() + " needs two operands, has " + m_terms.size());
        Object container = getTerm(0).evaluate(ruleContext);
        Object element = getTerm(1).evaluate(ruleContext);
        return Boolean.valueOf(getEvaluator().doCompare(container, element));
    }
}
