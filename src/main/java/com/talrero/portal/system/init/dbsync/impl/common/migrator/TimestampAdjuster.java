/*
 * Shifts chosen time columns of Derby rows by the clock difference between the remote and Derby
 * databases. The difference is measured on the first migrate call and reused for every later
 * table. Only the source rows are changed, in place, and only for tables listed in tableMap.
 */
package com.talrero.portal.system.init.dbsync.impl.common.migrator;

import com.talrero.portal.service.sql.impl.SqlUtil;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adjust the Timestamp table records by the time difference between the remote and the Derby database.
 */
public class TimestampAdjuster implements ITableMigrator {

    private AbstractSynchronizer synchronizer;
    private Long timestampDiff;
    /**
     * Maps an exact table name to the names of the columns to shift; matching on both is
     * case-sensitive.
     */
    private Map<String, List<String>> tableMap;

    public TimestampAdjuster(AbstractSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        tableMap = new HashMap<>();
        tableMap.put("TBLSCHEDULE", Arrays.asList(new String[]{"TIMENEXT"}));
        tableMap.put("TBLCACHEHASH", Arrays.asList(new String[]{"LASTMODIFIEDSQL"}));
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) throws Exception {
        if(timestampDiff == null){
            // Computed as remote minus Derby: if the remote clock is 5000 ms ahead, the difference
            // is 5000 and a TIMENEXT of 10:00:00 becomes 10:00:05.
            timestampDiff = getTimestamp(DBLocation.REMOTE) - getTimestamp(DBLocation.DERBY);
        }
        List<String> columnNames = tableMap.get(source.getName());
        if(columnNames != null){
            List<Integer> columnPositions = new ArrayList<>();
            List<SynchronizableColumn> cols = source.getColumns();
            for (int i = 0; i < cols.size(); i++) {
                if(columnNames.contains(cols.get(i).getName())){
                    columnPositions.add(i);
                }
            }
            for(Object[] row : source.getTableData()) {
                columnPositions.stream().forEach( e ->{
                    // Timestamp values are shifted by the difference in milliseconds; any other
                    // value is cast to BigDecimal as a numeric timestamp and has the difference
                    // added directly.
                    if (row[e] instanceof Timestamp) {
                        row[e] = Timestamp.valueOf(((Timestamp)row[e]).toLocalDateTime().plus(timestampDiff, ChronoUnit.MILLIS));
                    } else {
                        //it's a TimeStampAsLong column
                        row[e] = ((BigDecimal)row[e]).add(BigDecimal.valueOf(timestampDiff));
                    }
                });
            }
        }
    }

    /**
     * Reads the current time of the given database through its worker as a long.
     */
    private long getTimestamp(DBLocation location) throws Exception{
        return SqlUtil.getTimestampAsLong(synchronizer.getDatabaseService().getWorker(location));
    }
}
