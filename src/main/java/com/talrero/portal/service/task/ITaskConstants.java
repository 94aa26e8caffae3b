package com.talrero.portal.service.task;

import java.util.regex.Pattern;

public interface ITaskConstants {
	
	/**
	 * distribution services property
	 */
	public static final String PROPERTY_TASK_ID = "taskID";

	/**
	 * distribution services rule type
	 */
	public static final String RULE_TYPE_DISTRIBUTION = "routing";

	/**
	 * distribution filter services rule type
	 */
	public static final String RULE_TYPE_FILTER = "filter";

	/**
	 * trigger services rule type
	 */
	public static final String RULE_TYPE_CHANGE = "change";


	/**
	 * schedule services rule type
	 */
	public static final String RULE_TYPE_SCHEDULE = "schedule";

    /**
     * delegation rule type
     */
	public static final String RULE_TYPE_DELEGATION = "delegation";

	/**
	 * Rule context for routing/distribution rules
	 */
	public static final String RULE_CONTEXT_ROUTING_RULES = "RoutingRules";

	/**
	 * Rule context for change rules
	 */
	public static final String RULE_CONTEXT_CHANGE_RULES = "ChangeRules";

	public static final String RULE_CONTEXT_SYSTEM_OBJECT = "System";


	/**
	 *  parameter name for 'fire once' attribute 
	 */
	public static final String RULE_ATTR_FIRE_ONCE = "fireOnce";

	/**
	 * parameter name for 'managed bean class' attribute 
	 */
	public static final String RULE_ATTR_WORKLOAD_PROVIDER = "managedBeanClass";

	/**
	 * parameter name for 'distribution manager type' attribute 
	 */
	public static final String RULE_ATTR_WORKLOAD_PROVIDER_TYPE = "distManType";
    
	public static final String RULE_ATTR_RESULT_TYPE = "resultType";
	public static final String RULE_ATTR_SCHEDULE_DATE_BEAN = "date_event_type_date_offset_fs_bean_name"; 
	public static final String RULE_ATTR_TASK_DEF_URI = "taskDefinitionURI";
	public static final String RULE_ATTR_DELEGATION_SOURCE = "delegationSource";

	/**
	 * parameter name for 'RuleType' property   
	 */
	public static final String RULE_ATTR_RULE_TYPE = "ruleType";
	
	/**
	 * parameter name for 'princpal types' attribute
	 */
	public static final String RULE_ATTR_PRINCIPAL_TYPES = "principalTypes";

	/**
	 * Splits the principalTypes attribute value, so a single principal type must not itself
	 * contain a semicolon.
	 */
	public static final String RULE_ATTR_PRINCIPAL_TYPES_DELIM = ";";

	/**
	 * parameter name for 'business ruleset' attribute
	 */
	public static final String RULE_ATTR_BUSINESS_RULES = "businessRules";
	
	/**
	 * name of a variable within a rule editor
	 */
	public static final String RULE_ATTR_ERROR_CODE = "errorCode";
	public static final String RULE_ATTR_ERROR_MESSAGE = "errorMessage";
	public static final String RULE_ATTR_EXPAND_ROLE_MEMBERS = "expandRoleMembers";

	public static final String RULE_ATTR_CHECK_TIME = "checkTime";
	public static final String RULE_ATTR_START_TIME = "startTime";
	public static final String RULE_ATTR_EXPIRING   = "expiring";
	public static final String RULE_ATTR_RUNNING   = "running";
	public static final String RULE_ATTR_FROM_TIMESTAMP   = "fromTimestamp";
	public static final String RULE_ATTR_TO_TIMESTAMP   = "toTimestamp";

	public static final String RULE_ATTR_RULE_SET = "ruleSet";
	public static final String RULE_ATTR_DO_NOT_FIRE = "doNotFire"; 
	
	/**
	 * inner types of results
	 */
	public static final String RULE_RESULT_PRINCIPALS = "principals";

	/**
	 * name for an expression variable passed in
	 */
	public static final String RULE_RESULT_EXPRESSION = "expression";

	/**
	 * name of a possible return value for completing a task
	 */
	public static final String RULE_RESULT_COMPLETE = "completeTask";
	public static final String RULE_RESULT_CANCEL = "cancelTask";
	public static final String RULE_RESULT_EXPIRE = "expireTask";
	public static final String RULE_RESULT_STOP = "stopTask";
	public static final String RULE_RESULT_REPLY = "replyTask";
	public static final String RULE_RESULT_ERROR = "errorTask";

	public static final String RULE_RESULT_LAST_ACCEPTED_BY = "lastAcceptedBy";

	/**
	 * faces context passed to a rules engine environment
	 */
	public static final String RULE_FACES_CONTEXT = "_fc";

	/**
	 * currentTask variable passed to a rules engine
	 */
	public static final String RULE_CURRENT_TASK = "currentTask";
	public static final String RULE_CURRENT_TASK_EXTENDED = "currentTaskExtended";

	/**
	 * oldTask variable passed to a rules engine
	 */
	public static final String RULE_OLD_TASK = "oldTask";

	/**
	 * newTask variable passed to a rules engine
	 */
	public static final String RULE_NEW_TASK = "newTask";

	/**
	 * principal variable passed to a rules engine
	 */
	public static final String RULE_PRINCIPAL = "principal";

	/**
	 * parentTask variable passed to a rules engine
	 */
	public static final String RULE_PARENT_TASK = "parentTask";

	/**
	 * newChildTask variable passed to a rules engine
	 */
	public static final String RULE_NEW_CHILD_TASK = "newChildTask";

	/**
	 * comments variable passed to a rules engine
	 */
	public static final String RULE_COMMENTS = "comments";

	public static final String RULE_USER = "currentUser";
	public static final String RULE_ROLE = "currentRole";

	/**
	 * This integer mask specifies task queuing rights
	 */
	public static final int QUEUE_TASK_RIGHT = 18;

	/**
	 * This integer mask specifies task data viewing right
	 */
	public static final int VIEW_TASK_DATA_RIGHT = 19;

	/**
	 * This integer mask specifies task info viewing right
	 */
	public static final int VIEW_TASK_INFO_RIGHT = 20;

	/**
	 * This integer mask specifies task audit viewing right
	 */
	public static final int VIEW_TASK_AUDIT_RIGHT = 21;

	/**
	 * This integer mask specifies task info modification right
	 */
	public static final int MODIFY_TASK_INFO_RIGHT = 22;

	/**
	 * This integer mask specifies task data modification right
	 */
	public static final int MODIFY_TASK_DATA_RIGHT = 23;

	/**
	 * This integer mask specifies IStartable.start/stop right
	 */
	public static final int START_STOP_RIGHT = 24;

	/**
	 * This integer mask specifies task accept right
	 */
	public static final int ACCEPT_RIGHT = 25;

	/**
	 * This integer mask specifies the right to accept the task on behalf of another user
	 */
	public static final int ACCEPT_OTHERS_RIGHT = 26;

	/**
	 * This integer mask specifies task assignemnt right
	 */
	public static final int ASSIGN_RIGHT = 27;

	/**
	 * This integer mask specifies task rollback right
	 */
	public static final int ROLLBACK_RIGHT = 28;

	/**
	 * This integer mask specifies rights to delete anything
	 */
	public static final int DELETE_RIGHT = 7;
	/**
	 * Rights are small integer codes rather than bit flags despite the "mask" wording above:
	 * DELETE_RIGHT is 7 and this is 6, well below the task rights 18 to 28.
	 */
	public static final int MODIFY_PERMISSION_RIGHT = 6;

	public static final String ATTRIBUTE_CALLBACK_SERVICE = "_callbackServiceName";
	public static final String ATTRIBUTE_CALLBACK_DATA = "_callbackData";

	public static final String ATTRIBUTE_RULE_SET = "_ruleSet";

	public static final String CALLBACK_TASK_COMPLETION_INFO = "TaskCompletionInfo";
	public static final String CALLBACK_TASK_DATA = "TaskData";
	public static final String CALLBACK_TASK_CALLBACK_DATA = "CallbackData";

	public static final String TASK_AUDIT_PROPERTIES = "properties";
	public static final String TASK_AUDIT_DIFFERENCE = "difference";
	public static final String TASK_AUDIT_DELEGATED_BY = "delegatedby";
	public static final String TASK_AUDIT_VOTE = "voted";
	public static final String TASK_AUDIT_VOTING_FINISHED = "isVotingFinished";
	public static final String TASK_DETAILS_PAGE = ".task.app.details.page";
	public static final String TASK_DETAILS_PORTLET = ".task.app.details.portlet";

	public final static String TASK_GLOBAL_TRIGGER_RULES = "task.global.trigger.rules.storage";
	public final static String TASK_GLOBAL_DISTRIBUTION_RULES = "task.global.distribution.rules.storage";
	public final static String TASK_GLOBAL_SCHEDULE_RULES = "task.global.schedule.rules.storage";

	public final static String TASK_STORAGE = "task.storage";
	public final static String TASK_DEFINITION_STORAGE = "task.definition.storage";
	public final static String TASK_RULES_STORAGE = "task.rules.storage";

	public final static String PROCESS_AUDIT_POOL_NAME = "ProcessAudit";
	
	/**
	 * Prefix placed on process step identifiers; matching code must compare against this exact
	 * case and underscore.
	 */
	public final static String PROCESS_PRE_TDE_STEP = "PRETDE_";

	/*
	 * label of the attribute telling whether the audit is enabled or not 
	 */
	public static final String PRT_TASK_AUDIT_ENABLED = "_taskAuditEnabled";
	public static final String PRT_TASK_ANALYTICS_ENABLED = "_taskAnalyticsEnabled";
	public static final String PRT_STEP_CANCEL = "prt.step.cancel";
	public static final String PRT_STEP_FAIL = "prt.step.fail";
	public static final String PRT_STEP_COMPLETE = "prt.step.complete";
	public static final String PRT_STEP_EXPIRE = "prt.step.expire";
	
	public static final String TASK_COMMENTS_FOLDER = "_comments";
	public static final String TASK_COMMENTS_FOLDER_TYPE = "wm_xt_comments_container";
	public static final String TASK_COMMENTS_RELATION = "commentsContainer";

	public static final String TASK_ATTACHMENTS_FOLDER = "_attachments";
	public static final String TASK_ATTACHMENTS_RELATION = "attachmentsContainer";
	/**
	 * Attachments share the comments container type, so the two folders can be told apart only by
	 * name or relation, not by type.
	 */
	public static final String TASK_ATTACHMENTS_FOLDER_TYPE = TASK_COMMENTS_FOLDER_TYPE;

	public final static String STORAGE_TYPE_TASK = "task";
	public final static String STORAGE_TYPE_PROCESS = "process";
	public final static String STORAGE_TYPE_PROCESS_RULESET = "process rule set";
	/**
	 * Evaluates to "collaboration process".
	 */
	public final static String STORAGE_TYPE_COLLABORATION_PROCESS = "collaboration" + " " + STORAGE_TYPE_PROCESS;
	/**
	 * Evaluates to "task.process.storage.folder".
	 */
	public final static String STORAGE_ROOT = "task" +  ".process.storage.folder";

	public final static String STORAGE_TYPE_NAME_PREFIX = "_task_";
	/**
	 * MessageFormat-style pattern; for example, arguments "A1" and "2" give "_task_PID:A1-2".
	 */
	public final static String STORAGE_TYPE_NAME_PROCESS = STORAGE_TYPE_NAME_PREFIX + "PID:{0}-{1}";
	

	/*
	 * Alias of the task engine configuration portlet
	 */
	public final static String CONFIG_PORTLET_ALIAS = "webm.apps.config.ws.taskengineconfig";

	/**
	 * Same layout as the process name but with TID; the example arguments "A1" and "2" give
	 * "_task_TID:A1-2".
	 */
	public final static String STORAGE_TYPE_NAME_COLLABORATION_PROCESS = STORAGE_TYPE_NAME_PREFIX + "TID:{0}-{1}";
	/**
	 * Three-argument form; for example, "A1", "2" and "R" give "_task_PID:A1-2-R".
	 */
	public final static String STORAGE_TYPE_NAME_PROCESS_RULESET = STORAGE_TYPE_NAME_PREFIX + "PID:{0}-{1}-{2}";
	/**
	 * Recognises names built from the formats above. Group 1 is PID or TID and group 2 is a run of
	 * word characters. The optional group 3 is greedy: for "_task_PID:A1-2-R", group 2 is "A1",
	 * group 3 is "2" and the trailing "-R" must match -\w+. For "_task_PID:A1-2", group 3 is
	 * absent, because the final segment is always consumed by -\w+.
	 */
	public final static Pattern STORAGE_TYPE_PATTERN = Pattern.compile(STORAGE_TYPE_NAME_PREFIX + "(PID|TID):(\\w+)-?(.+)?-\\w+");
	
	public final static String TASK_FIELD_CONTRIBUTED_BY_LIST = "contributedByList";
	public final static String TASK_VOTING_STRATEGY_PERCENTAGE = "Percentage";
	public final static String TASK_VOTING_STRATEGY_FIXED_NUMBER = "Fixed Number";
	
	public final static String TASK_SEARCH_RAW_WHERE_CLAUSE = "rawWhereClause";
	/**
	 * Evaluates to "rawWhereClause="; a search term starting with this is treated by its prefix.
	 */
	public final static String TASK_SEARCH_RAW_WHERE_CLAUSE_PREFIX = TASK_SEARCH_RAW_WHERE_CLAUSE + "=";

	/*
	 * EDA action types bitmask
	 */
	public static final long EDA_MASK_TASK_CREATED = 0x1;
	public static final long EDA_MASK_TASK_UPDATED = 0x2;
	public static final long EDA_MASK_TASK_DELETED = 0x4;
	
	public static final String PRIORITY_NONE = "none";
	public static final String PRIORITY_LOW = "low";
	public static final String PRIORITY_MEDIUM = "medium";
	public static final String PRIORITY_HIGH = "high";
	public static final String PRIORITY_CRITICAL = "critical";
	
	/**
	 * Read once from the system property task.priority.none when the interface is first
	 * initialised, and parsed with Integer.parseInt, so a non-numeric value fails class
	 * initialisation. The default is 0. The other priority values are fixed and ascend from
	 * critical 1 to low 4, so a lower number means higher priority.
	 */
	public static final int TASK_PRIORITY_NONE = Integer.parseInt(System.getProperty("task.priority.none", "0")); // 0 or not set
	public static final int TASK_PRIORITY_CRITICAL = 1; // critical
	public static final int TASK_PRIORITY_HIGH = 2; // high
	public static final int TASK_PRIORITY_MEDIUM = 3; 
	public static final int TASK_PRIORITY_LOW = 4; // low priority
	
	/**
	 * These status names pair with the TASK_STATUS_* codes below, but their order differs: error
	 * is listed last here but is code 4.
	 */
	public static final String STATUS_UNDEFINED = "undefined";
	public static final String STATUS_NEW = "new";
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_SUSPENDED = "suspended";
	public static final String STATUS_COMPLETED = "completed";
	public static final String STATUS_CANCELLED = "cancelled";
	public static final String STATUS_EXPIRED = "expired";
	public static final String STATUS_SCHEDULED = "scheduled";
	public static final String STATUS_OUTDATED = "outdated";
	public static final String STATUS_ERROR = "error";
	
	/**
	 * Status codes returned by ITask.getStatus; -1 marks an undefined status.
	 */
	public static final int TASK_STATUS_UNDEFINED = -1;
	public static final int TASK_STATUS_NEW = 0;
	public static final int TASK_STATUS_ACTIVE = 1;
	public static final int TASK_STATUS_SUSPENDED = 2;
	public static final int TASK_STATUS_COMPLETED = 3;
	public static final int TASK_STATUS_ERROR = 4;
	public static final int TASK_STATUS_CANCELLED = 5;
	public static final int TASK_STATUS_EXPIRED = 6;
	public static final int TASK_STATUS_SCHEDULED = 7;
	public static final int TASK_STATUS_OUTDATED = 8;

	
	/*
	 * operations for tasks 
	 */
	public static final String OPERATION_CREATED = "created";
	public static final String OPERATION_RESUME = "resume";
	public static final String OPERATION_SUSPEND = "suspend";
	public static final String OPERATION_UPDATE = "update";
	/** task errors */
	public static final String OPERATION_ERROR = "error";
	public static final String OPERATION_DIST_RULE = "rule.dist";
	public static final String OPERATION_DIST_FILTER_RULE = "rule.dist.filter";
	public static final String OPERATION_TRIGGER_RULE = "rule.trigger";
	public static final String OPERATION_SCHEDULE_RULE = "rule.schedule";
	public static final String OPERATION_DELEGATION_RULE = "rule.delegation";
	public static final String OPERATION_REVERTED = "reverted";
	public static final String OPERATION_ACCEPTED = "accepted";
	public static final String OPERATION_UNACCEPTED = "unaccepted";

	/**
	 * These start and stop codes reuse 1 and 2, the same values as TASK_OPERATION_RESUME and
	 * TASK_OPERATION_SUSPEND, so the codes alone cannot tell the two apart.
	 */
	public static final int TASK_OPERATION_START = 1;
	public static final int TASK_OPERATION_STOP = 2;
	public static final int TASK_OPERATION_ROLLEDBACK = 14;

	/**
	 * Operation codes stored in audit entries. 4 and 15 are not assigned, and the vote codes 29
	 * and 30 come after the unhandled error code 28.
	 */
	public static final int TASK_OPERATION_CREATED = 0;
	public static final int TASK_OPERATION_RESUME = 1;
	public static final int TASK_OPERATION_SUSPEND = 2;
	public static final int TASK_OPERATION_UPDATE = 3;
	/** task errors */
	public static final int TASK_OPERATION_ERROR = 5;
	public static final int TASK_OPERATION_COMPLETE = 6;
	public static final int TASK_OPERATION_CANCEL = 7;
	public static final int TASK_OPERATION_EXPIRE = 8;
	public static final int TASK_OPERATION_VOTE = 29;
	public static final int TASK_OPERATION_VOTING_STRATEGY_UPDATE = 30;
	public static final int TASK_OPERATION_DISTRIBUTION_RULE_FIRED = 9;
	public static final int TASK_OPERATION_TRIGGER_RULE_FIRED = 10;
	public static final int TASK_OPERATION_SCHEDULE_RULE_FIRED = 11;
	public static final int TASK_OPERATION_DELEGATION_RULE_FIRED = 12;
	public static final int TASK_OPERATION_REPLY = 13;
	/**
	 * Alias kept equal by reference, so both names always compare equal.
	 */
	public static final int TASK_OPERATION_REVERTED = TASK_OPERATION_ROLLEDBACK; // same as TASK_OPERATION_ROLLEDBACK
	public static final int TASK_OPERATION_ACCEPTED = 16;
	public static final int TASK_OPERATION_UNACCEPTED = 17;
	public static final int TASK_OPERATION_ATTACHMENT_ADDED = 18;
	public static final int TASK_OPERATION_ATTACHMENT_UPDATED = 19;	
	public static final int TASK_OPERATION_ATTACHMENT_DELETED = 20;	
	public static final int TASK_OPERATION_DELEGATION_CHANGED = 21;	
	public static final int TASK_OPERATION_ASSIGNMENT_CHANGED = 22;
	public static final int TASK_OPERATION_SINK_REQUEST = 23;
	public static final int TASK_OPERATION_NOTIFICATION = 24;
	public static final int TASK_OPERATION_COMMENT_ADDED = 25;
	public static final int TASK_OPERATION_COMMENT_DELETED = 26;	
	public static final int TASK_OPERATION_COMMENT_UPDATED = 27;
	/** task unhandled unexpected error */
	public static final int TASK_OPERATION_UNHANDLED_ERROR = 28;
	
	public static final String TASK_FIELD_NAME = "name";
	/**
	 * Same string as PROPERTY_TASK_ID.
	 */
	public static final String TASK_FIELD_TASK_ID = "taskID";
	public static final String TASK_FIELD_TASK_TYPE_ID = "taskTypeID";
	public static final String TASK_FIELD_TASK_URL = "taskURL";
	public static final String TASK_FIELD_DESCRIPTION = "description";
	public static final String TASK_FIELD_STATUS = "status";
	public static final String TASK_FIELD_STATUS_NAME = "statusName";
	public static final String TASK_FIELD_ACCEPT_BY_NAME = "acceptedByName";
	public static final String TASK_FIELD_ACCEPT_BY_URI = "acceptedByURI";
	public static final String TASK_FIELD_ACCEPTED_BY_LIST = "acceptedByList";
	public static final String TASK_FIELD_ACCEPT_BY_CSV = "acceptedByCSV";
	public static final String TASK_FIELD_LAST_ACCEPTED_DATE = "lastAcceptedDate";
	public static final String TASK_FIELD_UNACCEPT_FROM_NAME = "unacceptedByName";
	public static final String TASK_FIELD_UNACCEPT_FROM_URI = "unacceptedByURI";
	public static final String TASK_FIELD_ASSIGNED_TO_NAME = "assignedToName";
	public static final String TASK_FIELD_ASSIGNED_TO_URI = "assignedToURI";
	public static final String TASK_FIELD_ASSIGNED_TO_LIST = "assignedToList";
	public static final String TASK_FIELD_ASSIGNED_TO_CSV = "assignedToCSV";
	public static final String TASK_FIELD_DELEGATED_TO_LIST = "delegatedToList";
	public static final String TASK_FIELD_DELEGATED_FROM_LIST = "delegatedFromList";
	public static final String TASK_FIELD_PROCESSED_RULES_LIST = "processedRulesList";
	public static final String TASK_FIELD_PRIORITY = "priority";
	public static final String TASK_FIELD_PRIORITY_NAME = "priorityName";
	public static final String TASK_FIELD_EXPIRE_DATE = "expireDate";
	public static final String TASK_FIELD_LAST_MODIFIED_BY_NAME = "lastModifiedByName";
	public static final String TASK_FIELD_LAST_MODIFIED_BY_URI = "lastModifiedByURI";
	public static final String TASK_FIELD_LAST_MODIFIED_BY = "lastModifiedBy";
	public static final String TASK_FIELD_LAST_MODIFIED_DATE = "lastModifiedDate";
	public static final String TASK_FIELD_LAST_ACCEPTED_BY = "lastAcceptedBy";
	public static final String TASK_FIELD_LAST_ACCEPTED_BY_NAME = "lastAcceptedByName";
	public static final String TASK_FIELD_CREATED_BY_NAME = "createdByName";
	public static final String TASK_FIELD_CREATED_BY_URI = "createdByURI";	
	public static final String TASK_FIELD_CREATED_BY = "createdBy";
	public static final String TASK_FIELD_CREATED_DATE = "createdDate";
	public static final String TASK_FIELD_TASK_TYPE_NAME = "taskDefinitionName";
	public static final String TASK_FIELD_TASK_TYPE_URI = "taskDefinitionURI";
	public static final String TASK_FIELD_VERSION = "taskVersion";
	public static final String TASK_FIELD_COLLABORATION_PROCESS_ID = "collaborationProcessID";
	public static final String TASK_FIELD_IS_VOTABLE = "isVotable";
	public static final String TASK_FIELD_COLLABORATION_STEP_ID = "collaborationStepID";
	public static final String TASK_FIELD_FOR_PROCESS = "forProcess";
	public static final String TASK_FIELD_PARENT_TASK_ID = "parentTaskID";
	/**
	 * This constant specifies the name of a directly accessible taskdata field  
	 */
	public static final String TASK_FIELD_TASK_DATA = "taskData";
	/*
	 * process-related fields
	 */
	public static final String TASK_FIELD_PROCESS_INSTANCE_ID = "processInstanceID";
	public static final String TASK_FIELD_ROOT_PROCESS_INSTANCE_ID = "rootProcessInstanceID";
	public static final String TASK_FIELD_PROCESS_MODEL_ID = "processModelID";
	public static final String TASK_FIELD_PROCESS_MODEL_VERSION = "processModelVersion";
	public static final String TASK_FIELD_STEP_ID = "stepID";
	public static final String TASK_FIELD_PROCESS_ITERATION = "processIteration";
	public static final String TASK_FIELD_STEP_ITERATION = "stepIteration";
	public static final String TASK_FIELD_AUDIT_CONTEXT = "auditContext";
	public static final String TASK_FIELD_CUSTOM_TASK_ID = "customTaskID";
	/**
	 * Same strings as RULE_ATTR_ERROR_CODE and RULE_ATTR_ERROR_MESSAGE.
	 */
	public static final String TASK_FIELD_ERROR_CODE = "errorCode";
	public static final String TASK_FIELD_ERROR_MESSAGE = "errorMessage";
	public static final String TASK_FIELD_ATTRIBUTES = "attributes";
	public static final String TASK_FIELD_ACCEPTED_BY_CURRENT = "currentUserAccepted";
	
	public static final String TASK_TABLE_TASK = "T_TASK";
	public static final String TASK_TABLE_TASK_INBOX = "T_TASK_INBOX";
	

	/**
	 * The task data property names are prefixed with a particular string 
	 * in order to avoid conflicts with the existing field names
	 */
	public static final String TASK_DATA_PROPERTY_PREFIX = "td_";

	/**
	 * A part of mapping bindings allowing to distinguish between
	 * similar bindings #{currentTask.taskData} and #{currentTask.taskDataSomething}
	 */
	public static final String TASK_DATA_BINDING_PREFIX = "#{currentTask.taskData.";
	/**
	 * Drops the trailing dot and closes the expression, giving "#{currentTask.taskData}". Match
	 * the longer prefix first to tell the whole-object binding from a nested field binding.
	 */
	public static final String TASK_DATA_BINDING = TASK_DATA_BINDING_PREFIX.substring(0, TASK_DATA_BINDING_PREFIX.length() - 1) + "}";
	
	public static final String TASK_INFO_BINDING_PREFIX = "#{currentTask.taskInfo.";
	/**
	 * Built the same way, giving "#{currentTask.taskInfo}".
	 */
	public static final String TASK_INFO_BINDING = TASK_INFO_BINDING_PREFIX.substring(0, TASK_INFO_BINDING_PREFIX.length() - 1) + "}";

	/** This constant defines names of custom tags the user provided */ 
	public static final String TASK_TAGS = "tags";

	/** 
	 * This field's provider returns the number of tasks the reference task has as sub-tasks (the direct children)
	 */
	public static final String TASK_FIELD_CHILD_TASK_COUNT = "childTaskCount";

	/** 
	 * This field's provider returns whether the task is mandatory
	 */
	public static final String TASK_FIELD_IS_MANDATORY = "isMandatory";

	/** 
	 * This field's provider returns the date and time the task is scheduled for
	 */
	public static final String TASK_FIELD_TASK_SCHEDULE_DATE = "taskScheduleDate";
	
}
