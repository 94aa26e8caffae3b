/*
 * Holds the state one rule evaluation works against: named objects, free attributes, an ordered
 * list of resolvers, a binding expression evaluator, a logger, a policy and an undetermined-object
 * flag. Rule.validate reads hasObject, getResolver and the policy to decide whether a referenced
 * name is acceptable.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.RuleContextPolicy;
import com.talrero.caf.rules.RuleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default rule context. Resolvers are asked in the order they were added.
 */
public class RuleContext implements IRuleContext
{
    /**
     * Objects may be stored with a null value; hasObject tells such an entry apart from a missing
     * name, getObject does not.
     */
    protected Map<String, Object> m_objects = new HashMap<String, Object>();
    protected Map<String, Object> m_attributes = new HashMap<String, Object>();
    protected List<IRuleObjectResolver> m_resolvers = new ArrayList<IRuleObjectResolver>();
    protected IBindingExpressionEvaluator m_bindingExpressionEvaluator;
    protected Logger m_logger = LoggerFactory.getLogger(RuleContext.class);
    /**
     * Each context has its own policy instance with no setter, so policy changes are made on the
     * object returned by getRuleContextPolicy.
     */
    protected RuleContextPolicy m_policy = new RuleContextPolicy();
    protected boolean m_undeterminedObject = false;

    public RuleContext()
    {
    }

    public Object getObject(String name)
    {
        return m_objects.get(name);
    }

    public boolean hasObject(String name)
    {
        return m_objects.containsKey(name);
    }

    /**
     * Only object names are checked for null; setAttribute accepts any key.
     */
    public void setObject(String name, Object object) throws RuleException
    {
        if (name == null)
            throw new RuleException("An object needs a name");
        m_objects.put(name, object);
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
    }

    public void addResolver(IRuleObjectResolver resolver)
    {
        m_resolvers.add(resolver);
    }

    public List<IRuleObjectResolver> getResolvers()
    {
        return m_resolvers;
    }

    /**
     * The first resolver whose handlesObject returns true wins, so adding order sets priority;
     * null means none applies, and Rule.validate passes an object name here.
     */
    public IRuleObjectResolver getResolver(Object object) throws RuleException
    {
        for (IRuleObjectResolver resolver : m_resolvers)
        {
            if (resolver.handlesObject(object))
                return resolver;
        }
        return null;
    }

    public IBindingExpressionEvaluator getBindingExpressionEvaluator()
    {
        return m_bindingExpressionEvaluator;
    }

    public void setBindingExpressionEvaluator(IBindingExpressionEvaluator evaluator) throws RuleException
    {
        m_bindingExpressionEvaluator = evaluator;
    }

    public Logger getLogger()
    {
        return m_logger;
    }

    public void setLogger(Logger logger)
    {
        m_logger = logger;
    }

    public RuleContextPolicy getRuleContextPolicy()
    {
        return m_policy;
    }

    public boolean hasUndeterminedObject()
    {
        return m_undeterminedObject;
    }

    /**
     * The flag is only stored here; callers set and read it.
     */
    public void setUndeterminedObject(boolean undetermined)
    {
        m_undeterminedObject = undetermined;
    }
}
