package com.talrero.caf.rules;

/**
 * Resolves binding expressions on behalf of a rule context.
 */
public interface IBindingExpressionEvaluator
{
    /**
     * The expression text is passed apart from the term that holds it.
     */
    public Object evaluate(IRuleContext ruleContext, IBindingExpression bindingExpression, String expression)
        throws RuleException;
}
