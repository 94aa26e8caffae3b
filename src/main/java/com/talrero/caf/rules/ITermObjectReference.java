package com.talrero.caf.rules;

/**
 * A term standing for an object registered in the rule context under a name.
 */
public interface ITermObjectReference extends ITerm
{
    /**
     * The name the object was stored under with IRuleContext.setObject.
     */
    public String getObjectName();

    public void setObjectName(String objectName);
}
