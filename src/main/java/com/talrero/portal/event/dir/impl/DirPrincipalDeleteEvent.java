/*
 * Records a deleted directory principal: its URI, both deleted IDs, its membership and member
 * lists, and, when built from the principal object, its DN, directory URI, directory service ID
 * and email. The constructors differ in how much they fill, and getters return whatever was
 * captured, with unfilled fields left null. getAction always reports 2, and toString extends the
 * base text with the two deleted IDs.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.system.IURI;

/**
 * This event is fired when a principal is deleted from the directory
 */
public class DirPrincipalDeleteEvent extends DirPrincipalEvent implements IDirPrincipalDeleteEvent 
{
    private static final long serialVersionUID = 7216184985293699841L;
    private IDirPrincipalList m_membership;
    private IDirPrincipalList m_members;
    private IThingID m_deletedThingID;
    private IThingID m_deletedDirectoryPrincipalID;
    /**
     * These three fields and m_email are set only by the constructor taking an IDirPrincipal; the
     * URI-based constructors leave them null.
     */
    private String principalDN;
    private IURI directoryURI;
    private IThingID getDirectoryServiceThingID;
    /**
     * Shadows the base class's principal URI; each constructor fills both from the same source so
     * the two getters agree.
     */
    private IURI principalURI;
    private String m_email;

    public DirPrincipalDeleteEvent(IURI principalURI, IThingID deletedThingID,
    		IThingID deletedDirectoryPrincipalID, IDirPrincipalList membership, IDirPrincipalList members) throws PortalException {
    	// Delegates with a null acting user, unlike the base one-URI constructor, which looks the
    	// user up from the context.
    	this(principalURI, deletedThingID, deletedDirectoryPrincipalID, membership, members, null);
    }
    public DirPrincipalDeleteEvent(IURI principalURI, IThingID deletedThingID,
    		IThingID deletedDirectoryPrincipalID, IDirPrincipalList membership, IDirPrincipalList members, IThingID userId) 
    	throws PortalException 
	{
        super(principalURI, userId);
        m_deletedThingID=deletedThingID;
        m_membership=membership;
        m_members=members;
        this.principalURI=principalURI;
        m_deletedDirectoryPrincipalID=deletedDirectoryPrincipalID;
    }
    
    public DirPrincipalDeleteEvent(IDirPrincipal dirPrincipal, IDirPrincipalList membership, IDirPrincipalList members,
    		IThingID userId) 
    	throws PortalException 
	{
        // The principal URI here is the principal's directory URI, so getPrincipalURI and
        // getDirectoryURI both come from getDirectoryURI on the same object.
        super(dirPrincipal.getDirectoryURI(), userId);

        IThingID deletedThingID = null;
        // A principal that is also a thing view reports its thing ID as the deleted thing;
        // otherwise the directory principal ID fills both deleted-ID fields.
        if (dirPrincipal instanceof IThingView)
            deletedThingID = ((IThingView)dirPrincipal).getThingID();
        else
            deletedThingID = dirPrincipal.getDirectoryPrincipalID();
        
        m_deletedThingID = deletedThingID;
        m_membership = membership;
        m_members = members;
        this.principalURI = dirPrincipal.getDirectoryURI();
        m_deletedDirectoryPrincipalID = dirPrincipal.getDirectoryPrincipalID();
        getDirectoryServiceThingID=dirPrincipal.getDirectoryServiceThingID();
        principalDN=dirPrincipal.getDN();
        directoryURI=dirPrincipal.getDirectoryURI();
        m_email = dirPrincipal.getEmail();
    }
    
	/* (non-Javadoc)
	 * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getPrincipalURI()
	 */
	public IURI getPrincipalURI() {
		// Returns this class's own field rather than the inherited one.
		return principalURI;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getDirectoryURI()
	 */
	public IURI getDirectoryURI() {
		return directoryURI;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getGetDirectoryServiceThingID()
	 */
	public IThingID getGetDirectoryServiceThingID() {
		return getDirectoryServiceThingID;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getPrincipalDN()
	 */
	public String getPrincipalDN() {
		return principalDN;
	}
	/**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getMembership()
     */
	public IDirPrincipalList getMembership() {
        return m_membership;
    }
	/**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getMembers()
     */
    public IDirPrincipalList getMembers() {
        return m_members;
    }
    /**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getAction()
     */
    public int getAction() {
        // Fixed action code for every delete event, whichever constructor built it.
        return 2;
    }

    
    /**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getDeletedThingID()
     */
    public IThingID getDeletedThingID() 
	{
        return m_deletedThingID;
    }
    
    
    /**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#getDeletedDirectoryPrincipalID()
     */
    public IThingID getDeletedDirectoryPrincipalID() 
	{
        return m_deletedDirectoryPrincipalID;
    }

    public String getEmail() {
        return m_email;
    }
    
    /**
     * @see com.talrero.portal.event.dir.IDirPrincipalDeleteEvent#toString()
     */
    public String toString() {
        // Only non-null IDs are appended, each as "; name=value" after the base text.
        String ret=super.toString();
        StringBuilder sb=new StringBuilder();
        sb.append(ret);
        if (m_deletedThingID !=  null) {
            sb.append("; deletedThingId=");
            sb.append(m_deletedThingID.toString());
        }
        if (m_deletedDirectoryPrincipalID !=  null) {
            sb.append("; deletedDirectoryPrincipalId=");
            sb.append(m_deletedDirectoryPrincipalID.toString());
        }
        return sb.toString();
    }
}
