package com.talrero.portal.system.init.dbsync;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

import java.util.List;

/**
 * The IDatabaseService allows access to a SqlWorker for specific table information
 * and also an underlying Connection and PreparedStatement that may be leveraged.
 */
public interface IDatabaseService {
    /**
     * Load in a batch of {@link SynchronizableColumn}s and convert them into a
     * PreparedStatement.
     * 
     * @param table
     * @throws Exception
     */
    void batchInsertData(SynchronizableTable table) throws Exception;

    /**
     * Perform updates on rows based on the {@link SynchronizableTable} data.
     * 
     * @param table
     * @throws Exception
     */
    void batchUpdateData(SynchronizableTable table) throws Exception;

    /**
     * Retrieve the columns that are a part of a specific table.
     * 
     * @param table
     * @param location
     * @throws Exception
     */
    List<SynchronizableColumn> getColumns(String table, DBLocation location) throws Exception;

    /**
     * Retrieve a list of primary keys from a result set.
     * 
     * @param table
     * @param location
     * @return
     * @throws Exception
     */
    List<SynchronizableColumn> getPrimaryKeys(String table, DBLocation location) throws Exception;

    /**
     * Retrieve a database connection specific to the location.
     * 
     * @param location
     * @return
     */
    ISqlWorker getWorker(DBLocation location);

    /**
     * Retrieve data from the database specified by the Location input.
     * <p>
     * Based on the Composite property, the tables associated with the input SynchronizableTable will
     * be loaded into the object graph, including those defined specified by the Table's
     * {@link SynchronizableColumn} instances.
     * <p>
     * Each of the nested tables will be iterated until the root is also synchronized.
     * 
     * @param table
     * @param location
     * @throws Exception
     */
    void selectData(SynchronizableTable table, DBLocation location) throws Exception;

    /**
     * Closes off all of the existing connection information.
     */
    void shutdown();
}
