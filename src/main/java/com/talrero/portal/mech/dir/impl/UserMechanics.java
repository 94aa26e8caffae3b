/*
 * Supplies directory-user behaviour as an OSGi component registered under IUserMechanics and
 * IMechanics with name user and category dir, built on PrincipalMechanics. Its getters read
 * per-user settings such as page size, skin, start page and owned folders from the IUser behind an
 * IThingID. Its setters rewrite a whole group of settings at once, copying the unchanged values
 * back from the same user. It also caches an icon URL, raises login events and limits which link
 * types are produced.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.event.system.impl.LoginEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * CAF specific logic for Directory user things.
 *
 */
@Component(service={ IUserMechanics.class, IMechanics.class },
		property= {"name:String=user","category:String=dir"}, immediate = true)
public class UserMechanics extends PrincipalMechanics implements IUserMechanics
{
    protected static final String USER_ICON = "icon_user.gif";

	// Cached icon URL, built once on the first getIcon call from the cluster segment's web server
	// path and shared by all items.
	protected String m_userIcon = null;
	
	public UserMechanics() { }
	
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

    // Item and type are ignored. For a web server path of /portal the cached result is
    // /portal/ui/images/icon_user.gif.
    public String getIcon(IURI itemId, String type) throws PortalException {
        if (m_userIcon == null) {
            StringBuffer icon = new StringBuffer(256);
            IClusterProvider cp = (IClusterProvider) PortalSystem.getClusterProvider();
            ISegment segment = cp.getSegment(); 
            icon.append(segment.getWebServerUrlPath());
            icon.append("/ui/images/");
            icon.append(USER_ICON);
            m_userIcon = icon.toString();
        }
        return m_userIcon;
    }


	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#getPageSize(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public int getPageSize(IThingID userID) throws PortalException {
		// A null user yields a page size of 0 instead of an exception.
		return (userID != null) ? ((IUser)userID.getThing()).getPageSize() : 0;
	}
	
	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#setPageSize(com.talrero.portal.service.meta2.thing.IThingID, int)
	 */
	public void setPageSize(IThingID userID, int pageSize)
        throws PortalException
    {
        // userID must be non-null here, unlike in the getters. setUserInfo takes page size,
        // service and start page together, so the current service and start page are read back to
        // keep them unchanged.
        IUser user = (IUser)userID.getThing();
		user.setUserInfo(pageSize, user.getServiceID(), user.getStartPageID());
	}

	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#getUserSkin(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public IThingID getUserSkin(IThingID userID)
        throws PortalException
    {
		return (userID != null) ? ((IUser)userID.getThing()).getStyleID() : null;
	}
	
	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#setUserSkin(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public void setUserSkin(IThingID userID, IThingID skinID)
        throws PortalException
    {
        IUser user = (IUser)userID.getThing();
        // setThingInfo replaces owner, style and auth level together, so owner and auth level are
        // copied from the user and only the style changes.
        user.setThingInfo(user.getOwnerID(), skinID, user.getAuthLevel());
	}

	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#getUserStartPage(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public IThingID getUserStartPage(IThingID userID)
        throws PortalException
    {
        return (userID != null) ? ((IUser)userID.getThing()).getStartPageID() : null;
	}

	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#setUserStartPage(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public void setUserStartPage(IThingID userID, IThingID startPageID)
        throws PortalException
    {
        IUser user = (IUser)userID.getThing();
		// Works like setPageSize: page size and service are copied back, so only the start page
		// changes.
		user.setUserInfo(user.getPageSize(), user.getServiceID(), startPageID);
	}

    public IThingID getUserRootFolder(IThingID userID) throws PortalException {
        // The folder getters differ only in the fixed number passed to getOwnedFolderID, and each
        // returns null for a null user.
        return (userID != null) ? ((IUser)userID.getThing()).getOwnedFolderID(1) : null;
    }

    public IThingID getUserHomeFolder(IThingID userID) throws PortalException {
        return (userID != null) ? ((IUser)userID.getThing()).getOwnedFolderID(2) : null;
    }


    public IThingID getUserFavoritesFolder(IThingID userID) throws PortalException {
        return (userID != null) ? ((IUser)userID.getThing()).getOwnedFolderID(3) : null;
    }

    public IThingID getUserSearchesFolder(IThingID userID) throws PortalException {
        return (userID != null) ? ((IUser)userID.getThing()).getOwnedFolderID(4) : null;
    }

    public IThingID getUserPrivateFolder(IThingID userID) throws PortalException {
        return (userID != null) ? ((IUser)userID.getThing()).getOwnedFolderID(6) : null;
    }

	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#fireUserLoginEvent(com.talrero.portal.service.meta2.thing.IThingID, int)
	 */
	public void fireUserLoginEvent(IThingID userID, int action)
        throws PortalException
    {
		// The event is built and raised at once; nothing is kept or returned.
		ILoginEvent event = new LoginEvent(userID, action);
		event.raise();
	}
	
	/**
	 * @see com.talrero.portal.mech.dir.IUserMechanics#fireUserLoginEvent(com.talrero.portal.service.meta2.thing.IThingID, int, java.lang.String)
	 */
	public void fireUserLoginEvent(IThingID userID, int action, String remoteAddr)
        throws PortalException
    {
	   ILoginEvent event = new LoginEvent(userID, action, remoteAddr);
	   event.raise();
	}
    
    public String getLink(IURI itemId, String type) throws PortalException {
        // Only an empty type or portal_content gets a link. Type portal_content or an empty type
        // calls the superclass with a null type, while a type such as edit returns null.
        if (!StringTools.isEmpty(type) && !type.equals("portal_content")) {
            return null;
        }
        return super.getLink(itemId, null);
    }

}
