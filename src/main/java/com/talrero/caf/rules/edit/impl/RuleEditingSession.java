/*
 * Holds one editing session's state in plain fields. RuleEditingContext.createNewSession fills
 * them, and commitRule replaces the rule through setRule after each commit.
 */
package com.talrero.caf.rules.edit.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Default editing session.
 */
public class RuleEditingSession implements IRuleEditingSession
{
    protected IRuleBuilder m_ruleBuilder;
    protected IRule m_rule;
    protected boolean m_isDesignTime;
    protected IRuleEditingContext m_context;
    /**
     * Starts empty and is returned directly by getAttributes, so every caller reads and writes
     * this same map.
     */
    protected Map<String, Object> m_attributes = new HashMap<String, Object>();

    public RuleEditingSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime, IRuleEditingContext context)
    {
        m_ruleBuilder = ruleBuilder;
        // Null for a new rule; commitRule then creates one and stores it through setRule.
        m_rule = rule;
        m_isDesignTime = isDesignTime;
        m_context = context;
    }

    public IRule getRule()
    {
        return m_rule;
    }

    public void setRule(IRule rule)
    {
        m_rule = rule;
    }

    public IRuleBuilder getRuleBuilder()
    {
        return m_ruleBuilder;
    }

    public boolean isDesignTime()
    {
        return m_isDesignTime;
    }

    public IRuleEditingContext getContext()
    {
        return m_context;
    }

    public Map<String, Object> getAttributes()
    {
        return m_attributes;
    }
}
