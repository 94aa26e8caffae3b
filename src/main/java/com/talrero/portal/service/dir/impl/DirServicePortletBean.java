package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.DBOPortletBean;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.Time;

/**
 * Portlet bean of the directory service and principal attribute provider portlets. They work on
 * the current principal: the one named by the "principalURI" property, or else the current user.
 * Edited attributes arrive as form fields named "attr_" plus the attribute name.
 */
public class DirServicePortletBean extends DBOPortletBean
{
	private static final long serialVersionUID = 2718027312096417394L;

	public static final String ATTR_PREFIX = "attr_";

	public static final int ATTR_PREFIX_LENGTH = ATTR_PREFIX.length();

	protected IURI m_currentPrincipalURI;

	/**
	 * Transient, so after deserialization this is null and getCurrentDirPrincipal looks the
	 * principal up again. The URI field is kept.
	 */
	protected transient IDirPrincipal m_currentDirPrincipal;

	@Override
	public void release()
	{
		super.release();
		// Both cached values are cleared so that the next request resolves the principal again.
		m_currentPrincipalURI = null;
		m_currentDirPrincipal = null;
	}

	/**
	 * Resolved once per request and kept until release().
	 */
	public IURI getCurrentPrincipalURI() throws PortalException
	{
		// Cached after the first call, so a change of the "principalURI" property is not seen
		// until release().
		if (m_currentPrincipalURI == null)
		{
			String uri = getPropertyAsString("principalURI");
			// A missing or empty property falls back to the current user's directory URI.
			m_currentPrincipalURI = StringTools.isEmpty(uri) ? getPortletContext().getUserDirectoryURI()
					: PortalSystem.getPortalSystem().acquireURI(uri);
		}
		return m_currentPrincipalURI;
	}

	/**
	 * Null when the directory does not know the current principal.
	 */
	protected IDirPrincipal getCurrentDirPrincipal() throws PortalException
	{
		// A null lookup result is not cached, so while the directory does not know the principal,
		// every call looks it up again.
		if (m_currentDirPrincipal == null)
		{
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			m_currentDirPrincipal = (IDirPrincipal) dirSystem.lookup(getCurrentPrincipalURI());
		}
		return m_currentDirPrincipal;
	}

	/**
	 * The portal thing of the current principal, or null when it has none.
	 */
	protected IThingID getCurrentPrincipalThingID() throws PortalException
	{
		IDirPrincipal principal = getCurrentDirPrincipal();
		return (principal == null) ? null : principal.getDirectoryPrincipalID();
	}

	/**
	 * When the portal thing of the current principal last changed, in milliseconds; -1 when the
	 * principal has no thing.
	 */
	public long getLastModifiedTime() throws PortalException
	{
		IThingID thingID = getCurrentPrincipalThingID();
		// A missing thing and a missing date both end in -1.
		Time modified = (thingID == null || thingID.getThing() == null) ? null : thingID.getThing().getLastModifiedDate();
		return (modified == null) ? -1 : modified.getTime();
	}

	/**
	 * When the portal thing of the current principal was created, in milliseconds; -1 when the
	 * principal has no thing.
	 */
	public long getCreatedTime() throws PortalException
	{
		IThingID thingID = getCurrentPrincipalThingID();
		Time created = (thingID == null || thingID.getThing() == null) ? null : thingID.getThing().getCreationDate();
		return (created == null) ? -1 : created.getTime();
	}
}
