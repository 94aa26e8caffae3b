/*
 * Represents one directory user (type 0) or group (type 1) read from a database directory service.
 * The constructor reads only the ID column from a result row, and everything else is loaded
 * lazily. Most getters call init, which runs the configured lookup-by-ID query with m_name
 * substituted for {uid} and passes the first row to load. load reads the DN and email and copies
 * each non-empty column into a map keyed by lowercase column name. Directory URIs and the portal
 * principal ID are then derived from the DN and cached in fields. Subclasses override load, call
 * super.load first and read their own columns only if m_infoLoaded was set.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.view;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.resources.DbdirsvcResources;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirConfig;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirService;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.init.impl.InitializableGroup;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbDirPrincipalView implements IDirPrincipal, IDirConstants {
	private static final long serialVersionUID = -8548113925479022833L;
	
	/**
	 * The logger is transient, so readResolve recreates it after deserialization; m_dirService is
	 * also transient and is looked up again by getDirService.
	 */
	private transient Logger logger = LoggingUtils.getLogger(this.getClass(),
			new String[] { "directory", "dbdirsvc" });

	int m_type = 0;
	IThingID m_directoryPrincipalID = null;
	IURI m_directoryURI = null;
	IURI m_uri = null;
	IThingID m_dirServiceThingID = null;
	transient DbDirService m_dirService = null;
	boolean m_infoLoaded = false;
	String m_dn = null;
	String m_name = null;
	String m_email = null;
	String m_uid = null;

	/**
	 * load stores keys lowercased and getProperty looks up name.toLowerCase(), so lookups in this
	 * map ignore case.
	 */
	Map<String, Object> m_properties = new TreeMap<String, Object>();

	private Object readResolve() {
		logger = LoggerFactory.getLogger(this.getClass());
		return this;
	}

	public DbDirPrincipalView(DbDirService dirService, int type, ResultSet rs) throws PortalException {
		m_type = type;
		m_dirService = dirService;
		m_dirServiceThingID = dirService.getDirectoryServiceThing().getThingID();

		final DbDirConfig dbDirConfig = (DbDirConfig) m_dirService.getDirConfig();
		// Type 0 selects the configured user ID column; any other type selects the group ID
		// column.
		String idAttribName = (m_type == 0 ? dbDirConfig.getUserID() : dbDirConfig.getGroupID());
		try {
			// m_name is the only value read here; init later puts it into the lookup query, and
			// equals and hashCode compare it.
			m_name = rs.getString(idAttribName);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			throw new PortalException(DbdirsvcResources.class,
					"POP.012.0005.wm_xt_dbdirsvc", new Object[] { idAttribName });
		}
	}

	protected DbDirService getDirService() throws PortalException {
		// After deserialization the transient service is null, so it is fetched again from the
		// directory system by the stored thing ID.
		if (m_dirService == null) {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			m_dirService = (DbDirService) dirSystem.getDirectoryServiceFromThingID(m_dirServiceThingID);
		}
		return m_dirService;
	}

	public IURI getDirectoryURI() throws PortalException {
		init();

		if (m_directoryURI == null) {
			// Built from m_dn, which is why init must run first; the result is cloned before it is
			// cached.
			IURI directoryURI = DirectoryTools.constructDirectoryURI(getDirectoryServiceThingID(), m_dn, m_type);
			m_directoryURI = cloneURI(directoryURI);
		}
		return m_directoryURI;
	}

	public IThingID getDirectoryPrincipalID() throws PortalException {
		init();

		if (m_directoryPrincipalID == null) {
			// Interning gives all threads the same lock object for the same URI string, so
			// concurrent views of one principal run the lookup and any group creation one at a
			// time.
			String directoryURI = getDirectoryURI().toString().intern();
			synchronized (directoryURI) {
				IThingID thingID = null;
				if (0 == m_type) {
					thingID = DirMechanicsUtils.getUserService().getUserIDByURI(getDirectoryURI());
				} else {
					thingID = DirMechanicsUtils.getUserService().getGroupIDByURI(getDirectoryURI());
					// A group the user service does not yet know is initialized from this view;
					// users are never created here, so a user's ID can stay null.
					if (thingID == null) {
						thingID = DirMechanicsUtils.getUserService().initializeGroup(
								new InitializableGroup(this, getDirService(), false));
					}
				}
				m_directoryPrincipalID = thingID;
			}
		}
		return m_directoryPrincipalID;
	}

	public IThingID getDirectoryServiceThingID() throws PortalException {
		return (IThingID) getDirService().getURI();
	}

	public String getDirectoryServiceName() throws PortalException {
		return getDirectoryServiceThingID().getThing().getName();
	}

	public String getDN() throws PortalException {
		init();

		return m_dn;
	}

	public int getType() throws PortalException {
		return m_type;
	}

	public String getName() throws PortalException {
		return m_name;
	}

	public String getEmail() throws PortalException {
		init();

		return m_email;
	}

	public IURI getURI() throws PortalException {
		init();

		if (m_uri == null) {
			IThingID userID = getDirectoryPrincipalID();
			// Prefers the portal principal ID; when none exists the URI is built from the DN
			// instead.
			IURI uri = (userID != null)
					? DirectoryTools.constructDirectoryURI(getDirectoryServiceThingID(), userID, m_type)
					: DirectoryTools.constructDirectoryURI(getDirectoryServiceThingID(), m_dn, m_type);
			m_uri = cloneURI(uri);
		}
		return (m_uri != null) ? m_uri : m_directoryURI;
	}

	public String getUID() {
		if (m_uid == null) {
			try {
				// Any failure while reading the DN or deriving the UID leaves m_uid null, so the
				// principal name is used.
				m_uid = DirectoryTools.getUID((String) getProperty("dn"));
			} catch (Exception ex) {
				// ignored, falls back to the principal name below
			}
			if (m_uid == null)
				m_uid = m_name;
		}

		return m_uid;
	}

	public String getShortID() throws PortalException {
		IThingID dirPrincipalID = getDirectoryPrincipalID();
		// Returns an empty string rather than null when no portal principal ID exists.
		return (dirPrincipalID != null) ? String.valueOf(dirPrincipalID.getDbID()) : "";
	}

	public Object getProperty(String name) throws PortalException {
		init();

		// "type" and "editable" get fixed answers. Other names are tried as bean properties of
		// this object first, then in the column map, so a column is returned only when the bean
		// lookup yields null.
		if ("type".equalsIgnoreCase(name))
			return "principal";
		else if ("editable".equalsIgnoreCase(name))
			return Boolean.FALSE;
		Object result = ObjectUtil.getProperty(this, name);
		if (result == null)
			result = m_properties.get(name.toLowerCase());
		return result;
	}

	public Map<String, Object> getProperties() throws PortalException {
		return getDirService().getAttributes(this.getURI());
	}

	public Collection<String> getPropertyNames() throws PortalException {
		return getDirService().getAttributeNames(m_type, null);
	}

	protected void init() throws PortalException {
		// m_infoLoaded is set only at the end of a successful load, so a failed load makes the
		// next call query again.
		if (m_infoLoaded)
			return;

		final DbDirConfig dbDirConfig = (DbDirConfig) getDirService().getDirConfig();
		String query = (m_type == 0) ? dbDirConfig.getQueryLookupUserByID()
				: dbDirConfig.getQueryLookupGroupByID();

		ISqlWorker worker = null;
		try {
			worker = DataManager.createWorker(dbDirConfig.getDatasource());
			// The name is SQL-escaped, and '$' is escaped too, because a bare '$' in a regex
			// replacement string would be read as a group reference.
			ResultSet rs = DbDirService.executeQuery(worker, query, new String[] { "\\{uid\\}" }, //$NON-NLS-1$
					new String[] { DbDirService.escapeSpecialChars(DbDirService.sqlEscape(m_name), "\\$") }); //$NON-NLS-1$
			// Only the first row is used; no row means the ID is unknown, and the resulting
			// exception is wrapped again by the catch below.
			if (rs.next()) {
				load(rs, true);
			} else {
				throw new PortalException(DbdirsvcResources.class,
						"POP.012.0010.wm_xt_dbdirsvc", new Object[] { m_name });
			}
		} catch (Exception e) {
			throw new PortalException(e);
		} finally {
			// The worker is released on every path, including the not-found case.
			if (worker != null)
				worker.release();
		}
	}

	public void load(ResultSet rs, boolean completeInfo) throws Exception {
		boolean hasDNAttribute = getDirService().hasDNAttribute(m_type, rs);
		// With completeInfo, a row without the DN column is an error; without it the method
		// returns quietly and m_infoLoaded stays false.
		if (completeInfo && !hasDNAttribute) {
			String dnAttrib = getDirService().getDnAttributeName(m_type);
			throw new PortalException(DbdirsvcResources.class, "POP.012.0005.wm_xt_dbdirsvc",
					new Object[] { dnAttrib });
		}

		if (!hasDNAttribute)
			return;

		final DbDirConfig dirConfig = (DbDirConfig) getDirService().getDirConfig();
		if (m_type == 0) {
			// The DN is required, so getValue throws if it is empty; the email is optional.
			m_dn = DirectoryTools.normalizeDN(getValue(rs, dirConfig.getUserDN(), true));
			m_email = getValue(rs, dirConfig.getUserEmail(), false);
		} else if (m_type == 1) {
			m_dn = DirectoryTools.normalizeDN(getValue(rs, dirConfig.getGroupDN(), true));
			m_email = getValue(rs, dirConfig.getGroupEmail(), false);
		}

		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String value = rs.getString(i);
			// Empty and NULL columns are skipped, so getProperty returns null for them rather than
			// an empty string.
			if (StringTools.notEmpty(value) && !rs.wasNull()) {
				String caption = meta.getColumnName(i);
				m_properties.put(caption.toLowerCase(), value);
			}
		}

		// Set last, so an exception anywhere above leaves the view unloaded.
		m_infoLoaded = true;
	}

	protected String getValue(ResultSet rs, String attribName, boolean required) throws PortalException {
		String result = "";
		try {
			// The upper-cased column name is tried only when this lookup throws, not when it
			// returns an empty value. A non-required attribute returns whatever was read: an empty
			// string, or the empty or null value.
			result = rs.getString(attribName);
			if (StringTools.notEmpty(result) && !rs.wasNull())
				return result;
		} catch (SQLException e) {
			try {
				result = rs.getString(attribName.toUpperCase());
				if (StringTools.notEmpty(result) && !rs.wasNull())
					return result;
			} catch (SQLException e2) {
				// nothing to do
			}
		}

		if (required)
			throw new PortalException(DbdirsvcResources.class, "POP.012.0005.wm_xt_dbdirsvc",
					new Object[] { attribName });
		else
			return result;
	}

	private IURI cloneURI(IURI uri) throws PortalException {
		try {
			return (IURI) uri.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new PortalException(cnse);
		}
	}

	public boolean equals(Object obj) {
		if (obj instanceof DbDirPrincipalView) {
			DbDirPrincipalView test = (DbDirPrincipalView) obj;
			// DN comparison is null-safe, but m_name is assumed non-null here; hashCode uses only
			// type and name, which equal objects always share.
			return ((m_type == test.m_type) && m_name.equals(test.m_name)
					&& (m_dn == null ? test.m_dn == null : m_dn.equals(test.m_dn)));
		}
		return false;
	}

	public int hashCode() {
		// For example, a group (type 1) named "admins" hashes to 31 + "admins".hashCode().
		return 31 * m_type + (m_name == null ? 0 : m_name.hashCode());
	}
}
