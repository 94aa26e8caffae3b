/*
 * Builds its value from child terms when there are any, and otherwise behaves like a plain
 * constant.
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values, given as child terms; evaluates to an Object[] of the child values.
 */
public class ObjectArrayConstant extends BaseConstant
{
    public ObjectArrayConstant(ITermDef termDef)
    {
        super(termDef);
    }

    @Override
    public Object getConstant()
    {
        if (m_terms.isEmpty())
            return m_constant;
        List<Object> values = new ArrayList<Object>(m_terms.size());
        for (ITerm term : m_terms)
        {
            // A child that is not a constant is placed as the term object itself, not as a value.
            values.add(term instanceof IConstant ? ((IConstant)term).getConstant() : term);
        }
        return values.toArray();
    }

    @Override
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // With no children, the stored constant or the variable default is returned as is, and it
        // need not be an array.
        if (m_terms.isEmpty())
            return super.evaluate(ruleContext);
        Object[] values = new Object[m_terms.size()];
        int i = 0;
        for (ITerm term : m_terms)
        {
            // Children are evaluated in order into a new Object[] on each call.
            values[i++] = term.evaluate(ruleContext);
        }
        return values;
    }
}
