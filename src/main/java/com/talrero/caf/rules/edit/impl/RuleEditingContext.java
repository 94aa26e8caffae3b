/*
 * Implements session creation and commit for editing contexts, and leaves getID,
 * getDefaultRuleBuilder and localize to subclasses. commitRule reads the session's builder and
 * rule, parses both texts, walks each resulting tree with bindVariables, and then stores the
 * finished rule back in the session, so later commits update the same object.
 */
package com.talrero.caf.rules.edit.impl;

import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingSession;

import java.util.Map;

/**
 * Base editing context. Committing parses the condition and result text with the session's rule
 * builder into the session's rule (a new rule when the session has none), binds the given
 * variables to the variable terms of the same name and copies the attributes onto the rule.
 */
public abstract class RuleEditingContext implements IRuleEditingContext
{
    public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime)
        throws RuleException
    {
        return new RuleEditingSession(ruleBuilder != null ? ruleBuilder : getDefaultRuleBuilder(), rule, isDesignTime, this);
    }

    public IRule commitRule(IRuleEditingSession session, String conditionText, String resultText,
        Map<String, ? extends IVariableInfo> variables, Map<String, ?> attributes)
        throws RuleException, RuleParseException
    {
        // Falls back to the default builder for sessions whose builder is null.
        IRuleBuilder builder = session.getRuleBuilder() != null ? session.getRuleBuilder() : getDefaultRuleBuilder();
        IRuleParser parser = builder.getRuleParserInstance();
        // Reusing the session's rule means the edit changes that object in place rather than
        // producing a copy.
        IRule rule = session.getRule() != null ? session.getRule() : builder.createRule();
        // Null, empty or whitespace-only text gives a null term, so committing "  " clears the
        // condition instead of failing to parse.
        ITerm condition = isBlank(conditionText) ? null : parser.parseTerm(conditionText);
        ITerm result = isBlank(resultText) ? null : parser.parseTerm(resultText);
        // Binding runs before the terms are set on the rule. A null map leaves the variable info
        // exactly as parsed.
        if (variables != null)
        {
            bindVariables(condition, variables);
            bindVariables(result, variables);
        }
        rule.setConditionTerm(condition);
        rule.setResultTerm(result);
        if (attributes != null)
        {
            // Entries are merged: keys already on the rule but absent here stay, and keys given
            // here overwrite.
            for (Map.Entry<String, ?> entry : attributes.entrySet())
                rule.getAttributes().put(entry.getKey(), entry.getValue());
        }
        // A rule created by builder.createRule() becomes the session's rule here, so the next
        // commit edits it.
        session.setRule(rule);
        return rule;
    }

    /**
     * Visits the tree depth-first, parent before children, and returns at once on a null term. A
     * term whose variable name is a key of the map gets that entry's info, even when the entry's
     * value is null.
     */
    protected void bindVariables(ITerm term, Map<String, ? extends IVariableInfo> variables)
    {
        if (term == null)
            return;
        IVariableInfo var = term.getVariableInfo();
        if (var != null && var.getName() != null && variables.containsKey(var.getName()))
        {
            IVariableInfo given = variables.get(var.getName());
            term.setVariableInfo(given);
            // Only an empty constant is seeded. For a term with variable "limit" and map {limit:
            // default 10}, a null constant becomes 10 and a constant already holding 5 keeps 5.
            if (term instanceof IConstant && ((IConstant)term).getConstant() == null && given != null)
                ((IConstant)term).setConstant(given.getDefaultValue());
        }
        for (ITerm child : term.getTerms())
            bindVariables(child, variables);
    }

    private static boolean isBlank(String s)
    {
        return s == null || s.trim().isEmpty();
    }
}
