/*
 * A read-only principal view over one LDAP entry, with its DN, type, id, name and email fixed at
 * construction. The directory URI, portal thing ID and portal URI are resolved lazily and cached.
 * getURI depends on getDirectoryPrincipalID, which depends on getDirectoryURI. Property lookup
 * checks fixed names first, then the entry's attributes, then the directory service. Equality and
 * hashing use the DN without regard to case, while natural order uses the surname attribute. The
 * entry and logger are transient, so a deserialized view has no entry.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.view;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapTools;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.init.impl.InitializableGroup;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LdapDirPrincipalView
 */
public abstract class LdapDirPrincipalView implements IDirPrincipal, IDirConstants, Comparable<LdapDirPrincipalView> {

	private static final long serialVersionUID = 3382313476330699287L;

	private transient Logger logger = LoggingUtils.getLogger(this.getClass() ,new String[]{"directory", "ldapdirsvc"});


	/**
	 * This logger is made by LoggerFactory without the directory categories that the field
	 * initializer uses.
	 */
	private Object readResolve() {
		// When this object is deserialized, re-initialize the logger
		logger = LoggerFactory.getLogger(this.getClass());
		return this;
	}

	protected transient LDAPEntry m_ldapEntry;
	protected IThingID m_directoryPrincipalID;
	protected IThingID m_directoryServiceThingID;
	protected IURI m_uri;
	protected IURI m_directoryURI;
	protected String m_dn;
	/**
	 * Type 0 is resolved as a user in getDirectoryPrincipalID, and any other value as a group.
	 */
	protected int m_type;
	protected String m_name;
	protected String m_email;
	protected String m_uid;

	protected LdapDirPrincipalView(
			LDAPEntry ldapEntry,
			IThingID directoryServiceThingID,
			String dn,
			int type,
			String id,
			String name,
			String email) {

		m_ldapEntry = ldapEntry;
		m_directoryServiceThingID = directoryServiceThingID;
		m_dn = dn;
		m_type = type;
		m_uid = id;
		m_name = name;
		m_email = email;

		// m_directoryURI has not been set yet, so m_uri starts null and getURI resolves it on
		// first use.
		m_uri = m_directoryURI;
	}

	public LDAPEntry getLdapEntry() {
		return m_ldapEntry;
	}

	public IURI getDirectoryURI() throws PortalException {
		if (m_directoryURI == null) {
			IURI directoryURI = DirectoryTools.constructDirectoryURI(
					m_directoryServiceThingID,
					m_dn,
					m_type);

			// The cached value is a clone, a separate object from the one DirectoryTools returned.
			m_directoryURI = cloneURI(directoryURI);
		}

		return m_directoryURI;
	}

	public IThingID getDirectoryPrincipalID() throws PortalException {

		// The ID is also resolved again when its thing no longer resolves, not only when it is
		// null.
		if (m_directoryPrincipalID == null || m_directoryPrincipalID.getThing() == null) {
			// the interned URI string serves as a lock per principal
			String directoryURI = getDirectoryURI().toString().intern();
			IThingID thingID = null;
			// The interned string is shared by every caller with the same URI. Lookup and group
			// creation for one principal therefore run one at a time, and a second caller finds
			// the group the first one created.
			synchronized (directoryURI) {
				if (0 == m_type) {
					thingID = DirMechanicsUtils.getUserService().getUserIDByURI(getDirectoryURI());
				} else {
					thingID = DirMechanicsUtils.getUserService().getGroupIDByURI(getDirectoryURI());
					if (thingID == null) {
						// A group unknown to the portal is created from this view. A user that is
						// not found leaves the ID null.
						thingID = DirMechanicsUtils.getUserService().initializeGroup(new InitializableGroup(this, getDirService(), false));
					}
				}
			}
			m_directoryPrincipalID = thingID;
		}

		return m_directoryPrincipalID;
	}

	public IThingID getDirectoryServiceThingID() throws PortalException {
		return m_directoryServiceThingID;
	}

	public String getDirectoryServiceName() throws PortalException {
		return getDirectoryServiceThingID().getThing().getName();
	}

	public String getDN() throws PortalException {
		return m_dn;
	}

	public int getType() throws PortalException {
		return m_type;
	}

	public String getName() throws PortalException {
		return m_name;
	}

	public String getEmail() throws PortalException {
		return m_email;
	}

	public IURI getURI() throws PortalException {

		if (m_uri == null) {

			// Resolving the ID also fills m_directoryURI, so the fallback below has a value.
			IThingID userID = getDirectoryPrincipalID();

			if (userID != null) {
				IURI uri = DirectoryTools.constructDirectoryURI(
						m_directoryServiceThingID,
						userID,
						m_type);

				m_uri = cloneURI(uri);
			}
		}

		// Falls back to the directory URI when the principal has no portal ID, and that fallback
		// is not cached in m_uri.
		return m_uri != null ? m_uri : m_directoryURI;
	}

	public String getUID() {
		if (m_uid == null) {
			try {
				// Any failure, including a failed service lookup in getProperty, is ignored, and
				// the name is used instead.
				m_uid = DirectoryTools.getUID((String) getProperty("dn"));
			}
			catch (Exception e) {
				// do nothing
			}

			if (m_uid == null) {
				m_uid = m_name;
			}
		}

		return m_uid;
	}

	public String getShortID() throws PortalException {
		IThingID dirPrincipalID = getDirectoryPrincipalID();
		// Gives an empty string, not null, when no portal ID could be resolved.
		return dirPrincipalID != null ? String.valueOf(dirPrincipalID.getDbID()) : "";
	}

	/**
	 * Look in the LDAP entry for a single matching property, falling back to the
	 * directory service.
	 *
	 * @param name The name of the property. Must not be <code>null</code>.
	 *
	 * @return The value of the property.
	 *
	 * @throws PortalException
	 */
	public Object getProperty(String name) throws PortalException {

		// The service is looked up even for the fixed names below, so a failed lookup throws even
		// for "name".
		IDirService dirService = getDirService();

		if ("type".equalsIgnoreCase(name)) {
			return "principal";
		}

		if ("name".equalsIgnoreCase(name)) {
			return getName();
		}

		if ("email".equalsIgnoreCase(name)) {
			return getEmail();
		}

		if ("dn".equalsIgnoreCase(name)) {
			return getDN();
		}

		if ("directoryServiceName".equalsIgnoreCase(name)) {
			return getDirectoryServiceName();
		}

		if ("uri".equalsIgnoreCase(name)) {
			return getURI();
		}

		if ("directoryURI".equalsIgnoreCase(name)) {
			return getDirectoryURI();
		}

		if ("uid".equalsIgnoreCase(name)) {
			return getUID();
		}

		if ("shortID".equalsIgnoreCase(name)) {
			return getShortID();
		}

		if ("editable".equalsIgnoreCase(name)) {
			return Boolean.FALSE;
		}

		// Any other name is read from the entry first. Only when the entry lacks the attribute
		// does the directory service answer, keyed by the directory URI.
		LDAPAttribute ldapAttribute = LdapTools.getAttribute(m_ldapEntry, name);
		return ldapAttribute == null ? dirService.getAttribute(getDirectoryURI(), name) : LdapTools.getAttributeComplex(ldapAttribute);
	}

	/**
	 * Retrieve a map of DirPrincipal properties. Not useful for searching.
	 *
	 * @see com.talrero.portal.service.dir.IDirPrincipal#getProperties()
	 */
	public Map<String, Object> getProperties() throws PortalException {
		// Read from the directory service by the portal URI, not from the cached entry.
		return getDirService().getAttributes(getURI());
	}

	public Collection<String> getPropertyNames() throws PortalException {
		return getDirService().getAttributeNames(getType(), null);
	}

	public boolean equals(Object obj) {

		if (obj instanceof LdapDirPrincipalView == false) {
			return false;
		}

		LdapDirPrincipalView ldapDirPrincipalView = (LdapDirPrincipalView)obj;
		// Equality compares dns ignoring case, and hashCode uses the hash of the lower-cased dn.
		return m_dn.equalsIgnoreCase(ldapDirPrincipalView.m_dn);
	}

	public int hashCode() {
		// Locale.ROOT keeps the lowercasing, and so the hash, the same under any default locale.
		return m_dn.toLowerCase(Locale.ROOT).hashCode();
	}

	/**
	 * Clone a portal URI.
	 *
	 * @param uri The uri to clone.
	 * @return A clone of the uri.
	 * @throws PortalException
	 */
	private IURI cloneURI(IURI uri) throws PortalException {
		try {
			return (IURI) uri.clone();
		}
		catch (CloneNotSupportedException e) {
			// A URI that cannot be cloned surfaces as a PortalException to every lazy getter.
			throw new PortalException(e);
		}
	}

	private IDirService getDirService() throws PortalException {
		// Looked up on every call and not cached, so it reflects the current directory system.
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		return dirSystem.getDirectoryServiceFromThingID(m_directoryServiceThingID);
	}

	public String toString () {

		StringBuffer sb = new StringBuffer();
		String dirServiceName = null;

		try {
			// A failed name lookup is logged at info and printed as null, so toString itself never
			// throws here.
			dirServiceName =
				(m_directoryServiceThingID == null) ?
						null : m_directoryServiceThingID.getThing().getName();
		} catch (MetaException e) {
			logger.info(e.getMessage(), e);
		}

		// Lazily resolved fields are printed as stored, so uri shows null until getURI has set it.
		sb.append("dn = [").append(m_dn).append("]; ")
		.append("email = [").append(m_email).append("]; ")
		.append("name = [").append(m_name).append("]; ")
		.append("type = [").append(m_type).append("]; ")
		.append("uid = [").append(m_uid).append("]; ")
		.append("uri = [").append(m_uri).append("]; ")
		.append("directory service = [").append(dirServiceName)
		.append("]; ");

		return sb.toString();
	}

	public int compareTo(LdapDirPrincipalView entry) {
		// Only the first value of "sn" is compared, with case counted.
		LDAPAttribute  attribute1 =  m_ldapEntry.getAttribute("sn");
		LDAPAttribute  attribute2 =  entry.m_ldapEntry.getAttribute("sn");
		if (attribute1 != null && attribute2 != null) {
			String sn1 = attribute1.getStringValueArray()[0];
			String sn2 = attribute2.getStringValueArray()[0];
			return sn1.compareTo(sn2);
		} else if (attribute1 != null && attribute2 == null) {
			// An entry with a surname sorts after one without, the opposite of the name
			// comparator, which puts missing names last.
			return +1;
		} else if (attribute1 == null && attribute2 != null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Assume directory is disabled if something goes wrong.
	 */
	public boolean isDirectoryServiceEnabled() {

		IDirService service = null;

		try {
			service = getDirService();
		} catch (PortalException e) {
			logger.warn(e.getLocalizedMessage());
		}

		// A failed or null service lookup counts as disabled.
		if (service != null) {
			return service.isEnabled();
		}

		return false;
	}
}
