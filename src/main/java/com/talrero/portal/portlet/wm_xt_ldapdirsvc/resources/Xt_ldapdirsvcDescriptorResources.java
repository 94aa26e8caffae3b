package com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources;

import java.util.ListResourceBundle;

/**
 * This class has no locale suffix in its name, so ResourceBundle.getBundle falls back to it when
 * no locale-specific class with the same base name exists. A translation would be a sibling class
 * named with a _<locale> suffix, and it would only need to override the keys it translates. The
 * class holds no fields or state.
 */
public class Xt_ldapdirsvcDescriptorResources extends ListResourceBundle {
    /**
     * ListResourceBundle calls getContents once, the first time any key is looked up, and caches
     * the result as its lookup table. For each row, element 0 must be the String key and element 1
     * the value, and a null key or value throws NullPointerException during that load. Because the
     * method builds a fresh array on every call, no caller can change the cached contents through
     * a shared array.
     */
    @Override
    protected Object[][] getContents() {
        // Values are either String or String[]. Calling getString on an array entry such as
        // cacheTimeout.titles throws ClassCastException, so those entries must be read with
        // getStringArray or getObject. Each titles array pairs with its values array by index. In
        // cacheTimeout, index 10 pairs "86400" with "1 day", which matches the default value, and
        // in maxConnectionTime the default "600" pairs with "10 minutes" at index 3. Any option
        // you add, remove or reorder must change both arrays at the same position. The regex
        // strings are Java literals, so "^\\d+$" reaches the regex engine as ^\d+$. That pattern
        // accepts "10" and rejects "-1", while autoReconnectInterval's pattern rejects "0" and
        // "06".
        return (new Object[][]       
            {                        
                 /* Keys for the portlet title, category and description. */
                { "javax.portlet.title", "Provides an ldap based directory service" },    
                { "javax.portlet.short-title", "Ldap Directory Service" },    
                { "javax.portlet.category", "Dynamic Business Objects" },    
                { "javax.portlet.description", "Ldap Directory Service: Provides an ldap based directory service" },    
	
                { "javax.portlet.preference.name.visualStyle","Visual Style" },
                { "javax.portlet.preference.description.visualStyle","" },
                { "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String [] {
                    "Default Container View", 
                    "Custom Container View" } },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String [] {
                    "dbo_view.jsp",
                    "dbo_custom_view.jsp"
                    } },
               
                
                { "javax.portlet.preference.name.name", "Directory Service Name" },
                { "javax.portlet.preference.description.name", "" },
                { "javax.portlet.preference.value.name",  "" },
                { "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[A-Za-z0-9\\-\\_ ]{1,99}$"  },
                { "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg","Directory Service name can not contain non alphanumeric characters." },
               
                { "javax.portlet.preference.name.description", "Description" },
                { "javax.portlet.preference.description.description", "" },
                { "javax.portlet.preference.value.description", "" },
                { "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
                { "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
               
                { "javax.portlet.preference.name.keywords", "Keywords" },
                { "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
                { "javax.portlet.preference.value.keywords", "" },
  	
                { "javax.portlet.preference.name.parentID","Parent Folder" },
                { "javax.portlet.preference.description.parentID","" },
                { "javax.portlet.preference.value.parentID", "" },
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"  },
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },	 

                
                { "javax.portlet.preference.name.serviceEnabled","Service Enabled" },
                { "javax.portlet.preference.description.serviceEnabled","Whether this service is active" },
                { "javax.portlet.preference.value.serviceEnabled", "true" },
                { "javax.portlet.preference.propertyeditor.param.serviceEnabled.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.serviceEnabled.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.serviceEnabled.titles", new String [] {
                    "Yes. This service is enabled", 
                    "No. This service is disabled" } },
                { "javax.portlet.preference.propertyeditor.param.serviceEnabled.values", new String [] {
                    "true",
                    "false"
                    } },

                { "javax.portlet.preference.name.connectionErrorThreshold","Connection Error Threshold" },
                { "javax.portlet.preference.description.connectionErrorThreshold","How many consecutive connection errors before this service is disabled" },
                { "javax.portlet.preference.value.connectionErrorThreshold", "10" },
                { "javax.portlet.preference.propertyeditor.param.connectionErrorThreshold.validationRegexp", "^\\d+$" },
                { "javax.portlet.preference.propertyeditor.param.connectionErrorThreshold.validationRegexpMsg", "Please enter a valid Threshold Size" },
                
                { "javax.portlet.preference.name.autoReconnect","Auto Reconnect" },
                { "javax.portlet.preference.description.autoReconnect","Attempt to reconnect if the service is disabled after reaching the connection error threshold" },
                { "javax.portlet.preference.value.autoReconnect", "true" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.disabled", "false" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.onclick", "" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.style", "none" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnect.onchange", "" },
                
                { "javax.portlet.preference.name.autoReconnectInterval","Auto Reconnect Interval" },
                { "javax.portlet.preference.description.autoReconnectInterval","Time period (in seconds) to wait between subsequent attempts to reconnect" },
                { "javax.portlet.preference.value.autoReconnectInterval", "6" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnectInterval.validationRegexp", "^[1-9]\\d*$" },
                { "javax.portlet.preference.propertyeditor.param.autoReconnectInterval.validationRegexpMsg", "Please enter a valid time period" },
                
               
                { "javax.portlet.preference.name.cacheEnabled","Cache Enabled" },
                { "javax.portlet.preference.description.cacheEnabled","" },
                { "javax.portlet.preference.value.cacheEnabled", "true" },
                { "javax.portlet.preference.propertyeditor.param.cacheEnabled.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheEnabled.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheEnabled.titles", new String [] {
                    "Yes. Enable the cache", 
                    "No. Disable the cache" } },
                { "javax.portlet.preference.propertyeditor.param.cacheEnabled.values", new String [] {
                    "true",
                    "false"
                    } },
                
               
                { "javax.portlet.preference.name.cacheCapacity","Cache Capacity" },
                { "javax.portlet.preference.description.cacheCapacity","" },
                { "javax.portlet.preference.value.cacheCapacity", "1000" },
                { "javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexp", "^\\d+$" },
                { "javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexpMsg", "Please enter a valid Cache Capacity Size" },
                
                
                { "javax.portlet.preference.name.cacheTimeout", "Cache Timeout" },
                { "javax.portlet.preference.description.cacheTimeout", "Length of time that entries may be cached"  },
                { "javax.portlet.preference.value.cacheTimeout", "86400" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.other", "false" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.dhtml", "true" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.styles", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.values", new String [] { 
                    "0", 
                    "60",
                    "300",
                    "600",
                    "900",
                    "1800",
                    "3600",
                    "7200",
                    "14400",
                    "43200",
                    "86400",
                    "172800",
                    "604800",
                    "2592000",
                    "-1"
                    } },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.size", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.onchange", "" },
                { "javax.portlet.preference.propertyeditor.param.cacheTimeout.titles", new String [] {
                    "Do Not Cache", 
                    "1 minute",
                    "5 minutes",
                    "10 minutes",
                    "15 minutes",
                    "30 minutes",
                    "1 hour",
                    "2 hours",
                    "4 hours",
                    "12 hours",
                    "1 day",
                    "2 days",
                    "1 week",
                    "1 month",
                    "Forever"
                    } },
                
                { "javax.portlet.preference.name.userObjectClassFilter","User Object Filter" },
                { "javax.portlet.preference.description.userObjectClassFilter","An ldap query filter to apply to all user searches (eg: objectCategory=person)" },
                { "javax.portlet.preference.value.userObjectClassFilter","" },
                { "javax.portlet.preference.propertyeditor.param.userObjectClassFilter.validationRegexp", "^.{0,1024}$" },
                { "javax.portlet.preference.propertyeditor.param.userObjectClassFilter.validationRegexpMsg", "Please enter a valid Object Filter" },
                
                
                { "javax.portlet.preference.name.groupObjectClassFilter","Group Object Filter" },
                { "javax.portlet.preference.description.groupObjectClassFilter","An ldap query filter to apply to all group searches (eg: objectCategory=collection)" },
                { "javax.portlet.preference.value.groupObjectClassFilter","" },
                { "javax.portlet.preference.propertyeditor.param.groupObjectClassFilter.validationRegexp", "^.{0,1024}$" },
                { "javax.portlet.preference.propertyeditor.param.groupObjectClassFilter.validationRegexpMsg", "Please enter a valid Group Filter" },
                
                { "javax.portlet.preference.name.userObjectClass", "User Object Class" },
                { "javax.portlet.preference.description.userObjectClass", "" },
                { "javax.portlet.preference.value.userObjectClass", "person" },
                { "javax.portlet.preference.propertyeditor.param.userObjectClass.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.userObjectClass.validationRegexpMsg", "Please enter a valid User Object Class" },

                { "javax.portlet.preference.name.userID", "User ID" },
                { "javax.portlet.preference.description.userID", "" },
                { "javax.portlet.preference.value.userID", "uid" },
                { "javax.portlet.preference.propertyeditor.param.userID.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.userID.validationRegexpMsg", " Please enter a valid User ID" },

                { "javax.portlet.preference.name.lastName", "Last Name" },
                { "javax.portlet.preference.description.lastName", "" },
                { "javax.portlet.preference.value.lastName", "sn" },
                { "javax.portlet.preference.propertyeditor.param.lastName.validationRegexp", "^.{1,255}$" },
                { "javax.portlet.preference.propertyeditor.param.lastName.validationRegexpMsg", "Please enter a valid Last Name" },

                { "javax.portlet.preference.name.firstName", "First Name" },
                { "javax.portlet.preference.description.firstName", "" },
                { "javax.portlet.preference.value.firstName", "givenName" },
                { "javax.portlet.preference.propertyeditor.param.firstName.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.firstName.validationRegexpMsg", "Please enter a valid First Name" },

                { "javax.portlet.preference.name.fullName", "Full Name" },
                { "javax.portlet.preference.description.fullName", "" },
                { "javax.portlet.preference.value.fullName", "cn" },
                { "javax.portlet.preference.propertyeditor.param.fullName.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.fullName.validationRegexpMsg", "Please enter a valid Full Name" },

                { "javax.portlet.preference.name.userEmail", "E-mail Address" },
                { "javax.portlet.preference.description.userEmail", "" },
                { "javax.portlet.preference.value.userEmail", "mail" },
                { "javax.portlet.preference.propertyeditor.param.userEmail.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.userEmail.validationRegexpMsg", "Please enter a valid User E-mail" },

                
                { "javax.portlet.preference.name.groupObjectClass","Group Object Class" },
                { "javax.portlet.preference.description.groupObjectClass","" },
                { "javax.portlet.preference.value.groupObjectClass","groupofuniquenames" },
                { "javax.portlet.preference.propertyeditor.param.groupObjectClass.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.groupObjectClass.validationRegexpMsg", "Please enter a valid Group Object Class" },

                { "javax.portlet.preference.name.groupID", "Group ID" },
                { "javax.portlet.preference.description.groupID", "" },
                { "javax.portlet.preference.value.groupID", "cn" },
                { "javax.portlet.preference.propertyeditor.param.groupID.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.groupID.validationRegexpMsg", "Please enter a valid Group ID" },

                { "javax.portlet.preference.name.groupName", "Group Name" },
                { "javax.portlet.preference.description.groupName", "" },
                { "javax.portlet.preference.value.groupName", "cn" },
                { "javax.portlet.preference.propertyeditor.param.groupName.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.groupName.validationRegexpMsg", "Please enter a valid Group Name" },

                { "javax.portlet.preference.name.members", "Group Members" },
                { "javax.portlet.preference.description.members", "static members only" },
                { "javax.portlet.preference.value.members", "uniquemember" },
                { "javax.portlet.preference.propertyeditor.param.members.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.members.validationRegexpMsg", "Please enter a valid Group Members" },

                { "javax.portlet.preference.name.groupEmail", "Group E-mail" },
                { "javax.portlet.preference.description.groupEmail", "" },
                { "javax.portlet.preference.value.groupEmail", "mail" },
                { "javax.portlet.preference.propertyeditor.param.groupEmail.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.groupEmail.validationRegexpMsg", "Please enter valid Group E-mail" },
  
                
                { "javax.portlet.preference.name.providerURL","Provider URL" },
                { "javax.portlet.preference.description.providerURL","examples: ldap://localhost:389 or ldaps://secure.server.domain.com:636" },
                { "javax.portlet.preference.value.providerURL", "" },
                { "javax.portlet.preference.propertyeditor.param.providerURL.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.providerURL.validationRegexpMsg", "Please enter a valid Provider URL" },
                
               
                { "javax.portlet.preference.name.baseDN","Base DN" },
                { "javax.portlet.preference.description.baseDN","example: ou=Portal, o=corp.example" },
                { "javax.portlet.preference.value.baseDN", "" },
                { "javax.portlet.preference.propertyeditor.param.baseDN.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.baseDN.validationRegexpMsg", "Please enter a valid dn" },
                
                
                { "javax.portlet.preference.name.groupDN","Groups DN" },
                { "javax.portlet.preference.description.groupDN","" },
                { "javax.portlet.preference.value.groupDN", "" },
                { "javax.portlet.preference.propertyeditor.param.groupDN.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.groupDN.validationRegexpMsg", "" },
                
               
                { "javax.portlet.preference.name.userDN","User DN" },
                { "javax.portlet.preference.description.userDN","" },
                { "javax.portlet.preference.value.userDN", "" },
                { "javax.portlet.preference.propertyeditor.param.userDN.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.userDN.validationRegexpMsg", "" },
                
               
                { "javax.portlet.preference.name.securityPrincipal","Security Principal" },
                { "javax.portlet.preference.description.securityPrincipal","example: uid=diradmin,ou=Portal,o=corp.example" },
                { "javax.portlet.preference.value.securityPrincipal", "" },
                { "javax.portlet.preference.propertyeditor.param.securityPrincipal.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.securityPrincipal.validationRegexpMsg", "Please enter a valid Security Principal" },
                
               
                { "javax.portlet.preference.name.securityCredentials","Security Credentials" },
                { "javax.portlet.preference.description.securityCredentials","password for Security Principal" },
                { "javax.portlet.preference.value.securityCredentials", "" },
                { "javax.portlet.preference.propertyeditor.param.securityCredentials.validationRegexp", "^.{1,128}$" },
                { "javax.portlet.preference.propertyeditor.param.securityCredentials.validationRegexpMsg", "Please enter valid Security Credentials" },
                
              
                { "javax.portlet.preference.name.failoverURL","Failover URLs" },
                { "javax.portlet.preference.description.failoverURL","space separated backup Provider URLs" },
                { "javax.portlet.preference.value.failoverURL", "" },
                { "javax.portlet.preference.propertyeditor.param.failoverURL.validationRegexp", "^.{0,255}$" },
                { "javax.portlet.preference.propertyeditor.param.failoverURL.validationRegexpMsg", "Please enter failover URLs with less than 255 characters" },
         
              
                { "javax.portlet.preference.name.searchTimeout","Search Timeout" },
                { "javax.portlet.preference.description.searchTimeout","seconds (0 = no timeout)" },
                { "javax.portlet.preference.value.searchTimeout", "0" },
                { "javax.portlet.preference.propertyeditor.param.searchTimeout.validationRegexp", "^\\d+$" },
                { "javax.portlet.preference.propertyeditor.param.searchTimeout.validationRegexpMsg", "Please enter a valid number" },
         
                 { "javax.portlet.preference.name.minConnections","Minimum Connections" },
                { "javax.portlet.preference.description.minConnections","" },
                { "javax.portlet.preference.value.minConnections", "1" },
                { "javax.portlet.preference.propertyeditor.param.minConnections.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.minConnections.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.minConnections.titles",  new String [] {"0", "1", "5", "10", "20", "50", "100"} },
                { "javax.portlet.preference.propertyeditor.param.minConnections.values",  new String [] {"0", "1", "5", "10", "20", "50", "100"} },
            
              
                 { "javax.portlet.preference.name.maxConnections","Maximum Connections" },
                { "javax.portlet.preference.description.maxConnections","" },
                { "javax.portlet.preference.value.maxConnections", "20" },
                { "javax.portlet.preference.propertyeditor.param.maxConnections.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.maxConnections.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.maxConnections.titles",  new String [] {"10", "20", "50", "100", "200"} },
                { "javax.portlet.preference.propertyeditor.param.maxConnections.values",  new String [] {"10", "20", "50", "100", "200"} },
           
              
                 { "javax.portlet.preference.name.maxConnectionTime","Maximum Connection Time" },
                { "javax.portlet.preference.description.maxConnectionTime","" },
                { "javax.portlet.preference.value.maxConnectionTime", "600" },
                { "javax.portlet.preference.propertyeditor.param.maxConnectionTime.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.maxConnectionTime.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.maxConnectionTime.titles",  new String [] {"1 minute", "2 minutes", "5 minutes", "10 minutes", "30 minutes", "1 hour"} },
                { "javax.portlet.preference.propertyeditor.param.maxConnectionTime.values",  new String [] {"60", "120", "300", "600", "1800", "3600"} },
                
                
                { "javax.portlet.preference.name.defaultWildcardSearches","Enable Default Wildcard Searches" },
                { "javax.portlet.preference.description.defaultWildcardSearches","By enabling wildcard searches, search times might be dramatically increased." },
                { "javax.portlet.preference.value.defaultWildcardSearches",  "true" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.other", "false" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.styles", ""},
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.disabled", "false" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.values", new String [] { "true",  "false" } },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.size",  ""},
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.onchange", ""},
                { "javax.portlet.preference.propertyeditor.param.defaultWildcardSearches.titles", new String [] { "Yes. Enable default wildcard searches",  "No. Disable default wildcard searches"} },
                
                
                { "javax.portlet.preference.name.groupOverService","Enable Group Across Directory Service" },
                { "javax.portlet.preference.description.groupOverService","By enablingGroup Across Directory Service, search times might be dramatically increased." },
                { "javax.portlet.preference.value.groupOverService",  "false" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.other", "false" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.styles", ""},
                { "javax.portlet.preference.propertyeditor.param.groupOverService.disabled", "false" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.values", new String [] { "true",  "false" } },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.groupOverService.size",  ""},
                { "javax.portlet.preference.propertyeditor.param.groupOverService.onchange", ""},
                { "javax.portlet.preference.propertyeditor.param.groupOverService.titles", new String [] { "Yes. Enable Group Across Directory Service",  "No. Group Across Directory Service"} },
                
              
                { "javax.portlet.preference.name.userDisabled","User Disabled" },
                { "javax.portlet.preference.description.userDisabled","Name of the attribute containing User Disabled status (optional)" },
                { "javax.portlet.preference.value.userDisabled",  "" },
                
                { "javax.portlet.preference.name.userDisabledRegex","User Disabled Value Regex" },
                { "javax.portlet.preference.description.userDisabledRegex","Regular Expression to match against the value of the \"User Disabled\" value. When the value matches the user is disabled. (optional)" },
                { "javax.portlet.preference.value.userDisabledRegex",  "true" },
             
                { "javax.portlet.preference.name.cleanupPeriod","Clean Up Interval" },
                { "javax.portlet.preference.description.cleanupPeriod","" },
                { "javax.portlet.preference.value.cleanupPeriod",  "60" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.other", "false" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.values", new String [] { "60",  "120", "300", "600", "1800", "3600" } },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.styles", ""},
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.titles", new String [] { "1 minute",  "2 minutes", "5 minutes", "10 minutes", "30 minutes", "1 hour"  } },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.onchange", ""},
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.disabled", "false" },
                { "javax.portlet.preference.propertyeditor.param.cleanupPeriod.size",  ""},

                { "javax.portlet.preference.name.membershipQS","Enable GroupQuickSearch" },
                { "javax.portlet.preference.description.membershipQS","Quick User Group Resolution: advanced option" },
                { "javax.portlet.preference.value.membershipQS",  "0" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.other", "false" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.dhtml", "true" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.values", new String [] { "0",  "1", "2" } },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.styles", ""},
                { "javax.portlet.preference.propertyeditor.param.membershipQS.titles", new String [] { "Disabled",  "GroupQuickSearch Active Directory", "GroupQuickSearch Tivoli 6.3"  } },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.onchange", ""},
                { "javax.portlet.preference.propertyeditor.param.membershipQS.disabled", "false" },
                { "javax.portlet.preference.propertyeditor.param.membershipQS.size",  ""},
                
                { "javax.portlet.preference.name.nestedGroups","Use Nested Groups" },
                { "javax.portlet.preference.description.nestedGroups","" },
                { "javax.portlet.preference.value.nestedGroups", "false" },
                { "javax.portlet.preference.propertyeditor.param.nestedGroups.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.nestedGroups.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.nestedGroups.titles", new String [] {
                    "Yes. Uses Nested Groups", 
                    "No. Do not use Nested Groups" } },
                { "javax.portlet.preference.propertyeditor.param.nestedGroups.values", new String [] {
                    "true",
                    "false"
                    } },
                { "javax.portlet.preference.name.useVLV","Use the Virtual List View Control" },
                { "javax.portlet.preference.description.useVLV","Will only be used if the Auto-Configure Server Side Controls setting is set to false." },
                { "javax.portlet.preference.value.useVLV", "false" },
                { "javax.portlet.preference.propertyeditor.param.useVLV.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.useVLV.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.useVLV.titles", new String [] {
                    "Yes. Use the VLV control", 
                    "No. Do not use the VLV control" } },
                { "javax.portlet.preference.propertyeditor.param.useVLV.values", new String [] {
                    "true",
                    "false"
                    } },
                { "javax.portlet.preference.name.usePaging","Use Server Side Paging Control" },
                { "javax.portlet.preference.description.usePaging","Will only be used if the Auto-Configure Server Side Controls setting is set to false." },
                { "javax.portlet.preference.value.usePaging", "false" },
                { "javax.portlet.preference.propertyeditor.param.usePaging.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.usePaging.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.usePaging.titles", new String [] {
                    "Yes. Use the Paging control", 
                    "No. Do not use the Paging control" } },
                { "javax.portlet.preference.propertyeditor.param.usePaging.values", new String [] {
                    "true",
                    "false"
                    } },
                { "javax.portlet.preference.name.useSorting","Use Server Side Sorting Control" },
                { "javax.portlet.preference.description.useSorting","Will only be used if the Auto-Configure Server Side Controls setting is set to false." },
                { "javax.portlet.preference.value.useSorting", "false" },
                { "javax.portlet.preference.propertyeditor.param.useSorting.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.useSorting.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.useSorting.titles", new String [] {
                    "Yes. Use the Sorting control", 
                    "No. Do not use the Sorting control" } },
                { "javax.portlet.preference.propertyeditor.param.useSorting.values", new String [] {
                    "true",
                    "false"
                    } },
                { "javax.portlet.preference.name.autoConfServerSideControls","Automatically Configure Server Side Controls" },
                { "javax.portlet.preference.description.autoConfServerSideControls","This value controls whether MWS will dynamically determine the LDAP Server Controls." },
                { "javax.portlet.preference.value.autoConfServerSideControls", "true" },
                { "javax.portlet.preference.propertyeditor.param.autoConfServerSideControls.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.autoConfServerSideControls.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.autoConfServerSideControls.titles", new String [] {
                    "Yes. Autoconfigure the Controls", 
                    "No. Use the Configured Settings." } },
                { "javax.portlet.preference.propertyeditor.param.autoConfServerSideControls.values", new String [] {
                    "true",
                    "false"
                    } },

                { "javax.portlet.preference.name.subDomainURL","Active Directory Domain URLs" },
                { "javax.portlet.preference.description.subDomainURL","space separated sub domain URLs" },
                { "javax.portlet.preference.value.subDomainURL", "" },
                { "javax.portlet.preference.propertyeditor.param.subDomainURL.validationRegexp", "^.{0,1024}$" },
                { "javax.portlet.preference.propertyeditor.param.subDomainURL.validationRegexpMsg", "Please enter sub domain URLs with less than 1000 characters" },
                { "javax.portlet.preference.name.userUUID", "UUID" },
                { "javax.portlet.preference.description.userUUID", "Name of the attribute to be used as the universally unique identifier for users. Set this property only when the UUIDprincipalResolution property is enabled." },
                { "javax.portlet.preference.value.userUUID", "" },
                { "javax.portlet.preference.propertyeditor.param.userUUID.validationRegexp", "^.{0,128}$" },
                { "javax.portlet.preference.propertyeditor.param.userUUID.validationRegexpMsg", "Please enter a valid user uuid" },
                { "javax.portlet.preference.propertyeditor.param.userUUID.disabled",  "false" },
                { "javax.portlet.preference.propertyeditor.param.userUUID.style",  "medium" },
                
    // ---- Portlet Groupings ----
                /* Keys for the name of each preference group. */
                { "javax.portlet.group.name.general", "General" },
                { "javax.portlet.group.name.location", "Location" },
                { "javax.portlet.group.name.publish", "Publish Context" },
                { "javax.portlet.group.name.instance", "Instance Container" },
                { "javax.portlet.group.name.cache", "Cache" },
                { "javax.portlet.group.name.connection", "Connection Information" },
                { "javax.portlet.group.name.advanced", "Advanced Object Filters" },
                { "javax.portlet.group.name.userAttributes", "User Attributes" },
                { "javax.portlet.group.name.groupAttributes", "Group Attributes" },
                { "javax.portlet.group.name.connectionPool", "Connection Pool" },
                 
                /* Keys for the permission layout entity labels. */
                { "javax.portlet.layout.name.view", "View" },    
                { "javax.portlet.layout.name.edit", "Edit" },    
                { "javax.portlet.layout.name.create_user", "Create User" },    
                { "javax.portlet.layout.name.create_group", "Create Group" },    
            
                /* Keys for the permission method entity labels. */
                { "javax.portlet.method.name.CreateGroup", "Create Group" },
                { "javax.portlet.method.name.EditUser", "Edit User" },
                { "javax.portlet.method.name.EditGroup", "Edit Group" },
              });
    }
}
