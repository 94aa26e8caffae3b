/*
 * Moves each user home folder directly under the users root into a three-level tree named by the
 * leading characters of the MD5 hash of its owner's lowercased DN, when the component is
 * initialized. disperseUserHomeFolders uses an admin context whose traits are swapped for the run
 * and restored afterwards, creates any missing level folders while holding a cluster lock on the
 * root, then moves the home folder to the deepest level. A cache of level folders found or made is
 * shared by all users in one run, so users sharing a prefix reuse earlier lookups. Failures after
 * setup are logged and end the run without failing initialization.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.Context;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;

import java.util.HashMap;
import java.util.Map;

import org.apache.jackrabbit.util.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrade utility, used to walk the top user folder and disperse the user
 * home folders into nested folders named after the leading characters of
 * the MD5 hash of the owner's DN.
 */
public class DisperseUserHomeFolders implements IInitializable {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    @Override
    public void init(IComponentData data, String instanceName) throws InitializationException {
        try {
            // Failures in the loop are logged inside the method, so this catch only sees a
            // PortalException raised while acquiring the admin context, which happens before the
            // method's own try.
            disperseUserHomeFolders();
        } catch (PortalException e) {
            throw new InitializationException(e, 1);
        }
    }

    @Override
    public void shutdown() {
    }

    protected void disperseUserHomeFolders() throws PortalException {
        // The original traits are captured before the try so the finally block can restore them
        // even when the run fails midway.
        Context context = (Context) ContextFactory.acquireAdminContext();
        ITraits originalTraits = context.getTraits();
        
        try {
            context.setLocale("en");
            
            //Have to do this so anything within the UserHome folders will be discovered. 
            ITraits traits = new Traits(context.getTraits().getTraits());
            traits.updateTraits(1, false);
            context.setTraits(traits);
            
            // Three levels of one hex character each allow 16 × 16 × 16 = 4096 leaf folders; a
            // hash starting "3fa" places the home folder at users/3/f/a.
            final int STORAGE_LEVELS = 3;
            
            IThingID rootFolder = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.users");
                        
    
            IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IContainerPolicy containerPolicy = (IContainerPolicy) bizPolicyManager.getBizPolicy(rootFolder);

            
            IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class); 
            IContainerMechanics containerMechanics = (IContainerMechanics) mechanicsManager.getMechanics(rootFolder);

            // Keys are "<parent ID>:<name>", such as the root's ID followed by ":3", and values
            // are level folder IDs; the map lives only for this run.
            Map<String, IThingID> knownExistingChild = new HashMap<String, IThingID>();
            //process each user home folder to move it to new location
            IThingIDList userFoldersList = containerMechanics.listChildren(rootFolder);
            for(int u=0; u< userFoldersList.size(); u++){
                IThingID userFolderID = userFoldersList.getThingID(u);
                // Logs progress at indexes 0, 100, 200 and so on, counting skipped entries too.
                if (u % 100 == 0) {
                    logger.info(String.format("processing: %d of %d", u, userFoldersList.size()));
                }
                
                // Children that are not folders, or are folders of another folder type, stay where
                // they are.
                IThing thing = userFolderID.getThing();
                //if the item under root folder is not of type userFolder, continue
                if(!(thing instanceof IFolder) || ((IFolder)thing).getFolderType() != 1)
                    continue;
                
                //find md5 name of current folders user name
                IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
                IThingID ownerID = userFolderID.getThing().getOwnerID();
                
                // Folders with no owner, or whose owner the directory cannot resolve, are left in
                // place.
                if(ownerID == null){
                    continue;
                }
                IDirPrincipal principal = (IDirPrincipal) ds.lookup(ownerID);
                if (principal == null) {
                    continue;
                }
                // Lowercasing first makes DNs that differ only in case hash to the same path.
                String dn = principal.getDN().toLowerCase();
                String md5 = Text.md5(dn);
                
                //create necessary folders
                IThingID parentID = rootFolder;

                IClusterLockingService tls = MWSServiceHelper.lookupOSGIService(IClusterLockingService.class);
                IClusterLock lock = null;
                try {
                    // The lock is taken only when the locking service is found and BuildVersion
                    // reports it is initialized; otherwise level folders are created without it.
                    if ((tls != null) && BuildVersion.isInitialized()) {
                        lock = tls.acquireLock(rootFolder, 10000, 10000);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Obtained users folder lock for: " + principal.getName());
                        }
                    }
                    
                    // Level i uses hash character i, and each step descends into the child found
                    // or created, so parentID ends at the deepest level.
                    for(int i=0; i<STORAGE_LEVELS; i++){
                        String name = md5.substring(i, i+1);
                        String key = String.format("%s:%s", parentID, name);
                        // The in-memory cache is checked before the uncached repository lookup,
                        // and a found child is cached for later users with the same prefix.
                        IThingID child = knownExistingChild.get(key);
                        if (child == null) {
                            child = containerMechanics.getPrimaryChildNoCache(parentID, name);
                            if (child != null) {
                                knownExistingChild.put(key, child);
                            }
                        }
                        if (child != null) {
                            parentID = child;
                            continue;
                        }
                        Map<String, Object> properties = new HashMap<String, Object>(2);
                        properties.put("xtype", "folder");
                        properties.put("name", name);
                        child = containerPolicy.createChild(context, parentID, properties);
                        if (child != null) {
                            knownExistingChild.put(key, child);
                        }
                        parentID = child;
                    }
                } finally {
                    // Released in finally so a failed creation still frees the lock; a failure to
                    // release is only logged.
                    if (lock != null) {
                        try {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Releasing users folder lock for: " + principal.getName());
                            }
                            tls.releaseLock(lock);
                        } catch (PortalException e) {
                            logger.warn(e.getMessage(), e);
                        }
                    }                    
                }
                
                // The move happens after the lock is released, into the deepest level folder
                // resolved above.
                containerPolicy.moveThing(context, userFolderID, parentID);
            }
        } catch (Exception e) {
            // Any failure stops processing of the remaining folders; folders moved earlier stay
            // moved.
            logger.error("Failed to disperse user folders.", e);
        } finally {
            // Revert context.
            context.setTraits(originalTraits);
        }
    }
}
