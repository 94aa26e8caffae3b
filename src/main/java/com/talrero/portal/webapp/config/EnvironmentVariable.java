package com.talrero.portal.webapp.config;

import java.io.Serializable;

/**
 * Simple serializable bean describing a web application environment entry.
 */
public class EnvironmentVariable implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;           // env-entry-name
    private String value;           // env-entry-value
    private String type;            // env-entry-type
    /**
     * Held as a String, not a boolean, so callers must interpret its text themselves.
     */
    private String secure;          // Secure environment variable

    public EnvironmentVariable()
    {
    }

    /**
     * Parameter order is name, type, value, secure, which differs from the field order; swapping
     * type and value compiles silently since all are Strings.
     */
    public EnvironmentVariable(String name, String type, String value, String secure)
    {
        this.name = name;
        this.type = type;
        this.value = value;
        this.secure = secure;
    }

    /**
     * Set name for this variable.
     *
     * @param arg the variable name
     */

    public void setName(String arg)
    {
        name = arg;
    }

    /**
     * Set value for this variable.
     *
     * @param arg the variable value
     */

    public void setValue(String arg)
    {
        value = arg;
    }

    /**
     * Set type for this variable.
     *
     * @param arg the variable type
     */
    public void setType(String arg)
    {
        type = arg;
    }

    /**
     * Get the variable name.
     *
     * @return variable name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Get the variable value.
     *
     * @return variable value, or an empty string if none is set
     */
    public String getValue()
    {
        // Never returns null: a missing value reads as an empty string, while getName, getType and
        // getSecure return null when unset.
        return (this.value != null ? this.value : "");
    }

    /**
     * Get the variable type.
     *
     * @return variable type
     */
    public String getType()
    {
        return this.type;
    }

    /**
     * Set whether the variable is Secure
     * 
     * @param arg Whether the variable is Secure
     */
    public void setSecure(String arg)
    {
        secure = arg;
    }
    
    /**
     * Get the Secure property of the environment variable.
     * 
     * @return The Secure property
     */
    public String getSecure()
    {
        return secure;
    }
    
    /**
     * Returns null for null input; otherwise a new bean sharing the same String references, which
     * is enough because String is immutable.
     */
    public static EnvironmentVariable copyOf(EnvironmentVariable original)
    {
        return original != null ? new EnvironmentVariable(original.name, original.type, original.value, original.secure) : null;
    }
}
