/*
 * Runs a paged task search and returns the rows whose R number falls within the requested range.
 * executeQuery first tries to build the macros for an indexed shortcut. The optimized template is
 * chosen only when the task.search.indexed.query.optimized property is true and those macros could
 * be built; otherwise it uses the active voting, business data or plain template. The
 * optimizedIndexedQuery field is set on each executeQuery call and also decides what
 * addIndexTableAlias returns, so the instance carries state from one query between those calls.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskInfoFieldConverters;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes a paged task search and returns the result dataset.
 *
 * <OL>
 * <LI>TaskSearchQueryV2:	Search query (required)</LI>
 * <LI>Boolean:		Business Data join requested (required)</LI>
 * </OL>
 */
public class TaskSearchAllPaged extends TaskSearchFromInboxesPaged
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static String ALL_QUERY =
		"SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
		"FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID {SORT.JOIN} " +
		"WHERE ({T}) AND ({IDX})) S WHERE R BETWEEN ? AND ?";

	public static String ALL_QUERY_NO_BUSDATA =
		"SELECT * FROM (SELECT {T.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
		"FROM T_TASK T {SORT.JOIN} " +
		"WHERE ({T})) S WHERE R BETWEEN ? AND ?";

	/**
	 * parseAdditionalOptimizeData fills the three OPT macros with an EXISTS subquery on the task
	 * type's display index table, a status and task definition filter, and a ROWNUM window with
	 * ordering.
	 */
	public static String ALL_QUERY_OPTIMIZED =
        "SELECT * FROM (SELECT {T.FIELDS},{IDX.FIELDS},ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC} {ORDER_BY_SECONDARY} ) R " 
     +"FROM T_TASK T  INNER JOIN {IDX.TABLE.NAME} IDX " 
	 +"ON IDX.TASK_ID = T.TASK_ID  {SORT.JOIN} " 
	 +"WHERE ({T}) AND ({IDX}) {OPT.INDEX.TABLE} {OPT.WHERE.CLAUSE}) {OPT.ORDER_BY} S WHERE R BETWEEN " 
	 +"? AND ?";

	/**
	 * Holds true only when the system property is true and parseAdditionalOptimizeData returned
	 * true for the current query.
	 */
	protected boolean optimizedIndexedQuery = false;

	public String getName()
	{
		return "spTaskSearchAllPaged";
	}

    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // retrieve all the query parameters from the arguments
        TaskSearchQueryV2 query = (TaskSearchQueryV2)params[0];
        Boolean includeBusData = (Boolean)params[1];

        TaskSearchAll.QueryInfo queryInfo = new TaskSearchAll.QueryInfo();
        // This runs before parseSearchQuery, so it checks the requested business data flag, not
        // hasBusinessDataFields of the new QueryInfo.
        boolean additionalDataPresent = parseAdditionalOptimizeData(worker.getServerType(), taskTables, query, queryInfo, includeBusData);


        // The property defaults to "false", so the optimized template is never used unless it is
        // set.
        optimizedIndexedQuery = Boolean.parseBoolean(System.getProperty("task.search.indexed.query.optimized", "false"))&&additionalDataPresent;

        parseSearchQuery(worker.getServerType(), taskTables, query, queryInfo, includeBusData);

        // change the query for active voting task search results
        if(query.isActiveVoting())
        {
                shouldIncludeActiveVotingOnly(queryInfo, getAllQueryNoBusData(), false);
        }        
        else if(optimizedIndexedQuery)
            queryInfo.sql = getAllQueryOptimized();
        else if(queryInfo.hasBusinessDataFields)
            queryInfo.sql = getAllQuery();
        else
            queryInfo.sql = getAllQueryNoBusData();

        return executeQuery(worker, queryInfo);
    }

    protected String getAllQueryOptimized()
    {
        return ALL_QUERY_OPTIMIZED;
    }

    protected String getAllQuery()
	{
		return ALL_QUERY;
	}

	protected String getAllQueryNoBusData()
	{
		return ALL_QUERY_NO_BUSDATA;
	}
	@Override
        protected String addIndexTableAlias()
        {
            // In optimized mode the index table subquery is ordered by TASK_ID before its alias.
            if(optimizedIndexedQuery)
                return "  ORDER BY TASK_ID ) INDEX_TABLES ";
        	return ") INDEX_TABLES ";
        }
    
    private boolean parseAdditionalOptimizeData(int serverType,
		    Map<String, TaskSearchAll.TableDef> tasktables, TaskSearchQueryV2 query,
		    TaskSearchAll.QueryInfo queryInfo, Boolean includeBusData) throws SQLException
    {
        // Without a business data join there is no index table to use, so no optimization is
        // attempted.
        if (!includeBusData)
        {
            return false;
        }

        ITaskHelper taskhelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
        try
        {
            // All three OPT macros are registered with null values before any early return.
            queryInfo.macros.put("OPT.WHERE.CLAUSE", null);
            queryInfo.macros.put("OPT.INDEX.TABLE", null);
            queryInfo.macros.put("OPT.ORDER_BY", null);

            // An equality term on the task type is preferred over an in term.
            TaskSearchQueryTerm taskTypeTerm = query.findTerm("taskTypeID", "=");
            if(taskTypeTerm == null)
                taskTypeTerm = query.findTerm("taskTypeID", "in");
            if(taskTypeTerm == null)
                return false;
            
            // For an in term only the first listed type is used; for example, with types a and b,
            // the definition of a is looked up.
            String taskTypeID = "in".equals(taskTypeTerm.getOperator()) ? ((String[]) taskTypeTerm.getValue())[0] : ((String) taskTypeTerm.getValue());
            IThingID taskDefUri = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskTypeID);
            // A missing definition is logged and no optimization is done.
            if(null == taskDefUri)
            {
            	logger.warn("no task definiction found for task type ID[" + taskTypeID + "]");
            	return false;
            }
            ITaskDefinition taskType = taskhelper.getTaskDefinitionService().getTaskDefinition(taskDefUri);
            DisplayIndexTable indexTable = taskType.getDisplayIndexTable();

            // The shortcut needs a display index table that has at least one field; otherwise
            // false is returned.
            if(indexTable != null && (indexTable.getFields().size() > 0))
            {
                queryInfo.macros.put("OPT.INDEX.TABLE", " AND EXISTS" + "(SELECT TASK_ID from " + indexTable.getTableName());
                TaskSearchQueryTerm taskInstanceStatusTerm = query.findTerm("status", "=");
                if(taskInstanceStatusTerm == null)
                    taskInstanceStatusTerm = query.findTerm("status", "in");
                // Without a status term, false is returned even though OPT.INDEX.TABLE is already
                // set, so the optimized template is not chosen.
                if(taskTypeTerm == null||taskInstanceStatusTerm == null)
                    return false;
                
                String status = "in".equals(taskInstanceStatusTerm.getOperator()) ? ((String[]) taskInstanceStatusTerm.getValue())[0] : ((String) taskInstanceStatusTerm.getValue());
                
                ITaskInfoFieldConverters.StatusValueConverter c= new ITaskInfoFieldConverters.StatusValueConverter();
                // The status text is converted to its Integer code with the term's operator; for
                // an in term, only the first listed status is used.
                Integer convert = (Integer) c.convert(status, taskInstanceStatusTerm.getOperator());
                
                
                StringBuilder builder = new StringBuilder();
                builder.append(" WHERE (T." + getFieldName("STATUS") + " =" + convert);
                builder.append(" AND T.TASK_DEFINITION_ID = " + taskDefUri.getDbID()+") ");
                queryInfo.macros.put("OPT.WHERE.CLAUSE", builder.toString());
                
                
                builder = new StringBuilder() ;
                // The ROWNUM window runs from 1 to the query's to index, for example to 20 gives
                // ROWNUM BETWEEN 1 AND 20; the outer R range applies the from index.
                builder.append(" AND ROWNUM  BETWEEN ");
                builder.append(1);
                builder.append(" AND ");
                builder.append(query.getToIndex());
                builder.append(" ORDER BY {ORDER_BY} {ORDER_ASC} {ORDER_BY_SECONDARY})");
                queryInfo.macros.put("OPT.ORDER_BY", builder.toString());
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(PortalException e)
        {
            // A PortalException during the definition lookup is logged and returns false, so the
            // regular templates are used.
            logger.warn(e.getMessage(),e);
            return false;
        }
    }	
}
