/*
 * Turns grouped task counts from two stored procedures into ChartData lists for dashboard charts,
 * and replaces raw group-by column values with display text. Each search method builds an argument
 * array, runs a procedure through a DataManager worker and passes the result set to
 * prepareChartData. prepareChartData reads the count from column 1, then uses the column count and
 * the group-by-task-type flag to decide where the x-axis value and the task type come from.
 * getValue uses the static fieldValueTypeMap to choose how to read and convert that column; lookup
 * failures become "undefined" or the raw ID instead of exceptions.
 */
package com.talrero.portal.service.socialbpm.chart.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialbpm.chart.ChartData;
import com.talrero.portal.service.socialbpm.chart.IChartService;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides all the supporting services required to have chart
 * based data for SocialBPM dashboard.
 */
public class ChartService implements IChartService
{
	/**
	 * Instance of Logger
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Maps each groupable task field to a type code. getValue switches on the literals 1, 2 and 3,
	 * so these codes must match its case labels. A field missing from the map makes get return
	 * null, and unboxing that in the switch throws NullPointerException.
	 */
	private static Map<String, Integer> fieldValueTypeMap = new HashMap<String, Integer>(20);

	private static int INT_TYPE = 1;
	private static int STRING_TYPE = 2;
	private static int DATE_TYPE = 3;

	static
	{

		fieldValueTypeMap.put("acceptedByList", STRING_TYPE);
		fieldValueTypeMap.put("assignedToList", STRING_TYPE);
		fieldValueTypeMap.put("auditContext", STRING_TYPE);
		fieldValueTypeMap.put("collaborationProcessID", STRING_TYPE);
		fieldValueTypeMap.put("collaborationStepID", STRING_TYPE);
		fieldValueTypeMap.put("createdBy", INT_TYPE);
		fieldValueTypeMap.put("createdDate", DATE_TYPE);
		fieldValueTypeMap.put("customTaskID", STRING_TYPE);
		fieldValueTypeMap.put("description", STRING_TYPE);
		fieldValueTypeMap.put("expireDate", DATE_TYPE);
		fieldValueTypeMap.put("lastModifiedDate", DATE_TYPE);
		fieldValueTypeMap.put("lastModifiedBy", INT_TYPE);
		fieldValueTypeMap.put("lastAcceptedBy", INT_TYPE);
		fieldValueTypeMap.put("name", STRING_TYPE);
		fieldValueTypeMap.put("priority", INT_TYPE);
		fieldValueTypeMap.put("taskID", INT_TYPE);
		fieldValueTypeMap.put("taskTypeID", INT_TYPE);
		fieldValueTypeMap.put("parentTaskID", INT_TYPE);
		fieldValueTypeMap.put("processInstanceID", STRING_TYPE);
		fieldValueTypeMap.put("processModelID", STRING_TYPE);
		fieldValueTypeMap.put("processModelVersion", STRING_TYPE);
		fieldValueTypeMap.put("status", INT_TYPE);
		fieldValueTypeMap.put("stepID", STRING_TYPE);
		fieldValueTypeMap.put("stepIteration", STRING_TYPE);
	}
	/**
	 * Instance of ChartService
	 */
	private static ChartService instance = new ChartService();

	/**
	 * Singleton; use getInstance().
	 */
	private ChartService()
	{
	}

	/**
	 * Return the instance of ChartService object (singleton).
	 */
	public static ChartService getInstance()
	{
		return instance;
	}

	public List<ChartData> searchAllTasksTotalCount(SocialBPMSearchQuery searchQuery, boolean includeBusData) throws PortalException
	{
		// Searching is refused in preview server mode before any database work starts.
		if (PortalSystem.inPreviewServerMode())
			throw new PortalException(TaskUi.class, "POP.017.0106");
		String groupByField = searchQuery.getGroupByField();

		try (ISqlWorker worker = DataManager.createWorker();)
		{
			// This procedure takes exactly two arguments: the query object and the bus-data flag.
			Object[] args = new Object[2];
			args[0] = searchQuery;
			args[1] = includeBusData;
			ResultSet rs = worker.executeQueryProcResult("spTaskSearchAllGroupedCount", args);

			return prepareChartData(rs, searchQuery.isGroupByTaskType(), groupByField);

		}
		catch (Exception e)
		{
			// Any failure, including a SQLException from prepareChartData, is wrapped in
			// PortalException after try-with-resources has closed the worker.
			throw new PortalException(e);
		}

	}

	public List<ChartData> searchUserTasksTotalCount(IURI[] principalURIs, SocialBPMSearchQuery searchQuery, boolean includeRoles, boolean includeBusData)
			throws PortalException
	{
		// Collect the DB IDs of all actors of the given principals
		List<IThingID> principalRoles = new ArrayList<IThingID>();
		ITaskHelper taskHelper = getTaskHelper();
		// Resolves the given principals to actor IDs, including their roles when includeRoles is
		// set.
		List<IThingID> inboxes = taskHelper.getTaskDistributionService().getPrincipalActors(principalURIs, includeRoles);
		principalRoles.addAll(inboxes);
		String groupByField = searchQuery.getGroupByField();
		try (ISqlWorker worker = DataManager.createWorker();)
		{

			// Argument layout is the query, the bus-data flag, one DB ID per actor, then
			// includeRoles last. For example, with two actors the array has length 5, the IDs sit
			// at indexes 2 and 3, and includeRoles is at index 4.
			Object[] args = new Object[principalRoles.size() + 3];
			args[0] = searchQuery;
			args[1] = includeBusData;
			for (int i = 0; i < principalRoles.size(); i++)
			{
				IThingID roleID = principalRoles.get(i);
				args[i + 2] = roleID.getDbID();
			}
			args[principalRoles.size() + 2] = includeRoles;
			ResultSet rs = worker.executeQueryProcResult("spTaskSearchFromInboxesGroupedCount", args);

			return prepareChartData(rs, searchQuery.isGroupByTaskType(), groupByField);

		}
		catch (Exception e)
		{
			throw new PortalException(e);
		}

	}

	@SuppressWarnings("resource")
	protected List<ChartData> prepareChartData(ResultSet rs, boolean groupBytaskType, String groupByCol) throws SQLException
	{
		List<ChartData> returnValue = new LinkedList<ChartData>();
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();

		while (rs.next())
		{
			ChartData data = new ChartData();
			data.setyAxisValue(rs.getInt(1));
			// Column 2 is read as a string. It is treated as a task type ID only in the branches
			// that resolve task types; otherwise it is re-read by getValue as the group-by value.
			String taskID = rs.getString(2);

			// With three or more columns, column 2 is the task type and column 3 the group-by
			// value, so each row carries both. For example, the row (5, "12", 3) grouped by
			// "status" gives y=5, a task type resolved from "12", and x set to the status display
			// name for 3.
			if (columnCount > 2)
			{
				data.setTaskTypeName(getTaskTypeName(taskID));
				data.setTaskTypeID(getTaskTypeID(taskID));
				data.setxAxisValue(getValue(rs, 3, groupByCol));
			}
			else
			{
				// With only two columns, column 2 is either the group-by value or, when grouping
				// by task type, the task type ID; in the latter case the x-axis value stays unset.
				if (!groupBytaskType)
				{
					data.setxAxisValue(getValue(rs, 2, groupByCol));
				}
				else
				{
					data.setTaskTypeName(getTaskTypeName(taskID));
					data.setTaskTypeID(getTaskTypeID(taskID));

				}
			}
			returnValue.add(data);
		}

		return returnValue;
	}

	/**
	 * Converts a DB ID like taskId or userId into readable string depending on fieldName
	 * 
	 * @param rs
	 * @param colNumber
	 * @param fieldName
	 * @return
	 */
	protected String getValue(ResultSet rs, int colNumber, String fieldName) throws SQLException
	{
		Object returnValue = null;

		switch (fieldValueTypeMap.get(fieldName))
		{
			case 1:
				int intValue = rs.getInt(colNumber);
				returnValue = convertIdToString(fieldName, intValue);
				break;

			case 2:
				String strValue = rs.getString(colNumber);
				returnValue = convertString(fieldName, strValue);
				break;

			case 3:
				// The column is read as a long, so it must hold milliseconds since the epoch.
				returnValue = new Date(rs.getLong(colNumber));
				break;
			default:
				returnValue = rs.getObject(colNumber);
		}
		// String.valueOf turns a null result into the text "null", for example a null string
		// column on a field whose name does not end in "List".
		return String.valueOf(returnValue);
	}

	protected String convertIdToString(String fieldName, int value)
	{

		try
		{
			// Task IDs are shown as plain numbers without any lookup.
			if ("taskID".equals(fieldName) || "parentTaskID".equals(fieldName))
				return String.valueOf(value);
			ITaskHelper taskHelper = getTaskHelper();
			if ("status".equals(fieldName))
			{
				return taskHelper.getStatusDisplayName(value);
			}
			if ("priority".equals(fieldName))
			{
				return taskHelper.getPriorityDisplayName(value);
			}
			else if ("taskTypeID".equals(fieldName))
			{
				IURI uri = taskHelper.getURI(value);
				return taskHelper.getTaskDefinitionService().getTaskDefinition(uri).getTaskClientName();
			}
			else
			{
				// The remaining int fields in the map (createdBy, lastModifiedBy, lastAcceptedBy)
				// are resolved as principals and shown by name.
				IURI uri = taskHelper.getURI(value);
				return taskHelper.principalName(uri);
			}

		}
		catch (Exception e)
		{
			// A failed lookup yields the label "undefined", so one bad row does not fail the whole
			// chart.
			logger.warn(e.getMessage());
			return "undefined";
		}

	}

	protected String convertString(String fieldName, String value)
	{
		// Fields whose names end in "List" (acceptedByList, assignedToList) hold comma-separated
		// principal IDs, which are turned into names.
		if (fieldName.endsWith("List"))
		{
			try
			{
				return convertListToString(value);
			}
			catch (Exception e)
			{
				logger.warn(e.getMessage());
				return "undefined";
			}
		}

		return value;
	}

	protected String getTaskTypeName(String taskID)
	{
		try
		{
			ITaskHelper taskHelper = getTaskHelper();
			IURI uri = taskHelper.getURI(taskID);
			return taskHelper.getTaskDefinitionService().getTaskDefinition(uri).getDescription();

		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			// On failure the raw ID string is returned, so the chart still has a label;
			// getTaskTypeID below does the same.
			return taskID;
		}
	}

	protected String getTaskTypeID(String taskID)
	{
		try
		{
			ITaskHelper taskHelper = getTaskHelper();
			IURI uri = taskHelper.getURI(taskID);
			return taskHelper.getTaskDefinitionService().getTaskDefinition(uri).getTaskTypeID();

		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			return taskID;
		}
	}

	/**
	 * Convert list from id list to comma separated string of principal names
	 * 
	 * @param commaSeperatedPrincipalIds
	 * @return
	 */
	protected String convertListToString(String commaSeperatedPrincipalIds)
	{
		// Each ID is first resolved with getURI and, if that gives null, with lookupPrincipal. An
		// ID that cannot be resolved contributes an empty name but keeps its comma, so positions
		// are preserved: "1,2,3" with 2 unresolvable gives "A,,C".
		List<String> idlist = ListTools.stringToList(commaSeperatedPrincipalIds);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < idlist.size(); i++)
		{
			String principalDisplayName = "";
			IURI uri = null;
			String id = idlist.get(i);

			ITaskHelper taskHelper = getTaskHelper();

			uri = taskHelper.getURI(id);
			if (uri == null)
			{
				try
				{
					uri = taskHelper.lookupPrincipal(id);
				}
				catch (PortalException pe)
				{
					logger.warn(pe.getMessage(), pe);
				}
			}

			if (uri != null)
			{
				try
				{
					principalDisplayName = taskHelper.principalName(uri);
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}

			// A comma goes before every entry except the first.
			if (i > 0)
				result.append(",");
			result.append(principalDisplayName);
		}

		return result.toString();
	}

	private ITaskHelper getTaskHelper()
	{
		// The helper is looked up on each call rather than cached in a field.
		return MWSServiceHelper.lookupOSGIService(ITaskHelper.class);

	}

}
