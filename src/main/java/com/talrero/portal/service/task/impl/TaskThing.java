/*
 * Represents a workflow task whose columns are read lazily from the spTaskLoad stored procedure
 * and written back through spTaskAddUpdate. Each getter first calls loadTaskInfo, which queries
 * once and fills the m_ fields until invalidate clears the flag or loadAll forces a reload. A setX
 * method loads, calls its setXValue twin to update the field and stage a column entry in m_changed
 * through put, then calls saveTaskInfo. saveTaskInfo snapshots m_changed, sends it in one update
 * and removes only the entries not restaged meanwhile. Callback data has its own load path through
 * spTaskLoadCallbackData, with the attributes map as a fallback.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingBaseInfo;
import com.talrero.portal.service.meta2.thing.impl.ThingDateInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task state lives in the m_ fields plus the staged map. The base class supplies mc, thingID,
 * loadAll and the date, base and state info that loadTaskInfo(Object[]) fills.
 */
public class TaskThing extends Thing
{
    private static final long serialVersionUID = 8441552060141173189L;
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set once spTaskLoad results are in the fields, or by initialize, and cleared by invalidate.
     * Because it is transient, it reads false after deserialization, so the first getter reloads.
     */
    protected transient boolean hasTaskInfo = false;    
    /**
     * Plays the same role for m_callbackData, which loadCallbackData fills apart from the main
     * task columns. setAttributesValue also clears it so the next read queries again.
     */
    protected transient boolean hasCallbackData = false;
    /**
     * Column name to new value, staged by put and removed once a save writes it. It is sorted,
     * so keys must be mutually comparable.
     */
    protected java.util.Map m_changed = Collections.synchronizedSortedMap(new TreeMap());
    protected IThingID          m_taskDefinitionID     = null;
    protected int               m_status               = 0;
    protected Date              m_createdDate          = null;
    protected IThingID          m_createdBy            = null;
    protected Date              m_lastUpdatedDate      = null;
    protected IThingID          m_lastUpdatedBy        = null;
    protected String            m_taskName             = null;
    protected String            m_taskDescription      = null;
    protected int               m_versionNumber        = 0;
    protected int               m_priority             = 0;
    /**
     * These ID lists are stored in their columns as comma-separated database ids.
     * thingIDListToString builds that text on write, and loadTaskInfo(Object[]) parses it on read.
     */
    protected List<IThingID>    m_assignedTo           = null;
    protected List<IThingID>    m_delegatedTo          = null;
    protected List<IThingID>    m_delegatedFrom        = null;
    protected List<IThingID>    m_acceptedBy           = null;
    /**
     * Unlike its neighbours, this holds raw Integer database ids parsed from column 54, with no
     * conversion to thing IDs.
     */
    protected List<Integer>    m_contributedBy         = null;
    protected List<IThingID>    m_processedRules       = null;
    protected IThingID          m_lastAcceptedBy       = null;
    protected Date              m_expireDate           = null;
    protected String            m_processInstanceID    = null;
    protected String            m_rootProcessInstanceID = null;
    protected String            m_processModelID       = null;
    protected String            m_processModelVersion  = null;
    protected String            m_stepID               = null;
    protected int               m_processIteration     = 0;
    protected int               m_stepIteration        = 0;
    protected String            m_auditContext         = null;
    protected String            m_customTaskID         = null;
    /**
     * Deserialized from the attributes blob. setAttributesValue stores the caller's map object
     * itself, after removing any _callbackData key from it.
     */
    protected Map<String, Object> m_attributes         = null;
    /**
     * Cached result of loadCallbackData, valid while hasCallbackData is true.
     */
    protected Object            m_callbackData         = null;
    protected String            m_errorCode            = null;
    protected String            m_errorMessage         = null;
    // Timestamp Indicating when the task was Last Accepted
    protected Date              m_lastAcceptedDate     = null;
    // The Reference id of the Parent of the Collaboration Task
    protected int               m_parentTaskID         = 0;
    // The id of the Process executed by the Task
    protected String            m_collabProcessID      = null;
    // The id of the step (inside the Process) being executed by the Task
    protected String            m_collabStepID         = null;
    // The number of child tasks
    protected int     m_childTaskCount      = 0;
    
    //flag to indicate whether the current is Mandatory 
    protected int m_isMandatory= 0;
    //flag to indicate whether the  task is Votable 
    protected int m_isVotable= 0;
    //Task schedule date 
    protected Date              m_taskScheduleDate     = null;
    //contributor votes table name
    protected String            m_taskVotingTable=""; 
             
    public TaskThing()
    {
        super();
    }

    public TaskThing(IThingID thingID)
    {
        super(thingID);
    }
    
    /*
     * Task Info Getters and Setters
     *******************************/

    public IThingID getTaskDefinitionID() throws MetaException
    {
        // Getters like this one load first, so the returned field reflects spTaskLoad unless a
        // setter has changed it since.
        loadTaskInfo();
        return m_taskDefinitionID;
    }

    /**
     * Setters follow one pattern: load, update the field and stage the column through the ...Value
     * method, then save at once. Loading first matters: if the field were set on an unloaded
     * object, the next getter's load would overwrite it with the stored value. Calling ...Value
     * methods alone stages without writing, so several changes can go out in one spTaskAddUpdate
     * call.
     */
    public void setTaskDefinitionID(IThingID taskDefinitionID) throws MetaException
    {
        loadTaskInfo();
        setTaskDefinitionIDValue(taskDefinitionID);
        saveTaskInfo();
    }

    public void setTaskDefinitionIDValue(IThingID taskDefinitionID) throws MetaException
    {
        m_taskDefinitionID = taskDefinitionID;
        // Stages the database id, not the IThingID, so a null argument throws NullPointerException
        // here.
        put("taskDefinitionID", taskDefinitionID.getDbID());        
    }

    public List<IThingID>  getAcceptedByList() throws MetaException
    {
        loadTaskInfo();        
        return m_acceptedBy;
    }
    
  
    public List<Integer>  getContributedByList() throws MetaException
    {
        loadTaskInfo();        
        return m_contributedBy;
    }
    public String getProcessInstanceID() throws MetaException
    {
    	loadTaskInfo();
    	return m_processInstanceID;
    }
    
    public void setProcessInstanceID(String processInstanceID)throws MetaException
    {
    	loadTaskInfo();
    	setProcessInstanceIDValue(processInstanceID);
    	saveTaskInfo();
    }
    
    public void setProcessInstanceIDValue(String processInstanceID)throws MetaException
    {
    	m_processInstanceID = processInstanceID;
        put("processInstanceID", processInstanceID);
    }
    
    public String getRootProcessInstanceID() throws MetaException
    {
    	loadTaskInfo();
    	return m_rootProcessInstanceID;
    }
    
    public void setRootProcessInstanceID(String rootProcessInstanceID)throws MetaException
    {
    	loadTaskInfo();
    	setRootProcessInstanceIDValue(rootProcessInstanceID);
    	saveTaskInfo();
    }
    
    public void setRootProcessInstanceIDValue(String rootProcessInstanceID)
    {
    	m_rootProcessInstanceID = rootProcessInstanceID;
    	put("rootProcessInstanceID",rootProcessInstanceID);
    }
    
    public String getProcessModelID() throws MetaException
    {
    	loadTaskInfo();
    	return m_processModelID;
    }
    
    public void setProcessModelID(String processModelID)throws MetaException
    {
    	loadTaskInfo();
    	setProcessModelIDValue(processModelID);
    	saveTaskInfo();
    }
    
    public void setProcessModelIDValue(String processModelID)throws MetaException
    {
    	m_processModelID = processModelID;
        put("processModelID", processModelID);
    }
    
    public String getStepID() throws MetaException
    {
    	loadTaskInfo();
    	return m_stepID;
    }
    
    public void setStepID(String stepID)throws MetaException
    {
    	loadTaskInfo();
    	setStepIDValue(stepID);
    	saveTaskInfo();
    }
    
    public void setStepIDValue(String stepID)throws MetaException
    {
    	m_stepID = stepID;
        put("stepID", stepID);
    }
    
    public String getAuditContext() throws MetaException
    {
    	loadTaskInfo();
    	return m_auditContext;
    }
    
    public void setAuditContext(String auditContext)throws MetaException
    {
    	loadTaskInfo();
    	setAuditContextValue(auditContext);
    	saveTaskInfo();
    }
    
    public void setAuditContextValue(String auditContext)throws MetaException
    {
    	m_auditContext = auditContext;
        put("auditContext", auditContext);
    }
    
    public String getCustomTaskID() throws MetaException
    {
    	loadTaskInfo();
    	return m_customTaskID;
    }
    
    public void setCustomTaskIDValue(String customTaskID)throws MetaException
    {
    	m_customTaskID = customTaskID;
        put("customTaskID", customTaskID);
    }
    
    public void setCustomTaskID(String customTaskID)throws MetaException
    {
    	loadTaskInfo();
    	setCustomTaskIDValue(customTaskID);
    	saveTaskInfo();
    }
    
    public void setAcceptedByList(List<?>acceptedByList) throws MetaException
    {
        loadTaskInfo();
        setAcceptedByListValue(acceptedByList);
        saveTaskInfo();
    }

    /**
     * A non-empty list is converted and staged as its comma-joined ids; for example, thing IDs
     * with database ids 5 and 9 stage "5,9". A null or empty list leaves the field null. It stages
     * a null column only when the current list had entries, so clearing an already empty list
     * stages nothing.
     */
    public void setAcceptedByListValue(List<?> acceptedByList) throws MetaException
    {
        if (acceptedByList != null && acceptedByList.size() > 0)
        {
            m_acceptedBy = getThingIDList(acceptedByList);
            put("acceptedByList", (Object)thingIDListToString(m_acceptedBy));
        }
        else // ensure this is a NULL list only
        {
            if (m_acceptedBy != null && m_acceptedBy.size() > 0)
                put("acceptedByList", (Object)null);
            m_acceptedBy = null;
        }
    }
    
   
    /**
     * Neither loads nor saves. The list object is kept as given and staged as its
     * StringTools.toString join with a comma separator.
     */
    public void setContributedByListValue(List<Integer>contributedByList) throws MetaException
    {
        m_contributedBy = contributedByList;
        put("contributedByList", (Object)StringTools.toString(m_contributedBy,","));
    }
     
    public IThingID getLastAcceptedBy() throws MetaException
    {
        loadTaskInfo();
        return m_lastAcceptedBy;
    }
 
    public void setLastAcceptedBy(IThingID lastAcceptedBy) throws MetaException
    {
        loadTaskInfo();
        setLastAcceptedByValue(lastAcceptedBy);
        saveTaskInfo();
    }
 
    /**
     * A null id stages a null column value, clearing the stored id, instead of calling getDbID on
     * null.
     */
    public void setLastAcceptedByValue(IThingID lastAcceptedBy) throws MetaException
    {
        m_lastAcceptedBy = lastAcceptedBy;
        if (lastAcceptedBy != null)
        {
            put("lastAcceptedBy", lastAcceptedBy.getDbID());
        }
        else
        {
            put("lastAcceptedBy", null);
        }
    }

    public int getStatus() throws MetaException
    {
        loadTaskInfo();
        return m_status;
    }

    public void setStatus(int status) throws MetaException
    {
        loadTaskInfo();
        setStatusValue(status);
        saveTaskInfo();
    }

    /**
     * new Integer makes a fresh object on each call, which matters to the identity check in
     * _saveTaskInfo: a value restaged during a save is never == the snapshot's, so it stays staged
     * for the next save.
     */
    public void setStatusValue(int status) throws MetaException
    {
        m_status = status;
        put("status", new Integer(status));
    }

    public Date getLastUpdatedDate() throws MetaException
    {
        loadTaskInfo();
        return m_lastUpdatedDate;
    }
   
    public void setLastUpdatedDate(Date lastUpdatedDate) throws MetaException 
    {
        loadTaskInfo();
        setLastUpdatedDateValue(lastUpdatedDate);
        saveTaskInfo();
    }

    /* Accessor Methods for Accepted Date*/
    public Date getLastAcceptedDate() throws MetaException
    {
        loadTaskInfo();
        return m_lastAcceptedDate;
    }

    public void setLastAcceptedDate(java.util.Date acceptedDate) throws MetaException
    {
        loadTaskInfo();
        setLastAcceptedDateValue(acceptedDate);
        saveTaskInfo();
    }

    /**
     * Dates are staged as epoch milliseconds in a Long; for example, a date 1500 ms after the
     * epoch stages 1500L. A null date stages null and clears the column.
     */
    public void setLastAcceptedDateValue(java.util.Date acceptedDate) throws MetaException
    {
        m_lastAcceptedDate = acceptedDate;
        Long l = (acceptedDate != null) ? new Long(acceptedDate.getTime()) : null;
        put("lastAcceptedDate", l);
    }
   
   
    /**
     * Unlike the last-accepted and expire dates, a null date here throws NullPointerException at
     * getTime.
     */
    public void setLastUpdatedDateValue(Date lastUpdatedDate) throws MetaException
    {
        m_lastUpdatedDate = lastUpdatedDate;
        put("lastUpdatedDate", new Long(lastUpdatedDate.getTime()));
    }
   
    public Date getExpireDate() throws MetaException
    {
        loadTaskInfo();
        return m_expireDate;
    }
 
    public void setExpireDate(Date expireDate) throws MetaException
    {
        loadTaskInfo();
        setExpireDateValue(expireDate);
        saveTaskInfo();
    }
    
    public void setExpireDateValue(Date expireDate) throws MetaException
    {
        m_expireDate = expireDate;
        put("expireDate", (expireDate != null) ? new Long(expireDate.getTime()) : null);
    }

    public Date getCreatedDate() throws MetaException
    {
        loadTaskInfo();
        return m_createdDate;
    }
    
    public void setCreatedDate(Date createdDate) throws MetaException
    {
        loadTaskInfo();
        setCreatedDateValue(createdDate);
        saveTaskInfo();
    }
    
    /**
     * createdDate must not be null. Among the date ...Value setters, only setLastAcceptedDateValue
     * and setExpireDateValue map null to a null column.
     */
    public void setCreatedDateValue(Date createdDate) throws MetaException
    {
        m_createdDate = createdDate;
        put("createdDate", new Long(createdDate.getTime()));
    }

    public IThingID getCreatedBy() throws MetaException
    {
        loadTaskInfo();
        return m_createdBy;
    }
    
    public void setCreatedBy(IThingID createdBy) throws MetaException
    {
        loadTaskInfo();
        setCreatedByValue(createdBy);
        saveTaskInfo();
    }
    
    /**
     * createdBy must not be null, because its getDbID is staged directly.
     */
    public void setCreatedByValue(IThingID createdBy) throws MetaException
    {
        m_createdBy = createdBy;
        
        put("createdBy", createdBy.getDbID());        
    }

    public IThingID getLastUpdatedBy() throws MetaException
    {
        loadTaskInfo();
        return m_lastUpdatedBy;
    }
    
    public void setLastUpdatedBy(IThingID lastUpdatedBy) throws MetaException
    {
        loadTaskInfo();
        setLastUpdatedByValue(lastUpdatedBy);
        saveTaskInfo();
    }
    
    public void setLastUpdatedByValue(IThingID lastUpdatedBy) throws MetaException
    {
        m_lastUpdatedBy = lastUpdatedBy;
        
        put("lastUpdatedBy", lastUpdatedBy.getDbID());
    }
 
    public int getProcessIteration() throws MetaException
    {
    	loadTaskInfo();
    	return m_processIteration;
    }
    
    public void setProcessIteration(int processIteration)throws MetaException
    {
    	loadTaskInfo();
    	setProcessIterationValue(processIteration);
    	saveTaskInfo();
    }
    
    /**
     * Autoboxing goes through Integer.valueOf, which can return a shared cached Integer for small
     * values. The identity check in _saveTaskInfo then treats an equal value restaged during a
     * save as already written.
     */
    public void setProcessIterationValue(int processIteration)
    {
    	m_processIteration = processIteration;
        put("processIteration", processIteration);
    }
    
    public String getProcessModelVersion() throws MetaException
    {
    	loadTaskInfo();
    	return m_processModelVersion;
    }
    
    public void setProcessModelVersion(String processModelVersion)throws MetaException
    {
    	loadTaskInfo();
    	setProcessModelVersionValue(processModelVersion);
    	saveTaskInfo();
    }
    
    public void setProcessModelVersionValue(String processModelVersion)
    {
    	m_processModelVersion = processModelVersion;
        put("processModelVersion", processModelVersion);
    }    

    public int getStepIteration() throws MetaException
    {
    	loadTaskInfo();
    	return m_stepIteration;
    }

    public void setStepIteration(int stepIteration) throws MetaException
    {
    	loadTaskInfo();
    	setStepIterationValue(stepIteration);
    	saveTaskInfo();
    }

    public void setStepIterationValue(int stepIteration)
    {
    	m_stepIteration = stepIteration;
        put("stepIteration", stepIteration);
    }

    public int getVersionNumber() throws MetaException
    {
        loadTaskInfo();
        return m_versionNumber;
    }
    
    public void setVersionNumber(int versionNumber) throws MetaException
    {
        loadTaskInfo();
        setVersionNumberValue(versionNumber);
        saveTaskInfo();
    }
    
    public void setVersionNumberValue(int versionNumber) throws MetaException
    {
        m_versionNumber = versionNumber;
        put("versionNumber", new Integer(versionNumber));
    }
    
    public int getPriority() throws MetaException
    {
        loadTaskInfo();
        return m_priority;
    }
    
    public void setPriority(int priority) throws MetaException
    {
        loadTaskInfo();
        setPriorityValue(priority);
        saveTaskInfo();
    }
    
    public void setPriorityValue(int priority) throws MetaException
    {
        m_priority = priority;
        put("priority", new Integer(priority));
    }

    public List<IThingID> getAssignedToList() throws MetaException
    {
        loadTaskInfo();
        return m_assignedTo;
    }
    
    public void setAssignedToList(List<?>  assignedTo) throws MetaException
    {
        loadTaskInfo();
        setAssignedToListValue(assignedTo);
        saveTaskInfo();
    }
    
    /**
     * assignedTo must not be null, since getThingIDList reads its size. Entries that convert to no
     * thing ID are dropped, and an empty result stages an empty string.
     */
    public void setAssignedToListValue(List<?> assignedTo) throws MetaException
    {
        m_assignedTo = getThingIDList(assignedTo);
        put("assignedToList"   , (Object)thingIDListToString(m_assignedTo));
    }
    
    public List<IThingID> getDelegatedToList() throws MetaException
    {
        loadTaskInfo();
        return m_delegatedTo;
    }

    public void setDelegatedToList(List<?> delegatedTo) throws MetaException
    {
        loadTaskInfo();
        setDelegatedToListValue(delegatedTo);
        saveTaskInfo();
    }

    public void setDelegatedToListValue(List<?>  delegatedTo) throws MetaException
    {
        m_delegatedTo = getThingIDList(delegatedTo);
        put("delegatedToList"   , (Object)thingIDListToString(m_delegatedTo));
    }

    public List<IThingID> getDelegatedFromList() throws MetaException
    {
        loadTaskInfo();
        return m_delegatedFrom;
    }

    public void setDelegatedFromList(List<?>  delegatedFrom) throws MetaException
    {
        loadTaskInfo();
        setDelegatedFromListValue(delegatedFrom);
        saveTaskInfo();
    }

    public void setDelegatedFromListValue(List<?>  delegatedFrom) throws MetaException
    {
        m_delegatedFrom = getThingIDList(delegatedFrom);
        put("delegatedFromList"   , (Object)thingIDListToString(m_delegatedFrom));
    }

    public List<IThingID> getProcessedRulesList() throws MetaException
    {
        loadTaskInfo();
        return m_processedRules;
    }

    public void setProcessedRulesList(List<?> processedRules) throws MetaException
    {
        loadTaskInfo();
        setProcessedRulesListValue(processedRules);
        saveTaskInfo();
    }

    public void setProcessedRulesListValue(List<?> processedRules) throws MetaException
    {
        m_processedRules = getThingIDList(processedRules);
        put("processedRulesList"   , (Object)thingIDListToString(m_processedRules));
    }

    /**
     * Reported from TaskPendingUpdateManager rather than from a column: 1 when the manager lists
     * this task's ID as pending, otherwise 0.
     */
    public int getPendingUpdates() throws MetaException
    {
        return TaskPendingUpdateManager.getInstance().isTaskPending(getThingID())? 1: 0;
    }

    /**
     * Ignores its argument; nothing is stored or staged.
     */
    public void setPendingUpdates(int pendingUpdates) throws MetaException
    {
    }

    public Map<String, Object> getAttributes() throws MetaException
    {
        loadTaskInfo();        
        return m_attributes;
    }
    
    public void setAttributes(Map<String, ?> attributes) throws MetaException
    {
        loadTaskInfo();        
        setAttributesValue(attributes);
        saveTaskInfo();
    }
    
    /**
     * attributes must not be null. A _callbackData entry is removed from the caller's map and
     * serialized into the callbackData column, or a null blob is staged when its value is null.
     * The remaining map is then serialized into the attributes column, so the callback object is
     * not stored in both columns.
     */
    public void setAttributesValue(Map<String, ?> attributes) throws MetaException
    {
        if(attributes.containsKey("_callbackData"))
        {
            // get the callback data and save to the callbackData column
            Object o = attributes.remove("_callbackData");
            if (o != null)
            {            
                byte[] b = ObjectUtil.save(o);
                put("callbackData", new BlobWrapper(b));
            }
            else
            {
                put("callbackData", new BlobWrapper(null));
            }
        }        
        // force a full load of the callback data the next time
        hasCallbackData = false;
        m_callbackData = null;
        
        // The field holds the caller's map itself, now without _callbackData. Later changes to
        // that map show through getAttributes but are not staged until setAttributesValue runs
        // again.
        m_attributes = (Map) attributes;
        byte [] b = ObjectUtil.save(attributes);                
        put("attributes", new BlobWrapper(b));
    }
    
    public Object getCallbackData() throws MetaException
    {
        loadCallbackData();
        return m_callbackData;
    }

    public String getErrorCode() throws MetaException {
		loadTaskInfo();
		return m_errorCode;
	}

	public void setErrorCodeValue(String errorCode){
		m_errorCode = errorCode;
        put("errorCode", errorCode);		
	}

	public void setErrorCode(String errorCode) throws MetaException {
		loadTaskInfo();
		setErrorCodeValue(errorCode);
		saveTaskInfo();
		
	}

	public String getErrorMessage() throws MetaException {
		loadTaskInfo();
		return m_errorMessage;
	}

	public void setErrorMessageValue(String errorMessage){
		
		m_errorMessage = errorMessage;
        put("errorMessage", errorMessage);
	}
	
	public void setErrorMessage(String errorMessage) throws MetaException {
		loadTaskInfo();
		setErrorMessageValue(errorMessage);
		saveTaskInfo();	
	}
	
	/* Accessor Methods for Collaboration Process ID */
    public String getCollaborationProcessID() throws MetaException
    {
		loadTaskInfo();
		return m_collabProcessID;
	}

    public void setCollaborationProcessID(String collaborationProcessID) throws MetaException
    {
        loadTaskInfo();
        setCollaborationProcessIDValue(collaborationProcessID);
        saveTaskInfo();
	}

    public void setCollaborationProcessIDValue(String collaborationProcessID) throws MetaException
    {
    	m_collabProcessID = collaborationProcessID;
        put("collabProcessID",collaborationProcessID);     
	}
	
    /* Accessor Methods for Collaboration Step ID */
    public String getCollaborationStepID() throws MetaException
    {
        loadTaskInfo();
        return m_collabStepID;
    }
    
    public void setCollaborationStepID(String collaborationStepID) throws MetaException 
    {
        loadTaskInfo();
        setCollaborationStepIDValue(collaborationStepID);
        saveTaskInfo();
    }
    
    public void setCollaborationStepIDValue(String collaborationStepID) throws MetaException
    {
    	m_collabStepID = collaborationStepID;
        put("collabStepID",collaborationStepID);       
    }

	/* Accessor Methods for ParentTaskID */
    public int getParentTaskID() throws MetaException
    {
        loadTaskInfo();
        return m_parentTaskID;
    }
    
    public void setParentTaskID(int parentTaskID) throws MetaException 
    {
        loadTaskInfo();
        setParentTaskIDValue(parentTaskID);
        saveTaskInfo();
    }
    
    public void setParentTaskIDValue(int parentTaskID) throws MetaException 
    {
    	m_parentTaskID = parentTaskID;
        put("parentTaskID",parentTaskID);
    }

	/**
	 * Converts each element in turn: a String becomes an IURI through the portal system, an IURI
	 * becomes an IThingID through TaskHelper, and IThingIDs are kept. Anything that does not end
	 * up as an IThingID, such as an Integer or null, is skipped without error. A PortalException
	 * from the URI lookup is wrapped in MetaException.
	 */
	List<IThingID>      getThingIDList(List<?> list) throws MetaException        
    {
        try
        {
            // convert to list of IThingIDs 
            List<IThingID> ll = new ArrayList<IThingID>(list.size());
            for (int i=0;i<list.size();i++)
            {
                Object obj = list.get(i);
                // The checks are not else-if, so a String falls through both conversions within
                // one iteration.
                if (obj instanceof String)
                    obj = PortalSystem.getPortalSystem().acquireURI((String) obj);
                if (obj instanceof IURI)
                    obj = TaskHelper.getThingID((IURI) obj);
                if (obj instanceof IThingID)
                    ll.add((IThingID) obj);
            }
            return ll;
        }
        catch (PortalException pe)
        {
            throw new MetaException(pe);
        }
    }
    
    /**
     * Returns at once when cached, unless loadAll forces a reload. A null result leaves
     * m_callbackData as it was. A null column value falls back to the _callbackData entry of the
     * attributes map, which loads task info if needed. The flag is set only after success, so a
     * SQLException, wrapped as MetaException, lets the next call retry.
     */
    protected void loadCallbackData() throws MetaException
    {
    	if(hasCallbackData && !loadAll)
            return;
            
    	try 
    	{
		    try (ISqlWorker worker = DataManager.createWorker())
		    {
		        Object[] rout = worker.executeQueryProcOut("spTaskLoadCallbackData",new Object[] {getDbID()},new int[]{Types.BLOB});
		        if(rout!=null)
		        {
		            m_callbackData = ObjectUtil.load((byte[])rout[0]);
		        }
		        if(m_callbackData==null)
		        {
		        	// fall back to the callback data kept in the attributes
		        	Map<String, Object> attributes = getAttributes();
		        	if(attributes != null)
		        		m_callbackData = attributes.get("_callbackData");
		        	else
		        		m_callbackData = null;
		        }
		        hasCallbackData = true;
		    }
		} 
		catch (SQLException e) 
		{
			throw new MetaException(e);
		}
	}

    // column types of the result returned by spTaskLoad
    public static  int[] FIELD_TYPE_LIST =
    {
        Types.BIGINT,       // 0 - created date
        Types.BIGINT,       // 1
        Types.INTEGER,      // 2
        Types.INTEGER,      // 3 - task definition id
        Types.INTEGER,      // 4 - status
        Types.INTEGER,      // 5 - last updated by
        Types.BIGINT,       // 6 - last updated date
        Types.BIGINT,       // 7 - expire date
        Types.INTEGER,      // 8 - version number
        Types.INTEGER,      // 9 - priority
        Types.VARCHAR,      // 10 - accepted by list
        Types.INTEGER,      // 11 - last accepted by
        Types.BIGINT,       // 12 - last accepted date
        Types.VARCHAR,      // 13 - assigned to list
        Types.VARCHAR,      // 14 - delegated to list
        Types.VARCHAR,      // 15 - delegated from list
        Types.VARCHAR,      // 16 - processed rules list
        Types.INTEGER,      // 17
        Types.VARCHAR,      // 18 ProcessInstanceID
        Types.VARCHAR,      // 19 processModelID
        Types.VARCHAR,      // 20 processModelVersion
        Types.VARCHAR,      // 21 step ID
        Types.INTEGER,      // 22 processIteration
        Types.INTEGER,      // 23 stepIteration
        Types.VARCHAR,      // 24 audit Context
        Types.VARCHAR,      // 25 customTaskID
        Types.BLOB,         /* 26 - attributes */
        Types.VARCHAR,      /* 27 - error code */
        Types.CLOB,         /* 28 - error message */
        Types.INTEGER,      /* 29 - parent task reference id */
        Types.VARCHAR,      /* 30 - collaboration process id */
        Types.VARCHAR,      /* 31 - collaboration step id */
        Types.INTEGER,      /* 32 */
        Types.VARCHAR,      /* 33 - task name   */
        Types.VARCHAR,      /* 34 - task description  */
        Types.VARCHAR,      /* 35 */
        Types.INTEGER,      /* 36 */
        Types.INTEGER,      /* 37 */
        Types.INTEGER,      /* 38 */
        Types.INTEGER,      // 39
        Types.INTEGER,      // 40
        Types.INTEGER,      // 41
        Types.INTEGER,      // 42
        Types.BIT,          /* 43 - IsVersioned */
        Types.BIT,          /* 44 - Suspend */
        Types.BIT,          /* 45 - Delete */
        Types.INTEGER,      /* 46 - ThingType */
        Types.INTEGER,      /* 47 */
        Types.INTEGER,      /* 48 - CreatedBy*/
        Types.INTEGER,      /* 49 */
        Types.INTEGER,      /* 50 */
        Types.INTEGER,      /* 51 */
        Types.INTEGER,      /* 52 */
        Types.INTEGER,      /* 53 - OwnedBy */
        Types.VARCHAR,      /* 54 ContributedByList */
        Types.INTEGER,      /* 55 Child Task count */
        Types.INTEGER,      /* 56 IsMandatory */
        Types.BIGINT,       /* 57 Task Schedule Date */
        Types.SMALLINT,     /* 58 IsVotable */
        Types.LONGVARCHAR,  /* 59 TaskVotingTable */
        Types.VARCHAR,      /* 60 - rootProcessInstanceID */
    };
    
    public static  int[] FIELD_TYPE_LIST_DERBY =
    {
        Types.BIGINT,       // 0
        Types.BIGINT,       // 1
        Types.INTEGER,      // 2
        Types.INTEGER,      // 3
        Types.INTEGER,      // 4
        Types.INTEGER,      // 5
        Types.BIGINT,       // 6
        Types.BIGINT,       // 7
        Types.INTEGER,      // 8
        Types.INTEGER,      // 9
        Types.VARCHAR,      // 10
        Types.INTEGER,      // 11
        Types.BIGINT,       // 12
        Types.VARCHAR,      // 13
        Types.VARCHAR,      // 14
        Types.VARCHAR,      // 15
        Types.VARCHAR,      // 16
        Types.INTEGER,      // 17
        Types.VARCHAR,      // 18
        Types.VARCHAR,      // 19
        Types.VARCHAR,      // 20
        Types.VARCHAR,      // 21
        Types.INTEGER,      // 22
        Types.INTEGER,      // 23
        Types.VARCHAR,      // 24
        Types.VARCHAR,      // 25
        Types.BLOB,         // 26
        Types.VARCHAR,      // 27
        Types.CLOB,         // 28
        Types.INTEGER,      // 29
        Types.VARCHAR,      // 30
        Types.VARCHAR,      // 31
        Types.INTEGER,      // 32
        Types.BLOB,         // 33
        Types.VARCHAR,      // 34
        Types.INTEGER,      // 35
        Types.INTEGER,      // 36
        Types.BIGINT,       // 37
    };

    /**
     * Maps one spTaskLoad result row onto the fields. Columns 0 to 16 are read in order through
     * idx, with a skip past column 2; the rest are read by fixed index. Tracing idx: after the
     * dates and the skip it is 3, so taskDefinitionID reads 3, status 4, lastUpdatedBy 5 through
     * priority 9, acceptedBy 10, lastAcceptedBy 11, lastAcceptedDate 12, then the lists 13 to 16.
     * Moving a statement that uses idx++ shifts every later idx read.
     */
    public void loadTaskInfo(Object[] rout) throws MetaException
    {
        int idx = 0;
        // Columns 0 and 1 go to the base date info, and idx ends at 2.
        putDates(Atomic.getTime(rout[idx++]), Atomic.getTime(rout[idx++]));
        idx++; // column 2 is not used here
        m_taskDefinitionID = Atomic.createValidThingId(rout[idx++], mc);
        m_status           = Atomic.getInt(rout[idx++]);
        // createdBy and createdDate use the fixed indexes 48 and 0 and do not move idx, which
        // stays at 5 for lastUpdatedBy.
        m_createdBy        = Atomic.createValidThingId(rout[48], mc);
        m_createdDate        = Atomic.getTime(rout[0]);           
                
        m_lastUpdatedBy    = Atomic.createValidThingId(rout[idx++], mc);
        m_lastUpdatedDate  = Atomic.getDate(rout[idx++]);
        m_expireDate       = Atomic.getDate(rout[idx++]);
        m_versionNumber    = Atomic.getInt(rout[idx++]);
        m_priority         = Atomic.getInt(rout[idx++]);
        // Columns 55 to 59 are read by fixed index between the idx-driven reads, so idx is still
        // 10 afterwards.
        m_childTaskCount   = Atomic.getInt(rout[55]);
        
        
        
    	// the flag for mandatory
    	m_isMandatory 	= Atomic.getInt(rout[56]);
    	// the schedule date
    	m_taskScheduleDate = Atomic.getTime(rout[57]);
    	//the flag for votable
        m_isVotable = Atomic.getInt(rout[58]);    
        //the table name for voting data
        m_taskVotingTable = Atomic.getString(rout[59]);
                
        
        // Column 10 holds comma-separated ids. Each entry must parse as an integer, or new Integer
        // throws NumberFormatException. Ids for which createValidThingId returns null are dropped,
        // so "4,17" yields at most two IDs. The same parse-and-filter runs for columns 13 to 16
        // below.
        List<?> acceptedBy = ListTools.stringToList(Atomic.getString(rout[idx++]));
        m_acceptedBy = new ArrayList<IThingID>(acceptedBy.size());        
        
        for (int i=0;i<acceptedBy.size();i++)
        {
            Integer dbID = new Integer((String) acceptedBy.get(i));
            IThingID acceptedByID = Atomic.createValidThingId(dbID, mc);
            if (acceptedByID != null)
                m_acceptedBy.add(acceptedByID);
        }

        // Column 54 is parsed into plain Integers with no createValidThingId filter, so every
        // parsed entry is kept.
        List<?> contributedBy = ListTools.stringToList(Atomic.getString(rout[54]));
        m_contributedBy = new ArrayList(contributedBy.size());        
               
        for (int i=0;i<contributedBy.size();i++){
            m_contributedBy.add(new Integer((String) contributedBy.get(i)));            
        }
                
        m_lastAcceptedBy    = Atomic.createValidThingId(rout[idx++], mc);
        m_lastAcceptedDate  = Atomic.getDate(rout[idx++], null);
       
        List<?> assignedTo = ListTools.stringToList(Atomic.getString(rout[idx++]));
        m_assignedTo = new ArrayList<IThingID>(assignedTo.size());
        
        for (int i=0;i<assignedTo.size();i++)
        {
            Integer dbID = new Integer((String) assignedTo.get(i));
            IThingID assignedToID = Atomic.createValidThingId(dbID, mc);
            if (assignedToID != null)
                m_assignedTo.add(assignedToID);
        }
    
        List<?> delegatedTo = ListTools.stringToList(Atomic.getString(rout[idx++]));
        m_delegatedTo = new ArrayList<IThingID>(delegatedTo.size());
        for (int i=0;i<delegatedTo.size();i++)
        {
            Integer dbID = new Integer((String) delegatedTo.get(i));
            IThingID delegatedToID = Atomic.createValidThingId(dbID, mc);
            if (delegatedToID != null)
                m_delegatedTo.add(delegatedToID);
        }

        List<?> delegatedFrom = ListTools.stringToList(Atomic.getString(rout[idx++]));
        m_delegatedFrom= new ArrayList<IThingID>(delegatedFrom.size()); 
        for (int i=0;i<delegatedFrom.size();i++)
        {
            Integer dbID = new Integer((String) delegatedFrom.get(i));
            IThingID delegatedFromID = Atomic.createValidThingId(dbID, mc);
            if (delegatedFromID != null)
                m_delegatedFrom.add(delegatedFromID);
        }

        List<?> processedRules = ListTools.stringToList(Atomic.getString(rout[idx++]));
        m_processedRules= new ArrayList<IThingID>(processedRules.size()); 
        for (int i=0;i<processedRules.size();i++)
        {
            Integer dbID = new Integer((String) processedRules.get(i));
            IThingID processedRuleID = Atomic.createValidThingId(dbID, mc);
            if (processedRuleID != null)
                m_processedRules.add(processedRuleID);
        }
        
        // From here every read uses a fixed index, so the row must hold at least 61 columns, the
        // length of FIELD_TYPE_LIST.
        m_processInstanceID=Atomic.getString(rout[18]);
        m_rootProcessInstanceID=Atomic.getString(rout[60]);
        m_processModelID=Atomic.getString(rout[19]);
        m_processModelVersion=Atomic.getString(rout[20]);
        m_stepID=Atomic.getString(rout[21]);
        m_processIteration=Atomic.getInt(rout[22]);
        m_stepIteration=Atomic.getInt(rout[23]);
        m_auditContext=Atomic.getString(rout[24]);
        m_customTaskID=Atomic.getString(rout[25]);
        // Deserializes the attributes blob. A map saved by setAttributesValue comes back without
        // the _callbackData key.
        m_attributes = (Map)ObjectUtil.load((byte[])rout[26]);
        m_errorCode = Atomic.getString(rout[27]);
        m_errorMessage = Atomic.getString(rout[28]);
        m_parentTaskID = Atomic.getInt(rout[29]);
        m_collabProcessID = Atomic.getString(rout[30]);
        m_collabStepID = Atomic.getString(rout[31]);
        m_taskName=Atomic.getString(rout[33]);
        m_taskDescription=Atomic.getString(rout[34]);
        // Columns 43 to 53 feed the base class: the versioned flag, a state built from the suspend
        // and delete flags, and the creator (48), owner (53) and thing type (46).
        putIsVersioned(Atomic.getBoolean(rout[43]));
        putState(mc.getThingIDService().getState(Atomic.getBoolean(rout[44]), Atomic.getBoolean(rout[45])));
        putThingInfo(Atomic.createValidThingId(rout[48], mc), Atomic.createValidThingId(rout[53], mc),Atomic.getInt(rout[46]));
        
        // Set last, so an exception partway through leaves a previously false flag false, and the
        // next getter reloads.
        hasTaskInfo = true;
    }
    
    // Mark the task info as loaded and start with empty lists and attributes
    public void initialize()
    {
        // Getters then return these in-memory values instead of calling spTaskLoad, until
        // invalidate clears the flag or loadAll is set. Scalar fields keep their current values,
        // such as status 0 on a new object.
        hasTaskInfo         = true;
        
        m_assignedTo        = new ArrayList<IThingID>(1);
        m_delegatedTo       = new ArrayList<IThingID>(1);
        m_acceptedBy        = new ArrayList<IThingID>(1);
        m_contributedBy     = new ArrayList<Integer>(1);
        m_processedRules    = new ArrayList<IThingID>(1);
        m_attributes        = new HashMap<String, Object>(1);       
    }

    protected void loadTaskInfo() throws MetaException
    {
    	// once loaded, it is no longer necessary to auto-load.
        if(hasTaskInfo && !loadAll)
            return;
        
        // Outside a transaction, concurrent loads of this object are serialized on its monitor;
        // inside one, the load runs without that lock. The flag below is set only after
        // getTaskInfo returns, so a failed load is retried on the next call.
        if(DataManager.isInTran())
        {
            getTaskInfo();
        }
        else
        {
            synchronized(this)
            {
                getTaskInfo();
            }
        }
        hasTaskInfo = true;
    }

	/**
	 * Runs spTaskLoad with the database id and the FIELD_TYPE_LIST column types. The worker is
	 * closed by try-with-resources before the row is mapped, and a SQLException becomes
	 * MetaException. With no row, the lists and attributes are reset to empty and a MetaException
	 * naming the id is thrown, leaving hasTaskInfo as it was.
	 */
	private void getTaskInfo() throws ServerBusyException, DeadlockException, MetaException
	{
		Object[] rout = null;
		try
		{
		    try (ISqlWorker worker = DataManager.createWorker())
		    {
		        rout = worker.executeQueryProcOut("spTaskLoad",new Object[] {getDbID()},FIELD_TYPE_LIST);
		    }
		}
		catch(SQLException e)
		{
		    throw new MetaException(e);
		}
        
        if (rout != null)
            loadTaskInfo(rout);
        else
        {
            m_assignedTo        = new ArrayList<IThingID>(1);
            m_delegatedTo       = new ArrayList<IThingID>(1);
            m_acceptedBy        = new ArrayList<IThingID>(1);
            m_contributedBy        = new ArrayList<Integer>(1);
            m_processedRules    = new ArrayList<IThingID>(1);   
            m_attributes = new HashMap<String,Object>(1);
            throw new MetaException("TaskID: " + getDbID() + " can not be found");
        }
	}

    /**
     * Inside a transaction, a missing date info is created here for this thingID before the base
     * getter runs; outside one, the base getter alone decides.
     */
    protected ThingDateInfo getDateInfo()
    {
        if (DataManager.isInTran() && dateInfo == null)
        	dateInfo = new ThingDateInfo(thingID);
        return super.getDateInfo();
    }

    /**
     * Follows the same rule as getDateInfo, for the base info.
     */
    protected ThingBaseInfo getBaseInfo()
    {
        if (DataManager.isInTran() && baseInfo == null)
            baseInfo = new ThingBaseInfo(thingID);       	        	
        return super.getBaseInfo();
    }

    /**
     * Saves and asks the thing service to refresh this thing afterwards.
     */
    protected void saveTaskInfo() throws MetaException
    {
        saveTaskInfo(true);
    }

    /**
     * Snapshots the staged map under its lock, so the database call runs without holding it. Puts
     * made meanwhile land in m_changed and are sorted out by the identity check in _saveTaskInfo.
     * Outside a transaction, saves lock on the interned toString text, so objects with equal text
     * in this JVM save one at a time; inside a transaction no lock is taken.
     */
    protected void saveTaskInfo(boolean refreshRemoteCaches) throws MetaException
    {
        Map changed = new TreeMap();
        synchronized(m_changed)
        {
            changed = new TreeMap(m_changed);
        }
 
        if (DataManager.isInTran())
        {
            _saveTaskInfo(changed, refreshRemoteCaches);
        }
        else 
        { 
            synchronized(toString().intern())
            {
                _saveTaskInfo(changed, refreshRemoteCaches);
            } 
        }
    }
    
    /**
     * Sends the staged column map and the database id to spTaskAddUpdate. A return of
     * Integer.MIN_VALUE is reported as "task.update.nochange", and the staged changes are then
     * kept. On success the written entries not staged again since are removed. The cache refresh in finally runs
     * whether or not the update succeeded.
     */
    protected void _saveTaskInfo(Map changed, boolean refreshRemoteCaches) throws MetaException
    {
        try
        {
            try (ISqlWorker worker = DataManager.createWorker())
            {
                // The whole sorted map goes as one argument, so one call writes every staged
                // column, and an empty map is still sent.
                int returnValue = worker.executeUpdateProc("spTaskAddUpdate", new Object[] {changed, getDbID()}); 

                if(returnValue == Integer.MIN_VALUE)
                    throw new MetaException(TaskUi.class,"task.update.nochange",new Object[] {getDbID()});                    
                
                synchronized (m_changed)
                { 
                    for (Object o : changed.entrySet())
                    {
                        Map.Entry e = (Map.Entry) o;
                        // Compares by identity: an entry is removed only if the map still holds
                        // the very object that was written. For example, if setStatus(2) is being
                        // saved and another thread calls setStatus(3) before this loop, the newer
                        // Integer stays staged for the next save.
                        if (m_changed.get(e.getKey()) == e.getValue())
                            m_changed.remove(e.getKey());
                    }
                }
            }
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
        finally
        {
        	if( refreshRemoteCaches)
        	{
	        	mc.getThingService().refreshThing(thingID, false);
        	}
        	// The trace reads fields without loading, so it shows whatever is currently in memory.
        	if( logger.isTraceEnabled())
        		logger.trace("saveTaskInfo "+getThingID().getDbID()+" description: "+m_taskDescription+" name: "+m_taskName+" version: "+m_versionNumber);
        }
    }

    public IThingID copy(IThingID idParent, IThingID idOwner, IMetaContext mc) throws MetaException
    {
        throw new MetaException("Task objects may not be copied");
    }
    
    protected Object clone() throws CloneNotSupportedException 
    {
        // just copy the thing info
        return super.clone();
    }
    
    /**
     * Joins database ids with commas and no trailing separator; for example, ids 12, 40 and 7 give
     * "12,40,7". A null or empty list gives "", and a null element would throw at getDbID.
     */
    private String thingIDListToString(List<IThingID> list)
    {
        if (list == null)
            return "";
        StringBuffer b = new StringBuffer();
        for (int i=0;i<list.size();i++)
        {
            IThingID id = list.get(i);
            b.append(id.getDbID());
            if (i < list.size() - 1)
                b.append(",");
        }
        return b.toString();
    }

    /**
     * Clears both load flags after the base invalidation, so the next getter queries again.
     * Entries staged in m_changed are kept and still sent by a later save.
     */
    protected void invalidate()
    {
        super.invalidate();
        hasTaskInfo = false;
        hasCallbackData = false;
    }

    /**
     * Saves the base info first, then the task columns only when something is staged. A call with
     * nothing staged makes no spTaskAddUpdate call.
     */
    public void saveExtendedInfo() throws MetaException
    {
        super.saveExtendedInfo();
        // if anything is pending, then save
        if (m_changed != null && !m_changed.isEmpty())
        {
            saveTaskInfo();
        }
    }

    /**
     * Loads the base info, then the task row. The second step returns at once if the task info is
     * already loaded and loadAll is false.
     */
    public void loadExtendedInfo() throws MetaException
    {
        super.loadExtendedInfo();
        loadTaskInfo();
    }

    
    public int getState() 
    { 
        try
        {
            // Loading first lets loadTaskInfo(Object[]) refresh the base state from the suspend
            // and delete columns. Both paths then return the base state.
            loadTaskInfo();
        }
        // fall back to the base state if the task info cannot be loaded
        catch (MetaException me)
        {
            return super.getState();
        }
        return super.getState(); 
    }

    public String getTaskName() throws MetaException
   {
        loadTaskInfo();
        return m_taskName;
    }

	public void setTaskNameValue(String taskName) throws MetaException
    	{
        m_taskName = taskName;
        put("taskName", taskName);
    }
    
          // set and get MANDATORY FLAG
    public void setIsMandatory(Integer isMandatory) throws MetaException
    {
        loadTaskInfo();
        setIsMandatoryValue(isMandatory);
        saveTaskInfo();
    }

    /**
     * Returns the int field boxed, so the result is never null.
     */
    public Integer getIsMandatory() throws MetaException
    {
        loadTaskInfo();
        return  m_isMandatory ;
    }    
    /**
     * isMandatory is unboxed into an int field, so a null argument throws NullPointerException.
     * The Integer object itself is what gets staged.
     */
    public void setIsMandatoryValue(Integer isMandatory) throws MetaException
    {
        m_isMandatory = isMandatory;
        put("isMandatory", isMandatory);
    }

    // set and get  VOTABLE FLAG
    public Integer getIsVotable() throws MetaException
    {
        loadTaskInfo();
        return  m_isVotable ;
    }    
    /**
     * Like setIsMandatoryValue, this unboxes into an int field, so a null argument throws
     * NullPointerException.
     */
    public void setIsVotableValue(Integer isVotable) throws MetaException
    {
        m_isVotable = isVotable;
        put("isVotable", isVotable);
    }
    
    // set and get contributor votes table name
    public String getTaskVotingTable() throws MetaException
    {
        loadTaskInfo();
        return  m_taskVotingTable ;
    }
    
    /**
     * Only stages the value, without loading first or saving; it reaches the database with the
     * next save, such as one from another setter or saveExtendedInfo. Call it after the task info
     * is loaded, or a later first load replaces the field with the stored value, though the staged
     * entry is still sent.
     */
    public void setTaskVotingTable(String taskVotingTable) throws MetaException
    {
        m_taskVotingTable = taskVotingTable;
        put("taskVotingTable", taskVotingTable);
    }
    
    //set and get task schedule date
    public void setTaskScheduleDate(Date taskScheduleDate) throws MetaException
    {
        loadTaskInfo();
        setTaskScheduleDateValue(taskScheduleDate);
        saveTaskInfo();
    }
    
    public Date getTaskScheduleDate() throws MetaException
    {
        loadTaskInfo();
        return  m_taskScheduleDate;
    }
   
    /**
     * taskScheduleDate must not be null; it is staged as epoch milliseconds in a Long.
     */
    public void setTaskScheduleDateValue(Date taskScheduleDate) throws MetaException
    {
        m_taskScheduleDate = taskScheduleDate;
        put("taskScheduleDate", new Long(taskScheduleDate.getTime()));
    }    
   
    public void setTaskName(String taskName) throws MetaException
    {
        loadTaskInfo();
        setTaskNameValue(taskName);
        saveTaskInfo();
    }

    public String getTaskDescription() throws MetaException
    {
        loadTaskInfo();
        return m_taskDescription;
    }

    public void setTaskDescriptionValue(String taskDescription) throws MetaException
    {
        m_taskDescription = taskDescription;
        put("taskDescription", taskDescription);
    }

    public void setTaskDescription(String taskDescription) throws MetaException
    {
        loadTaskInfo();
        setTaskDescriptionValue(taskDescription);
        saveTaskInfo();
    }

     //set ChildTaskCount
    
    public void setChildTaskCountValue(int childTaskCount) throws MetaException
    {
        m_childTaskCount = childTaskCount;
        put("childTaskCount", childTaskCount);
    }
    
    public void setChildTaskCount (int childTaskCount) throws MetaException
    {
        loadTaskInfo();
        setChildTaskCountValue(childTaskCount);
        saveTaskInfo();
    }
    
    public int getChildTaskCount() throws MetaException
    {
        loadTaskInfo();
        return m_childTaskCount;
    }

    public void evictCallback()
    {
        
    }
    
    public void refreshCallback()
    {
        super.refreshCallback();
        // when task changes are received, flush the task data cache
        TaskHelper.getTaskService().flushTaskDataCache(getThingID());
    }
    
    protected void put(Object key, Object value)
    {
        // The map is already synchronized. Taking its monitor explicitly pairs this put with the
        // snapshot and the removal in the save methods.
        synchronized(m_changed)
        {
            // A second put for the same column replaces the first, so only the last staged value
            // is written. Keys are column-name Strings, which keeps them mutually comparable in
            // the TreeMap.
            m_changed.put(key,value);
        }
    }
}
