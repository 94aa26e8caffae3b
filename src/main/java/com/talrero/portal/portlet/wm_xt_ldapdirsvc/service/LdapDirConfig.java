/*
 * Holds one LDAP directory service's settings, all read once in the constructor from the service's
 * LdapdirsvcThing and kept in fields that only getters read. While loading, the constructor splits
 * the space-separated failover and sub-domain URL settings into arrays and pulls the pool sizes
 * and connection lifetime into usable ranges. It also compiles the optional user-disabled regex
 * and decrypts encrypted credentials. Callers such as the principal provider read these values
 * through the getters, including fallback search roots and an extended common user attribute map.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing;
import com.talrero.portal.service.dir.impl.DirConfig;
import com.talrero.portal.service.dir.impl.DirService;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Instances are filled in the constructor and have no setters, so a settings change is seen only
 * by a newly built LdapDirConfig.
 */
public class LdapDirConfig extends DirConfig
{

	/**
	 * A count of seconds, used only as the floor for the maximum connection lifetime.
	 */
	private static final int ONE_MINUTE = 60;

	private String m_baseDN;

	private int m_minConnections;
	private int m_maxConnections;
	private int m_maxConnectionTimeS;
	/**
	 * Replaced by 6 in the constructor when the stored value is below 1, so 0 and -3 both become
	 * 6.
	 */
	private int m_cleanupPeriod;
	private boolean m_autoReconnect;
	/**
	 * Copied as stored, with no range check, unlike the pool settings.
	 */
	private int m_autoReconnectInterval;

	private String m_providerURL;
	private String m_securityPrincipal;
	/**
	 * Holds the decrypted value once the constructor finishes, if the stored value was encrypted.
	 */
	private String m_securityCredentials;
	/**
	 * One entry per space-separated token of the stored failover setting.
	 */
	private String[] m_failoverURLs;
	private String[] m_subDomainURLs;

	/**
	 * Copied from the search timeout setting without clamping.
	 */
	private int m_searchTimeLimit;
	private boolean m_isSecureConnection;
	private boolean m_serviceEnabled;
	
	private int m_connectionErrorThreshold;
	private boolean m_defaultWildcardSearches;
	private boolean m_groupOverService;
	private int m_membershipQS;
	private boolean m_nestedGroups;
	private boolean m_useVLV;
	private boolean m_usePaging;
	private boolean m_useSorting;
	private boolean m_autoConfServerSideControls;
	private boolean m_useKerberos;
	private boolean m_useTicketCache;

	private String m_userObjectClass;
	private String m_userID;
	private String m_userUUID;
	private String m_firstName;
	private String m_lastName;
	private String m_fullName;
	private String m_userEmail;
	private String m_userDisabled;
	/**
	 * Stays null when no regex is configured.
	 */
	private Pattern m_userDisabledValueRegex;
	
	private String m_groupObjectClass;
	private String m_groupID;
	private String m_groupName;
	private String m_members;
	private String m_groupEmail;

	private String m_groupDN;
	private String m_userDN;
	private String m_userObjectClassFilter;
	private String m_groupObjectClassFilter;

	/**
	 * The directory service's thing must be an LdapdirsvcThing, or the cast throws
	 * ClassCastException. A bad user-disabled regex also makes the constructor throw.
	 */
	public LdapDirConfig(DirService dirService) throws Exception
	{
		super(dirService);

		// This reads m_dirService, so it has to come after super(dirService).
		LdapdirsvcThing dst = (LdapdirsvcThing) m_dirService.getDirectoryServiceThing();

		m_baseDN = dst.getBaseDN();

		m_cleanupPeriod = dst.getCleanupPeriod();
		m_autoReconnect = dst.getAutoReconnect();
		m_autoReconnectInterval = dst.getAutoReconnectInterval();
		m_minConnections = dst.getMinConnections();
		m_maxConnections = dst.getMaxConnections();
		m_maxConnectionTimeS = dst.getMaxConnectionTime();

		m_providerURL = dst.getProviderURL();
		m_securityPrincipal = dst.getSecurityPrincipal();
		m_securityCredentials = dst.getSecurityCredentials();
		m_searchTimeLimit = dst.getSearchTimeout();
		// This must follow the read of m_providerURL, since the flag is computed from it.
		m_isSecureConnection = m_providerURL.startsWith("ldaps://");
		
		m_serviceEnabled = dst.getServiceEnabled();
		m_connectionErrorThreshold = dst.getConnectionErrorThreshold();
		m_defaultWildcardSearches = dst.getDefaultWildcardSearches();
		// Each LdapDirConfig keeps the group-over-service flag of its own directory service.
		m_groupOverService = dst.getGroupOverService();
		m_membershipQS = dst.getMembershipQS();
		m_nestedGroups = dst.getNestedGroups();
		m_useVLV = dst.getUseVLV();
		m_usePaging = dst.getUsePaging();
		m_useSorting = dst.getUseSorting();
		m_autoConfServerSideControls = dst.getAutoConfServerSideControls();
		m_useKerberos = dst.getUseKerberos();
		m_useTicketCache = dst.getUseTicketCache();

		// Space-separated URL lists
		String failoverURL = dst.getFailoverURL();

		List list = StringTools.getDelimitedList(failoverURL, " ");
		// The sized array makes toArray return a String[], so the cast succeeds.
		m_failoverURLs = (String[]) list.toArray(new String[list.size()]);

		String subDomainURL = dst.getSubDomainURL();

		List subDomainList = StringTools.getDelimitedList(subDomainURL, " ");
		// Built the same way as the failover array, but from the sub-domain setting.
		m_subDomainURLs = (String[]) subDomainList.toArray(new String[subDomainList.size()]);

		// Fixup the values
		//
		if (m_cleanupPeriod < 1)
			m_cleanupPeriod = 6;
		// A value below 1 becomes 0, so negative minimums are clamped to an empty minimum pool.
		if (m_minConnections < 1)
			m_minConnections = 0;
		// This runs after the minimum is clamped, so the maximum always ends up strictly greater
		// than the minimum. For example min 5 and max 5 gives max 6, and min 0 and max 0 gives max
		// 1.
		if (m_minConnections >= m_maxConnections)
			m_maxConnections = m_minConnections + 1;
		// Connection lifetime is in seconds and never drops below 60, so 10 becomes 60.
		if (m_maxConnectionTimeS < ONE_MINUTE)
			m_maxConnectionTimeS = ONE_MINUTE;

		//
		// User
		//
		m_userObjectClass = dst.getUserObjectClass();
		m_userID = dst.getUserID();
		m_userUUID = dst.getUserUUID();
		m_firstName = dst.getFirstName();
		m_lastName = dst.getLastName();
		m_fullName = dst.getFullName();
		m_userEmail = dst.getUserEmail();
		m_userDisabled = dst.getUserDisabled();
		String regex = dst.getUserDisabledRegex();
		// The pattern is compiled only when a regex is configured; otherwise
		// getUserDisabledValueRegex returns null. An invalid pattern throws here and the
		// constructor fails.
		if (StringTools.notEmpty(regex))
		{
			// Compiled once here so the same Pattern is shared by every caller of
			// getUserDisabledValueRegex.
			m_userDisabledValueRegex = Pattern.compile(regex);
		}
		

		//
		// Group
		//
		m_groupObjectClass = dst.getGroupObjectClass();
		m_groupID = dst.getGroupID();
		m_groupName = dst.getGroupName();
		m_members = dst.getMembers();
		m_groupEmail = dst.getGroupEmail();

		// May be empty. getGroupDNSafe then returns m_baseDN, and getUserDNSafe does the same for
		// the user DN.
		m_groupDN = dst.getGroupDN();
		m_userDN = dst.getUserDN();

		m_userObjectClassFilter = dst.getUserObjectClassFilter();
		m_groupObjectClassFilter = dst.getGroupObjectClassFilter();

		// Stored credentials may be encrypted or plain. Only encrypted ones are decrypted, so
		// getSecurityCredentials always returns the usable form.
		if (m_securityCredentials != null && CipherUtil.isEncrypted(m_securityCredentials))
		{
			// Replaces the encrypted text in the field, so the encrypted form is not kept after
			// construction.
			m_securityCredentials = CipherUtil.decrypt(m_securityCredentials);
		}
	}

	public	int		getConnectionErrorThreshold()	{	return m_connectionErrorThreshold;		}
	public	boolean getServiceEnabled()	{	return m_serviceEnabled;		}
	public String getBaseDN()			{	return m_baseDN;				}
	
	public int getCleanupPeriod()		{	return m_cleanupPeriod;			}
	public boolean getAutoReconnect() 	{	return m_autoReconnect;			}
	public int getAutoReconnectInterval() {	return m_autoReconnectInterval;	}
	public int getMinConnections()		{	return m_minConnections;		}
	public int getMaxConnections()		{	return m_maxConnections;		}
	/**
	 * In seconds, and 60 or more after the constructor's fixup.
	 */
	public int getMaxConnectionTimeS()  {   return m_maxConnectionTimeS;	}
	public String getProviderURL()		{	return m_providerURL; 			}
	public String getSecurityPrincipal(){	return m_securityPrincipal;		}

	
	public String getSecurityCredentials() { return m_securityCredentials; 	}
	public String[] getFailoverURLs()	{	return m_failoverURLs; 			}
	public String[] getSubDomainURLs()  { 	return m_subDomainURLs;			}
	public int  getSearchTimeLimit()	{	return m_searchTimeLimit;		}

	/**
	 * Computed once in the constructor, so it does not follow later changes to the provider URL
	 * setting.
	 */
	public boolean isSecureConnection() {	return m_isSecureConnection; 	}

	
	public String getUserObjectClass()	{	return m_userObjectClass;		}
	public String getUserID()			{	return m_userID;				}
	public String getUserUUID()			{	return m_userUUID;				}
	public String getFirstName()		{	return m_firstName;				}
	public String getLastName()			{	return m_lastName;				}
	public String getFullName()			{	return m_fullName;				}
	public String getUserEmail()		{	return m_userEmail;				}
	public String getUserDisabled()		{	return m_userDisabled;			}
	
	public String getGroupObjectClass() {	return m_groupObjectClass;		}
	public String getGroupID()			{	return m_groupID;				}
	public String getGroupName()		{	return m_groupName;				}
	public String getMembers()			{	return m_members;				}
	public String getGroupEmail()		{	return m_groupEmail;			}
	
	public String getGroupDN()			{	return m_groupDN;				}
	public String getUserDN()			{	return m_userDN;				}
	/**
	 * Falls back to the base DN when no group DN is configured, so callers always get a search
	 * root.
	 */
	public String getGroupDNSafe()		{	return StringTools.isEmpty(m_groupDN) ? m_baseDN : m_groupDN; }
	/**
	 * Falls back to the base DN when no user DN is configured.
	 */
	public String getUserDNSafe()		{	return StringTools.isEmpty(m_userDN)  ? m_baseDN : m_userDN; }
	public boolean getDefaultWildcardSearches() {	return m_defaultWildcardSearches; }
	public boolean getGroupOverService() {	return m_groupOverService; }
	public String getUserObjectClassFilter() { return m_userObjectClassFilter; }
	public String getGroupObjectClassFilter() { return m_groupObjectClassFilter; }
	/**
	 * May return null, so callers must check before matching.
	 */
	public Pattern getUserDisabledValueRegex() { return m_userDisabledValueRegex; }
	/**
	 * A nonzero value turns on the membership shortcut lookup for user principals in
	 * LdapDirPrincipalProvider; 0 means the full membership query is run.
	 */
	@Override
	public int getMembershipQuickSearch() { return m_membershipQS; }
	public boolean getNestedGroups() {return m_nestedGroups; }
	public boolean getUseVLV() {return m_useVLV; }
	public boolean getUsePaging() {return m_usePaging; }
	public boolean getUseSorting() {return m_useSorting; }
	public boolean getAutoConfServerSideControls() {return m_autoConfServerSideControls; }
	public boolean getUseKerberos() {return m_useKerberos; }
	public boolean getUseTicketCache() {return m_useTicketCache; }

	/**
	 * Starts from the parent's map and puts the LDAP attribute names under common keys; a key the
	 * parent already set is overwritten. For example, "email" maps to the configured user email
	 * attribute.
	 */
	@Override
	public Map getCommonUserAttributeMap() throws PortalException
	{
		Map commonMap = super.getCommonUserAttributeMap();
		// Add the fields specific to LDAP directory services:
		commonMap.put("name", getUserID());
		// Each value is the configured attribute name from the matching getter, not the user's
		// data.
		commonMap.put("email", getUserEmail());
		commonMap.put("firstName", getFirstName());
		commonMap.put("lastName", getLastName());
		commonMap.put("fullName", getFullName());
		commonMap.put("disabled", getUserDisabled());
		// This key gets the fixed name "objectclass" rather than the configured
		// m_userObjectClassFilter value.
		commonMap.put("userObjectClassFilter", "objectclass");
		return commonMap;
	}
	

}
