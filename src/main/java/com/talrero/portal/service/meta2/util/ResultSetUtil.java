package com.talrero.portal.service.meta2.util;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A utility class with helper methods for dealing with a ResultSet.
 */
public class ResultSetUtil
{
    /** Default ThingID list size */
    protected static final int DEFAULT_RESULT_SIZE = 50;
    /** Default ThingID list size increment */
    protected static final int DEFAULT_RESULT_SIZE_INCR = 50;

    // no instanciation from the outside -> just a static utility class
    private ResultSetUtil()
    {
    }

    /**
     * Populates the array of thingIDs with the values from the supplied result set. Rows before startIndex
     * are skipped.
     * @param thingIDs An already created array ready to be populated
     * @param startIndex The lower bound of the portion of the result set that should appear in the final list
     * @param endIndex The upper bound of the portion of the result set that should appear in the final list
     * @param rs The result set from the DB
     * @return An array with all the ThingIDs from the result set or null if thingIDs is null
     * @throws SQLException
     */
    public static IThingIDList populateThingIDArrayWDel(IThingIDList thingIDs, int startIndex, int endIndex, ResultSet rs, IMetaContext mc) throws SQLException
    {
        // When thingIDs is null, neither the indexes are set nor the result set advanced.
        if (thingIDs == null)
        {
            return null;
        }

        // store the indexes as range info in the array structure
        thingIDs.setIndexes(startIndex, endIndex);

        // Advance the result set to the startIndex
        // -> moves to the first record of the set that should be shown
        if (startIndex > 0)
        {
            // The skipped rows are consumed without being checked for validity, so skipped invalid
            // rows still count toward startIndex.
            for (int i = 0; i < startIndex; i++)
            {
                if (!rs.next())
                {
                    // the result set does not have enough entries for startIndex
                    return thingIDs;
                }
            }
        }

        // Add the elements of the result set into the array; from the startIndex to the
        // endIndex
        while (rs.next())
        {
            // Column 1 holds the xtype and column 2 the db id.
            IThingID newThingID = mc.getThingIDService().createThingID(rs.getInt(1), rs.getInt(2));
            // Invalid rows are dropped but still count toward endIndex, so the list can hold fewer
            // than endIndex - startIndex + 1 entries.
            if (newThingID.isValid())
            {
                thingIDs.add(newThingID);
            }

            // break out if this is the last element we are interested in
            if (endIndex > -1 && startIndex++ >= endIndex)
            {
                break;
            }
        }
        // the ThingID objects are set into the array; now return it
        return thingIDs;
    }

    /**
     * Returns null when endIndex is below startIndex. An endIndex of -1 means unbounded and gets a
     * default capacity of 50. Otherwise the capacity is the inclusive range size, for example
     * 10..19 gives 10.
     */
    public static IThingIDList createThingIDArray(int startIndex, int endIndex, IMetaContext mc)
    {
        IThingIDService idsvc = mc.getThingIDService();

        IThingIDList thingIDs = null;
        // create the correct array

        if (endIndex == -1)
        {
            // no endindex specified -> create a default array
            thingIDs = idsvc.createThingIDList(DEFAULT_RESULT_SIZE);
        }
        else
        {
            // endIndex specified -> check consistency with startIndex
            if (endIndex < startIndex)
            {
                return null;
            }
            // create array of the suitable size
            thingIDs = idsvc.createThingIDList(endIndex - startIndex + 1);
        }
        return thingIDs;
    }

    /**
     * This method is needed for the pure object-based API methods of the childQueries (getChildrenObjects,...).<br>
     * It queries a stored procedure of the query via the given parameter objects (may contain strings,int,long etc.
     * already converted to Objects by the caller) and returns a list with ThingIDs specified by a start and endIndex.
     */
    public static IThingIDList basicPagedThingList(int startIndex, int endIndex, Object[] rgo, String proc, IMetaContext mc) throws MetaException
    {
        if (proc == null || mc == null)
        {
            return null;
        }
        // create the correct array
        IThingIDList thingIDs = createThingIDArray(startIndex, endIndex, mc);

        // create a list with the ThingIDs of the corresponding range
        thingIDs = basicPagedThingList(thingIDs, startIndex, endIndex, rgo, proc, mc);

        return thingIDs;
    }

    /**
     * This method is needed for the pure object-based API methods of the childQueries (getChildrenObjects,...).<br>
     * It queries a stored procedure of the query via the given parameter objects (may contain strings,int,long etc.
     * already converted to Objects by the caller) and returns a list with ThingIDs specified by a start and endIndex.
     * @throws MetaException
     */
    public static IThingIDList basicPagedThingList(IThingIDList thingIDs, int startIndex, int endIndex, Object[] rgo, String proc, IMetaContext mc) throws MetaException
    {
        if (proc == null || mc == null)
        {
            return null;
        }
        if (thingIDs == null)
        {
            return null;
        }

        // The worker is closed when this block ends, so the result set is fully read inside it.
        try (ISqlWorker worker = mc.createWorker();)
        {
            // execute the query and build the list using the current DB format
            // -> using the returned ResultSet with type "ResultSet_Forward_Only"
            //    (the normal default option of a ResultSet)
            ResultSet rs = worker.executeQueryProcResult(proc, rgo);
            thingIDs = ResultSetUtil.populateThingIDArrayWDel(thingIDs, startIndex, endIndex, rs, mc);
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }

        // store the following info as range info in the array structure
        thingIDs.setIndexes(startIndex, endIndex);

        // store the query info to be able to refresh the array automatically
        thingIDs.setQuery(rgo, proc, mc);

        return thingIDs;
    }
}
