/*
 * Defines a rule as a condition term and a result term, each evaluated against an IRuleContext,
 * plus an attribute map. RuleEditingContext.commitRule sets both terms and puts attributes
 * directly into the map that getAttributes returns.
 */
package com.talrero.caf.rules;

import java.util.Map;

/**
 * A rule: a condition term, a result term and free-form attributes.
 */
public interface IRule
{
    public ITerm getConditionTerm();

    public void setConditionTerm(ITerm conditionTerm);

    public ITerm getResultTerm() throws RuleException;

    public void setResultTerm(ITerm resultTerm);

    public Map<String, Object> getAttributes();

    public boolean evaluateCondition(IRuleContext ruleContext) throws RuleException;

    public Object evaluateResult(IRuleContext ruleContext) throws RuleException;

    public IRule validate(IRuleContext ruleContext) throws RuleException;
}
