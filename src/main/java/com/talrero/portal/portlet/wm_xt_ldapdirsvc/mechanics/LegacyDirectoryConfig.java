package com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * A class which is used to provide a staging point for an LDAP service
 * configuration element.
 */
public class LegacyDirectoryConfig implements Serializable
{


	/**
	 * Tag value which contains the base dn
	 */
	public static final String BASEDN_TAG = "BASEDN";

	/**
	 * Tag value which contains the user dn
	 */
	public static final String USERDN_TAG = "USERDN";

	/**
	 * Tag value which contains the group dn
	 */
	public static final String GROUPDN_TAG = "GROUPDN";

	/**
	 * Tag value which contains old version of the user dn
	 */
	public static final String USERDN_OLD_TAG = "USERS";

	/**
	 * Tag value which contains old version of the group dn
	 */
	public static final String GROUPDN_OLD_TAG = "GROUPS";

	/**
	 * Tag value which encloses the attribute mapping of the directory
	 */
	public static final String ATTRIBUTEMAP_TAG = "ATTRIBUTEMAP";

	/**
	 * Tag value used to identify user attributes
	 */
	public static final String USER_TAG = "USER";

	/**
	 * Tag value used to identify group attributes
	 */
	public static final String GROUP_TAG = "GROUP";

	/**
	 * Tag value used to identify organization attributes
	 */
	public static final String ORGANIZATION_TAG = "ORGANIZATION";

	/**
	 * Tag value used to identify global attributes
	 */
	public static final String GLOBAL_TAG = "GLOBAL";

	/**
	 * Name of name attribute
	 */
	public static final String ATTR_NAME = "name";

	/**
	 * Name of value attribute
	 */
	public static final String ATTR_VALUE = "value";

	/**
	 * Name of relative attribute
	 */
	public static final String ATTR_RELATIVE = "relative";

	/**
	 * Name of class attribute
	 */
	public static final String ATTR_CLASS = "class";

	/**
	 * Identifies the user object class
	 */
	public static final String USER_IDENTIFIER = "USER_IDENTIFIER";

	/**
	 * Identifies the group object class
	 */
	public static final String GROUP_IDENTIFIER = "GROUP_IDENTIFIER";

	/**
	 * Identifies the organization object class
	 */
	public static final String ORGANIZATION_IDENTIFIER = "ORGANIZATION_IDENTIFIER";

	/**
	 * Identifies the object class
	 */
	public static final String OBJECTCLASS = "OBJECTCLASS";

	/**
	 * Identifies the sort property
	 */
	public static final String SORT_TAG = "SORT";

    /**
     * Identifies timeout seconds for a search
     */
    public static final String SEARCH_TIMEOUT_SECS_TAG = "SEARCH_TIMEOUT_SECS";

    /**
     * Identifies the search order
     */
    public static final String SEARCH_ORDER_TAG = "SEARCH_ORDER_TAG";

	/**
	 * Identifies the id property
	 */
	public static final String ID_TAG = "ID";

	/**
	 * Identifies the uuid property
	 */
	public static final String UUID_TAG = "UUID";

	/**
	 * Identifies the first name property
	 */
	public static final String FIRST_TAG = "FIRST";

	/**
	 * Identifies the last name property
	 */
	public static final String LAST_TAG = "LAST";

	/**
	 * Identifies the mail property
	 */
	public static final String MAIL_TAG = "MAIL";

	/**
	 * Identifies the distinguished name property
	 */
	public static final String DN_TAG = "DN";

	/**
	 * Identifies the prefix property
	 */
	public static final String PREFIX_TAG = "PREFIX";

	/**
	 * Identifies the postfix property
	 */
	public static final String POSTFIX_TAG = "POSTFIX";

	/**
	 * Identifies the disabled property
	 */
	public static final String DISABLED_TAG = "DISABLED";

	/**
	 * Identifies the name property
	 */
	public static final String NAME_TAG = "NAME";

	/**
	 * Identifies the members property
	 */
	public static final String MEMBERS_TAG = "MEMBERS";

	/**
	 * Identifies the dynamic property
	 */
	public static final String DYNAMIC_TAG = "DYNAMIC";

	/**
	 * Identifies the fullname property
	 */
	public static final String FULLNAME_TAG = "FULLNAME";

	/**
	 * Identifies the distinguished name property
	 */
	public static final String DISTINGUISHEDNAME_TAG = "DISTINGUISHEDNAME";

	/**
	 * Identifies the identifier property
	 */
	public static final String IDENTIFIER_TAG = "IDENTIFIER";

	/**
	 * Identifies the lastmodified property
	 */
	public static final String LASTMODIFIED_TAG = "LASTMODIFIED";

	/**
	 * Identifies the password property
	 */
	public static final String PASSWORD_TAG = "PASSWORD";

	/**
	 * Identifies the main directory
	 */
	public static final String DIRECTORY_TAG = "DIRECTORY";

	/**
	 * Identifies the custom principals set
	 */
	public static final String CUSTOMPRINCIPALS_TAG = "CUSTOMPRINCIPALS";

	/**
	 * Identifies the admin user property
	 */
	public static final String TAG_ADMIN_USER_DN = "ADMIN_USER";

	/**
	 * Identifies the everyone group property
	 */
	public static final String TAG_EVERYONE_GROUP_DN = "EVERYONE_GROUP";

	/**
	 * Identifies the guest user property
	 */
	public static final String TAG_GUEST_USER_DN = "GUEST_USER";

	/**
	 * Identifies the cache property
	 */
	public static final String CACHE_TAG = "CACHE";

	/**
	 * Identifies the cache size property
	 */
	public static final String CACHESIZE_TAG = "CACHESIZE";

	/**
	 * Identifies the cache look ahead property
	 */
	public static final String CACHELOOKAHEAD_TAG = "CACHELOOKAHEAD";

	/**
	 * Identifies the cache timeout property
	 */
	public static final String CACHETIMEOUT_TAG = "CACHETIMEOUT";

	/**
	 * Identifies the enabled property
	 */
	public static final String ATTR_ENABLED = "enabled";

	/**
	 * Identifies the classname property
	 */
	public static final String CLASSNAME_TAG = "CLASSNAME";

	/**
	 * Identifies the factory class property
	 */
	public static final String FACTORY_TAG = "FACTORY";

	/**
	 * Identifies the connection property
	 */
	public static final String CONNECTION_TAG = "CONNECTION";

	/**
	 * Identifies the context factory property
	 */
	public static final String CONTEXTFACTORY = "CONTEXTFACTORY";

	/**
	 * Identifies the provider url property
	 */
	public static final String PROVIDERURL = "PROVIDERURL";

	/**
	 * Identifies the security principal property
	 */
	public static final String SECURITYPRINCIPAL = "SECURITYPRINCIPAL";

	/**
	 * Identifies the security credentials property
	 */
	public static final String SECURITYCREDENTIALS = "SECURITYCREDENTIALS";

	/**
	 * Identifies the security authentication property
	 */
	public static final String SECURITYAUTHENTICATION = "SECURITYAUTHENTICATION";

	/**
	 * Identifies the secure connection property
	 */
	public static final String SECURECONNECTION = "SECURECONNECTION";

	/**
	 * Identifies the min connections property
	 */
	public static final String MINCONNS = "MINCONNS";

	/**
	 * Identifies the max connections property
	 */
	public static final String MAXCONNS = "MAXCONNS";

	/**
	 * Identifies the cleanup upper period property
	 */
	public static final String CLEANUPUPPERIOD = "CLEANUPUPPERIOD";

	/**
	 * Identifies the object pool property
	 */
	public static final String OBJECTPOOL = "OBJECTPOOL";

	/**
	 * Identifies the object manager property
	 */
	public static final String OBJECTMANAGER = "OBJECTMANAGER";

	/**
	 * The d n attribute
	 */
	protected String m_distinguishedNameAttr;

	/**
	 * The object class attribute
	 */
	protected String m_objectClassAttr;

	/**
	 * The last modified attribute
	 */
	protected String m_lastModifiedAttr;

	/**
	 * The sort attribute
	 */
	protected String m_sortAttr;

	/**
	 * Stores the user object class
	 */
	protected String m_userObjectClass;

	/**
	 * Stores the uid attribute name
	 */
	protected String m_userIDAttr;

	/**
	 * Stores the uuid name
	 */
	protected String m_userUUIDAttr;

	/**
	 * Stores the firstname attribute name
	 */
	protected String m_userFirstAttr;

	/**
	 * Stores the lastname attribute name
	 */
	protected String m_userLastAttr;

	/**
	 * Stores the mail attribute name
	 */
	protected String m_userMailAttr;

	/**
	 * Stores the fullname attribute name
	 */
	protected String m_userFullnameAttr;

	/**
	 * Stores the password attribute name
	 */
	protected String m_userPasswordAttr;

	/**
	 * Stores the user's sort attribute for non queries
	 */
	protected String m_userSortAttr;

	/**
	 * Stores the disabled attribute name
	 */
	protected String m_userDisabledAttr;

	/**
	 * Stores the prefix that is appended in front of a uid
	 */
	protected String m_userDNPrefix;

	/**
	 * Stores the postfix that is appended to a uid
	 */
	protected String m_userDNPostfix;

	/**
	 * Stores the group object class
	 */
	protected String m_groupObjectClass;

	/**
	 * Stores the cn attribute name
	 */
	protected String m_groupIDAttr;

	/**
	 * Stores the group's fullname
	 */
	protected String m_groupFullnameAttr;

	/**
	 * Stores the group's members
	 */
	protected String m_groupMembersAttr;

	/**
	 * Stores the group's dynamic members
	 */
	protected String m_groupDynamicAttr;

	/**
	 * Stores the group's sort attribute for non queries
	 */
	protected String m_groupSortAttr;

	/**
	 * Stores the mail address for the group
	 */
	protected String m_groupMailAttr;

	/**
	 * Stores the prefix that is appended in front of a group name
	 */
	protected String m_groupDNPrefix;

	/**
	 * Stores the postfix that is appended to a group name
	 */
	protected String m_groupDNPostfix;

	/**
	 * Stores the base dn
	 */
	protected String m_baseDN;

	/**
	 * Stores the dn to the user's base
	 */
	protected String m_usersDN;

	/**
	 * Flag for relative userDN
	 */
	protected String m_usersDNRelative;

	/**
	 * Stores the dn for the group base
	 */
	protected String m_groupsDN;

	/**
	 * Flag for relative groupDN
	 */
	protected String m_groupsDNRelative;

	/**
	 * The safe value
	 */
	protected String m_usersDNSafe;

	/**
	 * The safe value
	 */
	protected String m_groupsDNSafe;

	/**
	 * The admin user's dn
	 */
	protected String m_adminUserDN;

	/**
	 * Stores the everyone group dn
	 */
	protected String m_everyoneGroupDN;

	/**
	 * Stores the guest user dn
	 */
	protected String m_guestUserDN;

	/**
	 * Stores the directory name
	 */
	protected String m_directoryName;

	/**
	 * Stores the directory class name
	 */
	protected String m_className;

	/**
	 * Stores the factory class name
	 */
	protected String m_factoryClass;

	/**
	 * Stores the class used to build group wrappers
	 */
	protected String m_factoryGroupName;

	/**
	 * Stores the class used to build user wrappers
	 */
	protected String m_factoryUserName;

	/**
	 * Stores the class used to build role memberships
	 */
	protected String m_factoryRoleClass;

	/**
	 * Stores the timeout value
	 */
	protected long m_cacheTimeout;

	/**
	 * Stores the max size
	 */
	protected int m_cacheSize;

	/**
	 * Stores if the cache should be enabled or not
	 */
	protected boolean m_cacheEnabled;

	/**
	 * What SM query should be used to lookup a group
	 */
	protected String m_groupQueryFilter;

	/**
	 * How the lookup of a group is performed
	 */
	protected String m_groupQueryLookup;

	/**
	 * How is an group's members looked up
	 */
	protected String m_groupQueryMembersFilter;

	/**
	 * What attributes are imported from the group members query
	 */
	protected String m_groupQueryMembersProps[];

	/**
	 * What attributes are imported from the group query
	 */
	protected String m_groupQueryProps[];

	/**
	 * What attributes do we have in groups
	 */
	protected String m_groupProps[];

	/**
	 * What key should the group query be sorted by
	 */
	protected String m_groupQuerySort;

	/**
	 * Used to compute group membership
	 */
	protected String m_membershipFilter;

	/**
	 * Used to compute group membership
	 */
	protected String m_queryMembershipProps[];

	/**
	 * What is the filter used to perform the user query
	 */
	protected String m_userQueryFilter;

	/**
	 * Holds the user query lookup query
	 */
	protected String m_userQueryLookup;

	/**
	 * What are the props for a user
	 */
	protected String m_userProps[];

	/**
	 * What attributes are imported from the user query
	 */
	protected String m_userQueryProps[];

	/**
	 * What attribute should the SmUser object be sorted by
	 */
	protected String m_userQuerySort;

	/**
	 * Initial JNDI context factory
	 */
	protected String m_contextFactory;

	/**
	 * Use secure protocol?
	 */
	protected boolean m_secureConnection;

	/**
	 * Directory provider url (URL to the LDAP server)
	 */
	protected String m_providerURL;

	/**
	 * Principal for the directory entry used during connect
	 */
	protected String m_securityPrincipal;

	/**
	 * Credentials used during connect
	 */
	protected String m_securityCredentials;

	/**
	 * Security method for connecting
	 */
	protected String m_securityAuthentication;

	/**
	 * Minimum number of connections in the pool
	 */
	protected String m_minConns;

	/**
	 * Maximum number of connections in the pool
	 */
	protected String m_maxConns;

	/**
	 * Cleanup period of the pool
	 */
	protected String m_cleanupPeriod;

	/**
	 * Which pooling method to use
	 */
	protected String m_objectPool;

	/**
	 * Which connection manager to use
	 */
	protected String m_objectManager;

	protected transient Logger logger = null;

	protected int m_searchTimeoutSecs = TIME_LIMIT_SEC;

	protected int m_searchOrder = 0;

	/**
	 * Default search timeout in seconds
	 */
	protected static final int TIME_LIMIT_SEC = 10;

	/**
	 * Default constructor.
	 */
	public LegacyDirectoryConfig()
	{
		reset();
	}

	/**
	 * Initialize this directory config.
	 * 
	 */
	public void initialize(Element serviceElem) throws PortalException
	{
		// Defaults are restored first so that values absent from the element keep their defaults
		// rather than leftovers from an earlier initialize. This also clears the cached safe DNs.
		reset();
		parseServiceElement(serviceElem);
		// Each section parser returns without change when its element is absent, except where
		// noted inside the parsers.
		parseClassNameElement(XMLUtil.selectElement(serviceElem, CLASSNAME_TAG));
		parseCustomPrincipals(XMLUtil.selectElement(serviceElem, CUSTOMPRINCIPALS_TAG));
		parseDirectoryElement(XMLUtil.selectElement(serviceElem, DIRECTORY_TAG));
		parseAttributeMap(XMLUtil.selectElement(serviceElem, ATTRIBUTEMAP_TAG));
		parseConnectionInfo(XMLUtil.selectElement(serviceElem, CONNECTION_TAG));
	}

	public String getFactoryClass() throws PortalException
	{
		return m_factoryClass;
	}

	public void setFactoryClass(String factoryClass) throws PortalException
	{
		m_factoryClass = factoryClass;
	}

	/**
	 * Return the group factory class
	 */
	public String getFactoryGroupClass() throws PortalException
	{
		return m_factoryGroupName;
	}

	/**
	 * Return the user factory class
	 */
	public String getFactoryUserClass() throws PortalException
	{
		return m_factoryUserName;
	}

	/**
	 * Set the class used to build group wrappers
	 */
	public void setFactoryGroupClass(String groupClass) throws PortalException
	{
		m_factoryGroupName = groupClass;
	}

	/**
	 * Set the class used to build user wrappers
	 */
	public void setFactoryUserClass(String userClass) throws PortalException
	{
		m_factoryUserName = userClass;
	}

	public String getFactoryRoleClass() throws PortalException
	{
		return m_factoryRoleClass;
	}

	/**
	 * Set the class used to build role memberships
	 */
	public void setFactoryRoleClass(String roleClass) throws PortalException
	{
		m_factoryRoleClass = roleClass;
	}

	public String getClassName() throws PortalException
	{
		return m_className;
	}

	/**
	 * Set className
	 */
	public void setClassName(String className) throws PortalException
	{
		m_className = className;
	}

	public String getDirectoryName() throws PortalException
	{
		return m_directoryName;
	}

	/**
	 * Set directory name
	 */
	public void setDirectoryName(String name) throws PortalException
	{
		m_directoryName = name;
	}

	public String getBaseDN() throws PortalException
	{
		return m_baseDN;
	}

	/**
	 * Set base DN as directory
	 */
	public void setBaseDN(String dn) throws PortalException
	{
		m_baseDN = dn;
	}

	public boolean getCacheEnabled() throws PortalException
	{
		return m_cacheEnabled;
	}

	/**
	 * Cache lookahead is not supported; always returns 0
	 */
	public int getCacheLookahead() throws PortalException
	{
		// Always returns 0, whatever the configuration says.
		return 0;
	}

	/**
	 * Return the cache size
	 */
	public int getCacheSize() throws PortalException
	{
		return m_cacheSize;
	}

	/**
	 * Returns the cache timeout value
	 */
	public long getCacheTimeout() throws PortalException
	{
		return m_cacheTimeout;
	}

	/**
	 * Not supported; always returns 0
	 */
	public long getConnectionCleanupInterval() throws PortalException
	{
		return 0;
	}

	public String getGroupsDN() throws PortalException
	{
		return m_groupsDN;
	}

	/**
	 * Returns GROUPSDNRELATIVE
	 */
	public String getGroupsDNRelative() throws PortalException
	{
		return m_groupsDNRelative;
	}

	/**
	 * Return the class safe group dn
	 */
	public String getGroupsDNSafe() throws PortalException
	{
		// The resolved DN is computed once and cached. It is never cleared by setGroupsDN,
		// setGroupsDNRelative or setBaseDN, only by reset, so later changes to those values do not
		// show here until the next initialize.
		if (StringTools.isEmpty(m_groupsDNSafe))
		{
			if (StringTools.isEmpty(getGroupsDN()))
			{
				// With no group DN configured, searches fall back to the base DN itself.
				m_groupsDNSafe = getBaseDN();
			}
			else
			{
				if ("true".equals(getGroupsDNRelative()))
				{
					// A relative DN is joined to the base, e.g. "ou=Groups" and "o=example.com"
					// give "ou=Groups, o=example.com". Only the exact lowercase string "true"
					// counts as relative.
					m_groupsDNSafe = getGroupsDN() + ", " + getBaseDN();
				}
				else
				{
					m_groupsDNSafe = getGroupsDN();
				}
			}
		}
		return m_groupsDNSafe;
	}

	/**
	 * These return a fixed 0 regardless of setMaxConns, setMinConns or the CONNECTION element; the
	 * String accessors hold the configured values.
	 */
	public int getMaxConnections() throws PortalException
	{
		return 0;
	}

	public int getMinConnections() throws PortalException
	{
		return 0;
	}

	public String getUsersDN() throws PortalException
	{
		return m_usersDN;
	}

	/**
	 * Return the class safe user dn
	 */
	public String getUsersDNSafe() throws PortalException
	{
		// Same caching rule as getGroupsDNSafe: the value is computed on first call and kept until
		// reset.
		if (StringTools.isEmpty(m_usersDNSafe))
		{
			if (StringTools.isEmpty(getUsersDN()))
			{
				m_usersDNSafe = getBaseDN();
			}
			else
			{
				if ("true".equals(getUsersDNRelative()))
				{
					// For example "ou=People" relative to "o=example.com" gives "ou=People,
					// o=example.com".
					m_usersDNSafe = getUsersDN() + ", " + getBaseDN();
				}
				else
				{
					m_usersDNSafe = getUsersDN();
				}
			}
		}
		return m_usersDNSafe;
	}

	/**
	 * Returns USERSDNRELATIVE
	 */
	public String getUsersDNRelative() throws PortalException
	{
		return m_usersDNRelative;
	}

	/**
	 * Returns the object manager
	 */
	public String getObjectManager()
	{
		return m_objectManager;
	}

	/**
	 * Sets the factory used to manage connections
	 */
	public void setObjectManager(String objectManager)
	{
		m_objectManager = objectManager;
	}

	/**
	 * Returns the object pool
	 */
	public String getObjectPool()
	{
		return m_objectPool;
	}

	/**
	 * Sets the pooling method
	 */
	public void setObjectPool(String objectPool)
	{
		m_objectPool = objectPool;
	}

	/**
	 * Returns the cleanup period
	 */
	public String getCleanupPeriod()
	{
		return m_cleanupPeriod;
	}

	/**
	 * Sets the cleanup period
	 */
	public void setCleanupPeriod(String cleanupPeriod)
	{
		m_cleanupPeriod = cleanupPeriod;
	}

	/**
	 * Returns the maximum connections
	 */
	public String getMaxConns()
	{
		return m_maxConns;
	}

	/**
	 * Sets the maximum number of connections allowed
	 */
	public void setMaxConns(String maxConns)
	{
		m_maxConns = maxConns;
	}

	/**
	 * Returns the minimum connections to keep
	 */
	public String getMinConns()
	{
		return m_minConns;
	}

	/**
	 * Sets the minimum number of open connections that should be kept
	 */
	public void setMinConns(String minConns)
	{
		m_minConns = minConns;
	}

	/**
	 * Returns the credentials used by the secure protocol
	 */
	public String getSecurityCredentials()
	{
		return m_securityCredentials;
	}

	/**
	 * Set the credentials used to connect to LDAP server, decrypting the given
	 * value
	 */
	public void setSecurityCredentials(String securityCredentials) throws PortalException
	{
		try
		{
			// The value passed in is taken to be encrypted, so it must not be used to store plain
			// text. Values read by parseConnectionInfo are stored as found, without decryption, so
			// getSecurityCredentials can return either form depending on the source.
			m_securityCredentials = CipherUtil.decrypt(securityCredentials);
		}
		catch (Exception e)
		{
			// Any decryption failure is rethrown as a PortalException, and the previous
			// credentials remain unchanged.
			throw PortalException.reuseOrWrapException(e);
		}
	}

	/**
	 * Returns the protocol security principal
	 */
	public String getSecurityPrincipal()
	{
		return m_securityPrincipal;
	}

	/**
	 * tells the directory what DN to use so that the server knows who you are
	 */
	public void setSecurityPrincipal(String securityPrincipal)
	{
		m_securityPrincipal = securityPrincipal;
	}

	/**
	 * Returns the type of security used for authenticate
	 */
	public String getSecurityAuthentication()
	{
		return m_securityAuthentication;
	}

	/**
	 * The type of authentication used to connect to the LDAP server
	 */
	public void setSecurityAuthentication(String securityAuthentication)
	{
		m_securityAuthentication = securityAuthentication;
	}

	/**
	 * Returns the provider URL
	 */
	public String getProviderURL()
	{
		return m_providerURL;
	}

	/**
	 * Sets the URL to the LDAP server
	 */
	public void setProviderURL(String providerURL)
	{
		m_providerURL = providerURL;
	}

	/**
	 * Whether or not to use SSL based connection
	 */
	public boolean isSecureConnection()
	{
		return m_secureConnection;
	}

	/**
	 * Use SSL (secure) connection to directory? value to set
	 */
	public void setSecureConnection(boolean secureConnection)
	{
		m_secureConnection = secureConnection;
	}

	/**
	 * Returns the initial context factory
	 */
	public String getContextFactory()
	{
		return m_contextFactory;
	}

	/**
	 * Sets the initial JNDI context factory used to connect to the LDAP
	 */
	public void setContextFactory(String contextFactory)
	{
		m_contextFactory = contextFactory;
	}

	/**
	 * Sets the DN of the administrator
	 */
	public void setAdminUserDN(String adminUserDN) throws PortalException
	{
		m_adminUserDN = adminUserDN;
	}

	/**
	 * Set the lastModified attribute
	 */
	public void setAttrLastModified(String modified)
	{
		m_lastModifiedAttr = modified;
	}

	/**
	 * Set the object class attribute
	 */
	public void setAttrObjectClass(String objectClassAttr)
	{
		m_objectClassAttr = objectClassAttr;
	}

	/**
	 * Set the sort attribute
	 */
	public void setAttrSort(String sort)
	{
		m_sortAttr = sort;
	}

	/**
	 * Set cacheEnabled
	 */
	public void setCacheEnabled(boolean enabled) throws PortalException
	{
		m_cacheEnabled = enabled;
	}

	/**
	 * Cache lookahead is not supported; the value is ignored
	 */
	public void setCacheLookahead(int lookAhead) throws PortalException
	{
	}

	/**
	 * Set cacheSize
	 */
	public void setCacheSize(int size) throws PortalException
	{
		m_cacheSize = size;
	}

	public void setCacheTimeout(long timeout) throws PortalException
	{
		m_cacheTimeout = timeout;
	}

	/**
	 * Not supported; the value is ignored
	 */
	public void setConnectionCleanupInterval(long interval) throws PortalException
	{
	}

	public void setMaxConnections(int maxConnections) throws PortalException
	{
	}

	public void setMinConnections(int minConnections) throws PortalException
	{
	}

	/**
	 * Sets the DN to the everyone group.
	 * 
	 */
	public void setEveryoneGroupDN(String everyoneGroupDN) throws PortalException
	{
		m_everyoneGroupDN = everyoneGroupDN;
	}

	/**
	 * Set the group attribute for dynamic membership
	 */
	public void setGroupAttrDynamic(String dynamic)
	{
		m_groupDynamicAttr = dynamic;
	}

	/**
	 * Set the group attribute for full name
	 */
	public void setGroupAttrFullname(String fullName)
	{
		m_groupFullnameAttr = fullName;
	}

	public void setGroupAttrID(String groupID)
	{
		m_groupIDAttr = groupID;
	}

	/**
	 * Set the group attribute for mail
	 */
	public void setGroupAttrMail(String mail)
	{
		m_groupMailAttr = mail;
	}

	/**
	 * Set the group attribute for static membership
	 */
	public void setGroupAttrMembers(String members)
	{
		m_groupMembersAttr = members;
	}

	/**
	 * Set the group attribute for sorting
	 */
	public void setGroupAttrSort(String attrSort)
	{
		m_groupSortAttr = attrSort;
	}

	/**
	 * Group filter is not supported; the value is ignored
	 */
	public void setGroupFilter(String groupFilter)
	{
	}

	/**
	 * Set the group object class
	 */
	public void setGroupObjectClass(String objectClass)
	{
		m_groupObjectClass = objectClass;
	}

	/**
	 * Set the group's dn postfix
	 */
	public void setGroupPostfix(String postfix)
	{
		m_groupDNPostfix = postfix;
	}

	/**
	 * Set the group's dn prefix
	 */
	public void setGroupPrefix(String prefix)
	{
		m_groupDNPrefix = prefix;
	}

	/**
	 * Set the group's directory
	 */
	public void setGroupsDN(String dn) throws PortalException
	{
		m_groupsDN = dn;
	}

	/**
	 * Sets GROUPSDNRELATIVE
	 * 
	 */
	public void setGroupsDNRelative(String relative) throws PortalException
	{
		m_groupsDNRelative = relative;
	}

	/**
	 * Sets the DN to the guest user.
	 * 
	 */
	public void setGuestUserDN(String guestUserDN) throws PortalException
	{
		m_guestUserDN = guestUserDN;
	}

	/**
	 * Organization filter is not supported; the value is ignored
	 */

	public void setOrganizationFilter(String filter)
	{
	}

	/**
	 * Organization object class is not supported; the value is ignored
	 */

	public void setOrganizationObjectClass(String objectClass)
	{
	}

	/**
	 * Sets the disabled attribute maps to
	 */

	public void setUserAttrDisabled(String disabled)
	{
		m_userDisabledAttr = disabled;
	}

	/**
	 * Sets the user attribute which is used to store the firstname
	 */

	public void setUserAttrFirstName(String firstName)
	{
		m_userFirstAttr = firstName;
	}

	/**
	 * Sets the user attribute which is used to store the fullname
	 */

	public void setUserAttrFullname(String fullName)
	{
		m_userFullnameAttr = fullName;
	}

	/**
	 * Sets the user attribute which is used to store the uid
	 */

	public void setUserAttrID(String userAttrID)
	{
		m_userIDAttr = userAttrID;
	}

	/**
	 * Sets the user attribute which is used to store the uuid
	 */

	public void setUserAttrUUID(String userAttrUUID)
	{
		m_userUUIDAttr = userAttrUUID;
	}

	/**
	 * Sets the user attribute which is used to store the lastname
	 */

	public void setUserAttrLastName(String lastName)
	{
		m_userLastAttr = lastName;
	}

	/**
	 * Sets the user attribute which is used to store the mail
	 */

	public void setUserAttrMail(String mail)
	{
		m_userMailAttr = mail;
	}

	/**
	 * Sets the user attribute which is used to store the password
	 */

	public void setUserAttrPassword(String password)
	{
		m_userPasswordAttr = password;
	}

	/**
	 * Sets the user attribute which should be used as the sort attribute
	 */

	public void setUserAttrSort(String attrSort)
	{
		m_userSortAttr = attrSort;
	}

	/**
	 * User filter is not supported; the value is ignored
	 */

	public void setUserFilter(String userFilter)
	{
	}

	/**
	 * Sets the user objectclass which should be used as the objectclass
	 */

	public void setUserObjectClass(String objectClass)
	{
		m_userObjectClass = objectClass;
	}

	/**
	 * Sets the string which should for a user postfix
	 */

	public void setUserPostfix(String postFix)
	{
		m_userDNPostfix = postFix;
	}

	/**
	 * Sets the dn where all the users live
	 */

	public void setUsersDN(String dn) throws PortalException
	{
		m_usersDN = dn;
	}

	/**
	 * Sets USERSDNRELATIVE
	 */
	public void setUsersDNRelative(String relative) throws PortalException
	{
		m_usersDNRelative = relative;
	}

	/**
	 * Return true since we do support this
	 */

	public boolean supportsCaching() throws PortalException
	{
		return true;
	}

	/**
	 * Return if we can deal with LDAP style dns
	 */

	public boolean supportsDN() throws PortalException
	{
		return false;
	}

	/**
	 * Return if the manager supports pooling
	 */

	public boolean supportsPooling() throws PortalException
	{
		return false;
	}

	/**
	 * Validate all attributes required to be set are set
	 */

	public void validateAttributes() throws PortalException
	{
	}

	/**
	 * Validate all connection parameters
	 */

	public void validateConnection() throws PortalException
	{
	}

	public String getAdminUserDN() throws PortalException
	{
		return m_adminUserDN;
	}

	public String getAttrDN()
	{
		return m_distinguishedNameAttr;
	}

	public String getAttrLastModified()
	{
		return m_lastModifiedAttr;
	}

	public String getAttrObjectClass()
	{
		return m_objectClassAttr;
	}

	public String getAttrSort()
	{
		return m_sortAttr;
	}

	public String getEveryoneGroupDN() throws PortalException
	{
		return m_everyoneGroupDN;
	}

	public String getGroupAttrDynamic()
	{
		return m_groupDynamicAttr;
	}

	public String getGroupAttrFullname()
	{
		return m_groupFullnameAttr;
	}

	public String getGroupAttrID()
	{
		return m_groupIDAttr;
	}

	public String getGroupAttrMail()
	{
		return m_groupMailAttr;
	}

	public String getGroupAttrMembers()
	{
		return m_groupMembersAttr;
	}

	public String getGroupAttrSort()
	{
		return m_groupSortAttr;
	}

	public String getGroupFilter()
	{
		return null;
	}

	public String getGroupObjectClass()
	{
		return m_groupObjectClass;
	}

	public String getGroupPostfix()
	{
		return m_groupDNPostfix;
	}

	public String getGroupPrefix()
	{
		return m_groupDNPrefix;
	}

	public String getGuestUserDN() throws PortalException
	{
		return m_guestUserDN;
	}

	public String getOrganizationFilter()
	{
		return null;
	}

	public String getOrganizationObjectClass()
	{
		return null;
	}

	public String getTemplateName() throws PortalException
	{
		return null;
	}

	public String getUserAttrDisabled()
	{
		return m_userDisabledAttr;
	}

	public String getUserAttrFirstName()
	{
		return m_userFirstAttr;
	}

	public String getUserAttrFullname()
	{
		return m_userFullnameAttr;
	}

	public String getUserAttrID()
	{
		return m_userIDAttr;
	}
	
	public String getUserAttrUUID()
	{
		return m_userUUIDAttr;
	}

	public String getUserAttrLastName()
	{
		return m_userLastAttr;
	}

	public String getUserAttrMail()
	{
		return m_userMailAttr;
	}

	public String getUserAttrPassword()
	{
		return m_userPasswordAttr;
	}

	public String getUserAttrSort()
	{
		return m_userSortAttr;
	}

	public String getUserFilter()
	{
		return null;
	}

	public String getUserObjectClass()
	{
		return m_userObjectClass;
	}

	public String getUserPostfix()
	{
		return m_userDNPostfix;
	}

	public String getUserPrefix()
	{
		return m_userDNPrefix;
	}

	/**
	 * Return the group props in a comma delimited String
	 */
	public String getGroupProps()
	{
		// The arrays are joined with "," and split again by the String setters, so an entry
		// containing a comma does not survive a round trip.
		return (StringTools.toString(m_groupProps, ","));
	}

	public String[] getGroupPropsAsArray()
	{
		// This returns the internal array itself, so changes made by the caller alter this
		// configuration.
		return m_groupProps;
	}

	public String getGroupQueryFilter()
	{
		return (m_groupQueryFilter);
	}

	/**
	 * Return the group query lookup query
	 */
	public String getGroupQueryLookup()
	{
		return m_groupQueryLookup;
	}

	public String getGroupQueryMembersFilter()
	{
		return (m_groupQueryMembersFilter);
	}

	/**
	 * Return the group query members property
	 */
	public String getGroupQueryMembersProps()
	{
		return (StringTools.toString(m_groupQueryMembersProps, ","));
	}

	public String[] getGroupQueryMembersPropsAsArray()
	{
		return m_groupQueryMembersProps;
	}

	/**
	 * Return the group query props
	 */
	public String getGroupQueryProps()
	{
		return (StringTools.toString(m_groupQueryProps, ","));
	}

	public String[] getGroupQueryPropsAsArray()
	{
		return m_groupQueryProps;
	}

	public String getGroupQuerySort()
	{
		return (m_groupQuerySort);
	}

	public String getQueryGroupMembershipFilter()
	{
		return (m_membershipFilter);
	}

	public String getQueryGroupMembershipProps()
	{
		return (StringTools.toString(m_queryMembershipProps, ","));
	}

	public String[] getQueryGroupMembershipPropsAsArray()
	{
		return m_queryMembershipProps;
	}

	public String getUserProps()
	{
		return (StringTools.toString(m_userProps, ","));
	}

	public String[] getUserPropsAsArray()
	{
		return m_userProps;
	}

	public String getUserQueryFilter()
	{
		return (m_userQueryFilter);
	}

	/**
	 * Return the user query lookup query
	 */
	public String getUserQueryLookup()
	{
		return m_userQueryLookup;
	}

	public String getUserQueryProps()
	{
		return (StringTools.toString(m_userQueryProps, ","));
	}

	public String[] getUserQueryPropsAsArray()
	{
		return m_userQueryProps;
	}

	public String getUserQuerySort()
	{
		return (m_userQuerySort);
	}

	/**
	 * Set the group props
	 */
	public void setGroupProps(String[] groupProps)
	{
		// The array is stored as given, not copied.
		m_groupProps = groupProps;
	}

	public void setGroupProps(String groupProps)
	{
		m_groupProps = StringTools.getArrayFromCsvString(groupProps);
	}

	public void setGroupQueryFilter(String groupFilter)
	{
		m_groupQueryFilter = groupFilter;
	}

	/**
	 * Set the group query lookup query
	 */
	public void setGroupQueryLookup(String groupQueryLookup)
	{
		m_groupQueryLookup = groupQueryLookup;
	}

	public void setGroupQueryMembersFilter(String groupMembersFilter)
	{
		m_groupQueryMembersFilter = groupMembersFilter;
	}

	public void setGroupQueryMembersProps(String queryMembersProps)
	{
		m_groupQueryMembersProps = StringTools.getArrayFromCsvString(queryMembersProps);
	}

	public void setGroupQueryProps(String groupQueryProps)
	{
		m_groupQueryProps = StringTools.getArrayFromCsvString(groupQueryProps);
	}

	public void setGroupQuerySort(String sortKey)
	{
		m_groupQuerySort = sortKey;
	}

	public void setQueryGroupMembershipFilter(String groupMembershipFilter)
	{
		m_membershipFilter = groupMembershipFilter;
	}

	public void setQueryGroupMembershipProps(String groupMembershipProps)
	{
		m_queryMembershipProps = StringTools.getArrayFromCsvString(groupMembershipProps);
	}

	public void setUserProps(String userProps)
	{
		m_userProps = StringTools.getArrayFromCsvString(userProps);
	}

	public void setUserQueryFilter(String queryFilter)
	{
		m_userQueryFilter = queryFilter;
	}

	/**
	 * Set the user query lookup query
	 */
	public void setUserQueryLookup(String userQueryLookup)
	{
		m_userQueryLookup = userQueryLookup;
	}

	public void setUserQueryProps(String userProps)
	{
		m_userQueryProps = StringTools.getArrayFromCsvString(userProps);
	}

	public void setUserQuerySort(String querySort)
	{
		m_userQuerySort = querySort;
	}

	/**
	 * Get the timeout for queries against the directory
	 */

	public int getSearchTimeoutSeconds()
	{
		return m_searchTimeoutSecs;
	}

	/**
	 * Set the timeout for queries against the directory
	 */

	public void setSearchTimeoutSeconds(int searchTimeoutSecs)
	{
		m_searchTimeoutSecs = searchTimeoutSecs;
	}

	public int getSearchOrder()
	{
		return m_searchOrder;
	}

	/**
	 * Set the search order for queries against the directory
	 */

	public void setSearchOrder(int searchOrder)
	{
		m_searchOrder = searchOrder;
	}

	protected Logger getLogger()
	{
		// The logger field is transient and starts as null, so after deserialization it is looked
		// up again from the directory system on first use.
		if (logger == null)
		{
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			this.logger = dirSystem.getLogger();
		}
		return logger;
	}

	protected void parseConnectionInfo(Element connectionElem)
	{
		// Unlike the other section parsers, this one does not check connectionElem for null.
		m_providerURL = XMLUtil.getNodeTextByXPath(connectionElem, PROVIDERURL);
		m_securityPrincipal = XMLUtil.getNodeTextByXPath(connectionElem, SECURITYPRINCIPAL);
		m_securityCredentials = XMLUtil.getNodeTextByXPath(connectionElem, SECURITYCREDENTIALS);
		m_securityAuthentication = XMLUtil.getNodeTextByXPath(connectionElem, SECURITYAUTHENTICATION);
		m_minConns = XMLUtil.getNodeTextByXPath(connectionElem, MINCONNS);
		m_maxConns = XMLUtil.getNodeTextByXPath(connectionElem, MAXCONNS);
		m_cleanupPeriod = XMLUtil.getNodeTextByXPath(connectionElem, CLEANUPUPPERIOD);
	}

	protected void parseAttributeMap(Element mapElem)
	{
		// Without an attribute map every mapping keeps the default set by reset.
		if (mapElem == null)
		{
			return;
		}
		Element globalElem = XMLUtil.selectElement(mapElem, GLOBAL_TAG);
		Element userElem = XMLUtil.selectElement(mapElem, USER_TAG);
		Element groupElem = XMLUtil.selectElement(mapElem, GROUP_TAG);
		// globals
		m_distinguishedNameAttr = selectAttrFromNode(globalElem, DISTINGUISHEDNAME_TAG, ATTR_NAME);
		m_objectClassAttr = selectAttrFromNode(globalElem, IDENTIFIER_TAG, ATTR_NAME);
		m_lastModifiedAttr = selectAttrFromNode(globalElem, LASTMODIFIED_TAG, ATTR_NAME);
		m_sortAttr = selectAttrFromNode(globalElem, SORT_TAG, ATTR_NAME);
		
		// The timeout and the search order are optional under GLOBAL; a missing element
		// yields the empty string from selectAttrFromNode, and the default of TIME_LIMIT_SEC
		// or 0 is then kept.
		String searchValue = selectAttrFromNode(globalElem, SEARCH_TIMEOUT_SECS_TAG, ATTR_NAME);
		if (StringTools.notEmpty(searchValue))
		{
			m_searchTimeoutSecs = Integer.parseInt(searchValue);
		}
		searchValue = selectAttrFromNode(globalElem, SEARCH_ORDER_TAG, ATTR_NAME);
		if (StringTools.notEmpty(searchValue))
		{
			m_searchOrder = Integer.parseInt(searchValue);
		}
					
		// user
		m_userObjectClass = userElem.getAttribute(ATTR_VALUE);
		m_userIDAttr = selectAttrFromNode(userElem, ID_TAG, ATTR_NAME);
		m_userUUIDAttr = selectAttrFromNode(userElem, UUID_TAG, ATTR_NAME);
		m_userFirstAttr = selectAttrFromNode(userElem, FIRST_TAG, ATTR_NAME);
		m_userLastAttr = selectAttrFromNode(userElem, LAST_TAG, ATTR_NAME);
		m_userMailAttr = selectAttrFromNode(userElem, MAIL_TAG, ATTR_NAME);
		m_userFullnameAttr = selectAttrFromNode(userElem, FULLNAME_TAG, ATTR_NAME);
		m_userPasswordAttr = selectAttrFromNode(userElem, PASSWORD_TAG, ATTR_NAME);
		m_userSortAttr = selectAttrFromNode(userElem, SORT_TAG, ATTR_NAME);
		m_userDisabledAttr = selectAttrFromNode(userElem, DISABLED_TAG, ATTR_NAME);
		// userDN
		Element userDnElem = XMLUtil.selectElement(userElem, DN_TAG);
		// Without a DN element the user prefix and postfix keep their earlier values; reset does
		// not set them, so they stay null.
		if (userDnElem != null)
		{
			m_userDNPrefix = XMLUtil.getNodeTextByXPath(userDnElem, PREFIX_TAG);
			m_userDNPostfix = XMLUtil.getNodeTextByXPath(userDnElem, POSTFIX_TAG);
		}
		// group
		m_groupObjectClass = groupElem.getAttribute(ATTR_VALUE);
		m_groupIDAttr = selectAttrFromNode(groupElem, ID_TAG, ATTR_NAME);
		m_groupFullnameAttr = selectAttrFromNode(groupElem, FULLNAME_TAG, ATTR_NAME);
		m_groupMembersAttr = selectAttrFromNode(groupElem, MEMBERS_TAG, ATTR_NAME);
		m_groupDynamicAttr = selectAttrFromNode(groupElem, DYNAMIC_TAG, ATTR_NAME);
		m_groupSortAttr = selectAttrFromNode(groupElem, SORT_TAG, ATTR_NAME);
		m_groupMailAttr = selectAttrFromNode(groupElem, MAIL_TAG, ATTR_NAME);
		// groupDN
		Element groupDnElem = XMLUtil.selectElement(groupElem, DN_TAG);
		// Same rule as for the user DN: an absent element leaves the group prefix and postfix
		// unset.
		if (groupDnElem != null)
		{
			m_groupDNPrefix = XMLUtil.getNodeTextByXPath(groupDnElem, PREFIX_TAG);
			m_groupDNPostfix = XMLUtil.getNodeTextByXPath(groupDnElem, POSTFIX_TAG);
		}
	}

	/**
	 * Parse the base directory service element, taking the directory name from
	 * its name attribute
	 * 
	 * @param serviceElem
	 * @throws PortalException
	 */
	protected void parseServiceElement(Element serviceElem) throws PortalException
	{
		if (serviceElem == null)
		{
			return;
		}
		// DOM getAttribute returns the empty string when the name attribute is missing, so the
		// directory name becomes "" rather than staying null.
		setDirectoryName(serviceElem.getAttribute(ATTR_NAME));
	}

	/**
	 * Parse the CLASSNAME element, whose text is the class name
	 * 
	 * @param classNameElement
	 * @throws PortalException
	 */
	protected void parseClassNameElement(Element classNameElement) throws PortalException
	{
		if (classNameElement == null)
		{
			return;
		}
		setClassName(XMLUtil.getNodeText(classNameElement));

	}

	/**
	 * Parse a CUSTOMPRINCIPALS element. The following is a correct sample:
	 * 
	 * <pre>
	 * 	&lt;CUSTOMPRINCIPALS&gt;
	 * 		&lt;ADMIN_USER&gt;cn=Directory Manager&lt;/ADMIN_USER&gt;
	 * 		&lt;EVERYONE_GROUP&gt;ou=Groups, o=example.com&lt;/EVERYONE_GROUP&gt;
	 * 		&lt;GUEST_USER&gt;uid=unknown, ou=People, o=example.com&lt;/GUEST_USER&gt;
	 * 	&lt;/CUSTOMPRINCIPALS&gt;
	 * </pre>
	 * 
	 * @param principalsElem
	 */
	protected void parseCustomPrincipals(Element principalsElem)
	{
		if (principalsElem == null)
		{
			return;
		}

		// An empty or absent entry leaves the current value in place, which is null after reset
		// since reset does not set these three DNs.
		String dn = XMLUtil.getNodeTextByXPath(principalsElem, TAG_ADMIN_USER_DN);
		if (StringTools.notEmpty(dn))
		{
			this.m_adminUserDN = dn;
		}
		dn = XMLUtil.getNodeTextByXPath(principalsElem, TAG_EVERYONE_GROUP_DN);
		if (StringTools.notEmpty(dn))
		{
			this.m_everyoneGroupDN = dn;
		}
		dn = XMLUtil.getNodeTextByXPath(principalsElem, TAG_GUEST_USER_DN);
		if (StringTools.notEmpty(dn))
		{
			this.m_guestUserDN = dn;
		}

	}

	/**
	 * Parse a directory element
	 * 
	 * <pre>
	 * 	&lt;DIRECTORY&gt;
	 * 		&lt;CACHE enabled=&quot;true&quot;&gt;
	 * 			&lt;CACHETIMEOUT&gt;1800000&lt;/CACHETIMEOUT&gt;
	 * 			&lt;CACHESIZE&gt;20000&lt;/CACHESIZE&gt;
	 * 			&lt;CACHELOOKAHEAD&gt;0&lt;/CACHELOOKAHEAD&gt;
	 * 		&lt;/CACHE&gt;
	 * 		
	 * 		&lt;BASEDN&gt;o=example.com&lt;/BASEDN&gt;
	 * 		&lt;USERDN relative=&quot;true&quot;&gt;ou=People&lt;/USERDN&gt;
	 * 		&lt;GROUPDN relative=&quot;true&quot;&gt;ou=Groups&lt;/GROUPDN&gt;
	 * 	&lt;/DIRECTORY&gt;
	 * </pre>
	 * 
	 * @param directoryElem
	 * @throws PortalException
	 */
	protected void parseDirectoryElement(Element directoryElem) throws PortalException
	{
		if (directoryElem == null)
		{
			return;
		}
		Element cacheElem = XMLUtil.selectElement(directoryElem, CACHE_TAG);
		// The cache element is required once a DIRECTORY element exists: it is dereferenced
		// without a null check, and CACHESIZE, CACHELOOKAHEAD and CACHETIMEOUT must all hold
		// parseable numbers or parsing fails with a NumberFormatException.
		setCacheEnabled(new Boolean(cacheElem.getAttribute(ATTR_ENABLED)).booleanValue());
		setCacheSize(Integer.parseInt(XMLUtil.getNodeTextByXPath(cacheElem, CACHESIZE_TAG)));
		// The lookahead still has to be a valid integer even though setCacheLookahead discards it.
		setCacheLookahead(Integer.parseInt(XMLUtil.getNodeTextByXPath(cacheElem, CACHELOOKAHEAD_TAG)));
		setCacheTimeout(Long.parseLong(XMLUtil.getNodeTextByXPath(cacheElem, CACHETIMEOUT_TAG)));
		
		// values that do not have a relative flag.
		m_baseDN = XMLUtil.getNodeTextByXPath(directoryElem, BASEDN_TAG);
		m_usersDN = XMLUtil.getNodeTextByXPath(directoryElem, USERDN_TAG);
		m_groupsDN = XMLUtil.getNodeTextByXPath(directoryElem, GROUPDN_TAG);

		// values that DO have a relative flag.
		Element userElem = (Element) XMLUtil.selectSingleNode(directoryElem, USERDN_TAG);
		if (userElem == null)
		{
			userElem = (Element) XMLUtil.selectSingleNode(directoryElem, USERDN_OLD_TAG);
			m_usersDN = XMLUtil.getNodeTextByXPath(directoryElem, USERDN_OLD_TAG);
		}
		Element groupElem = (Element) XMLUtil.selectSingleNode(directoryElem, GROUPDN_TAG);
		if (groupElem == null)
		{
			groupElem = (Element) XMLUtil.selectSingleNode(directoryElem, GROUPDN_OLD_TAG);
			m_groupsDN = XMLUtil.getNodeTextByXPath(directoryElem, GROUPDN_OLD_TAG);
		}
		// Either USERDN or the older USERS element must exist, and GROUPDN or GROUPS likewise, or
		// these lookups dereference null. An empty relative attribute keeps the default of "true".
		String relative = userElem.getAttribute(ATTR_RELATIVE);
		if (!StringTools.isEmpty(relative))
		{
			m_usersDNRelative = relative;
		}
		relative = groupElem.getAttribute(ATTR_RELATIVE);
		if (!StringTools.isEmpty(relative))
		{
			m_groupsDNRelative = relative;
		}
	}

	/**
	 * Restores the default configuration values in place.
	 */
	protected void reset()
	{
		m_distinguishedNameAttr = "dn";
		m_objectClassAttr = "objectClass";
		m_lastModifiedAttr = "lastModified";
		m_sortAttr = "cn";
		m_userObjectClass = "person";
		m_userIDAttr = "uid";
		m_userUUIDAttr = "uuid";
		m_userFirstAttr = "givenName";
		m_userLastAttr = "sn";
		m_userMailAttr = "mail";
		m_userFullnameAttr = "cn";
		m_userPasswordAttr = "userPassword";
		m_userSortAttr = "sn";
		m_userDisabledAttr = "";
		m_groupObjectClass = "groupofuniquenames";
		m_groupIDAttr = "cn";
		m_groupFullnameAttr = "cn";
		m_groupMembersAttr = "uniquemember";
		m_groupDynamicAttr = "memberUrl";
		m_groupSortAttr = "cn";
		m_groupMailAttr = "";
		m_baseDN = "";
		m_groupsDN = "";
		m_usersDN = "";
		m_usersDNRelative = "true";
		m_groupsDNRelative = "true";
		m_groupsDNSafe = "";
		m_usersDNSafe = "";
		// The cache timeout is 3600000, one hour if the unit is milliseconds, as the 1800000
		// sample in parseDirectoryElement suggests.
		m_cacheTimeout = 3600000;
		m_cacheSize = 4096;
		m_cacheEnabled = true;
		m_groupQueryFilter = "from SmGroup";
		m_groupQueryProps = new String[] { "Name" };
		m_groupQuerySort = "Name";
		m_groupProps = new String[] { "Name", "groupID" };
		// %s is a format placeholder for the name being looked up; the value is inserted inside
		// single quotes.
		m_groupQueryLookup = "select Name from SmGroup where Name='%s'";
		m_groupQueryMembersFilter = "from SmGroup, SmUser, SmUserGroup where SmGroup.Name = '%s' and SmUser.UserID = SmUserGroup.UserID and SmGroup.GroupID = SmUserGroup.GroupID";
		m_groupQueryMembersProps = new String[] { "SmUser.Name" };
		m_membershipFilter = "from SmGroup, SmUser, SmUserGroup where SmUser.Name = '%s' and SmUser.UserID  = SmUserGroup.UserID and SmGroup.GroupID = SmUserGroup.GroupID";
		m_queryMembershipProps = new String[] { "SmGroup.Name" };
		m_userQueryFilter = "from SmUser";
		m_userQueryProps = new String[] { "Name", // user.getName
				"UserID", // user.getUserId
				"FirstName", // user.getFirstName
				"LastName" }; // user.getLastName
		m_userQuerySort = "Name";
		m_userQueryLookup = "select Name from SmUser where Name='%s'";
		m_userProps = new String[] { "Name", // user.getName
				"UserID", // user.getUserId
				"FirstName", // user.getFirstName
				"LastName", // user.getLastName
				"TelephoneNumber", // user.getVoicePhone
				"EmailAddress", // user.getReplyAddress
				"Disabled", // true/false (user.isEnabled)
				"PIN", // user.getPin, user.setPin
				"Mileage",
				"PasswordData" };
		// The search timeout default matches the field initializer so that reset and construction
		// agree.
		m_searchTimeoutSecs = TIME_LIMIT_SEC;
		m_searchOrder = 0;
	}

	/**
	 * Returns the vale of an attr
	 * 
	 */
	protected String selectAttrFromNode(Element rootElem, String xPath, String attr)
	{
		Element element = XMLUtil.selectElement(rootElem, xPath);
		if (element != null)
		{
			return (element.getAttribute(attr));
		}
		return ("");
	}
}
