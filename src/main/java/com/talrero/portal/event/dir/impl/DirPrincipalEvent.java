package com.talrero.portal.event.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.event.dir.IDirPrincipalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.Event;

/**
 * The class defines properties common to the <code>IDirPrincipalEvent</code> interface and its subinterfaces.
 */
public class DirPrincipalEvent extends Event implements IDirPrincipalEvent 
{
    private static final long serialVersionUID = 6479467880231161118L;

    /**
     * This is the URI representing the principal
     * 
     */
    protected IURI m_principalURI;

    /**
     * The user that is performing the directory service change
     */
	protected IThingID m_userID;
    
    /**
     * Constructor
     * 
     * @param principalURI
     */
    public DirPrincipalEvent(IURI principalURI, IThingID userID) 
    {
        super();
        m_principalURI=principalURI;
        m_userID = userID;
    }
    
    /**
     * Constructor
     * 
     * @param principalURI - not null
     */
    public DirPrincipalEvent(IURI principalURI) 
    {
        super();
        m_principalURI = principalURI;
        
        // obtain the acting user from the current context
        try
        {
        	// Without a context provider or a current context, the user ID stays null.
        	IContextProvider ctxProvider =  PortalSystem.getComponentProvider(IContextProvider.class);
        	if(ctxProvider != null)
        	{
        		// false is passed to acquireContext.
        		IContext ctx = ctxProvider.acquireContext(false);
        		m_userID = (ctx != null) ? ctx.getUserID() : null;
        	}
        }
        catch(PortalException e)
        {
        	// user ID stays unknown
        }
    }
    
    /**
     * This is the IURI representing the principal
     * 
     * @return IURI
     */
    public IURI getPrincipalURI() {
        return m_principalURI;
    }
    
    /**
     * Returns the userID.
     * 
     * @return Returns ID of the user that initiated the change or <code>null</code> if
     * 		   the user is not known.
     */
    public IThingID getUserID() {
    	return m_userID;
    }

    
    /**
     * @see com.talrero.portal.event.ISystemEvent#toString()
     */
    public String toString() {
        String ret=super.toString();
        StringBuilder sb=new StringBuilder();
        sb.append(ret);
        sb.append("; principalIURI=");
        // This throws NullPointerException if the principal URI is null, even though some callers
        // guard against a null URI.
        sb.append(m_principalURI.toString());
        return sb.toString();
    }

}
