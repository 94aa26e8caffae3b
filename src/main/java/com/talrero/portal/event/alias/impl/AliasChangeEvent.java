package com.talrero.portal.event.alias.impl;

import com.talrero.portal.event.alias.IAliasChangeEvent;
import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * This event is published whenever an alias changes in the Portal.
 */
public class AliasChangeEvent extends SystemEvent implements IAliasChangeEvent {

    private static final long serialVersionUID = -4339925561803805521L;

    /**
     * The key that changed
     */
    private Object m_key;
    /**
     * The value after the change
     */
    private Object m_value;

    private boolean m_isSystem;
    private int m_action;

    /**
     * Default constructor
     */
    public AliasChangeEvent() {
        super();
    }

    /**
     * @param userID
     * @param key
     * @param value
     * @param isSystem - whether the alias is a system alias
     * @param action a value of <code>ACTION_ADD</code> or <code>ACTION_REMOVE</code>
     */
    public AliasChangeEvent(IThingID userID, Object key, Object value, boolean isSystem, int action) {
        super(userID);
        m_key = key;
        m_value = value;
        m_isSystem = isSystem;
        m_action = action;
    }

    /**
     * @see com.talrero.portal.event.alias.IAliasChangeEvent#getKey()
     */
    public Object getKey() {
        return m_key;
    }

    /**
     * @see com.talrero.portal.event.alias.IAliasChangeEvent#getValue()
     */
    public Object getValue() {
        return m_value;
    }

    /**
     * @return Returns the isSystem.
     */
    public boolean isSystem() {
        return m_isSystem;
    }

    /**
     * @return Returns the action.
     */
    public int getAction() {
        return m_action;
    }

    /**
     * @see com.talrero.portal.event.ISystemEvent#toString()
     */
    public String toString() {
        String ret = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(ret);
        sb.append("; action=");
        int action = getAction();
        // Only 0 and 1 get a label. Any other action value leaves the text ending at "action="
        // with nothing after it.
        switch (action) {
            case 0: {
                sb.append("ACTION_ADD");
            } break;
            case 1: {
                sb.append("ACTION_REMOVE");
            } break;
        }
        sb.append("; m_isSystem=");
        sb.append(String.valueOf(m_isSystem));
        Object osKey = m_key;
        // Keys and values are only printed when they are strings. Other objects are left out, so
        // their toString is never called here.
        if (osKey != null && osKey instanceof String) {
            sb.append("; key=");
            sb.append((String)osKey);
        }
        osKey = m_value;
        if (osKey != null && osKey instanceof String) {
            sb.append("; value=");
            sb.append((String)osKey);
        }
        return sb.toString();
    }
}
