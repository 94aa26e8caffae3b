/*
 * Wraps one IVersion together with the IVersionService it came from and presents it as a view.
 * Plain version calls such as id, name, time, comment and links to next or previous versions go
 * straight to the wrapped version. Storage calls (user, MIME type, file name, size, content
 * stream) reach it only when the wrapped object also implements IVersionedStorage. The view's URI
 * is built on first use from the service URI and the version id, then kept.
 */
package com.talrero.portal.service.view.version.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.IVersionedStorage;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.service.view.impl.BaseView;
import com.talrero.portal.service.view.version.IViewableVersion;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.PathUtil;

import java.io.InputStream;
import java.sql.Time;
import java.util.List;

public class ViewableVersion extends BaseView implements IViewableVersion
{
	private static final long serialVersionUID = -5550241545406033385L;
	
	protected IVersionService m_service = null;
	protected IVersion m_version = null;
	/**
	 * Starts null and is filled by the first getURI call. Later calls return the same object even
	 * if the service URI changes.
	 */
	protected IURI m_uri = null;
	
	protected static String[] PROPERTY_NAMES = 
	{
		"id", 
		"name", 
		"time", 
		"comment"
	};

	/**
	 * Both references are kept exactly as given. Every delegating method below dereferences
	 * m_version, and getURI also dereferences m_service.
	 */
	public ViewableVersion(IVersionService service, IVersion version)
	{
		super();
		m_service = service;
		m_version = version;
	}

	
	public IURI getURI() throws PortalException
	{
		if (m_uri == null)
		{
			// Appends the version id to the service URI as a path segment and forces a leading
			// slash, so each version of the service gets its own path under the service's path.
			m_uri = new URI(PathUtil.ensureStartingSlash(PathUtil.appendPath(m_service.getURI().toString(), m_version.getId())));
		}

		return m_uri;
	}
	
	/***************************************************************
	 * 
	 * IVersion Interface
	 * 
	 ***************************************************************/

	public String getId() throws VersionException
	{
		return m_version.getId();
	}
	
	public String getName() throws VersionException
	{
		return m_version.getName();
	}
	
	public Time getTime() throws VersionException
	{
		return m_version.getTime();
	}
	
	public IResource getResource() throws VersionException
	{
		return m_version.getResource();
	}
	
	public List<IVersion> getNext() throws VersionException
	{
		return m_version.getNext();
	}
	
	public List<IVersion> getPrevious() throws VersionException
	{
		return m_version.getPrevious();
	}
	
	public List<IVersion> getAllPrevious(int begin, int end) throws VersionException
	{
		return m_version.getAllPrevious(begin, end);
	}

	public ISnapshot getCreatedOn()  throws VersionException
	{
		return m_version.getCreatedOn();
	}

	public void setName(String name)  throws VersionException
	{
		m_version.setName(name);
	}

	public void setComment(String comment)  throws VersionException 
	{
		m_version.setComment(comment);
	}

	public String getComment()  throws VersionException
	{
		return m_version.getComment();
	}

	public void setThingInfo(String thingInfo)  throws VersionException
	{
		m_version.setThingInfo(thingInfo);
	}

	public String getThingInfo() throws VersionException
	{
		return m_version.getThingInfo();
	}

	
	/***************************************************************
	 * 
	 * IVersionedStorage Interface
	 * 
	 ***************************************************************/

	public IDirPrincipal getUser() throws VersionException
	{
		try
		{
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			// Only storage-backed versions record a user. For any other version the method goes
			// straight to the admin fallback below.
			if (m_version instanceof IVersionedStorage)
			{
	
				// The stored user value is a string, so it is first turned into a URI that the
				// directory system can look up.
				IURI userURI = PortalSystem.getPortalSystem().acquireURI(((IVersionedStorage) m_version).getUser());
	
				Object principalView = dirSystem.lookup(userURI);
				// A lookup result that is not a principal is not returned. Control falls through
				// to the admin fallback instead.
				if (principalView instanceof IDirPrincipal) 
				{
					return (IDirPrincipal) principalView;
				}
			}
			
			// Fall back to the admin user
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IURI adminUserID = mm.getDefaultContext().getUserService().getAdminUserID();
			Object principalView = dirSystem.lookup(adminUserID);

			// If even the admin lookup gives no principal, the caller gets null rather than an
			// exception.
			if (!(principalView instanceof IDirPrincipal))
			{
				return null;
			}
			return (IDirPrincipal) principalView;
		}
		catch (PortalException e)
		{
			// Directory or meta failures are rewrapped, so callers of this interface only ever see
			// VersionException.
			throw new VersionException(e);
		}
	}
	
	public String getMimeType() throws VersionException
	{
		// Versions without storage have no content, so this getter and the three after it report
		// null or 0.
		if (m_version instanceof IVersionedStorage)
		{
			return ((IVersionedStorage) m_version).getMimeType();
		}
		return null;
	}
	
	public String getFileName() throws VersionException
	{
		if (m_version instanceof IVersionedStorage)
		{
			return ((IVersionedStorage) m_version).getFileName();
		}
		return null;
	}
	
	public long getSize() throws VersionException
	{
		if (m_version instanceof IVersionedStorage)
		{
			return ((IVersionedStorage) m_version).getSize();
		}
		return 0;
	}
	
	public InputStream getInputStream() throws VersionException
	{
		if (m_version instanceof IVersionedStorage)
		{
			return ((IVersionedStorage) m_version).read();
		}
		return null;
	}
}
