/*
 * Serves a directory of users and groups from an LDAP server through a pool of connections.
 * onInitialize builds the config, the query and principal providers, the cache, the pooled object
 * manager and the connection pool, and only initializes the pool when the service is enabled.
 * checkout and checkin lend pooled connections and feed success or failure into the helper's
 * connection error count. wrap turns each LDAPEntry into a user or group view, optionally caching
 * it. getAttribute reads values from a principal's stored entry and fetches missing ones on
 * demand. onShutdown stops the helper's checker, tears the pool down and marks the service closed.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapTools;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapCapabilities;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapConnectionPool;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapPooledObjectManager;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.PagingControlWrapper;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirGroupView;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirPrincipalView;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirUserView;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapDirService extends DirService implements IDirConstants {
    /**
     * Inside an OSGi runtime the plain "directory" logger is used; otherwise LoggingUtils builds
     * one for this class under the "directory" and "ldapdirsvc" names.
     */
    private Logger logger = RuntimeUtil.isInOsgiRuntime() ? LoggerFactory.getLogger("directory") : LoggingUtils.getLogger(getClass(), new String[]{"directory", "ldapdirsvc"});
    protected LdapPooledObjectManager m_ldapPooledObjectManager;
    protected IObjectPool<LdapConnectionHolder> m_objectPool;
    /**
     * -1 means the paging capabilities have not been queried yet; getPagingCaps fills it lazily.
     */
    protected int m_pagingCaps = -1;
    protected LdapDirConfig m_ldapDirConfig;
    /**
     * Starts true, becomes false in onInitialize and true again in onShutdown; while true
     * isEnabled reports false.
     */
    protected boolean m_closed = true;
    private LdapDirServiceHelper serviceHelper;
    private static final String NULL = "null";

    public LdapDirService(IThingID thingID) {
        super(thingID);
    }

    public boolean isLdapDirectory() {
        return true;
    }

    public boolean supportsNestedGroups() {
        // Before initialization or after shutdown the config is null, so nested groups are
        // reported as unsupported.
        return this.m_ldapDirConfig != null ? this.m_ldapDirConfig.getNestedGroups() : false;
    }

    /**
     * Checks out a connection without a paging cookie.
     */
    public LdapConnectionHolder checkout() throws PortalException {
        return this.checkout((LdapPagingCookie)null);
    }

    /**
     * The pool is cast to LdapConnectionPool so the paging cookie can be passed through. A null
     * result is turned into an LdapConnectionException so it is counted as a connection error like
     * any thrown one. A successful checkout resets the error count, while a PortalRuntimeException
     * is wrapped without being counted.
     */
    public LdapConnectionHolder checkout(LdapPagingCookie cookie) throws PortalException {
        try {
            LdapConnectionHolder result = ((LdapConnectionPool)(Object)this.m_objectPool).checkOut(cookie);
            if (result == null) {
                LdapConnectionException ex = new LdapConnectionException(Xt_ldapdirsvcResources.class, "POP.012.0007.wm_xt_ldapdirsvc", new Object[]{this.m_ldapDirConfig.getDirectoryName()});
                throw ex;
            } else {
                this.serviceHelper.resetConnectionErrorCount();
                return result;
            }
        } catch (LdapConnectionException e) {
            this.serviceHelper.incrementConnectionError();
            throw new PortalException(e);
        } catch (PortalRuntimeException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Drops the connection from the pool instead of returning it for reuse.
     */
    public void destroy(LdapConnectionHolder object) {
        ((LdapConnectionPool)(Object)this.m_objectPool).remove(object);
    }

    /**
     * When a reset is requested and the manager cannot reset the connection, the manager destroys
     * it rather than pooling it. In every other case the connection's constraints are reset before
     * it goes back to the pool.
     */
    public void checkin(LdapConnectionHolder object, boolean reset) {
        if (reset && !this.m_ldapPooledObjectManager.reset(object)) {
            this.m_ldapPooledObjectManager.destroy(object);
        } else {
            object.resetConstraints();
            this.m_objectPool.checkIn(object);
        }

    }

    /**
     * The capabilities are computed once and logged. If LdapCapabilities itself returned -1, the
     * field would stay unset and the next call would query again.
     */
    public int getPagingCaps() throws PortalException {
        if (this.m_pagingCaps == -1) {
            this.m_pagingCaps = LdapCapabilities.getCapabilities(this);
            this.logger.info(this.m_dirServiceID.getThing().getName() + " paging caps: " + this.m_pagingCaps);
        }

        return this.m_pagingCaps;
    }

    /**
     * Returns null for a null entry, for an entry without a DN, or for one whose id cannot be
     * found. fromCache controls both whether the cache is read first and whether the new view is
     * stored in it.
     */
    public IDirPrincipal wrap(LDAPEntry ldapEntry, boolean fromCache) throws PortalException {
        if (null == ldapEntry) {
            this.logger.debug("Failed to retrieve DN because ldapEntry is null");
            return null;
        } else {
            String dn = ldapEntry.getDN();
            if (dn == null) {
                this.logger.debug("Failed to retrieve DN: " + ldapEntry.toString());
                return null;
            } else {
                this.logger.debug("Normalizing dn: " + dn);
                // The DN is normalized before use so that cache keys match however the server
                // formatted it.
                dn = DirectoryTools.normalizeDN(dn);
                this.logger.debug("Normalized dn: " + dn);
                IDirPrincipal principal = null;
                if (fromCache) {
                    principal = this.m_dirCache.get(dn);
                }

                if (principal != null) {
                    return principal;
                } else {
                    // The object type selects which configured attributes are read: user id, user
                    // email and full name, or group id, group email and group name.
                    int type = LdapTools.getObjectType(this.m_ldapDirConfig, ldapEntry);
                    String idAttribute = IDirConstants.USER_TYPE == type ? this.m_ldapDirConfig.getUserID() : this.m_ldapDirConfig.getGroupID();
                    String emailAttribute = IDirConstants.USER_TYPE == type ? this.m_ldapDirConfig.getUserEmail() : this.m_ldapDirConfig.getGroupEmail();
                    String nameAttribute = IDirConstants.USER_TYPE == type ? this.m_ldapDirConfig.getFullName() : this.m_ldapDirConfig.getGroupName();
                    String id = LdapTools.getAttributeSimple(ldapEntry, idAttribute, (String)null);
                    String name = LdapTools.getAttributeSimple(ldapEntry, nameAttribute, (String)null);
                    String email = LdapTools.getAttributeSimple(ldapEntry, emailAttribute, (String)null);
                    // objectSid is read for every entry but only handed to group views.
                    String sid = LdapTools.getAttributeSimple(ldapEntry, "objectSid", (String)null);
                    // A missing id is only repaired on the cached path; with fromCache false the
                    // view is built with a null id. Every attribute of the entry is logged to help
                    // diagnose the configuration.
                    if (StringTools.isEmpty(id) && fromCache) {
                        String msg = PortalSystem.localizeMessage(Xt_ldapdirsvcResources.class, "POP.012.0004.wm_xt_ldapdirsvc", new Object[]{idAttribute, ldapEntry.getDN(), this.getComponentName()}, true);
                        this.logger.warn(msg);
                        this.logger.info(" type : [" + type + "]");
                        this.logger.info(" id attribute: [" + idAttribute + "];  id value: [" + id + "]");
                        this.logger.info(" name attribute: [" + nameAttribute + "];  name value: [" + name + "]");
                        LDAPAttributeSet aSet = ldapEntry.getAttributeSet();

                        for(int i = 0; i < aSet.size(); ++i) {
                            this.logger.info("[" + aSet.elementAt(i).toString() + "]; name = [" + aSet.elementAt(i).getName() + "]; ");
                        }

                        // fall back to the id value contained in the DN itself
                        id = LdapTools.retrieveIDValueFromDN(dn, idAttribute);
                        this.logger.info("parse dn [" + dn + "] to get [" + idAttribute + "], value: [" + id + "]");
                        // If the DN does not carry the id either, the entry is skipped.
                        if (StringTools.isEmpty(id)) {
                            return null;
                        }
                    }

                    // A user counts as disabled only when both a disabled attribute and a value
                    // regex are configured and the whole value matches. For example, with the
                    // regex "true|1" a value of "1" disables the user, while a missing attribute
                    // reads as "false" and does not.
                    if (IDirConstants.USER_TYPE == type) {
                        boolean disabled = false;
                        if (IDirConstants.USER_TYPE == type) {
                            String disabledAttribute = this.m_ldapDirConfig.getUserDisabled();
                            if (StringTools.notEmpty(disabledAttribute)) {
                                Pattern disabledValueRegex = this.m_ldapDirConfig.getUserDisabledValueRegex();
                                if (disabledValueRegex != null) {
                                    String disabledAttributeValueString = LdapTools.getAttributeSimple(ldapEntry, disabledAttribute, "false");
                                    Matcher matcher = disabledValueRegex.matcher(disabledAttributeValueString);
                                    if (matcher.matches()) {
                                        disabled = true;
                                    }
                                }
                            }
                        }

                        principal = new LdapDirUserView(ldapEntry, this.m_dirServiceID, dn, type, id, email, disabled);
                    } else {
                        principal = new LdapDirGroupView(ldapEntry, this.m_dirServiceID, dn, type, id, email, sid);
                    }

                    // Storing the view under both its DN and its directory URI lets later lookups
                    // by either key hit the cache.
                    if (fromCache) {
                        this.m_dirCache.put(principal.getDN(), principal);
                        this.m_dirCache.put(principal.getDirectoryURI(), principal);
                    }

                    return principal;
                }
            }
        }
    }

    public IThingID getDirServiceID() {
        return this.m_dirServiceID;
    }

    public LdapDirServiceHelper getServiceHelper() {
        return this.serviceHelper;
    }

    /**
     * An empty attribute name yields null. "dn" and "name" are answered case-insensitively from
     * the view itself. Any other attribute missing from the stored entry is fetched through the
     * query provider and added to the view's entry. If the server has no such attribute either, a
     * placeholder with the value "null" is added, so the entry now carries that attribute name.
     */
    public Object getAttribute(IURI principalURI, String sAttrName) throws PortalException {
        if (StringTools.isEmpty(sAttrName)) {
            return null;
        } else {
            Object result = null;
            // An unknown principal gives a null view, and the method then returns null.
            LdapDirPrincipalView principalView = (LdapDirPrincipalView)this.m_dirQueryProvider.lookup(principalURI);
            if (principalView != null) {
                if ("dn".equalsIgnoreCase(sAttrName)) {
                    return principalView.getDN();
                }

                if ("name".equalsIgnoreCase(sAttrName)) {
                    return principalView.getName();
                }

                LDAPAttribute attr = LdapTools.getAttribute(principalView.getLdapEntry(), sAttrName);
                if (attr == null) {
                    LdapDirQueryProvider ldapDirQueryProvider = (LdapDirQueryProvider)this.getDirQueryProvider();
                    LdapDirPrincipalView principal = (LdapDirPrincipalView)ldapDirQueryProvider.getAttribute(sAttrName, principalView.getDN(), principalView.getType());
                    if (principal != null) {
                        attr = LdapTools.getAttribute(principal.getLdapEntry(), sAttrName);
                        LDAPAttributeSet attSet = principalView.getLdapEntry().getAttributeSet();
                        if (attr == null) {
                            attr = new LDAPAttribute(sAttrName, "null");
                        }

                        attSet.add(attr);
                    }
                }

                result = LdapTools.getAttributeComplex(attr);
            }

            return result;
        }
    }

    /**
     * Attribute writes are not supported; this always throws.
     */
    public void setAttribute(IURI principalURI, String sAttrName, Object oValue) throws PortalException {
        throw PortalException.notImplemented("setAttribute");
    }

    /**
     * principalURI is not used; the names depend only on the principal type.
     */
    public List<String> getAttributeNames(int type, IURI principalURI) throws PortalException {
        String[] attrNames = type == IDirConstants.USER_TYPE ? LdapTools.getUserAttrList(this) : LdapTools.getGroupAttrList(this);
        return Arrays.asList(attrNames);
    }

    public List<String> getAttributeTitles(int type, IURI principalURI, Locale loc) throws PortalException {
        String[] attrTitles = type == IDirConstants.USER_TYPE ? LdapTools.getUserAttrTitleList(loc) : LdapTools.getGroupAttrTitleList(loc);
        return Arrays.asList(attrTitles);
    }

    /**
     * Each attribute is fetched separately through getAttribute. An exception on one name is
     * swallowed, so that name is simply left out of the map while the rest are still collected.
     */
    public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
        IDirPrincipal principal = this.m_dirQueryProvider.lookup(principalURI);
        Map<String, Object> attributes = new HashMap();
        Iterator<String> it = this.getAttributeNames(principal.getType(), principalURI).iterator();

        while(it.hasNext()) {
            try {
                String attrName = it.next();
                Object attrValue = this.getAttribute(principalURI, attrName);
                attributes.put(attrName, attrValue);
            } catch (Exception e) {
            }
        }

        return attributes;
    }

    /**
     * While the service is closed this always returns false. The keywords are read and discarded,
     * and a MetaException from that read is only logged. Once the service is open, the configured
     * serviceEnabled flag decides.
     */
    public boolean isEnabled() {
        if (this.m_closed) {
            try {
                this.m_dirServiceID.getThing().getKeywords();
            } catch (MetaException e) {
                this.logger.warn(e.getMessage(), e);
            }

            return false;
        } else {
            return ((LdapDirConfig)this.m_dirConfig).getServiceEnabled();
        }
    }

    /**
     * The auto-connect checker is stopped first, then the pool and then the object manager are
     * uninitialized. Nulling the fields means a second shutdown skips those steps.
     */
    protected void onShutdown() {
        if (this.serviceHelper != null && this.serviceHelper.isRunning()) {
            try {
                this.serviceHelper.getServiceChecker().stopRunning();
                this.logger.debug(this.m_dirServiceID.getThing().getName() + " has been removed. stop autoconnect thread.");
            } catch (Exception e) {
                this.logger.warn(e.getMessage(), e);
            }
        }

        if (this.m_objectPool != null) {
            this.m_objectPool.uninitialize();
            this.m_objectPool = null;
        }

        if (this.m_ldapPooledObjectManager != null) {
            this.m_ldapPooledObjectManager.uninitialize();
            this.m_ldapPooledObjectManager = null;
        }

        this.m_ldapDirConfig = null;
        this.m_closed = true;
    }

    public boolean isClosed() {
        return this.m_closed;
    }

    /**
     * The config is created first because the providers, the helper and the manager all read it.
     * m_closed is cleared before any connection work, so a connection failure still leaves the
     * service open. Connection and runtime exceptions are only counted as errors and swallowed,
     * which can leave the pool uninitialized, while any other exception is rethrown as a
     * PortalException.
     */
    protected void onInitialize() throws PortalException {
        try {
            this.m_dirConfig = new LdapDirConfig(this);
            this.m_dirQueryProvider = new LdapDirQueryProvider(this);
            this.m_dirPrincipalProvider = new LdapDirPrincipalProvider(this);
            this.m_ldapDirConfig = (LdapDirConfig)this.m_dirConfig;
            PagingControlWrapper.register();
            this.serviceHelper = LdapDirServiceHelper.getInstance(this.m_dirServiceID, (LdapDirConfig)this.m_dirConfig);
            this.m_closed = false;
            this.m_ldapPooledObjectManager = new LdapPooledObjectManager(this);
            Map props = this.m_dirConfig.getProperties();
            this.m_dirCache = new LdapDirCache(this);
            this.m_ldapPooledObjectManager.initialize(props);
            this.m_objectPool = new LdapConnectionPool(this.m_dirConfig.getDirectoryName());
            if (this.m_ldapDirConfig.getServiceEnabled()) {
                this.m_objectPool.initialize(this.m_ldapPooledObjectManager, props);
            }
        } catch (LdapConnectionException e) {
            this.serviceHelper.incrementConnectionError();
        } catch (PortalRuntimeException e) {
            this.serviceHelper.incrementConnectionError();
        } catch (Exception e) {
            throw new PortalException(e);
        }

    }

    /**
     * Opens a fresh connection through the helper rather than the pool. Any exception is logged as
     * a warning and reported as false.
     */
    public boolean testConnection() {
        try {
            return this.getServiceHelper().createLDAPConnection() != null;
        } catch (Exception e) {
            this.logger.warn(e.getMessage());
            return false;
        }
    }
}
