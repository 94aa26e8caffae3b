package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;

import java.util.Map;

/**
 * The state of editing one rule: the rule (null for a new rule), its builder and free-form
 * session attributes.
 */
public interface IRuleEditingSession
{
    public IRule getRule();

    /**
     * commitRule stores the committed rule here, so a later commit edits the same rule.
     */
    public void setRule(IRule rule);

    /**
     * May be null; the context then uses its default builder.
     */
    public IRuleBuilder getRuleBuilder();

    public boolean isDesignTime();

    public IRuleEditingContext getContext();

    public Map<String, Object> getAttributes();
}
