/*
 * Moves every item in the renderers folder whose container row carries the old component-data
 * xtype onto the default xtype of type 1, using direct SQL. Each moved dbID is recorded with the
 * new xtype name in xtypesToBeRenamed.properties, the file that ProcessRenamedXTypes reads to
 * finish the rename. The pending file is loaded first and rewritten in the finally block, so
 * entries from PrepareRenamedXTypes or an earlier run are kept alongside the new ones. After the
 * SQL updates, the thing cache and the parent container caches are flushed because the database
 * was changed behind them. Unlike PrepareRenamedXTypes, rows are chosen by their container link
 * and updated one dbID at a time.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Based on the pattern in PrepareRenamedXTypes and ProcessRenamedXTypes, this is to deal with the wm_xt_handlerdata to wm_xt_rendererdata rename.
 * The reference is a little different, containers unlike PrepareRenamedXTypes, so this requires special handling.
 */
public class PrepareRenamedComponentDataXTypes extends UpgradeStep implements IInitializable
{

    private Logger logger = LoggerFactory.getLogger(getClass());


    public PrepareRenamedComponentDataXTypes()
    {
        // Default constructor
    }


    /**
     * Runs the migration once during initialization. super.init is reached only when the body
     * completes normally, so both the early return for a missing old xtype and any thrown
     * exception skip it.
     */
    @Override
    public void init(IComponentData data, String upgradeStepStr) throws InitializationException
    {
        // Holds pending renames keyed by dbID string, with the new xtype name as the value, e.g.
        // 4711=wm_xt_rendererdata. It is declared outside the try so that the finally block can
        // persist it.
        Properties tempXTypeRemapped = new Properties();
        try
        {
            try (InputStream inStream = StreamLocatorFactory.getStreamLocatorFactory().getLocationStream("config:/xtypesToBeRenamed.properties"))
            {
                // A missing pending file gives a null stream, which leaves the map empty rather
                // than raising an error.
                if (inStream != null)
                {
                    tempXTypeRemapped.load(inStream);
                }
            }

            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IXTypeService xts = mm.getDefaultContext().getXTypeService();
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            // If this is null, the per-container flush below is skipped, but flushCacheAll still
            // runs.
            ITimedCache containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");

            // Stays null when the renderers folder URI does not resolve to an IThingID, and is
            // then bound unchanged as the container parameter of the query.
            Integer parentFolderDbID = null;

            IURI renderersFolderURI = PortalSystem.getPortalSystem().acquireURI("folder.presManager.renderers");
            if(renderersFolderURI instanceof IThingID)
            {
                parentFolderDbID = ((IThingID)renderersFolderURI).getDbID();
            }

            String oldXType = "wm_xt_handlerdata";
            String newXType = "wm_xt_rendererdata";
            IXType xtype = xts.getXType(oldXType);

            if (xtype == null )
            {
                logger.info(String.format("The old xtype '%s' doesn't appear to be installed, so nothing to migrate.", oldXType));

                // Returning here still runs the finally block, so entries loaded from an earlier
                // pending file are written back, but super.init is not called.
                return;
            }

            int xtypeID = xtype.getID();
            // The interim target is the default xtype of the type with ID 1. The new xtype name
            // goes only into the pending map, for the process step to apply.
            int defaultXtypeID = mm.getDefaultContext().getTypeService().getTypeFromID(1).getDefaultXType();
            // The collected dbIDs drive both the per-row updates and the cache flush that runs
            // after the worker is released.
            List<Integer> affectedDbIds = new ArrayList<Integer>();

            // Use direct SQL for performance reasons
            ISqlWorker worker = null;
            try
            {
                worker = DataManager.createWorker();
                boolean foundThings = false;

                //find container items with the xtype
                ResultSet rs = worker.executeQuery("SELECT IDTHINGITEM FROM TBLREL_CONTAINER C INNER JOIN TBLXTYPE X ON C.IDTHINGXTYPEITEM = X.IDTHING WHERE IDTHINGCONTAINER = ? AND IDTHINGXTYPEITEM = ?", new Object[] { parentFolderDbID, xtypeID },
                        null);
                // Each row queues its dbID for the updates and records it in the pending map. A
                // dbID already loaded from the file is overwritten with the new name.
                while (rs.next())
                {
                    int dbID = rs.getInt(1);

                    affectedDbIds.add(dbID);
                    tempXTypeRemapped.put(String.valueOf(dbID), newXType);
                    foundThings = true;
                    logger.info(String.format("Preparing to rename the xtype of dbID %s from %s to %s", String.valueOf(dbID), oldXType, newXType));
                }

                if (foundThings)
                {
                    // Updates are keyed by dbID, so only the container items found above move.
                    // This differs from the xtype-wide statements in PrepareRenamedXTypes.
                    for (int dbId : affectedDbIds)
                    {
                        // The thing row, its container links and its subscription source rows all
                        // move to the same interim xtype, so the three tables stay consistent for
                        // the process step.
                        worker.executeUpdate("UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHING = ?", new Object[] { defaultXtypeID, dbId }, null);
                        worker.executeUpdate("UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGITEM = ?", new Object[] { defaultXtypeID, dbId }, null);
                        worker.executeUpdate("UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGSOURCE = ?", new Object[] { defaultXtypeID, dbId }, null);
                    }
                }
            }
            catch (SQLException sqlError)
            {
                // Wrapped so it reaches the outer catch, which turns every failure into an
                // InitializationException.
                throw new PortalException(sqlError);
            }
            finally
            {
                if (worker != null)
                {
                    // Runs whether the queries succeeded or failed.
                    worker.release();
                }
            }

            // We did a direct update of the affected things so flush the cache
            if (containerCache != null)
            {
                if (!affectedDbIds.isEmpty())
                {
                    IThingID thingID = null;

                    for (Integer dbID : affectedDbIds)
                    {
                        // Built from the old xtype ID and the dbID, which matches the ID these
                        // things had before the SQL update.
                        thingID = xtype.getThingID().getMetaContext().getThingIDService().createThingID(xtypeID, dbID);

                        if (thingID != null)
                        {
                            mm.getDefaultContext().getThingService().flushCache(thingID);

                            IThingID containerID = thingID.getThing().getParentID();

                            // Only a valid parent ID has its ContainerCache entry flushed and then
                            // updated.
                            if ((containerID != null) && containerID.isValid())
                            {
                                ICacheKey key = containerCache.createKey(containerID);

                                containerCache.flush(key);
                                containerCache.update(key);
                            }
                        }
                    }
                }
            }

            // Flush the cache to remove all the old instances
            mm.getDefaultContext().getThingService().flushCacheAll(false);
        }
        catch (Exception e)
        {
            // The finally block runs before this exception leaves init, so dbIDs already moved are
            // still recorded in the pending file.
            throw new InitializationException(e, 1);
        }
        finally
        {

            // Nothing is written when the map is empty, so no empty pending file is created.
            if (tempXTypeRemapped != null && !tempXTypeRemapped.isEmpty())
            {
                logger.info(String.format("Prepared %d things to have their xtypename be renamed", tempXTypeRemapped.size()));
                try
                {
                    String propFileLocation = FileUtil.getRealLocation("config:/");

                    // Writes the merged map to the real directory behind config:/, overwriting the
                    // file that was loaded at the start.
                    try (OutputStream persistentStream = new FileOutputStream(new File(propFileLocation,"xtypesToBeRenamed.properties")) )
                    {
                        tempXTypeRemapped.store(persistentStream, "Contents are the info about the things that are in the process of having their xtype renamed");
                    }
                }
                catch (IOException e)
                {
                    // A write failure fails init, since the rows may already be on the default
                    // xtype with no pending entry.
                    logger.warn(e.getMessage(), e);
                    // Because this is thrown from the finally block, it replaces any exception
                    // already propagating from the try block.
                    throw new InitializationException(e, 1);
                }
            }
        }

        super.init(data,upgradeStepStr);
    }


    @Override
    public void shutdown()
    {
        // Only delegates to UpgradeStep; this class keeps no state beyond its logger.
        super.shutdown();
    }
}
