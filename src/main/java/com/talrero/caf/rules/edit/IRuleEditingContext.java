/*
 * Defines where rules of one kind are edited. A session bundles a builder, an optional rule and a
 * design-time flag. commitRule turns the condition text and result text into terms of the
 * session's rule and returns that rule. It raises RuleParseException when the text does not parse.
 */
package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;

import java.util.Map;

/**
 * Where rules of one kind are edited: opens editing sessions and commits edited rule text.
 */
public interface IRuleEditingContext
{
    public Object getID() throws RuleException;

    public IRuleBuilder getDefaultRuleBuilder() throws RuleException;

    /**
     * In the base implementation a null ruleBuilder makes the session use getDefaultRuleBuilder().
     */
    public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime)
        throws RuleException;

    public IRule commitRule(IRuleEditingSession session, String conditionText, String resultText,
        Map<String, ? extends IVariableInfo> variables, Map<String, ?> attributes)
        throws RuleException, RuleParseException;

    public String localize(IRuleEditingSession session, String key) throws Exception;
}
