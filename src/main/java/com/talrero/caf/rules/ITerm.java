package com.talrero.caf.rules;

import java.util.Collection;

/**
 * A node of a rule expression tree: a comparator, logical operator, constant, property or object
 * reference. Child terms are its operands.
 */
public interface ITerm
{
    public ITermDef getTermDef();

    public String getDescription();

    /**
     * Operands in order. For an IProperty, the first is the object and the rest are arguments.
     */
    public Collection<ITerm> getTerms();

    public void add(ITerm term);

    public Object evaluate(IRuleContext ruleContext) throws RuleException;

    /**
     * Null unless the term is a named variable.
     */
    public IVariableInfo getVariableInfo();

    public void setVariableInfo(IVariableInfo variableInfo);
}
