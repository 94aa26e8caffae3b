/*
 * Lists, deletes and maps certificates stored as portal things of the wm_xt_x509_cert type.
 * Listing asks the default meta context for every thing of that type and copies three string
 * properties into immutable Certificate values. Deletion and mapping turn a certificate ID back
 * into a thing ID and act through that thing's basic mechanics. Mapping looks the user up by name
 * in the session the manager was built with, initializes the user's portal object and makes it the
 * certificate's owner. Portal failures are rethrown as unchecked DirectoryExceptions.
 */
package com.talrero.sc.directory.cert.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectorySession;
import com.talrero.sc.directory.cert.CertificateMapping;
import com.talrero.sc.directory.cert.ICertificate;
import com.talrero.sc.directory.cert.ICertificateManager;
import com.talrero.sc.directory.cert.ICertificateMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificates are the portal items of type wm_xt_x509_cert. A certificate is mapped to a user by
 * making the user the owner of the certificate item.
 */
public class CertificateManager implements ICertificateManager, ICertificateMapper
{
	public static final String CERTIFICATE_XTYPE = "wm_xt_x509_cert";

	private final IDirectorySession m_session;

	public CertificateManager(IDirectorySession session)
	{
		m_session = session;
	}

	public List<ICertificate> listCertificates()
	{
		List<ICertificate> result = new ArrayList<ICertificate>();
		try
		{
			IMetaContext mc = getMetaContext();
			int xtypeID = mc.getXTypeService().getXTypeID(CERTIFICATE_XTYPE);
			IThingIDList ids = mc.getQueryService().getSystemThingQuery().listThingsByXType(xtypeID, 0, -1);
			// A null ID list, or a null list inside it, leaves the result empty rather than
			// failing.
			List<IThingID> list = (ids == null) ? null : ids.getList();
			if (list != null)
			{
				for (IThingID id : list)
				{
					IThing thing = id.getThing();
					// IDs whose thing cannot be loaded are skipped, so the result can be shorter
					// than the ID list.
					if (thing != null)
					{
						// The ID is the thing's URI string, which getCertificateThingID accepts
						// back; missing properties come out as empty strings.
						result.add(new Certificate(id.toString(), property(thing, "issuerDN"),
								property(thing, "serialNumber"), property(thing, "certificateType")));
					}
				}
			}
			return result;
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public void deleteCertificate(String certificateID)
	{
		try
		{
			// An ID that does not resolve to a thing throws DirectoryException here, before any
			// mechanics are asked.
			IThingID id = getCertificateThingID(certificateID);
			getBasicMechanics(id).delete(id);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public ICertificateMapper getCertificateMapper()
	{
		return this;
	}

	/**
	 * Makes the named user the owner of the certificate. The user is initialized in the portal
	 * first when needed.
	 */
	public void addMapping(CertificateMapping mapping)
	{
		// An unknown user name gives null, which is turned into a DirectoryException before
		// anything in the portal is changed.
		IDirectoryPrincipal user = m_session.lookupPrincipalByName(mapping.getUserName(), IDirectoryPrincipal.TYPE_USER);
		if (user == null)
		{
			throw new DirectoryException("User not found: " + mapping.getUserName());
		}
		try
		{
			IURI userURI = PortalSystem.getPortalSystem().acquireURI(user.getID());
			// The user's portal object is initialized first because the owner must be its thing
			// ID, not the directory principal's URI.
			IThingID userID = DirMechanicsUtils.initializeUserWithResult(userURI);
			IThingID certID = getCertificateThingID(mapping.getCertificateID());
			getBasicMechanics(certID).setOwner(certID, userID);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	private static IThingID getCertificateThingID(String certificateID) throws PortalException
	{
		IURI uri = PortalSystem.getPortalSystem().acquireURI(certificateID);
		if (!(uri instanceof IThingID))
		{
			// Thrown directly: DirectoryException is unchecked, so it passes the callers'
			// PortalException catches unchanged.
			throw new DirectoryException("Certificate not found: " + certificateID);
		}
		return (IThingID) uri;
	}

	private static String property(IThing thing, String name) throws PortalException
	{
		Object value = ObjectUtil.getProperty(thing, name);
		// Maps null to "" so listed certificates never hold null property values.
		return (value == null) ? "" : value.toString();
	}

	private static IBasicMechanics getBasicMechanics(IThingID id) throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The mechanics are chosen for the given thing and then used for delete and setOwner.
		return (IBasicMechanics) mm.getMechanics(id);
	}

	private static IMetaContext getMetaContext()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext();
	}

	/**
	 * A certificate as listed by the manager.
	 */
	static class Certificate implements ICertificate
	{
		private final String m_id;
		private final String m_issuerDN;
		private final String m_serialNumber;
		private final String m_type;

		Certificate(String id, String issuerDN, String serialNumber, String type)
		{
			m_id = id;
			m_issuerDN = issuerDN;
			m_serialNumber = serialNumber;
			m_type = type;
		}

		public String getID()
		{
			return m_id;
		}

		public String getIssuerDN()
		{
			return m_issuerDN;
		}

		public String getSerialNumber()
		{
			return m_serialNumber;
		}

		public String getType()
		{
			return m_type;
		}
	}
}
