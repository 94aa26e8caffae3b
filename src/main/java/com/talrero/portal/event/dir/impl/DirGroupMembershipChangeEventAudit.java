/*
 * Adds a mutable integer action to the group membership change event while reusing the parent's
 * equality and hashing, which ignore the action.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

public class DirGroupMembershipChangeEventAudit extends DirGroupMembershipChangeEvent
	implements IDirGroupMembershipChangeEvent
{

    private static final long serialVersionUID = -8754261771748367853L;
    
    /**
     * Stays 0 unless set by the five-argument constructor or setAction.
     */
    protected int action;

    /**
     * This and the next constructor leave action at its default of 0; this one also takes the
     * acting user from the current context.
     */
    public DirGroupMembershipChangeEventAudit(IURI principalURI, IDirPrincipalList originalMembers, IDirPrincipalList newMembers) {
        super(principalURI, originalMembers, newMembers);
    }
    
    public DirGroupMembershipChangeEventAudit(IURI principalURI, IThingID userID, IDirPrincipalList originalMembers, IDirPrincipalList newMembers) {
        super(principalURI, userID, originalMembers, newMembers);
    }
    
    public DirGroupMembershipChangeEventAudit(IURI principalURI, IThingID userID, IDirPrincipalList originalMembers, IDirPrincipalList newMembers, int newAction) {
        super(principalURI, userID, originalMembers, newMembers);
        action = newAction;
    }
    
    public int getAction() {
        return action;
    }

    public void setAction(int newAction) {
        action = newAction;
    }    

}
