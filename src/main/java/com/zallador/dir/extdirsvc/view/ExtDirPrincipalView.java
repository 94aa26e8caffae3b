/*
 * Adapts a principal model from an external directory to the portal's IDirPrincipal. The DN is
 * normalized once in the constructor and, together with the model type and service ID, decides
 * equality. The directory URI, the portal principal ID and the principal URI are computed lazily
 * and cached in fields. getURI depends on getDirectoryPrincipalID, which looks the principal up in
 * the user service by its directory URI and, for non-users, creates the portal group when none
 * exists. Attribute maps and names come from the directory service resolved through IDirSystem.
 */
package com.zallador.dir.extdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.init.impl.InitializableGroup;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;

import java.util.Collection;
import java.util.Map;

/**
 * A principal of an external directory, wrapping the model object its data service returned.
 * Properties not known to the view are read from the model's bean getters.
 */
public abstract class ExtDirPrincipalView implements IDirPrincipal, IDirConstants
{
	private static final long serialVersionUID = 7335610941187324950L;

	protected IThingID m_dirServiceID;
	protected IPrincipalModel m_model;
	protected String m_dn;
	protected IURI m_directoryURI;
	protected IURI m_uri;
	protected IThingID m_directoryPrincipalID;

	protected ExtDirPrincipalView(IThingID dirServiceID, IPrincipalModel model) throws PortalException
	{
		m_dirServiceID = dirServiceID;
		m_model = model;
		// Normalized once so that getDN, the directory URI, equals and hashCode all use the same
		// form.
		m_dn = DirectoryTools.normalizeDN(model.getDn());
	}

	public IPrincipalModel getModel()
	{
		return m_model;
	}

	public int getType() throws PortalException
	{
		return m_model.getType();
	}

	public String getName() throws PortalException
	{
		return m_model.getName();
	}

	public String getEmail() throws PortalException
	{
		return m_model.getEmail();
	}

	public String getDN() throws PortalException
	{
		return m_dn;
	}

	public String getUID()
	{
		return m_model.getUid();
	}

	public IURI getDirectoryURI() throws PortalException
	{
		if (m_directoryURI == null)
		{
			// Built from service ID, DN and type; a clone of the result is cached.
			m_directoryURI = cloneURI(DirectoryTools.constructDirectoryURI(m_dirServiceID, m_dn, getType()));
		}
		return m_directoryURI;
	}

	/**
	 * The portal user or group thing kept for the directory URI. Users have none until they are
	 * initialized; a group gets one on first use.
	 */
	public IThingID getDirectoryPrincipalID() throws PortalException
	{
		if (m_directoryPrincipalID == null)
		{
			// Users are only looked up. A null result leaves the field null, so the lookup repeats
			// on the next call.
			if (IDirConstants.USER_TYPE == getType())
			{
				m_directoryPrincipalID = DirMechanicsUtils.getUserService().getUserIDByURI(getDirectoryURI());
			}
			else
			{
				IThingID groupID = DirMechanicsUtils.getUserService().getGroupIDByURI(getDirectoryURI());
				// With no portal group for this URI yet, one is initialized from this view and its
				// directory service.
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
			IThingID principalID = getDirectoryPrincipalID();
			// A user not yet initialized has no principal ID. The directory URI is returned and
			// m_uri stays null, so the lookup is retried on the next call.
			if (principalID == null)
			{
				return getDirectoryURI();
			}
			m_uri = cloneURI(DirectoryTools.constructDirectoryURI(m_dirServiceID, principalID, getType()));
		}
		return m_uri;
	}

	public Object getProperty(String name) throws PortalException
	{
		// The fixed names match in any case, so "DN" returns getDN(). Any other name falls through
		// to ObjectUtil on the model.
		if ("type".equalsIgnoreCase(name))
			return "principal";
		if ("uid".equalsIgnoreCase(name))
			return getUID();
		if ("uri".equalsIgnoreCase(name))
			return getURI();
		if ("dn".equalsIgnoreCase(name))
			return getDN();
		if ("name".equalsIgnoreCase(name))
			return getName();
		if ("email".equalsIgnoreCase(name))
			return getEmail();
		if ("directoryURI".equalsIgnoreCase(name))
			return getDirectoryURI();
		if ("directoryServiceName".equalsIgnoreCase(name))
			return getDirectoryServiceName();
		// Reported as not editable.
		if ("editable".equalsIgnoreCase(name))
			return Boolean.FALSE;
		return ObjectUtil.getProperty(m_model, name);
	}

	public Map<String, Object> getProperties() throws PortalException
	{
		// getURI runs first, so for a group this call may create the portal group.
		return getDirService().getAttributes(getURI());
	}

	public Collection<String> getPropertyNames() throws PortalException
	{
		return getDirService().getAttributeNames(getType(), null);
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
		if (!(obj instanceof ExtDirPrincipalView))
		{
			return false;
		}
		ExtDirPrincipalView other = (ExtDirPrincipalView) obj;
		// DNs are compared ignoring case, and two null DNs match because both become "null".
		// hashCode lowercases in the same way.
		return m_model.getType() == other.m_model.getType() && String.valueOf(m_dn).equalsIgnoreCase(String.valueOf(other.m_dn))
				&& m_dirServiceID.equals(other.m_dirServiceID);
	}

	public int hashCode()
	{
		// Only the DN is hashed. Views that are equal have DNs equal ignoring case, so they get
		// the same hash.
		return String.valueOf(m_dn).toLowerCase().hashCode();
	}

	public String toString()
	{
		return "dn = [" + m_dn + "]; name = [" + m_model.getName() + "]; type = [" + m_model.getType() + "]";
	}
}
