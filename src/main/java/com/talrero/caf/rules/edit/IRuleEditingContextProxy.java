package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.RuleException;

/**
 * Implemented by components that hand out a rule editing context.
 */
public interface IRuleEditingContextProxy
{
    /**
     * Callers get their editing context only from this proxy.
     */
    public IRuleEditingContext getContext() throws RuleException;
}
