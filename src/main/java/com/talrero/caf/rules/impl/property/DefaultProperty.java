/*
 * Evaluates a property or function term: child 0 yields the target object, the remaining children
 * yield the arguments in order, and the named member is invoked on the target. The call goes to
 * the resolver the rule context returns for the object, or to reflection when that resolver is
 * null. A null target either yields null and marks the context as undetermined, or throws,
 * depending on the context's policy.
 */
package com.talrero.caf.rules.impl.property;

import com.talrero.caf.rules.IProperty;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.caf.rules.impl.BaseTerm;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * Reads a property of (or calls a function on) the value of the first child; the other children
 * are the arguments. The call goes to the first resolver of the context that handles the object,
 * else to the object's own methods by reflection.
 */
public class DefaultProperty extends BaseTerm implements IProperty
{
    public static final String DEFAULT_ID = "default";

    /**
     * Name of the member invoked on the target; it also appears in the error messages below.
     */
    protected String m_propertyName;

    public DefaultProperty(ITermDef termDef)
    {
        super(termDef);
    }

    public String getPropertyName()
    {
        return m_propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        m_propertyName = propertyName;
    }

    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // Child 0 supplies the object, so a term with no children has nothing to read from.
        if (m_terms.isEmpty())
            throw new RuleException("Property " + m_propertyName + " has no object");
        Object object = getTerm(0).evaluate(ruleContext);
        if (object == null)
        {
            // With this policy, a rule over incomplete data evaluates to null instead of failing,
            // and the undetermined flag tells the caller that null is not a real value.
            if (ruleContext.getRuleContextPolicy().getShouldIgnoreMissingObjects())
            {
                ruleContext.setUndeterminedObject(true);
                return null;
            }
            throw new RuleException("Cannot read " + m_propertyName + " of a null object");
        }
        // Children 1..n-1 fill args 0..n-2, so three children give two arguments and a single
        // child gives an empty array.
        Object[] args = new Object[m_terms.size() - 1];
        // Every argument is evaluated before dispatch, so a failing argument stops evaluation
        // before the member is reached.
        for (int i = 1; i < m_terms.size(); i++)
        {
            ITerm arg = getTerm(i);
            args[i - 1] = arg.evaluate(ruleContext);
        }
        try
        {
            IRuleObjectResolver resolver = ruleContext.getResolver(object);
            if (resolver != null)
                return resolver.invoke(m_propertyName, object, args);
            return BaseRuleObjectResolver.reflectInvoke(m_propertyName, object, args);
        }
        catch (RuleException e)
        {
            // Rule exceptions pass through as they are, so they are not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure from the resolver or from reflection is wrapped, so callers only
            // need to handle RuleException.
            throw new RuleException(e);
        }
    }

    /**
     * Definition of property terms.
     */
    public static class PropertyDef extends BaseTermDef
    {
        public PropertyDef()
        {
            super("a property of an object", DEFAULT_ID, new BaseTermFactory(DefaultProperty.class));
        }
    }
}
