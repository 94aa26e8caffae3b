/*
 * Storage mechanics for task definition things, registered as an immediate OSGi component named
 * wm_xt_task_definition. Access checks map privilege things, found by aliases built from the
 * definition's task type ID, onto rights of the definition. Property updates rebuild the DB index
 * table when its display definition changes, keep the stored table name, and re-register the index
 * portlet type when index_props changes. Deletion removes aliased dependents, the application data
 * folder, every task instance, the index portlet type and the index, and only then the definition
 * itself. Privileged steps run in admin contexts taken from ContextFactory.
 */
package com.talrero.portal.portlet.wm_xt_task_definition.mechanics;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.portalclient.util.ObjectUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDBOHelper;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.install.PrepRegisterDynamicPortletType;
import com.talrero.portal.bizPolicy.command.install.RegisterDynamicPortletType;
import com.talrero.portal.bizPolicy.command.install.UnRegisterDynamicPortletType;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.mech.install.DynamicPortletInstallMechanics;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.portlet.wm_xt_task_definition.Task_definitionThing;
import com.talrero.portal.schema.portletapp.ObjectFactory;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.ShortTitleType;
import com.talrero.portal.schema.portletapp.ValueType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceType;
import com.talrero.portal.schema.wmportletapp.PortletPreferencesType;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskIndexManager;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.TaskIndexEngineFactory;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.impl.TaskDBIndexManager;
import com.talrero.portal.service.task.impl.TaskDefinitionView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mechanics for wm_xt_task_definition.
 */
@Component
(
		service = { IContainerMechanics.class, IMechanics.class },
		property = { "name:String=wm_xt_task_definition",
		             "category:String=wm_xt_task_definition" },
		immediate = true
)
public class Task_definitionMechanics extends ContainerMechanics
{
	/**
	 * Logger instance.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** Task DBO Helper. */	
	private TaskDBOHelper helper;

	@Activate
    @Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		// Only delegates, so the container setup of ContainerMechanics still runs on activation.
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
	// Reports true for any container and any name, without looking at either argument.
	public boolean hasPrimaryChild(IThingID containerId, String name) throws PortalException
	{
		return true;
	}

    @Override
	public IRightSet getAccessEx(IThingID itemId, IThingID userId) throws PortalException
    {
        // Starts from the inherited rights and then changes bits 4 and 7 only for task
        // definitions; any other thing gets the inherited set back unchanged.
        IRightSet rightSet = new RightSet((RightSet)super.getAccessEx(itemId, userId));
        IThing thing = itemId.getThing();
        
        if (thing instanceof Task_definitionThing)
        {
            String taskTypeID = ((Task_definitionThing) thing).getTask_type_id();
            
            // Privilege things are found by alias, e.g. task type ID T gives the alias
            // T.privilege.modifytasktype.
            String modifyPrivilege = taskTypeID + ".privilege.modifytasktype";
            IThingID modifyPrivilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(modifyPrivilege);
            String deletePrivilege = taskTypeID + ".privilege.modifytasktype";
            IThingID deletePrivilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(deletePrivilege);
            
            // When the alias resolves to nothing, bit 4 keeps its inherited value; otherwise right
            // 0 on the privilege thing decides it.
            if (modifyPrivilegeID != null) {
                
                boolean hasRight = super.getAccessEx(modifyPrivilegeID, userId).hasRight(0);                
                if (hasRight) {
                    rightSet.setRight(4);
                } else {
                    rightSet.unsetRight(4);
                }
            }
                       
            // Same rule for bit 7: it follows right 0 on the resolved privilege thing, and keeps
            // its inherited value when no thing is found.
            if (deletePrivilegeID != null) {
                boolean hasRight = super.getAccessEx(deletePrivilegeID, userId).hasRight(0);                
                if (hasRight) {
                    rightSet.setRight(7);
                } else {
                    rightSet.unsetRight(7);
                }                
            }
        }
        return rightSet;
    }
    
    @Override
    public boolean canVerb(IURI itemURI, IURI userURI, String verb, Object param) throws PortalException {

        // Precondition: itemURI must be the ID of a Task_definitionThing, otherwise these casts
        // throw ClassCastException.
        Task_definitionThing taskDef = (Task_definitionThing) ((IThingID) itemURI).getThing();
        
        // For task type T and verb run, the privilege alias is T.privilege.run.
        String privilegeName = taskDef.getTask_type_id() + ".privilege." + verb;
        IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);
            
        boolean result;
        // A privilege thing for the verb makes this method decide alone; only without one is the
        // inherited canVerb asked.
        if (privilegeURI != null)
        {
            result = getAccessEx((IThingID) privilegeURI, (IThingID) userURI).hasRight(0);
            
            if (!result) {
                // fall back to the admin privilege of the task type
                privilegeName = taskDef.getTask_type_id() + ".privilege.admin";
                privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);

                // If T.privilege.admin does not resolve either, the result stays false from the
                // verb check.
                if (privilegeURI != null)
                    result = getAccessEx((IThingID) privilegeURI, (IThingID) userURI).hasRight(0);
            }
             
            return result;
        }
        else
        {
            return super.canVerb(itemURI, userURI, verb, param);
        }       
    }
	
	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale)
			throws PortalException
	{
		// check if indexTable xml field was changed
		// so we must create & modify native sql table 
	    
        Task_definitionThing oldTask = (Task_definitionThing) itemId.getThing();
        // Old values come from the stored thing, new ones from the incoming map; a key that is
        // present with a null value still counts as a change.
        boolean hasIndexTableXml = properties.containsKey("indexTable");
        String oldIndexTableXml = oldTask.getIndexTable();
        String newIndexTableXml = (String)properties.get("indexTable");
        boolean hasIndexTableDisXml = properties.containsKey("indexTableDis");
        String oldIndexTableDisXml = oldTask.getIndexTableDis();
        String newIndexTableDisXml = (String)properties.get("indexTableDis");
        boolean isPropertiesWritableEnsured = false;
        // A non-empty task_app_name triggers the portlet permission reset on every update that
        // carries it, even if the name did not change.
        String appName = (String)properties.get("task_app_name");
        
        if (StringTools.notEmpty(appName))
        {
            applyTaskPortletPermissions(appName);
        }
        
        // create indexing table with correct definition field names 
        if (hasIndexTableDisXml && !ObjectUtil.equal(oldIndexTableDisXml, newIndexTableDisXml))
        {
            // Only IllegalArgumentException is caught here and logged; the update then goes on
            // with the properties as they are at that point.
            try
            {
                String taskTypeId = (String)properties.get("task_type_id");
                ITaskIndexManager tim = null; 
                // Library mode uses the DB index manager singleton; otherwise the DB engine comes
                // from TaskIndexEngineFactory.
                if (PortalSystem.isLibraryMode())
                {
                    // library mode
                    tim = TaskDBIndexManager.getInstance();
                }
                else
                {
                    // standard mode
                    tim = TaskIndexEngineFactory.getInstance().getIndexEngineManager(IndexEngineType.DB);
                }

                // The old index is dropped only if a stored indexTable definition exists; an empty
                // one means no table was created yet.
                if (!StringTools.isEmpty(oldIndexTableXml))
                {
                    // delete old table definition
                    DisplayIndexTable oldDisplayTable = getHelper().createDisplayIndexTableFromXml(oldIndexTableXml);
                    tim.deleteIndex(new TaskDefinitionViewSimple(itemId, oldDisplayTable));
                }
                DisplayIndexTable displayTable = null; 
                // An empty new display definition leaves displayTable null, so no new table is
                // created.
                if (!StringTools.isEmpty(newIndexTableDisXml))
                {
                    // create new table definition
                    displayTable = getHelper().createDisplayIndexTableDefinition(taskTypeId, newIndexTableDisXml);
                }
                
                // clone properties for modification
                properties = new HashMap(properties);
                // The map is copied before any put so the caller's map is never changed; this flag
                // lets the table name block below skip a second copy.
                isPropertiesWritableEnsured = true;
                
                // The indexTable property then holds the XML of the table that was actually
                // created, so stored definition and real table agree.
                if (displayTable != null)
                {
                    // create new table
                    tim.createIndex(new TaskDefinitionViewSimple(itemId, displayTable));
                    // modify indexTable field
                    properties.put("indexTable", getHelper().getDisplayTableXml(displayTable));
                }
                else
                {
                    // hard set null for future table creation 
                    properties.put("indexTable", null);
                }
            }
            catch(IllegalArgumentException ex)
            {
                // Logged at warn level only; the caller is not told that the index rebuild failed.
                logger.warn(ex.getMessage(), ex);
            }
        }
        
        // synchronize table name
        if (hasIndexTableXml && !ObjectUtil.equal(oldIndexTableXml, newIndexTableXml))
        {
            // check table name changes, ignore other definition fields
            
            DisplayIndexTable oldDisplayTable = getHelper().createDisplayIndexTableFromXml(oldIndexTableXml);
            // This compares the incoming indexTable value with the stored one, not the value
            // written by the block above.
            DisplayIndexTable newDisplayTable = getHelper().createDisplayIndexTableFromXml(newIndexTableXml);
            
            String oldIndexTableName = oldDisplayTable.getTableName();
            String newIndexTableName = newDisplayTable.getTableName();
            
            // keep table name unchanged 
            if (!ObjectUtil.equal(oldIndexTableName, newIndexTableName))
            {
                // modify indexTable field
                newDisplayTable.setTableName(oldIndexTableName);
                // For example, stored name A and incoming XML naming B: the XML is rewritten with
                // A, so the existing index table keeps its name and only other definition fields
                // can change.
                if (!isPropertiesWritableEnsured)
                {
                    // clone properties for modification
                    properties = new HashMap(properties);
                }
                // This put can replace an indexTable value written by the block above, since both
                // write the same key.
                properties.put("indexTable", getHelper().getDisplayTableXml(newDisplayTable));
            }
        }
        
        // re-register index portlet type only if index_props field was changed
        DifferenceMap diff = super.updateProperties(itemId, userId, properties, locale);
		// The diff comes from the inherited update, so the portlet type is re-registered only
		// after the new index_props is stored and read back.
		if (diff.get("index_props") != null) {
		    Task_definitionThing taskDef = (Task_definitionThing) itemId.getThing();
		    // Unregistering and registering need administrator rights regardless of the calling
		    // user, hence the sysadmin context.
		    IContext adminContext = ContextFactory.acquireContext("sysadmin", false);
		    // Failures while unregistering propagate to the caller, while failures while
		    // registering are only logged below.
		    unregisterIndexPortletType(taskDef, adminContext);
		    
	        // register properties with portlet instances
	        try {
	            
                registerIndexPortletType(taskDef, adminContext);
            }
	        catch (Exception e)
	        {
	            logger.warn(e.getMessage(), e);
	        }
		}
        
        return diff;
	}
	
	public void invokeContainerDelete(IThingID thingID) throws PortalException
	{
	    // Skips the dependent cleanup of this class's delete and runs only the inherited container
	    // delete.
	    super.delete(thingID);
	}
	
	public void applyTaskPortletPermissions(String taskAppName)
	{
	    try
        {
            // Admin context is needed because ACLs of portlet things are rewritten below.
            IContext context = ContextFactory.acquireAdminContext();
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getBizPolicy("access");

            IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)bpm.getBizPolicy("directorysystem");
            // The everyone group is the only principal that receives the ACE below.
            IThingID everyoneGroupID = dirSystemBizPolicy.lookupPrincipalByAlias(context, "dir.everyone.group").getDirectoryPrincipalID();
            
            IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);
            IPortletContainer container = webapp.getPortletContainer();
            IPortletApplication app = container.getPortletApplication(taskAppName);
            if (app != null) {
                String[] portletNames = app.getPortletNames();
                for (String portletName : portletNames) {
                    // Default portlet alias, e.g. app MyApp and portlet Inbox give
                    // /portlet/myapp___inbox.
                    String defaultPortletAlias = "/portlet/" + taskAppName.toLowerCase() + "___" + portletName.toLowerCase();
                    
                    IThingID portletID = (IThingID) PortalSystem.getPortalSystem().acquireURI(defaultPortletAlias);
                    ThingView view = new ThingView(portletID);
                    IThingID parent = (IThingID) view.getProperty("parentID");
                    
                    // Only portlets whose ACL still matches their parent's, per
                    // isPortletPermissionsEqual, are reset; portlets with their own permissions
                    // are left alone.
                    if (isPortletPermissionsEqual(portletID, parent)) {
                        logger.info("Reset permissions on: " + defaultPortletAlias);
                        
                        List<IThingID> principalIds = new ArrayList<>();
                        principalIds.add(everyoneGroupID);
                        // Sets an ACE for the everyone group with right 0 as the only entry of the
                        // first right list and the other two lists empty.
                        accessPolicy.setAcesEx(context, portletID, principalIds, false, Collections.singletonList(0), Collections.<Integer>emptyList(), Collections.<Integer>emptyList());
                    }
                }
            } else {
                logger.warn("Can not find web application: " + taskAppName);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing everyone group or portlet, is logged and swallowed,
            // so updateProperties goes on.
            logger.error(e.getMessage(), e);
        }
    }

	private boolean isPortletPermissionsEqual(IThingID portletID, IThingID portletID2) throws PortalException {
	    
        // A missing portlet or parent counts as different, so no reset happens.
        if (portletID==null || portletID2==null)
            return false;
	    
	    IAccessService accessService = portletID.getMetaContext().getAccessService();
	    HashMap<IThingID,IAce> portletAccess = accessService.getAcl(portletID);
	    HashMap<IThingID,IAce> portletParentAccess = accessService.getAcl(portletID2); 
	    Iterator<Map.Entry<IThingID, IAce>> iter = portletAccess.entrySet().iterator();

	    // Checks one direction only: each ACE of the portlet must equal the parent's ACE for the
	    // same principal, while parent entries missing from the portlet are not checked; an empty
	    // portlet ACL gives true.
	    while (iter.hasNext()) {
	        Map.Entry<IThingID, IAce> entry = iter.next();
	        if (!entry.getValue().equals(portletParentAccess.get(entry.getKey()))) {
	            return false;
	        }
	    }
	    return true;
	}
	
    @Override
    public void delete(IThingID thingID) throws PortalException
    {
        // Everything below reads the definition's fields before super.delete, because the aliases,
        // the app name and the index type all come from this thing.
        Task_definitionThing taskDef = (Task_definitionThing) thingID.getThing();
        String taskTypeID = taskDef.getTask_type_id();
        String appName = taskDef.getTask_app_name();
        // delete task app custom preferences
        deleteThing(taskTypeID + ".task.app");
        // delete task app custom privileges
        deleteThing(taskTypeID + ".privileges");
        // delete rules storage
        deleteThing(taskTypeID + ".rules.storage");
        // delete task subscriptions storage
        deleteThing(taskTypeID + ".subscriptions.storage");
        // delete routing rules context
        deleteThing(taskTypeID + ".distrib.rule.editing.context");
        // delete routing filter rules context
        deleteThing(taskTypeID + ".distrib.filter.rule.editing.context");
        // delete custom schedule rules context
        deleteThing(taskTypeID + ".schedule.rule.editing.context");
        // delete delegation rules context
        deleteThing(taskTypeID + ".delegation.rule.editing.context");
        // delete task application folder
        IThingID appDataFolderID = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.installed.components.data");
        // Without the installed components data folder, the app folder step is skipped.
        if (appDataFolderID != null)
        {
            // The app folder is named after the WAR, e.g. app name tasks gives tasks.war; a name
            // already ending in .war is used unchanged.
            if (!appName.endsWith(".war"))
            {
                appName += ".war";
            }
            IContainerMechanics cm = (IContainerMechanics)getManager().getMechanics(appDataFolderID);
            IThingIDList list = cm.listChildren(appDataFolderID, appName);
            // Only the first matching child is deleted.
            if (list.size() > 0)
            {
                IThingID appFolderID = list.getThingID(0);
                deleteThing(appFolderID.toString());
            }
        }
        
        // delete task instances
        TaskSearchQuery taskSearchQuery = new TaskSearchQuery();
        // Tasks are matched on their taskTypeID equal to the definition's database ID, and the
        // search runs with the admin context.
        taskSearchQuery.addQueryTerm(new String[] {"taskTypeID"}, "=", thingID.getDbID());
        IContext adminContext = ContextFactory.acquireAdminContext();
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        ITaskBizPolicy taskPolicy = (ITaskBizPolicy)bpm.getBizPolicy("task");
        ITaskList taskList = taskPolicy.searchAllTasks(adminContext, taskSearchQuery);
        // Each task is deleted by URI through deleteThing, which swaps in the admin context for
        // each call.
        for(int i = 0; i < taskList.size(); i++)
        {
            ITask task = taskList.get(i);
            deleteThing(task.getURI().toString());
        }

        // delete portlet type definition from portal
        unregisterIndexPortletType(taskDef, adminContext);
        // clean indexing table
        // do not delete index by task definition object that contains only task type id and index table definition
        // need whole task definition
        try {
            // The runtime definition is read while the definition thing still exists; deleting it
            // first would leave nothing to build the index description from.
            ITaskDefinition taskDefRT = TaskHelper.getTaskDefinitionService().getTaskDefinition(thingID);
            // An IllegalArgumentException from either call is ignored so the definition can still
            // be deleted.
            TaskIndexEngineFactory.getInstance().getIndexEngineManager(IndexEngineType.DB).deleteIndex(taskDefRT);
        }
        catch (IllegalArgumentException ex){ // can happen when deleting a non-initialized structure
        }
        
        // delete task definition
        super.delete(thingID);
    }

    /**
     * Retrieve portlet mechanics for an URI from alias
     * @param uri IURI
     * @return IPortletMechanics
     */
    
    protected IPortletMechanics getPortletMechanics(IURI uri) throws PortalException
    {
        // Returns null for a null URI and for mechanics that are neither portlet nor portlet proxy
        // mechanics.
        if (uri == null)
        {
            return null;
        }
        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = manager.getMechanics(uri);
        if (mechanics instanceof IPortletMechanics)
        {
            return (IPortletMechanics)mechanics;
        }
        else if (mechanics instanceof IPortletProxyMechanics)
        {
            // Proxy mechanics are unwrapped to the portlet mechanics they wrap.
            return ((IPortletProxyMechanics)mechanics).getPortletMechanics();
        }
        return null;
    }

    
    private void unregisterIndexPortletType(Task_definitionThing taskDef, IContext adminContext)
            throws MetaException, PortalException, BizException
    {
        // index_type_def is the portlet type name; the portlet type URI is /portlet/ followed by
        // it.
        String indexTypeDef = taskDef.getIndex_type_def();
        
        // remove the whole stack only if indexPortletType was set
        if (StringTools.notEmpty(indexTypeDef))
        {
            // unregister dynamic portlet for old portlet type definition
            // /portlet/wm_task_service___run-time_index_834[4]_content
            String portletTypeName = "/portlet/" + indexTypeDef;
            // /portlet/wm_task_service___run-time_index_834[4]
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            IURI oldPortletURI = pp.acquireURI(portletTypeName);

            // check for portlet type exists
            Object obj = pp.lookup(oldPortletURI);
            // A portlet type that is not registered is skipped, so unregistering twice does no
            // harm.
            if (obj != null)
            {
                // get command manager to call commands
                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
                // unregister portlet type definition with all instances
                UnRegisterDynamicPortletType ur = (UnRegisterDynamicPortletType)cm.getCommand(adminContext, "unRegisterDynamicPortletType");
                // Per the command's name and the comment above, removes the portlet type together
                // with its instances.
                ur.unRegisterDynamicPortletType(adminContext, oldPortletURI);           
            }
        }
    }
    
    private void registerIndexPortletType(Task_definitionThing taskDef, IContext adminContext) throws Exception
    {
        String indexTypeDef = taskDef.getIndex_type_def();
        // Definitions without an index type get no index portlet type.
        if (StringTools.isEmpty(indexTypeDef))
        {
            // no indexing abilities
            return;
        }

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        PrepRegisterDynamicPortletType p = (PrepRegisterDynamicPortletType)cm.getCommand(adminContext, "prepRegisterDynamicPortletType");
        // The descriptor is prepared from the wm_task_service portlet application under the name
        // indexTypeDef.
        PortletProvider.PortletDescriptorWrapper w = p.prepRegisterDynamicPortletType(adminContext, "wm_task_service", indexTypeDef);
        // portlet.xml doc tree
        PortletType portletType = DynamicPortletInstallMechanics.getPortletType(w, indexTypeDef);
        // wmportlet.xml doc tree
        com.talrero.portal.schema.wmportletapp.PortletType wmPortletType = DynamicPortletInstallMechanics.getWmPortletType(w, indexTypeDef);
        
        // setup portlet names with portlet type definition name
        updatePortletNames(portletType, wmPortletType, indexTypeDef);
        // Each index_props entry becomes a preference; the part before the first = is kept, e.g.
        // priority=High gives priority, while an entry starting with = is kept whole because i
        // must be above 0.
        List<String> props = ListTools.stringToList(taskDef.getIndex_props());
        for (String prop : props)
        {
            int i = prop.indexOf('=');
            if (i > 0)
            {
                prop = prop.substring(0, i);
            }
            addPreference(portletType, wmPortletType, prop);
        }

        // Create a type that will be used for the whole portlet group
        RegisterDynamicPortletType r = (RegisterDynamicPortletType)cm.getCommand(adminContext, "registerDynamicPortletType");
        // The two descriptor trees read from w are edited above before w itself is registered.
        r.registerDynamicPortletType(adminContext, w, indexTypeDef, null);
    }

    private void updatePortletNames(PortletType portletType, com.talrero.portal.schema.wmportletapp.PortletType wmPortletType, String portletName) throws Exception
    {
        ObjectFactory portletObjectFactory = new ObjectFactory();
        // A fresh name element is set because the prepared descriptor's name is replaced by the
        // type definition name.
        portletType.setPortletName(portletObjectFactory.createPortletNameType());
        portletType.getPortletName().setValue(portletName);
        
        PortletInfoType portletInfo = portletType.getPortletInfo();
        portletInfo.getTitle().setValue(portletName);
        ShortTitleType shortTitle = portletInfo.getShortTitle();
        // Short title is optional in the descriptor; title is assumed present.
        if (shortTitle != null)
            shortTitle.setValue(portletName);
        
        wmPortletType.setPortletName(portletName);
        // Aliases are cleared so the new type carries none of the prepared descriptor's aliases.
        wmPortletType.getAlias().clear();
    }

    private void addPreference(PortletType portletType, com.talrero.portal.schema.wmportletapp.PortletType wmPortletType, String prefName) throws Exception
    {
        ObjectFactory portletObjectFactory = new ObjectFactory();
        PreferenceType prefType = portletObjectFactory.createPreferenceType();
        prefType.setName(portletObjectFactory.createNameType());
        // The preference is added to the list before its name value is set; both happen on the
        // same object, so the order does not matter.
        portletType.getPortletPreferences().getPreferences().add(prefType);
        prefType.getName().setValue(prefName);
        
        ValueType valueType = portletObjectFactory.createValueType();
        prefType.getValues().add(valueType);
        // Each preference starts with a single empty string value.
        valueType.setValue("");

        
        com.talrero.portal.schema.wmportletapp.ObjectFactory wmPortletObjectFactory = new com.talrero.portal.schema.wmportletapp.ObjectFactory();
        PortletPreferencesType ppt = wmPortletType.getPortletPreferences();
        PortletPreferenceType pref = wmPortletObjectFactory.createPortletPreferenceType();
        ppt.getPreference().add(pref);
        pref.setName(prefName);
        // The wm descriptor entry marks each preference as a text value in content scope edited by
        // a text property editor.
        pref.setGroup("text");
        pref.setScope("content");
        pref.setType("text");
        pref.setPropertyEditor(wmPortletObjectFactory.createPropertyEditorType());
        pref.getPropertyEditor().setType("text");
    }

    private void deleteThing(String alias) throws PortalException
    {
        IURI uri = PortalSystem.getPortalSystem().acquireURI(alias);
        // An alias that no longer resolves means the item was deleted already, so the call does
        // nothing.
        if (uri == null)
        {
            // item was deleted already
            return;
        }
        // set admin context
        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
        IContext adminContext = ContextFactory.acquireAdminContext();
        // The current context is saved so it can be restored after the admin delete.
        IContext currentContext = cp.acquireContext(false);
        cp.setCurrentContext(adminContext);
        try
        {
            // get biz policy
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            // The biz policy is chosen by the URI, so each kind of item is deleted by its own
            // policy.
            IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(uri);
            
            // delete item
            bp.delete(adminContext, uri);
        }
        finally
        {
            // restore back user context
            cp.setCurrentContext(currentContext);
        }
    }

    
    private TaskDBOHelper getHelper()
    {
        // Created on first use and then reused by later calls.
        if (null == helper)
        {
            helper = new TaskDBOHelper();
        }
        return helper;
    }

    // Index view that carries a given display index table, used to create or delete an index for a
    // table definition other than the stored one.
    private class TaskDefinitionViewSimple extends TaskDefinitionView
    {
        private static final long serialVersionUID = -9104011719209751747L;
        // save display index table definition for DBOHelper
        private final DisplayIndexTable dit;
        
        TaskDefinitionViewSimple(IThingID thingID, DisplayIndexTable dit) throws PortalException
        {
            super(thingID);
            this.dit = dit;
        }
        
        /**
         * Returns the table given at construction.
         */
        public DisplayIndexTable getDisplayIndexTable() {
            return this.dit;
        }
    }
}
