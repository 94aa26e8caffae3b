/*
 * Resolves rule terms whose object is a portal IContext, answering session-attribute lookups
 * directly and passing every other function to reflection.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.portal.bizPolicy.IContext;

import java.util.Map;

public class ContextRuleResolver extends BaseRuleObjectResolver
{
    public static final String ATTRIBUTE_FUNCTION = "sessionAttribute";
    
    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#handlesObject(java.lang.Object)
     */
    public boolean handlesObject(Object object) throws RuleException
    {
        return object instanceof IContext;
    }

    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#invoke(java.lang.String, java.lang.Object, java.lang.Object[])
     */
    public Object invoke(String functionName, Object object, Object[] args) throws Exception
    {
        IContext context = (IContext) object;
        String funcName = functionName;
        if (funcName.startsWith("get"))
            funcName = funcName.substring(3);
        
        // After stripping a leading "get", the name matches case-insensitively, so
        // "getSessionAttribute" and "sessionattribute" both qualify, but only with exactly one
        // argument; otherwise reflection receives the unstripped functionName.
        if (ATTRIBUTE_FUNCTION.equalsIgnoreCase(funcName) && args.length == 1)
        {
            // scope 1 holds the session attributes
            Map<?, ?> sessionAttributes = context.getAttributes(IContext.SCOPE_SESSION);
            // The first argument is the key into the session-scope attribute map.
            return sessionAttributes.get(args[0]);
        }
        else
        {
            return invokeWithReflection(functionName, object, args);
        }        
    }
}
