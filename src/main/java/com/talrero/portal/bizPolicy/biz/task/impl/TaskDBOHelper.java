/*
 * Builds and maintains per-task-type database tables that mirror a task definition's display index
 * fields. An XML display definition is parsed into a DisplayIndexTable, given a unique T_TASK_I_
 * table name and FIELD_n column names, and then turned into a Table with a TASK_ID key that
 * references T_TASK. That Table is created through DDL and recorded in MWS_DYN_OBJECTS, except on
 * Derby. Rows are written by the static updateIndex and createNewIndex, which bind task properties
 * to the display fields' columns. DBIndexer plugs this into the base class's bulk reindexing,
 * trying an update first and inserting when no row matched, all inside one transaction.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.parse.xml.JAXBUtil;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.dbo.DisplayField;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.dbo.HpstraIndexTable;
import com.talrero.portal.service.meta2.dbo.impl.SQLStatement;
import com.talrero.portal.service.meta2.dbo.impl.Table;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.impl.TaskIndexTableView;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.faces.context.FacesContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDBOHelper extends TaskIndexHelper {

    /**
     * Key column of every index table; it is appended to each INSERT and used in each UPDATE's
     * WHERE clause, and it also names the foreign key target column in T_TASK.
     */
    public static final String PK_FIELD_NAME = "TASK_ID";

    /**
     * Registry table of dynamically created objects; names are inserted on create and deleted on
     * drop, with OBJECT_TYPE always set to MWS_DYN_OBJECTS_TYPE_DEFAULT.
     */
    public static final String MWS_DYN_OBJECTS_TABLE = "MWS_DYN_OBJECTS";
    
    public static final String MWS_DYN_OBJECTS_NAME_FIELD = "OBJECT_NAME";
    
    public static final String MWS_DYN_OBJECTS_TYPE_FIELD = "OBJECT_TYPE";
    
    public static final String MWS_DYN_OBJECTS_TYPE_DEFAULT = "TABLE";
    
    /**
     * Prefix of every generated index table name; getUniqueTableName appends five characters of
     * the type id and a five-digit hash suffix.
     */
    public static final String INDEX_TABLE_PREFIX = "T_TASK_I_";

    private static final Logger logger = LoggerFactory.getLogger("task");

    /**
     * Returns null for an empty definition instead of throwing; parse failures are logged with the
     * full XML and rethrown as a PortalException carrying that XML.
     */
    public DisplayIndexTable createDisplayIndexTableFromXml(String tableDefinition) throws PortalException {
        if(StringTools.isEmpty(tableDefinition)) {
            return null;
        }

        JAXBUtil jaxb = JAXBUtil.getInstance(DisplayIndexTable.getJaxbClasses());

        // The thread's context class loader captured here is put back in finally, whatever the
        // outcome of unmarshalling.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try{
            return (DisplayIndexTable)jaxb.unmarshal(tableDefinition);

        } catch (JAXBException e) {
            logger.error("Failed to parse indexTable: " + tableDefinition, e);
            throw new PortalException(TaskUi.class, "POP.017.0072", new Object[]{tableDefinition});
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    public HpstraIndexTable createHpstraIndexTableFromXml(String tableDefinition) throws PortalException {
        if (StringTools.isEmpty(tableDefinition)) {
            return null;
        }
        return HpstraIndexTable.parse(tableDefinition);
    }

    /**
     * Unlike the parse methods, a marshalling failure here yields null rather than an exception,
     * so callers must handle a null XML string.
     */
    public String getDisplayTableXml(DisplayIndexTable table){
        JAXBUtil jaxb = JAXBUtil.getInstance(DisplayIndexTable.getJaxbClasses());
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try{
            return jaxb.marshal(table);
        } catch (JAXBException e) {
            logger.error("Failed to parse indexTable.");
            return null;
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    /**
     *
     * @param taskTypeId
     * @param tableDefinition   XML definition of the display index table; in the returned table each field
     *                          gets a generated field name (FIELD_n) that is unique in the task display table
     *
     * @return display index table with unique table name
     * @throws PortalException
     */
    public DisplayIndexTable createDisplayIndexTableDefinition(String taskTypeId, String tableDefinition) throws PortalException {
        // An empty definition is an error here, whereas createDisplayIndexTableFromXml returns
        // null for the same input.
        if(StringTools.isEmpty(tableDefinition)) {
            throw new PortalException(TaskUi.class,"POP.017.0071");
        }

        JAXBUtil jaxb = JAXBUtil.getInstance(DisplayIndexTable.getJaxbClasses());


        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try{
            DisplayIndexTable tableFromXml = (DisplayIndexTable)jaxb.unmarshal(tableDefinition);

            // May query the database repeatedly to skip names of tables that already exist; any
            // PortalException it throws is caught by the generic catch below and rethrown with the
            // parse error code.
            String tableName = getUniqueTableName(taskTypeId);

            DisplayIndexTable displayTable = new DisplayIndexTable(tableName, tableFromXml.getDisplayTableName());

            int count = 0;

            for( DisplayField displayField : tableFromXml.getFields()){
              // Names are FIELD_1, FIELD_2, ... in XML order, so for example the third XML field
              // becomes FIELD_3 whatever it was called; only the name is replaced and the type,
              // size and binding are copied.
              String fieldName = ("field_" + (++count)).toUpperCase();
              displayTable.addDisplayField(new DisplayField(
                      fieldName,
                      displayField.getDbType(),
                      displayField.getSize(),
                      displayField.getBizDataType(),
                      displayField.getDisplayFieldName(),
                      displayField.getBindingExpression()
                  ));
            }

            return displayTable;
        } catch (JAXBException e) {
            logger.error("Failed to parse indexTable: " + tableDefinition, e);
            throw new PortalException(TaskUi.class, "POP.017.0072", new Object[]{tableDefinition});
        } catch (Exception e) {
            logger.info("taskTypeId = [" + taskTypeId + "]; tableDefinition = [" + tableDefinition + "]", e);
            throw new PortalException(TaskUi.class, "POP.017.0072", new Object[]{tableDefinition});
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    public void createTable(Table table) throws PortalException {
        if(null == table){
            throw new PortalException(TaskUi.class,"POP.017.0071");
        }

        // Loads database metadata into the table so its DDL generators can produce statements for
        // the connected server.
        table = initTable(table);

        try{
            // An existing table with the same name is dropped first, which also removes its
            // registry entry, so re-creating a table discards its old rows.
            if (isTableExist(table.getTableName())) {
                dropTable(table);
            }

            // Order matters: the table must exist before its primary key and indexes, and foreign
            // keys come last; a generator that returns null is skipped by executeUpdate.
            executeUpdate(table.generateCreateTableDDL());
            executeUpdate(table.generateCreatePKDDL());
            executeUpdate(table.generateCreateIndexesDDL());
            executeUpdate(table.generateCreateFKsDDL());

            // Each DDL statement runs on its own worker, so a failure part-way can leave the table
            // created without its registry entry.
            registerTableName(table.getTableName());

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }

    public void dropTable(Table table) throws PortalException {
        table = initTable(table);

        try{
            executeUpdate(table.generateDropTableDDL());

            unRegisterTableName(table.getTableName());
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }


    /**
     *
     * @param displayIndexTable
     * @return the table is one to one associated with displayIndexTable, but PK and FK are added automatically
     * @throws PortalException
     */
    public Table createTableFromDisplayIndexTable(DisplayIndexTable displayIndexTable) throws PortalException {

        // A null table is rejected, but a table with no fields yields null, so callers must check
        // the result before calling createTable.
        if(null == displayIndexTable){
            throw new PortalException(TaskUi.class,"POP.017.0071");
        }

        if (0 == displayIndexTable.getFields().size()) {
          return null;
        }

        Table table = new Table(displayIndexTable.getTableName());

        int count = 0;

        for( DisplayField displayField : displayIndexTable.getFields()){

            String fieldName = displayField.getFieldName();
            // Any display field already named TASK_ID is skipped, since the key column is added
            // separately below.
            if(PK_FIELD_NAME.equals(fieldName)){
                continue;
            }

            // Numbering counts only non-key fields, so with no TASK_ID field the columns match
            // FIELD_n from createDisplayIndexTableDefinition, which createNewIndex and updateIndex
            // rely on as they use the display field names as column names.
            fieldName = "field_" + (++count);
            Table.Field field = table.addField(fieldName.toUpperCase(),
                                        displayField.getSize(),
                                        displayField.getDbType(),
                                        true,
                                        null);

            List<Table.Field> indexFields = new ArrayList<Table.Field>(11);
            indexFields.add(field);
            // Each column gets its own single-column index, for example
            // INDEX_T_TASK_I_ABCDE12345_FIELD_1.
            table.addIndex("INDEX_" + table.getTableName() + "_" + field.getFieldName(), indexFields, false);
        }

        // If the key column is not already in the table, TASK_ID is added as an INTEGER with false
        // as its fourth argument, unlike the data columns, which pass true.
        Table.Field pkField = table.getField(PK_FIELD_NAME);
        if(null == pkField){
            pkField = table.addField(PK_FIELD_NAME, 0, Types.INTEGER, false, null);
        }
        table.definePrimaryKey(pkField);

        // T_TASK is described here only in memory, with just its key column, so the foreign key
        // has a target; no DDL is generated for it.
        Table taskTable = new Table("T_TASK");

        Table.Field taskPkField = taskTable.addField(PK_FIELD_NAME, 0, Types.INTEGER, false, null);
        taskTable.definePrimaryKey(taskPkField);

        table.addForeignKey("FK_TASK_ID_" + table.getTableName(), pkField, taskTable, taskTable.getPkField(), true);

        table = initTable(table);

        return table;
    }

    protected Table initTable(Table table) throws PortalException {

        try {

            // The worker is closed right after the metadata is read; the table keeps what it read,
            // not the connection.
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                table.initializeDatabaseMetadata(sqlWorker.getConnection());
            }

            return table;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }

    private void registerTableName(String tableName) throws PortalException {

        if(StringTools.isEmpty(tableName)){
            return;
        }

        // Avoids inserting a duplicate registry row when the name is already recorded.
        if (isTableNameRegister(tableName)) {
            return;
        }

        // On Derby nothing is registered, and isTableNameRegister and unRegisterTableName likewise
        // do nothing there.
        if(isDatabase("derby")){
            return;
        }

        try {

            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                String query = "INSERT INTO " + MWS_DYN_OBJECTS_TABLE +
                        " (" + MWS_DYN_OBJECTS_NAME_FIELD  + ", " +
                        MWS_DYN_OBJECTS_TYPE_FIELD +")" +
                        "  VALUES (?, ?) ";
                // The name is stored exactly as passed, while isTableNameRegister lowercases it on
                // PostgreSQL before comparing.
                sqlWorker.executeUpdate(query, new Object[]{tableName, MWS_DYN_OBJECTS_TYPE_DEFAULT}, null);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }

    public void unRegisterTableName(String tableName) throws PortalException {

        if(StringTools.isEmpty(tableName)){
            return;
        }

        if(isDatabase("derby")){
            return;
        }

        try {

            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                // Deletes only rows whose type is the default TABLE, matching what
                // registerTableName inserts.
                String query = "DELETE FROM " + MWS_DYN_OBJECTS_TABLE +
                        " WHERE " + MWS_DYN_OBJECTS_NAME_FIELD  + " = ?" +
                        " AND " + MWS_DYN_OBJECTS_TYPE_FIELD + " = ? ";
                sqlWorker.executeUpdate(query, new Object[]{tableName, MWS_DYN_OBJECTS_TYPE_DEFAULT}, null);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }

    public boolean isTableNameRegister(String tableName) throws PortalException{

        if(StringTools.isEmpty(tableName)){
            return false;
        }

        if(isDatabase("derby")){
            return false;
        }

        try {
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                // server type 10 keeps identifiers in lower case
                if ( sqlWorker.getServerType() == ISqlWorker.SERVERTYPE_POSTGRESQL ) {
                    tableName = tableName.toLowerCase();
                }

                String query = "SELECT * FROM " + MWS_DYN_OBJECTS_TABLE + " WHERE " + MWS_DYN_OBJECTS_NAME_FIELD + " = ?";

                ResultSet rs = sqlWorker.executeQuery(query, new Object[]{tableName}, null);
                // True as soon as any row matches; only existence is checked and the ResultSet is
                // read once.
                return rs.next();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }


    public boolean isTableExist(String tableName) throws PortalException{

        try {
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                // server type 10 keeps identifiers in lower case
                if ( sqlWorker.getServerType() == ISqlWorker.SERVERTYPE_POSTGRESQL ) {
                    tableName = tableName.toLowerCase();
                }

                DatabaseMetaData dbm = sqlWorker.getConnection().getMetaData();
                // Null catalog and schema search every schema; under JDBC the name is a LIKE
                // pattern, so underscores in names such as T_TASK_I_ match any single character.
                ResultSet rs = dbm.getTables(null, null, tableName, null);
                return rs.next();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }


    /**
     *
     * @param indexTable
     * @param taskData
     * @return
     * @throws PortalException
     */
    public static synchronized int createNewIndex(DisplayIndexTable indexTable, TaskIndexTableView taskData, ISqlWorker worker) throws PortalException {

        if((null == indexTable) || (null == taskData)){
            throw new PortalException(TaskUi.class,"POP.017.0071");
        }

        String tableName = indexTable.getTableName();

        Integer taskId = getTaskId(taskData);

        StringBuilder sb = new StringBuilder();
        StringBuilder params = new StringBuilder();
        // With two fields this builds INSERT INTO T  (FIELD_1, FIELD_2, TASK_ID ) VALUES (?, ?,  ?
        // ), with identifiers quoted and lowercased on PostgreSQL.
        sb.append("INSERT INTO ").append(getWrappedIdentifierForServerType(worker.getServerType(), tableName)).append("  (");
        // One slot per display field plus a final slot for the task id, so parameter order matches
        // the column order in the statement.
        Object[] values = new Object[indexTable.getFields().size() + 1];

        int i = 0;
        for (DisplayField field : indexTable.getFields()) {
            String fieldName = getWrappedIdentifierForServerType(worker.getServerType(), field.getFieldName());
            sb.append(fieldName).append(", ");
            params.append("?").append(", ");
            // The value comes from the task property named by the display field name, and is then
            // coerced to the column's JDBC type.
            values[i] = taskData.getProperty(field.getDisplayFieldName());
            values[i] = convertDbType(field.getDbType(), values[i]);
            i++;
        }
        sb.append(getWrappedIdentifierForServerType(worker.getServerType(), PK_FIELD_NAME));
        params.append(" ?");
        values[values.length - 1] = taskId;

        sb.append(" ) VALUES (").append(params.toString()).append(" )");
        try {
            logger.debug(String.format("Reindexing taskID %s", taskId));
            return worker.executeUpdate(sb.toString(), values, null);
        } catch (SQLException e) {
            logger.error("Failed to update task index with : " + taskId, e);
            throw new PortalException(e);
        }
    }

    private static Integer getTaskId(TaskIndexTableView taskData) throws PortalException {
        try{
            // Any non-numeric or null task id becomes a PortalException, so both insert and update
            // require a purely integer id.
            return Integer.parseInt(taskData.getTaskID());
        } catch (Exception e) {
            throw new PortalException(TaskUi.class, "POP.017.0017");
        }
    }

    protected static Object convertDbType(int dbType, Object value) throws PortalException {
        // Numeric columns keep any Number unchanged (a Double bound to an INTEGER column stays a
        // Double) and convert only non-numbers; string and date columns always go through
        // ObjectUtil; any other type passes through untouched.
        switch (dbType){
            case Types.FLOAT:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Float.class);
                }
                break;

            case Types.DOUBLE:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Double.class);
                }
                break;

            case Types.INTEGER:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Integer.class);
                }
                break;

            case Types.TINYINT:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Byte.class);
                }
                break;

            case Types.SMALLINT:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Short.class);
                }
                break;

            case Types.BIGINT:
                if ( ! (value instanceof Number) ) {
                    value = ObjectUtil.convertToType(value, Long.class);
                }
                break;

            case Types.VARCHAR:
            case Types.CHAR:
                value = ObjectUtil.convertToType(value, String.class);
                break;

            case Types.DATE:
                value = ObjectUtil.convertToType(value, Date.class);
                break;

            default:
                break;
        }

        return value;
    }

    /**
     * Reindex all tasks for the specified definition
     *
     * @param taskDefinition
     * @throws Exception
     */
    public void reindexAllTasks(ITaskDefinition taskDefinition) throws Exception {
        // Delegates the bulk process to TaskIndexHelper, supplying DBIndexer for the
        // database-specific delete and row writes.
        super.reindexAllTasks(taskDefinition, new DBIndexer());
    }

    public void stopReindexAllTasks(IURI taskDefinitionURI) throws Exception {
        super.stopReindexAllTasks(taskDefinitionURI, new DBIndexer());
    }

    /**
     * Update the backing index with given taskData
     *
     * @param indexTable
     * @param taskData
     * @return
     * @throws PortalException
     */
    public static int updateIndex(DisplayIndexTable indexTable, TaskIndexTableView taskData, ISqlWorker worker) throws PortalException {

        if ((null == indexTable) || (null == taskData)) {
            throw new PortalException(TaskUi.class, "POP.017.0071");
        }

        String tableName = indexTable.getTableName();

        Integer taskId = getTaskId(taskData);

        StringBuilder sb = new StringBuilder();
        // With two fields this builds UPDATE T  SET FIELD_1 = ?  , FIELD_2 = ?   WHERE TASK_ID = ?
        // ; the comma is skipped after the last field.
        sb.append("UPDATE ").append(getWrappedIdentifierForServerType(worker.getServerType(), tableName)).append("  SET ");
        Object[] values = new Object[indexTable.getFields().size() + 1];

        int i = 0;
        for (DisplayField field : indexTable.getFields()) {
            String fieldName = getWrappedIdentifierForServerType(worker.getServerType(), field.getFieldName());
            sb.append(fieldName).append(" = ? ");
            if (i < indexTable.getFields().size() - 1) {
                sb.append(" , ");
            }
            values[i] = taskData.getProperty(field.getDisplayFieldName());
            values[i] = convertDbType(field.getDbType(), values[i]);
            i++;
        }
        sb.append("  WHERE ").append(getWrappedIdentifierForServerType(worker.getServerType(), PK_FIELD_NAME)).append(" = ? ");
        // The task id is the last parameter, binding the WHERE clause placeholder after all SET
        // values.
        values[values.length - 1] = taskId;
        try {

            // Returns the affected row count; zero means the task has no index row yet, which
            // DBIndexer.reindexTasks answers by calling createNewIndex.
            return worker.executeUpdate(sb.toString(), values, null);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }

    private void executeUpdate(SQLStatement statement) throws SQLException, DeadlockException, ServerBusyException {
        if ( statement == null ) {
            return;
        }
        // Each statement gets its own worker, which is closed once the statement has run.
        try ( ISqlWorker sqlWorker = DataManager.createWorker() ) {
            statement.execute(sqlWorker);
        }
    }

    private static String getWrappedIdentifierForServerType(int sqlServerType, String name){
        switch (sqlServerType){
            // server type 10 needs quoted lower-case identifiers
            case ISqlWorker.SERVERTYPE_POSTGRESQL:
                return "\"" + name.toLowerCase() + "\"";
            default:
                return name;
        }
    }

    /**
     * Falls back to a random UUID when the type id is empty, so the name is then not reproducible
     * between calls.
     */
    public String getUniqueTableName(String taskTypeId) throws PortalException{
        if(StringTools.isEmpty(taskTypeId)){
            logger.warn("Task Type Id is null or empty.");
            taskTypeId = UUID.randomUUID().toString();
        }

        StringBuffer bf = new StringBuffer();
        for(int i=0; i<taskTypeId.length();i++){
            char c = taskTypeId.charAt(i);
            // Characters other than letters, digits and underscore become z, so for example
            // my-task.type becomes myztaskztype.
            if( Character.isLetterOrDigit(c) || (c == '_') ){
                bf.append(c);
            } else {
                bf.append("z");
            }
        }

        taskTypeId = bf.toString();

        int hashCode = taskTypeId.hashCode();

        String hashCodeString = String.valueOf(hashCode);

        // Keeps the last five characters of the hash's decimal form, or left-pads shorter forms
        // with zeros: 123456789 gives 56789 and 42 gives 00042.
        if(hashCodeString.length()>=5){
            hashCodeString = hashCodeString.substring(hashCodeString.length() - 5);
        }else{
            int padding = 5 - hashCodeString.length();
            StringBuilder b = new StringBuilder();
            for(int i=0; i<padding; i++){
                b.append("0");
            }
            hashCodeString = b.toString() + hashCodeString;
        }

        // For myztaskztype with suffix 56789 this gives T_TASK_I_ztype56789, uppercased below to
        // T_TASK_I_ZTYPE56789.
        String tableName = INDEX_TABLE_PREFIX +
                taskTypeId.substring(taskTypeId.length() -5) +
                hashCodeString;

        tableName = tableName.toUpperCase();

        // While a table with the name exists, the numeric suffix is incremented (56789 to 56790)
        // and the name rebuilt; each check opens a new worker.
        while(true){
            if(isTableExist(tableName)){
                int hc = Integer.valueOf(hashCodeString);
                hc++;
                hashCodeString = String.valueOf(hc);

                tableName = INDEX_TABLE_PREFIX +
                        taskTypeId.substring(taskTypeId.length() -5) +
                        hashCodeString;

                tableName = tableName.toUpperCase();
            }else{
                break;
            }
        }

        return tableName;
    }

    public boolean isDatabase(String database) throws PortalException{
        if(StringTools.isEmpty(database)){
            return false;
        }

        try {
          try (ISqlWorker sqlWorker = DataManager.createWorker()) {
            DatabaseMetaData metaData = sqlWorker.getConnection().getMetaData();
            String productName = metaData.getDatabaseProductName().toLowerCase();
            // Plain substring test on the lowercased product name, so isDatabase("derby") is true
            // for a product name such as Apache Derby.
            return productName.indexOf(database) >= 0;
          }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new PortalException(e);
        }
    }
    
    /**
     * Only inserts a row, so it suits a task that has no index row yet; unlike DBIndexer it does
     * not try an update first.
     */
    public static void reindexTask(ITaskDefinition taskDefinition, IURI taskURI, ITaskData taskData) throws Exception {
    	// nothing to do if there is no index table at all
		if ((taskDefinition.getDisplayIndexTable() == null)
				|| (taskDefinition.getDisplayIndexTable().getFields().size() <= 0) || (taskData == null)) {
			return;
		}
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		// The thread's current context is saved so the finally block can restore it, even if the
		// insert fails.
		IContext oldContext = cp.getCurrentContextForThread();
		// a page context is available, so switch to an admin one
		if (FacesContext.getCurrentInstance() != null) {
			// With no Faces context the insert runs under whatever context the thread already has.
			IContext currentContext = cp.acquireAdminContext(true);
			cp.setCurrentContext(currentContext);
		}
		DisplayIndexTable displayIndexTable = taskDefinition.getDisplayIndexTable();
		TaskIndexTableView taskView = new TaskIndexTableView(taskURI, taskData);
		try (ISqlWorker sqlWorker = DataManager.createWorker()) {
			// The worker is closed by the try-with-resources before the context is restored.
			createNewIndex(displayIndexTable, taskView, sqlWorker);
		} finally {
			cp.setCurrentContext(oldContext);
		}
    }
    
	/**
	 * Database implementation of the base class's Indexer; deleteOldStuff clears the table and
	 * reindexTasks rewrites rows for batches of tasks.
	 */
	protected static class DBIndexer implements TaskIndexHelper.Indexer {

		@Override
		public void deleteOldStuff(ITaskDefinition taskDefinition) throws Exception {
			DisplayIndexTable displayIndexTable = taskDefinition.getDisplayIndexTable();
			if (displayIndexTable == null) {
				return;
			}
			String taskIndexTableName = displayIndexTable.getTableName();
			if (!StringTools.isEmpty(taskIndexTableName)) {
				try {
					// Clean old dirty records
					DataManager.beginTran();
					ISqlWorker worker = DataManager.createWorker();
					worker.executeUpdate("DELETE FROM " + getWrappedIdentifierForServerType(worker.getServerType(), taskIndexTableName));
					DataManager.commitTran();
				} catch (Exception e) {
					DataManager.rollbackTran();
					throw e;
				}
			}
		}
		
		@Override
		public String getIndexJobStatusDBField() {
			// Column name handed to TaskIndexHelper for recording the reindex job's status.
			return "index_job_status";
		}

		@Override
		public void reindexTasks(List<ITask> tasks) throws Exception {
			if (tasks.isEmpty()) {
				return;
			}
			ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
			// The definition of the first task is used for the whole batch, so all tasks passed in
			// must share one task definition.
			ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(tasks.get(0).getTaskDefinitionURI());
			DisplayIndexTable displayIndexTable = taskDef.getDisplayIndexTable();
			if ((displayIndexTable == null) || (displayIndexTable.getFields().isEmpty())) {
				// the task is not index-able
				return;
			}
			try {
				// The whole batch is one transaction: any failing task rolls back every update and
				// insert made for the batch.
				DataManager.beginTran();
				ISqlWorker worker = DataManager.createWorker();
				for (ITask task : tasks) {
					// a page context is available, so acquire a new context
					if (FacesContext.getCurrentInstance() != null) {
						IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
						IContext currentContext = contextProvider.acquireContext(true);
						contextProvider.setCurrentContext(currentContext);
					}
					IURI taskURI = task.getURI();
					// The numeric database id taken from the task URI is used to load the task's
					// data for the view.
					String taskId = Integer.toString(TaskHelper.getThingID(taskURI).getDbID());
					TaskIndexTableView tView = new TaskIndexTableView(taskURI, tsp.getTaskData(taskId));
					// Update first, then insert only when no row matched, so tasks already indexed
					// are overwritten and new ones are added.
					int affected = updateIndex(displayIndexTable, tView, worker);
					if (affected == 0) {
						createNewIndex(displayIndexTable, tView, worker);
					}
				}
				DataManager.commitTran();
			} catch (Exception e) {
				DataManager.rollbackTran();
				throw e;
			}			
		}		
	}    
}
