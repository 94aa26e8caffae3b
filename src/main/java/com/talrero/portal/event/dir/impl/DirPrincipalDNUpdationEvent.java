package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirPrincipalDNUpdationEvent;
import com.talrero.rtl.event.Event;

/**
 * The Event is fired when a Directory Principal's DN changes
 */
public class DirPrincipalDNUpdationEvent extends Event implements IDirPrincipalDNUpdationEvent {

    private static final long serialVersionUID = -532243171595597545L;
    protected String m_oldDN;
    protected String m_newDN;
    protected boolean m_isUpdationRequired;
    /**
     * Constructor
     * @param oldDN - The previous DN of the Directory Principal
     * @param newDN - The new DN of the Directory Principal
     * @param isDNUpdationRequired - Indicates whether updation to references is required or not 
     */
    public DirPrincipalDNUpdationEvent(String oldDN, String newDN, boolean isDNUpdationRequired) {
        super();
        m_oldDN=oldDN;
        m_newDN=newDN;
        m_isUpdationRequired=isDNUpdationRequired;
    }

    /**
     * Gets the old DN for the changed Principal
     *
     * @return the old DN
     */
    public String getOldDN() {   	
        return m_oldDN;
    }
    /**
     * Gets the new DN for the changed Principal
     *
     * @return the new DN
     */
    public String getNewDN() {
        return m_newDN;
    }
    /**
     * Flag used to check whether the DN updation is required or not
     *
     * @return true if updation is required
     */
    public boolean isUpdationRequired() {
        return m_isUpdationRequired;
    }
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DirPrincipalDNUpdationEvent == false) {
            return false;
        }
        DirPrincipalDNUpdationEvent  event = (DirPrincipalDNUpdationEvent) obj;
        boolean oldDNEqual = false;
        boolean newDNEqual = false;

        // Each DN counts as equal only when both sides are non-null and match. A null DN on either
        // side makes the events unequal, even to themselves.
        if ((event.getOldDN() != null) && (getOldDN() != null)) {
            oldDNEqual = (event.getOldDN().equals(getOldDN()));
        }
        if ((event.getNewDN() != null) && (getNewDN() != null)) {
            newDNEqual = (event.getNewDN().equals(getNewDN()));
        }

        return (newDNEqual && oldDNEqual);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int hashcode = 1;
        if (getOldDN() != null) {
            // The two DN hashes are XORed. Swapping the old and new DNs gives the same hash, but
            // equals still tells the two apart.
            hashcode = getOldDN().hashCode();
        }


        if (getNewDN() != null) {
            hashcode = hashcode ^ getNewDN().hashCode();
        }
        // If both DNs are null, the identity hash of the base is used.
        if (hashcode == 1) {
            hashcode = super.hashCode();
        }

        return hashcode;
    }
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String ret=super.toString();
        StringBuilder sb=new StringBuilder();
        sb.append(ret);
        if (m_oldDN !=  null) {
            sb.append("; Old DN =");
            sb.append(m_oldDN);
        }
        if (m_newDN !=  null) {
            sb.append("; New DN =");
            sb.append(m_newDN);
        }

        return sb.toString();
    }

}
