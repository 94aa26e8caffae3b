package com.talrero.caf.rules;

/**
 * Resolves property reads and function calls on the objects a rule refers to.
 */
public interface IRuleObjectResolver
{
    /**
     * Lets a context choose this resolver for objects it handles.
     */
    public boolean handlesObject(Object object) throws RuleException;

    public Object invoke(String functionName, Object object, Object[] args) throws Exception;
}
