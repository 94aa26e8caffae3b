package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Command bean for the <i>Set Security Realm</i> command.
 *
 */
public class SetSecurityRealmBean extends CommandBean {

    private static final long serialVersionUID = -1212044330732822605L;

    /**
     * When true, the set is skipped if the item already has the requested realm.
     */
    protected boolean skipIfSet = false;

    protected IThingID m_itemID;

    protected IThingID m_securityRealmID;

    /**
     * Defaults to false when unset.
     */
    protected boolean m_recursive;

    protected boolean m_disableOverwrite;

    @Override
    public void release() {
        // Resets all fields so no values carry across reuse.
        super.release();
        m_itemID = null;
        m_securityRealmID = null;
        m_recursive = false;
        skipIfSet = false;
        m_disableOverwrite = false;
    }

    public IThingID getItemID() {
        return m_itemID;
    }

    public void setItemID(IThingID itemID) {
        m_itemID = itemID;
    }

    public IThingID getSecurityRealmID() {
        return m_securityRealmID;
    }

    public void setSecurityRealmID(IThingID secRealmID) {
        m_securityRealmID = secRealmID;
    }

    public boolean isRecursive() {
        return m_recursive;
    }

    public void setRecursive(boolean recursive) {
        m_recursive = recursive;
    }

    /**
     * <p>Attribute that be set to <code>true</code> if we should disable inheritable overwrite for the
     * top level node</p>
     */
    public boolean isDisableOverwrite() {
        return m_disableOverwrite;
    }

    /**
     * @see #isDisableOverwrite()
     */
    public void setDisableOverwrite(boolean disableOverwrite) {
        this.m_disableOverwrite = disableOverwrite;
    }

    /**
     * @return the skipIfSet
     */
    public boolean isSkipIfSet() {
        return skipIfSet;
    }

    /**
     * @param skipIfSet the skipIfSet to set
     */
    public void setSkipIfSet(boolean skipIfSet) {
        this.skipIfSet = skipIfSet;
    }
}
