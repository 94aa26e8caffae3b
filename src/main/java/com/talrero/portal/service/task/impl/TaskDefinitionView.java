/*
 * Presents a stored task-definition thing as an ITaskDefinition by reading its named properties.
 * The constructor captures the thing from the given thing ID, and each getter reads one property
 * from it on every call, casts it to the expected type and, for many optional values, substitutes
 * a default. Properties holding URI strings go through getURIProperty for a single URI or
 * getURIArrayProperty for a list, and both turn the strings into IURI objects with
 * PortalSystem.acquireURI. getDBOHelper builds a TaskDBOHelper on first use and returns that same
 * instance afterwards.
 */
package com.talrero.portal.service.task.impl;

import com.zallador.caf.shared.task.core.model.AgileAppsInfo;
import com.zallador.caf.shared.task.core.model.TaskDataDefTable;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDBOHelper;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.dbo.HpstraIndexTable;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collections;
import java.util.List;

/**
 * An implementation of a TaskDefinition
 */
public class TaskDefinitionView extends ThingView implements ITaskDefinition
{
    /** The UID */
    private static final long serialVersionUID = -263535269316030779L;

    protected IURI[] m_viewTaskPortletURIs = null;
    protected IURI m_taskDetailGadgetURIs[] = null;
    protected IURI [] m_queueTaskPortletURI = null;
    protected String m_taskApplicationName = null;
    protected boolean m_isEnabled = false;
    protected IURI m_distributionRulesFolderURI = null;
    protected IURI m_distributionFiltersFolderURI = null;
    protected IURI m_triggerRulesFolderURI = null;
    protected IURI m_scheduleRulesFolderURI = null;
    protected IURI m_delegationRulesFolderURI = null;
    protected IURI m_securityRealmURI = null;
    protected int m_auditOptions = 0;
    protected String m_taskDataImplClass = null;
    protected String m_taskClientName = null;
    protected String m_indexTypeDef = null;
    protected IThing m_taskDefThing;
    protected TaskDBOHelper helper;
    
    static final int VOTABLE = 1;
    static final int NON_VOTABLE = 0;
    
    
    /**
     * Constructor.
     *
     * @param thingID the thing ID data object that this proxy represents.
     * @throws PortalException on error.
     */
    public TaskDefinitionView(IThingID thingID) throws PortalException
    {
        // ThingView receives the same thing ID, so the inherited getProperty calls used by
        // getTaskTypeID and getTaskDetailGadgetURIs resolve against the same definition that
        // m_taskDefThing reads.
        super(thingID);
        // Every getter reads from this thing, so a thing ID without a loaded thing makes them
        // throw NullPointerException.
        m_taskDefThing = thingID.getThing();
    }
    
    /**
     * Unlike most getters here, this one goes through the inherited getProperty rather than
     * ObjectUtil.getProperty on the thing itself.
     */
    public String getTaskTypeID() throws PortalException
    {
        return (String)getProperty("task_type_id");
    }
    
    /**
     * Reads the thing's own name rather than a named property, so it matches the name that
     * TaskDefinitionService checks before listing a definition.
     */
    public String getName() throws PortalException
    {
        return m_taskDefThing.getName();
    }
    
    /**
     * A missing description is returned as an empty string, so callers of this getter never
     * receive null.
     */
    public String getDescription() throws PortalException
    {
        String desc = m_taskDefThing.getDescription();
        if (desc == null)
        {
            desc = "";
        }
        return desc;
    }
    
    /**
     * Several portlet URIs can be stored in one list-valued string, and they come back in stored
     * order; an empty list gives a zero-length array.
     */
    public IURI [] getQueueTaskPortletURIs() throws PortalException
    {
    	return getURIArrayProperty("queue_task_portlet_uri");
    }

    public IURI [] getViewTaskPortletURIs() throws PortalException
    {
    	return getURIArrayProperty("view_task_portlet_uri");
    }

    /**
     * Returns the raw stored string, not acquired URIs, despite the plural name.
     */
    public String getTaskDetailGadgetURIs() throws PortalException
    {
    	return (String)getProperty("task_detail_gadget_uri");
    }
    
    public String getTaskApplicationName() throws PortalException
    {
        // The cast means a stored value that is not a String throws ClassCastException instead of
        // returning null.
        String taskAppName = (String) ObjectUtil.getProperty(m_taskDefThing, "task_app_name");
        String contextPath = PortalSystem.getContextPath();
        
        // Prefixes the portal context path once, so "app" under context "/portal" becomes
        // "/portal/app", while a name already starting with the context path is left unchanged.
        if (contextPath != null && !contextPath.isEmpty() && taskAppName != null && !taskAppName.startsWith(contextPath)) {
        	// The check is a plain prefix test, so under context "/portal" the name "/portalx/app"
        	// also counts as already prefixed and is left unchanged.
        	taskAppName = contextPath + "/" + taskAppName;
        }
    	
    	return taskAppName;
    }
    
    public boolean isEnabled() throws PortalException
    {
        // Unlike the optional flags below, this unboxes without a null check, so a missing
        // "isEnabled" value throws NullPointerException.
        return ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "isEnabled")).booleanValue();
    }
    
    /**
     * Like the other folder getters, this returns null when the property is unset or empty, rather
     * than throwing.
     */
    public IURI getDistributionRulesFolderURI() throws PortalException
    {
        return getURIProperty("distr_rules_folder_uri");
    }
    
    public IURI getTriggerRulesFolderURI() throws PortalException
    {
        return getURIProperty("trigger_rules_folder_uri");    	
    }

    public IURI getScheduleRulesFolderURI() throws PortalException
    {
        return getURIProperty("schedule_rules_folder_uri");    	    	
    }

    public IURI getSecurityRealmURI() throws PortalException
    {
        return getURIProperty("security_realm_uri");    	    	    	
    }
    
    public int getAuditOptions() throws PortalException
    {
        // Also unboxed without a null check; a missing "audit_options" value throws.
        return ((Integer) ObjectUtil.getProperty(m_taskDefThing, "audit_options")).intValue();
    }
    
    public String getTaskDataImplClass() throws PortalException
    {
        return (String)ObjectUtil.getProperty(m_taskDefThing, "task_data_impl_class");
    }

    public String getTaskClientName() throws PortalException
    {
        return (String)ObjectUtil.getProperty(m_taskDefThing, "task_client_name");
    }

    public IURI getDelegationRulesFolderURI() throws PortalException
    {
        return getURIProperty("delegation_rules_folder_uri");
    }
    
    public IURI getDistributionFiltersFolderURI() throws PortalException
    {
        return getURIProperty("distr_filter_folder_uri");
    }
    
    /**
     * Reads the property "subscriptions_folder", which does not follow the "_uri" suffix that the
     * other folder properties use.
     */
    public IURI getSubscriptionSourcesFolderURI() throws PortalException
    {
        return getURIProperty("subscriptions_folder");
    }
    
    /**
     * Collaboration task URIs are acquired one per stored list entry, in stored order.
     */
    public IURI [] getCollaborationTasks() throws PortalException
    {
    	return getURIArrayProperty("collab_tasks");
    }
    
    /**
     * This flag and the other Boolean flags below read a missing value as false;
     * isOrchestrationEnabled is the one exception.
     */
    public boolean isAnalyticsEnabled() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "analysis_enabled"));
    	return b != null ? b.booleanValue() : false;        
    }
    
    public boolean isCommentingEnabled() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "commenting_enabled"));
    	return b != null ? b.booleanValue() : false;        
    }
    
    public boolean isCollaborationEnabled() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "collaboration_enabled"));
    	return b != null ? b.booleanValue() : false;     
    }
    
    /**
     * The property is read on every call, so a stored icon that is later cleared falls back to the
     * default on the next call.
     */
    public String getTaskStepIcon() throws PortalException
    {
    	final String icon = (String) ObjectUtil.getProperty(m_taskDefThing, "task_step_icon");        
    	// Falls back to a fixed default icon when the property is null or empty.
    	return StringTools.notEmpty(icon) ? icon : "32_person_standing.png";
    }
    
    public boolean isDataSharingEnabled() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "data_sharing_enabled"));
    	return b != null ? b.booleanValue() : false;        
    }
    
    public boolean isOrchestrationEnabled() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "orchestration_enabled"));
    	// The only flag that defaults to true when unset; the others default to false.
    	return b != null ? b.booleanValue() : true;        
    }
   
    public boolean isSystemTaskType() throws PortalException
    {
    	Boolean b = ((Boolean) ObjectUtil.getProperty(m_taskDefThing, "system_task_type"));
    	return b != null ? b.booleanValue() : false;        
    }
    
    public String getCollaborationLayout() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "collaboration_layout");
    }

    public String getTaskDescription() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "task_description");
    }

    public String getAttachmentsStorageType() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "attach_storage_type");
    }

    public String getCommentsStorageType() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "comment_storage_type");
    }

    public String getParentTaskTypeID() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "parent_task_type_id");
    }

    public String getIndexTypeDefinition() throws PortalException
    {
    	return (String) ObjectUtil.getProperty(m_taskDefThing, "index_type_def");
    }

    /**
     * The stored value is one string that ListTools.stringToList splits into separate property
     * names.
     */
    public List<String> getIndexProperties() throws PortalException
    {
    	String result = (String) ObjectUtil.getProperty(m_taskDefThing, "index_props");    	
    	// A missing value gives an immutable empty list, so callers must not add to it.
    	return result != null ? ListTools.stringToList(result) : Collections.<String>emptyList();
    }
    
    /**
     * Returns whatever object is stored under "displayIndexTable"; a value of another type throws
     * ClassCastException from the cast.
     */
    public DisplayIndexTable getDisplayIndexTable() throws PortalException
    {
    	return (DisplayIndexTable) ObjectUtil.getProperty(m_taskDefThing, "displayIndexTable");
    }
    
    public HpstraIndexTable getHpstraIndexTable() throws PortalException
    {
    	return (HpstraIndexTable) ObjectUtil.getProperty(m_taskDefThing, "hpstraIndexTable");
    }

    /**
     * The null check comes before unboxing, so a missing value reads as false instead of throwing.
     */
    public boolean isHpstraEnabled() throws PortalException {
    	final Boolean value = (Boolean)ObjectUtil.getProperty(m_taskDefThing, "isHpstraEnabled");
    	return value == null ? false : value;
    }
    
    public long getEdaEmitMask() throws PortalException
    {
    	Long result = (Long) ObjectUtil.getProperty(m_taskDefThing, "eda_emit_mask");
    	// An unset mask reads as 0, meaning no bits set.
    	return result != null ? result.longValue(): 0;
    }

    /**
     * Handled the same way as the emit mask: an unset value reads as 0.
     */
    public long getEdaDataMask() throws PortalException
    {
    	Long result = (Long) ObjectUtil.getProperty(m_taskDefThing, "eda_data_mask");
    	return result != null ? result.longValue(): 0;
    }

    /**
     * Returns the stored table object as is; null means no table is stored.
     */
    public com.zallador.caf.shared.task.core.model.TaskDataDefTable getTaskDataTable() throws PortalException
    {
    	return (TaskDataDefTable) ObjectUtil.getProperty(m_taskDefThing, "taskDataTable");    	
    }

	@Override
	public com.zallador.caf.shared.task.core.model.AgileAppsInfo getAgileAppsInfo()
			throws PortalException {
		
		// The stored object is cast directly, so a value of another type throws
		// ClassCastException.
		return (com.zallador.caf.shared.task.core.model.AgileAppsInfo) ObjectUtil.getProperty(m_taskDefThing, "agileAppsInfoObject");
	}

	@Override
	public boolean isVotable() throws PortalException {
		// As with isHpstraEnabled, a missing value reads as false instead of throwing
		// NullPointerException.
		final Boolean value = (Boolean)ObjectUtil.getProperty(m_taskDefThing, "isVotable");
    	return value == null ? false : value;
	}

	@Override
	public String getTaskVotingTable() throws PortalException {
		// Returns the raw stored string, or null when none is set.
		return (String) ObjectUtil.getProperty(m_taskDefThing,
					"taskVotingTable");
	}

    private IURI getURIProperty(String name) throws PortalException
    {
    	// A stored value that is not a String throws ClassCastException before the emptiness check
    	// runs.
    	String value = (String) ObjectUtil.getProperty(m_taskDefThing, name);
    	// Null or empty values give null instead of an acquired URI.
    	return StringTools.notEmpty(value) ? PortalSystem.getPortalSystem().acquireURI(value) : null;
    }

    /**
     * One acquired URI per entry in the stored list string, kept in list order; unlike
     * getURIProperty, entries are not checked for emptiness before acquiring.
     */
    private IURI[] getURIArrayProperty(String name) throws PortalException
    {
		String value = (String) ObjectUtil.getProperty(m_taskDefThing, name);		
    	List<String> uris = ListTools.stringToList(value);
    	
    	// The array has one slot per list entry, so its length always equals the number of parsed
    	// entries.
    	IURI[] result = new IURI[uris.size()];
    	for (int i = 0; i < result.length; i++)
    	{
            String uriValue = uris.get(i);    		
            
			// Each entry is acquired separately, so one portlet list with three entries makes
			// three acquireURI calls.
			result[i] = PortalSystem.getPortalSystem().acquireURI(uriValue);
    	}
    	
    	return result;
    }
    
    public TaskDBOHelper  getDBOHelper(){
     // Lazily created and not synchronized, so concurrent first calls may each build their own
     // helper.
     if(null == helper){
      helper = new TaskDBOHelper();
     }
     // Later calls return this same helper, so any state the helper keeps is shared by every
     // caller of this view.
     return helper;
    }

}
