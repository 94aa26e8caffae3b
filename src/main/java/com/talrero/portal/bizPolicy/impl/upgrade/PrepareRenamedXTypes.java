/*
 * For each old-to-new pair in renamedXTypes.properties, moves every thing still on the old xtype
 * onto the default xtype of type 1, using direct SQL. The default /portlet/<old> instance is
 * excluded from the move. Each moved dbID is recorded with its new xtype name in
 * xtypesToBeRenamed.properties, which ProcessRenamedXTypes reads to apply the new xtype and repair
 * aliases. The pending file is loaded first and rewritten in the finally block, so earlier entries
 * are kept and entries found before a failure are still saved. After each pair, the thing cache
 * and the container caches are flushed because the database was changed behind them.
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * There are some cases where we rename out of box XTypes. This leads to cases where things that were derived from those constructs are
 * no longer that type
 * Prepares to fix those previously derived things from the xtype that was renamed.
 */
public class PrepareRenamedXTypes implements IInitializable
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    public PrepareRenamedXTypes()
    {
    }


    /**
     * Handles all pairs in one pass. An exception on one pair ends the loop and leaves later pairs
     * untouched, while pairs already done stay on the interim xtype and stay recorded.
     */
    @Override
    public void init(IComponentData data, String upgradeStepStr) throws InitializationException
    {
        // Holds merged pending renames keyed by dbID string, e.g. 4711=newName. It is declared
        // outside the try so the finally block can write it even on failure.
        Properties tempXTypeRemapped = new Properties();
        try
        {
            try (InputStream inStream = StreamLocatorFactory.getStreamLocatorFactory().getLocationStream("config:/xtypesToBeRenamed.properties"))
            {
                // A null stream means there is no pending file yet, which leaves the map empty.
                if (inStream != null)
                {
                    tempXTypeRemapped.load(inStream);
                }
            }


            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IXTypeService xts = mm.getDefaultContext().getXTypeService();
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            ITimedCache containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");
            // Maps each old xtype name, used as the lookup key below, to its new name.
            Properties renamedXTypeNames = FileUtil.loadPropertiesFile("config:/renamedXTypes.properties");

            // iterate through xtypes that have been renamed.
            Set<Map.Entry<Object, Object>> entrySet = renamedXTypeNames.entrySet();

            for (Map.Entry<Object, Object> entry : entrySet)
            {
                // Look up the things we need to migrate the xtype for
                String oldXType = (String) entry.getKey();
                String newXType = (String) entry.getValue();
                IXType xtype = xts.getXType(oldXType);

                // A pair whose old xtype is not installed is skipped rather than treated as an
                // error.
                if (xtype == null)
                {
                    logger.info(String.format("The old xtype '%s' doesn't appear to be installed, so nothing to migrate.", oldXType));

                    continue;
                }

                // Stays -1 when the URI does not resolve to an IThingID, in which case the IDTHING
                // <> ? filters exclude only a dbID of -1.
                int skipDbId = -1;

                // Migrate all instances of the xtype that aren't the "default" instance of the default portlet that shipped with the product
                IURI oldDefaultInstance = PortalSystem.getPortalSystem().acquireURI(String.format("/portlet/%s", oldXType));

                if (oldDefaultInstance instanceof IThingID)
                {
                    skipDbId = ((IThingID) oldDefaultInstance).getDbID();
                }

                int xtypeID = xtype.getID();
                // The interim target is the default xtype of the type with ID 1. The new name goes
                // only into the pending map and is looked up later by ProcessRenamedXTypes.
                int defaultXtypeID = mm.getDefaultContext().getTypeService().getTypeFromID(1).getDefaultXType();
                // Created fresh for each pair, so the cache flush below covers only this pair's
                // things.
                List<Integer> affectedDbIds = new ArrayList<Integer>();

                // Use direct SQL for performance reasons
                ISqlWorker worker = null;
                try
                {
                    worker = DataManager.createWorker();
                    boolean foundThings = false;
                    // The affected dbIDs are read before any update because the updates change
                    // IDTHINGXTYPE, after which this same query would no longer find these rows.
                    ResultSet rs = worker.executeQuery("SELECT IDTHING FROM TBLTHING WHERE IDTHINGXTYPE = ? AND IDTHING <> ?", new Object[] { xtypeID, skipDbId }, null);

                    while (rs.next())
                    {
                        int dbID = rs.getInt(1);

                        affectedDbIds.add(dbID);
                        // A dbID already pending from the loaded file is overwritten with this
                        // pair's new name.
                        tempXTypeRemapped.put(String.valueOf(dbID), newXType);
                        foundThings = true;
                        logger.info(String.format("Preparing to rename the xtype of dbID %s from %s to %s", String.valueOf(dbID), oldXType, newXType));
                    }

                    // When no row matched, the three updates are skipped, since they would change
                    // nothing.
                    if (foundThings)
                    {
                        // Each table is updated by xtype in a single statement with the same
                        // skipDbId exclusion. This keeps thing rows, container links and
                        // subscription sources on one interim xtype.
                        worker.executeUpdate("UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHINGXTYPE = ? AND IDTHING <> ?", new Object[] { defaultXtypeID, xtypeID, skipDbId }, null);

                        worker.executeUpdate("UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGXTYPEITEM = ? AND IDTHINGITEM <> ?", new Object[] { defaultXtypeID, xtypeID, skipDbId }, null);

                        worker.executeUpdate("UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGXTYPESOURCE = ? AND IDTHINGSOURCE <> ?", new Object[] { defaultXtypeID, xtypeID, skipDbId },
                                null);
                    }
                }
                catch (SQLException sqlError)
                {
                    // Wrapped so the outer catch reports it as an InitializationException.
                    throw new PortalException(sqlError);
                }
                finally
                {
                    if (worker != null)
                    {
                        // Each pair creates its own worker, and it is released here on success and
                        // on failure.
                        worker.release();
                    }
                }

                // We did a direct update of all instances so flush the cache
                if (containerCache != null)
                {
                    if (!affectedDbIds.isEmpty())
                    {
                        IThingID thingID = null;

                        for (Integer dbID : affectedDbIds)
                        {
                            // Built from the old xtype ID, which matches the ID these things had
                            // before the SQL update.
                            thingID = xtype.getThingID().getMetaContext().getThingIDService().createThingID(xtypeID, dbID);

                            if (thingID != null)
                            {
                                mm.getDefaultContext().getThingService().flushCache(thingID);

                                IThingID containerID = thingID.getThing().getParentID();

                                // Only a valid parent ID has its ContainerCache entry flushed and
                                // then updated.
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
            }

            // Flush the cache to remove all the old instances
            mm.getDefaultContext().getThingService().flushCacheAll(false);
        }
        catch (Exception e)
        {
            // The finally block writes the pending file before this exception leaves init.
            throw new InitializationException(e, 1);
        }
        finally
        {

            // An empty map writes nothing, so no empty pending file is created.
            if (tempXTypeRemapped != null && !tempXTypeRemapped.isEmpty())
            {
                logger.info(String.format("Prepared %d things to have their xtypename be renamed", tempXTypeRemapped.size()));

                try
                {
                    String propFileLocation = FileUtil.getRealLocation("config:/");

                    // Overwrites the pending file under the real config:/ directory with the
                    // merged map.
                    try (OutputStream persistentStream = new FileOutputStream(new File(propFileLocation, "xtypesToBeRenamed.properties")))
                    {
                        tempXTypeRemapped.store(persistentStream, "Contents are the info about the things that are in the process of having their xtype renamed");
                    }
                }
                catch (IOException e)
                {
                    // A write failure fails init, since the moved things may already be on the
                    // default xtype with nothing recorded to finish them.
                    logger.warn(e.getMessage(), e);
                    // Because this is thrown from the finally block, it replaces any exception
                    // already propagating from the try block.
                    throw new InitializationException(e, 1);
                }
            }
        }
    }


    @Override
    public void shutdown()
    {
        // Nothing to do here
    }
}
