/*
 * Bootstrap step that runs during initialization. It registers each install component listed in
 * the config file, as the admin user, with the mechanics chosen for its file name. It then sets
 * the xtype of the "folder.install" thing and of each listed descendant to the install-folder
 * xtype, and re-creates each descendant's first alias. Finally it flushes and updates the folder's
 * entry in ContainerCache. Any exception aborts the remaining steps and is rethrown as
 * InitializationException.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.bizPolicy.impl.BootstrapComponentData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class UpgradeInstallComponentData extends BootstrapComponentData {
    @Override
    public void init(IComponentData data, String phase)
            throws InitializationException {
        IMechanicsManager mm = PortalSystem
                .getComponentProvider(IMechanicsManager.class);
        try {
            // The cast assumes that the mechanics registered as "alias" implement IAliasMechanics.
            IAliasMechanics aliasMechanics = (IAliasMechanics) mm
                    .getMechanics("alias");

            String configFile = data.getConfigFile();

            // REGISTER THE INSTALL COMPONENTS FOUND
            for (Iterator<String> it = listComponents(configFile); it.hasNext();) {
                // Each listed entry is resolved to a real file location before it is used.
                String componentLocation = getComponentLocationToRealLocation(it
                        .next());

                // Only the file name goes into the URI (for example "/install/foo.pdp"), so the
                // chosen mechanics depends on the file name and not on the directory.
                IURI uri = PortalSystem.getPortalSystem().acquireURI(
                        "/install/" + new File(componentLocation).getName());

                IInstallMechanics installMechanics = (IInstallMechanics) mm
                        .getMechanics(uri);

                installMechanics.registerComponent(componentLocation,
                        getUserID());
            }
            
            // SET THE INSTALL FOLDER AND ITS ITEMS TO THE INSTALL FOLDER XTYPE
            int xtype = BasicInstallMechanics.getInstallFolderXTypeID();
                        
            IThingID folderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.install");
            IThing thing = folderID.getThing();
            thing.setXTypeID(xtype);
            
            IContainerMechanics containerMechanics = (IContainerMechanics) mm.getMechanics(folderID);
            // The descendants are read with this single cookie and listing; no further pages are
            // requested.
            IPagingCookie pagingCookie = containerMechanics.createPagingCookie(folderID, getUserID(), "installfolders", 0, 1000, "name", "ascending");
            IListView<? extends IView> list = containerMechanics.listDescendants(folderID, getUserID(), pagingCookie, 3, new RightSet(new int[] {0}), 1000, false);
            for (int i = 0; i < list.size(); i++) {
                IThingView thingView = (IThingView) list.get(i);
                IThingID thingID = thingView.getThingID();
                String alias = null;
                Collection<IAliasKey> aliases = aliasMechanics.lookupAliasKeys(thingID);
                if (aliases != null && !aliases.isEmpty()) {
                    // Only the first alias key is kept, and it is re-created after the xtype
                    // change below.
                    IAliasKey aliasKey = aliases.iterator().next();
                    alias = aliasKey.getKeyName();
                }
                
                // The thing is fetched again from its ID, which replaces the folder's thing held
                // in the same variable.
                thing = thingID.getThing();
                thing.setXTypeID(xtype);
                if (alias != null) {
                    aliasMechanics.createAlias(alias, thing.getThingID(), true);
                }
            }
            
            // flush the install folder from the container cache so it is reloaded with the changes above
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            ITimedCache containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");
            // When ContainerCache is not registered, the cache step is skipped.
            if (containerCache != null) {
                ICacheKey key = containerCache.createKey(folderID);
                containerCache.flush(key);
                containerCache.update(key);
            }            
        } catch (Exception e) {
            // A failure in any single component registration also ends the whole init.
            throw new InitializationException(e, 2);
        }
    }

    /**
     * Admin user of the default meta context; used both to register components and to list the
     * folder.
     */
    protected IThingID getUserID() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getUserService().getAdminUserID();
    }

    @Override
    public void shutdown() {
    }

    /**
     * Protected, so a subclass can change how listed entries map to real locations.
     */
    protected String getComponentLocationToRealLocation(String componentLocation)
            throws IOException {
        return FileUtil.getRealLocation(componentLocation);
    }
}
