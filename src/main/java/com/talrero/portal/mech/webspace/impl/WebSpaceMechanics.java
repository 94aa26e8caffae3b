/*
 * Keeps a registry of web spaces: alias names mapped to root thing IDs, with a reverse map from
 * root to alias. When the portal state is at least 2, init reads the saved alias list from a
 * storage thing, resolves each alias to its root and subscribes to web space change events, and
 * shutdown unsubscribes. addWebSpace and removeWebSpace change both maps through _addWebSpace and
 * _removeWebSpace, then write the alias list back to storage. acquireURI turns a path whose first
 * segment is a registered alias into a thing ID by walking child containers one segment at a time.
 * Remote change events replay adds and removes without persisting, and listWebSpaces wraps each
 * root's view so that webspaceName reports the registered alias.
 */
package com.talrero.portal.mech.webspace.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.webspace.IWebSpaceChangedEvent;
import com.talrero.portal.event.webspace.impl.WebSpaceChangedEvent;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.mech.webspace.IWebSpaceMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.cache.impl.AliasKey;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides registration and lookup of target URI for web spaces. This mechanism
 * presents a persistent collection of folders/projects in the portal site.
 * Managing this list is the responsibility of this mechanism. Mechanisms
 * wishing to add a new webspace must use this mechanism.
 */
@SuppressWarnings("deprecation")
@Component(
  service = {
    IWebSpaceMechanics.class,
    IMechanics.class
  },
  property = {
    "name:String=webspace",
    "category:String=webspace"
  },
  immediate = true
)
public class WebSpaceMechanics
        extends Mechanics
        implements IWebSpaceMechanics, IWebSpaceChangedEvent.IListener {
        
    private Logger logger = LoggerFactory.getLogger(getClass());

    // Property name that WebspaceProxyView answers from the registry instead of from the wrapped
    // view.
    static final String PROPERTY_WEBSPACE_NAME = "webspaceName";
    // Name handed to acquireURI to find the storage thing whose info string holds the alias list,
    // both when loading in init and when saving in persistWebSpacesList.
    static final String WEBSPACE_STORAGE_OBJECT = "webspaces.storage.object";

    // Alias to root; keys compare case-insensitively, so "Docs" and "docs" are one entry and
    // acquireURI matches a first segment in any case; iteration is in that sorted order, which
    // drives both listWebSpaces and the saved list.
    private Map<String, IURI> m_webspaceKeys = new TreeMap<String, IURI>(
            String.CASE_INSENSITIVE_ORDER);
    // Root to alias, used by getWebSpaceName; lookups rely on IURI equals and hashCode.
    private Map<IURI, String> m_webspaceTargets = new HashMap<IURI, String>();

    /**
     * Injects an event system into the mechanics.
     * @param eventSystem an implementation of the event system.
     */
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }
    
    // A plain @Reference is mandatory in DS, so the component is not activated until an alias
    // service is bound; _addWebSpace itself gets the alias mechanics from the manager by name.
    @Reference
    protected void bindAliasMechanics(IAliasMechanics service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IAliasMechanics");
        }
    }

    /**
     * Injects a meta manger into the mechanics.
     * @param metaManager an implementation of the meta layer manager.
     */
    @Reference
    protected void bindMetaManager(IMetaManager metaManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMetaManager");
        }
    }
    
    @Reference
    protected void bindURIResolverTracker(IURIResolverTracker service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IURIResolverTracker");
        }
    }
    
    /**
     * DS activation hook
     */
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }
    
    /**
     * DS deactivation hook
     */
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    /**
     * The view of a web space returns the name that was used to register
     * the web space for the webspaceName property, and delegates every
     * other property to the wrapped view.
     */
    class WebspaceProxyView implements IView {
        
        private static final long serialVersionUID = 940887573321860741L;

        IView m_delegate;
        
        public WebspaceProxyView(IView delegate) {
            m_delegate = delegate;
        }
        
        public IURI getURI() throws PortalException {
            return m_delegate.getURI();
        }

        public Object getProperty(String name) throws PortalException {
            // For example, a root registered as "docs" gives "docs" for webspaceName even if the
            // wrapped view has its own value, while any other name goes to the delegate; the cast
            // assumes the delegate's URI is an IThingID.
            if (PROPERTY_WEBSPACE_NAME.equals(name)) {
                return  getWebSpaceName((IThingID)m_delegate.getURI());
            }
            else {
                return m_delegate.getProperty(name);
            }
        }

        public Map<String, Object> getProperties() throws PortalException {
            return m_delegate.getProperties();
        }

        public Collection<String> getPropertyNames() throws PortalException {
            return m_delegate.getPropertyNames();
        }
    }

    /**
     * @see IMechanics#init(IComponentData)
     */
    public void init(IComponentData componentData, String phase)
            throws InitializationException {
        super.init(componentData, phase);
        // Below state 2 only the base init runs: no registrations are loaded and no listener is
        // added.
        if (PortalSystem.getState() >= 2) {
            try {
                // Here we read the existing webspace registrations from
                // the storage object
                IThingID storageObjectID = (IThingID) PortalSystem
                        .getPortalSystem().acquireURI(WEBSPACE_STORAGE_OBJECT);
                if (storageObjectID != null) {
                    IThing storageObject = storageObjectID.getThing();
                    String info = storageObject.getInfo();
                    // The info string uses the ListTools list format, the same format
                    // persistWebSpacesList writes with listToString.
                    List<?> aliases = ListTools.stringToList(info);
                    for (int i = 0; i < aliases.size(); i++) {
                        String alias = (String) aliases.get(i);
                        // Each alias is resolved through the whole portal system; an alias that no
                        // longer resolves is skipped, and the next save writes only the keys still
                        // in the map.
                        IURI resolved = PortalSystem.getPortalSystem()
                                .acquireURI(alias);
                        if (resolved != null) {
                            m_webspaceKeys.put(alias, resolved);
                            m_webspaceTargets.put(resolved, alias);
                        }
                    }
                }
            } catch (PortalException e) {
                // The stage number 2 is passed along with the wrapped cause.
                throw new InitializationException(e, 2);
            }

            // Subscribed only after both maps are filled, so replayed remote events act on the
            // loaded registry.
            IWebSpaceChangedEvent.Listeners.add(this);
        }
    }

    /**
     * @see IMechanics#shutdown()
     */
    public void shutdown() {
        // Unsubscribing first stops remote events from changing the maps during the base shutdown.
        IWebSpaceChangedEvent.Listeners.remove(this);
        super.shutdown();
    }

    /**
     * @see IURIResolver#acquireURI(String)
     */
    public IURI acquireURI(String uri) throws PortalException {
        IURI uriObj = null;

        if (uri == null) {
            return null;
        }
        // The first segment is the alias key; without a segment, or with no matching alias, the
        // path is not a web space path and null is returned.
        String firstSegment = PathUtil.getFirstPathSegment(uri);
        if (firstSegment == null) {
            return null;
        }
        IURI portalRoot = m_webspaceKeys.get(firstSegment);
        if (portalRoot == null) {
            return null;
        }
        // Segment 0 of the parsed URI is the alias, so the walk below starts at index 1; a path
        // with only the alias returns the root itself.
        uriObj = new URI();
        uriObj.initialize(uri);
        int size = uriObj.getSize();

        IMechanicsManager mm = getManager();
        IThingID folderID = null;
        if (portalRoot instanceof IThingID) {
            folderID = (IThingID)portalRoot;
            // Example: "docs/reports/q1" starts at the root of "docs", takes the first child named
            // "reports", then the first child of that named "q1". A missing segment sets folderID
            // to null, which ends the loop and gives null. A root that is not an IThingID also
            // gives null.
            for (int i = 1; i < size && folderID != null; i++) {
                String segmentName = uriObj.getSegment(i);
                IContainerMechanics cm = (IContainerMechanics) mm
                        .getMechanics(folderID);
                // The container mechanics is looked up again for every level, because each folder
                // can be handled by different mechanics.
                IThingIDList children = cm.listChildren(folderID, segmentName, true);
                if (children.size() >=1) {
                    folderID = children.getThingID(0);
                } else {
                    folderID = null;
                }
            }
        }
        return folderID != null ? folderID : null;
    }

    /**
     * @see IWebSpaceMechanics#getWebSpaceName(IThingID)
     */
    public String getWebSpaceName(IThingID uri) throws PortalException {
        return m_webspaceTargets.get(uri);
    }

    /**
     * @see IWebSpaceMechanics#listWebSpaces(IThingID)
     */
    public IListView<IView> listWebSpaces(IThingID userID) throws PortalException {
        
        SimpleListView<IView> result = new SimpleListView<IView>();
        
        // Views come in alias order; the view of each root is built by whatever mechanics the
        // manager assigns to that root.
        Iterator<IURI> it = m_webspaceKeys.values().iterator();
        while (it.hasNext()) {
            IURI rootID = it.next();
            IViewableMechanics vm = (IViewableMechanics)getManager().getMechanics(rootID);
            IView view = vm.view(rootID);
            result.add(new WebspaceProxyView(view));
        }
        return result;
    }

    /**
     * @see IWebSpaceMechanics#addWebSpace(IThingID,IThingID, String)
     */
    synchronized public void addWebSpace(IThingID userID, IThingID objectID, String alias)
            throws PortalException {
        // If registration throws, nothing is saved and the cache hook is not called.
        _addWebSpace(objectID, alias);

        // persist the updated list
        persistWebSpacesList();

        invalidateCache(objectID);
    }

    /**
     * @see IWebSpaceMechanics#removeWebSpace(IThingID)
     */
    public void removeWebSpace(IThingID userID, IThingID objectID)
            throws PortalException {
        // The maps are changed before saving, so the saved list already leaves out the removed
        // aliases.
        _removeWebSpace(objectID);

        // persist the updated list
        persistWebSpacesList();

        invalidateCache(objectID);
    }

    /**
     * Persists the webspace list to the thing "webspaces.storage.object"
     * 
     * @throws PortalException
     */
    synchronized protected void persistWebSpacesList() throws PortalException {
        IThingID storageObjectID = (IThingID) PortalSystem.getPortalSystem()
                .acquireURI(WEBSPACE_STORAGE_OBJECT);
        IThing storageObject = storageObjectID.getThing();
        // The whole key set is saved each time, in case-insensitive sorted order, replacing the
        // previous info string.
        List<String> aliases = new ArrayList<String>(m_webspaceKeys.keySet());
        String info = ListTools.listToString(aliases);
        storageObject.setInfo(info);
    }

    /**
     * Hook for invalidating cache entries made during adding/removing a web
     * space target; currently does nothing.
     * 
     * @param rootID
     *            the target of the web space.
     */
    void invalidateCache(IThingID rootID) throws PortalException {
    }

    /**
     * @see IWebSpaceMechanics#addWebSpace(IThingID, String)
     */
    void _addWebSpace(IThingID rootID, String alias) throws PortalException {

        // If the alias has a slash, de-activates it.
        if (alias != null && alias.indexOf('/') >= 0) {
            // An alias with a slash is dropped, and an existing slash-free alias key of the root
            // is used instead, if there is one.
            alias = null;
        }

        IAliasMechanics am = (IAliasMechanics) getManager().getMechanics(
                "alias");
        // With no alias keys, a requested alias is created and a null one leads to the exception
        // below.
        Collection<?> aliasKeys = am.lookupAliasKeys(rootID);
        if (aliasKeys == null || aliasKeys.isEmpty()) {
            if (alias != null) {
                am.createAlias(alias, rootID, true);
            }
        }
        else {
            // Look for an existing alias without a slash that matches the
            // requested one, or take the first one when none was requested
            String matchedAlias = null;
            String fallbackAlias = null;
            // Slash-free keys are scanned in collection order. Example: keys "a/b" and "home" with
            // no requested alias give "home". A requested "docs" that matches no key is created as
            // a new alias.
            for (Iterator<?> it = aliasKeys.iterator(); it.hasNext();) {
                AliasKey ak = (AliasKey) it.next();

                if (ak.getKeyName().indexOf('/') >= 0) {
                    continue;
                }

                if (StringTools.isEmpty(alias)) {
                    fallbackAlias = ak.getKeyName();
                    break;
                }
                if (alias.equals(ak.getKeyName())) {
                    matchedAlias = ak.getKeyName();
                    break;
                }
            }
            if (matchedAlias != null) {
                alias = matchedAlias;
            }
            else {
                if (alias != null) {
                    am.createAlias(alias, rootID, true);
                }
                else {
                    if (fallbackAlias != null)
                        alias = fallbackAlias;
                }
            }
        }
        if (alias == null) {
            // Reached when no alias was requested and the root has no slash-free alias key, so the
            // web space cannot be named.
            throw new PortalException(Mech.class, "POP.003.0155", new Object[]{rootID.getThing().getName() });
        }

        // The same root added again under another alias keeps both keys, but the reverse map then
        // holds only the newest alias.
        m_webspaceKeys.put(alias, rootID);
        m_webspaceTargets.put(rootID, alias);

    }

    /**
     * @see IWebSpaceMechanics#removeWebSpace(IThingID)
     */
    void _removeWebSpace(IThingID rootID) throws PortalException {
        // Every entry is scanned because several aliases can point to the same root; all of them
        // are removed.
        for (Iterator<Map.Entry<String, IURI>> it = m_webspaceKeys.entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, IURI> entry = it.next();
            if (rootID.equals(entry.getValue())) {
                it.remove();
            }
        }
        m_webspaceTargets.remove(rootID);
    }

    /**
     * Implementation of IWebSpaceChangedEvent.IListener. Properly responds to
     * remotely activated web space addition/removal.
     */
    public void onEvent(IWebSpaceChangedEvent ev) {
        // Events raised on this node are ignored; only remote ones are applied to the maps here.
        if (ev.isLocalEvent()) {
            return;
        }
        try {
            // action 1 = added, 2 = removed
            if (ev.getAction() == 1) {
                // A null alias makes _addWebSpace reuse the root's existing slash-free alias key.
                // Neither branch saves, and a failure is only logged.
                _addWebSpace(ev.getWebSpace(), null);
            }
            if (ev.getAction() == 2) {
                _removeWebSpace(ev.getWebSpace());
            }
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Fires a local web space added event.
     * 
     * @param webSpace
     *            the target of the web space that is being added
     */
    public void fireWebSpaceAddedEvent(IThingID userID, IThingID webSpace)
            throws PortalException {
        // Action code 1 is the code onEvent reads as an addition on other nodes.
        IWebSpaceChangedEvent event = new WebSpaceChangedEvent(userID,
                1, webSpace);
        event.raise();
    }

    /**
     * Fires a local web space removed event.
     * 
     * @param webSpace
     *            the target of the web space that is being removed
     */
    public void fireWebSpaceRemovedEvent(IThingID userID, IThingID webSpace)
            throws PortalException {
        // Action code 2 is the code onEvent reads as a removal.
        IWebSpaceChangedEvent event = new WebSpaceChangedEvent(userID,
                2, webSpace);
        event.raise();
    }

}
