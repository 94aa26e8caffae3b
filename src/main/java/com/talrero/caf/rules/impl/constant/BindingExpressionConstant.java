/*
 * Stores expression text as its constant, or takes the variable default. It resolves that text at
 * evaluation time through the rule context's binding expression evaluator, passing itself along
 * with the text.
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;

/**
 * A binding expression such as #{bean.property}; its value comes from the rule context's
 * binding expression evaluator.
 */
public class BindingExpressionConstant extends BaseConstant implements IBindingExpression
{
    protected boolean m_isMethod = false;

    public BindingExpressionConstant(ITermDef termDef)
    {
        super(termDef);
    }

    public boolean isMethod()
    {
        return m_isMethod;
    }

    public void setMethod(boolean isMethod)
    {
        m_isMethod = isMethod;
    }

    @Override
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        Object expression = super.evaluate(ruleContext);
        // A missing expression gives null without needing an evaluator.
        if (expression == null)
            return null;
        IBindingExpressionEvaluator evaluator = ruleContext.getBindingExpressionEvaluator();
        // When no evaluator is available, an expression is an error rather than coming back as raw
        // text.
        if (evaluator == null)
            throw new RuleException("No binding expression evaluator to resolve " + expression);
        // toString is used, so a constant that is not a String becomes expression text.
        return evaluator.evaluate(ruleContext, this, expression.toString());
    }
}
