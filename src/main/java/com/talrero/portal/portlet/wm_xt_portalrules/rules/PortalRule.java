package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.Rule;
import com.talrero.rtl.util.PerfUtil;

/**
 * The PortalRule overrides the base rule in order to provide performance data gathering
 * on the different aspects of a rule (i.e. condition evaluation, result evaluation)
 */
public class PortalRule extends Rule
{
    /** Default performance category when recording performance data */
    public static final String RULE_PERF_CATEGORY = "rules";

    /** Performance token for evaluating the condition */
    protected static final Object EVALUATE_CONDITION_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "evaluateCondition");

    /** Performance token for evaluating the result */
    protected static final Object EVALUATE_RESULT_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "evaluateResult");

    /** Performance token for validating the object */
    protected static final Object VALIDATE_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "validate");
    
    /**
     * @see com.talrero.caf.rules.impl.Rule#evaluateCondition(com.talrero.caf.rules.IRuleContext)
     */
    @Override
    public boolean evaluateCondition(IRuleContext ruleContext) throws RuleException
    {
        // Timing starts inside try so the end marker is recorded even when the base evaluation
        // throws.
        try
        {
            PerfUtil.actionStart(EVALUATE_CONDITION_PERF_TOKEN);
            
            return super.evaluateCondition(ruleContext);
        }
        finally
        {
            PerfUtil.actionEnd(EVALUATE_CONDITION_PERF_TOKEN);
        }
    }

    /**
     * @see com.talrero.caf.rules.impl.Rule#evaluateResult(com.talrero.caf.rules.IRuleContext)
     */
    @Override
    public Object evaluateResult(IRuleContext ruleContext) throws RuleException
    {
        // Same start/end pairing as the condition, under the result token.
        try
        {
            PerfUtil.actionStart(EVALUATE_RESULT_PERF_TOKEN);
            
            return super.evaluateResult(ruleContext);
        }
        finally
        {
            PerfUtil.actionEnd(EVALUATE_RESULT_PERF_TOKEN);
        }
    }

    /**
     * @see com.talrero.caf.rules.impl.Rule#validate(com.talrero.caf.rules.IRuleContext)
     */
    @Override
    public IRule validate(IRuleContext ruleContext) throws RuleException
    {
        // Same pairing for validation, under the validate token.
        try
        {
            PerfUtil.actionStart(VALIDATE_PERF_TOKEN);

            return super.validate(ruleContext);
        }
        finally
        {
            PerfUtil.actionEnd(VALIDATE_PERF_TOKEN);
        }
    }
}
