/*
 * Produces task counts for charts, either per assignee, for the current principal or across all
 * tasks. The two public list methods delegate to listTasksCount, which works on a copy of the
 * query, checks for an assignedToList filter, then has preparePagedQuery resolve assignee names to
 * principal URIs, rewrite currentUserAccepted terms and add a "not in" term for task types the
 * principal may not see. The chart service then counts with the rewritten query. isEmptyAssignedTo
 * runs before preparePagedQuery so that it reads the assignedToList value before
 * getAssignedToTermValue clears it.
 */
package com.talrero.portal.mech.socialbpm.chart.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.socialbpm.chart.IChartMechanics;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.socialbpm.chart.ChartData;
import com.talrero.portal.service.socialbpm.chart.IChartService;
import com.talrero.portal.service.socialbpm.chart.impl.ChartService;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mechanic layer for Social BPM Task Chart
 *
 */

public class ChartMechanics extends ContainerMechanics implements IChartMechanics
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Performance token shared by every count query of this class.
     */
    static Object perfTokenCountIndex = PerfUtil.actionInit("SocialBPMTaskChart", "ChartMechanics.countQuery");
    /**
     * Passes userTasks as false, so with no assignedTo filter the count comes from
     * searchAllTasksTotalCount rather than from the principal's own tasks.
     */
    public List<ChartData> listAllTasksCount(IURI principalURI, SocialBPMSearchQuery taskQuery, boolean includeRoles,
            boolean businessData) throws PortalException
    {

        // listAllTasksCount ignores the includeRoles argument and always passes false.
        return this.listTasksCount(principalURI, taskQuery, false, false, businessData);
    }
    
    /**
     * Passes true for both userTasks and includeRoles, whatever includeRoles the caller gave.
     */
    public List<ChartData> listUserTasksCount(IURI principalURI, SocialBPMSearchQuery taskQuery, boolean includeRoles,
            boolean businessData) throws PortalException
    {
        return this.listTasksCount(principalURI, taskQuery, true, true, businessData);
    }
    
    /**
     * userTasks only chooses the fallback used when there is no assignedTo filter; includeRoles is
     * handed through to the service unchanged.
     */
    protected List<ChartData> listTasksCount(IURI principalURI, SocialBPMSearchQuery taskQuery, boolean userTasks,
            boolean includeRoles, boolean businessData) throws PortalException
    {
        // Business data is always turned off here, whatever the caller passed.
        businessData = false;
        // Works on a copy so the caller's query is not changed by the term rewriting below.
        taskQuery = new SocialBPMSearchQuery(taskQuery);
        // Filled by preparePagedQuery with the resolved assignee URIs; it stays empty when none
        // resolve.
        List<IURI> assignedToList = new ArrayList<IURI>();

        // Used only for the elapsed time in the debug message.
        long startTime = System.currentTimeMillis();
        PerfUtil.actionStart(perfTokenCountIndex);

        try{
        
            // check for empty assignedTo list
            boolean isEmptyAssignedTo = isEmptyAssignedTo(taskQuery);
    
            preparePagedQuery(principalURI, taskQuery, userTasks, includeRoles, assignedToList);
            
            // Returned as is when assignees were named but none resolved, so callers get an empty
            // list rather than null.
            List<ChartData> result = new ArrayList<ChartData>(0);
            if(!isEmptyAssignedTo)
            {
                // A non-empty assignedTo term whose names all failed to resolve gives an empty
                // result, not all tasks.
                if (assignedToList.size() > 0)
                {
                    IURI[] assignedToArray = assignedToList.toArray(new IURI[] {});
                    result = getChartService().searchUserTasksTotalCount(assignedToArray, taskQuery, includeRoles, businessData);
                }
                else
                {
                    logger.info("assignedToList contains invalid user");
                }
            }
            else
            {
                // With no assignedTo filter, user charts count tasks of the current principal,
                // others count all tasks.
                IURI principalDirectoryURI = getTaskHelper().lookupPrincipal(principalURI);
                if(userTasks)
                {
                    result = getChartService().searchUserTasksTotalCount(new IURI[]{principalDirectoryURI},
                            taskQuery, includeRoles, businessData);
                }
                else
                {
                    result = getChartService().searchAllTasksTotalCount(taskQuery, businessData); 
                }
            }
            
            
            // The guard avoids building the query string when debug logging is off.
            if (logger.isDebugEnabled())
            {
                logger.debug("Query Tasks Total Count Paged " + taskQuery.toString() + " completed in "
                        + (System.currentTimeMillis() - startTime) + "ms");
            }
            return result;
        }
        finally
        {
            // Ends the performance action even when the query throws.
            PerfUtil.actionEnd(perfTokenCountIndex);
            
        }
    }
    
    /**
     * Changes taskQuery in place and appends resolved assignees to the caller's list;
     * listTasksCount passes its private copy, so the caller's original query is not touched.
     */
    protected void preparePagedQuery(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, boolean includeRoles,
            List<IURI> assignedToList) throws PortalException
    {
        // Also sets the assignedToList term's value to null when the value is a string or string
        // array, so the raw names no longer act as a filter in the query sent to the service.
        IURI[] assignedToUri = getAssignedToTermValue(taskQuery);
        if (assignedToUri != null)
        {
            assignedToList.addAll(Arrays.asList(assignedToUri));
        }


        ITaskHelper taskHelper = getTaskHelper();
        // The principal's thing ID is what the privilege checks below test access against.
        IThingID principalThingID = taskHelper.getThingID(principalURI);
        TaskSearchQueryTerm[] terms = taskQuery.getTerms();
        for (TaskSearchQueryTerm term : terms)
        {

            String[] termFields = term.getFields();
            // Rewrites the currentUserAccepted flag into an acceptedByList test on the principal:
            // true or "true" means contains, any other value means "<>".
            if (termFields != null && termFields.length > 0 && "currentUserAccepted".equals(termFields[0]))
            {
                Object termValue = term.getValue();
                // A null value is written back as null; the term keeps its currentUserAccepted
                // field and is not rewritten.
                if (termValue == null)
                {
                    term.setValue(null);
                }
                else if ((termValue instanceof Boolean && (Boolean)termValue) || (termValue instanceof String && Boolean.valueOf((String)termValue)))
                {
                    // Boolean.valueOf ignores case, so "TRUE" takes this branch, while "yes" or
                    // Boolean.FALSE falls through to the "<>" branch.
                    term.setFields(new String[] {"acceptedByList"});
                    term.setOperator("contains");
                    // The value becomes a one-element array holding the principal URI as a string,
                    // the same shape in both branches.
                    term.setValue(new String[] {principalURI.toString()});
                }
                else
                {
                    term.setFields(new String[] {"acceptedByList"});
                    term.setOperator("<>");
                    term.setValue(new String[] {principalURI.toString()});
                }
            }

        }

        // !end of currentUserAccepted conversion

        List<String> deniedTaskDefs = new ArrayList<String>();

        // Task types the principal holds neither the admin nor the viewdata privilege for are
        // excluded from the query.
        IThingID taskDefsFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("task.definition.storage");
        // Each child of the task definition storage folder is read as a task definition; the loop
        // below visits all of them.
        IThingIDList taskDefsList = this.listChildren(taskDefsFolderID);
        IAccessMechanics accessMechanics = (IAccessMechanics) this.getManager().getMechanics("access");
        for (int i = 0; i < taskDefsList.size(); i++)
        {
            IThingID taskDefID = taskDefsList.getThingID(i);
            ITaskDefinition taskDef = taskHelper.getTaskDefinitionService().getTaskDefinition(taskDefID);

            String privilegeName = taskDef.getTaskTypeID() + ".privilege.admin";
            IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

            boolean granted = false;
            // An undefined admin privilege leaves granted false, so the viewdata privilege
            // decides.
            if (privilegeID != null)
            {
                granted = accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
            }

            // Example: admin defined but not held and viewdata undefined gives access; admin and
            // viewdata both defined and neither held puts the type in the denied list.
            if (!granted)
            {
                privilegeName = taskDef.getTaskTypeID() + ".privilege.viewdata";
                privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);
                // If the viewdata privilege is not defined, access is granted.
                if (privilegeID == null)
                {
                    logger.debug(MessageFormat.format("Cannot obtain functional privilege {0}", privilegeName));
                    granted = true;
                }
                else
                {
                    granted = accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
                }
            }

            if (!granted)
            {
                // Task type IDs are collected, not definition thing IDs, to match the taskTypeID
                // field of the added term.
                deniedTaskDefs.add(taskDef.getTaskTypeID());
            }

        }

        // No term is added when every task type is granted, leaving the query unchanged.
        if (deniedTaskDefs.size() > 0)
        {
            String[] deniedTaskDefUris = deniedTaskDefs.toArray(new String[] {});
            // Adds one "not in" term listing every denied task type ID.
            taskQuery.addQueryTerm(new String[] { "taskTypeID" }, "not in", deniedTaskDefUris);
        }
    }
    
    /**
     * Resolves the first assignedToList term to principal URIs and clears its value; returns null
     * if there is no such term or the value is an empty string or of another type.
     */
    protected IURI[] getAssignedToTermValue(TaskSearchQuery taskQuery) throws PortalException
    {
        TaskSearchQueryTerm[] terms = taskQuery.getTerms();
        IURI[] assignedToUri = null;
        ITaskHelper taskHelper = getTaskHelper();
        // The labelled break stops at the first assignedToList term whatever its value, so any
        // later such terms are neither resolved nor cleared.
        search: for (TaskSearchQueryTerm term : terms)
        {

            String[] termFields = term.getFields();
            // A term with null fields throws NullPointerException here; the same applies in
            // isEmptyAssignedTo.
            if (termFields.length > 0 && "assignedToList".equals(termFields[0]))
            {
                Object assignedToListValue = term.getValue();
                // An empty string matches neither branch, so its value stays in place and null is
                // returned; isEmptyAssignedTo also reports that case as empty, so the caller falls
                // back to the principal or to all tasks.
                if (assignedToListValue instanceof String && StringTools.notEmpty((String) assignedToListValue))
                {

                    IURI uri = taskHelper.lookupPrincipal(assignedToListValue);
                    // If the single name does not resolve, null is returned while the term still
                    // counts as present, so listTasksCount ends with an empty result.
                    if (uri != null)
                    {
                        assignedToUri = new IURI[] { uri };
                    }
                    else
                    {
                        logger.warn("Can not resolve user: " + assignedToListValue + " search ignored");
                    }
                    // The value is cleared whether or not the name resolved.
                    term.setValue(null);
                }
                // Example: {"a","b"} where only "a" resolves gives a one-element array; if neither
                // resolves the result is an empty array, not null.
                if (assignedToListValue instanceof String[])
                {

                    String[] assignedToList = (String[]) assignedToListValue;
                    List<IURI> tempList = new ArrayList<IURI>();
                    for (String assignedTo : assignedToList)
                    {

                        IURI uri = taskHelper.lookupPrincipal(assignedTo);
                        if (uri != null)
                        {
                            tempList.add(uri);
                        }
                        else
                        {
                            logger.warn("Can not resolve user: " + assignedTo + " search ignored");
                        }
                    }
                    // Values of any other type leave assignedToUri null and the term's value as it
                    // was.
                    assignedToUri = tempList.toArray(new IURI[] {});
                    term.setValue(null);
                }
                break search;
            }
        }
        return assignedToUri;
    }
    
    /**
     * True when no assignedToList term exists or its value is an empty string; only the first such
     * term is checked.
     */
    protected boolean isEmptyAssignedTo(TaskSearchQuery taskQuery) throws PortalException
    {
        // Reads the same first assignedToList term that getAssignedToTermValue resolves; it must
        // run before that method clears the value.
        TaskSearchQueryTerm[] terms = taskQuery.getTerms();
        boolean isEmpty = true;
        search: for (TaskSearchQueryTerm term : terms)
        {

            String[] termFields = term.getFields();
            if (termFields.length > 0 && "assignedToList".equals(termFields[0]))
            {
                isEmpty = false;
                Object assignedToListValue = term.getValue();

                // Only this first matching term decides; any non-empty value, including a string
                // array, leaves isEmpty false.
                if (StringTools.isEmptyString(assignedToListValue))
                {
                    logger.info("assignedToListValue is empty,so return all task");
                    isEmpty = true;
                }
                break search;
            }
        }
        return isEmpty;
    }

    
    /**
     * Returns the shared ChartService instance; protected callers above reach the service only
     * through this method.
     */
    public IChartService getChartService()
    {
        return ChartService.getInstance();
    }
    
    /**
     * The task helper is looked up as an OSGi service on each call, so preparePagedQuery and
     * getAssignedToTermValue each do their own lookup.
     */
    private ITaskHelper getTaskHelper() {
        return MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
    }
    
}
