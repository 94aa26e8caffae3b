package com.talrero.portal.portlet.wm_xt_sysdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.init.impl.InitializableGroup;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Principal of the system directory, stored as a wm_xt_sysdiruser or wm_xt_sysdirgroup thing
 * (the internal sys thing). Like principals of other directories it is tied to a portal user or
 * group thing through its directory URI.
 */
public class SysDirPrincipalView implements IDirPrincipal, IDirConstants
{
	private static final long serialVersionUID = -5143625530418627141L;

	protected IThingID m_thingID;
	protected IThingID m_dirServiceID;
	protected String m_dn;
	protected int m_type;
	protected String m_name;
	protected String m_email;
	/**
	 * m_directoryURI, m_uri, m_directoryPrincipalID and m_uid are filled on first use and then
	 * kept for the life of the view.
	 */
	protected IURI m_directoryURI;
	protected IURI m_uri;
	protected IThingID m_directoryPrincipalID;
	protected String m_uid;

	public SysDirPrincipalView(IThingID thingID, IThingID dirServiceID, String dn, int type, String name, String email)
	{
		m_thingID = thingID;
		m_dirServiceID = dirServiceID;
		m_dn = dn;
		m_type = type;
		m_name = name;
		m_email = email;
	}

	/**
	 * The sysdiruser or sysdirgroup thing that stores this principal.
	 */
	public IThingID getInternalSysThingID()
	{
		return m_thingID;
	}

	public int getType() throws PortalException
	{
		return m_type;
	}

	public String getName() throws PortalException
	{
		return m_name;
	}

	public String getEmail() throws PortalException
	{
		return m_email;
	}

	public String getDN() throws PortalException
	{
		return m_dn;
	}

	public IURI getDirectoryURI() throws PortalException
	{
		if (m_directoryURI == null)
		{
			// The cached URI is a clone, not the object returned by constructDirectoryURI.
			m_directoryURI = cloneURI(DirectoryTools.constructDirectoryURI(m_dirServiceID, m_dn, m_type));
		}
		return m_directoryURI;
	}

	/**
	 * The portal user or group thing kept for this principal's directory URI. A user that has
	 * none yet (never signed in) is initialized here, as its first sign-in would do.
	 */
	public IThingID getDirectoryPrincipalID() throws PortalException
	{
		// Only a user can reach this branch, because findDirectoryPrincipalID already creates a
		// group's thing.
		if (findDirectoryPrincipalID() == null)
		{
			m_directoryPrincipalID = DirMechanicsUtils.getUserService().initializeUser(
					new InitializableUser(this, getDirService(), true));
		}
		return m_directoryPrincipalID;
	}

	/**
	 * True once the principal has its portal user or group thing.
	 */
	public boolean isInitialized() throws PortalException
	{
		return findDirectoryPrincipalID() != null;
	}

	/**
	 * The portal user or group thing kept for this principal's directory URI, without making one
	 * for a user; a group gets one on first use.
	 */
	protected IThingID findDirectoryPrincipalID() throws PortalException
	{
		if (m_directoryPrincipalID == null)
		{
			// Type 0 is a user. Every other type takes the group branch.
			if (0 == m_type)
			{
				m_directoryPrincipalID = DirMechanicsUtils.getUserService().getUserIDByURI(getDirectoryURI());
			}
			else
			{
				IThingID groupID = DirMechanicsUtils.getUserService().getGroupIDByURI(getDirectoryURI());
				if (groupID == null)
				{
					groupID = DirMechanicsUtils.getUserService().initializeGroup(
							new InitializableGroup(this, getDirService(), false));
				}
				m_directoryPrincipalID = groupID;
			}
		}
		return m_directoryPrincipalID;
	}

	public IThingID getDirectoryServiceThingID() throws PortalException
	{
		return m_dirServiceID;
	}

	public String getDirectoryServiceName() throws PortalException
	{
		return m_dirServiceID.getThing().getName();
	}

	/**
	 * Built from the portal principal ID when there is one, and from the DN otherwise.
	 */
	public IURI getURI() throws PortalException
	{
		if (m_uri == null)
		{
			IThingID principalID = findDirectoryPrincipalID();
			// The DN-based URI is returned but not kept in m_uri. Once the user is initialized,
			// later calls return the URI built from the portal principal ID.
			if (principalID == null)
			{
				return getDirectoryURI();
			}
			m_uri = cloneURI(DirectoryTools.constructDirectoryURI(m_dirServiceID, principalID, m_type));
		}
		return m_uri;
	}

	/**
	 * The value of the first RDN of the DN, or the name when the DN has none.
	 */
	public String getUID()
	{
		if (m_uid == null)
		{
			if (m_dn != null)
			{
				// For example, the DN "uid=ann,ou=people" gives "ann". When getUID yields null,
				// the name is used instead.
				m_uid = DirectoryTools.getUID(m_dn);
			}
			if (m_uid == null)
			{
				m_uid = m_name;
			}
		}
		return m_uid;
	}

	public String getShortID() throws PortalException
	{
		IThingID principalID = findDirectoryPrincipalID();
		// Empty for a user with no portal thing yet. This lookup never creates one for a user.
		return (principalID != null) ? String.valueOf(principalID.getDbID()) : "";
	}

	/**
	 * The view's own properties come first; anything else is read from the stored thing.
	 */
	public Object getProperty(String name) throws PortalException
	{
		// Names are matched case-insensitively. "type" always gives "principal", not the numeric
		// type.
		if ("type".equalsIgnoreCase(name))
			return "principal";
		if ("name".equalsIgnoreCase(name))
			return getName();
		if ("email".equalsIgnoreCase(name))
			return getEmail();
		if ("dn".equalsIgnoreCase(name))
			return getDN();
		if ("uid".equalsIgnoreCase(name))
			return getUID();
		if ("uri".equalsIgnoreCase(name))
			return getURI();
		if ("directoryURI".equalsIgnoreCase(name))
			return getDirectoryURI();
		if ("directoryServiceName".equalsIgnoreCase(name))
			return getDirectoryServiceName();
		if ("shortID".equalsIgnoreCase(name))
			return getShortID();
		if ("internalSysThingID".equalsIgnoreCase(name))
			return getInternalSysThingID();
		// Any other name is read from the stored sys thing.
		return ObjectUtil.getProperty(m_thingID.getThing(), name);
	}

	public Map<String, Object> getProperties() throws PortalException
	{
		// Read from the directory service by URI, so the result can differ from what getProperty
		// returns for a name.
		return getDirService().getAttributes(getURI());
	}

	public Collection<String> getPropertyNames() throws PortalException
	{
		return getDirService().getAttributeNames(m_type, null);
	}

	protected IDirService getDirService() throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		return dirSystem.getDirectoryServiceFromThingID(m_dirServiceID, true);
	}

	private IURI cloneURI(IURI uri) throws PortalException
	{
		try
		{
			return (IURI) uri.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new PortalException(e);
		}
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SysDirPrincipalView))
		{
			return false;
		}
		SysDirPrincipalView other = (SysDirPrincipalView) obj;
		// Views are equal when type and stored thing match. Name, DN and email are ignored, and
		// hashCode uses only the thing ID, which equal views share.
		return m_type == other.m_type && m_thingID.equals(other.m_thingID);
	}

	public int hashCode()
	{
		return m_thingID.hashCode();
	}

	public String toString()
	{
		return "dn = [" + m_dn + "]; name = [" + m_name + "]; type = [" + m_type + "]; thing = [" + m_thingID + "]";
	}
}
