package com.talrero.caf.rules.impl.logicalOp;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;
import com.talrero.caf.rules.impl.TermUtils;

/**
 * Logical operator, chosen by the definition ID: "and" and "or" over any number of children
 * (evaluated left to right, stopping once the result is known), "not" over one child, and
 * "empty"/"notEmpty" testing whether the value of their one child is empty.
 */
public class BaseLogicalOp extends BaseTerm
{
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String NOT = "not";
    public static final String EMPTY = "empty";
    public static final String NOT_EMPTY = "notEmpty";

    public BaseLogicalOp(ITermDef termDef)
    {
        super(termDef);
    }

    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        String id = getTermDef().getID();
        if (AND.equals(id))
        {
            // With no children "and" is true and "or" is false.
            for (ITerm term : m_terms)
            {
                if (!TermUtils.toBoolean(term.evaluate(ruleContext)))
                    return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        if (OR.equals(id))
        {
            for (ITerm term : m_terms)
            {
                if (TermUtils.toBoolean(term.evaluate(ruleContext)))
                    return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // Only "and" and "or" accept any count. Every other ID needs exactly one child, and this
        // check comes before the ID is matched, so an unknown ID with the wrong count reports the
        // count.
        if (m_terms.size() != 1)
            throw new RuleException("Operator " + id + " needs one operand, has " + m_terms.size());
        // The child is evaluated once, for whichever single-operand form matches.
        Object value = getTerm(0).evaluate(ruleContext);
        if (NOT.equals(id))
            return Boolean.valueOf(!TermUtils.toBoolean(value));
        if (EMPTY.equals(id))
            return Boolean.valueOf(TermUtils.isEmpty(value));
        if (NOT_EMPTY.equals(id))
            return Boolean.valueOf(!TermUtils.isEmpty(value));
        throw new RuleException("Unknown logical operator: " + id);
    }
}
