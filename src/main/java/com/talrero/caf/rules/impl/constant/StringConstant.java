/*
 * A text constant: the evaluated value is turned into text with toString, and null stays null.
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;

/**
 * A text constant.
 */
public class StringConstant extends BaseConstant
{
    public StringConstant(ITermDef termDef)
    {
        super(termDef);
    }

    @Override
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        Object value = super.evaluate(ruleContext);
        // For example, a default value of Integer 7 evaluates to "7".
        return value == null ? null : value.toString();
    }
}
