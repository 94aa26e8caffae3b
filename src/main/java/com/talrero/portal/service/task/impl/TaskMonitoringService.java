/*
 * Turns task state changes and arbitrary key/value maps into analytics events and forwards them to
 * a monitoring data collector on a background thread. publishTaskEvent and publishGenericEvent
 * build Event objects and put them on the shared BufferingQueue. Publishing only proceeds when the
 * broker URL system property is set; the private init() checks this, re-reads the KPI settings
 * from system properties and starts the worker thread if none exists yet. The worker (run) takes
 * events from the queue once getMapi yields a connection built from brokerURL, and setBrokerURL
 * discards that cached connection when the URL changes. pushConfiguration publishes dimension,
 * hierarchy, event map and KPI definitions through the same connection.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.common.mapi.Event;
import com.talrero.common.mapi.IMonitorDataCollector;
import com.talrero.common.mapi.KeyValuePair;
import com.talrero.optimize.management.Mapi;
import com.talrero.optimize.management.intf.IMetadataPublisher;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskMonitoringService;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.impl.EndpointsConfiguration;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.BufferingQueue;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskMonitoringService extends BaseComponent implements
		ITaskMonitoringService, Runnable {

	private Logger	logger			= LoggerFactory.getLogger(getClass());

	/**
	 * Name given to every event built by produceTaskEvents.
	 */
	public static String	EVENT_NAME					="Task Metrics";

	/**
	 * System property holding the broker URL; while it is empty the private init() returns false
	 * and nothing is published.
	 */
	public static final String	MAPI_JMS_PROVIDER_URL	= "mapi.jms.provider.url";

	/**
	 * Keys of the dimension pairs in each task event; user, assignee, model, model step,
	 * operation, task type, task, process and step fill slots 0 to 8 of the 24-entry array.
	 */
	static public String	DIMESION_MODEL_ID		= "ModelId";

	static public String	DIMESION_MODEL_STEP_ID	= "ModelStepId";

	static public String	DIMESION_TASK_TYPE		= "TaskType";

	static public String	DIMESION_USER			= "User";

	static public String	DIMESION_ASSIGNEE		= "Assignee";
	
	static public String DIMESION_OPERATION="Operation";

	static public String	DIMESION_TASKID	= "TaskId";

	static public String	DIMESION_PROCESSID	= "ProcessId";

	static public String	DIMESION_STEPID	= "StepId";
	
	/**
	 * Fact that is "1" on every task event; each count fact below is "1" only for its matching
	 * operation and null otherwise.
	 */
	static public String	FACT_COUNT				= "Count";
	
	static public String	FACT_COMPLETED_COUNT		= "CompletedCount";
	
	static public String	FACT_QUEUED_COUNT		= "QueuedCount";
	
	static public String	FACT_ACCEPTED_COUNT		= "AcceptedCount";
	
	static public String	FACT_RELEASED_COUNT		= "ReleasedCount";
	
	static public String	FACT_REASSIGNED_COUNT		= "ReassignedCount";

	static public String	FACT_CANCELLED_COUNT		= "CancelledCount";	
	
	static public String	FACT_FAILED_COUNT		= "FailedCount";
	
	static public String	FACT_EXPIRED_COUNT		= "ExpiredCount";
	
	/**
	 * Time facts are whole minutes, truncated by integer division.
	 */
	static public String	FACT_TOTAL_TIME		= "TotalTime";

	static public String	FACT_USER_TIME		= "UserTime";
	
	static public String	FACT_QUEUE_TIME		= "QueueTime";

	static public String	FACT_SUSPENDED_COUNT		= "SuspendedCount";
	
	static public String	FACT_RESUMED_COUNT		= "ResumedCount";
	
	/**
	 * "1" on the first event built for a task change and "0" on the extra per-assignee copies, so
	 * summing this fact counts each change once.
	 */
	private static String FACT_IS_FIRST_TRANSACTION = "IsFirstTransactionFlag";
	
	/**
	 * Values written into the Operation dimension, one per kind of change detected in
	 * produceTaskEvents.
	 */
	static public String OPERATION_QUEUED = "Queued";
	
	static public String OPERATION_COMPLETED = "Completed";	

	static public String OPERATION_REASSIGNED = "Re-Assigned";	
	
	static public String OPERATION_FAILED = "Failed";
	
	static public String OPERATION_CANCELLED = "Cancelled";	

	static public String OPERATION_EXPIRED = "Expired";

	static public String OPERATION_ACCEPTED = "Accepted";

	static public String OPERATION_RELEASED = "Released";

	static public String OPERATION_SUSPENDED = "Suspended";
	
	static public String OPERATION_RESUMED = "Resumed";
	
	/**
	 * System property names read on every call of the private init(); the defaults are "false" and
	 * "4".
	 */
	public static String	KPI_EVENT_ASSIGNEE	= "te.kpi.event.per.assignee";
	
	public static String	KPI_ASSIGNEE_LIMIT	= "te.kpi.assignee.limit";
	
	/**
	 * Orders objects by their string form; used to sort a copy of the assignee URIs before their
	 * display names are looked up.
	 */
	private static class UriComparator implements Comparator<Object>{
		@Override
		public int compare (Object o1, Object o2){
			return o1.toString().compareTo(o2.toString());
		}
	}

	/**
	 * Set by init(componentData) or setBrokerURL and passed to the Mapi constructor in getMapi.
	 */
	String			brokerURL		= null;

	/**
	 * Cached connection; null means getMapi builds a new one on its next call.
	 */
	Mapi			mapi			= null;

	static boolean	contextInitialized	= false;

	/**
	 * Filled by the publish methods on the callers' threads and drained one event at a time by
	 * run().
	 */
	BufferingQueue	queue			= new BufferingQueue();

	/**
	 * Worker running run(), created the first time the private init() succeeds.
	 */
	Thread			thread			= null;

	boolean			bKPIEventPerAssignee = false;
	
	/**
	 * Maximum number of assignee names joined into the single event; overwritten from the system
	 * property on every private init().
	 */
	int				nKPIAssigneeLimit = 4;
	
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);

		// read the jms url from the system properties, if not specified there, read the broker port
		// from the endpoints configuration and use localhost:port
		brokerURL = System.getProperty(MAPI_JMS_PROVIDER_URL);
		if (StringTools.isEmpty(brokerURL)) {
			int nPort = EndpointsConfiguration.getBrokerPort();
			// A port of 0 leaves brokerURL empty, which keeps publishing switched off.
			if (nPort != 0) {
				brokerURL = MessageFormat.format(BROKER_URL, "localhost", String.valueOf(nPort));
				// Written back to the system property because the private init() checks the
				// property, not this field.
				System.setProperty(MAPI_JMS_PROVIDER_URL, brokerURL);
			}
		}
	}

	public void shutdown() {

	}

	/**
	 * When the URL differs, the cached connection is stopped and dropped so getMapi connects to
	 * the new URL; the system property is not changed here.
	 */
	public void setBrokerURL(String value) {
		if (!StringTools.equals(brokerURL, value, true)) {
			if (mapi != null) {
				mapi.safeStop();
				mapi = null;
			}
		}
		this.brokerURL = value;
	}

	public String getBrokerURL() {
		return brokerURL;
	}

	public void publishGenericEvent(String eventName, Map<String, String> pMap) throws PortalException {

		// Returns silently when no broker URL is configured.
		if (!init())
			return;

		// Entries are copied in the map's iteration order and stamped with the current time.
		KeyValuePair[] keyValResult = new KeyValuePair[pMap.size()];

		int i = 0;
		for (Iterator<Map.Entry<String, String>> it = pMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> currentEntry = it.next();
			keyValResult[i++] = new KeyValuePair(currentEntry.getKey(), currentEntry.getValue());
		}
		Event event = new Event(System.currentTimeMillis(), eventName, keyValResult);
		queue.put(event);

	}

	public void pushConfiguration(String brokerUrl) throws PortalException {
		// Local variable shadows the field, so the catch block can stop the connection obtained in
		// this call.
		Mapi mapi = null;
		try {
			setBrokerURL(brokerUrl);
			// getMapi returns null when construction failed, in which case nothing is pushed and
			// no exception is raised.
			mapi = getMapi();
			if (mapi != null) {
				IMetadataPublisher pub = mapi.getMetadataPub();

				// Add Dimensions after converting the path to real location
				String configLocation = "config:/analytics/taskEngine/dimension";
				String path = FileUtil.getRealLocation(configLocation);
				// The same call is repeated for the hierarchy, event map and KPI folders, each
				// resolved from a config: location to a real path first.
				pub.addDefinitions(path, 60000, null);

				// Add Hierarchies after converting the path to real location
				configLocation = "config:/analytics/taskEngine/hierarchy";
				path = FileUtil.getRealLocation(configLocation);
				pub.addDefinitions(path, 60000, null);

				// Add Event Map after converting the path to real location
				configLocation = "config:/analytics/taskEngine/eventMap";
				path = FileUtil.getRealLocation(configLocation);
				pub.addDefinitions(path, 60000, null);

				// Add KPI after converting the path to real location
				configLocation = "config:/analytics/taskEngine/kpi";
				path = FileUtil.getRealLocation(configLocation);
				pub.addDefinitions(path, 60000, null);

			}
		} catch (Exception e) {
			// On any failure the connection is stopped and the field cleared so the next getMapi
			// reconnects.
			if (mapi != null) {
				mapi.stop(true);
				this.mapi = null;
			}
			throw new PortalException(e);
		}
	}

	@Override
	public void publishTaskEvent(ITask oldTask, ITask newTask) throws PortalException {

		// The task definition is looked up from the old task's definition URI.
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(oldTask.getTaskDefinitionURI());

		Object analyticsEnabledValue = newTask.getAttributes().get("_taskAnalyticsEnabled");
		// The attribute may be a Boolean or any value whose text is parsed case-insensitively, so
		// "TRUE" gives true; a missing attribute gives null.
		Boolean bTaskAnalyticsEnabled = (analyticsEnabledValue == null ? null : (analyticsEnabledValue instanceof Boolean ? ((Boolean) analyticsEnabledValue).booleanValue() : Boolean
		    .parseBoolean(analyticsEnabledValue.toString())));
		// publish if either the _taskAnalyticsEnabled attribute or the task definition enables analytics
		if ((bTaskAnalyticsEnabled != null && bTaskAnalyticsEnabled.booleanValue()) ||
				(taskDef.isAnalyticsEnabled()))
		{
			// Checked only after analytics is known to be enabled, so tasks without analytics
			// never start the worker thread.
			if (!init())
				return;

			List<Event> events = produceTaskEvents(oldTask, newTask, taskDef);

			for (Event anEvent : events) {
				queue.put(anEvent);
			}
		}
	}

	private boolean init() {
		// no broker...do nothing
		if (StringTools.isEmpty(System.getProperty(MAPI_JMS_PROVIDER_URL)))
			return false;

		// Reading these on every call overwrites any values set through the setters; a non-numeric
		// limit property makes Integer.valueOf throw to the caller.
		bKPIEventPerAssignee = Boolean.parseBoolean(System.getProperty(KPI_EVENT_ASSIGNEE,"false"));
		nKPIAssigneeLimit = Integer.valueOf(System.getProperty(KPI_ASSIGNEE_LIMIT, "4"));

		if (thread == null) {
			synchronized (this) {
				thread = new Thread(this, "TE Task Monitoring Service");
				thread.start();
			}
		}
		return true;
	}

	/**
	 * Classifies the change by testing the old task's status first, then the new task's status,
	 * then assignment changes, then accepted-by list sizes; the first match sets the operation.
	 * Any exception is logged and yields an empty list.
	 */
	private List<Event> produceTaskEvents(ITask oldTask, ITask newTask, ITaskDefinition taskDef) {

		List<Event> eventsToSend = new ArrayList<Event>();
		try {

			long currentDateTime = System.currentTimeMillis();

			String completedCount=null;
			
			String queuedCount=null;
			
			String reassignedCount=null;

			String acceptedCount=null;

			String releasedCount=null;

			String cancelledCount=null;

			String failedCount=null;

			String expiredCount=null;
			
			String operation = null;

			String user=null;
			
			String totalTime=null;
			
			String userTime=null;
			
			String queueTime=null;

			String suspendedCount=null;

			String resumedCount=null;

			// An old status of 0 wins over every new status, so such a change is always reported
			// as Queued.
			if(oldTask.getStatus() == 0){
				
				operation = OPERATION_QUEUED;
				
				queuedCount="1";
			}

			else if(newTask.getStatus() == 3){

				operation = OPERATION_COMPLETED;
				
				user=TaskHelper.getDisplayName(newTask.getLastModifiedBy());
				
				completedCount="1";

				Date createdDate=newTask.getCreatedDate();
				
				Date acceptedDate=newTask.getLastAcceptedDate();
				
				// Example: created at 10:00:00 and completed at 11:29:50 gives 5,390,000 ms /
				// 60,000 = 89 minutes.
				totalTime=String.valueOf((currentDateTime-createdDate.getTime())/(1000*60));
				
				// Queue and user time are only filled when an accepted date exists; otherwise they
				// stay null.
				if(acceptedDate!=null){
					queueTime=String.valueOf((acceptedDate.getTime()-createdDate.getTime())/(1000*60));
					
					userTime=String.valueOf((currentDateTime-acceptedDate.getTime())/(1000*60));
				}
				
			}
			else if(newTask.getStatus() == 5){

				operation = OPERATION_CANCELLED;
				
				cancelledCount="1";

			}
			else if(newTask.getStatus() == 4){

				operation = OPERATION_FAILED;
				
				failedCount="1";

			}
			else if(newTask.getStatus() == 6){

				operation = OPERATION_EXPIRED;

				IURI lastAcceptedBy = newTask.getLastAcceptedBy();
				
				if(lastAcceptedBy != null)
					user=TaskHelper.getDisplayName(lastAcceptedBy);
				
				expiredCount="1";

			}

			else if(newTask.getStatus() == 2){

				operation = OPERATION_SUSPENDED;

				suspendedCount="1";

			}

			else if(oldTask.getStatus() == 2 && newTask.getStatus() == 1){

				operation = OPERATION_RESUMED;

				resumedCount="1";

			}

			//if the event is not any of the earlier known operations, check if its a reassign operation
			if(operation == null){
				List<IURI> oldAssignedTo = oldTask.getAssignedToList();
				List<IURI> newAssignedToList = newTask.getAssignedToList();
				// Any difference between the two assignment lists, as judged by ObjectUtil.equal,
				// counts as a reassignment.
				if (!ObjectUtil.equal(oldAssignedTo, newAssignedToList))
				{
					operation = OPERATION_REASSIGNED;
					
					user=TaskHelper.getDisplayName(newTask.getLastModifiedBy());

					reassignedCount="1";

				}
			}

			//if the event is not any of the earlier known operations, check if its a accept / release operation

			if(operation == null){

				List<IURI> oldAcceptedList = oldTask.getAcceptedByList();
				// Null lists are treated as empty so the size comparison below works.
				if (oldAcceptedList == null)
					oldAcceptedList = Collections.EMPTY_LIST;
				List<IURI> newAcceptedList = newTask.getAcceptedByList();
				if (newAcceptedList == null)
					newAcceptedList = Collections.EMPTY_LIST;
				// Only one of the two size tests can hold; a release records no user.
				if (newAcceptedList.size()>oldAcceptedList.size()){
					operation = OPERATION_ACCEPTED;

					acceptedCount="1";

					IURI lastAcceptedBy = newTask.getLastAcceptedBy();
					if(lastAcceptedBy != null)
						user=TaskHelper.getDisplayName(lastAcceptedBy);
				}
				if (newAcceptedList.size()<oldAcceptedList.size()){
					operation = OPERATION_RELEASED;

					releasedCount="1";

				}



			}

			// No recognized change means no events are published.
			if (operation == null){
				return Collections.emptyList();
			}

			// The TreeSet sorts display names and drops duplicates, so two assignees with the same
			// display name produce one entry.
			Set<String> allAssignees = new TreeSet<String>();

			List<IURI> assignedToList = newTask.getAssignedToList();
			if (assignedToList != null){
				// Sorting a copy leaves the task's own assignment list unchanged.
				assignedToList = new ArrayList(assignedToList);
				Collections.sort(assignedToList,new UriComparator());
				for(Object assignee:assignedToList){				
					allAssignees.add(TaskHelper.getDisplayName((IURI)assignee));
				}
			}

			// A URI that is not an IThingID throws ClassCastException here, which the catch below
			// turns into an empty list.
			String taskID=((IThingID)newTask.getURI()).getDbID().toString();
			
			String processID = newTask.getProcessInstanceID();
			
			String modelID=newTask.getProcessModelID();

			String modelStepID=newTask.getName();
			// Falls back to the step ID when the task has no name.
			if (StringTools.isEmpty(modelStepID)){
				modelStepID = newTask.getStepID();
			}
			
			String stepID = newTask.getStepID();
			
			// Falls back to the definition name when there is no description.
			String taskType=taskDef.getDescription();
			
			if (StringTools.isEmpty(taskType)){
				taskType = taskDef.getName();
			}
			
			String count = "1";
			
			// An empty placeholder keeps at least one event: one with an empty Assignee in
			// per-assignee mode, and an empty joined string otherwise.
			if (allAssignees.isEmpty()) {
				allAssignees.add("");
			}

		
			// Builds one full event per assignee name; for {"user1","user2"} two events carry the
			// same facts, with IsFirstTransactionFlag "1" on user1 and "0" on user2.
			if (bKPIEventPerAssignee) {
				logger.debug("Send a KPI event for each assignee");
				int i=0;
				for (String userName:allAssignees) {
					KeyValuePair[] data = new KeyValuePair[24];
					data[0]= new KeyValuePair (DIMESION_USER,	     user);
					data[1]= new KeyValuePair (DIMESION_ASSIGNEE,	 userName);
					data[2]= new KeyValuePair (DIMESION_MODEL_ID,	 modelID);
					data[3]= new KeyValuePair (DIMESION_MODEL_STEP_ID,	 modelStepID);
					data[4]= new KeyValuePair (DIMESION_OPERATION,	 operation);
					data[5]= new KeyValuePair (DIMESION_TASK_TYPE,	 taskType);
					data[6]= new KeyValuePair (DIMESION_TASKID,	 taskID);
					data[7]= new KeyValuePair (DIMESION_PROCESSID,	 processID);
					data[8]= new KeyValuePair (DIMESION_STEPID,	 stepID);
					data[9]= new KeyValuePair (FACT_COUNT,	 count);	
					data[10]= new KeyValuePair (FACT_QUEUED_COUNT,	 queuedCount);
					data[11]= new KeyValuePair (FACT_ACCEPTED_COUNT,	 acceptedCount);
					data[12]= new KeyValuePair (FACT_RELEASED_COUNT,	 releasedCount);
					data[13]= new KeyValuePair (FACT_COMPLETED_COUNT,	 completedCount);
					data[14]= new KeyValuePair (FACT_FAILED_COUNT,	 failedCount);
					data[15]= new KeyValuePair (FACT_CANCELLED_COUNT,	 cancelledCount);	
					data[16]= new KeyValuePair (FACT_EXPIRED_COUNT,	 expiredCount);
					data[17]= new KeyValuePair (FACT_REASSIGNED_COUNT,	 reassignedCount);
					data[18]= new KeyValuePair (FACT_TOTAL_TIME,	 totalTime);
					data[19]= new KeyValuePair (FACT_USER_TIME,	 userTime);
					data[20]= new KeyValuePair (FACT_QUEUE_TIME,	 queueTime);
					data[21]= new KeyValuePair (FACT_SUSPENDED_COUNT,	 suspendedCount);
					data[22]= new KeyValuePair (FACT_RESUMED_COUNT,	 resumedCount);
					data[23]= new KeyValuePair (FACT_IS_FIRST_TRANSACTION, (i == 0?"1":"0"));
					Event sendEvent =  new Event(currentDateTime, EVENT_NAME, data);
					eventsToSend.add(sendEvent);
					i++;
				}
				
			} else {
				logger.debug("Sent a single KPI for the list of assignees");
				logger.debug("nKPIAssigneeLimit: " + nKPIAssigneeLimit);
				// Joins at most nKPIAssigneeLimit names with ", "; with limit 4 and six names only
				// the first four in sorted order appear, and a limit of 0 or less gives "".
				String assignees = "";
				if (!allAssignees.isEmpty()) {
					int nLimit = nKPIAssigneeLimit;
					if (allAssignees.size() < nLimit) {
						nLimit = allAssignees.size();
					}
					Iterator<String> iter = allAssignees.iterator();
					for (int i=0; i < nLimit; i++) {
						assignees += iter.next();
						if ((i+1) < nLimit) {
							assignees += ", ";
						}
					} 
				}
				KeyValuePair[] data = new KeyValuePair[24];
				data[0]= new KeyValuePair (DIMESION_USER,	     user);
				data[1]= new KeyValuePair (DIMESION_ASSIGNEE,	 assignees);
				data[2]= new KeyValuePair (DIMESION_MODEL_ID,	 modelID);
				data[3]= new KeyValuePair (DIMESION_MODEL_STEP_ID,	 modelStepID);
				data[4]= new KeyValuePair (DIMESION_OPERATION,	 operation);
				data[5]= new KeyValuePair (DIMESION_TASK_TYPE,	 taskType);
				data[6]= new KeyValuePair (DIMESION_TASKID,	 taskID);
				data[7]= new KeyValuePair (DIMESION_PROCESSID,	 processID);
				data[8]= new KeyValuePair (DIMESION_STEPID,	 stepID);
				data[9]= new KeyValuePair (FACT_COUNT,	 count);	
				data[10]= new KeyValuePair (FACT_QUEUED_COUNT,	 queuedCount);
				data[11]= new KeyValuePair (FACT_ACCEPTED_COUNT,	 acceptedCount);
				data[12]= new KeyValuePair (FACT_RELEASED_COUNT,	 releasedCount);
				data[13]= new KeyValuePair (FACT_COMPLETED_COUNT,	 completedCount);
				data[14]= new KeyValuePair (FACT_FAILED_COUNT,	 failedCount);
				data[15]= new KeyValuePair (FACT_CANCELLED_COUNT,	 cancelledCount);	
				data[16]= new KeyValuePair (FACT_EXPIRED_COUNT,	 expiredCount);
				data[17]= new KeyValuePair (FACT_REASSIGNED_COUNT,	 reassignedCount);
				data[18]= new KeyValuePair (FACT_TOTAL_TIME,	 totalTime);
				data[19]= new KeyValuePair (FACT_USER_TIME,	 userTime);
				data[20]= new KeyValuePair (FACT_QUEUE_TIME,	 queueTime);
				data[21]= new KeyValuePair (FACT_SUSPENDED_COUNT,	 suspendedCount);
				data[22]= new KeyValuePair (FACT_RESUMED_COUNT,	 resumedCount);
				data[23]= new KeyValuePair (FACT_IS_FIRST_TRANSACTION, "1");
				Event sendEvent =  new Event(currentDateTime, EVENT_NAME, data);
				eventsToSend.add(sendEvent);
			}
			
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
			// A partly built list is cleared so no events from a failed change are sent.
			eventsToSend.clear();
		}

		return eventsToSend;
	}

	/**
	 * Values set here last only until the next private init() re-reads the system properties.
	 */
	public void setbKPIEventPerAssignee(boolean value) {
		this.bKPIEventPerAssignee = value;
	}
	
	public boolean getKPIEventPerAssignee() {
		return this.bKPIEventPerAssignee;
	}

	public void setKPIAssigneeLimit(int value) {
		this.nKPIAssigneeLimit = value;
	}
	
	public int getKPIAssigneeLimit() {
		return this.nKPIAssigneeLimit;
	}
	
	@Override
	public void run() {
		// Loops forever and catches every Exception, including interruption during sleep, so one
		// failed event does not end the thread.
		while (true) {
			try {
				IMonitorDataCollector dc = null;
				Mapi m = getMapi();
				if (m != null) {
					dc = m.getMonitorDC();
				}
				if (dc != null) {
					// An event is taken only once a collector is available, so events stay queued
					// while there is no connection.
					Event event = (Event) queue.get();
					dc.addEvent(event);
				} else {
					// With no connection, getMapi is retried once a minute.
					Thread.sleep(60000);// try every minute;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * {0} is the host and {1} the port.
	 */
	public static final String	BROKER_URL	= "broker://{0}:{1}/Broker #1/analysis";

	/**
	 * Builds the connection lazily; a failure is logged, null is returned and the next call tries
	 * again.
	 */
	public Mapi getMapi() throws Exception {
		if (mapi == null) {
			ClassLoader saveCL = Thread.currentThread().getContextClassLoader();
			try {
				// The context class loader is switched to Mapi's own loader while constructing the
				// connection and restored in the finally block, even when construction fails.
				Thread.currentThread().setContextClassLoader(Mapi.class.getClassLoader());
				mapi = new Mapi(getBrokerURL());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} finally {
				Thread.currentThread().setContextClassLoader(saveCL);
			}
		}
		return mapi;
	}

}
