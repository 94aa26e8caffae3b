/*
 * Turns portal events into one-line audit records, written at info level to a logger fetched under
 * the name Audit. Each listener callback drops events that are not local, sometimes filters by
 * action code, and passes the event to the logEvent overload for its type. That overload appends
 * '; key=value' fragments and hands the text to a more general overload, until the IEvent overload
 * adds the event class name, source IP and timestamp and writes the line. Java picks overloads by
 * static type, so explicit casts steer each chain, and helper lookups turn principal and thing IDs
 * into readable names. Separate report methods record when auditing or an audit item is switched
 * on or off.
 */
package com.talrero.portal.service.audit.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.event.ICAFEvent;
import com.talrero.event.IOpenAjaxEvent;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.event.IAlertEvent;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.IGetEvent;
import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.event.IPortal3ThingsEvent;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.event.IPurgeEvent;
import com.talrero.portal.event.IPurgeRequestEvent;
import com.talrero.portal.event.IScheduleManagementEvent;
import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.portal.event.add.IAddEvent;
import com.talrero.portal.event.add.IAddReferenceEvent;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.alias.IAliasChangeEvent;
import com.talrero.portal.event.classification.IAutoClassificationEvent;
import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirPortalPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.event.dir.IDirSystemObjRefreshEvent;
import com.talrero.portal.event.dir.impl.DirGroupMembershipChangeEventAudit;
import com.talrero.portal.event.dir.impl.DirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.impl.DirRoleMembershipChangeEventAudit;
import com.talrero.portal.event.impl.PortalEvent;
import com.talrero.portal.event.inso.IInsoEvent;
import com.talrero.portal.event.modify.IAddNoteEvent;
import com.talrero.portal.event.modify.ICacheInvalidateEvent;
import com.talrero.portal.event.modify.IModifyEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.modify.IWorkspaceUpdateEvent;
import com.talrero.portal.event.modify.permissions.IPermissionsEvent;
import com.talrero.portal.event.modify.permissions.ISetAcesEvent;
import com.talrero.portal.event.modify.permissions.ISetAnonymousEvent;
import com.talrero.portal.event.modify.permissions.ISetAuthSchemeEvent;
import com.talrero.portal.event.modify.permissions.ISetOwnerEvent;
import com.talrero.portal.event.modify.permissions.ISetPolicyEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.event.remove.IRemoveEvent;
import com.talrero.portal.event.remove.IRemoveReferenceEvent;
import com.talrero.portal.event.sql.IConnectionManagerEvent;
import com.talrero.portal.event.system.IClusterSystemEvent;
import com.talrero.portal.event.system.IContentSystemEvent;
import com.talrero.portal.event.system.ICriterionEvent;
import com.talrero.portal.event.system.ILicenseRefreshEvent;
import com.talrero.portal.event.system.ILogMessageEvent;
import com.talrero.portal.event.system.ILoggingConfigEvent;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.event.system.ILoginFailedEvent;
import com.talrero.portal.event.system.INotificationEvent;
import com.talrero.portal.event.system.ISubscriptionEvent;
import com.talrero.portal.event.transfer.ICopyEvent;
import com.talrero.portal.event.transfer.ICopyReferenceEvent;
import com.talrero.portal.event.transfer.IMoveEvent;
import com.talrero.portal.event.transfer.IMoveReferenceEvent;
import com.talrero.portal.event.transfer.ITransferEvent;
import com.talrero.portal.event.webspace.IWebSpaceChangedEvent;
import com.talrero.portal.mech.access.impl.IAccessCacheEvent;
import com.talrero.portal.service.audit.IAuditItem;
import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.classmanager.IClassSyncEvent;
import com.talrero.portal.service.content.IContentServiceEvent;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.IMetaEvent;
import com.talrero.portal.service.meta2.IScheduleUpdateEvent;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.notification.IEmailDeliveryEvent;
import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.event.ITaskReindexStopEvent;
import com.talrero.portal.service.task.event.ITaskVoteEvent;
import com.talrero.portal.service.task.event.ITaskVotingStrategyUpdateStopEvent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.mail.event.IMailUtilEvent;
import com.talrero.rtl.msg.event.IJMSEvent;
import com.talrero.rtl.util.obj.DifferenceEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Declares one listener interface per event family; each onEvent or onSynchronousEvent below is
 * the entry point for one family. Apart from the logger the class keeps no instance state, so a
 * single instance can serve all the families it implements.
 */
public class AuditLogger implements 
		IAccessCacheEvent.IListener,
		IAlertEvent.IListener, 
		ICacheEvent.IListener,
		ICAFEvent.IListener,
		IClassSyncEvent.ISynchronousListener, 
		IClassUpdateEvent.ISynchronousListener,
		IClusterSystemEvent.IListener,
		IEvent.IListener,
		IComponentEvent.IListener, 
		IContentServiceEvent.IListener, 
		IDigestDeliveryEvent.IListener,
		IDirPrincipalDeleteEvent.IListener,
		IDirPrincipalLifecycleEvent.IListener,
		IDirPrincipalModifyEvent.IListener,
		IDirPortalPrincipalModifyEvent.IListener,
		IDirRoleMembershipChangeEvent.IListener,
		IDirGroupMembershipChangeEvent.IListener,
		IDirServiceEvent.IListener,
		IDirSystemObjRefreshEvent.IListener,
		IEmailDeliveryEvent.IListener,
		IGetEvent.IListener,
		IInsoEvent.IListener,
		IJMSEvent.IListener,
		IAutoClassificationEvent.IListener,
		IAddReferenceEvent.IListener,
		ICreateEvent.IListener,
		ICopyEvent.IListener,
        IMoveEvent.IListener,
        ICopyReferenceEvent.IListener,
        IMoveReferenceEvent.IListener,
		IDeleteEvent.IListener,
		IRemoveReferenceEvent.IListener,
		IPurgeEvent.IListener,
		IScheduleEvent.IListener,
		IScheduleManagementEvent.IListener,
		ICacheInvalidateEvent.IListener,
		ISetAcesEvent.IListener,
		ISetAnonymousEvent.IListener,
		ISetAuthSchemeEvent.IListener,
        ISetOwnerEvent.IListener,
        ISetPolicyEvent.IListener,
        IAddNoteEvent.IListener,
        IUpdateEvent.IListener,
        IWorkspaceUpdateEvent.ISynchronousListener,
        IScheduleUpdateEvent.IListener,
        ISubscriptionDeliveryEvent.IListener,
        IAliasChangeEvent.IListener,
        IConnectionManagerEvent.IListener,
        IContentSystemEvent.IListener,
        ICriterionEvent.IListener,
        ILicenseRefreshEvent.IListener,
        ILoggingConfigEvent.IListener,
        ILoginEvent.IListener,
        ILogMessageEvent.IListener,
        INotificationEvent.IListener,
        IPurgeRequestEvent.IListener,
        ISubscriptionEvent.IListener,
        IWebSpaceChangedEvent.IListener,
        ISystemPropertyEvent.IListener, 
	    ITaskChangedEvent.IListener,
	    ITaskReindexStopEvent.IListener,
	    IMailUtilEvent.IListener,
	    IMetaEvent.IListener, 
	    IOpenAjaxEvent.IListener,
	    ITaskVotingStrategyUpdateStopEvent.IListener,
	    ITaskVoteEvent.IListener {

	// Every audit line goes to this logger, and so do the error messages from member-list
	// formatting and DN decoding. LoggingUtils supplies it under the category Audit, with this
	// class passed as the second argument.
	private Logger logger = LoggingUtils.getLogger("Audit", getClass());

	// Names of properties used to determine if diagnostic events are allowed.
	private static final String SYSTEM_PROPERTY_DEBUG = "debug";
	// allowExtraDiagnostic reads both properties through System.getProperty on each call, so a
	// value changed while the server runs affects the next event without a restart.
	private static final String SYSTEM_PROPERTY_EXTRA_DIAGNOSTIC = "mws.audit.extra.diagnostic";
	
	// Auditing messages - enabled / disabled
	private static final String AUDITING_ENABLED = "Auditing enabled by user %s";
	// Each of these four templates has a single %s slot. The two auditing switches take a
	// principal name there; the two audit-item templates take the item's name.
	private static final String AUDITING_DISABLED = "Auditing disabled by user %s";
	private static final String AUDIT_ITEM_ENABLED = "Audit type %s enabled";
	private static final String AUDIT_ITEM_DISABLED = "Audit type %s disabled";

	// Formatting required for output
	private static final String OUTPUT_PATTERN = "; %s=%s";

	// Constants for use in writing audit messages
	private static final String ACTION = "action";
	// Keys written to the left of '=' in each fragment. ADD, CREATE, DELETE and MODIFY hold
	// past-tense strings because they label the thing affected, for example ';
	// deleted=docs/report' when a thing at that path is deleted.
	private static final String ADD = "added";
	private static final String ATTRIBUTE_PROVIDER = "attribute_provider";
	private static final String AUTH_SCHEME = "auth_scheme";
	private static final String CACHE_KEY = "cache_key";
	private static final String CACHE_NAME = "cache_name";
	private static final String CLASS_NAMES = "class_names";
	private static final String COMPONENT_NAME = "component_name";
	private static final String COMPONENT_PROVIDER = "component_provider";
	private static final String CONTAINEE = "containee";
	private static final String CONTAINER = "container";
	private static final String CREATE = "created";
	private static final String DELETE = "deleted";
	private static final String DELETED_ID = "deleted_id";
	private static final String DELIVERY_METHOD = "delivery_method";
	private static final String DIFFERENCE = "difference";
	private static final String DIR_SERVICE_ID = "dir_service_id";
	private static final String DIRECTORY_PRINCIPAL = "directory_principal";
	private static final String DSN_NAME = "dsn_name";
	private static final String DST = "dst";
	private static final String DST_CONTAINER = "dst_container";
	private static final String EVENT_TYPE = "event_type";
	private static final String FAILED_LOGIN_USER = "failed_login_user";
	private static final String GROUP_NAME = "group_name";
	private static final String HEADER_OPERATION = "header_operation";
	private static final String INBOX = "inbox";
	// This is the only key written with a hyphen; the other keys use underscores.
	private static final String IP_ADDRESS = "ip-address";
	private static final String IS_ANONYMOUS = "is_anonymous";
	private static final String IS_DELIVERABLE = "is_deliverable";
	private static final String IS_RECURSIVE = "is_recursive";
	private static final String IS_SYSTEM = "is_system";
	private static final String KEY = "key";
	private static final String MEMBERS = "members";
	private static final String MEMBERSHIP = "membership";
	private static final String MODIFY = "modified";
    // logMembershipChangedEvent writes the new-member list under one of these two keys, chosen by
    // the event's action code.
    private static final String NEW_MEMBERS = "new_members";
    private static final String REMOVE_MEMBERS = "remove_members";
	private static final String NEW_OWNER = "new_owner";
	private static final String OLD_OWNER = "old_owner";
	private static final String OPERATION = "operation";
	private static final String ORIGINAL_MEMBERS = "original_members";
	private static final String POLICY = "policy";
	private static final String PRINCIPAL_UPDATED = "principal_updated";
	private static final String PRINCIPALS = "principals";
	private static final String PROPERTY_NAME = "property_name";
	private static final String PROPERTY_VALUE = "property_value";
	private static final String PURGE = "purge";
	private static final String PURGE_ALL = "purge_all";
	private static final String REFERENCE = "reference";
	private static final String RELATION = "relation";
	private static final String RELATION_IS_FROM = "relation_is_from";
	private static final String REMOVE = "remove";
	private static final String REQUESTED_RESOURCE = "requested_resource";
	private static final String SCHEDULE = "schedule";
	private static final String SIZE = "size";
	private static final String SRC = "src";
	private static final String SRC_CONTAINER = "src_container";
	private static final String SRC_NAME = "src_name";
	private static final String STATUS = "status";
	private static final String SUBSCRIPTION = "subscription";
	private static final String CRITERION = "criterion";
	private static final String THING = "thing";
	private static final String TIME_STAMP = "timestamp";
	private static final String USER_NAME = "username";
	private static final String VALUE = "value";
	private static final String WAS_ADDED = "was_added";
	private static final String WEB_SPACE = "web_space";
	private static final String WORKSPACE_ID = "workspace_id";

	// Constants for use in writing audit messages
	private static final String ADD_TO_VERSIONING = "Add To Versioning";
	// Values written to the right of '=' for the action, operation and event_type fields. The
	// switch statements below map numeric codes to these labels, and the
	// logEvent(IContentSystemEvent) overload also uses SERVICE_NAME as a key.
	private static final String ADDED = "Added";
	private static final String CHECKIN = "Checkin";
	private static final String CHECKOUT = "Checkout";
	private static final String CONTENT = "Content";
	private static final String CONTENT_ADDED = "Content Added";
	private static final String CONTENT_DEFAULT = "Content Default";
	private static final String CONTENT_REMOVED = "Content Removed";
	private static final String CONTENT_UPDATED = "Content Updated";
	private static final String CREATED = "Created";
	private static final String DELETE_INBOX_ALL_NOTIFICATIONS = "Delete Inbox All Notifications";
	private static final String DELETE_INBOX_NOTIFICATIONS = "Delete Inbox Notifications";
	private static final String DELETED = "Deleted";
	private static final String FAILED_LOGIN = "Failed Login";
	private static final String FIRST_LOG_IN = "First Log In";
	private static final String FIRST_LOGIN_SCRIPT_DONE = "First Login Script Done";
	private static final String FLUSH = "Flush";
	private static final String FLUSH_ALL = "Flush All";
	private static final String FLUSH_THING_ID = "Flush Thing Id";
	private static final String FLUSH_USER_ID = "Flush User Id";
	private static final String GET_SUBSCRIPTION = "GetSubscription";
	private static final String GROUP_MEMBERSHIP_CHANGED = "Group Membership Changed";
	private static final String INITIALIZED = "Initialized";
	private static final String LIST_INBOX_NOTIFICATIONS = "List Inbox Notifications";
	private static final String LOGGED_IN = "Logged In";
	private static final String LOGGED_OUT = "Logged Out";
	private static final String LOGIN_SCRIPT_DONE = "Login Script Done";
	private static final String MODIFIED = "Modified";
	private static final String PAGE_SIZE = "Page Size";
	private static final String PORTAL_SKIN = "Portal Skin";
	private static final String PRE_INITIALIZE = "Preinitialize";
	private static final String PROPERTIES = "Properties";
	private static final String PUT = "Put";
	private static final String REFRESH = "Refresh";
	private static final String REGISTER_COMPONENT = "Register Component";
	private static final String RELOAD_COMPONENT = "Reload Component";
	private static final String REMOVED = "Removed";
	private static final String RESIZE = "Resize";
	private static final String ROLE_MEMBERSHIP_CHANGED = "Role Membership Changed";
	private static final String SERVICE_NAME = "Service Name";
	private static final String SET = "Set";
	private static final String SET_SUBSCRIPTION = "Set Subscription";
	private static final String START_PAGE = "Start Page";
	private static final String SUBJECT = "Subject";
	private static final String TIMED_OUT = "Timed Out";
	private static final String UNDO_CHECKOUT = "Undo Checkout";
	// Shared fallback value. It is the default branch of every code switch, and getPrincipalName
	// and getThingName return it when they can produce nothing else.
	private static final String UNKNOWN = "Unknown";
	private static final String UNREGISTER_COMPONENT = "Unregister Component";
	private static final String UNSUBSCRIBE = "Unscubscribe";
	private static final String UPDATE_INBOX_PROPERTIES = "Update Inbox Properties";
	private static final String VIA_EMAIL = "Via Email";
	private static final String VIA_ALTERNATIVE_EMAIL = "Via Alternative Email";
	private static final String VIEW_INBOX_NOTIFICATIONS = "View Inbox Notifications";
	private static final String VIEW_SUBSCRIPTION = "View Subscription";
	private static final String SET_CRITERION = "Set Criterion";
	private static final String GET_CRITERION = "Get Criterion";
	private static final String VIEW_CRITERION = "View Criterion";

	/**
	 * Report that auditing has been enabled.
	 * 
	 */
	public void reportEnabled(IThingID userId, String ipAddress) {

		// Report methods write straight to the logger instead of going through logEvent. Their
		// lines therefore carry no event class name, no timestamp and no locality check.
		StringBuilder bfr = new StringBuilder();
		
		// getPrincipalName replaces an empty result with Unknown, so the message names someone
		// even when the user ID cannot be resolved.
		bfr.append(String.format(AUDITING_ENABLED, getPrincipalName(userId)));
		if (StringTools.notEmpty(ipAddress)) {
			// With OUTPUT_PATTERN '; %s=%s', this step appends '; ip-address=' followed by the
			// address. An empty or absent address adds nothing.
			bfr.append(String.format(OUTPUT_PATTERN, IP_ADDRESS, ipAddress));
		}
		
		logger.info(bfr.toString());
	}

	/**
	 * Report that auditing has been disabled.
	 * 
	 */
	public void reportDisabled(IThingID userId, String ipAddress) {

		StringBuilder bfr = new StringBuilder();
		
		// Same layout as reportEnabled; only the template text differs.
		bfr.append(String.format(AUDITING_DISABLED, getPrincipalName(userId)));
		if (StringTools.notEmpty(ipAddress)) {
			bfr.append(String.format(OUTPUT_PATTERN, IP_ADDRESS, ipAddress));
		}
		
		logger.info(bfr.toString());		
	}
	
	/**
	 * Produces an indication that a given auditItem has been enabled.
	 * 
	 * @param auditItem
	 * @param userId
	 * @param ipAddress 
	 */
	public void reportAuditItemEnabled(IAuditItem auditItem, IThingID userId, String ipAddress) {
		
		StringBuilder bfr = new StringBuilder();
		
		// auditItem is used without a null check, so callers must pass one. The user follows as a
		// username field, giving for example 'Audit type X enabled; username=dirA/name'.
		bfr.append(String.format(AUDIT_ITEM_ENABLED, auditItem.getName()));
		bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(userId)));
		if (StringTools.notEmpty(ipAddress)) {
			bfr.append(String.format(OUTPUT_PATTERN, IP_ADDRESS, ipAddress));
		}
		
		logger.info(bfr.toString());
	}

	/**
	 * Produces an indication that a given auditItem has been disabled.
	 * 
	 * @param auditItem
	 * @param userId
	 * @param ipAddress 
	 */
	public void reportAuditItemDisabled(IAuditItem auditItem, IThingID userId, String ipAddress) {
		
		StringBuilder bfr = new StringBuilder();
		
		// Mirrors reportAuditItemEnabled, using the disabled template.
		bfr.append(String.format(AUDIT_ITEM_DISABLED, auditItem.getName()));
		bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(userId)));
		if (StringTools.notEmpty(ipAddress)) {
			bfr.append(String.format(OUTPUT_PATTERN, IP_ADDRESS, ipAddress));
		}
		
		logger.info(bfr.toString());
	}
	
	/**
	 * Logs an audit trail from an event object containing standard information
	 * along with custom information specific to the event.
	 * 
	 * @param event
	 * @param aggregateLog
	 */
	protected void logEvent(IEvent event, String aggregateLog) {
		
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			// Non-local events are also dropped here, so a caller that skipped its own check still
			// writes nothing for them.
			return;
		}
			
		// Every event chain in this class ends in this overload, and it is the only place on the
		// event path that logs at info level. The line holds the simple class name, an optional
		// ip-address, the timestamp and then the fragments collected by the more specific
		// overloads.
		StringBuilder bfr = new StringBuilder();

		// log event class name
		bfr.append(event.getClass().getSimpleName());

		// log parameters which directly result from event object
		String sourceIP = event.getSourceIP();
		if (StringTools.notEmpty(sourceIP)) {
			bfr.append(String.format(OUTPUT_PATTERN, IP_ADDRESS, event.getSourceIP()));
		}
		
		// The timestamp is rendered by String.format's %s, meaning its toString() is used, or
		// 'null' if there is none.
		bfr.append(String.format(OUTPUT_PATTERN, TIME_STAMP, event.getTimestamp()));
		
		// log custom event information
		if (StringTools.notEmpty(aggregateLog)) {
			// The fragments are appended as received. For the line to stay well formed they must
			// already begin with '; ', which every overload here ensures by building them with
			// OUTPUT_PATTERN.
			bfr.append(aggregateLog);
		}
		
		logger.info(bfr.toString());
	}
	
	// Records the acting user, a labelled flush operation and the thing ID used as the cache key.
	// getThingID() must be non-null because toString() is called on it directly.
	protected void logEvent(IAccessCacheEvent event) {
	
		StringBuilder bfr = new StringBuilder();
		
		bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(event.getUserID())));
		
		String operation = null;
		// Code 0 maps to Flush All, 1 to Flush Thing Id and 2 to Flush User Id. Any other code,
		// say 7, is logged as Unknown instead of raising an error.
		switch (event.getOperation()) {
			case 0:
				operation = FLUSH_ALL;
				break;
			case 1:
				operation = FLUSH_THING_ID;
				break;
			case 2:
				operation = FLUSH_USER_ID;
				break;
			default:
				operation = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		bfr.append(String.format(OUTPUT_PATTERN, CACHE_KEY, event.getThingID().toString()));
		
		// Single-argument overloads like this one pass their fragments to a two-argument overload,
		// which Java picks from the event's static type.
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IAlertEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(event.getPrincipalId())));
		
		String deliveryMethod = null;
		// The delivery-methods value is matched as a whole: exactly 1 gives Via Email and exactly
		// 32 gives Via Alternative Email. Any other value, for example 33, gives Unknown.
		switch (event.getDeliveryMethods()) {
			case 1:
				deliveryMethod = VIA_EMAIL;
				break;
			case 32:
				deliveryMethod = VIA_ALTERNATIVE_EMAIL;
				break;
			default:
				deliveryMethod = UNKNOWN;
				break;
		}	
		bfr.append(String.format(OUTPUT_PATTERN, DELIVERY_METHOD, deliveryMethod));
		// The subject is written unchanged; a null subject prints as 'null'.
		bfr.append(String.format(OUTPUT_PATTERN, SUBJECT, event.getSubject()));
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(ICacheEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		bfr.append(String.format(OUTPUT_PATTERN, CACHE_NAME, event.getCacheName()));
		
		String operation = null;
		// The numbering differs from IAccessCacheEvent: here 2 is Flush All, 4 Flush, 5 Put, 1
		// Refresh and 3 Resize. The cases are listed out of numeric order.
		switch (event.getOperation()) {
			case 4:
				operation = FLUSH;
				break;
			case 2:
				operation = FLUSH_ALL;
				break;
			case 5:
				operation = PUT;
				break;
			case 1:
				operation = REFRESH;
				break;
			case 3:
				operation = RESIZE;
				break;
			default:
				operation = UNKNOWN;
				break;
		}	
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		// getCacheKey() must be non-null because toString() is called on it. The size is converted
		// with String.valueOf, so 0 is written as '; size=0'.
		bfr.append(String.format(OUTPUT_PATTERN, CACHE_KEY, event.getCacheKey().toString()));
		bfr.append(String.format(OUTPUT_PATTERN, SIZE, String.valueOf(event.getSize())));
		
		logEvent(event, bfr.toString());
	}
	
	protected void logEvent(IClassSyncEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// Class synchronisation events contribute only the group name.
		bfr.append(String.format(OUTPUT_PATTERN, GROUP_NAME, event.getGroupName()));
		
		logEvent(event, bfr.toString());
	}
	
	protected void logEvent(IClassUpdateEvent event) {
		StringBuilder bfr = new StringBuilder();
		StringBuilder sbClasses = new StringBuilder();
		
		// Joins the class names with ', '. For example, ["A", "B"] gives '; class_names=A, B'. A
		// null array leaves the value empty, but the class_names key is still written.
		String [] classes = event.getClassNames();
		if (classes != null) {
			// The firstLoop flag places a separator before every name except the first, so the
			// list never starts with a comma. The other list joins in this class use the same
			// flag.
			boolean firstLoop = true;
			for (String sClass : classes) {
				if (firstLoop == false) {
					sbClasses.append(", ");
				}
				sbClasses.append(sClass);
				firstLoop = false;
			}
		}
		bfr.append(String.format(OUTPUT_PATTERN, CLASS_NAMES, sbClasses.toString()));
		
		logEvent(event, bfr.toString());
	}

	/**
	 * Add event headers to the bfr
	 * 
	 * @param event
	 */
	protected void logEvent(IContentServiceEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// log the operation header, if found
		Map<?, ?> headerMap = event.getHeaders();
		// Only the header stored under the map key 'operation' is used, and only when its value is
		// an Integer. Any other header, or a value of another type, is ignored.
		if (headerMap != null) {
			Object value = headerMap.get(OPERATION);
			if (value != null && value instanceof Integer) {
				// The code is written as a raw number, for example '; header_operation=3', without
				// any label mapping.
				bfr.append(String.format(OUTPUT_PATTERN, HEADER_OPERATION, value.toString()));
			}
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IComponentEvent event) {

		StringBuilder bfr = new StringBuilder();
		
		// Component name and provider name are written as returned; null values print as 'null'.
		bfr.append(String.format(OUTPUT_PATTERN, COMPONENT_NAME, event.getComponentName()));
		bfr.append(String.format(OUTPUT_PATTERN, COMPONENT_PROVIDER, event.getComponentProviderName()));
		
		String action = null;
		// 0 maps to Register Component, 1 to Unregister Component and 2 to Reload Component; the
		// cases are not in numeric order.
		switch (event.getAction()) {
			case 0:
				action = REGISTER_COMPONENT;
				break;
			case 2:
				action = RELOAD_COMPONENT;
				break;
			case 1:
				action = UNREGISTER_COMPONENT;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IDigestDeliveryEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// A digest delivery with no subscription ID logs only the fields added by the more general
		// overloads.
		IThingID subscriptionID = event.getSubscriptionID();
		if (subscriptionID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, SUBSCRIPTION, getThingName(subscriptionID)));			
		}
		
		logEvent(event, bfr.toString());
	}

	/**
	 * Add event properties to the bfr
	 * 
	 * @param event
	 */
	protected void logEvent(IDirPrincipalEvent event, String aggregateLog) {
		// Common layer for directory principal events. It adds username for the acting user and
		// principal_updated for the affected principal, then the caller's fragments, and finally
		// hands off to the IEvent overload. Both names start as the literal Unknown.
		StringBuilder bfr = new StringBuilder();
		// add common elements
		String username = "Unknown";
		String principalUpdated = "Unknown";
		// For delete events both names come from the DN carried by the event, not from a lookup.
		// This happens only when getUserID() and getDeletedThingID() return the same reference,
		// because == compares identity; otherwise both fields stay Unknown. The cast also requires
		// the concrete DirPrincipalDeleteEvent class.
		if (event instanceof IDirPrincipalDeleteEvent) {
			DirPrincipalDeleteEvent deleteEvent = (DirPrincipalDeleteEvent)event;
			if (deleteEvent.getUserID() == deleteEvent.getDeletedThingID()) {
				try {
					// The DN is first URL-decoded as UTF-8, so percent-encoded characters become
					// readable. The Java platform always supports UTF-8, so the catch block below
					// is not expected to run.
					principalUpdated = URLDecoder.decode(((IDirPrincipalDeleteEvent) event).getPrincipalDN(), "UTF-8");  //$NON-NLS-1$
					// The lazy group captures the text from the first '=' up to the next ','. For
					// example, 'CN=name,OU=unit' becomes 'name'. If no comma follows an '=',
					// find() fails and the whole decoded DN is kept.
					Pattern pattern = Pattern.compile("=(.*?),");	//$NON-NLS-1$
			        Matcher matcher = pattern.matcher(principalUpdated);
			        if (matcher.find()) {
			        	//substring between character '=' and character ','
			        	principalUpdated = matcher.group(1);
			        }
				} catch (UnsupportedEncodingException e) {
					logger.error("Error decoding principal DN. Principal id = " + event.getUserID());	//$NON-NLS-1$

				}
				// The deleted principal is recorded as both actor and subject, so username repeats
				// the extracted name.
				username = principalUpdated;
			}
		}
		else {
			// Events other than deletes resolve both IDs through getPrincipalName; the overload
			// used for each is chosen by the static type of the getter's result.
			username = getPrincipalName(event.getUserID());
			principalUpdated = getPrincipalName(event.getPrincipalURI());
		}

		bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, username));
		bfr.append(String.format(OUTPUT_PATTERN, PRINCIPAL_UPDATED, principalUpdated));

		// add custom elements
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}	
		
		// The cast to IEvent selects the final overload, which adds the class name, IP and
		// timestamp and writes the line.
		logEvent((IEvent) event, bfr.toString());
	}

	protected void logEvent(IDirRoleMembershipChangeEvent event) {
		// Role and group membership events share one formatter, so both produce the same fields.
		logMembershipChangedEvent(event);
	}

	protected void logEvent(IDirGroupMembershipChangeEvent event) {
		logMembershipChangedEvent(event);
	}
	
	/**
	 * Adding event properties to the bfr
	 * 
	 * @param event
	 */
	protected void logMembershipChangedEvent(IDirPrincipalEvent event) {
		// Member lists are read only from the audit classes DirRoleMembershipChangeEventAudit and
		// DirGroupMembershipChangeEventAudit. Any other IDirPrincipalEvent passes through with no
		// member fields, only the user and principal fields added further up.
		StringBuilder bfr = new StringBuilder();

		DirRoleMembershipChangeEventAudit roleEvent = null;
		DirGroupMembershipChangeEventAudit groupEvent = null;
		
		// get original members from event object and write them in comma
        // delimited format to the bfr
		IDirPrincipalList originalMembers = null;
        IDirPrincipalList newMembers = null;
		if (event instanceof DirRoleMembershipChangeEventAudit) {
			roleEvent = (DirRoleMembershipChangeEventAudit) event;
			originalMembers = roleEvent.getOriginalMembers();
			newMembers = roleEvent.getNewMembers();
		} else if (event instanceof DirGroupMembershipChangeEventAudit) {
			groupEvent = (DirGroupMembershipChangeEventAudit) event;
			originalMembers = groupEvent.getOriginalMembers();
			newMembers = groupEvent.getNewMembers();
		}
        // Original members are written only when the list has entries. New members, below, are
        // written whenever the list is non-null, even if the value is empty.
        if (originalMembers != null && !originalMembers.isEmpty()) {
	        boolean firstLoop = true;
	        StringBuilder sbParticipants = new StringBuilder();
			for (Object object : originalMembers) {
				if (object instanceof IDirPrincipal) {
					// If a member's getName() throws, the error is logged and that member is
					// skipped, so the rest of the list is still written.
					try {
						IDirPrincipal dirprincipal = (IDirPrincipal) object;
						String participantName = dirprincipal.getName();
						if (firstLoop == false) {
							sbParticipants.append(", ");	//$NON-NLS-1$
						}
						sbParticipants.append(participantName);
						firstLoop = false;
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			// Two members named a and b give '; original_members=a, b'.
			bfr.append(String.format(OUTPUT_PATTERN, ORIGINAL_MEMBERS, sbParticipants));
        }

        // get new members from event object and write them in comma
        // delimited format to the bfr
        if (newMembers != null) {
            boolean firstLoop = true;
            StringBuilder sbParticipants = new StringBuilder();
            for (Object object : newMembers) {
                if (object instanceof IDirPrincipal) {
                    try {
                        IDirPrincipal dirprincipal = (IDirPrincipal) object;
                        String participantName = dirprincipal.getName();
                        if (firstLoop == false) {
                            sbParticipants.append(", ");    //$NON-NLS-1$
                        }
                        sbParticipants.append(participantName);
                        firstLoop = false;
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
            
            // Action code 2 writes the list under remove_members; any other code writes it under
            // new_members. Both cases read the list from getNewMembers().
            if (event instanceof DirRoleMembershipChangeEventAudit) {
                if (roleEvent.getAction() == 2) {
                    bfr.append(String.format(OUTPUT_PATTERN, REMOVE_MEMBERS, sbParticipants));
                } else {
                    bfr.append(String.format(OUTPUT_PATTERN, NEW_MEMBERS, sbParticipants));
                }
            } else if (event instanceof DirGroupMembershipChangeEventAudit) {
                if (groupEvent.getAction() == 2) {
                    bfr.append(String.format(OUTPUT_PATTERN, REMOVE_MEMBERS, sbParticipants));
                } else {
                    bfr.append(String.format(OUTPUT_PATTERN, NEW_MEMBERS, sbParticipants));
                }
            } else  {
                bfr.append(String.format(OUTPUT_PATTERN, NEW_MEMBERS, sbParticipants));
            }
        }
		
		// The parameter's static type is IDirPrincipalEvent, so this call resolves to
		// logEvent(IDirPrincipalEvent, String), which adds the user and principal fields.
		logEvent(event, bfr.toString());
	}
	
	/**
	 * Add event properties to the bfr
	 * 
	 * @param event
	 */
	protected void logEvent(IDirPrincipalModifyEvent event, String aggregateLog) {
		// Adds the property name, property value and attribute provider, each only when present.
		// The value is printed with toString(), so a structured value appears in whatever form its
		// class renders.
		StringBuilder bfr = new StringBuilder();

		// append property name
		String propertyName = event.getPropertyName();
		if (StringTools.notEmpty(propertyName)) {
			bfr.append(String.format(OUTPUT_PATTERN, PROPERTY_NAME, propertyName));
		}
		
		// append property value, if present
		Object propertyValue = event.getPropertyValue();
		if (propertyValue != null) {
			bfr.append(String.format(OUTPUT_PATTERN, PROPERTY_VALUE, propertyValue.toString()));
		}
		
		// append attribute provider ID
		IThingID attributeProviderID = event.getPrincipalAttributeProviderID();
		if (attributeProviderID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, ATTRIBUTE_PROVIDER, getThingName(attributeProviderID)));
		}

		// add custom element
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}	
		
		// Without the cast, Java would pick this same overload again, because it is the most
		// specific for IDirPrincipalModifyEvent. The cast sends the call up to the common
		// directory-principal layer.
		logEvent((IDirPrincipalEvent) event, bfr.toString());
	}

	protected void logEvent(IDirPortalPrincipalModifyEvent event) {
		StringBuilder bfr = new StringBuilder();

		String eventType = null;
		// 0 maps to Start Page, 1 to Portal Skin and 2 to Page Size; any other code is logged as
		// Unknown.
		switch (event.getPortalPrincipalEventType()) {
			case 0:
				eventType = START_PAGE;
				break;
			case 1:
				eventType = PORTAL_SKIN;
				break;
			case 2:
				eventType = PAGE_SIZE;
				break;
			default:
				eventType = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, EVENT_TYPE, eventType));

		logEvent(event, bfr.toString());
	}

	/**
	 * Add event options to the bfr
	 * 
	 * @param event
	 */
	protected void logEvent(IDirPrincipalLifecycleEvent event, String aggregateLog) {

		StringBuilder bfr = new StringBuilder();

		String action = null;
		// -1 maps to Preinitialize, 0 Initialized, 1 Created, 2 Deleted, 3 Group Membership
		// Changed and 4 Role Membership Changed. When called from
		// onEvent(IDirPrincipalLifecycleEvent), -1 and 0 only get this far in extra diagnostic
		// mode.
		switch (event.getAction()) {
			case -1:
				action = PRE_INITIALIZE;
				break;
			case 0:
				action = INITIALIZED;
				break;
			case 1:
				action = CREATED;
				break;
			case 2:
				action = DELETED;
				break;
			case 3:
				action = GROUP_MEMBERSHIP_CHANGED;
				break;
			case 4:
				action = ROLE_MEMBERSHIP_CHANGED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));

		// add custom elements
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}	
		// The cast keeps the call from resolving back to this overload and routes it to the common
		// directory-principal layer.
		logEvent((IDirPrincipalEvent)event, bfr.toString());
	}

	// Records the deleted principal's name, the deleted thing's path, and two principal lists,
	// membership and members, each joined with ', '. Null values are left out; an empty list still
	// writes its key with an empty value.
	protected void logEvent(IDirPrincipalDeleteEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		IURI directoryPrincipalID = event.getPrincipalURI();
		if (directoryPrincipalID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, DIRECTORY_PRINCIPAL, getPrincipalName(directoryPrincipalID)));
		}
		IThingID deletedThingID = event.getDeletedThingID();
		if (deletedThingID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, DELETED_ID, getThingName(deletedThingID)));
		}
		// add custom elements
		IDirPrincipalList membership = event.getMembership();
		if (membership != null) {
			boolean firstLoop = true;
	        StringBuilder sbMmembership = new StringBuilder();
			for (Object object : membership) {
				if (object instanceof IDirPrincipal) {
					try {
						IDirPrincipal dirprincipal = (IDirPrincipal) object;
						String membershipName = dirprincipal.getName();
						if (firstLoop == false) {
							sbMmembership.append(", ");	//$NON-NLS-1$
						}
						sbMmembership.append(membershipName);
						firstLoop = false;
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			// A member whose name lookup throws is skipped, as in the other list joins.
			bfr.append(String.format(OUTPUT_PATTERN, MEMBERSHIP, sbMmembership));
		}
		
		IDirPrincipalList members = event.getMembers();
		if (members != null) {
			boolean firstLoop = true;
	        StringBuilder sbMember = new StringBuilder();
			for (Object object : members) {
				if (object instanceof IDirPrincipal) {
					try {
						IDirPrincipal dirprincipal = (IDirPrincipal) object;
						String memberName = dirprincipal.getName();
						if (firstLoop == false) {
							sbMember.append(", ");	//$NON-NLS-1$
						}
						sbMember.append(memberName);
						firstLoop = false;
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			bfr.append(String.format(OUTPUT_PATTERN, MEMBERS, sbMember));
		}
		
		// Resolved by static type. When the call reaches logEvent(IDirPrincipalEvent, String), the
		// DN-based name extraction there also applies to this event.
		logEvent(event, bfr.toString());
	}

	protected void logEvent( ISystemEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();
		
		// add user name, if not failed login event
		if (!(event instanceof ILoginFailedEvent)) {
			IThingID userId = event.getUserID();
			if (userId != null) {
				bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(userId)));
			}
		}

		// add custom elements
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}	

		// The cast routes the call to the final IEvent overload.
		logEvent((IEvent)event, bfr.toString());
	}

	protected void logEvent(IWebSpaceChangedEvent event ) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		// 1 maps to Added and 2 to Removed. This numbering starts at 1, while the alias mapping
		// starts at 0 for the same labels.
		switch (event.getAction()) {
			case 1:
				action = ADDED;
				break;
			case 2:
				action = REMOVED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		IThingID webSpaceID = event.getWebSpace();
		if (webSpaceID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, WEB_SPACE, getThingName(webSpaceID)));
		}
		
		logEvent(event, bfr.toString());
	}
	
	protected void logEvent(IPurgeRequestEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// purge_all is written as true or false on every call. The purge list follows only when
		// the event carries an ID list.
		bfr.append(String.format(OUTPUT_PATTERN, PURGE_ALL, String.valueOf(event.getPurgeAll())));

		List<?> list = null;
		IThingIDList thingIDs = event.getThingsToPurge();
		if (thingIDs != null) {
			list = thingIDs.getList();

			StringBuilder sbThingIDs = new StringBuilder();
			boolean firstLoop = true;
			if (list != null) {
				for (Object object : list) {
					// Entries that are not IThingID are skipped before any separator is written,
					// so they leave no empty slot. For example, [A, "x", B] gives '<path of A>,
					// <path of B>'.
					if (object instanceof IThingID==false) {
						continue;
					}
					if (firstLoop == false) {
						sbThingIDs.append(", ");	//$NON-NLS-1$
					}
					IThingID thingID = (IThingID) object;
					sbThingIDs.append(getThingName(thingID));
					firstLoop = false;
				}
			}
			// If the list inside the ID list is null, the purge key is still written, with an
			// empty value.
			bfr.append(String.format(OUTPUT_PATTERN, PURGE, sbThingIDs.toString()));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(INotificationEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String operation = null;
		// Codes 8209 to 8213 map in order to Delete Inbox Notifications, Delete Inbox All
		// Notifications, List Inbox Notifications, View Inbox Notifications and Update Inbox
		// Properties. Any other code gives Unknown.
		switch (event.getOperation()) {
			case 8209:
				operation = DELETE_INBOX_NOTIFICATIONS;
				break;
			case 8210:
				operation = DELETE_INBOX_ALL_NOTIFICATIONS;
				break;
			case 8211:
				operation = LIST_INBOX_NOTIFICATIONS;
				break;
			case 8212:
				operation = VIEW_INBOX_NOTIFICATIONS;
				break;
			case 8213:
				operation = UPDATE_INBOX_PROPERTIES;
				break;
			default:
				operation = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		IURI inbox = event.getInbox();
		if (inbox != null) {
			// The inbox is written as its raw URI string and is not resolved to a name.
			bfr.append(String.format(OUTPUT_PATTERN, INBOX, inbox.toString()));
		}
		
		logEvent(event, bfr.toString());
	}

	/**
	 * Adding event properties to the bfr 
	 * 
	 * @param event
	 */
	protected void logEvent(ILoginEvent event) {
		StringBuilder bfr = new StringBuilder();

		// add username, if event is for failed login		
		if ( event.getAction() == 4 && event instanceof ILoginFailedEvent ) {
			ILoginFailedEvent failedLoginEvent = (ILoginFailedEvent) event;
			bfr.append(String.format(OUTPUT_PATTERN, FAILED_LOGIN_USER, failedLoginEvent.getLoginName()));
		}
		
		String action = null;
		// 0 maps to First Log In, 1 Logged In, 2 Logged Out, 3 Timed Out, 4 Failed Login, 5 Login
		// Script Done and 6 First Login Script Done. From onEvent, only 1, 2 and 4 arrive here
		// unless extra diagnostics are allowed.
		switch (event.getAction()) {
			case 0:
				action = FIRST_LOG_IN;
				break;
			case 1:
				action = LOGGED_IN;
				break;
			case 2:
				action = LOGGED_OUT;
				break;
			case 3:
				action = TIMED_OUT;
				break;
			case 4:
				action = FAILED_LOGIN;
				break;
			case 5:
				action = LOGIN_SCRIPT_DONE;
				break;
			case 6:
				action = FIRST_LOGIN_SCRIPT_DONE;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));

		logEvent(event, bfr.toString());
	}

	protected void logEvent(ICriterionEvent event) {
		StringBuilder bfr = new StringBuilder();

		String operation = null;
		// 8193 maps to Set Criterion, 8196 to Get Criterion and 8195 to View Criterion. The
		// subscription mapping below uses the same codes for the same verbs.
		switch (event.getOperation()) {
			case 8193:
				operation = SET_CRITERION;
				break;
			case 8196:
				operation = GET_CRITERION;
				break;
			case 8195:
				operation = VIEW_CRITERION;
				break;
			default:
				operation = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		String criterionFolderName = event.getCriteriaFolderName();
		if (criterionFolderName != null) {
			// Only null is filtered out here, so an empty folder name still produces ';
			// criterion='.
			bfr.append(String.format(OUTPUT_PATTERN, CRITERION, criterionFolderName));
		}

		logEvent(event, bfr.toString());
	}
	
	protected void logEvent(ISubscriptionEvent event) {
		StringBuilder bfr = new StringBuilder();

		String operation = null;
		// 8193 maps to Set Subscription, 8194 to the unsubscribe label, 8195 to View Subscription
		// and 8196 to GetSubscription; any other code gives Unknown.
		switch (event.getOperation()) {
			case 8193:
				operation = SET_SUBSCRIPTION;
				break;
			case 8194:
				operation = UNSUBSCRIBE;
				break;
			case 8195:
				operation = VIEW_SUBSCRIPTION;
				break;
			case 8196:
				operation = GET_SUBSCRIPTION;
				break;
			default:
				operation = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		IThingID subscriptionID = event.getSubscriptionID();
		if (subscriptionID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, SUBSCRIPTION, getThingName(subscriptionID)));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IContentSystemEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		// 1 maps to Content Added, 2 Content Removed, 3 Content Updated and 4 Content Default.
		switch (event.getAction()) {
			case 1:
				action = CONTENT_ADDED;
				break;
			case 2:
				action = CONTENT_REMOVED;
				break;
			case 3:
				action = CONTENT_UPDATED;
				break;
			case 4:
				action = CONTENT_DEFAULT;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		String addedService =  event.getServiceName();
		if (StringTools.notEmpty(addedService)) {
			// The key here is the display constant 'Service Name', which contains a space, unlike
			// the underscore keys elsewhere.
			bfr.append(String.format(OUTPUT_PATTERN, SERVICE_NAME, addedService));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IConnectionManagerEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// Operation and status codes are converted to text by PortalEvent's static lookups rather
		// than by a local switch.
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, PortalEvent.getOperationByCode(event.getOperation())));
		bfr.append(String.format(OUTPUT_PATTERN, STATUS, PortalEvent.getStatusByCode(event.getStatus())));

		String dsnName = event.getDSNName(); 
		if (StringTools.notEmpty(dsnName)) {
			bfr.append(String.format(OUTPUT_PATTERN, DSN_NAME, dsnName));
		}

		logEvent(event, bfr.toString());
	}
	
	protected void logEvent(IAliasChangeEvent event) {
	
		StringBuilder bfr = new StringBuilder();
	
		String action = null;
		// 0 maps to Added and 1 to Removed.
		switch (event.getAction()) {
			case 0:
				action = ADDED;
				break;
			case 1:
				action = REMOVED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		bfr.append(String.format(OUTPUT_PATTERN, IS_SYSTEM, String.valueOf(event.isSystem())));
		
		Object key = event.getKey();
		// The key is written only if it is a String; the value only if it is a String or an IURI.
		// A value of any other type is left out.
		if (key instanceof String) {
			bfr.append(String.format(OUTPUT_PATTERN, KEY, key.toString()));
		}
		Object aliasValue = event.getValue();
		if (aliasValue instanceof String) {
			bfr.append(String.format(OUTPUT_PATTERN, VALUE, aliasValue.toString()));
		} else if (aliasValue instanceof IURI) {
			bfr.append(String.format(OUTPUT_PATTERN, VALUE, aliasValue.toString()));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IScheduleUpdateEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String operation = null;
		// 1 maps to Created and 2 to Removed.
		switch (event.getOperation()) {
			case 1:
				operation = CREATED;
				break;
			case 2:
				operation = REMOVED;
				break;
			default:
				operation = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, operation));
		IThingID scheduleID = event.getScheduleID();
		if (scheduleID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, SCHEDULE, getThingName(scheduleID)));
		}
		
		logEvent(event, bfr.toString());
	}

	/**
	 * Adding event properties to the bfr
	 * 
	 * @param event
	 */
	protected void logEvent(IPortalEvent event, String aggregateLog) {
		// Common layer for portal content events. It adds the user if known, operation and status
		// names taken from the event, the thing and relation as paths, and two flags.
		// relation_is_from and is_deliverable are written on every call, as true or false.
		StringBuilder bfr = new StringBuilder();

		// add user
		IThingID userID = event.getUserId();
		if (userID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(userID)));
		}
		// add operation
		bfr.append(String.format(OUTPUT_PATTERN, OPERATION, event.getOperationName()));
		// add status
		bfr.append(String.format(OUTPUT_PATTERN, STATUS, event.getStatusName()));
		// add thing if exists
		IThingID thingID = event.getThingId();
		if (thingID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, THING, getThingName(thingID)));
		}
		// add relation if exists
		IThingID relationID = event.getRelationId();
		if (relationID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, RELATION, getThingName(relationID)));
		}
		bfr.append(String.format(OUTPUT_PATTERN, RELATION_IS_FROM, String.valueOf(event.getRelationIsFrom())));
		bfr.append(String.format(OUTPUT_PATTERN, IS_DELIVERABLE, String.valueOf(event.isDeliverable())));

		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		// The cast routes the call to the final IEvent overload.
		logEvent((IEvent)event, bfr.toString());
	}

	// Adds the modified thing's path under the key 'modified', followed by the subtype's
	// fragments, then climbs to the portal layer.
	protected void logEvent(IModifyEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();

		// add thing being modified if present
		IThingID modifiedID = event.getModifiedID();
		if (modifiedID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, MODIFY, getThingName(modifiedID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		// The cast moves up to the portal layer instead of resolving back to this overload.
		logEvent((IPortalEvent) event, bfr.toString());
	}

	// Adds is_recursive, then climbs to the modify layer, so permission events also record the
	// modified thing.
	protected void logEvent(IPermissionsEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();

		// add recursion
		bfr.append(String.format(OUTPUT_PATTERN, IS_RECURSIVE, String.valueOf(event.isRecursive())));

		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		logEvent((IModifyEvent) event, bfr.toString());
	}

	protected void logEvent(IRemoveEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();

		// add thing removed if present
		IThingID removedID = event.getRemovedID();
		if (removedID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, REMOVE, getThingName(removedID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}
		
		logEvent((IPortalEvent)event, bfr.toString());
	}

	// Adds the container and containee paths, each only when present.
	protected void logEvent(IPortal2ThingsEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();

		// add container if present
		IThingID containerID = event.getContainerID();
		if (containerID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, CONTAINER, getThingName(containerID)));
		}
		// add containee if present
		IThingID containeeID = event.getContaineeID();
		if (containeeID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, CONTAINEE, getThingName(containeeID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}
		
		logEvent((IPortalEvent)event, bfr.toString());
	}

	// Adds the source and destination container paths, each only when present.
	protected void logEvent(IPortal3ThingsEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();

		// add source container if present
		IThingID srcContainerID = event.getSrcContainerID();
		if (srcContainerID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, SRC_CONTAINER, getThingName(srcContainerID)));
		}
		// add destination container if present
		IThingID dstContainerID = event.getDstContainerID();
		if (dstContainerID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, DST_CONTAINER, getThingName(dstContainerID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		logEvent((IPortalEvent)event, bfr.toString());
	}

	// Adds the source and destination things, then climbs to the three-thing layer for the
	// containers, which then climbs to the portal layer.
	protected void logEvent(ITransferEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();
		
		// add source if present
		IThingID srcID = event.getSrcID();
		if (srcID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, SRC, getThingName(srcID)));
		}
		// add destination if present
		IThingID dstID = event.getDstID();
		if (dstID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, DST, getThingName(dstID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		logEvent((IPortal3ThingsEvent)event, bfr.toString());
	}

	protected void logEvent(IUpdateEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		// 0 maps to Properties, 1 Content, 2 Checkout, 3 Checkin, 4 Add To Versioning and 5 Undo
		// Checkout.
		switch (event.getAction()) {
			case 0:
				action = PROPERTIES;
				break;
			case 1:
				action = CONTENT;
				break;
			case 2:
				action = CHECKOUT;
				break;
			case 3:
				action = CHECKIN;
				break;
			case 4:
				action = ADD_TO_VERSIONING;
				break;
			case 5:
				action = UNDO_CHECKOUT;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		// Each more general layer writes its own fields ahead of the text it receives. A checkout
		// therefore ends as '...; status=...; thing=...; relation_is_from=false;
		// is_deliverable=...; modified=<path>; action=Checkout'.
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		logEvent((IModifyEvent)event, bfr.toString());
	}

	protected void logEvent(IAddNoteEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// was_added is written as true or false, from wasAdded().
		bfr.append(String.format(OUTPUT_PATTERN, WAS_ADDED, String.valueOf(event.wasAdded())));

		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISetPolicyEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		// 0 maps to Set and 1 to Removed; the ACE mapping below uses the same codes.
		switch (event.getAction()) {
			case 0:
				action = SET;
				break;
			case 1:
				action = REMOVED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		IThingID policyID = event.getPolicyID();
		if (policyID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, POLICY, getThingName(policyID)));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISetOwnerEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		IThingID newOwnerID = event.getNewOwnerID();
		if (newOwnerID != null) {
			// Owners are principals, so their names come from getPrincipalName, giving
			// 'service/name', not from getThingName, which gives folder paths.
			bfr.append(String.format(OUTPUT_PATTERN, NEW_OWNER, getPrincipalName(newOwnerID)));
		}
		IThingID oldOwnerID = event.getOldOwnerID();
		if (oldOwnerID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, OLD_OWNER, getPrincipalName(oldOwnerID)));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISetAuthSchemeEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String authScheme = event.getAuthScheme();
		if (StringTools.notEmpty(authScheme)) {
			bfr.append(String.format(OUTPUT_PATTERN, AUTH_SCHEME, authScheme.toString()));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISetAnonymousEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// isAnonymous() is formatted directly through %s and appears as true or false.
		bfr.append(String.format(OUTPUT_PATTERN, IS_ANONYMOUS, event.isAnonymous()));

		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISetAcesEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		switch (event.getAction()) {
			case 0:
				action = SET;
				break;
			case 1:
				action = REMOVED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		
		@SuppressWarnings("unchecked")
		List<Object> principals = (List<Object>)(List<?>)event.getPrincipalIds();
		if (principals != null) {
			boolean firstLoop = true;
			StringBuilder sbPrincipals = new StringBuilder();
			for (Object object : principals) {
				if (firstLoop == false) {
					sbPrincipals.append(", ");      //$NON-NLS-1$
				}
				if (object instanceof IThingID) {
					IThingID principalID = (IThingID) object;
					sbPrincipals.append(getPrincipalName(principalID));
					firstLoop = false;
				}
			}
			bfr.append(String.format(OUTPUT_PATTERN, PRINCIPALS, sbPrincipals.toString()));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IDeleteEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		IThingID deletedID = event.getDeletedID();
		if (deletedID != null) {
			// The deleted thing's path is resolved before the chain climbs further.
			bfr.append(String.format(OUTPUT_PATTERN, DELETE, getThingName(deletedID)));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IMoveEvent event) {
		StringBuilder bfr = new StringBuilder();

		// Adds the source name when non-empty, then hands off to the two-argument overload that
		// matches IMoveEvent.
		String srcName = event.getSrcName();
		if (StringTools.notEmpty(srcName)) {
			bfr.append(String.format(OUTPUT_PATTERN, SRC_NAME, srcName));
		}

		logEvent(event, bfr.toString());
	}

	// Adds the added thing under the key 'added', then climbs to the two-thing layer for container
	// and containee.
	protected void logEvent(IAddEvent event, String aggregateLog) {
		StringBuilder bfr = new StringBuilder();
			
		// add item added if present
		IThingID addedID = event.getAddedID();
		if (addedID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, ADD, getThingName(addedID)));
		}
		if (StringTools.notEmpty(aggregateLog)) {
			bfr.append(aggregateLog);
		}

		logEvent((IPortal2ThingsEvent)event, bfr.toString());
	}

	protected void logEvent(ICreateEvent event) {
		StringBuilder bfr = new StringBuilder();

		// add thing created if present
		IThingID createdID = event.getCreatedID();
		if (createdID != null) {
			// Adds the created thing's path under the key 'created'.
			bfr.append(String.format(OUTPUT_PATTERN, CREATE, getThingName(createdID)));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IAddReferenceEvent event) {
		StringBuilder bfr = new StringBuilder();

		// add item referenced if present
		IThingID referenceID = event.getReferencedID();
		if (referenceID != null) {
			// Adds the referenced thing's path under the key 'reference'.
			bfr.append(String.format(OUTPUT_PATTERN, REFERENCE, getThingName(referenceID)));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IGetEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		IThingID userID = event.getUserID();
		if (userID != null) {
			// The user is resolved to a name, while the requested resource is written as its raw
			// URI string.
			bfr.append(String.format(OUTPUT_PATTERN, USER_NAME, getPrincipalName(userID)));
		}		
		IURI requestedResourceID = event.getURI();
		if (requestedResourceID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, REQUESTED_RESOURCE, requestedResourceID.toString()));
		}		
			
		logEvent(event, bfr.toString());
	}

	protected void logEvent(IDirServiceEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String action = null;
		// 0 maps to Modified, 1 Added and 2 Removed. This numbering differs from both the web
		// space and alias mappings.
		switch (event.getDirServiceAction()) {
			case 0:
				action = MODIFIED;
				break;
			case 1:
				action = ADDED;
				break;
			case 2:
				action = REMOVED;
				break;
			default:
				action = UNKNOWN;
				break;
		}
		bfr.append(String.format(OUTPUT_PATTERN, ACTION, action));
		IURI dirServiceID = event.getDirServiceID();
		if (dirServiceID != null) {
			bfr.append(String.format(OUTPUT_PATTERN, DIR_SERVICE_ID, dirServiceID.toString()));
		}

		logEvent(event, bfr.toString());
	}

	protected void logEvent(IWorkspaceUpdateEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		String workspaceID = event.getWorkspaceId();
		if (StringTools.notEmpty(workspaceID)) {
			// The workspace ID is already a string and is written unchanged.
			bfr.append(String.format(OUTPUT_PATTERN, WORKSPACE_ID, workspaceID));
		}
		
		logEvent(event, bfr.toString());
	}

	protected void logEvent(ISystemPropertyEvent event) {
		StringBuilder bfr = new StringBuilder();
		
		// Writes the whole DifferenceEntry through toString(), but only when the entry has a
		// non-empty name; an unnamed entry adds nothing.
		DifferenceEntry differenceEntry = event.getDifferenceEntry();
		if (differenceEntry != null) {
			String name = differenceEntry.getName();
			if (StringTools.notEmpty(name)) {
				bfr.append(String.format(OUTPUT_PATTERN, DIFFERENCE, differenceEntry.toString()));
			}
		}

		logEvent(event, bfr.toString());
	}

	/**
	 * Get name of principal from a principal URI.
	 * 
	 * @param principalURI
	 * @return name of principal
	 */
	protected String getPrincipalName(IURI principalURI) {
		
		// Resolves any principal URI to 'service/name'. An IThingID is passed on to the IThingID
		// overload; any other URI is looked up through PortalSystem and, if it resolves to an
		// IDirPrincipal, formatted the same way.
		String principalName = null;
		if (principalURI != null) {
			// check if portal user 
			if (principalURI instanceof IThingID) {
				IThingID principalID = (IThingID) principalURI;
				principalName = getPrincipalName(principalID);
			}
			// else check if directory user
			else {
				try {
					// lookup can return an IDirPrincipal, some other object, or null. Only the
					// first and the last cases can produce a name; any other object leaves the
					// name null, which ends as Unknown.
					Object object = PortalSystem.getPortalSystem().lookup(principalURI);
					if (object instanceof IDirPrincipal) {
						IDirPrincipal dirprincipal = (IDirPrincipal) object;
						String serviceName = dirprincipal.getDirectoryServiceName();
						if (StringTools.notEmpty(serviceName)) {
							// A service named dirA and a principal named name give 'dirA/name'.
							// With no service name, only the principal's name is used.
							principalName = serviceName + "/";
						} else {
							principalName = "";
						}
						principalName = principalName + dirprincipal.getName();
					} 
					// handling directory principal objects like permission id or inherit id 
					// that could not be resolved to the real dir principal object (if group or role is in another security group or role).
					// try at least to get the CN or UID 
					else if (object == null) {
						// Only URIs whose service name equals 'directory', ignoring case, take
						// this fallback. Any other unresolved URI ends as Unknown.
						String serviceName = principalURI.getServiceName();
						if (StringTools.notEmpty(serviceName) && serviceName.equalsIgnoreCase("directory")) { //$NON-NLS-1$ 
							String userDN = DirectoryTools.getDN(principalURI);
							if (StringTools.notEmpty(userDN)) { //e.g. CN=name,OU=unit,O=org
								String principalInfix = null;
								String principalValue = DirectoryTools.getRDN(userDN);
								// Takes the text after the first '=' in the value from
								// DirectoryTools.getRDN; for example, 'CN=name' becomes 'name'.
								// Without an '=', the whole value is used.
								int i = principalValue.indexOf('=');
								if ( i > -1 ) {
									principalInfix = principalValue.substring(i+1);	
								} else {
									principalInfix = principalValue;
								}
								principalName = principalInfix;
							}
						}
					}
				} catch (Exception e) {
					// could not resolve user id to name
					principalName = principalURI.toString();
				}

			}
		}
		// If the lookup throws, the name falls back to the URI's toString(). A null URI, or a
		// lookup that yields nothing usable, ends as Unknown here.
		if (StringTools.isEmpty(principalName)) {
			principalName = UNKNOWN;
		}
		return principalName;
	}

	/**
	 * Get name of principal from thing id.
	 * 
	 * @param principalId
	 * @return name of principal
	 */
	protected String getPrincipalName(IThingID principalId) {
		
		// Resolves a thing ID through the business policy registered as 'directorysystem'. A
		// principal that is found gives 'service/name' or just the name, a null lookup result
		// gives Unknown, and any exception during the lookup gives the ID's toString().
		String principalName = null;
		if (principalId != null) {
			// check if portal user 
			try {
				IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				// The policy found under 'directorysystem' is cast to IDirSystemBizPolicy. If it
				// has another type, the cast throws and the catch returns the ID text.
				IDirSystemBizPolicy dsc = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");
				IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
				// A context is acquired on every call and passed to the lookup as its first
				// argument.
				IContext iContext = cp.acquireContext(true); 
				IDirPrincipal dirprincipal = dsc.lookupPrincipalByURI(iContext, principalId);
				if (dirprincipal != null) {
					String serviceName = dirprincipal.getDirectoryServiceName();
					if (StringTools.notEmpty(serviceName)) {
						principalName =  serviceName + "/";
					} else {
						principalName = "";
					}
					principalName = principalName + dirprincipal.getName();
				} else {
					// could not resolve user id to name
					principalName = UNKNOWN;
				}
			} catch (Exception e) {
				// could not resolve user id to name
				principalName = principalId.toString();
			}
		}
		if (StringTools.isEmpty(principalName)) {
			principalName = UNKNOWN;
		}
		return principalName;
	}
	
	/**
	 * Get the name for a thing.
	 * 
	 * @param thingID
	 * @return
	 */
	protected String getThingName(IThingID thingID) {
		
		// Builds a slash-separated path from just below the root folder down to the thing. For a
		// thing report whose parent is docs, whose parent is folder.root: sb starts as 'report',
		// docs is not the root so 'docs/' is prepended, then the root stops the walk, giving
		// 'docs/report'.
		String thingName = null;
		
		if (thingID != null) {
			try {
				// determine thing's name
				thingName = thingID.getThing().getName();
				if (StringTools.notEmpty(thingName)) {
					// folder.root is fetched on every call and compared with equals, so the root
					// folder itself never appears in the path.
					IThingID root = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.root");
					boolean done = false;
					IThing currentThing = thingID.getThing();
					
					// if thing has a name, establish its full path
					StringBuilder sb = new StringBuilder(thingName);
					
					// walk back up thing's path until root's reached
					IThingID parentID = null;
					// done is tested before the parent is fetched. The loop also stops when a
					// thing has no parent, so a thing outside the root's tree gets a path up to
					// its topmost ancestor.
					while ((done == false) && (parentID = currentThing.getParentID()) != null) {
						if (root.equals(parentID)) {
							done = true;
						}
						else {
							// A failure while fetching any ancestor discards the partial path, and
							// the catch falls back to the ID's toString().
							currentThing = parentID.getThing();
							sb.insert(0, "/");
							sb.insert(0, currentThing.getName());
						}
					}
					
					// set name to value in string builder
					thingName = sb.toString();
				}
				// else set thing name to ID value
				else {
					// A thing without a name is identified by its ID string instead of a path.
					thingName = thingID.toString();
				}
			} 
			catch (Exception e) {
				// could not resolve thing id to name
				thingName = thingID.toString();
			}
			if (StringTools.isEmpty(thingName)) {
				thingName = thingID.toString(); 
			}
		}
		// Unknown is returned only when the ID is null or its string form is empty.
		if (StringTools.isEmpty(thingName)) {
			thingName = UNKNOWN; 
		}
		return thingName;
	}

	// Catch-all handler for the generic IEvent interface. Overloads bind by static type, so even a
	// richer event arriving here gets only the class name, IP and timestamp.
	@Override
	public void onEvent(IEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	public void onEvent(IAccessCacheEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// This handler has no @Override marker but otherwise follows the same pattern as the
		// others.
		logEvent(event);
	}
	
	@Override
	public void onEvent(IAlertEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}
	
	@Override
	public void onEvent(ICacheEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	// Synchronous listener entry point; filtering and logging match the asynchronous handlers.
	@Override
	public void onSynchronousEvent(IClassSyncEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onSynchronousEvent(IClassUpdateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IContentServiceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IComponentEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IClusterSystemEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A null fragment means only the fields added by the chosen two-argument overload and the
		// IEvent layer are written.
		logEvent(event, null);
	}

	@Override
	public void onEvent(IDigestDeliveryEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IDirRoleMembershipChangeEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Continues into logMembershipChangedEvent through the role overload.
		logEvent(event);
	}

	@Override
	public void onEvent(IDirGroupMembershipChangeEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IDirPrincipalModifyEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Starts the chain that adds the property fields, then the user and principal fields, then
		// the standard fields.
		logEvent(event, null);
	}

	@Override
	public void onEvent(IDirPortalPrincipalModifyEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IDirPrincipalLifecycleEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// exclude pre-initialize (-1) and initialized (0) events, unless extra diagnostics are allowed
		int actionType = event.getAction();
		// Extra diagnostics are tested first, so when both properties are true every lifecycle
		// action is logged. Otherwise action 1 is logged and action 0 is skipped.
		if (allowExtraDiagnostic() || !((actionType == -1) ||
				(actionType == 0))) {
			
			logEvent(event, null);
		}
	}

	@Override
	public void onEvent(IDirPrincipalDeleteEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Delete events carry the DN from which logEvent(IDirPrincipalEvent, String) may extract a
		// name.
		logEvent(event);
	}

	@Override
	public void onEvent(ITaskReindexStopEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}
	
	@Override
    public void onEvent(ITaskVotingStrategyUpdateStopEvent event) {
        if (event.isLocalEvent() == false) {
            return;
        }
        // Exclude non-local events.
        if (event.isLocalEvent() == false) {
            return;
        }
        logEvent(event, null);
    }

    @Override
    public void onEvent(ITaskChangedEvent event) {
        if (event.isLocalEvent() == false) {
            return;
        }
        // Exclude non-local events.
        if (event.isLocalEvent() == false) {
            return;
        }
        logEvent(event, null);
    }

    @Override
	public void onEvent(ISystemPropertyEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IWebSpaceChangedEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IPurgeRequestEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// The purge list is resolved into paths, one thing lookup per entry.
		logEvent(event);
	}

	@Override
	public void onEvent(INotificationEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ILogMessageEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(ILoginEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// log only logged in (1), logged out (2) and failed (4) events, unless extra diagnostics are allowed
		int actionType = event.getAction();
		// With diagnostics off, action 3 is dropped and action 4 is logged together with its
		// failed_login_user field.
		if (allowExtraDiagnostic() || (actionType == 1) ||
				(actionType == 2) ||
				(actionType == 4)) {
			
			logEvent(event);
		}
	}

	@Override
	public void onEvent(ILoggingConfigEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
	
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(ILicenseRefreshEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(ISubscriptionEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ICriterionEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		logEvent(event);
	}

	@Override
	public void onEvent(IContentSystemEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		logEvent(event);
	}

	@Override
	public void onEvent(IConnectionManagerEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		logEvent(event);
	}

	@Override
	public void onEvent(IAliasChangeEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}

		logEvent(event);
	}

	@Override
	public void onEvent(ISubscriptionDeliveryEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A subscription delivery gets no fields of its own; only the two-argument overload chosen
		// by static type adds any.
		logEvent(event, null);
	}

	@Override
	public void onEvent(IScheduleUpdateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IUpdateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Starts the update chain: update, then modify, then portal, then IEvent, each adding its
		// own fields.
		logEvent(event, null);
	}

	@Override
	public void onEvent(IAddNoteEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ISetPolicyEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ISetOwnerEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ISetAuthSchemeEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ISetAnonymousEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ISetAcesEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Each principal in the ACE list is resolved to a name.
		logEvent(event);
	}

	@Override
	public void onEvent(ICacheInvalidateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IScheduleManagementEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IScheduleEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IPurgeEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A purge event records only the fields of the two-argument overload its type resolves to.
		logEvent(event, null);
	}

	@Override
	public void onEvent(IRemoveReferenceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IDeleteEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Adds the deleted thing's path, then continues up the chain.
		logEvent(event);
	}

	@Override
	public void onEvent(IMoveReferenceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(ICopyReferenceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IMoveEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(ICopyEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A copy goes through the two-argument overload directly, because no single-argument
		// overload exists for ICopyEvent.
		logEvent(event, null);
	}

	@Override
	public void onEvent(ICreateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A create adds the created path before the two-thing and portal layers.
		logEvent(event);
	}

	@Override
	public void onEvent(IAddReferenceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event);
	}

	@Override
	public void onEvent(IAutoClassificationEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IJMSEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IInsoEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IGetEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A get adds the user and the raw resource URI.
		logEvent(event);
	}

	@Override
	public void onEvent(IEmailDeliveryEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IDirSystemObjRefreshEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IDirServiceEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// A directory service event adds its labelled action and the service URI.
		logEvent(event);
	}

	@Override
	public void onEvent(IMailUtilEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onEvent(IMetaEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		logEvent(event, null);
	}

	@Override
	public void onSynchronousEvent(IWorkspaceUpdateEvent event) {
		// Exclude non-local events.
		if (event.isLocalEvent() == false) {
			return;
		}
		
		// Synchronous listener entry point; adds the workspace ID.
		logEvent(event);
	}

	/**
	 * Determine if the client will allow extra diagnostic messages based on property 'debug'
	 * and property 'mws.audit.extra.diagnostic'.
	 * 
	 * @return - true if allowed, false otherwise
	 */
	protected boolean allowExtraDiagnostic() {
		
		// allow if property 'debug' and property 'mws.audit.extra.diagnostic' are both true
		boolean result = false;
		// The properties are read on every call and not cached, so a property set after startup
		// applies to the next event. debug=TRUE with mws.audit.extra.diagnostic=true returns true;
		// a missing value or any other text in either property returns false.
		final String DEBUG = System.getProperty(SYSTEM_PROPERTY_DEBUG);
		final String EXTRA_DIAG = System.getProperty(SYSTEM_PROPERTY_EXTRA_DIAGNOSTIC);
		if (StringTools.notEmpty(DEBUG) && DEBUG.equalsIgnoreCase("true") &&
				StringTools.notEmpty(EXTRA_DIAG) && EXTRA_DIAG.equalsIgnoreCase("true")) {
			
			result = true;
		}
		
		return result;	
	}

    @Override
    public void onEvent(ITaskVoteEvent event) {
        // Exclude non-local events.
        if (event.isLocalEvent() == false) {
            return;
        }
        // A task vote is logged with only the fields of the two-argument overload its type
        // resolves to.
        logEvent(event, null);
    }
}
