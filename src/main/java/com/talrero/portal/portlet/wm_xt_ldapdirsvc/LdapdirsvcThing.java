/*
 * Holds the settings of one LDAP directory service as a persisted thing. Each setting has a
 * property-name constant, a default and a field, and all 46 names are loaded and saved together
 * through the DBO storage service of the default meta context. Two access styles share those
 * fields: the plain getters and setters call loadBasicAttrs first, and the setters then call
 * saveBasicAttrs, while the ...Value variants only read or write the field. A load happens once
 * per instance until invalidate clears m_hasXInfo, and the inherited loadAll flag forces a reload
 * on every access. String setters cap each value at a fixed length, most of them after trimming
 * whitespace, and the security credentials are kept and handed out encrypted through CipherUtil.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.dir.IDirServiceThing;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class LdapdirsvcThing extends Form implements IDirServiceThing
{
    
    /**
     * Logger for this instance, obtained from LoggingUtils with the directory and ldapdirsvc
     * categories. trimValue writes its truncation notices here at info level, and the no-throw
     * encryption helper writes cipher failures here at warn level.
     */
    private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] {"directory", "ldapdirsvc"});
    private static final long serialVersionUID = 1L;
    /**
     * Set by loadBasicAttrs after the first read, so later getters and setters skip the storage
     * round trip; invalidate clears it again. Because it is transient, a deserialized copy starts
     * with false and reads storage on its first access.
     */
    private transient boolean m_hasXInfo = false;
    
    //
    // DBO name definition
    //
    
    public static final String DBO_NAME = "wm_xt_ldapdirsvc";
                                               
    //
    // LdapdirsvcThing definition
    //
    
    // wm_xt_ldapdirsvc.serviceEnabled
    public static final String PROPERTY_SERVICEENABLED = "serviceEnabled";
    public static final boolean PROPERTY_SERVICEENABLED_DEFAULT = true;
    /**
     * Each m_ field starts at its _DEFAULT constant. setDefaults adds nothing, so when storage
     * holds no record for this thing these initializer values stay in force.
     */
    protected boolean m_serviceEnabled = PROPERTY_SERVICEENABLED_DEFAULT;

    // wm_xt_ldapdirsvc.connectionErrorThreshold
    public static final String PROPERTY_CONNECTIONERRORTHRESHOLD = "connectionErrorThreshold";
    public static final int PROPERTY_CONNECTIONERRORTHRESHOLD_DEFAULT = 10;
    protected int m_connectionErrorThreshold = PROPERTY_CONNECTIONERRORTHRESHOLD_DEFAULT;

    // wm_xt_ldapdirsvc.cacheEnabled
    public static final String PROPERTY_CACHEENABLED = "cacheEnabled";
    public static final boolean PROPERTY_CACHEENABLED_DEFAULT = true;
    protected boolean m_cacheEnabled = PROPERTY_CACHEENABLED_DEFAULT;

    // wm_xt_ldapdirsvc.cacheCapacity
    public static final String PROPERTY_CACHECAPACITY = "cacheCapacity";
    public static final int PROPERTY_CACHECAPACITY_DEFAULT = 1000;
    protected int m_cacheCapacity = PROPERTY_CACHECAPACITY_DEFAULT;

    // wm_xt_ldapdirsvc.providerURL
    public static final String PROPERTY_PROVIDERURL = "providerURL";
    public static final String PROPERTY_PROVIDERURL_DEFAULT = "";
    protected String m_providerURL = PROPERTY_PROVIDERURL_DEFAULT;

    // wm_xt_ldapdirsvc.baseDN
    public static final String PROPERTY_BASEDN = "baseDN";
    public static final String PROPERTY_BASEDN_DEFAULT = "";
    protected String m_baseDN = PROPERTY_BASEDN_DEFAULT;

    // wm_xt_ldapdirsvc.securityPrincipal
    public static final String PROPERTY_SECURITYPRINCIPAL = "securityPrincipal";
    public static final String PROPERTY_SECURITYPRINCIPAL_DEFAULT = "";
    protected String m_securityPrincipal = PROPERTY_SECURITYPRINCIPAL_DEFAULT;

    // wm_xt_ldapdirsvc.securityCredentials
    public static final String PROPERTY_SECURITYCREDENTIALS = "securityCredentials";
    public static final String PROPERTY_SECURITYCREDENTIALS_DEFAULT = "";
    /**
     * Normally holds ciphertext, because both credential setters pass the value through the
     * encryption helpers. The empty default stays empty, since ensureEncryptedPassword encrypts
     * only non-empty values.
     */
    protected String m_securityCredentials = PROPERTY_SECURITYCREDENTIALS_DEFAULT;

    // wm_xt_ldapdirsvc.failoverURL
    public static final String PROPERTY_FAILOVERURL = "failoverURL";
    public static final String PROPERTY_FAILOVERURL_DEFAULT = "";
    protected String m_failoverURL = PROPERTY_FAILOVERURL_DEFAULT;

    // wm_xt_ldapdirsvc.searchTimeout
    public static final String PROPERTY_SEARCHTIMEOUT = "searchTimeout";
    public static final int PROPERTY_SEARCHTIMEOUT_DEFAULT = 0;
    protected int m_searchTimeout = PROPERTY_SEARCHTIMEOUT_DEFAULT;

    // wm_xt_ldapdirsvc.userObjectClassFilter
    public static final String PROPERTY_USEROBJECTCLASSFILTER = "userObjectClassFilter";
    public static final String PROPERTY_USEROBJECTCLASSFILTER_DEFAULT = "";
    protected String m_userObjectClassFilter = PROPERTY_USEROBJECTCLASSFILTER_DEFAULT;

    // wm_xt_ldapdirsvc.groupObjectClassFilter
    public static final String PROPERTY_GROUPOBJECTCLASSFILTER = "groupObjectClassFilter";
    public static final String PROPERTY_GROUPOBJECTCLASSFILTER_DEFAULT = "";
    protected String m_groupObjectClassFilter = PROPERTY_GROUPOBJECTCLASSFILTER_DEFAULT;

    // wm_xt_ldapdirsvc.userObjectClass
    public static final String PROPERTY_USEROBJECTCLASS = "userObjectClass";
    public static final String PROPERTY_USEROBJECTCLASS_DEFAULT = "person";
    protected String m_userObjectClass = PROPERTY_USEROBJECTCLASS_DEFAULT;

    // wm_xt_ldapdirsvc.userID
    public static final String PROPERTY_USERID = "userID";
    public static final String PROPERTY_USERID_DEFAULT = "uid";
    protected String m_userID = PROPERTY_USERID_DEFAULT;

    // wm_xt_ldapdirsvc.firstName
    public static final String PROPERTY_FIRSTNAME = "firstName";
    public static final String PROPERTY_FIRSTNAME_DEFAULT = "givenName";
    protected String m_firstName = PROPERTY_FIRSTNAME_DEFAULT;

    // wm_xt_ldapdirsvc.lastName
    public static final String PROPERTY_LASTNAME = "lastName";
    public static final String PROPERTY_LASTNAME_DEFAULT = "sn";
    protected String m_lastName = PROPERTY_LASTNAME_DEFAULT;

    // wm_xt_ldapdirsvc.fullName
    public static final String PROPERTY_FULLNAME = "fullName";
    public static final String PROPERTY_FULLNAME_DEFAULT = "cn";
    protected String m_fullName = PROPERTY_FULLNAME_DEFAULT;

    // wm_xt_ldapdirsvc.userEmail
    public static final String PROPERTY_USEREMAIL = "userEmail";
    public static final String PROPERTY_USEREMAIL_DEFAULT = "mail";
    protected String m_userEmail = PROPERTY_USEREMAIL_DEFAULT;

    // wm_xt_ldapdirsvc.groupObjectClass
    public static final String PROPERTY_GROUPOBJECTCLASS = "groupObjectClass";
    public static final String PROPERTY_GROUPOBJECTCLASS_DEFAULT = "groupofuniquenames";
    protected String m_groupObjectClass = PROPERTY_GROUPOBJECTCLASS_DEFAULT;

    // wm_xt_ldapdirsvc.groupID
    public static final String PROPERTY_GROUPID = "groupID";
    public static final String PROPERTY_GROUPID_DEFAULT = "cn";
    protected String m_groupID = PROPERTY_GROUPID_DEFAULT;

    // wm_xt_ldapdirsvc.groupName
    public static final String PROPERTY_GROUPNAME = "groupName";
    public static final String PROPERTY_GROUPNAME_DEFAULT = "cn";
    protected String m_groupName = PROPERTY_GROUPNAME_DEFAULT;

    // wm_xt_ldapdirsvc.members
    public static final String PROPERTY_MEMBERS = "members";
    public static final String PROPERTY_MEMBERS_DEFAULT = "uniquemember";
    protected String m_members = PROPERTY_MEMBERS_DEFAULT;

    // wm_xt_ldapdirsvc.groupEmail
    public static final String PROPERTY_GROUPEMAIL = "groupEmail";
    public static final String PROPERTY_GROUPEMAIL_DEFAULT = "mail";
    protected String m_groupEmail = PROPERTY_GROUPEMAIL_DEFAULT;

    // wm_xt_ldapdirsvc.groupDN
    public static final String PROPERTY_GROUPDN = "groupDN";
    public static final String PROPERTY_GROUPDN_DEFAULT = "";
    protected String m_groupDN = PROPERTY_GROUPDN_DEFAULT;

    // wm_xt_ldapdirsvc.userDN
    public static final String PROPERTY_USERDN = "userDN";
    public static final String PROPERTY_USERDN_DEFAULT = "";
    protected String m_userDN = PROPERTY_USERDN_DEFAULT;

    // wm_xt_ldapdirsvc.minConnections
    public static final String PROPERTY_MINCONNECTIONS = "minConnections";
    public static final int PROPERTY_MINCONNECTIONS_DEFAULT = 1;
    protected int m_minConnections = PROPERTY_MINCONNECTIONS_DEFAULT;

    // wm_xt_ldapdirsvc.maxConnections
    public static final String PROPERTY_MAXCONNECTIONS = "maxConnections";
    public static final int PROPERTY_MAXCONNECTIONS_DEFAULT = 20;
    protected int m_maxConnections = PROPERTY_MAXCONNECTIONS_DEFAULT;

    // wm_xt_ldapdirsvc.maxConnectionTime
    public static final String PROPERTY_MAXCONNECTIONTIME = "maxConnectionTime";
    public static final int PROPERTY_MAXCONNECTIONTIME_DEFAULT = 600;
    protected int m_maxConnectionTime = PROPERTY_MAXCONNECTIONTIME_DEFAULT;

    // wm_xt_ldapdirsvc.cacheTimeout
    public static final String PROPERTY_CACHETIMEOUT = "cacheTimeout";
    public static final int PROPERTY_CACHETIMEOUT_DEFAULT = 86400;
    protected int m_cacheTimeout = PROPERTY_CACHETIMEOUT_DEFAULT;

    // wm_xt_ldapdirsvc.defaultWildcardSearches
    public static final String PROPERTY_DEFAULTWILDCARDSEARCHES = "defaultWildcardSearches";
    public static final boolean PROPERTY_DEFAULTWILDCARDSEARCHES_DEFAULT = true;
    protected boolean m_defaultWildcardSearches = PROPERTY_DEFAULTWILDCARDSEARCHES_DEFAULT;

    // wm_xt_ldapdirsvc.autoReconnect
    public static final String PROPERTY_AUTORECONNECT = "autoReconnect";
    public static final boolean PROPERTY_AUTORECONNECT_DEFAULT = true;
    protected boolean m_autoReconnect = PROPERTY_AUTORECONNECT_DEFAULT;

    //wm_xt_ldapdirsvc.useKerberos
    public static final String PROPERTY_USEKERBEROS = "useKerberos";
    public static final boolean PROPERTY_USEKERBEROS_DEFAULT = false;
    protected boolean m_useKerberos = PROPERTY_USEKERBEROS_DEFAULT;

    //wm_xt_ldapdirsvc.useTicketCache
    public static final String PROPERTY_USE_TICKET_CACHE = "useTicketCache";
    public static final boolean PROPERTY_USE_TICKET_CACHE_DEFAULT = false;
    protected boolean m_useTicketCache = PROPERTY_USE_TICKET_CACHE_DEFAULT;


    // wm_xt_ldapdirsvc.autoReconnectInterval
    public static final String PROPERTY_AUTORECONNECT_INTERVAL = "autoReconnectInterval";
    public static final int PROPERTY_AUTORECONNECT_INTERVAL_DEFAULT = 6;
    protected int m_autoReconnectInterval = PROPERTY_AUTORECONNECT_INTERVAL_DEFAULT;

    // wm_xt_ldapdirsvc.groupOverService
    public static final String PROPERTY_GROUPOVERSERVICE = "groupOverService";
    public static final boolean PROPERTY_GROUPOVERSERVICE_DEFAULT = false;
    protected boolean m_groupOverService = PROPERTY_GROUPOVERSERVICE_DEFAULT;

    //wm_xt_ldapdirsvc.userDisabled
    public static final String PROPERTY_USERDISABLED = "userDisabled";
    public static final String PROPERTY_USERDISABLED_DEFAULT = "";
    protected String m_userDisabled = PROPERTY_USERDISABLED_DEFAULT;

    //wm_xt_ldapdirsvc.userDisabledRegex
    public static final String PROPERTY_USERDISABLEDREGEX = "userDisabledRegex";
    public static final String PROPERTY_USERDISABLEDREGEX_DEFAULT = "true";
    protected String m_userDisabledRegex = PROPERTY_USERDISABLEDREGEX_DEFAULT;

    //wm_xt_ldapdirsvc.cleanupPeriod
    public static final String PROPERTY_CLEANUPPERIOD = "cleanupPeriod";
    public static final int PROPERTY_CLEANUPPERIOD_DEFAULT = 60;
    protected int m_cleanupPeriod = PROPERTY_CLEANUPPERIOD_DEFAULT;

    //wm_xt_ldapdirsvc.membershipQS
    public static final String PROPERTY_MEMBERSHIPQS = "membershipQS";
   public static final int PROPERTY_MEMBERSHIPQS_DEFAULT = 0;
    protected int m_membershipQS = PROPERTY_MEMBERSHIPQS_DEFAULT;

    //wm_xt_ldapdirsvc.nestedGroups
    public static final String PROPERTY_NESTEDGROUPS = "nestedGroups";
    public static final boolean PROPERTY_NESTEDGROUPS_DEFAULT = false;
    protected boolean m_nestedGroups = PROPERTY_NESTEDGROUPS_DEFAULT;

    // wm_xt_ldapdirsvc.useVLV
    public static final String PROPERTY_USEVLV = "useVLV";
    public static final boolean PROPERTY_USEVLV_DEFAULT = false;
    protected boolean m_useVLV = PROPERTY_USEVLV_DEFAULT;

    // wm_xt_ldapdirsvc.usePaging
    public static final String PROPERTY_USEPAGING = "usePaging";
    public static final boolean PROPERTY_USEPAGING_DEFAULT = false;
    protected boolean m_usePaging = PROPERTY_USEPAGING_DEFAULT;
    
    // wm_xt_ldapdirsvc.useSorting
    public static final String PROPERTY_USESORTING = "useSorting";
    public static final boolean PROPERTY_USESORTING_DEFAULT = false;
    protected boolean m_useSorting = PROPERTY_USESORTING_DEFAULT;

    // wm_xt_ldapdirsvc.autoConfServerSideControls
    public static final String PROPERTY_AUTOCONFSERVERSIDECONTROLS = "autoConfServerSideControls";
    public static final boolean PROPERTY_AUTOCONFSERVERSIDECONTROLS_DEFAULT = true;
    protected boolean m_autoConfServerSideControls = PROPERTY_AUTOCONFSERVERSIDECONTROLS_DEFAULT;
    
    // wm_xt_ldapdirsvc.subDomainURL
    public static final String PROPERTY_SUBDOMAINURL = "subDomainURL";
    public static final String PROPERTY_SUBDOMAINURL_DEFAULT = "";
    protected String m_subDomainURL = PROPERTY_SUBDOMAINURL_DEFAULT;
    
    //wm_xt_ldapdirsvc.userUUID
    public static final String PROPERTY_USERUUID = "userUUID";
    public static final String PROPERTY_USERUUID_DEFAULT = "";
    protected String m_userUUID = PROPERTY_USERUUID_DEFAULT;
    
    /**
     * Full list of persisted property names, in the order also used by loadBasicAttrs and
     * saveBasicAttrs. It is passed to the inherited setProperties overload and returned by
     * readDirServicePropertyNames. A new property needs a field, a default and accessors, and its
     * name must be added here and to both of those arrays.
     */
    private static final String[] ALL_PROPS = new String[] { PROPERTY_SERVICEENABLED,PROPERTY_CONNECTIONERRORTHRESHOLD,PROPERTY_CACHEENABLED,PROPERTY_CACHECAPACITY,PROPERTY_CACHETIMEOUT,PROPERTY_USEROBJECTCLASSFILTER,PROPERTY_GROUPOBJECTCLASSFILTER,PROPERTY_USEROBJECTCLASS,PROPERTY_USERID,PROPERTY_FIRSTNAME,PROPERTY_LASTNAME,PROPERTY_FULLNAME,PROPERTY_USEREMAIL,PROPERTY_GROUPOBJECTCLASS,PROPERTY_GROUPID,PROPERTY_GROUPNAME,PROPERTY_MEMBERS,PROPERTY_GROUPEMAIL,PROPERTY_PROVIDERURL,PROPERTY_BASEDN,PROPERTY_GROUPDN,PROPERTY_USERDN,PROPERTY_SECURITYPRINCIPAL,PROPERTY_SECURITYCREDENTIALS,PROPERTY_FAILOVERURL,PROPERTY_SEARCHTIMEOUT,PROPERTY_MINCONNECTIONS,PROPERTY_MAXCONNECTIONS,PROPERTY_MAXCONNECTIONTIME,PROPERTY_CLEANUPPERIOD,PROPERTY_DEFAULTWILDCARDSEARCHES,PROPERTY_AUTORECONNECT,PROPERTY_GROUPOVERSERVICE,PROPERTY_USERDISABLED,PROPERTY_USERDISABLEDREGEX,PROPERTY_MEMBERSHIPQS,PROPERTY_NESTEDGROUPS,PROPERTY_USEVLV,PROPERTY_USEPAGING,PROPERTY_USESORTING,PROPERTY_AUTOCONFSERVERSIDECONTROLS,PROPERTY_SUBDOMAINURL,PROPERTY_USERUUID,PROPERTY_AUTORECONNECT_INTERVAL,PROPERTY_USEKERBEROS,PROPERTY_USE_TICKET_CACHE };
    
    /**
     * Leaves every field at its default. Storage is not touched until a getter, a setter or
     * loadExtendedInfo runs.
     */
    public LdapdirsvcThing()
    {     
    }
    
    /**
     * Binds the instance to an existing thing ID through Form. The properties are still read
     * lazily on first access.
     */
    public LdapdirsvcThing(IThingID thingID)
    {
        super(thingID);
    }

    /**
     * Resolves the XType ID registered under the same string as DBO_NAME. Each call asks
     * PortalSystem for the meta manager and its default context again; nothing is cached.
     */
    public static int getClassXTypeID()
    {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID("wm_xt_ldapdirsvc");          
    }
                       
    //
    // setters
    //

    public void setServiceEnabled(boolean value) throws MetaException
    {
        // The load comes first because saveBasicAttrs hands every property name to the storage
        // service, so all the other fields must hold their stored values rather than their
        // defaults. Each call costs one full save and one thing refresh. To change several
        // settings at once, load, use the ...Value setters, then call saveExtendedInfo once.
        loadBasicAttrs();
        setServiceEnabledValue(value);
        saveBasicAttrs();
    }
    
    /**
     * Changes only the in-memory field: it neither loads nor persists. Call it after a load when
     * the instance may not have been read yet, and follow it with saveBasicAttrs or
     * saveExtendedInfo to store it.
     */
    public void setServiceEnabledValue(boolean value)
    {
        m_serviceEnabled = value;
    }

    //
    // getters
    //

    public boolean getServiceEnabled() throws MetaException
    {
        // Reads storage only on the first access, or on every access while loadAll is set. Later
        // calls return the cached field.
        loadBasicAttrs();
        return m_serviceEnabled;           
    }
                            
    //
    // setters
    //

    public void setConnectionErrorThreshold(int value) throws MetaException
    {
        // Any int is accepted here, including zero and negative values; there is no range check
        // before the save.
        loadBasicAttrs();
        setConnectionErrorThresholdValue(value);
        saveBasicAttrs();
    }
    
    public void setConnectionErrorThresholdValue(int value)
    {
        m_connectionErrorThreshold = value;
    }

    //
    // getters
    //

    public int getConnectionErrorThreshold() throws MetaException
    {
        loadBasicAttrs();
        return m_connectionErrorThreshold;           
    }
                            
    //
    // setters
    //

    public void setCacheEnabled(boolean value) throws MetaException
    {
        // Same load, set and save sequence as the other persisted setters; a failure in the load
        // or the save surfaces as MetaException.
        loadBasicAttrs();
        setCacheEnabledValue(value);
        saveBasicAttrs();
    }
    
    public void setCacheEnabledValue(boolean value)
    {
        m_cacheEnabled = value;
    }

    //
    // getters
    //

    public boolean getCacheEnabled() throws MetaException
    {
        loadBasicAttrs();
        return m_cacheEnabled;           
    }
                            
    //
    // setters
    //

    public void setCacheCapacity(int value) throws MetaException
    {
        // The capacity is stored as given, with no lower or upper bound checked.
        loadBasicAttrs();
        setCacheCapacityValue(value);
        saveBasicAttrs();
    }
    
    public void setCacheCapacityValue(int value)
    {
        m_cacheCapacity = value;
    }

    //
    // getters
    //

    public int getCacheCapacity() throws MetaException
    {
        loadBasicAttrs();
        return m_cacheCapacity;           
    }
                            
    //
    // setters
    //

    public void setProviderURL(String value) throws MetaException
    {
        // If trimValue throws for a null value, the exception leaves before saveBasicAttrs. The
        // load has already run but nothing is written.
        loadBasicAttrs();
        setProviderURLValue(value);
        saveBasicAttrs();
    }

    /**
     * Trims surrounding whitespace, then caps the value at 1024 characters. For example, a
     * 1030-character URL with no surrounding spaces keeps its first 1024 characters, and the cut
     * is logged. Null input fails inside trimValue.
     */
    public void setProviderURLValue(String value)
    {
        m_providerURL = trimValue(value, 1024);
    }

    //
    // getters
    //

    public String getProviderURL() throws MetaException
    {
        loadBasicAttrs();
        return m_providerURL;           
    }
    
    //
    // setters
    //
    
    public void setBaseDN(String value) throws MetaException
    {
        loadBasicAttrs();
        setBaseDNValue(value);
        saveBasicAttrs();
    }

    /**
     * The DN goes through LdapTools.normalizeDN first, and the result is then trimmed and capped
     * at 128 characters. The limit therefore applies to the normalized form, not to what the
     * caller passed.
     */
    public void setBaseDNValue(String value)
    {
        String newValue = LdapTools.normalizeDN(value);
        m_baseDN = trimValue(newValue, 128);
    }

    //
    // getters
    //

    public String getBaseDN() throws MetaException
    {
        loadBasicAttrs();
        return m_baseDN;           
    }
    
    //
    // setters
    //
    
    public void setSecurityPrincipal(String value) throws MetaException
    {
        loadBasicAttrs();
        setSecurityPrincipalValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters. A whitespace-only principal is stored as an empty
     * string.
     */
    public void setSecurityPrincipalValue(String value)
    {
    	m_securityPrincipal = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getSecurityPrincipal() throws MetaException
    {
        loadBasicAttrs();
        return m_securityPrincipal;           
    }
    
    //
    // setters
    //

    // the security credentials are stored encrypted
    public void setSecurityCredentials(String value) throws MetaException
    {
        // Encrypts with the throwing helper, so a cipher failure aborts with MetaException before
        // the field or storage changes. The second pass inside setSecurityCredentialsValue leaves
        // unchanged any value that CipherUtil.isEncrypted accepts.
        loadBasicAttrs();
        value = ensureEncryptedPassword(value);
        setSecurityCredentialsValue(value);
        saveBasicAttrs();
    }

    /**
     * Neither loads nor saves. The value may arrive as plain text or already encrypted, and the
     * encryption step below returns encrypted or empty input as it is.
     */
    public void setSecurityCredentialsValue(String value)
    {
    	// encrypt the value if it is still plain text
    	value = ensureEncryptedPasswordNoThrow(value);
    	// The value is cut after encryption, so the 255-character limit (the column width) applies
    	// to the encrypted text. Unlike trimValue, this path accepts null and does not strip whitespace.
    	if(value!=null && value.length()>255){
    	m_securityCredentials = value.substring(0,255);
    	}else{
    		m_securityCredentials = value;
    	}
    }

    //
    // getters
    //

    public String getSecurityCredentials() throws MetaException
    {
        // After the load, a stored value that is still plain text is encrypted on the way out. A
        // cipher failure surfaces as MetaException. The field itself is not reassigned here, so
        // what is stored stays as it was.
        loadBasicAttrs();
        // return encrypted value
        String value = ensureEncryptedPassword(m_securityCredentials);
        return   value;
    }
    
    //
    // setters
    //
    
    public void setFailoverURL(String value) throws MetaException
    {
        loadBasicAttrs();
        setFailoverURLValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 255 characters, the same width as the credentials column but smaller
     * than the 1024 allowed for providerURL.
     */
    public void setFailoverURLValue(String value)
    {
    	m_failoverURL = trimValue(value, 255);
    }

    //
    // getters
    //

    public String getFailoverURL() throws MetaException
    {
        loadBasicAttrs();
        return m_failoverURL;           
    }
                            
    //
    // setters
    //

    public void setSearchTimeout(int value) throws MetaException
    {
        // The timeout is persisted as given. Its default is 0, and no range check is applied here.
        loadBasicAttrs();
        setSearchTimeoutValue(value);
        saveBasicAttrs();
    }
    
    public void setSearchTimeoutValue(int value)
    {
        m_searchTimeout = value;
    }

    //
    // getters
    //

    public int getSearchTimeout() throws MetaException
    {
        loadBasicAttrs();
        return m_searchTimeout;           
    }
                            
    //
    // setters
    //

    public void setUserObjectClassFilter(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserObjectClassFilterValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 1024 characters. The filter text is not parsed or checked, so any
     * string of that length is accepted.
     */
    public void setUserObjectClassFilterValue(String value)
    {
    	m_userObjectClassFilter = trimValue(value, 1024);
    }

    //
    // getters
    //

    public String getUserObjectClassFilter()  throws MetaException
    {
        loadBasicAttrs();
        return m_userObjectClassFilter;           
    }

    //
    // setters
    //

    public void setGroupObjectClassFilter(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupObjectClassFilterValue(value);
        saveBasicAttrs();
    }

    /**
     * Same handling as the user filter: trimmed, capped at 1024 characters, not parsed.
     */
    public void setGroupObjectClassFilterValue(String value)
    {
    	m_groupObjectClassFilter = trimValue(value, 1024);
    }

    //
    // getters
    //

    public String getGroupObjectClassFilter() throws MetaException
    {
        loadBasicAttrs();
        return m_groupObjectClassFilter;           
    }

    //
    // setters
    //

    public void setUserObjectClass(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserObjectClassValue(value);
        saveBasicAttrs();
    }

    /**
     * Unlike the trimValue-based setters, this accepts null and stores it, keeps surrounding
     * whitespace, and logs nothing. Only values longer than 128 characters are cut; a
     * 130-character value keeps its first 128.
     */
    public void setUserObjectClassValue(String value)
    {
        if(value!=null && value.length()>128){
        m_userObjectClass = value.substring(0,128);
        }else{
        	m_userObjectClass = value;
        }
    }

    //
    // getters
    //

    public String getUserObjectClass() throws MetaException
    {
        loadBasicAttrs();
        return m_userObjectClass;   
    }

    //
    // setters
    //

    public void setUserID(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters through trimValue. Null input throws
     * NullPointerException.
     */
    public void setUserIDValue(String value)
    {
    	m_userID = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getUserID() throws MetaException
    {
        loadBasicAttrs();
        return m_userID;                        
    }

    //
    // setters
    //

    public void setFirstName(String value) throws MetaException
    {
        loadBasicAttrs();
        setFirstNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Holds an attribute name, trimmed and capped at 128 characters like the other user attribute
     * mappings.
     */
    public void setFirstNameValue(String value)
    {
    	m_firstName = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getFirstName() throws MetaException
    {
        loadBasicAttrs();
        return m_firstName;           
    }

    //
    // setters
    //

    public void setLastName(String value) throws MetaException
    {
        loadBasicAttrs();
        setLastNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters; the default is "sn".
     */
    public void setLastNameValue(String value)
    {
    	m_lastName = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getLastName() throws MetaException
    {
        loadBasicAttrs();
        return m_lastName;           
    }

    //
    // setters
    //

    public void setFullName(String value) throws MetaException
    {
        loadBasicAttrs();
        setFullNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters; the default is "cn", the same default as groupID and
     * groupName.
     */
    public void setFullNameValue(String value)
    {
    	m_fullName = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getFullName() throws MetaException
    {
        loadBasicAttrs();
        return m_fullName;           
    }

    //
    // setters
    //

    public void setUserEmail(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserEmailValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters; the default is "mail", the same default as groupEmail.
     */
    public void setUserEmailValue(String value)
    {
    	m_userEmail = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getUserEmail() throws MetaException
    {
        loadBasicAttrs();
        return m_userEmail;           
    }

    //
    // setters
    //

    public void setGroupObjectClass(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupObjectClassValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters, unlike setUserObjectClassValue, which keeps whitespace
     * and accepts null.
     */
    public void setGroupObjectClassValue(String value)
    {
    	m_groupObjectClass = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getGroupObjectClass() throws MetaException
    {
        loadBasicAttrs();
        return m_groupObjectClass;           
    }

    //
    // setters
    //

    public void setGroupID(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters. Null input fails in trimValue.
     */
    public void setGroupIDValue(String value)
    {
    	m_groupID = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getGroupID() throws MetaException
    {
        loadBasicAttrs();
        return m_groupID;           
    }

    //
    // setters
    //

    public void setGroupName(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters.
     */
    public void setGroupNameValue(String value)
    {
    	m_groupName = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getGroupName() throws MetaException
    {
        loadBasicAttrs();
        return m_groupName;           
    }

    //
    // setters
    //

    public void setMembers(String value) throws MetaException
    {
        loadBasicAttrs();
        setMembersValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters; the default is "uniquemember".
     */
    public void setMembersValue(String value)
    {
    	m_members = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getMembers() throws MetaException
    {
        loadBasicAttrs();
        return m_members;           
    }

    //
    // setters
    //

    public void setGroupEmail(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupEmailValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 128 characters.
     */
    public void setGroupEmailValue(String value)
    {
    	m_groupEmail = trimValue(value, 128);
    }

    //
    // getters
    //

    public String getGroupEmail() throws MetaException
    {
        loadBasicAttrs();
        return m_groupEmail;           
    }

    //
    // setters
    //

    public void setGroupDN(String value) throws MetaException
    {
        loadBasicAttrs();
        setGroupDNValue(value);
        saveBasicAttrs();
    }

    /**
     * Normalized with LdapTools.normalizeDN, then trimmed and capped at 128 characters, as for
     * baseDN and userDN.
     */
    public void setGroupDNValue(String value)
    {
        String newValue = LdapTools.normalizeDN(value);
    	m_groupDN = trimValue(newValue, 128);
    }

    //
    // getters
    //

    public String getGroupDN() throws MetaException
    {
        loadBasicAttrs();
        return m_groupDN;           
    }

    //
    // setters
    //

    public void setUserDN(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserDNValue(value);
        saveBasicAttrs();
    }

    /**
     * Same normalize, trim and cap sequence as the group DN, with the same 128-character limit.
     */
    public void setUserDNValue(String value)
    {
        String newValue = LdapTools.normalizeDN(value);
    	m_userDN = trimValue(newValue, 128);
    }

    //
    // getters
    //

    public String getUserDN() throws MetaException
    {
        loadBasicAttrs();
        return m_userDN;           
    }

    //
    // setters
    //

    public void setMinConnections(int value) throws MetaException
    {
        loadBasicAttrs();
        setMinConnectionsValue(value);
        saveBasicAttrs();
    }

    /**
     * Minimum and maximum connections are stored independently; nothing here compares the two
     * values.
     */
    public void setMinConnectionsValue(int value)
    {
        m_minConnections = value;
    }

    //
    // getters
    //

    public int getMinConnections() throws MetaException
    {
        loadBasicAttrs();
        return m_minConnections;
    }

    //
    // setters
    //

    public void setMaxConnections(int value) throws MetaException
    {
        loadBasicAttrs();
        setMaxConnectionsValue(value);
        saveBasicAttrs();
    }

    /**
     * Stored as given; the default is 20 and no bound is checked.
     */
    public void setMaxConnectionsValue(int value)
    {
        m_maxConnections = value;
    }

    //
    // getters
    //

    public int getMaxConnections() throws MetaException
    {
        loadBasicAttrs();
        return m_maxConnections;
    }

    //
    // setters
    //

    public void setMaxConnectionTime(int value) throws MetaException
    {
        loadBasicAttrs();
        setMaxConnectionTimeValue(value);
        saveBasicAttrs();
    }

    /**
     * Stored as given, with a default of 600 and no range check.
     */
    public void setMaxConnectionTimeValue(int value)
    {
        m_maxConnectionTime = value;
    }

    //
    // getters
    //

    public int getMaxConnectionTime() throws MetaException
    {
        loadBasicAttrs();
        return m_maxConnectionTime;
    }

    //
    // setters
    //

    public void setCacheTimeout(int value) throws MetaException
    {
        loadBasicAttrs();
        setCacheTimeoutValue(value);
        saveBasicAttrs();
    }

    /**
     * Stored as given, with a default of 86400 and no range check.
     */
    public void setCacheTimeoutValue(int value)
    {
        m_cacheTimeout = value;
    }

    //
    // getters
    //

    public int getCacheTimeout() throws MetaException
    {
        loadBasicAttrs();
        return m_cacheTimeout;
    }

    //
    // setters
    //

    public void setDefaultWildcardSearches(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setDefaultWildcardSearchesValue(value);
        saveBasicAttrs();
    }

    public void setDefaultWildcardSearchesValue(boolean value)
    {
        m_defaultWildcardSearches = value;
    }

    //
    // getters
    //

    public boolean getDefaultWildcardSearches() throws MetaException
    {
        loadBasicAttrs();
        return m_defaultWildcardSearches;
    }

    /**
     * Returns the field without loading. On an instance that was never read, it yields the
     * initializer default true unless a ...Value setter changed it.
     */
    public boolean getDefaultWildcardSearchesValue() throws MetaException
    {
        return m_defaultWildcardSearches;
    }

    //
    // setters
    //

    public void setAutoReconnect(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setAutoReconnectValue(value);
        saveBasicAttrs();
    }

    public void setAutoReconnectValue(boolean value)
    {
        m_autoReconnect = value;
    }

    //
    // getters
    //

    public boolean getAutoReconnect() throws MetaException
    {
        loadBasicAttrs();
        return m_autoReconnect;
    }

    /**
     * Field read without a load, like the other ...Value getters.
     */
    public boolean getAutoReconnectValue() throws MetaException
    {
        return m_autoReconnect;
    }

    //
    // setters
    //

    public void setGroupOverServiceValue(boolean value)
    {
    	m_groupOverService = value;
    }

    public void setGroupOverService(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setGroupOverServiceValue(value);
        saveBasicAttrs();
    }

    //
    // getters
    //

    public boolean getGroupOverService() throws MetaException
    {
        loadBasicAttrs();
        return m_groupOverService;
    }

    /**
     * Returns the cached field, whether or not storage has been read.
     */
    public boolean getGroupOverServiceValue() throws MetaException
    {
        return m_groupOverService;
    }

    //
    // setters
    //

    public void setUserDisabled(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserDisabledValue(value);
        saveBasicAttrs();
    }

    /**
     * Accepts null and keeps whitespace. Only values over 128 characters are cut, with no log
     * entry.
     */
    public void setUserDisabledValue(String value)
    {
        if(value!=null && value.length()>128){
        m_userDisabled = value.substring(0,128);
        }else{
        	m_userDisabled = value;
        }
    }

    //
    // getters
    //

    public String getUserDisabled() throws MetaException
    {
        loadBasicAttrs();
        return m_userDisabled;
    }

    public String getUserDisabledValue() throws MetaException
    {
        return m_userDisabled;
    }

    //
    // setters
    //

    public void setUserDisabledRegex(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserDisabledRegexValue(value);
        saveBasicAttrs();
    }

    /**
     * The pattern is stored as given: it is not compiled or checked here, so any text is accepted.
     * Values longer than 255 characters keep their first 255, and null is stored as null.
     */
    public void setUserDisabledRegexValue(String value)
    {
        if(value!=null && value.length()>255){
        m_userDisabledRegex = value.substring(0,255);
        }else{
        	m_userDisabledRegex = value;
        }
    }

    //
    // getters
    //

    public String getUserDisabledRegex() throws MetaException
    {
        loadBasicAttrs();
        return m_userDisabledRegex;
    }

    public String getUserDisabledRegexValue() throws MetaException
    {
        return m_userDisabledRegex;
    }

    //
    // setters
    //

    public void setCleanupPeriod(int value) throws MetaException
    {
        loadBasicAttrs();
        setCleanupPeriodValue(value);
        saveBasicAttrs();
    }

    /**
     * Stored as given, with a default of 60.
     */
    public void setCleanupPeriodValue(int value)
    {
        m_cleanupPeriod = value;
    }

    //
    // getters
    //

    public int getCleanupPeriod() throws MetaException
    {
        loadBasicAttrs();
        return m_cleanupPeriod;
    }

    public int getCleanupPeriodValue() throws MetaException
    {
        return m_cleanupPeriod;
    }

    //
    // setters
    //

    public void setMembershipQS(int value) throws MetaException
    {
        loadBasicAttrs();
        setMembershipQSValue(value);
        saveBasicAttrs();
    }

    /**
     * Stored as given, with a default of 0 and no range check.
     */
    public void setMembershipQSValue(int value)
    {
        m_membershipQS = value;
    }

    //
    // getters
    //

    public int getMembershipQS() throws MetaException
    {
        loadBasicAttrs();
        return m_membershipQS;
    }

    public int getMembershipQSValue() throws MetaException
    {
        return m_membershipQS;
    }

    //
    // setters
    //

    public void setNestedGroups(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setNestedGroupsValue(value);
        saveBasicAttrs();
    }

    /**
     * Only the in-memory flag changes; the default is false.
     */
    public void setNestedGroupsValue(boolean value)
    {
        m_nestedGroups = value;
     }

    //
    // getters
    //

    public boolean getNestedGroups() throws MetaException
    {
        loadBasicAttrs();
        return m_nestedGroups;
    }

    public boolean getNestedGroupsValue() throws MetaException
    {
        return m_nestedGroups;
    }

    //
    // setters
    //

    public void setUseVLV(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setUseVLVValue(value);
        saveBasicAttrs();
    }

    /**
     * The VLV, paging and sorting flags are stored independently; nothing here prevents several of
     * them from being true at once.
     */
    public void setUseVLVValue(boolean value)
    {
        m_useVLV = value;
     }

    //
    // getters
    //

    public boolean getUseVLV() throws MetaException
    {
        loadBasicAttrs();
        return m_useVLV;
    }

    public boolean getUseVLVValue() throws MetaException
    {
        return m_useVLV;
    }

    //
    // setters
    //

    public void setUsePaging(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setUsePagingValue(value);
        saveBasicAttrs();
    }

    public void setUsePagingValue(boolean value)
    {
        m_usePaging = value;
     }

    //
    // getters
    //

    public boolean getUsePaging() throws MetaException
    {
        loadBasicAttrs();
        return m_usePaging;
    }

    public boolean getUsePagingValue() throws MetaException
    {
        return m_usePaging;
    }

    //
    // setters
    //

    public void setUseSorting(boolean value) throws MetaException
    {
        loadBasicAttrs();
        setUseSortingValue(value);
        saveBasicAttrs();
    }

    public void setUseSortingValue(boolean value)
    {
        m_useSorting = value;
     }

    //
    // getters
    //

    public boolean getUseSorting() throws MetaException
    {
        loadBasicAttrs();
        return m_useSorting;
    }

    public boolean getUseSortingValue() throws MetaException
    {
        return m_useSorting;
    }
    
    //
    // setters
    //

    public void setAutoConfServerSideControls(boolean value) throws MetaException
    {
        // Persisted with the same load, set and save sequence; the default is true.
        loadBasicAttrs();
        setAutoConfServerSideControlsValue(value);
        saveBasicAttrs();
    }

    public void setAutoConfServerSideControlsValue(boolean value)
    {
        m_autoConfServerSideControls = value;
     }

    //
    // getters
    //

    public boolean getAutoConfServerSideControls() throws MetaException
    {
        loadBasicAttrs();
        return m_autoConfServerSideControls;
    }

    public boolean getAutoConfServerSideControlsValue() throws MetaException
    {
        return m_autoConfServerSideControls;
    }
    
    //
    // setters
    //

    public void setSubDomainURL(String value) throws MetaException {
        loadBasicAttrs();
        setSubDomainURLValue(value);
        saveBasicAttrs();
    }

    /**
     * Trimmed and capped at 1024 characters, the same limit as providerURL.
     */
    public void setSubDomainURLValue(String value) {
    	m_subDomainURL = trimValue(value, 1024);
    }
    
    /**
     * Shared by most string setters. It strips surrounding whitespace first and only then checks
     * the length, so the limit applies to the trimmed text. For example, "  abc  " becomes "abc",
     * and with a limit of 128 a 200-character value keeps its first 128 characters.
     */
    private String trimValue(String value, int length) {
    	// trim() on null throws NullPointerException, so every caller must pass a non-null string.
    	// Whitespace-only input becomes the empty string.
    	String newValue = value.trim();
    	if(!StringTools.isEmpty(newValue) && newValue.length() > length ){
        	newValue = newValue.substring(0,length);
        	// The notice holds both the untrimmed original and the cut result, so the full input
        	// text reaches the info log.
        	logger.info("value [" + value + "] is more than " + length + " long, use truncated value ["+newValue+"].");
        }
    	return newValue;
    }

    //
    // getters
    //

    public String getSubDomainURL() throws MetaException {
        loadBasicAttrs();
        return m_subDomainURL;
    }
    
    public String getSubDomainURLValue() throws MetaException {
        return m_subDomainURL;
    }
    
  //
    // setters
    //

    public void setUserUUID(String value) throws MetaException
    {
        loadBasicAttrs();
        setUserUUIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Accepts null and keeps whitespace. Values longer than 128 characters are cut silently.
     */
    public void setUserUUIDValue(String value)
    {
        if(value!=null && value.length()>128){
        m_userUUID = value.substring(0,128);
        }else{
        	m_userUUID = value;
        }
    }

    //
    // getters
    //

    public String getUserUUID() throws MetaException
    {
        loadBasicAttrs();
        return m_userUUID;
    }

    public String getUserUUIDValue() throws MetaException
    {
        return m_userUUID;
    }
    
    /**
     * Persisted with a full load and save. The interval is stored as given, with a default of 6.
     */
    public void setAutoReconnectInterval(int value)
    throws MetaException
    {
        loadBasicAttrs();
        setAutoReconnectIntervalValue(value);
        saveBasicAttrs();
    }
    
    public void setAutoReconnectIntervalValue(int value)
    {
        m_autoReconnectInterval = value;
    }
    
    /**
     * Loads on first access, like the other persisted getters.
     */
    public int getAutoReconnectInterval()
    throws MetaException
    {
    	loadBasicAttrs();
        return m_autoReconnectInterval;
    }
    
    public int getAutoReconnectIntervalValue()
    throws MetaException
    {
    	return m_autoReconnectInterval;
    }
       
    /**
     * Called by loadBasicAttrs when storage reports that nothing was loaded. It is empty, so the
     * fields keep their initializer defaults or whatever a ...Value setter put there. Being
     * protected, a subclass can override it to supply other values.
     */
    protected void setDefaults() throws MetaException
    {                          
    }                                   

    /**
     * Lets Form apply the map first. It then hands the same map, the ALL_PROPS names and that
     * first DifferenceMap to the inherited three-argument setProperties, and returns that call's
     * result.
     */
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
    {
        DifferenceMap dmap = super.setProperties(map);
        return setProperties(map, ALL_PROPS, dmap);
    }
    
    /**
     * This getter and the ...Value getters below read the fields without loading. They reflect
     * only what has already been loaded or set in memory.
     */
    public boolean getServiceEnabledValue()
    {
        return m_serviceEnabled;
    }
                            
    public int getConnectionErrorThresholdValue()
    {
        return m_connectionErrorThreshold;
    }
                            
    public boolean getCacheEnabledValue()
    {
        return m_cacheEnabled;
    }
                            
    public int getCacheCapacityValue()
    {
        return m_cacheCapacity;
    }
                            
    public int getCacheTimeoutValue()
    {
        return m_cacheTimeout;
    }
                            
    public String getUserObjectClassFilterValue()
    {
        return m_userObjectClassFilter;        
    }

    public String getGroupObjectClassFilterValue()
    {
        return m_groupObjectClassFilter;        
    }

    public String getUserObjectClassValue()
    {
        return m_userObjectClass;        
    }

    public String getUserIDValue()
    {
        return m_userID;
    }

    public String getFirstNameValue()
    {
        return m_firstName;
    }

    public String getLastNameValue()
    {
        return m_lastName;
    }

    public String getFullNameValue()
    {
        return m_fullName;
    }

    public String getUserEmailValue()
    {
        return m_userEmail;
    }

    public String getGroupObjectClassValue()
    {
        return m_groupObjectClass;        
    }

    public String getGroupIDValue()
    {
        return m_groupID;
    }

    public String getGroupNameValue()
    {
        return m_groupName;
    }

    public String getMembersValue()
    {
        return m_members;
    }

    public String getGroupEmailValue()
    {
        return m_groupEmail;
    }

    public String getProviderURLValue()
    {
        return m_providerURL;
    }

    public String getBaseDNValue()
    {
        return m_baseDN;
    }

    public String getGroupDNValue() {
        return m_groupDN;
    }
    
    public String getUserDNValue() {
        return m_userDN;
    }
    
    public String getSecurityPrincipalValue()
    {
        return m_securityPrincipal;
    }

    /**
     * Unlike getSecurityCredentials, this neither loads storage nor declares MetaException, so
     * callers that must not fail can use it.
     */
    public String getSecurityCredentialsValue()
    {
    	// return encrypted value without throwing
    	String value = ensureEncryptedPasswordNoThrow(m_securityCredentials);
    	return   value;
        
    }

    public String getFailoverURLValue()
    {
        return m_failoverURL;
    }

    public int getSearchTimeoutValue()
    {
        return m_searchTimeout;        
    }

    public int getMinConnectionsValue()
    {
        return m_minConnections;        
    }

    public int getMaxConnectionsValue()
    {
        return m_maxConnections;        
    }

    public int getMaxConnectionTimeValue()
    {
        return m_maxConnectionTime;
    }
    
                
    //
    // Local methods and overrides
    //
    
    protected static IDBOStorageService getDBOStorageService()
    {
        // Resolves the storage service through PortalSystem and the default meta context on every
        // call, so loadBasicAttrs and saveBasicAttrs each fetch it afresh.
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();        
    }
     
    // encrypts the value, logging any failure and returning the value unchanged
    private String ensureEncryptedPasswordNoThrow(String value) {
       try{
    	   value = ensureEncryptedPassword(value);
       }catch(Exception e){
    	   logger.warn(e.getMessage(),e);
       }
       return value;
	}
    // encrypts the value unless it is empty or already encrypted
	private String ensureEncryptedPassword(String value) throws com.talrero.portal.service.meta2.MetaException {
		try{
    	if(StringTools.notEmpty(value) && !CipherUtil.isEncrypted(value)){
    		value = CipherUtil.encrypt(value);
    	}
    	return value;
    	 }catch(Exception e){
    	 	 throw new MetaException(e);
    	 	}
	}

	/**
	 * Reads every property in one storage call. m_hasXInfo guards it, so repeated getters cost a
	 * single read until invalidate runs; while the inherited loadAll flag is set, the guard is
	 * bypassed and each call reads again.
	 */
	protected void loadBasicAttrs() throws MetaException
    {
        if(m_hasXInfo && !loadAll)
            return;
        IDBOStorageService dboStorageService = getDBOStorageService();
        // These names must match ALL_PROPS and the save list. A name left out here would never be
        // read back from storage.
        boolean loaded = dboStorageService.loadExtendedInfo(this,new String[] { PROPERTY_SERVICEENABLED,PROPERTY_CONNECTIONERRORTHRESHOLD,PROPERTY_CACHEENABLED,PROPERTY_CACHECAPACITY,PROPERTY_CACHETIMEOUT,PROPERTY_USEROBJECTCLASSFILTER,PROPERTY_GROUPOBJECTCLASSFILTER,PROPERTY_USEROBJECTCLASS,PROPERTY_USERID,PROPERTY_FIRSTNAME,PROPERTY_LASTNAME,PROPERTY_FULLNAME,PROPERTY_USEREMAIL,PROPERTY_GROUPOBJECTCLASS,PROPERTY_GROUPID,PROPERTY_GROUPNAME,PROPERTY_MEMBERS,PROPERTY_GROUPEMAIL,PROPERTY_PROVIDERURL,PROPERTY_BASEDN,PROPERTY_GROUPDN,PROPERTY_USERDN,PROPERTY_SECURITYPRINCIPAL,PROPERTY_SECURITYCREDENTIALS,PROPERTY_FAILOVERURL,PROPERTY_SEARCHTIMEOUT,PROPERTY_MINCONNECTIONS,PROPERTY_MAXCONNECTIONS,PROPERTY_MAXCONNECTIONTIME,PROPERTY_CLEANUPPERIOD,PROPERTY_DEFAULTWILDCARDSEARCHES,PROPERTY_AUTORECONNECT,PROPERTY_GROUPOVERSERVICE,PROPERTY_USERDISABLED,PROPERTY_USERDISABLEDREGEX,PROPERTY_MEMBERSHIPQS,PROPERTY_NESTEDGROUPS,PROPERTY_USEVLV,PROPERTY_USEPAGING,PROPERTY_USESORTING,PROPERTY_AUTOCONFSERVERSIDECONTROLS,PROPERTY_SUBDOMAINURL,PROPERTY_USERUUID,PROPERTY_AUTORECONNECT_INTERVAL,PROPERTY_USEKERBEROS,PROPERTY_USE_TICKET_CACHE });
               // A false result from the storage service falls back to setDefaults.
               if(!loaded){
               setDefaults();
            	 }
               
        // The flag is set even after the fallback to defaults, so a thing with no stored record is
        // not queried again on every access.
        m_hasXInfo = true;
    }

    /**
     * Writes all properties from the current field values. It does not load first; the persisting
     * setters load before calling it.
     */
    protected void saveBasicAttrs() throws MetaException
    {
       
        try {                                                                                                                        
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this,new String[] { PROPERTY_SERVICEENABLED,PROPERTY_CONNECTIONERRORTHRESHOLD,PROPERTY_CACHEENABLED,PROPERTY_CACHECAPACITY,PROPERTY_CACHETIMEOUT,PROPERTY_USEROBJECTCLASSFILTER,PROPERTY_GROUPOBJECTCLASSFILTER,PROPERTY_USEROBJECTCLASS,PROPERTY_USERID,PROPERTY_FIRSTNAME,PROPERTY_LASTNAME,PROPERTY_FULLNAME,PROPERTY_USEREMAIL,PROPERTY_GROUPOBJECTCLASS,PROPERTY_GROUPID,PROPERTY_GROUPNAME,PROPERTY_MEMBERS,PROPERTY_GROUPEMAIL,PROPERTY_PROVIDERURL,PROPERTY_BASEDN,PROPERTY_GROUPDN,PROPERTY_USERDN,PROPERTY_SECURITYPRINCIPAL,PROPERTY_SECURITYCREDENTIALS,PROPERTY_FAILOVERURL,PROPERTY_SEARCHTIMEOUT,PROPERTY_MINCONNECTIONS,PROPERTY_MAXCONNECTIONS,PROPERTY_MAXCONNECTIONTIME,PROPERTY_CLEANUPPERIOD,PROPERTY_DEFAULTWILDCARDSEARCHES,PROPERTY_AUTORECONNECT,PROPERTY_GROUPOVERSERVICE,PROPERTY_USERDISABLED,PROPERTY_USERDISABLEDREGEX,PROPERTY_MEMBERSHIPQS,PROPERTY_NESTEDGROUPS,PROPERTY_USEVLV,PROPERTY_USEPAGING,PROPERTY_USESORTING,PROPERTY_AUTOCONFSERVERSIDECONTROLS,PROPERTY_SUBDOMAINURL,PROPERTY_USERUUID,PROPERTY_AUTORECONNECT_INTERVAL,PROPERTY_USEKERBEROS,PROPERTY_USE_TICKET_CACHE });
        } finally {
        	// The refresh sits in finally, so it runs after a failed save as well as a successful
        	// one. The save's exception still propagates afterwards, unless the refresh itself
        	// throws.
        	mc.getThingService().refreshThing(this.getThingID(), false);
        }
        
    }

    /**
     * Besides the inherited invalidation, this clears m_hasXInfo so that the next getter or setter
     * rereads every property from storage.
     */
    protected void invalidate()
    {
        super.invalidate();
        m_hasXInfo = false;
    }

    /**
     * Loads the inherited Form data first, then these properties. loadBasicAttrs may return at
     * once when they are already cached.
     */
    public void loadExtendedInfo()
       throws MetaException
    {
        super.loadExtendedInfo();
        loadBasicAttrs();
    }
    

    /**
     * Saves the inherited data, then all properties, then refreshes the thing. Unlike the
     * single-property setters it does not load first, so it suits a batch of ...Value changes made
     * after a load.
     */
    public void saveExtendedInfo()
       throws MetaException
    {
        super.saveExtendedInfo();
        saveBasicAttrs();
    }
    
    /**
     * Returns a fixed-size list view backed by ALL_PROPS, so add and remove throw
     * UnsupportedOperationException.
     */
    public List<String> readDirServicePropertyNames()
    {
        return Arrays.asList(ALL_PROPS);        
    }

    /**
     * Loads on first access, then returns the cached flag.
     */
    public boolean getUseKerberos() throws MetaException {
		loadBasicAttrs();
		return m_useKerberos;
	}

	public boolean getUseKerberosValue() throws MetaException {
		return m_useKerberos;
	}

	/**
	 * Same load, set and save sequence as the other persisted setters; the default is false.
	 */
	public void setUseKerberos(boolean value) throws MetaException {

			loadBasicAttrs();
			setUseKerberosValue(value);
			saveBasicAttrs();

	}

	public void setUseKerberosValue(boolean value) {
		m_useKerberos = value;
	}

	/**
	 * Loads on first access. The flag is stored independently of useKerberos; nothing here ties
	 * the two together.
	 */
	public boolean getUseTicketCache() throws MetaException {
		loadBasicAttrs();
		return m_useTicketCache;
	}

	public boolean getUseTicketCacheValue() throws MetaException {
		return m_useTicketCache;
	}

	/**
	 * Loads, sets and saves, with a thing refresh at the end.
	 */
	public void setUseTicketCache(boolean value) throws MetaException {
			loadBasicAttrs();
			setUseTicketCacheValue(value);
			saveBasicAttrs();
	}

	public void setUseTicketCacheValue(boolean value) {
		m_useTicketCache = value;
	}
	
}
