package com.talrero.portal.portlet.wm_xt_ldapqueryprovider.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapqueryprovider.LdapqueryproviderThing;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirQueryProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.role.RoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Role provider whose membership is decided by an LDAP query against a configured directory service.
 */
public class LdapQueryProvider extends RoleProvider {
	private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] { "directory", "ldapdirsvc" });
	private static final String OBJECT_CLASS = "objectclass"; //$NON-NLS-1$

	/**
	 * Constructor used internally.
	 * 
	 * @param roleProviderID The IThingID identifying this object.
	 */
	public LdapQueryProvider(IThingID roleProviderID) {
		super(roleProviderID);
	}

	/**
	 * Indicate that role provider is being shut down.
	 */
	@Override
	protected void onShutdown() {
	}

	/**
	 * Initialize role provider.
	 * 
	 * @throws PortalException if an error occurs trying to initialize
	 */
	@Override
	protected void onInitialize() throws PortalException {
	}

	@SuppressWarnings("unused")
	@Override
	public boolean isMemberOfRole(IURI principalURI, IDirRole dirRole) throws PortalException {

		IThingID ldapQueryRoleID = getImplementationID(dirRole);

		if (ldapQueryRoleID == null) {
			return false;
		}

		LdapqueryproviderThing ldapThing = (LdapqueryproviderThing) ldapQueryRoleID.getThing();
		String ldapDirServiceID = ldapThing.getLdapDirServiceID();
		String ldapQuery = ldapThing.getLdapQuery();
		boolean isSimple = ldapThing.getIsSimpleQuery();
		// Any principal type other than "groups", in any case, including null, counts as users
		// (0).
		int type = "groups".equalsIgnoreCase(ldapThing.getPrincipalType()) ? IDirConstants.GROUP_TYPE : IDirConstants.USER_TYPE; //$NON-NLS-1$

		// An unset directory service or query means no one is a member, not an error.
		if (StringTools.isEmpty(ldapDirServiceID) || StringTools.isEmpty(ldapQuery)) {
			return false;
		}

		IThingID dirServiceID = (IThingID) PortalSystem.getPortalSystem().acquireURI(ldapDirServiceID);

		if (dirServiceID == null) {
			return false;
		}

		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

		IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);

		if (dirService == null) {
			return false;
		}

		IDirQueryProvider dirQueryProvider = dirService.getDirQueryProvider();

		// A simple query is only an attribute condition; it is wrapped together with the
		// objectclass of the principal type before the ID is added.
		if (isSimple) {
			ldapQuery = generateQueryForAttributeQuery(dirService, ldapQuery, type);
		}

		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

		if (null == dirPrincipal) {
			logger.info("Principal [{}] doesn't exist", principalURI); //$NON-NLS-1$
			return false;
		}

		// type 2 is a role principal
		if (dirPrincipal.getType() == IDirConstants.ROLE_TYPE) {
			if (logger.isDebugEnabled())
				logger.debug("Principal [{}] is another role, so it can not be a member of role {}", principalURI, //$NON-NLS-1$
						dirRole.getDN());
			return false;
		}

		if (null == dirPrincipal.getDirectoryServiceName()) {
			logger.info("Principal [" + principalURI + "] doesn't have a directory service name."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// Only principals from the same directory service as the role's query can match, because
		// the search runs only in that service.
		if (!dirPrincipal.getDirectoryServiceName().equals(dirService.getDirConfig().getDirectoryName())) {
			return false;
		}

		ldapQuery = addIDtoFilter(dirService, dirPrincipal, ldapQuery, type);

		if (logger.isDebugEnabled()) {
			logger.debug("Trying to find out whether principal [" + dirPrincipal.getDN() + "] belongs to role [" //$NON-NLS-1$ //$NON-NLS-2$
					+ dirRole.getDN() + "] for dir service [" + dirPrincipal.getDirectoryServiceName() //$NON-NLS-1$
					+ "dirService.getDirConfig().getDirectoryName()"); //$NON-NLS-1$
			logger.debug("ldapQuery = " + ldapQuery);  //$NON-NLS-1$
		}

		// Membership means the search, narrowed to this principal's ID, returns at least one
		// entry.
		IDirPrincipalList dirPrincipalList = dirQueryProvider.searchRaw(type, ldapQuery);

		if (dirPrincipalList != null) {
			if (!dirPrincipalList.isEmpty()) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Builds an LDAP filter from a simple attribute query by combining it with the object class of the configured
	 * principal type (users or groups).
	 * 
	 * @param dirService
	 * @param query
	 * @param type
	 * @return
	 * @throws PortalException
	 */
	private String generateQueryForAttributeQuery(IDirService dirService, String query, int type)
			throws PortalException {
		IDirConfig dirConfig = dirService.getDirConfig();
		String objectClass;

		// e.g. type 0 and query "mail=*@x" with the default class give
		// "(&(objectclass=person)(mail=*@x))"; a blank query gives just the objectclass test.
		if (IDirConstants.USER_TYPE == type) {
			objectClass = dirConfig.getPropertyAsString("userObjectClass", "person"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			objectClass = dirConfig.getPropertyAsString("groupObjectClass", "groupofuniquenames"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		StringBuffer buffer = new StringBuffer(256);

		buffer.append("(&"); //$NON-NLS-1$
		buffer.append("(").append(OBJECT_CLASS).append("=").append(objectClass).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		if (StringUtils.isNotBlank(query)) {
			query = query.trim();
			// A query that already starts with "(" is taken as a complete filter and not wrapped
			// again.
			if (query.startsWith("(")) { // $NON-NLS-1$
				buffer.append(query);
			} else {
				buffer.append("(").append(query).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		buffer.append(")"); //$NON-NLS-1$

		return buffer.toString();
	}

	/**
	 * Adds the id of the principal to the given LDAP filter, so that a search with the resulting filter only matches
	 * when the principal satisfies the role's query.
	 * 
	 * @param dirService
	 * @param dirPrincipal
	 * @param query
	 * @param type
	 * @return
	 * @throws PortalException
	 */
	private String addIDtoFilter(IDirService dirService, IDirPrincipal dirPrincipal, String query, int type)
			throws PortalException {
		IDirConfig dirConfig = dirService.getDirConfig();
		String id;

		if (IDirConstants.USER_TYPE == type) {
			id = dirConfig.getPropertyAsString("userID", "cn"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			id = dirConfig.getPropertyAsString("groupID", "cn"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		StringBuffer buffer = new StringBuffer(256);
		Object idObject = dirPrincipal.getProperty(id);
		// If the attribute is absent, String.valueOf gives "null", and that text is searched for.
		String idValue = String.valueOf(idObject);
		if (idObject instanceof Object[]) {
			Object[] idObjects = (Object[]) idObject;
			logger.warn("userID attribute [" + id + "] has " + idObjects.length + " values. Only use the first value. For better match, please config a userID attribute with unique value. ");
			// A multi-valued ID uses only the first value; an empty array throws here.
			idValue = String.valueOf(idObjects[0]);
		}
		// Only the ID value is escaped; the query is configured text and goes in as written.
		buffer.append("(&").append("(").append(id).append("=").append(escapeFilterValue(idValue)).append(")"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		// e.g. id cn=bob with query "dept=x" gives "(&(cn=bob)(dept=x))", and with "(dept=x)"
		// gives "(&(cn=bob)(dept=x))" as well.
		boolean isQueryWrapped = query.startsWith("("); //$NON-NLS-1$

		if (!isQueryWrapped) {
			buffer.append("("); //$NON-NLS-1$
		}

		buffer.append(query);

		buffer.append(")"); //$NON-NLS-1$

		if (!isQueryWrapped) {
			buffer.append(")"); //$NON-NLS-1$
		}

		return buffer.toString();
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP filter value.
	 */
	private static String escapeFilterValue(String value) {
		// Escapes as in RFC 4515, e.g. "a*b" becomes "a\2ab", so a value cannot widen or change
		// the filter.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				escaped.append("\\5c"); //$NON-NLS-1$
				break;
			case '*':
				escaped.append("\\2a"); //$NON-NLS-1$
				break;
			case '(':
				escaped.append("\\28"); //$NON-NLS-1$
				break;
			case ')':
				escaped.append("\\29"); //$NON-NLS-1$
				break;
			case '\0':
				escaped.append("\\00"); //$NON-NLS-1$
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
