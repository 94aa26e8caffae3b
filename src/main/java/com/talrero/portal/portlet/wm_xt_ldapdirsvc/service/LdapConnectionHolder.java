/*
 * Wraps one LDAP connection with the provider URL it was opened for, a creation-or-last-use
 * timestamp and an optional paging cookie for a running search. createTempConstraints and
 * resetConstraints form a pair: the first saves the connection's current search constraints and
 * installs time-limited ones, and the second puts the saved ones back.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPSearchConstraints;

public class LdapConnectionHolder {

    private LDAPConnection m_ldapConnection;
    // m_providerURL is the URL used to create the connection, in standard form.
    private String m_providerURL;
    /**
     * Millisecond wall-clock timestamp set on construction and by resetAge, not an elapsed
     * duration; callers must subtract it from the current time to get the age.
     */
    private long m_age;
    private LDAPSearchConstraints m_ldapSearchConstraints;

    //Cookie, if any, used during search 
    private LdapPagingCookie m_pagingCookie;

    public LdapConnectionHolder(LDAPConnection ldapConnection, LdapPagingCookie pagingCookie, String providerURL) {
        this(ldapConnection, providerURL);
        this.m_pagingCookie = pagingCookie;
    }

    public LdapConnectionHolder(LDAPConnection ldapConnection, String providerURL) {
        this.m_ldapConnection = ldapConnection;
        this.m_providerURL = providerURL;
        this.m_age = System.currentTimeMillis();
    }

    public LdapPagingCookie getPagingCookie() {
        return m_pagingCookie;
    }

    public void setPagingCookie(LdapPagingCookie pagingCookie) {
        this.m_pagingCookie = pagingCookie;
    }

    public LDAPConnection getLdapConnection() {
        return m_ldapConnection;
    }

    public String getProviderURL() {
        return m_providerURL;
    }

    public long getAge() {
        return m_age;
    }

    public void resetAge() {
        m_age = System.currentTimeMillis();
    }

    /**
     * Call resetConstraints before calling this again, because a second call would save the
     * temporary constraints over the originals.
     */
    public LDAPSearchConstraints createTempConstraints(LdapDirService ldapDirService) {
        m_ldapSearchConstraints = m_ldapConnection.getSearchConstraints();

        LDAPSearchConstraints ldapSearchConstraints = new LDAPSearchConstraintsEx();
        LdapDirConfig ldapDirConfig = (LdapDirConfig) ldapDirService.getDirConfig();
        int timeLimit = ldapDirConfig.getSearchTimeLimit();
        // The client limit is in milliseconds and the server limit in seconds, so a configured 30
        // gives 30000 ms on the client and 30 s on the server.
        ldapSearchConstraints.setTimeLimit(timeLimit * 1000);
        ldapSearchConstraints.setServerTimeLimit(timeLimit);
        m_ldapConnection.setSearchConstraints(ldapSearchConstraints);
        return ldapSearchConstraints;
    }

    public void resetConstraints() {
        // The null check means a reset without a prior createTempConstraints, or a repeated reset,
        // does nothing.
        if (m_ldapSearchConstraints != null) {
            m_ldapConnection.setSearchConstraints(m_ldapSearchConstraints);
            m_ldapSearchConstraints = null;
        }
    }

    public static class LDAPSearchConstraintsEx extends LDAPSearchConstraints {
        protected Object m_instanceData = null;

        public Object getInstanceData() {
            return m_instanceData;
        }

        public void setInstanceData(Object instanceData) {
            m_instanceData = instanceData;
        }
    }

}
