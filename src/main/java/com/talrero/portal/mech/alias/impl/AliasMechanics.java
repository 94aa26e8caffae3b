/*
 * Maps alias keys, given as strings or IURIs, to string or IURI values held in an alias cache, and
 * decides who may create or remove them. Every lookup, create and remove gets the cache from
 * getAliasCache and builds its key through createCacheKey. Each can... method returns a decision,
 * and its check... partner turns false into an exception. The fire... methods raise an
 * AliasChangeEvent. init registers an alias URI resolver outside OSGi, and shutdown removes it.
 */
package com.talrero.portal.mech.alias.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.alias.IAliasChangeEvent;
import com.talrero.portal.event.alias.impl.AliasChangeEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasCache;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.cache.impl.AliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offered as both IAliasMechanics and IMechanics under the name and category "alias", and
 * activated as soon as its references are satisfied.
 */
@Component(service = { IAliasMechanics.class, IMechanics.class }, property = { "name:String=alias",
        "category:String=alias" }, immediate = true)
public class AliasMechanics extends Mechanics implements IAliasMechanics {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // Set by the OSGi binding or filled lazily by getAliasCache; cleared on unbind and on
    // shutdown.
    protected IAliasCache m_aliasCache;

    // Non-null only while this component has a resolver registered with the portal system.
    protected IURIResolver aliasResolver = null;

    // canCreateAliasKey refuses the keys in the first set exactly, and any key that starts with a
    // prefix in the second set; both sets are static and shared by all instances.
    protected static Set<String> reservedAliasKeys = new HashSet<String>();
    protected static Set<String> reservedAliasKeyPrefixes = new HashSet<String>();
    static {
        reservedAliasKeys.add("user.current.active.tab");
        reservedAliasKeys.add("current.resource");
        reservedAliasKeys.add("current.resource.type");
        reservedAliasKeys.add("current.resource.parent");
        // This is a prefix, so a key such as "current.resource.ancestor.2" is refused as well.
        reservedAliasKeyPrefixes.add("current.resource.ancestor.");
        reservedAliasKeys.add("user.current");
        reservedAliasKeys.add("user.current.root");
        reservedAliasKeys.add("user.current.home");
        reservedAliasKeys.add("user.current.start.page");
        reservedAliasKeys.add("user.current.favorites");
        reservedAliasKeys.add("user.current.saved.searches");
        reservedAliasKeys.add("user.current.profile");
    }


    // The bound cache replaces any cache that getAliasCache found earlier.
    @Reference
    protected void bindAliasCache(IAliasCache aliasCache) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IAliasCache");
        }
        m_aliasCache = aliasCache;
    }


    // After unbinding, the next use of the cache looks it up again through getAliasCache.
    protected void unbindAliasCache(IAliasCache aliasCache) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IAliasCache");
        }
        m_aliasCache = null;
    }


    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }


    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        // The resolver is registered only after the base class has run its init for this phase.
        registerURIResolver();
    }


    protected void registerURIResolver() {
        // Inside the OSGi runtime no resolver is added here.
        if (RuntimeUtil.isInOsgiRuntime()) {
            return;
        }
        // The null test keeps repeated init calls from registering a second resolver.
        if (aliasResolver == null) {
            aliasResolver = new AliasURIResolver();
            PortalSystem.getPortalSystem().addURIResolver(aliasResolver);
        }
    }


    // Clearing the field lets a later init register a new resolver; the cache reference is dropped
    // before the base shutdown runs.
    public void shutdown() {
        if (aliasResolver != null) {
            PortalSystem.getPortalSystem().removeURIResolver(aliasResolver);
            aliasResolver = null;
        }
        m_aliasCache = null;
        super.shutdown();
    }


    // A null or empty key returns null without touching the cache. A key with a slash that does
    // not start with one, such as "a/b", is looked up as "/a/b" and then as "a/b". Keys like "abc"
    // or "/a/b" are looked up once, as given.
    public IAliasValue lookupAlias(String key) {
        if (StringTools.isEmpty(key)) {
            return null;
        }
        String originalKey = null;
        // Only convert key to absolute path if it appears to already have a relative path
        if (key.indexOf('/') != -1 && key.charAt(0) != '/') {
            originalKey = key;
            key = PathUtil.ensureStartingSlash(key);
        }
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        AliasValue av = (AliasValue) aliasCache.getValue(cacheKey);
        if (av == null && originalKey != null) {
            // the alias may have been saved under the key without the starting slash
            cacheKey = createCacheKey(originalKey);
            av = (AliasValue) aliasCache.getValue(cacheKey);
        }
        return av;

    }


    // IURI keys are looked up once with no path adjustment; a miss returns null.
    public IAliasValue lookupAlias(IURI key) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        return (IAliasValue) aliasCache.getValue(cacheKey);
    }


    // The createAlias overloads differ only in key and value types and in whether params are set.
    // Each builds a new AliasValue and puts it under the cache key, with 0 as the middle argument.
    public void createAlias(String key, String value, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = new AliasValue(value, isSystem);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(String key, String value, String params, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = new AliasValue(value, isSystem);
        // params are set before the put, so the stored value already carries them.
        aliasValue.setParams(params);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(String key, IURI value, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = null;
        // A value that is an IThingID goes to the AliasValue constructor taking IThingID; any
        // other IURI goes to the one taking IURI.
        if (value instanceof IThingID)
            aliasValue = new AliasValue((IThingID) value, isSystem);
        else
            aliasValue = new AliasValue(value, isSystem);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(String key, IURI value, String params, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = null;
        if (value instanceof IThingID)
            aliasValue = new AliasValue((IThingID) value, isSystem);
        else
            aliasValue = new AliasValue(value, isSystem);
        aliasValue.setParams(params);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(IURI key, String value, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = new AliasValue(value, isSystem);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(IURI key, String value, String params, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = new AliasValue(value, isSystem);
        aliasValue.setParams(params);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(IURI key, IURI value, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = null;
        if (value instanceof IThingID)
            aliasValue = new AliasValue((IThingID) value, isSystem);
        else
            aliasValue = new AliasValue(value, isSystem);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void createAlias(IURI key, IURI value, String params, boolean isSystem) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        IAliasValue aliasValue = null;
        if (value instanceof IThingID)
            aliasValue = new AliasValue((IThingID) value, isSystem);
        else
            aliasValue = new AliasValue(value, isSystem);
        aliasValue.setParams(params);
        aliasCache.put(cacheKey, 0, aliasValue);
    }


    public void removeAlias(String key) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        // Cache failures are logged as warnings and not thrown, so the caller gets no sign that a
        // removal failed.
        try {
            aliasCache.removeAlias(cacheKey);
        } catch (CacheException e) {
            logger.warn(e.getMessage(), e);
        }
    }


    public void removeAlias(IURI key) {
        IAliasCache aliasCache = getAliasCache();
        ICacheKey cacheKey = createCacheKey(key);
        try {
            aliasCache.removeAlias(cacheKey);
        } catch (CacheException e) {
            logger.warn(e.getMessage(), e);
        }
    }


    // Returns the cache's entries as the cache reports them.
    public Collection<ICacheEntry> lookupAliasKeys() {
        IAliasCache aliasCache = getAliasCache();
        return aliasCache.lookupKeys();
    }


    public Collection<IAliasKey> lookupAliasKeys(String value) {
        IAliasCache aliasCache = getAliasCache();
        // A probe value built from the value alone lets the cache find every key mapped to it.
        IAliasValue aliasValue = new AliasValue(value);
        return aliasCache.lookupKeysForValue(aliasValue);
    }


    public Collection<IAliasKey> lookupAliasKeys(IURI value) {
        IAliasCache aliasCache = getAliasCache();
        IAliasValue aliasValue = null;
        // The probe takes the same IThingID-or-IURI constructor branch that createAlias uses for
        // stored values.
        if (value instanceof IThingID)
            aliasValue = new AliasValue((IThingID) value);
        else
            aliasValue = new AliasValue(value);
        return aliasCache.lookupKeysForValue(aliasValue);
    }


    // Only the key is checked and userID plays no part. For example, "user.current.home" is
    // refused as an exact match, while "user.current.other" is allowed because it is not in the
    // set and starts with no reserved prefix.
    public boolean canCreateAliasKey(IThingID userID, String key) throws PortalException {
        if (reservedAliasKeys.contains(key)) {
            return false;
        }
        for (String prefix : reservedAliasKeyPrefixes) {
            if (key.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }


    public void checkCreateAliasKey(IThingID userID, String key) throws PortalException, PortalAccessException {
        if (!canCreateAliasKey(userID, key)) {
            // A refused key becomes a PortalException with the key as its message argument.
            throw new PortalException(Mech.class, "POP.003.0169", new Object[] { key });
        }
    }


    // Keys that are not thing IDs are always allowed. For a thing ID, the mechanics the manager
    // picks for that thing must let the user update its properties.
    public boolean canCreateAlias(IThingID userID, IURI key) throws PortalException {
        if (!(key instanceof IThingID)) {
            return true;
        }
        IThingID thingID = (IThingID) key;
        IBasicMechanics basicMechanics = (IBasicMechanics) getManager().getMechanics(thingID);
        return basicMechanics.canUpdateProperties(thingID, userID);
    }


    public void checkCreateAlias(IThingID userID, IURI key) throws PortalException, PortalAccessException {
        if (!canCreateAlias(userID, key)) {
            // A denied create is reported as a PortalAccessException naming the user.
            throw new PortalAccessException(Mech.class, "POP.003.0107", userID);
        }
    }


    // Removal needs the right to create, an existing alias and a non-system value; a missing alias
    // throws a PortalException rather than returning false.
    public boolean canRemoveAlias(IThingID userID, IURI key) throws PortalException {
        if (!canCreateAlias(userID, key)) {
            return false;
        }

        IAliasValue aliasValue = lookupAlias(key);
        if (aliasValue == null) {
            throw new PortalException(Mech.class, "POP.003.0108", new Object[] { key.toString() });
        }
        return !aliasValue.isSystem();
    }


    public void checkRemoveAlias(IThingID userID, IURI key) throws PortalException, PortalAccessException {
        if (!canRemoveAlias(userID, key)) {
            throw new PortalAccessException(Mech.class, "POP.003.0109", userID, null, new Object[] { key });
        }
    }


    public boolean canRemoveAlias(IThingID userID, String key) throws PortalException {
        // This form checks only that the alias exists and is not a system alias; the user is not
        // considered.
        IAliasValue aliasValue = lookupAlias(key);
        if (aliasValue == null) {
            throw new PortalException(Mech.class, "POP.003.0108", new Object[] { key });
        }
        return !aliasValue.isSystem();
    }


    public void checkRemoveAlias(IThingID userID, String key) throws PortalException, PortalAccessException {
        if (!canRemoveAlias(userID, key)) {
            throw new PortalAccessException(Mech.class, "POP.003.0109", userID, null, new Object[] { key });
        }
    }


    public void fireAliasCreateEvent(IThingID userID, Object key, Object value, boolean isSystem) throws PortalException {
        // operation 0: alias created
        IAliasChangeEvent event = new AliasChangeEvent(userID, key, value, isSystem, 0);
        event.raise();
    }


    public void fireAliasRemoveEvent(IThingID userID, Object key) throws PortalException {
        // operation 1: alias removed
        IAliasChangeEvent event = new AliasChangeEvent(userID, key, null, false, 1);
        event.raise();
    }


    // Both createCacheKey forms let the cache build the key, so lookups, creates and removes that
    // pass through here use matching keys.
    protected ICacheKey createCacheKey(String key) {
        IAliasCache aliasCache = getAliasCache();
        return aliasCache.createKey(key);
    }


    protected ICacheKey createCacheKey(IURI key) {
        IAliasCache aliasCache = getAliasCache();
        // Thing IDs use the cache's IThingID key form; other IURIs use the IURI form.
        if (key instanceof IThingID)
            return aliasCache.createKey((IThingID) key);
        else
            return aliasCache.createKey(key);
    }


    protected IAliasCache getAliasCache() {
        // A bound cache is used as it is. Otherwise the cache manager is asked for "AliasCache"
        // and the result is kept. The method returns null when no cache manager is available or
        // the named cache is not an IAliasCache, and the lookup is tried again on the next call.
        if (m_aliasCache == null) {
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            if (cacheManager != null) {
                ICache cache = cacheManager.getCache("AliasCache");
                if (cache instanceof IAliasCache) {
                    m_aliasCache = (IAliasCache) cache;
                }
            }
        }
        return m_aliasCache;
    }


    public void reloadAliasCache() throws PortalException {
        // The reload goes to whichever cache getAliasCache returns.
        getAliasCache().reload();
    }
}
