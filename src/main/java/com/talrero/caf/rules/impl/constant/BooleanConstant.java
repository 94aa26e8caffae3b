/*
 * Turns both stored text and evaluated values into Boolean through TermUtils.toBoolean.
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.TermUtils;

/**
 * A true/false constant.
 */
public class BooleanConstant extends BaseConstant
{
    public BooleanConstant(ITermDef termDef)
    {
        super(termDef);
    }

    @Override
    public void setConstantFromString(String text)
    {
        setConstant(Boolean.valueOf(TermUtils.toBoolean(text)));
    }

    @Override
    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // The result is never null. A null constant with no enabled default gives false, and a
        // number gives true when it is nonzero.
        return Boolean.valueOf(TermUtils.toBoolean(super.evaluate(ruleContext)));
    }
}
