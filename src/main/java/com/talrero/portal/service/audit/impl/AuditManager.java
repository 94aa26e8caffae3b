/*
 * Records selected system events to an audit log by registering one AuditLogger on the static
 * listener lists of many event interfaces. At init, loadConfig reads audit.properties into the
 * global auditEnabled flag and a list of enabled class names, initAllAuditItems builds the master
 * catalogue, initAvailableAuditItems derives the toggleable items and enables those the config
 * named, and initUpdateConfig rewrites the stored config when needed before listeners are
 * attached. Later, updateAuditing applies administrator changes, reports them to the audit log,
 * persists them through the cluster config store and re-attaches listeners. Each step reads
 * collections the earlier steps built, so this order is required.
 */
package com.talrero.portal.service.audit.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.event.ICAFEvent;
import com.talrero.event.IOpenAjaxEvent;
import com.talrero.event.impl.CAFNotificationDeliveryEvent;
import com.talrero.event.impl.CAFNotificationEvent;
import com.talrero.event.impl.OpenAjaxEvent;
import com.talrero.event.mws.MWSCrudEvent;
import com.talrero.event.mws.MWSLoginEvent;
import com.talrero.event.mws.WorkspaceCreateEvent;
import com.talrero.event.mws.WorkspaceDeleteEvent;
import com.talrero.event.mws.WorkspaceShareEvent;
import com.talrero.event.mws.WorkspaceUnshareEvent;
import com.talrero.event.mws.WorkspaceUpdateEvent;
import com.talrero.management.jmx.JMXControlEvent;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.event.IAlertEvent;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.IGetEvent;
import com.talrero.portal.event.IPurgeEvent;
import com.talrero.portal.event.IPurgeRequestEvent;
import com.talrero.portal.event.IScheduleManagementEvent;
import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.portal.event.add.IAddReferenceEvent;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.add.impl.AddReferenceEvent;
import com.talrero.portal.event.add.impl.CreateEvent;
import com.talrero.portal.event.alias.IAliasChangeEvent;
import com.talrero.portal.event.alias.impl.AliasChangeEvent;
import com.talrero.portal.event.classification.IAutoClassificationEvent;
import com.talrero.portal.event.classification.impl.AutoClassificationEvent;
import com.talrero.portal.event.dir.IDirGroupMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirPortalPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.event.dir.IDirSystemObjRefreshEvent;
import com.talrero.portal.event.dir.impl.DirPortalPrincipalModifyEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalModifyEvent;
import com.talrero.portal.event.dir.impl.DirRoleMembershipChangeEvent;
import com.talrero.portal.event.dir.impl.DirServiceEvent;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.event.impl.AlertEvent;
import com.talrero.portal.event.impl.ClassUpdateEvent;
import com.talrero.portal.event.impl.ComponentEvent;
import com.talrero.portal.event.impl.GetEvent;
import com.talrero.portal.event.impl.PurgeEvent;
import com.talrero.portal.event.impl.PurgeRequestEvent;
import com.talrero.portal.event.impl.ScheduleManagementEvent;
import com.talrero.portal.event.impl.SystemPropertyEvent;
import com.talrero.portal.event.inso.IInsoEvent;
import com.talrero.portal.event.inso.impl.InsoEvent;
import com.talrero.portal.event.install.IComponentDeploymentEvent;
import com.talrero.portal.event.install.impl.ComponentDeploymentEvent;
import com.talrero.portal.event.modify.IAddNoteEvent;
import com.talrero.portal.event.modify.ICacheInvalidateEvent;
import com.talrero.portal.event.modify.IWorkspaceUpdateEvent;
import com.talrero.portal.event.modify.impl.AddNoteEvent;
import com.talrero.portal.event.modify.impl.CacheInvalidateEvent;
import com.talrero.portal.event.modify.permissions.ISetAcesEvent;
import com.talrero.portal.event.modify.permissions.ISetAnonymousEvent;
import com.talrero.portal.event.modify.permissions.ISetAuthSchemeEvent;
import com.talrero.portal.event.modify.permissions.ISetOwnerEvent;
import com.talrero.portal.event.modify.permissions.ISetPolicyEvent;
import com.talrero.portal.event.modify.permissions.impl.SetAcesEvent;
import com.talrero.portal.event.modify.permissions.impl.SetAnonymousEvent;
import com.talrero.portal.event.modify.permissions.impl.SetAuthSchemeEvent;
import com.talrero.portal.event.modify.permissions.impl.SetOwnerEvent;
import com.talrero.portal.event.modify.permissions.impl.SetPolicyEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.event.remove.IRemoveReferenceEvent;
import com.talrero.portal.event.remove.impl.DeleteEvent;
import com.talrero.portal.event.remove.impl.RemoveReferenceEvent;
import com.talrero.portal.event.sql.IConnectionManagerEvent;
import com.talrero.portal.event.sql.impl.ConnectionManagerEvent;
import com.talrero.portal.event.system.IClusterSystemEvent;
import com.talrero.portal.event.system.IContentSystemEvent;
import com.talrero.portal.event.system.ICriterionEvent;
import com.talrero.portal.event.system.ILicenseRefreshEvent;
import com.talrero.portal.event.system.ILogMessageEvent;
import com.talrero.portal.event.system.ILoggingConfigEvent;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.event.system.INotificationEvent;
import com.talrero.portal.event.system.ISubscriptionEvent;
import com.talrero.portal.event.system.impl.ClusterSystemEvent;
import com.talrero.portal.event.system.impl.ContentSystemEvent;
import com.talrero.portal.event.system.impl.CriterionEvent;
import com.talrero.portal.event.system.impl.LicenseRefreshEvent;
import com.talrero.portal.event.system.impl.LogMessageEvent;
import com.talrero.portal.event.system.impl.LoggingConfigEvent;
import com.talrero.portal.event.system.impl.LoginEvent;
import com.talrero.portal.event.system.impl.NotificationEvent;
import com.talrero.portal.event.system.impl.SubscriptionEvent;
import com.talrero.portal.event.transfer.ICopyEvent;
import com.talrero.portal.event.transfer.ICopyReferenceEvent;
import com.talrero.portal.event.transfer.IMoveEvent;
import com.talrero.portal.event.transfer.IMoveReferenceEvent;
import com.talrero.portal.event.transfer.impl.CopyEvent;
import com.talrero.portal.event.transfer.impl.CopyReferenceEvent;
import com.talrero.portal.event.transfer.impl.MoveEvent;
import com.talrero.portal.event.transfer.impl.MoveReferenceEvent;
import com.talrero.portal.event.webspace.IWebSpaceChangedEvent;
import com.talrero.portal.event.webspace.impl.WebSpaceChangedEvent;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.jms.db.impl.JMSEvent;
import com.talrero.portal.mech.access.impl.AccessCacheEvent;
import com.talrero.portal.mech.access.impl.IAccessCacheEvent;
import com.talrero.portal.service.audit.IAuditItem;
import com.talrero.portal.service.audit.IAuditManager;
import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.cache.impl.CacheEvent;
import com.talrero.portal.service.classmanager.IClassSyncEvent;
import com.talrero.portal.service.classmanager.impl.ClassSyncEvent;
import com.talrero.portal.service.content.IContentServiceEvent;
import com.talrero.portal.service.content.impl.ContentServiceEvent;
import com.talrero.portal.service.meta2.IMetaEvent;
import com.talrero.portal.service.meta2.IScheduleUpdateEvent;
import com.talrero.portal.service.meta2.impl.MetaEvent;
import com.talrero.portal.service.meta2.impl.ScheduleUpdateEvent;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.system.impl.ScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.EmailDeliveryEvent;
import com.talrero.portal.service.notification.IEmailDeliveryEvent;
import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.notification.delivery.impl.DigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.impl.SubscriptionDeliveryEvent;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.event.ITaskReindexStopEvent;
import com.talrero.portal.service.task.event.ITaskVoteEvent;
import com.talrero.portal.service.task.event.ITaskVotingStrategyUpdateStopEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.mail.event.IMailUtilEvent;
import com.talrero.rtl.mail.event.impl.MailUtilEvent;
import com.talrero.rtl.msg.event.IJMSEvent;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi Declarative Services component published as both IAuditManager and IComponentProvider.
 * immediate = true makes the runtime activate it as soon as its mandatory references are
 * satisfied, rather than waiting for a consumer. The name and configFile properties reach
 * activation inside the config map.
 */
@Component(
	service = {IAuditManager.class, IComponentProvider.class},
	property = {
		"name:String=auditManager",
		"configFile:String=config:/audit.properties"
	},
	immediate = true
)
public class AuditManager extends BaseProvider implements IAuditManager {
	
	// Per-instance SLF4J logger for operational messages such as status and diagnostic mode; audit
	// records themselves go through auditLogger.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// System properties read in initAvailableAuditItems; both must be "true", in any case, for
	// non-security items to become available.
	private static final String SYSTEM_PROPERTY_DEBUG = "debug";
	private static final String SYSTEM_PROPERTY_EXTRA_DIAGNOSTIC = "mws.audit.extra.diagnostic";
	
	// File name used both for the local copy written in the config folder and for the config:/
	// path pushed to the cluster store.
	private static final String AUDIT_CONFIG_FILE = "audit.properties";
	// Key of the global switch in audit.properties; only the exact value "false" turns auditing
	// off, and the key is written back only when auditing is disabled.
	private static final String AUDIT_ENABLED_CONFIG_PROPERTY = "auditEnabled";
	
	// Global switch, true by default, so a missing or malformed auditEnabled entry leaves auditing
	// on; the config can only turn it off.
	protected boolean auditEnabled = true;
	// Master catalogue of every auditable event type, built once by initAllAuditItems; no method
	// here returns it, only copies derived from it.
	protected List<IAuditItem> allAuditItems = null;
	// Items an administrator may toggle, keyed by class string; built once by
	// initAvailableAuditItems, and the objects in it carry the live enabled state that
	// startAuditing and persistAuditConfig read.
	protected Map<String, IAuditItem> availableAuditItems = null;
	// Class names whose config value was exactly "true"; filled once by loadConfig and read by
	// initAvailableAuditItems and initUpdateConfig, so it must be loaded first.
	protected List<String> enabledAuditItemClassStrings = null;
	
	// Our actual auditLogger
	protected AuditLogger auditLogger = null;
			
	// Set and cleared by the bind and unbind methods below; updateAuditing and reportStatus(false)
	// dereference it, so they need it bound.
	private IContextProvider contextProvider = null;
	
	// Mandatory reference whose value is not kept: binding it only makes activation wait until an
	// IEventContainerSupport service is available.
	@Reference
	protected void bindEventSystem(
		final IEventContainerSupport eventSystem
	) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	// Stores the provider used to find the acting user when auditing settings change; by
	// Declarative Services naming rules the matching unbind method is unbindContextProvider.
	@Reference
	protected void bindContextProvider(
			final IContextProvider contextProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IContextProvider");
		}
		this.contextProvider = contextProvider;
	}
	
	// Clears the provider on unbind; after this, updateAuditing or reportStatus(false) would throw
	// NullPointerException until a new provider is bound.
	protected void unbindContextProvider(
		final IContextProvider contextProvider
	) {
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IContextProvider");
		}
		this.contextProvider = null;
	}
	
	// Delegates activation, with the component properties, to BaseProvider along with two fixed
	// flags.
	@Override
	@Activate
	protected void activate(
		Map<String, Object> config
	) throws InitializationException {
		super.activate(config, true, false);
	}
	
	// Delegates teardown to BaseProvider; the listener removal in shutdown is not called directly
	// from here.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// Builds all state and, if enabled, attaches listeners. The steps run in a fixed order because
	// each reads what the previous one built.
	@Override
	public void init(
		IComponentData data,
		String phase
	) throws InitializationException {
		
		// Records the component data in the inherited fields before any step below can throw.
		m_componentData = data;
		m_isInitialized = true;
				
		// Any exception from the steps, checked or unchecked, is caught and rethrown through
		// reuseOrWrap, so init fails only with InitializationException.
		try {
			// Load our configuration
			loadConfig(data);
			
			// Initialize the list of all audit items we can record
			initAllAuditItems();
			
			// Initialize the list of available audit items the user can enable/disable
			// (a user cannot modify anything with non-security implications at this time)
			initAvailableAuditItems();

			// Do we need to update our config file?
			initUpdateConfig();
			
			// Start recording audit info
			if (isAuditEnabled()) {
				// Only enabled items get listeners; when auditing is globally off nothing is
				// attached, and the logger is instead created by reportStatus.
				startAuditing();
			}
			// Passing true writes the initial enabled or disabled record to the audit log with no
			// user and no address.
			reportStatus(true);
			
		} catch (Exception exception) {
			throw InitializationException.reuseOrWrap(exception);
		}
	}
	
	// Parses the config once: the null check on enabledAuditItemClassStrings makes later calls
	// no-ops. Each usable key is either auditEnabled or a fully qualified event class name; for
	// example "com.talrero.portal.event.remove.impl.DeleteEvent=true" adds that name to the
	// enabled list, while "=false" or any other value adds nothing.
	protected void loadConfig(
		IComponentData data
	) throws Exception {
		
		// Read in our configuration file, and update to reflect current events
		if (enabledAuditItemClassStrings == null) {
			// Created before reading, so the list exists even when the file has no usable entries.
			enabledAuditItemClassStrings = new ArrayList<>();
			
			// Load up the config
			Properties configProperties = FileUtil.loadPropertiesFile(data.getConfigFile());
			
			// Iterate through every property in the configuration file
			Set<Object> keys = configProperties.keySet();
			// Properties keys are typed as Object; any key that is not a String is ignored below.
			for (Object key: keys) {
				
				// We only accept properties that are String objects
				if (key instanceof String)  {

					// Ensure our property name is "trimmed"
					String propertyName = (String)key;
					if (!StringTools.isEmpty(propertyName)) {
						propertyName = propertyName.trim();
					}
					
					// Retrieve and ensure our property value is "trimmed"
					String propertyValue = configProperties.getProperty(propertyName);
					if (!StringTools.isEmpty(propertyValue)) {
						propertyValue = propertyValue.trim();
					}
					
					// Ensure we have a name and value
					if (StringTools.isEmpty(propertyName) || StringTools.isEmpty(propertyValue)) {
						// An entry left with an empty name or value after trimming is ignored
						// rather than treated as false.
						continue;
					}					
					
					// Our property is either our auditEnabled setting,
					//  or an AuditItem class name
					if (propertyName.equals(AUDIT_ENABLED_CONFIG_PROPERTY)) {
						// Note: we default to auditing - so we only change
						//  this setting if it is false
						if (propertyValue.equals(Boolean.FALSE.toString())) {
						  // The comparison is case-sensitive against "false", so "False" or "0"
						  // leaves auditing enabled.
						  this.setAuditEnabled(false);
						}
					} else {
						// Also case-sensitive: only "true" records an item. Since
						// initAvailableAuditItems starts every item disabled, a false entry and a
						// missing entry have the same effect.
						if (propertyValue.equals(Boolean.TRUE.toString())) {
							// Track that we are enabling recording of this AuditItem
							enabledAuditItemClassStrings.add(propertyName);
						}					
					}
				}
			}
		}
	}
	
	// Builds the catalogue once, in five families whose label is stored with each item; every
	// entry passes the same value for both boolean flags. Adding an auditable event needs a row
	// here plus a registration in the matching start family method and a removal in the matching
	// stop family method on the same listener list, otherwise it is listed but never recorded.
	protected void initAllAuditItems() {
		
		// The list of all available audit items
		if (allAuditItems == null) {
			
			// The list of all available audit items
			allAuditItems = new ArrayList<>();
			
			// The family label is reassigned before each group, and the rows below take the
			// current value.
			String eventFamily = "RootEvent";
			
			// This is the list of all auditable item *types* that we track
			//  Note: multiple actual event instances can have the same event type...
			allAuditItems.add(new AuditItem(eventFamily, AccessCacheEvent.class, 				false, 	false));	
			allAuditItems.add(new AuditItem(eventFamily, AlertEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CacheEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ClassSyncEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ClassUpdateEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ClusterSystemEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ComponentDeploymentEvent.class, 		false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ComponentEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ContentServiceEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, DigestDeliveryEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, DirServiceEvent.class,					true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DirSystemObjRefreshEvent.class, 		false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, EmailDeliveryEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, GetEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, InsoEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, JMSEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, JMXControlEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, MailUtilEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, MetaEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, OpenAjaxEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ScheduleUpdateEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, SubscriptionDeliveryEvent.class, 		false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, SystemPropertyEvent.class, 			false, 	false));
			// These four rows name interfaces rather than implementation classes, so their class
			// string is the interface name, which is what startAuditingRootFamily compares
			// against.
			allAuditItems.add(new AuditItem(eventFamily, ITaskChangedEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ITaskReindexStopEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ITaskVotingStrategyUpdateStopEvent.class, false, false));
			allAuditItems.add(new AuditItem(eventFamily, ITaskVoteEvent.class, 					false, 	false));
			
			// CAF events share one listener list and are registered per class in
			// startAuditingCAFEventFamily.
			eventFamily = "CAFEvent";
			allAuditItems.add(new AuditItem(eventFamily, CAFNotificationDeliveryEvent.class, 	false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CAFNotificationEvent.class,  			false, 	false));
			// These Workspace classes are the imported CAF ones; the portal WorkspaceUpdateEvent
			// further down is written out in full because it shares the simple name.
			allAuditItems.add(new AuditItem(eventFamily, WorkspaceCreateEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, WorkspaceDeleteEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, WorkspaceShareEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, WorkspaceUnshareEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, WorkspaceUpdateEvent.class, 			false, 	false));			
			allAuditItems.add(new AuditItem(eventFamily, MWSCrudEvent.class, 					false, 	false));		
			allAuditItems.add(new AuditItem(eventFamily, MWSLoginEvent.class, 					false, 	false));		
			
			// The single DirRoleMembershipChangeEvent row drives two listener registrations, for
			// role and for group membership changes.
			eventFamily = "DirPrincipalEvent";
			allAuditItems.add(new AuditItem(eventFamily, DirPortalPrincipalModifyEvent.class, 	true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DirPrincipalModifyEvent.class, 		true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DirPrincipalDeleteEvent.class, 		true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DirPrincipalLifecycleEvent.class, 		true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DirRoleMembershipChangeEvent.class, 	true, 	true));
								
			eventFamily = "PortalEvent";
			allAuditItems.add(new AuditItem(eventFamily, AddNoteEvent.class, 					true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, AddReferenceEvent.class, 				true, 	true));			
			allAuditItems.add(new AuditItem(eventFamily, AutoClassificationEvent.class, 		false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CacheInvalidateEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CopyEvent.class, 						true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, CopyReferenceEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CreateEvent.class, 					true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, DeleteEvent.class, 					true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, MoveEvent.class, 						true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, MoveReferenceEvent.class,  			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, PurgeEvent.class, 						false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, RemoveReferenceEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ScheduleEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ScheduleManagementEvent.class, 		false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, SetAcesEvent.class, 					true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, SetAnonymousEvent.class, 				true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, SetAuthSchemeEvent.class, 				true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, SetOwnerEvent.class, 					true,	true));
			allAuditItems.add(new AuditItem(eventFamily, SetPolicyEvent.class, 					true, 	true));
			// Fully qualified to tell it apart from the imported CAF WorkspaceUpdateEvent; the two
			// get separate class strings and separate entries.
			allAuditItems.add(new AuditItem(eventFamily, com.talrero.portal.event.modify.impl.WorkspaceUpdateEvent.class, 
																								true, 	true));
			
			eventFamily = "SystemEvent";
			allAuditItems.add(new AuditItem(eventFamily, AliasChangeEvent.class, 				true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, ConnectionManagerEvent.class, 			false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, ContentSystemEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, CriterionEvent.class, 					false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, LicenseRefreshEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, LoggingConfigEvent.class, 				true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, LoginEvent.class,						true, 	true));
			allAuditItems.add(new AuditItem(eventFamily, LogMessageEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, NotificationEvent.class, 				false, 	false));			
			allAuditItems.add(new AuditItem(eventFamily, PurgeRequestEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, SubscriptionEvent.class, 				false, 	false));
			allAuditItems.add(new AuditItem(eventFamily, WebSpaceChangedEvent.class, 			true, 	true));
		}
	}
	
	// Runs once and needs both allAuditItems and enabledAuditItemClassStrings filled. Security
	// items are always offered; other items only in diagnostic mode. Every offered item starts
	// disabled and is enabled only if it is a security item named in the config, so in diagnostic
	// mode the non-security items begin switched off after every init.
	protected void initAvailableAuditItems() {
		
		// The list of available audit items the user can enable/disable
		//  (a user cannot modify anything with non-security implications at this time)
		if (availableAuditItems == null) {
			availableAuditItems = new HashMap<>();
			
			// Should we show extra diagnostic Auditing
			boolean allowExtraDiagnostic = false;
			String debugValue = System.getProperty(SYSTEM_PROPERTY_DEBUG);
			// Read here only; changing these properties later has no effect, since this method
			// builds the map only once per instance.
			String extraDiagnosticValue = System.getProperty(SYSTEM_PROPERTY_EXTRA_DIAGNOSTIC);
			// Both must be "true", ignoring case; for example debug=true with the diagnostic
			// property unset leaves allowExtraDiagnostic false.
			if (StringTools.notEmpty(debugValue) && debugValue.equalsIgnoreCase("true")
				&&
				StringTools.notEmpty(extraDiagnosticValue) && extraDiagnosticValue.equalsIgnoreCase("true")
			) {
				logger.info("Extra Auditing Diagnostic Has Been Turned On");
				allowExtraDiagnostic = true;
			}
						
			// Identify all the available events we could possibly show (or that
			//  the user should be able to enable/disable)
			for (IAuditItem auditItem: allAuditItems) {
				
				// A new AuditItem is built from each master entry, and enabled state is set on
				// that new object rather than on the catalogue entry.
				AuditItem availableAuditItem = null;
				
				// A security audit item will always show
				if (auditItem.isSecurityAudit()) {
					availableAuditItem = new AuditItem(auditItem);
				}
				
				// An extra diagnostic audit item will only show if allowed
				else {
					// Outside diagnostic mode non-security items never enter the map, so they can
					// be neither toggled nor listened to.
					if (allowExtraDiagnostic) {
						availableAuditItem = new AuditItem(auditItem);
					}
				}
				
				// Was the AuditItem non-null, and thus available
				if (availableAuditItem != null) {
					
					// Add our new item to the "available" list
					availableAuditItems.put(availableAuditItem.getClassString(), availableAuditItem);
					
					// Does our auditItem need to be enabled?
					availableAuditItem.setEnabled(false);
					// Non-security items are never enabled from config, even in diagnostic mode
					// with a true entry; only updateAuditing can switch them on, and
					// persistAuditConfig never writes them.
					if (availableAuditItem.isSecurityAudit()) {
						if (enabledAuditItemClassStrings.contains(availableAuditItem.getClassString())) {
							availableAuditItem.setEnabled(true);
						}
					}
				}
			}
		}
	}
	
	// Decides whether audit.properties must be rewritten. The first enabled class name that is not
	// offered, or is offered but not security-related, triggers a full rewrite from current state;
	// for example a line "com.talrero.portal.service.cache.impl.CacheEvent=true" outside
	// diagnostic mode is not in availableAuditItems, so the rewrite drops it.
	protected void initUpdateConfig() throws Exception {
		
		boolean purgeConfig = false;
		
		// If we have config entries that are no longer valid, we will purge
		//  the entire config
		for (String classString: enabledAuditItemClassStrings) {
			// A null lookup means the config named a class that is not offered, such as a
			// non-security item outside diagnostic mode or a name absent from the catalogue.
			IAuditItem auditItem = availableAuditItems.get(classString);
			if (auditItem == null) {
				purgeConfig = true;
			} else if (auditItem.isSecurityAudit() == false) {
				purgeConfig = true;
			}
						
			// Short circuit
			if (purgeConfig) {
				// One stale entry is enough to force the rewrite, so scanning stops.
				break;
			}
		}
		
		// We persist our config if we purge it, or if our config file is in
		//   a local folder
		if (purgeConfig || isLocalAuditConfig()) {
		  // A leftover local audit.properties also triggers a write, which pushes the rebuilt file
		  // to the cluster store and deletes the local copy.
		  persistAuditConfig();
		}
	}
	
	/**
	 * @return true if auditing is enabled
	 */
	public boolean isAuditEnabled() {
		// Reflects only the in-memory flag; changing it does not attach or detach listeners until
		// restartAuditing runs.
		return auditEnabled;
	}
	
	/**
	 * Set whether auditing is enabled
	 * 
	 * @param auditEnabled: true for enabled, false for disabled
	 */
	public void setAuditEnabled(boolean auditEnabled) {
		this.auditEnabled = auditEnabled;
	}
	
	/**
	 * @return the list of all available audit items that can be logged (and enabled/disabled)
	 */
	public List<IAuditItem> getAvailableAuditItems() {
		// Returns a fresh list on each call, so sorting or resizing it leaves the map untouched,
		// but its elements are the objects the map holds, so setEnabled on them changes live
		// state.
		return new ArrayList<IAuditItem>(availableAuditItems.values());
	}
	
	/**
	 * 
	 * @param auditEnabled: whether auditing is enabled or disabled
	 * @throws Exception
	 */
	public void updateAuditing(
		boolean auditEnabled
	) throws Exception {
		
		// Changes only the global switch; item states are kept, and the config is still persisted
		// and listeners re-attached.
		updateAuditing(auditEnabled, null);
	}
	
	/**
	 * 
	 * @param auditEnabled: whether auditing is enabled or disabled
	 * @param auditItems: a list of all available AuditItem objects (with their current 
	 *  enabled/disabled values)
	 *  
	 * @throws Exception
	 */
	public void updateAuditing(
			boolean auditEnabled, 
			List<IAuditItem> auditItems
	) throws Exception {
		
		// Applies administrator changes. The user comes from a valid context and the address from
		// principal data that is IAuthInfo. Needs a bound context provider and an auditLogger,
		// which init creates via reportStatus. The enable/disable record compares against the old
		// flag before setAuditEnabled overwrites it, and listeners are re-attached only after the
		// config is persisted.
		IContext context = contextProvider.acquireContext(false);
		// userId and ipAddress stay null for a missing or invalid context, and are passed to the
		// audit logger as null.
		IThingID userId = null;
		if (context != null && context.isValid()) {
			userId = context.getUserID();
		}
		
		String ipAddress = null;
		// Principal data is read whenever the context is non-null, even if it is not valid.
		IPrincipalData principalData = context != null ? context.getInternalPrincipalData() : null;
		if (principalData instanceof IAuthInfo){
			
			IAuthInfo authInfo = (IAuthInfo)principalData;
			ipAddress = authInfo.getRemoteAddr();
		}
		
		// Update the overall auditing status, if it changed
		if (isAuditEnabled() != auditEnabled) {
			if (auditEnabled) {
				auditLogger.reportEnabled(userId, ipAddress);
			} else {
				auditLogger.reportDisabled(userId, ipAddress);
			}
		}
		// Set unconditionally, after the transition check has used the old value.
		setAuditEnabled(auditEnabled);
		
		// If we have an list of audit items - incorporate their settings
		if (auditItems != null ) {
			// Each passed item must carry a class string that is a key of availableAuditItems,
			// since the looked-up item is dereferenced directly; items not passed keep their
			// current state.
			for (IAuditItem auditItem: auditItems) {
				
				// Retrieve our available item, and update it
				IAuditItem availableAuditItem = availableAuditItems.get(auditItem.getClassString());
				
				// Whether a change record is written depends on hasChanged of the passed item, not
				// of the stored one.
				availableAuditItem.setEnabled(auditItem.isEnabled());
				// If it changed, we output a message to the audit log
				if (auditItem.hasChanged()) {
					if (auditItem.isEnabled()) {
						auditLogger.reportAuditItemEnabled(auditItem, userId, ipAddress);
					} else {
						auditLogger.reportAuditItemDisabled(auditItem, userId, ipAddress);
					}
					// The change flag is cleared on the passed item and on the stored one, which
					// are the same object when the caller passed items from
					// getAvailableAuditItems.
					auditItem.resetChanged();
					
					// Just to be safe
					availableAuditItem.resetChanged();	
				}
			}
		}

		// Persist to the config
		persistAuditConfig();
				
		// Bounce the auditing
		restartAuditing();
		// false skips the audit-log record, because any transition was already reported above;
		// only the operational log line is written.
		reportStatus(false);
	}
	
	// Writes the config only when config:/ resolves to a ClusterConfigLocator whose local folder
	// exists; otherwise it returns without saving anything. The file is built locally, pushed with
	// putConfig, and then the local copy is deleted.
	protected void persistAuditConfig() throws Exception {
		
		// The code proceeds only for a ClusterConfigLocator, whose real location and putConfig are
		// used below.
		IStreamLocator locator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("config:/");
		
		if (locator instanceof ClusterConfigLocator) {
			
			ClusterConfigLocator clusterConfigLocator = (ClusterConfigLocator)locator;
			File localConfigFolder = new File(clusterConfigLocator.getRealLocation("config:/"));
			if (localConfigFolder.exists()) {
				
				// Ensure our file does not exist
				File configFile = new File(localConfigFolder, AUDIT_CONFIG_FILE);
				if (configFile.exists()) {
				  // Starting from no file means entries that are no longer offered cannot survive
				  // the rewrite.
				  configFile.delete();
				}
				
				// Retrieve all available events
				List<IAuditItem> availableAuditItems = getAvailableAuditItems();
				
				// Sort our available items so they are ordered in our config
				Collections.sort(availableAuditItems);
				
				// Write out all the config
				PrintWriter printWriter = new PrintWriter(configFile);
				
				// Was Auditing disabled altogether?
				if (!isAuditEnabled()) {
					// Only a disabled state is written; an absent auditEnabled line is read back
					// as enabled because of the field's default.
					printWriter.println(String.format("%s=%s", AUDIT_ENABLED_CONFIG_PROPERTY, Boolean.FALSE.toString()));
				}
				
				// Write out all the available items
				for (IAuditItem auditItem: availableAuditItems) {
					// Keeping things compact
					if (auditItem.isSecurityAudit()) {
						// Only security items are written, each as class name equals true or
						// false, for example
						// "com.talrero.portal.event.modify.permissions.impl.SetOwnerEvent=false";
						// non-security items are never persisted.
						printWriter.println(String.format("%s=%s", auditItem.getClassString(), String.valueOf(auditItem.isEnabled())));
					}
				}
				
				// Closing flushes the written lines to the file before it is checked and pushed.
				printWriter.close();
				
				// See if we have written data
				if (configFile.exists()) {

					// Pushes the file by its config:/ path to the cluster config store; the local
					// file is removed right after.
					clusterConfigLocator.putConfig("config:/" + AUDIT_CONFIG_FILE);
					
					// Remove our audit config file
					configFile.delete();
				}
			}
		}
	}
	
	// True only when config:/ resolves to a ClusterConfigLocator and its local folder holds
	// audit.properties; any other locator gives false.
	protected boolean isLocalAuditConfig() throws Exception {
		
		// Determine the status of our local config file
		boolean localExists = false;
		IStreamLocator locator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("config:/");
		if (locator instanceof ClusterConfigLocator) {
			ClusterConfigLocator clusterConfigLocator = (ClusterConfigLocator)locator;
			File localConfigFolder = new File(clusterConfigLocator.getRealLocation("config:/"));
			if (localConfigFolder.exists()) {
				File configFile = new File(localConfigFolder, AUDIT_CONFIG_FILE);
				if (configFile.exists()) {
					localExists = true;
				}
			}
		}
		return localExists;
	}
	
	// Always detaches first, so listeners for items just disabled go away and enabled ones are not
	// registered a second time; re-attaches only when the global switch is on.
	public void restartAuditing() {
		stopAuditing();
		if (isAuditEnabled()) {
			startAuditing();
		}
	}
	
	// Creates the logger if needed, then offers each available item to all five family methods.
	// Each method ignores class strings outside its own set, so an item is registered only by its
	// own family.
	protected void startAuditing() {
		
		// Ensure we have an audit logger
		if (auditLogger == null) {
			auditLogger = new AuditLogger();
		}
		
		List<IAuditItem> availableAuditItems = getAvailableAuditItems();
		
		// Only available items are considered; catalogue entries outside the map are never
		// registered.
		for (IAuditItem auditItem: availableAuditItems) {
			
			// Every family method checks isEnabled first, so disabled items register nothing.
			startAuditingRootFamily(auditItem);
			startAuditingCAFEventFamily(auditItem);
			startAuditingDirPrincipalFamily(auditItem);
			startAuditingPortalEventFamily(auditItem);
			startAuditingSystemEventFamily(auditItem);
		}
	}
	
	// Root-family registrations; ClassSyncEvent and ClassUpdateEvent go on SynchronousListeners,
	// and stopAuditingRootFamily removes from the same lists.
	protected void startAuditingRootFamily(
			final IAuditItem auditItem
	) {
		if (auditItem.isEnabled()) {
			
			if (auditItem.getClassString().equals(AccessCacheEvent.class.getName())) {
				IAccessCacheEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(AlertEvent.class.getName())) {
				IAlertEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CacheEvent.class.getName())) {
				ICacheEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ClassSyncEvent.class.getName())) {
				IClassSyncEvent.SynchronousListeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ClassUpdateEvent.class.getName())) {
				IClassUpdateEvent.SynchronousListeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ClusterSystemEvent.class.getName())) {
				IClusterSystemEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ComponentDeploymentEvent.class.getName())) {
				IComponentDeploymentEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ComponentEvent.class.getName())) {
				IComponentEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ContentServiceEvent.class.getName())) {
				IContentServiceEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DigestDeliveryEvent.class.getName())) {
				IDigestDeliveryEvent.Listeners.add(auditLogger);
			}
			
			if (auditItem.getClassString().equals(DirServiceEvent.class.getName())) {
				IDirServiceEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DirSystemObjRefreshEvent.class.getName())) {
				IDirSystemObjRefreshEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(EmailDeliveryEvent.class.getName())) {
				IEmailDeliveryEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(GetEvent.class.getName())) {
				IGetEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(InsoEvent.class.getName())) {
				IInsoEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(JMSEvent.class.getName())) {
				IJMSEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(MailUtilEvent.class.getName())) {
				IMailUtilEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(MetaEvent.class.getName())) {
				IMetaEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(OpenAjaxEvent.class.getName())) {
				IOpenAjaxEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ScheduleUpdateEvent.class.getName())) {
				IScheduleUpdateEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SubscriptionDeliveryEvent.class.getName())) {
				ISubscriptionDeliveryEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SystemPropertyEvent.class.getName())) {
				ISystemPropertyEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ITaskChangedEvent.class.getName())) {
				ITaskChangedEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ITaskReindexStopEvent.class.getName())) {
				ITaskReindexStopEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ITaskVotingStrategyUpdateStopEvent.class.getName())) {
				ITaskVotingStrategyUpdateStopEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ITaskVoteEvent.class.getName())) {
				ITaskVoteEvent.Listeners.add(auditLogger);
			}
		}
	}
			
	// CAF events share the ICAFEvent listener list: the logger is added once per enabled CAF event
	// class, with that class as the second argument, and stopAuditingCAFEventFamily removes with
	// the same pair.
	protected void startAuditingCAFEventFamily(
			final IAuditItem auditItem
	) {
		if (auditItem.isEnabled()) {
			
			// Handle the CAF Events					
			if (auditItem.getClassString().equals(CAFNotificationDeliveryEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, CAFNotificationDeliveryEvent.class);
			}
			if (auditItem.getClassString().equals(CAFNotificationEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, CAFNotificationEvent.class);
			}
			if (auditItem.getClassString().equals(MWSCrudEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, MWSCrudEvent.class);
			}
			if (auditItem.getClassString().equals(MWSLoginEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, MWSLoginEvent.class);
			}
			if (auditItem.getClassString().equals(WorkspaceCreateEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, WorkspaceCreateEvent.class);
			}
			if (auditItem.getClassString().equals(WorkspaceDeleteEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, WorkspaceDeleteEvent.class);
			}
			if (auditItem.getClassString().equals(WorkspaceShareEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, WorkspaceShareEvent.class);
			}
			if (auditItem.getClassString().equals(WorkspaceUnshareEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, WorkspaceUnshareEvent.class);
			}
			if (auditItem.getClassString().equals(WorkspaceUpdateEvent.class.getName())) {
				ICAFEvent.Listeners.add(auditLogger, WorkspaceUpdateEvent.class);
			}									
		}
	}
	
	// One enabled DirRoleMembershipChangeEvent item registers the logger for both role and group
	// membership changes, so group changes are audited under the role item's setting.
	protected void startAuditingDirPrincipalFamily(
			final IAuditItem auditItem
	) {
		if (auditItem.isEnabled()) {
			
			// Handle the DirPrincipal Events					
			if (auditItem.getClassString().equals(DirPrincipalDeleteEvent.class.getName())) {
				IDirPrincipalDeleteEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DirPrincipalLifecycleEvent.class.getName())) {
				IDirPrincipalLifecycleEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DirPortalPrincipalModifyEvent.class.getName())) {
				IDirPortalPrincipalModifyEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DirPrincipalModifyEvent.class.getName())) {
				IDirPrincipalModifyEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(DirRoleMembershipChangeEvent.class.getName())) {
				IDirRoleMembershipChangeEvent.Listeners.add(auditLogger);
			}
			// Same class check as the branch above, this time mapping the role item onto the group
			// membership list.
			if (auditItem.getClassString().equals(DirRoleMembershipChangeEvent.class.getName()) ) {
				IDirGroupMembershipChangeEvent.Listeners.add(auditLogger);
			}
		}
	}
	
	// Portal-family registrations; the portal WorkspaceUpdateEvent uses SynchronousListeners,
	// matching the removal in stopAuditingPortalEventFamily.
	protected void startAuditingPortalEventFamily(
			final IAuditItem auditItem
	) {
		if (auditItem.isEnabled()) {
			
			// Handle the Portal Events					
			if (auditItem.getClassString().equals(AutoClassificationEvent.class.getName())) {
				IAutoClassificationEvent.Listeners.add(auditLogger);
			}
			
			if (auditItem.getClassString().equals(AddReferenceEvent.class.getName())) {
				IAddReferenceEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CreateEvent.class.getName())) {
				ICreateEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CopyEvent.class.getName())) {
				ICopyEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CopyReferenceEvent.class.getName())) {
				ICopyReferenceEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(MoveEvent.class.getName())) {
				IMoveEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(MoveReferenceEvent.class.getName())) {
				IMoveReferenceEvent.Listeners.add(auditLogger);
			}			
			if (auditItem.getClassString().equals(DeleteEvent.class.getName())) {
				IDeleteEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(RemoveReferenceEvent.class.getName())) {
				IRemoveReferenceEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(PurgeEvent.class.getName())) {
				IPurgeEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ScheduleEvent.class.getName())) {
				IScheduleEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ScheduleManagementEvent.class.getName())) {
				IScheduleManagementEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CacheInvalidateEvent.class.getName())) {
				ICacheInvalidateEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SetAcesEvent.class.getName())) {
				ISetAcesEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SetAnonymousEvent.class.getName())) {
				ISetAnonymousEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SetAuthSchemeEvent.class.getName())) {
				ISetAuthSchemeEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SetOwnerEvent.class.getName())) {
				ISetOwnerEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SetPolicyEvent.class.getName())) {
				ISetPolicyEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(AddNoteEvent.class.getName())) {
				IAddNoteEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(
					com.talrero.portal.event.modify.impl.WorkspaceUpdateEvent.class.getName())
			) {
				// Synchronous list, unlike the other portal events.
				IWorkspaceUpdateEvent.SynchronousListeners.add(auditLogger);
			}
		}
	}
	
	// System-family registrations, each on the plain Listeners list of its interface.
	protected void startAuditingSystemEventFamily(
			final IAuditItem auditItem
	) {
		if (auditItem.isEnabled()) {
			
			// Handle the System Events					
			if (auditItem.getClassString().equals(AliasChangeEvent.class.getName())) {
				IAliasChangeEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ConnectionManagerEvent.class.getName())) {
				IConnectionManagerEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(ContentSystemEvent.class.getName())) {
				IContentSystemEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(CriterionEvent.class.getName())) {
				ICriterionEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(LicenseRefreshEvent.class.getName())) {
				ILicenseRefreshEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(LoggingConfigEvent.class.getName())) {
				ILoggingConfigEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(LoginEvent.class.getName())) {
				ILoginEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(LogMessageEvent.class.getName())) {
				ILogMessageEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(NotificationEvent.class.getName())) {
				INotificationEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(PurgeRequestEvent.class.getName())) {
				IPurgeRequestEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(SubscriptionEvent.class.getName())) {
				ISubscriptionEvent.Listeners.add(auditLogger);
			}
			if (auditItem.getClassString().equals(WebSpaceChangedEvent.class.getName())) {
				IWebSpaceChangedEvent.Listeners.add(auditLogger);
			}
		}
	}
	
	// Removes the logger from every list regardless of which items were enabled, so it also clears
	// lists for items disabled since the last start.
	protected void stopAuditing() {
		
		stopAuditingRootFamily();
		stopAuditingCAFEventFamily();
		stopAuditingDirPrincipalEventFamily();
		stopAuditingPortalEventFamily();
		stopAuditingSystemEventFamily();
	}
	
	// Must cover the same listener lists as startAuditingRootFamily; a list left out here would
	// keep the logger attached after a restart or shutdown.
	protected void stopAuditingRootFamily() {
		IAccessCacheEvent.Listeners.remove(auditLogger);
		IAlertEvent.Listeners.remove(auditLogger);
		ICacheEvent.Listeners.remove(auditLogger);
		IClassSyncEvent.SynchronousListeners.remove(auditLogger);
		IClassUpdateEvent.SynchronousListeners.remove(auditLogger);
		IClusterSystemEvent.Listeners.remove(auditLogger);
		IComponentDeploymentEvent.Listeners.remove(auditLogger);
		IComponentEvent.Listeners.remove(auditLogger);
		IContentServiceEvent.Listeners.remove(auditLogger);
		IDigestDeliveryEvent.Listeners.remove(auditLogger);
		IDirServiceEvent.Listeners.remove(auditLogger);
		IDirSystemObjRefreshEvent.Listeners.remove(auditLogger);
		IEmailDeliveryEvent.Listeners.remove(auditLogger);
		IGetEvent.Listeners.remove(auditLogger);
		IInsoEvent.Listeners.remove(auditLogger);
		IJMSEvent.Listeners.remove(auditLogger);
		IMailUtilEvent.Listeners.remove(auditLogger);
		IMetaEvent.Listeners.remove(auditLogger);
		IOpenAjaxEvent.Listeners.remove(auditLogger);
		IScheduleUpdateEvent.Listeners.remove(auditLogger);
		ISubscriptionDeliveryEvent.Listeners.remove(auditLogger);
		ISystemPropertyEvent.Listeners.remove(auditLogger);
		ITaskChangedEvent.Listeners.remove(auditLogger);
		ITaskReindexStopEvent.Listeners.remove(auditLogger);
		ITaskVotingStrategyUpdateStopEvent.Listeners.remove(auditLogger);
		ITaskVoteEvent.Listeners.remove(auditLogger);
	}
	
	// Removes each class-specific registration made in startAuditingCAFEventFamily, passing the
	// same class.
	protected void stopAuditingCAFEventFamily() {
		ICAFEvent.Listeners.remove(auditLogger, CAFNotificationDeliveryEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, CAFNotificationEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, MWSCrudEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, MWSLoginEvent.class);		
		ICAFEvent.Listeners.remove(auditLogger, WorkspaceCreateEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, WorkspaceDeleteEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, WorkspaceShareEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, WorkspaceUnshareEvent.class);
		ICAFEvent.Listeners.remove(auditLogger, WorkspaceUpdateEvent.class);
	}
	
	// Includes the group membership list that the role item also registered on.
	protected void stopAuditingDirPrincipalEventFamily() {
		IDirPrincipalDeleteEvent.Listeners.remove(auditLogger);
		IDirPrincipalLifecycleEvent.Listeners.remove(auditLogger);
		IDirPrincipalModifyEvent.Listeners.remove(auditLogger);
		IDirPortalPrincipalModifyEvent.Listeners.remove(auditLogger);
		IDirRoleMembershipChangeEvent.Listeners.remove(auditLogger);
		IDirGroupMembershipChangeEvent.Listeners.remove(auditLogger);
	}
	
	protected void stopAuditingPortalEventFamily() {
		IAutoClassificationEvent.Listeners.remove(auditLogger);
		IAddReferenceEvent.Listeners.remove(auditLogger);
		ICreateEvent.Listeners.remove(auditLogger);
		ICopyEvent.Listeners.remove(auditLogger);
		ICopyReferenceEvent.Listeners.remove(auditLogger);
		IMoveEvent.Listeners.remove(auditLogger);
		IMoveReferenceEvent.Listeners.remove(auditLogger);
		IDeleteEvent.Listeners.remove(auditLogger);
		IRemoveReferenceEvent.Listeners.remove(auditLogger);
		IPurgeEvent.Listeners.remove(auditLogger);
		IScheduleEvent.Listeners.remove(auditLogger);
		IScheduleManagementEvent.Listeners.remove(auditLogger);
		ICacheInvalidateEvent.Listeners.remove(auditLogger);
		ISetAcesEvent.Listeners.remove(auditLogger);
		ISetAnonymousEvent.Listeners.remove(auditLogger);
		ISetAuthSchemeEvent.Listeners.remove(auditLogger);
		ISetOwnerEvent.Listeners.remove(auditLogger);
		ISetPolicyEvent.Listeners.remove(auditLogger);
		
		IAddNoteEvent.Listeners.remove(auditLogger);
		// Must be the synchronous list, since that is where startAuditingPortalEventFamily added
		// the logger.
		IWorkspaceUpdateEvent.SynchronousListeners.remove(auditLogger);
	}
	
	protected void stopAuditingSystemEventFamily() {
		IAliasChangeEvent.Listeners.remove(auditLogger);
		IConnectionManagerEvent.Listeners.remove(auditLogger);
		IContentSystemEvent.Listeners.remove(auditLogger);
		ICriterionEvent.Listeners.remove(auditLogger);
		ILicenseRefreshEvent.Listeners.remove(auditLogger);
		ILoggingConfigEvent.Listeners.remove(auditLogger);
		ILoginEvent.Listeners.remove(auditLogger);
		ILogMessageEvent.Listeners.remove(auditLogger);
		INotificationEvent.Listeners.remove(auditLogger);
		IPurgeRequestEvent.Listeners.remove(auditLogger);
		ISubscriptionEvent.Listeners.remove(auditLogger);
		IWebSpaceChangedEvent.Listeners.remove(auditLogger);
	}
	
	// Logs the global state to the operational log. With initialStatus true, as from init, it also
	// writes an enabled or disabled audit record with no user and no address, and never touches
	// the context provider; with false, as from updateAuditing, only the operational line is
	// written.
	protected void reportStatus(
			boolean initialStatus
	) throws Exception {
		IThingID userId = null;
		if (!initialStatus) {
			IContext context = contextProvider.acquireContext(true);
			if (context != null && context.isValid()) {
				userId = context.getUserID();
			}
		}
		
		// Set our inital logger state
		// (logger should be non-null at this point, 
		//  but just in case of a NPEx we check again)
		if (auditLogger == null) {
			// Needed when init found auditing disabled, since startAuditing never ran;
			// updateAuditing later calls reportEnabled on this instance.
			auditLogger = new AuditLogger();
		}
		// The audit record is written only for the initial status; the operational info line is
		// written on every call.
		if (isAuditEnabled()) {
			logger.info("Auditing Enabled");
			if (initialStatus) {
				auditLogger.reportEnabled(userId, null);
			}
		} else {
			logger.info("Auditing Disabled");
			if (initialStatus) {
				auditLogger.reportDisabled(userId, null);
			}
		}
	}
	
	// Detaches the logger from every listener list before delegating shutdown to BaseProvider.
	@Override
	public void shutdown() {
		stopAuditing();
		super.shutdown();
	}
}
