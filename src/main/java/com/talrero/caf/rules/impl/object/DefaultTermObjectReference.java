package com.talrero.caf.rules.impl.object;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
 * Reference to an object of the rule context. The name defaults to the ID of the definition
 * (for definitions registered under the object's name) and may be set explicitly. A name the
 * context holds no object for is passed on as text when a resolver handles it (for example
 * caf("app") for the CAF resolvers); otherwise it is an error, or an undetermined object when the
 * context's policy ignores missing objects.
 */
public class DefaultTermObjectReference extends BaseTerm implements ITermObjectReference
{
    public static final String DEFAULT_ID = "default";

    protected String m_objectName;

    public DefaultTermObjectReference(ITermDef termDef)
    {
        super(termDef);
        // The shared "default" definition leaves the name unset until setObjectName; any other ID
        // is the name.
        if (termDef != null && !DEFAULT_ID.equals(termDef.getID()))
            m_objectName = termDef.getID();
    }

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String objectName)
    {
        m_objectName = objectName;
    }

    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // An object the context holds wins, even over a resolver of the same name.
        if (ruleContext.hasObject(m_objectName))
            return ruleContext.getObject(m_objectName);
        // The name itself is returned as text, for the resolver to work on.
        if (m_objectName != null && ruleContext.getResolver(m_objectName) != null)
            return m_objectName;
        if (ruleContext.getRuleContextPolicy().getShouldIgnoreMissingObjects())
        {
            // A null alone would not tell a missing object from one whose value is null; the flag
            // does.
            ruleContext.setUndeterminedObject(true);
            return null;
        }
        throw new RuleException("Unknown object in rule: " + m_objectName);
    }

    @Override
    public String toString()
    {
        // String.valueOf gives "null" for an unset name instead of failing.
        return String.valueOf(m_objectName);
    }

    /**
     * Definition of object references; subclasses override {@link #getID()} to register a
     * reference to one named object.
     */
    public static class TermObjectReferenceDef extends BaseTermDef
    {
        public TermObjectReferenceDef()
        {
            super("a reference to a named object", DEFAULT_ID, new BaseTermFactory(DefaultTermObjectReference.class));
        }
    }
}
