/*
 * Deletes the deprecated search service while the phase initializes. It resolves the
 * search-service folder, lists that folder's children with the service name, and destroys each
 * one. After each destroy it fires a purge event with the folder as parent. Errors while listing
 * or deleting are logged and swallowed, so startup continues. Only failures in fetching the
 * mechanics manager or resolving the folder reach the outer catch and become an
 * InitializationException.
 */
package com.talrero.portal.bizPolicy.impl.upgrade_6200;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.DefaultPhase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeSearch extends DefaultPhase {

    @SuppressWarnings("hiding")
    private Logger              logger                = LoggerFactory.getLogger(this.getClass());
    private static final String SEARCH_SERVICE_FOLDER = "folder.search.service";
    private static final String SEARCH_SERVICE_NAME   = "luceneSearch";

    @Override
    public void init(IComponentData componentData, String phaseName) throws InitializationException {
        upgradeSearch();
    }

    public void upgradeSearch() throws InitializationException {
        try {

            IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IURI searchServiceFolders = PortalSystem.getPortalSystem().acquireURI(SEARCH_SERVICE_FOLDER);
            try {
                // If the folder does not resolve to a thing ID, null included, nothing is deleted.
                if (searchServiceFolders instanceof IThingID) {
                    IContainerMechanics contMechanics = (IContainerMechanics) mechManager.getMechanics(searchServiceFolders);
                    IThingIDList foundServices = contMechanics.listChildren((IThingID) searchServiceFolders, SEARCH_SERVICE_NAME);
                    // Logged once before the loop, even when no matching service exists.
                    logger.info("Deleting deprecated search service");

                    for (int i = 0; i < foundServices.size(); i++) {
                        IThingID serviceID = foundServices.getThingID(i);
                        IBasicMechanics basicMech = (IBasicMechanics) mechManager.getMechanics(serviceID);
                        basicMech.destroy(serviceID);
                        // The purge event follows the destroy and names the folder as the parent
                        // the service was removed from.
                        basicMech.firePurgeEvent(serviceID, (IThingID) searchServiceFolders, null);
                    }
                }
            } catch (Exception e) {

                // A failure part-way leaves earlier services deleted and later ones in place, and
                // the phase still succeeds.
                logger.error(e.getMessage(), e);
            }

        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }

    }

}
