package com.talrero.caf.rules;

/**
 * A constant whose value is an external binding expression (for example #{bean.property}) that
 * is resolved through the rule context's {@link IBindingExpressionEvaluator}.
 */
public interface IBindingExpression extends IConstant
{
    /**
     * True when the expression names a method rather than a value.
     */
    public boolean isMethod();

    public void setMethod(boolean isMethod);
}
