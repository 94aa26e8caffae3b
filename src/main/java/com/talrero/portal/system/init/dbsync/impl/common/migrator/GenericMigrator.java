/*
 * Copies Derby rows into a remote table as an insert-or-update sync. migrate has the pair of
 * calculateUpdateAndInsertValues methods split the source rows into rows missing remotely and rows
 * present but different, matched on the primary key columns of the remote table. It then writes
 * each group through the synchronizer's database service. Remote rows with no Derby counterpart
 * are left as they are, and the static helpers keep no state between calls.
 */
package com.talrero.portal.system.init.dbsync.impl.common.migrator;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A pragmatic migrator which just Insert or Updates the Target table according to the Source tables data.
 */
public class GenericMigrator implements ITableMigrator {

    private AbstractSynchronizer synchronizer;

    public GenericMigrator(AbstractSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) throws Exception {
        IDatabaseService dbService = synchronizer.getDatabaseService();

        List<Object[]> toInsert = new ArrayList<>();
        List<Object[]> toUpdate = new ArrayList<>();
        calculateUpdateAndInsertValues(source, target, toInsert, toUpdate);

        // The target's table data is replaced before each batch call, so after migrate it holds
        // the update rows rather than the rows read from the remote database; inserts run before
        // updates.
        target.setTableData(toInsert);
        dbService.batchInsertData(target);
        target.setTableData(toUpdate);
        dbService.batchUpdateData(target);
    }

    /**
     * Example with key column 0: Derby rows (1,a) and (2,b) against remote row (1,x) give toUpdate
     * = [(1,a)] and toInsert = [(2,b)]; a Derby row identical to its remote row goes to neither
     * list.
     */
    private static void calculateUpdateAndInsertValues(List<Object[]> derbyData, List<Object[]> remoteData, List<Integer> pKeyColumnIndexes, List<Object[]> toInsert, List<Object[]> toUpdate){
        //1.Pre-calc
        //we assume, that the table's columns order is equal in remote and derby
        //it'll be faster to just compare the primary keys, and than compare the rows values
        List<List<Object>> remotePkPerRow = new LinkedList<>();
        for (Object[] remoteRow : remoteData) {
            remotePkPerRow.add(getRowPKValues(remoteRow, pKeyColumnIndexes));
        }

        //2.Calc
        for (Object[] derbyRow : derbyData) {
            List<Object> derbyPkPerRow = getRowPKValues(derbyRow, pKeyColumnIndexes);
            boolean rowsPKEqual = false;
            for (Iterator<List<Object>> iter = remotePkPerRow.iterator(); iter.hasNext(); ) {
                List<Object> remoteRowPks = iter.next();
                if(rowsEqual(derbyPkPerRow.toArray(), remoteRowPks.toArray())){
                    rowsPKEqual = true;
                    // Fetches the full remote row for the matched key so that every column, not
                    // just the key, can be compared.
                    Object[] remoteRow = getRow(remoteData, remoteRowPks, pKeyColumnIndexes);
                    if(!rowsEqual(derbyRow, remoteRow)){
                        toUpdate.add(derbyRow);
                    }
                    // Removing the matched key lets each remote row pair with at most one Derby
                    // row, and later Derby rows scan a shorter list.
                    iter.remove();
                    break;
                }
            }
            if(!rowsPKEqual){
                toInsert.add(derbyRow);
            }
        }
    }

    private static void calculateUpdateAndInsertValues(SynchronizableTable derbyTable, SynchronizableTable remoteTable , List<Object[]> toInsert, List<Object[]> toUpdate){
        List<SynchronizableColumn> columns = remoteTable.getColumns();
        List<Integer> pKeyIndexes = new ArrayList<>();
        // Key positions come from the remote table's column list and are then used to index rows
        // of both tables.
        for (int index = 0; index < columns.size(); index++) { //Pre-calc
            SynchronizableColumn col = columns.get(index);
            if(col.isPrimaryKey()){
                pKeyIndexes.add(index);
            }
        }
        calculateUpdateAndInsertValues(derbyTable.getTableData(), remoteTable.getTableData(), pKeyIndexes, toInsert, toUpdate);
    }

    /**
     * Returns the first remote row whose values at the key positions equal the given keys element
     * by element, or null if none does.
     */
    private static Object[] getRow(List<Object[]> remoteData , List<Object> remoteRowPks, List<Integer> pKeyColumnIndexes){
        for (Object[] row : remoteData) {
            List<Object> currentRowPks = new ArrayList<>();
            for(int i = 0; i<pKeyColumnIndexes.size(); i++) {
                currentRowPks.add(row[pKeyColumnIndexes.get(i)]);
            }
            boolean isEqual = true;
            for(int i=0; i < currentRowPks.size(); i++) {
                if(currentRowPks.get(i).equals(remoteRowPks.get(i))){
                    //if the current row's pk column value is equal to current remote row pks value, is equal
                } else {
                    isEqual = false;
                }
            }
            if(isEqual){
                return row;
            }
        }
        return null;
    }

    private static List<Object> getRowPKValues(Object[] row, List<Integer> pKeyColumnIndexes){
        return pKeyColumnIndexes.stream().map(e->row[e]).collect(Collectors.toList());
    }

    /**
     * Lets subclasses reach the database service through the synchronizer stored by the shared
     * constructor.
     */
    protected AbstractSynchronizer getSynchronizer() {
        return synchronizer;
    }
    
    /**
     * deepEquals compares nested arrays, such as binary column values, by content rather than by
     * reference.
     */
    private static boolean rowsEqual(Object[] row1, Object[] row2){
        return Arrays.deepEquals(row1,row2);
    }
}
