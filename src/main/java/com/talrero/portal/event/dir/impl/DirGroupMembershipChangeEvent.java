/*
 * Carries a group's membership before and after a change, together with the principal URI and
 * acting user inherited from DirPrincipalEvent. Equality and hashing compare principal and user by
 * their string forms and the member lists by the lists' own equals, so two separately built events
 * describing the same change match; the hash uses only each list's first member.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * This event is sent whenever a group's membership changes (i.e., members are added or removed).
 */
public class DirGroupMembershipChangeEvent 
    extends DirPrincipalEvent implements IDirGroupMembershipChangeEvent {

    private static final long serialVersionUID = -7592435310056231412L;

    /**
     * The members before the change
     */
    protected IDirPrincipalList m_originalMembers;

    /**
     * The members after the change
     */
    protected IDirPrincipalList m_newMembers;

    /**
     * Constructor
     * 
     * @param principalURI - not null, a group, account or role
     * @param originalMembers List of original members
     * @param newMembers List newMembers
     */
    public DirGroupMembershipChangeEvent(IURI principalURI, IDirPrincipalList originalMembers, IDirPrincipalList newMembers) {
        // The one-URI superclass constructor looks the acting user up from the current context, so
        // the user ID stays null when no context provider or context is available.
        super(principalURI);
        m_originalMembers = originalMembers;
        m_newMembers = newMembers;
    }

    public DirGroupMembershipChangeEvent(IURI principalURI, IThingID userID, IDirPrincipalList originalMembers, IDirPrincipalList newMembers) {
        // Takes the acting user explicitly instead of reading it from the context.
        super(principalURI, userID);
        m_originalMembers = originalMembers;
        m_newMembers = newMembers;
    }

    /**
     * The members before the change
     * 
     * @return IDirPrincipalList
     */
    public IDirPrincipalList getOriginalMembers() {
        return m_originalMembers;
    }

    /**
     * The members after the change
     * 
     * @return IDirPrincipalList
     */
    public IDirPrincipalList getNewMembers() {
        return m_newMembers;
    }

    /*
     *  (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DirGroupMembershipChangeEvent == false) {
            return false;
        }
        DirGroupMembershipChangeEvent event = (DirGroupMembershipChangeEvent) obj;
        // Principal starts false, so if either event has a null principal URI the two never
        // compare equal, whereas members and user also match when both sides are null.
        boolean principal = false;
        boolean oMembers = true;
        boolean nMembers = true;
        boolean user = false;
        
        // principalURI may be null
        if (event.getPrincipalURI() != null && getPrincipalURI() != null) {
            principal = (event.getPrincipalURI().toString().equals(getPrincipalURI().toString()));
        }
        // Lists are compared with their own equals when both exist; otherwise both must be null,
        // since == between a null and a non-null list is false.
        if (getOriginalMembers() != null && event.getOriginalMembers() != null) {
            oMembers = (event.getOriginalMembers().equals(getOriginalMembers()));
        } else {
            oMembers = (getOriginalMembers() == event.getOriginalMembers());
        }
        if (getNewMembers() != null && event.getNewMembers() != null) {
            nMembers = (event.getNewMembers().equals(getNewMembers()));
        } else {
            nMembers = (getNewMembers() == event.getNewMembers());
        }
        
        // User IDs match by string form, so distinct IThingID objects with the same text count as
        // equal.
        if (getUserID() != null && event.getUserID() != null) {
            user = (getUserID().toString().equals(event.getUserID().toString()));
        } else {
            user = (getUserID() == event.getUserID());
        }
        
        return (principal && oMembers && nMembers && user);
    }

    
    /*
     *  (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Starts at 1 and XORs in string hashes; a principal URI whose string is "a" (hash 97),
        // with no user and empty lists, gives 97.
        int hashcode = 1;
        if (getPrincipalURI() != null) {
            hashcode = getPrincipalURI().toString().hashCode();
        }
        if (getUserID() != null) {
            hashcode = hashcode ^ getUserID().toString().hashCode();
        }
        
        // Only the first member of each list contributes to the hash.
        if (getOriginalMembers() != null && getOriginalMembers().size() > 0 && getOriginalMembers().get(0) != null) {
            hashcode = hashcode ^ getOriginalMembers().get(0).toString().hashCode();
        }
        if (getNewMembers() != null && getNewMembers().size() > 0 && getNewMembers().get(0) != null) {
            hashcode = hashcode ^ getNewMembers().get(0).toString().hashCode();
        }
        
        // A result of exactly 1 is taken to mean nothing contributed and is replaced by the
        // superclass hash.
        if (hashcode == 1) {
            hashcode = super.hashCode();
        }
        
        return hashcode;
    }

}
