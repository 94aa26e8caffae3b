package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default rule. A rule without a condition always holds; a rule without a result yields null.
 */
public class Rule implements IRule
{
    protected ITerm m_conditionTerm;
    protected ITerm m_resultTerm;
    /**
     * Insertion order is kept, and toXml writes the attributes in this order.
     */
    protected Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();

    public Rule()
    {
    }

    public ITerm getConditionTerm()
    {
        return m_conditionTerm;
    }

    public void setConditionTerm(ITerm conditionTerm)
    {
        m_conditionTerm = conditionTerm;
    }

    public ITerm getResultTerm()
    {
        return m_resultTerm;
    }

    public void setResultTerm(ITerm resultTerm)
    {
        m_resultTerm = resultTerm;
    }

    public Map<String, Object> getAttributes()
    {
        return m_attributes;
    }

    /**
     * With no condition term the rule always holds.
     */
    public boolean evaluateCondition(IRuleContext ruleContext) throws RuleException
    {
        if (m_conditionTerm == null)
            return true;
        return TermUtils.toBoolean(m_conditionTerm.evaluate(ruleContext));
    }

    public Object evaluateResult(IRuleContext ruleContext) throws RuleException
    {
        if (m_resultTerm == null)
            return null;
        return m_resultTerm.evaluate(ruleContext);
    }

    /**
     * Checks that every object the rule refers to can be found in the context (directly or
     * through a resolver that handles its name); returns this rule when it can be evaluated.
     */
    public IRule validate(IRuleContext ruleContext) throws RuleException
    {
        // Both terms are checked, and the first unknown object found throws.
        validateTerm(m_conditionTerm, ruleContext);
        validateTerm(m_resultTerm, ruleContext);
        return this;
    }

    protected void validateTerm(ITerm term, IRuleContext ruleContext) throws RuleException
    {
        if (term == null)
            return;
        if (term instanceof ITermObjectReference)
        {
            String name = ((ITermObjectReference)term).getObjectName();
            // A name passes when the context holds it, a resolver handles it, or the policy
            // ignores missing objects.
            if (!ruleContext.hasObject(name) && ruleContext.getResolver(name) == null
                && !ruleContext.getRuleContextPolicy().getShouldIgnoreMissingObjects())
            {
                throw new RuleException("Unknown object in rule: " + name);
            }
        }
        // Recurses through every child, so references nested at any depth are checked.
        for (ITerm child : term.getTerms())
        {
            validateTerm(child, ruleContext);
        }
    }
}
