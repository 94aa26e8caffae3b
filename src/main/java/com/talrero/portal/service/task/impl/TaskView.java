/*
 * Captures a task's state once, at construction, and serves it read-only through the ITask
 * getters. Each constructor gets a TaskThing in one of four ways: from a result-set row, from a
 * thing ID, as a ready thing, or through another task's URI. It sets the task URI and then calls
 * copyFromThing, which copies scalar values and dates and wraps lists and attributes in
 * unmodifiable views or empty collections. The name getters resolve URIs to display names through
 * the mechanics manager on every call, and getPendingUpdates asks the pending-update manager live.
 * A static list of bean property names drives getProperties and toString, and equals compares most
 * copied fields field by field.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Read-only snapshot of a task.
 */
public class TaskView implements ITask {
	/**
	 * Set by every constructor before copyFromThing runs, because copyFromThing never assigns it;
	 * getTaskID and getPendingUpdates key on it.
	 */
	protected IURI m_taskURI = null;
	protected String m_name = null;
	protected String m_description = null;
	protected IURI m_taskDefinitionURI = null;
	/**
	 * The -1 is a placeholder only, since every constructor ends in copyFromThing, which
	 * overwrites it with the thing's status.
	 */
	protected int m_status = -1;
	protected Date m_createdDate = null;
	protected IURI m_createdBy = null;
	protected Date m_lastModifiedDate = null;
	protected IURI m_lastModifiedBy = null;
	protected int m_priority = 0;
	protected int m_versionNumber = 0;
	/**
	 * After copyFromThing, this and every other list field holds either an unmodifiable view of
	 * the thing's list or the shared empty list, never null.
	 */
	protected List<IURI> m_acceptedByList = null;
	/**
	 * Holds Integer values, unlike the principal lists beside it, which hold URIs.
	 */
	protected List<Integer> m_contributedByList = null;
	protected IURI m_lastAcceptedBy = null;
	protected Date m_lastAcceptedDate = null;
	protected List<IURI> m_assignedToList = null;
	protected List<IURI> m_delegatedToList = null;
	protected List<IURI> m_delegatedFromList = null;
	protected List<IThingID> m_processedRulesList = null;
	protected Date m_expireDate = null;
	/**
	 * Copied from the thing and compared in equals, but getPendingUpdates does not read it.
	 */
	protected int m_pendingUpdates = 0;
	protected String m_processInstanceID = null;
	protected String m_rootProcessInstanceID = null;
	protected String m_processModelID = null;
	protected String m_processModelVersion = null;
	protected String m_stepID = null;
	protected int m_stepIteration = 0;
	protected int m_processIteration = 0;
	protected String m_auditContext = null;
	protected String m_customTaskID = null;
	protected Map<String, Object> m_attributes = null;
	protected String m_errorCode = null;
	protected String m_errorMessage = null;
	protected String m_collaborationProcessID = null;
	protected String m_collaborationStepID = null;
	protected int m_parentTaskID = 0;
	/**
	 * Derived in copyFromThing from m_childTaskCount rather than read from the thing.
	 */
	protected boolean m_childTasks = false;
    protected int m_childTaskCount = 0;
	protected int m_isMandatory = 0;

	protected int m_isVotable = 0;
	protected Date m_taskScheduleDate = null;
	/**
	 * The empty default is replaced by whatever the thing returns, which may be null.
	 */
	protected String m_taskVotingTable = "";

	/**
	 * This constructor is used for querying and fetching tasks at once
	 */
	public TaskView(ISqlWorker worker, ResultSet rs) throws PortalException {
		try {
			// Reads one row using the thing's own field type list, so the indexes into record
			// follow TaskThing.FIELD_TYPE_LIST; index 2 must hold the task database ID as an
			// Integer, or the cast throws ClassCastException.
			Object[] record = BaseStoredProcedure.getRecord(worker, rs, TaskThing.FIELD_TYPE_LIST);
			int taskID = ((Integer) record[2]).intValue();

			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext mc = mm.getDefaultContext();
			// The thing ID is resolved in the meta manager's default context, not in a
			// caller-supplied one.
			m_taskURI = Atomic.createValidThingId(taskID, mc);

			// Build the thing directly from the fetched record.
			TaskThing taskThing = new TaskThing((IThingID) m_taskURI);
			taskThing.loadTaskInfo(record);
			// Must follow loadTaskInfo; copying first would fill the view from a thing that has
			// not been loaded yet.
			copyFromThing(taskThing);
		} catch (SQLException se) {
			// Wrapped so callers only have to handle PortalException, whichever constructor they
			// use.
			throw new PortalException(se);
		}
	}

	public TaskView(IURI taskURI) throws PortalException {
		m_taskURI = taskURI;
		// The URI must be an IThingID whose thing is a TaskThing; otherwise one of these two casts
		// throws ClassCastException.
		IThingID taskID = (IThingID) taskURI;
		TaskThing taskThing = (TaskThing) taskID.getThing();
		copyFromThing(taskThing);
	}

	public TaskView(TaskThing taskThing) throws PortalException {
		// The URI comes from the thing's own ID, so the view always points at the thing it was
		// copied from.
		m_taskURI = taskThing.getThingID();
		copyFromThing(taskThing);
	}

	public TaskView(ITask task) throws PortalException {
		// Goes back through the task's URI, so the view copies the underlying thing rather than
		// the values the given task's getters would return.
		this(task.getURI());
	}

	/**
	 * Each element of the split string is parsed as an Integer, and a non-numeric element throws
	 * NumberFormatException and aborts the whole call. IDs for which createValidThingId returns
	 * null are dropped, so the result can be shorter than the input.
	 */
	protected List<IURI> getUriListFromString(String value, IMetaContext mc) {
		List<String> list = ListTools.stringToList(value);
		ArrayList<IURI> result = new ArrayList<IURI>(list.size());
		for (int i = 0; i < list.size(); i++) {
			Integer dbID = new Integer(list.get(i));
			IThingID thingID = Atomic.createValidThingId(dbID, mc);
			if (thingID != null) {
				result.add(thingID);
			}
		}
		return result;
	}

	/**
	 * Scalars are copied as values. Dates are copied into new Date objects, and collections are
	 * wrapped, so callers of this view cannot modify the thing through it.
	 */
	protected void copyFromThing(TaskThing taskThing) throws PortalException {
		m_name = taskThing.getTaskName();
		m_description = taskThing.getTaskDescription();
		m_taskDefinitionURI = taskThing.getTaskDefinitionID();
		m_status = taskThing.getStatus();
		// A fresh Date keeps later changes to the thing's Date object out of this view, and a null
		// date stays null.
		m_createdDate = (taskThing.getCreatedDate() != null) ? new Date(taskThing.getCreatedDate().getTime()) : null;
		m_createdBy = taskThing.getCreatedBy();
		m_lastModifiedDate = (taskThing.getLastUpdatedDate() != null) ? new Date(taskThing.getLastUpdatedDate()
				.getTime()) : null;
		m_lastModifiedBy = taskThing.getLastUpdatedBy();
		m_priority = taskThing.getPriority();
		m_versionNumber = taskThing.getVersionNumber();
		m_childTaskCount = taskThing.getChildTaskCount();
		m_isMandatory = taskThing.getIsMandatory();
		m_isVotable = taskThing.getIsVotable();
		m_taskScheduleDate = (taskThing.getTaskScheduleDate() != null) ? new Date(taskThing.getTaskScheduleDate()
				.getTime()) : null;
		m_taskVotingTable = taskThing.getTaskVotingTable();

		// For example, a count of 3 gives true, while 0 or any negative count gives false.
		m_childTasks = (m_childTaskCount > 0);
		// Set/Get lists
		List<IThingID> acceptedByList = taskThing.getAcceptedByList();
		if (acceptedByList == null) {
			// The shared raw empty list is assigned without a type check; it is immutable, so it
			// needs no wrapping.
			m_acceptedByList = Collections.EMPTY_LIST;
		} else {
			// unmodifiableList returns a view, so callers cannot change the list, but changes made
			// through the thing's own list still show through here.
			m_acceptedByList = Collections.unmodifiableList(acceptedByList);
		}

		List<Integer> contributedByList = taskThing.getContributedByList();
		if (contributedByList == null) {
			m_contributedByList = Collections.EMPTY_LIST;
		} else {
			m_contributedByList = Collections.unmodifiableList(contributedByList);
		}

		m_lastAcceptedBy = taskThing.getLastAcceptedBy();
		m_lastAcceptedDate = (taskThing.getLastAcceptedDate() != null) ? new Date(taskThing.getLastAcceptedDate()
				.getTime()) : null;

		List<IThingID> assignedToList = taskThing.getAssignedToList();
		if (assignedToList == null) {
			m_assignedToList = Collections.EMPTY_LIST;
		} else {
			m_assignedToList = Collections.unmodifiableList(assignedToList);
		}

		List<IThingID> delegatedToList = taskThing.getDelegatedToList();

		if (delegatedToList == null) {
			m_delegatedToList = Collections.EMPTY_LIST;
		} else {
			m_delegatedToList = Collections.unmodifiableList(delegatedToList);
		}

		List<IThingID> delegatedFromList = taskThing.getDelegatedFromList();
		if (delegatedFromList == null) {
			m_delegatedFromList = Collections.EMPTY_LIST;
		} else {
			m_delegatedFromList = Collections.unmodifiableList(delegatedFromList);
		}

		List<IThingID> processedRulesList = taskThing.getProcessedRulesList();
		if (processedRulesList == null) {
			m_processedRulesList = Collections.EMPTY_LIST;
		} else {
			m_processedRulesList = Collections.unmodifiableList(processedRulesList);
		}

		m_expireDate = taskThing.getExpireDate();
		m_pendingUpdates = taskThing.getPendingUpdates();
		m_processInstanceID = taskThing.getProcessInstanceID();
		m_rootProcessInstanceID = taskThing.getRootProcessInstanceID();
		m_processModelID = taskThing.getProcessModelID();
		m_processModelVersion = taskThing.getProcessModelVersion();
		m_stepID = taskThing.getStepID();
		m_processIteration = taskThing.getProcessIteration();
		m_stepIteration = taskThing.getStepIteration();
		m_auditContext = taskThing.getAuditContext();
		m_customTaskID = taskThing.getCustomTaskID();

		Map<String, Object> attrs = taskThing.getAttributes();
		// Same pattern as the lists: a read-only view of the thing's map, or the shared empty map
		// when the thing has none.
		m_attributes = (attrs != null) ? Collections.unmodifiableMap(attrs) : Collections.EMPTY_MAP;

		m_errorCode = taskThing.getErrorCode();
		m_errorMessage = taskThing.getErrorMessage();
		m_collaborationProcessID = taskThing.getCollaborationProcessID();
		m_collaborationStepID = taskThing.getCollaborationStepID();
		m_parentTaskID = taskThing.getParentTaskID();
	}

	/**
	 * Static and filled once, when the class initializes; every instance shares this one
	 * collection.
	 */
	static Collection<String> propertyNames = new ArrayList<String>();
	private static final long serialVersionUID = -2089233675614397924L;
	
	static {
		// One name is collected per property descriptor that ObjectUtil reports for TaskView
		// itself, so adding a getter to this class adds a property.
		PropertyDescriptor[] pd = ObjectUtil.getPropertyDescriptors(TaskView.class);
		for (int i = 0; i < pd.length; ++i) {
			propertyNames.add(pd[i].getName());
		}
		// These names are taken out so that getProperties does not report them as task properties.
		propertyNames.remove("properties");
		propertyNames.remove("class");
		propertyNames.remove("propertyNames");
	}

	public IURI getURI() throws PortalException {
		return m_taskURI;
	}

	public String getName() throws PortalException {
		return m_name;
	}

	public Date getTaskScheduleDate() throws PortalException {
		return m_taskScheduleDate;
	}

	/**
	 * The int field is autoboxed, so this never returns null.
	 */
	public Integer getIsMandatory() throws PortalException {
		return m_isMandatory;
	}

	public Integer getIsVotable() throws PortalException {
		return m_isVotable;
	}

	public String getTaskVotingTable() throws PortalException {
		return m_taskVotingTable;
	}

	public String getTaskID() throws PortalException {
		// Re-acquires the URI from its string form and casts it to IThingID, so a URI that does
		// not resolve to a thing ID throws ClassCastException. For example, a database ID of 42
		// returns "42".
		IThingID taskThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
				this.getURI().toString());
		return taskThingID.getDbID().toString();
	}

	public String getDescription() throws PortalException {
		return m_description;
	}

	public IURI getLastAcceptedBy() throws PortalException {
		return m_lastAcceptedBy;
	}

	public Date getLastAcceptedDate() throws PortalException {
		return m_lastAcceptedDate;
	}

	public Object getProperty(String name) throws PortalException {
		// A null name throws NullPointerException here. "taskURL" is answered directly with the
		// URI's string, and every other name is read reflectively through ObjectUtil.
		if (name.equals("taskURL")) {
			return this.getURI().toString();
		}
		return ObjectUtil.getProperty(this, name);
	}

	public Map<String, Object> getProperties() throws PortalException {
		// Calls getProperty once per collected name, so the name-type properties trigger
		// display-name lookups, and any PortalException aborts the whole map.
		Map<String, Object> result = new HashMap<String, Object>(propertyNames.size());
		Iterator<String> it = propertyNames.iterator();
		while (it.hasNext()) {
			String propName = it.next();
			Object propValue = getProperty(propName);
			result.put(propName, propValue);
		}
		return result;
	}

	public Collection<String> getPropertyNames() throws PortalException {
		// Returns the shared static collection itself, not a copy, so a caller that modifies it
		// changes what getProperties and toString report for every instance.
		return propertyNames;
	}

	public IURI getTaskDefinitionURI() {
		return m_taskDefinitionURI;
	}

	public String getTaskDefinitionName() {
		// Resolved on each call through getDisplayName, so nothing about the name is cached in
		// this view.
		return getDisplayName(getTaskDefinitionURI());
	}

	public int getStatus() {
		return m_status;
	}

	public String getStatusName() {
		// The numeric status is mapped to its display text by TaskHelper on each call.
		return TaskHelper.getStatusDisplayName(getStatus());
	}

	public Date getCreatedDate() {
		return m_createdDate;
	}

	public IURI getCreatedBy() {
		return m_createdBy;
	}

	public String getCreatedByName() {
		return getDisplayName(getCreatedBy());
	}

	public Date getLastModifiedDate() {
		return m_lastModifiedDate;
	}

	public IURI getLastModifiedBy() {
		return m_lastModifiedBy;
	}

	public String getLastModifiedByName() {
		return getDisplayName(getLastModifiedBy());
	}

	public int getPriority() {
		return m_priority;
	}

	public String getPriorityName() {
		return TaskHelper.getPriorityDisplayName(getPriority());
	}

	public int getVersionNumber() {
		return m_versionNumber;
	}

	public List<IURI> getAcceptedByList() {
		return m_acceptedByList;
	}

	public List<Integer> getContributedByList() {
		return m_contributedByList;
	}

	public List<IURI> getAssignedToList() {
		return m_assignedToList;
	}

	public List<IURI> getDelegatedToList() {
		return m_delegatedToList;
	}

	public List<IURI> getDelegatedFromList() {
		return m_delegatedFromList;
	}

	public Date getExpireDate() throws PortalException {
		return m_expireDate;
	}

	public int getProcessIteration() throws PortalException {
		return m_processIteration;
	}

	public String getProcessModelVersion() throws PortalException {
		return m_processModelVersion;
	}

	public int getStepIteration() throws PortalException {
		return m_stepIteration;
	}

	public String getAcceptedByURI() {
		List<IURI> acceptedByList = getAcceptedByList();
		// Only the first accepted principal is reported, and an empty list gives null; the list is
		// never null after copyFromThing, so size() is safe.
		return (acceptedByList.size() > 0) ? acceptedByList.get(0).toString() : null;
	}

	public String getAcceptedByName() {
		List<IURI> acceptedByList = getAcceptedByList();
		return (acceptedByList.size() > 0) ? getDisplayName(acceptedByList.get(0)) : null;
	}

	public String getAcceptedByCSV() {
		// Each principal's display name is resolved one by one and then joined by
		// ListTools.listToString. A principal whose lookup fails contributes its exception text
		// instead of a name.
		List<String> nameList = new ArrayList<String>();
		List<IURI> list = getAcceptedByList();
		if (list != null) {
			Iterator<IURI> listIter = list.iterator();
			while ((listIter != null) && listIter.hasNext()) {
				IURI principal = listIter.next();
				nameList.add(getDisplayName(principal));
			}
		}
		return (ListTools.listToString(nameList));
	}

	public String getAssignedToURI() {
		// Same first-entry rule as getAcceptedByURI, applied to the assigned principals.
		List<IURI> list = getAssignedToList();
		return (list.size() > 0) ? list.get(0).toString() : null;
	}

	public String getAssignedToName() {
		List<IURI> list = getAssignedToList();
		return (list.size() > 0) ? getDisplayName(list.get(0)) : null;
	}

	public String getAssignedToCSV() {
		List<String> nameList = new ArrayList<String>();
		List<IURI> list = getAssignedToList();
		if (list != null) {
			Iterator<IURI> listIter = list.iterator();
			while ((listIter != null) && listIter.hasNext()) {
				IURI principal = listIter.next();
				nameList.add(getDisplayName(principal));
			}
		}
		return (ListTools.listToString(nameList));
	}

	public List<IThingID> getProcessedRulesList() throws PortalException {
		return m_processedRulesList;
	}

	public int getPendingUpdates() {
		// Asks the pending-update manager by URI at call time, so the 1 or 0 returned can differ
		// from m_pendingUpdates, which was copied at construction.
		return TaskPendingUpdateManager.getInstance().isTaskPending(m_taskURI) ? 1 : 0;
	}

	public String getAuditContext() throws PortalException {
		return m_auditContext;
	}

	public String getCustomTaskID() throws PortalException {
		return m_customTaskID;
	}

	public String getProcessInstanceID() throws PortalException {
		return m_processInstanceID;
	}

	public String getRootProcessInstanceID() throws PortalException {
		return m_rootProcessInstanceID;
	}

	public String getProcessModelID() throws PortalException {
		return m_processModelID;
	}

	public String getStepID() throws PortalException {
		return m_stepID;
	}

	public String toString() {
		try {
			// Builds the full property map, with its display-name lookups, on each call. If any
			// property read throws PortalException, it falls back to Object's identity string.
			return getProperties().toString();
		} catch (PortalException e) {
			// Not enough information to generate full data.
			// Just return super class string.
			return super.toString();
		}
	}

	public Map<String, Object> getAttributes() throws PortalException {
		return m_attributes;
	}

	public String getErrorCode() throws PortalException {
		return m_errorCode;
	}

	public String getErrorMessage() throws PortalException {
		return m_errorMessage;
	}

	public String getCollaborationProcessID() throws PortalException {
		return m_collaborationProcessID;
	}

	public String getCollaborationStepID() throws PortalException {
		return m_collaborationStepID;
	}

	public int getParentTaskID() throws PortalException {
		return m_parentTaskID;
	}

	public String getDisplayName(IURI uri) {
		// A null URI gives null without any lookup.
		if (uri == null) {
			return null;
		}
		try {
			IMechanicsManager mm = PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			// Finds the mechanics responsible for the URI, which must be an IViewableMechanics or
			// the cast throws ClassCastException, then reads the "name" list property from its
			// view.
			IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(uri);
			IView view = vm.view(uri);
			return vm.getListProperty(view, "name");
		} catch (PortalException ex) {
			// The exception's text is returned as the display name instead of being thrown, so the
			// name and CSV getters never throw PortalException.
			return ex.toString();
		}
	}

	public boolean hasChildTasks() throws PortalException {
		return m_childTasks;
	}

	public int getChildTaskCount() throws PortalException {
		return m_childTaskCount;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a plain TaskView.
	 * Each field is compared null-safely. Lists compare element by element in order, and Dates
	 * compare by millisecond time. The fields m_rootProcessInstanceID, m_childTaskCount,
	 * m_childTasks, m_isMandatory, m_isVotable, m_taskScheduleDate and m_taskVotingTable take no
	 * part.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TaskView other = (TaskView) obj;
		if (m_acceptedByList == null) {
			if (other.m_acceptedByList != null) {
				return false;
			}
		} else if (!m_acceptedByList.equals(other.m_acceptedByList)) {
			return false;
		}
		if (m_assignedToList == null) {
			if (other.m_assignedToList != null) {
				return false;
			}
		} else if (!m_assignedToList.equals(other.m_assignedToList)) {
			return false;
		}
		if (m_contributedByList == null) {
			if (other.m_contributedByList != null) {
				return false;
			}
		} else if (!m_contributedByList.equals(other.m_contributedByList)) {
			return false;
		}
		if (m_attributes == null) {
			if (other.m_attributes != null) {
				return false;
			}
		} else if (!m_attributes.equals(other.m_attributes)) {
			return false;
		}
		if (m_auditContext == null) {
			if (other.m_auditContext != null) {
				return false;
			}
		} else if (!m_auditContext.equals(other.m_auditContext)) {
			return false;
		}
		if (m_collaborationProcessID == null) {
			if (other.m_collaborationProcessID != null) {
				return false;
			}
		} else if (!m_collaborationProcessID.equals(other.m_collaborationProcessID)) {
			return false;
		}
		if (m_collaborationStepID == null) {
			if (other.m_collaborationStepID != null) {
				return false;
			}
		} else if (!m_collaborationStepID.equals(other.m_collaborationStepID)) {
			return false;
		}
		if (m_createdBy == null) {
			if (other.m_createdBy != null) {
				return false;
			}
		} else if (!m_createdBy.equals(other.m_createdBy)) {
			return false;
		}
		if (m_createdDate == null) {
			if (other.m_createdDate != null) {
				return false;
			}
		} else if (!m_createdDate.equals(other.m_createdDate)) {
			return false;
		}
		if (m_customTaskID == null) {
			if (other.m_customTaskID != null) {
				return false;
			}
		} else if (!m_customTaskID.equals(other.m_customTaskID)) {
			return false;
		}
		if (m_delegatedFromList == null) {
			if (other.m_delegatedFromList != null) {
				return false;
			}
		} else if (!m_delegatedFromList.equals(other.m_delegatedFromList)) {
			return false;
		}
		if (m_delegatedToList == null) {
			if (other.m_delegatedToList != null) {
				return false;
			}
		} else if (!m_delegatedToList.equals(other.m_delegatedToList)) {
			return false;
		}
		if (m_description == null) {
			if (other.m_description != null) {
				return false;
			}
		} else if (!m_description.equals(other.m_description)) {
			return false;
		}
		if (m_errorCode == null) {
			if (other.m_errorCode != null) {
				return false;
			}
		} else if (!m_errorCode.equals(other.m_errorCode)) {
			return false;
		}
		if (m_errorMessage == null) {
			if (other.m_errorMessage != null) {
				return false;
			}
		} else if (!m_errorMessage.equals(other.m_errorMessage)) {
			return false;
		}
		if (m_expireDate == null) {
			if (other.m_expireDate != null) {
				return false;
			}
		} else if (!m_expireDate.equals(other.m_expireDate)) {
			return false;
		}
		if (m_lastAcceptedBy == null) {
			if (other.m_lastAcceptedBy != null) {
				return false;
			}
		} else if (!m_lastAcceptedBy.equals(other.m_lastAcceptedBy)) {
			return false;
		}
		if (m_lastAcceptedDate == null) {
			if (other.m_lastAcceptedDate != null) {
				return false;
			}
		} else if (!m_lastAcceptedDate.equals(other.m_lastAcceptedDate)) {
			return false;
		}
		if (m_lastModifiedBy == null) {
			if (other.m_lastModifiedBy != null) {
				return false;
			}
		} else if (!m_lastModifiedBy.equals(other.m_lastModifiedBy)) {
			return false;
		}
		if (m_lastModifiedDate == null) {
			if (other.m_lastModifiedDate != null) {
				return false;
			}
		} else if (!m_lastModifiedDate.equals(other.m_lastModifiedDate)) {
			return false;
		}
		if (m_name == null) {
			if (other.m_name != null) {
				return false;
			}
		} else if (!m_name.equals(other.m_name)) {
			return false;
		}
		// The primitive fields are compared by value directly, with no null handling needed.
		if (m_parentTaskID != other.m_parentTaskID) {
			return false;
		}
		if (m_pendingUpdates != other.m_pendingUpdates) {
			return false;
		}
		if (m_priority != other.m_priority) {
			return false;
		}
		if (m_processInstanceID == null) {
			if (other.m_processInstanceID != null) {
				return false;
			}
		} else if (!m_processInstanceID.equals(other.m_processInstanceID)) {
			return false;
		}
		if (m_processIteration != other.m_processIteration) {
			return false;
		}
		if (m_processModelID == null) {
			if (other.m_processModelID != null) {
				return false;
			}
		} else if (!m_processModelID.equals(other.m_processModelID)) {
			return false;
		}
		if (m_processModelVersion == null) {
			if (other.m_processModelVersion != null) {
				return false;
			}
		} else if (!m_processModelVersion.equals(other.m_processModelVersion)) {
			return false;
		}
		if (m_processedRulesList == null) {
			if (other.m_processedRulesList != null) {
				return false;
			}
		} else if (!m_processedRulesList.equals(other.m_processedRulesList)) {
			return false;
		}
		if (m_status != other.m_status) {
			return false;
		}
		if (m_stepID == null) {
			if (other.m_stepID != null) {
				return false;
			}
		} else if (!m_stepID.equals(other.m_stepID)) {
			return false;
		}
		if (m_stepIteration != other.m_stepIteration) {
			return false;
		}
		if (m_taskDefinitionURI == null) {
			if (other.m_taskDefinitionURI != null) {
				return false;
			}
		} else if (!m_taskDefinitionURI.equals(other.m_taskDefinitionURI)) {
			return false;
		}
		// Two views of the same task taken at different times can differ on any field above, even
		// though m_taskURI matches.
		if (m_taskURI == null) {
			if (other.m_taskURI != null) {
				return false;
			}
		} else if (!m_taskURI.equals(other.m_taskURI)) {
			return false;
		}
		if (m_versionNumber != other.m_versionNumber) {
			return false;
		}

		return true;
	}

	/**
	 * Built only from fields that equals compares, so equal views share a hash code.
	 */
	public int hashCode() {
		// For example, a null URI, version 3 and status 2 give 31, then 31 * 31 + 3 = 964, then 31
		// * 964 + 2 = 29886.
		int result = 31 + ((m_taskURI == null) ? 0 : m_taskURI.hashCode());
		result = 31 * result + m_versionNumber;
		result = 31 * result + m_status;
		return result;
	}

}
