/*
 * Finishes the renames recorded by the prepare steps. For each dbID in
 * xtypesToBeRenamed.properties, it moves the thing, its container links and its subscription
 * source rows from the interim xtype to the named new xtype, using direct SQL. Aliases that
 * pointed at the interim thing ID are recreated so they target the new ID, and the thing and
 * container caches are flushed. The pending file is deleted only when every entry found its new
 * xtype and no exception occurred, so any entry left over stays recorded.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRenamedXTypes implements IInitializable
{
    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Does nothing when the resolved location is empty. Otherwise it opens the file directly, and
     * a missing or unreadable file throws, which fails initialization like any other error.
     */
    @Override
    public void init(IComponentData data, String upgradeStepStr) throws InitializationException
    {

        try
        {

            String propFileLocation = FileUtil.getRealLocation("config:/xtypesToBeRenamed.properties");

            if (StringTools.notEmpty(propFileLocation))
            {
                // Cleared by any entry whose new xtype is not installed; only a true value lets
                // the file be deleted.
                boolean allRenamed = true;
                try (InputStream inputStream = new FileInputStream(propFileLocation))
                {
                    if (inputStream != null)
                    {
                        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
                        IXTypeService xts = mm.getDefaultContext().getXTypeService();
                        ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
                        ITimedCache containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");
                        IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
                        IAliasMechanics aliasMechanics = (IAliasMechanics) mechMgr.getMechanics("alias");
                        IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
                        // Used to rebuild each thing's ID as it stands after the prepare steps,
                        // which moved the rows to the default xtype of type 1.
                        int basicXtype = xts.getDefaultXTypeIDForTypeID(1);
                        Properties renamedXTypeNames = new Properties();
                        renamedXTypeNames.load(inputStream);
                        Set<Map.Entry<Object, Object>> entrySet = renamedXTypeNames.entrySet();

                        for (Map.Entry<Object, Object> entry : entrySet)
                        {
                            // Look up the things we need to migrate the xtype for
                            int dbID = Integer.parseInt((String)entry.getKey());
                            String newXType = (String) entry.getValue();
                            IThingID thingID = thingIDService.createThingID(basicXtype, dbID);
                            // Alias keys are looked up under the interim ID before the SQL update,
                            // because after the update the thing no longer has that xtype.
                            Collection<IAliasKey> aliasKeys = aliasMechanics.lookupAliasKeys(thingID);

                            IXType xtype = xts.getXType(newXType);

                            if (xtype == null)
                            {
                                // An unknown xtype is skipped and the file is kept, so that entry
                                // is retried at the next start.
                                logger.error(String.format("Unable to locate the new xtype %s for dbID %s", newXType, String.valueOf(dbID)));
                                allRenamed = false;

                                continue;
                            }

                            logger.info(String.format("Completing rename of the xtype of dbID %s to %s", String.valueOf(dbID), newXType));
                            int xtypeID = xtype.getID();

                            // Use direct SQL for performance reasons
                            ISqlWorker worker = null;
                            try
                            {
                                worker = DataManager.createWorker();
                                // Updates the same three tables the prepare steps changed, keyed
                                // by dbID, so the thing row, its container links and its
                                // subscription sources all end on the new xtype together.
                                worker.executeUpdate("UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHING = ?", new Object[] { xtypeID, dbID }, null);
                                worker.executeUpdate("UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGITEM = ?", new Object[] { xtypeID, dbID }, null);
                                worker.executeUpdate("UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGSOURCE = ?", new Object[] { xtypeID, dbID }, null);
                            }
                            catch (SQLException sqlError)
                            {
                                // An exception here stops the loop and keeps the file, so entries
                                // already finished are set again to the same xtype on the next
                                // pass.
                                throw new PortalException(sqlError);
                            }
                            finally
                            {
                                if (worker != null)
                                {
                                    worker.release();
                                }
                            }

                            // Now repair any aliases
                            // Now use the new xtype to create the new thingID
                            thingID = xtype.getThingID().getMetaContext().getThingIDService().createThingID(xtypeID, dbID);

                            if (aliasKeys != null)
                            {
                                for (IAliasKey aliasKey: aliasKeys)
                                {
                                    String keyName = aliasKey.getKeyName();
                                    IAliasValue lookupAlias = aliasMechanics.lookupAlias(keyName);

                                    // Compares the IDs as strings. An alias already aimed at the
                                    // new ID is left alone; any other is recreated under the same
                                    // key with its params and system flag.
                                    if (!thingID.toString().equals(lookupAlias.getTargetID().toString()))
                                    {
                                        logger.info(String.format("Repair target of alias %s to %s", keyName, thingID));
                                        aliasMechanics.createAlias(keyName, thingID, lookupAlias.getParams(), lookupAlias.isSystem());
                                    }
                                }
                            }

                            // When the container cache is unavailable, both the thing flush and
                            // the container refresh are skipped, but flushCacheAll after the loop
                            // still runs.
                            if (containerCache != null)
                            {
                                if (thingID != null)
                                {
                                    mm.getDefaultContext().getThingService().flushCache(thingID);

                                    IThingID containerID = thingID.getThing().getParentID();

                                    // Only a valid parent ID has its ContainerCache entry flushed
                                    // and then updated.
                                    if ((containerID != null) && containerID.isValid())
                                    {
                                        ICacheKey key = containerCache.createKey(containerID);

                                        containerCache.flush(key);
                                        containerCache.update(key);
                                    }
                                }
                            }
                        }

                        // Flush the cache to remove all the old instances
                        mm.getDefaultContext().getThingService().flushCacheAll(false);
                    }
                }

                // The file is deleted only after every entry has been processed; any exception
                // or skipped entry leaves it for the next start.
                File file = new File(propFileLocation);

                if (allRenamed && file.exists())
                {
                    file.delete();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a wrapped SQL error, surfaces here, and the pending file is
            // kept because the delete step is never reached.
            throw new InitializationException(e, 1);
        }
    }

    @Override
    public void shutdown()
    {
        // Nothing to do here
    }

}
