package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;

/**
 * A constant value. A constant that is an enabled variable without a value of its own evaluates
 * to the variable's default value.
 */
public class BaseConstant extends BaseTerm implements IConstant
{
    /**
     * Null means no value of its own; see evaluate.
     */
    protected Object m_constant;

    public BaseConstant(ITermDef termDef)
    {
        super(termDef);
    }

    public Object getConstant()
    {
        return m_constant;
    }

    public void setConstant(Object constant)
    {
        m_constant = constant;
    }

    /**
     * Sets the constant from its serialized text; subclasses convert it to their value type.
     */
    public void setConstantFromString(String text)
    {
        setConstant(text);
    }

    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        IVariableInfo var = getVariableInfo();
        // A set value always wins; with no value, a disabled variable or no variable at all gives
        // null.
        if (m_constant == null && var != null && var.isEnabled())
            return var.getDefaultValue();
        return m_constant;
    }
}
