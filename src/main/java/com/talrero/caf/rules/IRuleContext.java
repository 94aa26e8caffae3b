/*
 * Holds the named objects and attributes of one evaluation, together with the resolvers, binding
 * evaluator, logger and policy that terms consult while they evaluate. The undetermined-object
 * flag is how a policy that ignores missing objects tells the caller that a result rests on an
 * absent object.
 */
package com.talrero.caf.rules;

import java.util.List;

import org.slf4j.Logger;

/**
 * The environment a rule is evaluated in: named objects, attributes, object resolvers and the
 * binding expression evaluator.
 */
public interface IRuleContext
{
    public Object getObject(String name);

    public boolean hasObject(String name);

    public void setObject(String name, Object object) throws RuleException;

    public Object getAttribute(String name);

    public void setAttribute(String name, Object value);

    public void addResolver(IRuleObjectResolver resolver);

    public List<IRuleObjectResolver> getResolvers();

    public IRuleObjectResolver getResolver(Object object) throws RuleException;

    public IBindingExpressionEvaluator getBindingExpressionEvaluator();

    public void setBindingExpressionEvaluator(IBindingExpressionEvaluator evaluator) throws RuleException;

    public Logger getLogger();

    public void setLogger(Logger logger);

    public RuleContextPolicy getRuleContextPolicy();

    /**
     * Read after evaluation: true means some object reference evaluated to null because the
     * context did not hold that object.
     */
    public boolean hasUndeterminedObject();

    public void setUndeterminedObject(boolean undetermined);
}
