package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Alias object.
 */
public class AliasBean extends CommandBean {
    /**
     * Fixed so that serialized beans stay compatible with this class.
     */
    private static final long serialVersionUID = -5862417735725208432L;

    /**
     * CreateAlias uses this as the alias key. Only String and IURI values create anything.
     */
    protected Object m_source;

    protected Object m_target;

    /**
     * Passed to the alias mechanics unchanged; null is allowed.
     */
    protected String m_params;

    /**
     * LookupAlias uses this as its lookup key. It is kept apart from the source used when
     * creating.
     */
    protected String m_key;

    protected boolean m_isSystem = false;

    /**
     * Release resources.
     */
    @Override
    public void release() {

        // The base fields are released first. Then every field here returns to its declared
        // default, so a reused bean carries nothing from the previous command.
        super.release();

        m_source = null;
        m_target = null;
        m_params = null;
        m_key = null;
        m_isSystem = false;
    }

    /**
     * Getter for property 'source'.
     *
     * @return Value for property 'source'.
     */
    public Object getSource() {
        return m_source;
    }

    /**
     * Setter for property 'source'.
     *
     * @param source
     *            Value to set for property 'source'.
     */
    public void setSource(Object source) {
        m_source = source;
    }

    /**
     * Getter for property 'target'.
     *
     * @return Value for property 'target'.
     */
    public Object getTarget() {
        return m_target;
    }

    /**
     * Setter for property 'target'.
     *
     * @param target
     *            Value to set for property 'target'.
     */
    public void setTarget(Object target) {
        m_target = target;
    }

    /**
     * Getter for property 'source Params'.
     *
     * @return Value for property 'source Params'.
     */
    public String getParams() {
        return m_params;
    }

    /**
     * Setter for property 'source Params'.
     *
     * @param params
     *            Value to set for property 'source Params'.
     */
    public void setParams(String params) {
        m_params = params;
    }

    /**
     * @return the true or false value of the 'system' property
     */
    public boolean isSystem() {
        return m_isSystem;
    }

    /**
     * @param isSystem
     *            the is the value of the 'system' property
     */
    public void setSystem(boolean isSystem) {
        m_isSystem = isSystem;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return m_key;
    }

    /**
     * @param key
     *            The key to set.
     */
    public void setKey(String key) {
        m_key = key;
    }
}
