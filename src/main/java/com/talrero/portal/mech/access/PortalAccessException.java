/*
 * Access-denial exception that records the user id and, when given, a target id. It fills the
 * inherited m_messageArgs with their names for a resource-bundle message. Names come from
 * getThing().getName(); if that throws MetaException, the arguments are left unset, but the ids
 * are still stored. The deprecated constructors take a raw message and set no message arguments.
 */
package com.talrero.portal.mech.access;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.ResourceBundle;

public class PortalAccessException extends PortalException
{
	/**
	 * The serial version unique identifier
	 */
	private static final long serialVersionUID = -6634379439939805350L;

	/**
	 * Shared empty array that replaces a null args, so the copy below needs no special case.
	 */
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	
    protected IThingID m_userID;
    protected IThingID m_targetID;
    
    public PortalAccessException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, IThingID userId) {
        super(resourceBundleClass, messageKey);
        try {
			// userId is dereferenced without a null test here, so this constructor needs a
			// non-null id, unlike the two-id forms.
			m_messageArgs = new Object [] { userId.getThing().getName() };
		} catch (MetaException mE) {
			//do nothing, the message is left without arguments
		}
		
        // Assigned after the try, so the id is kept even when the name lookup failed.
        m_userID = userId;
    }
    
    public PortalAccessException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, IThingID userId, IThingID targetID) {
        super(resourceBundleClass, messageKey);
        try {
        	// A null id becomes an empty string, so a successful lookup always yields exactly two
        	// arguments.
        	String name = userId != null ? userId.getThing().getName() : ""; 
        	String targetName = targetID != null ? targetID.getThing().getName() : "";
        	// A target with an empty name is shown by its database id instead, so it still appears
        	// in the message.
        	if (StringTools.isEmpty(targetName) && targetID != null) {
        		targetName = targetID.getDbID().toString();
        	}
            m_messageArgs = new Object [] { name, targetName };
        } catch (MetaException mE) {
            //do nothing, the message is left without arguments
        }	
        m_userID = userId;
        m_targetID = targetID;
    }
    
    public PortalAccessException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, IThingID userId, IThingID targetID, Object[] args) {
        super(resourceBundleClass, messageKey);
        try {
            String name = userId != null ? userId.getThing().getName() : ""; 
            String targetName = targetID != null ? targetID.getThing().getName() : "";
            
            if (args == null) {
            	args = EMPTY_OBJECT_ARRAY;
            }
        
            // Layout is user name, target name, then the caller's arguments. For example, args of
            // length 1 gives an array of 3, with the extra value at index 2. This form has no
            // database-id fallback for the target.
            m_messageArgs = new Object[args.length + 2];
            m_messageArgs[0] = name;
            m_messageArgs[1] = targetName;
            System.arraycopy(args, 0, m_messageArgs, 2, args.length);
        } catch (MetaException mE) {
            //do nothing, the message is left without arguments
        }   
        m_userID = userId;
        m_targetID = targetID;
    }
    
    public IThingID getUserID()
    {
        return m_userID;
    }
    
    public IThingID getTargetID()
    {
        return m_targetID;
    }

    @Deprecated
    public PortalAccessException()
    {
        super();
    }
    @Deprecated
    public PortalAccessException(String msg)
    {
		super(msg);
    }
    @Deprecated
    public PortalAccessException(String msg, IThingID userId)
    {
		super(msg);
		m_userID = userId;
    }
    @Deprecated
    public PortalAccessException(String msg, IThingID userId,
			int rights)
    {
		super(msg);
		m_userID = userId;
	}
}
