/*
 * Models the extended settings of one task definition stored under the DBO name
 * wm_xt_task_definition, such as flags, folder and portlet URIs, job statuses, event masks and
 * several text blobs. Most getX and setX methods go through the DBO storage service, with setX
 * loading and then saving, while getXValue and setXValue touch only the field. Properties load in
 * groups: one large basic group plus single-property groups. Each group is guarded by a transient
 * has-flag that skips repeat reads unless the inherited loadAll flag is set. Each save refreshes
 * the thing afterwards, and invalidate drops has-flags and parsed caches, which are rebuilt lazily
 * from their text.
 */
package com.talrero.portal.portlet.wm_xt_task_definition;

import com.zallador.caf.shared.task.core.model.AgileAppsInfo;
import com.zallador.caf.shared.task.core.model.TaskDataDefTable;
import com.talrero.core.util.StringUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDBOHelper;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.dbo.HpstraIndexTable;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Each property has a PROPERTY_ name constant, a _DEFAULT constant and a protected m_ field that
 * starts at that default. The name string is the one written in the storage lists and in
 * ALL_PROPS, where it is resolved as a bean property, so it must match its getter: getIsEnabled
 * gives isEnabled, and getEda_emit_mask gives eda_emit_mask.
 */
public class Task_definitionThing extends Form
                                      		{

	private static final long serialVersionUID = -4621450818147897013L;
    /**
     * Set by loadBasicAttrs once the basic group has been read, and cleared by invalidate. Being
     * transient, it is left out of Java serialization, so a restored copy starts with false and
     * reads storage on its first loading getter.
     */
    private transient boolean m_hasXInfo = false;

	/**
	 * Name under which getClassXTypeID asks the XType service for this definition type's ID.
	 */
	public static final String DBO_NAME = "wm_xt_task_definition";

	public static final String PROPERTY_ISENABLED = "isEnabled";
	/**
	 * Enabled defaults to true. When storage reports nothing loaded, the empty setDefaults leaves
	 * the field at this value or at whatever was set before.
	 */
	public static final boolean PROPERTY_ISENABLED_DEFAULT = true;
	protected boolean m_isEnabled = PROPERTY_ISENABLED_DEFAULT;

	public static final String PROPERTY_DISTR_RULES_FOLDER_URI = "distr_rules_folder_uri";
	public static final String PROPERTY_DISTR_RULES_FOLDER_URI_DEFAULT = "";
	protected String m_distr_rules_folder_uri = PROPERTY_DISTR_RULES_FOLDER_URI_DEFAULT;

	public static final String PROPERTY_TRIGGER_RULES_FOLDER_URI = "trigger_rules_folder_uri";
	public static final String PROPERTY_TRIGGER_RULES_FOLDER_URI_DEFAULT = "";
	protected String m_trigger_rules_folder_uri = PROPERTY_TRIGGER_RULES_FOLDER_URI_DEFAULT;

	public static final String PROPERTY_SECURITY_REALM_URI = "security_realm_uri";
	public static final String PROPERTY_SECURITY_REALM_URI_DEFAULT = "";
	protected String m_security_realm_uri = PROPERTY_SECURITY_REALM_URI_DEFAULT;

	public static final String PROPERTY_AUDIT_OPTIONS = "audit_options";
	/**
	 * Default audit option value. setAudit_optionsValue stores any int without a range check, so
	 * other values are passed through as given.
	 */
	public static final int PROPERTY_AUDIT_OPTIONS_DEFAULT = 2;
	protected int m_audit_options = PROPERTY_AUDIT_OPTIONS_DEFAULT;

	public static final String PROPERTY_TASK_DATA_IMPL_CLASS = "task_data_impl_class";
	public static final String PROPERTY_TASK_DATA_IMPL_CLASS_DEFAULT = "";
	protected String m_task_data_impl_class = PROPERTY_TASK_DATA_IMPL_CLASS_DEFAULT;

	public static final String PROPERTY_VIEW_TASK_PORTLET_URI = "view_task_portlet_uri";
	public static final String PROPERTY_VIEW_TASK_PORTLET_URI_DEFAULT = "";
	protected String m_view_task_portlet_uri = PROPERTY_VIEW_TASK_PORTLET_URI_DEFAULT;

	public static final String PROPERTY_TASK_DETAIL_GADGET_URI = "task_detail_gadget_uri";
	public static final String PROPERTY_TASK_DETAIL_GADGET_URI_DEFAULT = ""; 
	protected String m_task_detail_gadget_uri = PROPERTY_TASK_DETAIL_GADGET_URI_DEFAULT;
	
	public static final String PROPERTY_QUEUE_TASK_PORTLET_URI = "queue_task_portlet_uri";
	public static final String PROPERTY_QUEUE_TASK_PORTLET_URI_DEFAULT = "";
	protected String m_queue_task_portlet_uri = PROPERTY_QUEUE_TASK_PORTLET_URI_DEFAULT;

	public static final String PROPERTY_TASK_APP_NAME = "task_app_name";
	public static final String PROPERTY_TASK_APP_NAME_DEFAULT = "";
	protected String m_task_app_name = PROPERTY_TASK_APP_NAME_DEFAULT;

	public static final String PROPERTY_TASK_CLIENT_NAME = "task_client_name";
	public static final String PROPERTY_TASK_CLIENT_NAME_DEFAULT = "";
	protected String m_task_client_name = PROPERTY_TASK_CLIENT_NAME_DEFAULT;

	public static final String PROPERTY_DISTR_FILTER_FOLDER_URI = "distr_filter_folder_uri";
	public static final String PROPERTY_DISTR_FILTER_FOLDER_URI_DEFAULT = "";
	protected String m_distr_filter_folder_uri = PROPERTY_DISTR_FILTER_FOLDER_URI_DEFAULT;

	public static final String PROPERTY_SCHEDULE_RULES_FOLDER_URI = "schedule_rules_folder_uri";
	public static final String PROPERTY_SCHEDULE_RULES_FOLDER_URI_DEFAULT = "";
	protected String m_schedule_rules_folder_uri = PROPERTY_SCHEDULE_RULES_FOLDER_URI_DEFAULT;

	public static final String PROPERTY_DELEGATION_RULES_FOLDER_URI = "delegation_rules_folder_uri";
	public static final String PROPERTY_DELEGATION_RULES_FOLDER_URI_DEFAULT = "";
	protected String m_delegation_rules_folder_uri = PROPERTY_DELEGATION_RULES_FOLDER_URI_DEFAULT;

	public static final String PROPERTY_SUBSCRIPTIONS_FOLDER = "subscriptions_folder";
	public static final String PROPERTY_SUBSCRIPTIONS_FOLDER_DEFAULT = "";
	protected String m_subscriptions_folder = PROPERTY_SUBSCRIPTIONS_FOLDER_DEFAULT;

	public static final String PROPERTY_TASK_TYPE_ID = "task_type_id";
	public static final String PROPERTY_TASK_TYPE_ID_DEFAULT = "";
	protected String m_task_type_id = PROPERTY_TASK_TYPE_ID_DEFAULT;

	public static final String PROPERTY_ANALYSIS_ENABLED = "analysis_enabled";
	public static final boolean PROPERTY_ANALYSIS_ENABLED_DEFAULT = false;	
	protected boolean m_analysis_enabled = PROPERTY_ANALYSIS_ENABLED_DEFAULT;
	
	public static final String PROPERTY_TASK_STEP_ICON = "task_step_icon";
	public static final String PROPERTY_TASK_STEP_ICON_DEFAULT = "";
	protected String m_task_step_icon = PROPERTY_TASK_STEP_ICON_DEFAULT;
  
	public static final String PROPERTY_DATA_SHARING_ENABLED = "data_sharing_enabled";
	public static final boolean PROPERTY_DATA_SHARING_ENABLED_DEFAULT = true;
	protected boolean m_data_sharing_enabled = PROPERTY_DATA_SHARING_ENABLED_DEFAULT;

	public static final String PROPERTY_COMMENTING_ENABLED = "commenting_enabled";
	public static final boolean PROPERTY_COMMENTING_ENABLED_DEFAULT= true;
	protected boolean m_commenting_enabled = PROPERTY_COMMENTING_ENABLED_DEFAULT;

	public static final String PROPERTY_COLLABORATION_ENABLED = "collaboration_enabled";
	public static final boolean PROPERTY_COLLABORATION_ENABLED_DEFAULT= true;
	protected boolean m_collaboration_enabled = PROPERTY_COLLABORATION_ENABLED_DEFAULT;
	
	public static final String PROPERTY_COLLAB_TASKS = "collab_tasks";
	public static final String PROPERTY_COLLAB_TASKS_DEFAULT= "";
	protected String m_collab_tasks = PROPERTY_COLLAB_TASKS_DEFAULT;
	/**
	 * Has-flag for collab_tasks, which is read and written on its own rather than with the basic
	 * group; loadCollab_tasks sets it and invalidate clears it.
	 */
	private transient boolean m_hasCollab_tasks = false;
	
	
	public static final String PROPERTY_SYSTEM_TASK_TYPE = "system_task_type";
	public static final boolean PROPERTY_SYSTEM_TASK_TYPE_DEFAULT= false;
	protected boolean m_system_task_type = PROPERTY_SYSTEM_TASK_TYPE_DEFAULT;
	
	
    public static final String PROPERTY_ORCHESTRATION_ENABLED = "orchestration_enabled";
    public static final boolean PROPERTY_ORCHESTRATION_ENABLED_DEFAULT= true;
    protected boolean m_orchestration_enabled = PROPERTY_ORCHESTRATION_ENABLED_DEFAULT;

    public static final String PROPERTY_COLLABORATION_LAYOUT = "collaboration_layout";
    public static final String PROPERTY_COLLABORATION_LAYOUT_DEFAULT= "";
    protected String m_collaboration_layout = PROPERTY_COLLABORATION_LAYOUT_DEFAULT;

    public static final String PROPERTY_TASK_DESCRIPTION = "task_description";
    public static final String PROPERTY_TASK_DESCRIPTION_DEFAULT = "";
    protected String m_task_description = PROPERTY_TASK_DESCRIPTION_DEFAULT;
	
    public static final String PROPERTY_ATTACH_STORAGE_TYPE = "attach_storage_type";
    public static final String PROPERTY_ATTACH_STORAGE_TYPE_DEFAULT = "";
    protected String m_attach_storage_type = PROPERTY_ATTACH_STORAGE_TYPE_DEFAULT;
    
    public static final String PROPERTY_COMMENT_STORAGE_TYPE = "comment_storage_type";
    public static final String PROPERTY_COMMENT_STORAGE_TYPE_DEFAULT = "";
    protected String m_comment_storage_type = PROPERTY_COMMENT_STORAGE_TYPE_DEFAULT;

    public static final String PROPERTY_PARENT_TASK_TYPE_ID = "parent_task_type_id";
    public static final String PROPERTY_PARENT_TASK_TYPE_ID_DEFAULT = "";
    protected String m_parent_task_type_id = PROPERTY_PARENT_TASK_TYPE_ID_DEFAULT;
    
    public static final String PROPERTY_INDEX_TYPE_DEF = "index_type_def";
    public static final String PROPERTY_INDEX_TYPE_DEF_DEFAULT = "";
    protected String m_index_type_def = PROPERTY_INDEX_TYPE_DEF_DEFAULT;
    
    public static final String PROPERTY_INDEX_PROPS = "index_props";
    public static final String PROPERTY_INDEX_PROPS_DEFAULT = "";
    protected String m_index_props = PROPERTY_INDEX_PROPS_DEFAULT;
    /**
     * Cache of the parsed indexTable text, built by getDisplayIndexTable. Both indexTable setters
     * and invalidate set it back to null, so the next call parses the current text.
     */
    protected DisplayIndexTable m_indexTaskDef = null;

    /**
     * Has-flag for the separately loaded index_props group.
     */
    private transient boolean m_hasIndex_props = false;

	/**
	 * Has-flag for indexTableDis, a text property with its own load and save methods and no parsed
	 * form in this class.
	 */
	private transient boolean m_hasIndexTableDis = false;
	public static final String PROPERTY_INDEXTABLEDIS = "indexTableDis";
	public static final String PROPERTY_INDEXTABLEDIS_DEFAULT = "";
    protected String m_indexTableDis = PROPERTY_INDEXTABLEDIS_DEFAULT;

	public static final String PROPERTY_INDEXTABLE = "indexTable";
	public static final String PROPERTY_INDEXTABLE_DEFAULT = "";
    protected String m_indexTable = PROPERTY_INDEXTABLE_DEFAULT;
	/**
	 * Has-flag for indexTable; set by loadIndexTable and cleared by invalidate, which also drops
	 * m_indexTaskDef.
	 */
	private transient boolean m_hasIndexTable = false;

	/**
	 * Has-flag for hpstraTableDis. The same text is also in the basic group list, but
	 * loadBasicAttrs does not set this flag, so getHpstraTableDis still performs its own load
	 * once.
	 */
	private transient boolean m_hasHpstraTableDis = false;
    public static final String PROPERTY_HPSTRATABLEDIS = "hpstraTableDis";
    public static final String PROPERTY_HPSTRATABLEDIS_DEFAULT = "";
    protected String m_hpstraTableDis = PROPERTY_HPSTRATABLEDIS_DEFAULT;
    
    public static final String PROPERTY_ISHPSTRAENABLED = "isHpstraEnabled";
    public static final boolean PROPERTY_ISHPSTRAENABLED_DEFAULT = false;
    /**
     * Off by default and stored with the basic group.
     */
    protected boolean m_isHpstraEnabled = PROPERTY_ISHPSTRAENABLED_DEFAULT;
    
    /**
     * Cache of the parsed hpstraTableDis text built by getHpstraIndexTable; in this class it is
     * reset only by invalidate.
     */
    protected HpstraIndexTable m_hpstraIndexTaskDef = null;
	
	
    public static final String PROPERTY_INDEX_JOB_STATUS = "index_job_status";
    public static final String PROPERTY_INDEX_JOB_STATUS_DEFAULT = "";
    protected String m_index_job_status = PROPERTY_INDEX_JOB_STATUS_DEFAULT;
    
    public static final String PROPERTY_HPSTRA_INDEX_JOB_STATUS = "hpstra_index_job_status";
    public static final String PROPERTY_HPSTRA_INDEX_JOB_STATUS_DEFAULT = "";
    protected String m_hpstra_index_job_status = PROPERTY_HPSTRA_INDEX_JOB_STATUS_DEFAULT;
    
    public static final String PROPERTY_TASK_EDA_EMIT_MASK = "eda_emit_mask";
    /**
     * The Long default is a boxed 0L. The ...Value setters turn a null argument into 0L, so a null
     * passed through them never reaches the field.
     */
    public static final Long PROPERTY_TASK_EDA_EMIT_MASK_DEFAULT = 0L;
    protected Long m_eda_emit_mask = PROPERTY_TASK_EDA_EMIT_MASK_DEFAULT;
    
    public static final String PROPERTY_TASK_EDA_DATA_MASK = "eda_data_mask";
    public static final Long PROPERTY_TASK_EDA_DATA_MASK_DEFAULT = 0L;
    protected Long m_eda_data_mask = PROPERTY_TASK_EDA_DATA_MASK_DEFAULT;
    
    // task data definition
	protected transient boolean m_hasTaskData = false;
	/**
	 * Parsed form of the task data text, built by getTaskDataTable and reset only by invalidate.
	 */
	protected TaskDataDefTable m_taskDataDefTable = null; 
	public static final String PROPERTY_TASKDATATABLEDIS = "taskDataTableDis";
	public static final String PROPERTY_TASKDATATABLEDIS_DEFAULT = "";
    /**
     * Raw task data text, exposed as the property taskDataTableDis through getTaskDataTableDis and
     * setTaskDataTableDis although the field name differs. invalidate sets it to null rather than
     * back to the empty default.
     */
    protected String m_taskDataDefintion = PROPERTY_TASKDATATABLEDIS_DEFAULT;
    
    
    // for Agile Integration
    protected transient boolean m_hasAgileAppsInfo = false;
    /**
     * Parsed AgileApps info built by getAgileAppsInfoObject from m_agileAppsInfoDefintion; reset
     * only by invalidate.
     */
    protected AgileAppsInfo m_agileAppsInfo = null;
    public static final String PROPERTY_AGILEAPPSINFO = "agileAppsInfo";
    public static final String PROPERTY_AGILEAPPSINFO_DEFAULT = "";
    /**
     * Raw text behind the agileAppsInfo property. invalidate sets it to null, so
     * getAgileAppsInfoValue can return null before the next load.
     */
    protected String m_agileAppsInfoDefintion = PROPERTY_AGILEAPPSINFO_DEFAULT;
    
    public static final String PROPERTY_ISVOTABLE = "isVotable";
    public static final boolean PROPERTY_ISVOTABLE_DEFAULT = false;
    /**
     * Off by default; setIsVotable can turn it on only while isVotingSupported is true.
     */
    protected boolean m_isVotable = PROPERTY_ISVOTABLE_DEFAULT;
    
	/**
	 * Has-flag for taskVotingTable, set by loadTaskVotingTable once that property has been read on
	 * its own.
	 */
	private transient boolean m_hasTaskVotingTable = false;
	public static final String PROPERTY_TASK_VOTING_TABLE = "taskVotingTable";
	public static final String PROPERTY_TASK_VOTING_TABLE_DEFAULT = "";
    protected String m_taskVotingTable = PROPERTY_TASK_VOTING_TABLE_DEFAULT;

	public static final String PROPERTY_ISVOTING_SUPPORTED = "isVotingSupported";
	public static final boolean PROPERTY_ISVOTING_SUPPORTED_DEFAULT = true;
	/**
	 * Defaults to true and appears in none of the storage lists and not in ALL_PROPS, so it is
	 * never loaded or saved: it lives only in this instance and starts true in each new one.
	 */
	protected boolean m_isVotingSupported = PROPERTY_ISVOTING_SUPPORTED_DEFAULT;

    public static final String PROPERTY_TASK_STRATEGY_UPDATE_JOB_STATUS = "strategy_update_job_status";
    public static final String PROPERTY_TASK_STRATEGY_UPDATE_JOB_STATUS_DEFAULT = "";
    protected String m_strategy_update_job_status = PROPERTY_TASK_STRATEGY_UPDATE_JOB_STATUS_DEFAULT;

	/**
	 * Every property name that setProperties applies from a map and that getPropertyTypeConverter
	 * inspects. The storage lists in loadBasicAttrs, saveBasicAttrs and the single-property
	 * loaders are written out separately, so a new property must be added both here and to the
	 * matching load and save lists.
	 */
	private static final String[] ALL_PROPS = {
		"isEnabled", 
		"distr_rules_folder_uri", 
		"trigger_rules_folder_uri", 
		"schedule_rules_folder_uri", 
		"delegation_rules_folder_uri", 
		"audit_options", 
		"security_realm_uri", 
		"task_data_impl_class", 
		"view_task_portlet_uri", 
		"task_detail_gadget_uri",
		"queue_task_portlet_uri", 
		"task_app_name", 
		"task_client_name", 
		"distr_filter_folder_uri", 
		"subscriptions_folder", 
		"task_type_id",
		"analysis_enabled",
		"task_step_icon",
		"data_sharing_enabled",
		"commenting_enabled",
		"collaboration_enabled",
		"collab_tasks",
		"orchestration_enabled",
		"system_task_type",
		"collaboration_layout",
		"task_description",
		"attach_storage_type",
		"comment_storage_type",
		"parent_task_type_id",
		"index_type_def",
		"index_props",
		"indexTableDis",
		"indexTable",
		"index_job_status",
		"hpstra_index_job_status",
		"eda_emit_mask",
		"eda_data_mask",
		"isHpstraEnabled",
		"hpstraTableDis",
		"taskDataTableDis",
		"agileAppsInfo",
		"isVotable",
		"taskVotingTable",
		"strategy_update_job_status"
	};


	public Task_definitionThing() {
		super();
	}
                                      		
	/**
	 * Passes the ID to Form; the fields declared in this class stay at their defaults until a
	 * loading getter or loadExtendedInfo runs.
	 */
	public Task_definitionThing(IThingID thingID) {
		super(thingID);
	}
                                      		                                      		
	/**
	 * Static, so the type ID can be found without an instance. It resolves IMetaManager from
	 * PortalSystem on each call and asks the default context's XType service for the ID registered
	 * under DBO_NAME.
	 */
	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
	

	/*
	 * Property: IsEnabled
	 */
	public void setIsEnabled(boolean value) throws MetaException {
		// Loads before setting because saveBasicAttrs hands the storage service every basic-group
		// name; without the load, fields not yet read would be passed at their defaults. Once
		// m_hasXInfo is set, the load is skipped unless loadAll is on. Every basic-group setter
		// below uses the same load, set, save order.
		loadBasicAttrs();
		setIsEnabledValue(value);
		saveBasicAttrs();
	}
	/**
	 * Only changes the field; nothing is stored until setIsEnabled, saveBasicAttrs or
	 * saveExtendedInfo runs. No ...Value setter in this class stores anything either.
	 */
	public void setIsEnabledValue(boolean value) {
		m_isEnabled = value;
	}
	public boolean getIsEnabled() throws MetaException {
		// The first call reads the whole basic group, so later getters of any basic property
		// return without touching storage until invalidate clears m_hasXInfo or loadAll is set.
		loadBasicAttrs();
		return m_isEnabled;
	}
	/**
	 * Returns the field without loading, so before any load or set it yields the _DEFAULT value,
	 * true here.
	 */
	public boolean getIsEnabledValue() throws MetaException {
		return m_isEnabled;
	}

	/*
	 * Property: IsVotable
	 */
	public void setIsVotable(boolean value) throws MetaException {
		loadBasicAttrs();
		// can not set isVotable til the voting is supported
		if (!getIsVotingSupported()) {
			// Example: after setIsVotingSupported(false), setIsVotable(true) stores false. With
			// support left at its default of true, the argument is stored as given.
			setIsVotableValue(false);
		} else {
			setIsVotableValue(value);
		}
		saveBasicAttrs();
	}

	/**
	 * Stores the value without consulting isVotingSupported, so it can set true where setIsVotable
	 * would store false.
	 */
	public void setIsVotableValue(boolean value) {
		m_isVotable = value;
	}

	public boolean getIsVotable() throws MetaException {
		loadBasicAttrs();
		return m_isVotable;
	}

	public boolean getIsVotableValue() throws MetaException {
		return m_isVotable;
	}

	/*
	 * Property: IsVotingSupported
	 */
	public void setIsVotingSupported(boolean value){
		// Changes only the in-memory flag. Nothing persists it, and setIsVotable reads it on its
		// next call.
		m_isVotingSupported = value;
	}
	/**
	 * No load here because this flag is never stored.
	 */
	public boolean getIsVotingSupported() throws MetaException {
		return m_isVotingSupported;
	}

	/*
	 * Property: IsHpstraEnabled
	 */
	public void setIsHpstraEnabled(boolean value) throws MetaException {
		// isHpstraEnabled is saved with the basic group, separately from the Hpstra table text,
		// which also has its own loader.
		loadBasicAttrs();
		setIsHpstraEnabledValue(value);
		saveBasicAttrs();
	}
	public void setIsHpstraEnabledValue(boolean value) {
		m_isHpstraEnabled = value;
	}
	public boolean getIsHpstraEnabled() throws MetaException {
		loadBasicAttrs();
		return m_isHpstraEnabled;
	}
	public boolean getIsHpstraEnabledValue() throws MetaException {
		return m_isHpstraEnabled;
	}

	/*
	 * Property: distr_rules_folder_uri
	 */
	public void setDistr_rules_folder_uri(String value) throws MetaException {
		loadBasicAttrs();
		setDistr_rules_folder_uriValue(value);
		saveBasicAttrs();
	}
	public void setDistr_rules_folder_uriValue(String value) {
        // Strings longer than 255 characters keep only their first 255, so a 300-character URI is
        // stored as characters 0 to 254. Null is stored as null and is not replaced by the empty
        // default. Most other string properties of the basic group use the same cap.
        if (value != null && value.length() > 255) {
            m_distr_rules_folder_uri = value.substring(0, 255);
        } else {
		    m_distr_rules_folder_uri = value;
        }
	}
	public String getDistr_rules_folder_uri() throws MetaException {
		loadBasicAttrs();
		return m_distr_rules_folder_uri;
	}
	public String getDistr_rules_folder_uriValue() throws MetaException {
		return m_distr_rules_folder_uri;
	}

	/*
	 * Property: trigger_rules_folder_uri
	 */
	public void setTrigger_rules_folder_uri(String value) throws MetaException {
		loadBasicAttrs();
		setTrigger_rules_folder_uriValue(value);
		saveBasicAttrs();
	}
	public void setTrigger_rules_folder_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_trigger_rules_folder_uri = value.substring(0, 255);
        } else {
		    m_trigger_rules_folder_uri = value;
        }
	}
	public String getTrigger_rules_folder_uri() throws MetaException {
		loadBasicAttrs();
		return m_trigger_rules_folder_uri;
	}
	public String getTrigger_rules_folder_uriValue() throws MetaException {
		return m_trigger_rules_folder_uri;
	}

	/*
	 * Property: security_realm_uri
	 */
	public void setSecurity_realm_uri(String value) throws MetaException {
		loadBasicAttrs();
		setSecurity_realm_uriValue(value);
		saveBasicAttrs();
	}
	public void setSecurity_realm_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_security_realm_uri = value.substring(0, 255);
        } else {
		    m_security_realm_uri = value;
        }
	}
	public String getSecurity_realm_uri() throws MetaException {
		loadBasicAttrs();
		return m_security_realm_uri;
	}
	public String getSecurity_realm_uriValue() throws MetaException {
		return m_security_realm_uri;
	}

	/*
	 * Property: audit_options
	 */
	public void setAudit_options(int value) throws MetaException {
		loadBasicAttrs();
		setAudit_optionsValue(value);
		saveBasicAttrs();
	}
	/**
	 * No range check: any int, negatives included, is stored.
	 */
	public void setAudit_optionsValue(int value) {
		m_audit_options = value;
	}
	public int getAudit_options() throws MetaException {
		loadBasicAttrs();
		return m_audit_options;
	}
	public int getAudit_optionsValue() throws MetaException {
		return m_audit_options;
	}

	/*
	 * Property: task_data_impl_class
	 */
	public void setTask_data_impl_class(String value) throws MetaException {
		loadBasicAttrs();
		setTask_data_impl_classValue(value);
		saveBasicAttrs();
	}
	public void setTask_data_impl_classValue(String value) {
        if (value != null && value.length() > 255) {
            m_task_data_impl_class = value.substring(0, 255);
        } else {
		    m_task_data_impl_class = value;
        }
	}
	public String getTask_data_impl_class() throws MetaException {
		loadBasicAttrs();
		return m_task_data_impl_class;
	}
	public String getTask_data_impl_classValue() throws MetaException {
		return m_task_data_impl_class;
	}

	/*
	 * Property: view_task_portlet_uri
	 */
	public void setView_task_portlet_uri(String value) throws MetaException {
		loadBasicAttrs();
		setView_task_portlet_uriValue(value);
		saveBasicAttrs();
	}
	public void setView_task_portlet_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_view_task_portlet_uri = value.substring(0, 255);
        } else {
		    m_view_task_portlet_uri = value;
        }
	}
	public String getView_task_portlet_uri() throws MetaException {
		loadBasicAttrs();
		return m_view_task_portlet_uri;
	}
	public String getView_task_portlet_uriValue() throws MetaException {
		return m_view_task_portlet_uri;
	}
	
	
	/*
	 * Property: task_detail_gadget_uri
	 */
	public void setTask_detail_gadget_uri(String value) throws MetaException {
		loadBasicAttrs();
		setTask_detail_gadget_uriValue(value);
		saveBasicAttrs();
	}
	public void setTask_detail_gadget_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_task_detail_gadget_uri = value.substring(0, 255);
        } else {
		    m_task_detail_gadget_uri = value;
        }
	}
	public String getTask_detail_gadget_uri() throws MetaException {
		loadBasicAttrs();
		return m_task_detail_gadget_uri;
	}
	public String getTask_detail_gadget_uriValue() throws MetaException {
		return m_task_detail_gadget_uri;
	}	
	
	

	/*
	 * Property: queue_task_portlet_uri
	 */
	public void setQueue_task_portlet_uri(String value) throws MetaException {
		loadBasicAttrs();
		setQueue_task_portlet_uriValue(value);
		saveBasicAttrs();
	}
	public void setQueue_task_portlet_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_queue_task_portlet_uri = value.substring(0, 255);
        } else {
		    m_queue_task_portlet_uri = value;
        }
	}
	public String getQueue_task_portlet_uri() throws MetaException {
		loadBasicAttrs();
		return m_queue_task_portlet_uri;
	}
	public String getQueue_task_portlet_uriValue() throws MetaException {
		return m_queue_task_portlet_uri;
	}

	/*
	 * Property: task_app_name
	 */
	public void setTask_app_name(String value) throws MetaException {
		loadBasicAttrs();
		setTask_app_nameValue(value);
		saveBasicAttrs();
	}
	public void setTask_app_nameValue(String value) {
        if (value != null && value.length() > 255) {
            m_task_app_name = value.substring(0, 255);
        } else {
            m_task_app_name = value;
        }
	}
	public String getTask_app_name() throws MetaException {
		loadBasicAttrs();
		return m_task_app_name;
	}
	public String getTask_app_nameValue() throws MetaException {
		return m_task_app_name;
	}

	/*
	 * Property: task_client_name
	 */
	public void setTask_client_name(String value) throws MetaException {
		loadBasicAttrs();
		setTask_client_nameValue(value);
		saveBasicAttrs();
	}
	public void setTask_client_nameValue(String value) {
        if (value != null && value.length() > 255) {
            m_task_client_name = value.substring(0, 255);
        } else {
		    m_task_client_name = value;
        }
	}
	public String getTask_client_name() throws MetaException {
		loadBasicAttrs();
		return m_task_client_name;
	}
	public String getTask_client_nameValue() throws MetaException {
		return m_task_client_name;
	}

	/*
	 * Property: distr_filter_folder_uri
	 */
	public void setDistr_filter_folder_uri(String value) throws MetaException {
		loadBasicAttrs();
		setDistr_filter_folder_uriValue(value);
		saveBasicAttrs();
	}
	public void setDistr_filter_folder_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_distr_filter_folder_uri = value.substring(0, 255);
        } else {
		    m_distr_filter_folder_uri = value;
        }
	}
	public String getDistr_filter_folder_uri() throws MetaException {
		loadBasicAttrs();
		return m_distr_filter_folder_uri;
	}
	public String getDistr_filter_folder_uriValue() throws MetaException {
		return m_distr_filter_folder_uri;
	}


	/*
	 * Property: schedule_rules_folder_uri
	 */
	public void setSchedule_rules_folder_uri(String value) throws MetaException {
		loadBasicAttrs();
		setSchedule_rules_folder_uriValue(value);
		saveBasicAttrs();
	}
	public void setSchedule_rules_folder_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_schedule_rules_folder_uri = value.substring(0, 255);
        } else {
		    m_schedule_rules_folder_uri = value;
        }
	}
	public String getSchedule_rules_folder_uri() throws MetaException {
		loadBasicAttrs();
		return m_schedule_rules_folder_uri;
	}
	public String getSchedule_rules_folder_uriValue() throws MetaException {
		return m_schedule_rules_folder_uri;
	}

	/*
	 * Property: delegation_rules_folder_uri
	 */
	public void setDelegation_rules_folder_uri(String value) throws MetaException {
		loadBasicAttrs();
		setDelegation_rules_folder_uriValue(value);
		saveBasicAttrs();
	}
	public void setDelegation_rules_folder_uriValue(String value) {
        if (value != null && value.length() > 255) {
            m_delegation_rules_folder_uri = value.substring(0, 255);
        } else {
		    m_delegation_rules_folder_uri = value;
        }
	}
	public String getDelegation_rules_folder_uri() throws MetaException {
		loadBasicAttrs();
		return m_delegation_rules_folder_uri;
	}
	public String getDelegation_rules_folder_uriValue() throws MetaException {
		return m_delegation_rules_folder_uri;
	}

	/*
	 * Property: subscriptions_folder
	 */
	public void setSubscriptions_folder(String value) throws MetaException {
		loadBasicAttrs();
		setSubscriptions_folderValue(value);
		saveBasicAttrs();
	}
	public void setSubscriptions_folderValue(String value) {
        if (value != null && value.length() > 255) {
            m_subscriptions_folder = value.substring(0, 255);
        } else {
		    m_subscriptions_folder = value;
        }
	}
	public String getSubscriptions_folder() throws MetaException {
		loadBasicAttrs();
		return m_subscriptions_folder;
	}
	public String getSubscriptions_folderValue() throws MetaException {
		return m_subscriptions_folder;
	}

	/*
	 * Property: task_type_id
	 */
	public void setTask_type_id(String value) throws MetaException {
		loadBasicAttrs();
		setTask_type_idValue(value);
		saveBasicAttrs();
	}
	public void setTask_type_idValue(String value) {
        if (value != null && value.length() > 255) {
            m_task_type_id = value.substring(0, 255);
        } else {
		    m_task_type_id = value;
        }
	}
	public String getTask_type_id() throws MetaException {
		loadBasicAttrs();
		return m_task_type_id;
	}
	public String getTask_type_idValue() throws MetaException {
		return m_task_type_id;
	}
	

	/*
	 * Property: analysis_enabled
	 */
	public void setAnalysis_enabled(boolean value) throws MetaException {
		loadBasicAttrs();
		setAnalysis_enabledValue(value);
		saveBasicAttrs();
	}
	public void setAnalysis_enabledValue(boolean value) {
		m_analysis_enabled= value;
	}
	public boolean getAnalysis_enabled() throws MetaException {
		loadBasicAttrs();
		return m_analysis_enabled;
	}
	public boolean getAnalysis_enabledValue() throws MetaException {
		return m_analysis_enabled;
	}
	
    /*
     * Property: task_step_icon
     */
    public void setTask_step_icon(String value) throws MetaException {
        loadBasicAttrs();
        setTask_step_iconValue(value);
        saveBasicAttrs();
    }
    
    public void setTask_step_iconValue(String value) {
        // task_step_icon has a smaller cap of 128 characters, so a 200-character value keeps its
        // first 128.
        if (value != null && value.length() > 128) {
            m_task_step_icon = value.substring(0, 128);
        } else {
            m_task_step_icon = value;
        }
    }
    
    public String getTask_step_icon() throws MetaException {
        loadBasicAttrs();
        return m_task_step_icon;
    }
    
    public String getTask_step_iconValue() throws MetaException {
        return m_task_step_icon;
    }

	/*
	 * Property: data_sharing_enabled
	 */
	public void setData_sharing_enabled(boolean value) throws MetaException {
		loadBasicAttrs();
		setData_sharing_enabledValue(value);
		saveBasicAttrs();
	}
	public void setData_sharing_enabledValue(boolean value) {
		m_data_sharing_enabled = value;
	}
	public boolean getData_sharing_enabled() throws MetaException {
		loadBasicAttrs();
		return m_data_sharing_enabled;
	}
	public boolean getData_sharing_enabledValue() throws MetaException {
		return m_data_sharing_enabled;
	}
    /*
     * Property: commenting_enabled
     */
    public void setCommenting_enabled(boolean value) throws MetaException {
        loadBasicAttrs();
        setCommenting_enabledValue(value);
        saveBasicAttrs();
    }
    public void setCommenting_enabledValue(boolean value) {
        m_commenting_enabled = value;
    }
    public boolean getCommenting_enabled() throws MetaException{
        loadBasicAttrs();
        return m_commenting_enabled;
    }
    public boolean getCommenting_enabledValue() throws MetaException {
        return m_commenting_enabled;
    }
  /*
   * Property: collaboration_enabled
   */
  public void setCollaboration_enabled(boolean value) throws MetaException {
      loadBasicAttrs();
      setCollaboration_enabledValue(value);
      saveBasicAttrs();
  }
  public void setCollaboration_enabledValue(boolean value) {
      m_collaboration_enabled = value;
  }
  public boolean getCollaboration_enabled() throws MetaException{
      loadBasicAttrs();
      return m_collaboration_enabled;
  }
  public boolean getCollaboration_enabledValue() throws MetaException {
      return m_collaboration_enabled;
  }


  /*
   * Property: collab_tasks
   */
	protected void loadCollab_tasks() throws MetaException{
		// Reads only collab_tasks, which loadBasicAttrs does not cover. The early return keeps
		// repeat getters from hitting storage, and the inherited loadAll flag overrides it so a
		// full load always rereads. The flag is set even when storage reports nothing loaded, so
		// an absent value is not retried until invalidate.
		if(m_hasCollab_tasks && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "collab_tasks" });
		// setDefaults is empty in this class, so a false result leaves m_collab_tasks at its
		// current value, which is the empty default on a fresh instance.
		if (!loaded) {
			setDefaults();
		}
		m_hasCollab_tasks = true;
	}

	protected void saveCollab_tasks() throws MetaException{
		// The flag is cleared before saving and set again only after both the save and the refresh
		// return. If either throws, the flag stays false and the next getter reads storage again.
		m_hasCollab_tasks = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "collab_tasks" });
		} finally {
			// Runs in finally, so the thing is refreshed even when the save throws; every save
			// method in this class ends this way.
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasCollab_tasks = true;
	}


  public void setCollab_tasks(String value) throws MetaException {
	  // Works only on the collab_tasks group, so unlike the basic setters it neither reads nor
	  // writes the basic group, and it stores the value without a length cap.
	  loadCollab_tasks();
      m_collab_tasks = value;
      saveCollab_tasks();
  }
  /**
   * Field-only setter with no length cap; the value is stored only when saveCollab_tasks or
   * saveExtendedInfo runs.
   */
  public void setCollab_tasksValue(String value) {
      m_collab_tasks = value;
  }
  public String getCollab_tasks() throws MetaException {
      loadCollab_tasks();
      return m_collab_tasks;
  }
  public String getCollab_tasksValue() throws MetaException {
      return m_collab_tasks;
  }


  /*
   * system property: flag to identify the system defined Tasks
   */
  
  public void setSystem_task_type(boolean value) throws MetaException {
      // The system task type flag belongs to the basic group and defaults to false.
      loadBasicAttrs();
      setSystem_task_typeValue(value);
      saveBasicAttrs();
  }
  public void setSystem_task_typeValue(boolean value) {
      m_system_task_type = value;
  }
  public boolean getSystem_task_type() throws MetaException{
      loadBasicAttrs();
      return m_system_task_type;
  }
  public boolean getSystem_task_typeValue() throws MetaException {
      return m_system_task_type;
  }
  
  
  /*
   * Property: orchestration_enabled
   */
  public void setOrchestration_enabled(boolean value) throws MetaException {
      loadBasicAttrs();
      setOrchestration_enabledValue(value);
      saveBasicAttrs();
  }
  public void setOrchestration_enabledValue(boolean value) {
      m_orchestration_enabled = value;
  }
  public boolean getOrchestration_enabled() throws MetaException {
      loadBasicAttrs();
      return m_orchestration_enabled;
  }
  public boolean getOrchestration_enabledValue() throws MetaException {
      return m_orchestration_enabled;
  }

  /*
   * Property: collaboration_layout
   */
  public void setCollaboration_layout(String value) throws MetaException {
      loadBasicAttrs();
      setCollaboration_layoutValue(value);
      saveBasicAttrs();
  }
  public void setCollaboration_layoutValue(String value) {
      // Layout strings are capped at 50 characters, so a 60-character value keeps its first 50.
      if (value != null && value.length() > 50) {
          m_collaboration_layout = value.substring(0, 50);
      } else  {
          m_collaboration_layout = value;
      }
  }
  public String getCollaboration_layout() throws MetaException {
      loadBasicAttrs();
      return m_collaboration_layout;
  }
  public String getCollaboration_layoutValue() throws MetaException {
      return m_collaboration_layout;
  }

  /*
   * Property: task_description
   */
  public void setTask_description(String value) throws MetaException {
      loadBasicAttrs();
      setTask_descriptionValue(value);
      saveBasicAttrs();
  }
  public void setTask_descriptionValue(String value) {
      if (value != null && value.length() > 255) {
          m_task_description = value.substring(0, 255);
      } else {
          m_task_description = value;
      }
  }
  public String getTask_description() throws MetaException {
      loadBasicAttrs();
      return m_task_description;
  }
  public String getTask_descriptionValue() throws MetaException {
      return m_task_description;
  }

  public void setAttach_storage_type(String value) throws MetaException {
      loadBasicAttrs();
      setAttach_storage_typeValue(value);
      saveBasicAttrs();
  }
  public void setAttach_storage_typeValue(String value) {
      // Same 50-character cap as collaboration_layout.
      if (value != null && value.length() > 50) {
          m_attach_storage_type = value.substring(0, 50);
      } else {
          m_attach_storage_type = value;
      }
  }
  public String getAttach_storage_type() throws MetaException {
      loadBasicAttrs();
      return m_attach_storage_type;
  }
  public String getAttach_storage_typeValue() throws MetaException {
      return m_attach_storage_type;
  }

  public void setComment_storage_type(String value) throws MetaException {
      loadBasicAttrs();
      setComment_storage_typeValue(value);
      saveBasicAttrs();
  }
  public void setComment_storage_typeValue(String value) {
      // Same 50-character cap as collaboration_layout.
      if (value != null && value.length() > 50) {
          m_comment_storage_type = value.substring(0, 50);
      } else {
          m_comment_storage_type = value;
      }
  }
  public String getComment_storage_type() throws MetaException {
      loadBasicAttrs();
      return m_comment_storage_type;
  }
  public String getComment_storage_typeValue() throws MetaException {
      return m_comment_storage_type;
  }

  public void setParent_task_type_id(String value) throws MetaException {
      loadBasicAttrs();
      setParent_task_type_idValue(value);
      saveBasicAttrs();
  }
  public void setParent_task_type_idValue(String value) {
      if (value != null && value.length() > 255) {
          m_parent_task_type_id = value.substring(0, 255);
      } else {
          m_parent_task_type_id = value;
      }
  }
  public String getParent_task_type_id() throws MetaException {
      loadBasicAttrs();
      return m_parent_task_type_id;
  }
  public String getParent_task_type_idValue() throws MetaException {
      return m_parent_task_type_id;
  }

  /*
   * Property: index_type_def
   */
  public void setIndex_type_def(String value) throws MetaException {
      loadBasicAttrs();
      setIndex_type_defValue(value);
      saveBasicAttrs();
  }
  public void setIndex_type_defValue(String value) {
      // index_type_def is also capped at 50 characters.
      if (value != null && value.length() > 50) {
          m_index_type_def = value.substring(0, 50);
      } else {
          m_index_type_def = value;
      }
  }
  public String getIndex_type_def() throws MetaException {
	  loadBasicAttrs();
      return m_index_type_def;
  }
  public String getIndex_type_defValue() throws MetaException {
      return m_index_type_def;
  }
  
  protected void loadIndex_props() throws MetaException{
		// Same single-property pattern as loadCollab_tasks, applied to index_props;
		// loadExtendedInfo calls it after the basic group.
		if(m_hasIndex_props && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "index_props" });
		if (!loaded) {
			setDefaults();
		}
		m_hasIndex_props = true;
	}

	protected void saveIndex_props() throws MetaException{
		m_hasIndex_props = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "index_props" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasIndex_props = true;
	}


  public void setIndex_props(String value) throws MetaException {
	  // Reads and then saves only index_props; the basic group is untouched and no length cap
	  // applies.
	  loadIndex_props();
     m_index_props = value;
     saveIndex_props();
  }
  public void setIndex_propsValue(String value) {
      m_index_props = value;
  }
  public String getIndex_props() throws MetaException {
      loadIndex_props();
      return m_index_props;
  }
  public String getIndex_propsValue() throws MetaException {
      return m_index_props;
  }


  protected void loadIndexTableDis() throws MetaException{
		// indexTableDis is loaded on its own; it is outside the basic group and has no parsed form
		// in this class.
		if(m_hasIndexTableDis && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "indexTableDis" });
		if (!loaded) {
			setDefaults();
		}
		m_hasIndexTableDis = true;
	}

	protected void saveIndexTableDis() throws MetaException{
		m_hasIndexTableDis = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "indexTableDis" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasIndexTableDis = true;
	}

	public void setIndexTableDis(String value) throws MetaException {
		loadIndexTableDis();
	     m_indexTableDis = value;
	     saveIndexTableDis();
	}

	public void setIndexTableDisValue(String value) {
		m_indexTableDis = value;
	}

	public String getIndexTableDis() throws MetaException {
		loadIndexTableDis();
	    return m_indexTableDis;
	}

	public String getIndexTableDisValue() throws MetaException {
	    return m_indexTableDis;
	}

	

  protected void loadIndexTable() throws MetaException{
		if(m_hasIndexTable && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "indexTable" });
		if (!loaded) {
			setDefaults();
		}
		m_hasIndexTable = true;
	}

	protected void saveIndexTable() throws MetaException{
		m_hasIndexTable = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "indexTable" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasIndexTable = true;
	}


  public void setIndexTable(String value) throws MetaException {
	  // Clearing m_indexTaskDef before the save makes getDisplayIndexTable parse the new text
	  // rather than return the table built from the old one.
	  loadIndexTable();
     m_indexTable = value;
     m_indexTaskDef = null;
     saveIndexTable();
  }
  public void setIndexTableValue(String value) {
     // Also drops the parsed cache, so getDisplayIndexTable sees even an unsaved in-memory change.
     m_indexTable = value;
  	 m_indexTaskDef = null;
  }
  public String getIndexTable() throws MetaException {
     loadIndexTable();
     return m_indexTable;
  }
  public String getIndexTableValue() throws MetaException {
     return m_indexTable;
  }

  
  

  /*
   * Property: index_job_status
   */
  public void setIndex_job_status(String value) throws MetaException {
      loadBasicAttrs();
      setIndex_job_statusValue(value);
      saveBasicAttrs();
  }
  public void setIndex_job_statusValue(String value) {
      if (value != null && value.length() > 255) {
          m_index_job_status = value.substring(0, 255);
      } else {
          m_index_job_status = value;
      }
  }
  public String getIndex_job_status() throws MetaException {
	  loadBasicAttrs();
      return m_index_job_status;
  }
  public String getIndex_job_statusValue() throws MetaException {
      return m_index_job_status;
  }
  
  /*
   * Property: strategy_update_job_status
   */
  public void setStrategy_update_job_status(String value) throws MetaException {
      loadBasicAttrs();
      setStrategy_update_job_statusValue(value);
      saveBasicAttrs();
  }

  public void setStrategy_update_job_statusValue(String value) {
      if (value != null && value.length() > 255) {
    	  m_strategy_update_job_status = value.substring(0, 255);
      } else {
    	  m_strategy_update_job_status = value;
      }
  }
  public String getStrategy_update_job_status() throws MetaException {
	  loadBasicAttrs();
      return m_strategy_update_job_status;
  }
  public String getStrategy_update_job_statusValue() throws MetaException {
      return m_strategy_update_job_status;
  }

  /*
   * Property: hpstra_index_job_status
   */
  public void setHpstra_index_job_status(String value) throws MetaException {
      loadBasicAttrs();
      setHpstra_index_job_statusValue(value);
      saveBasicAttrs();
  }

  public void setHpstra_index_job_statusValue(String value) {
      if (value != null && value.length() > 255) {
          m_hpstra_index_job_status = value.substring(0, 255);
      } else {
          m_hpstra_index_job_status = value;
      }
  }

  public String getHpstra_index_job_status() throws MetaException {
	  loadBasicAttrs();
      return m_hpstra_index_job_status;
  }
  public String getHpstra_index_job_statusValue() throws MetaException {
      return m_hpstra_index_job_status;
  }

  /*
   * Property: eda_emit_mask
   */
  public Long getEda_emit_mask() throws MetaException {
      // Returns the boxed field after the basic-group load. A value set through either setter is
      // never null, because null is turned into 0L.
      loadBasicAttrs();
      return m_eda_emit_mask;
  }
  
  public Long getEda_emit_maskValue() throws MetaException {
      return m_eda_emit_mask;
  }
  
  public void setEda_emit_mask(Long value) throws MetaException {
      loadBasicAttrs();
      setEda_emit_maskValue(value);
      saveBasicAttrs();
  }
  
  public void setEda_emit_maskValue(Long value) throws MetaException {
      // Maps null to 0L, the same as the default, so passing null leaves the field equal to a
      // fresh instance's value.
      m_eda_emit_mask = value != null ? value : 0L;
  }

  /*
   * Property: eda_data_mask
   */
  public Long getEda_data_mask() throws MetaException {
      loadBasicAttrs();
      return m_eda_data_mask;
  }
  
  public Long getEda_data_maskValue() throws MetaException {
      return m_eda_data_mask;
  }
  
  public void setEda_data_mask(Long value) throws MetaException {
      loadBasicAttrs();
      setEda_data_maskValue(value);
      saveBasicAttrs();
  }
  
  public void setEda_data_maskValue(Long value) throws MetaException {
      // Same null-to-0L rule as the emit mask.
      m_eda_data_mask = value != null ? value : 0L;
  }



                                      		
	/**
	 * Called by every loader in this class when storage reports nothing loaded. Its body is empty
	 * here, so in that case the fields keep their current values.
	 */
	protected void setDefaults() throws MetaException
	{}



    
	/**
	 * Applies a property map in two passes. Form's setProperties runs first. The four-argument
	 * overload then gets the same map, the ALL_PROPS names, the difference map from the first pass
	 * and the converter from getPropertyTypeConverter. The second call's result is returned.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
		DifferenceMap dmap =  super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}
	
	protected IObjectConverter getPropertyTypeConverter() throws MetaException {
		// Builds a converter holding a date format for each ALL_PROPS entry whose bean type is
		// java.util.Date. The converter, context and portlet info are created only when the first
		// such property is met, so no lookups happen if none is found.
		try {
		    IContext context = null;
		    IPortletInfo portletInfo = null;
		    DateConverter dateConverter = null;
		    for (int i = 0; i < ALL_PROPS.length; ++i) {
		        // Each name is resolved against this object through
		        // ObjectUtil.getPropertyDescriptor, so every ALL_PROPS entry must match a bean
		        // property of this class.
		        PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
		        // The check compares classes exactly, so a property typed as a subclass of
		        // java.util.Date does not get a formatter.
		        if (java.util.Date.class == propDesc.getPropertyType()) { // Property is a Date type, create a DateFormatter
                    if (dateConverter == null) {
                        dateConverter = new DateConverter();
                    }
                    if (context == null) {  // Obtain an IContext
                        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                        // Acquired once and reused for every Date property in the loop.
                        context = cp.acquireContext(true);
                    }
                    if (portletInfo == null) { // Obtain an IPortletInfo
                        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
                        // Portlet info is looked up by this thing's ID and supplies the
                        // per-property date format.
                        portletInfo = portletProvider.getPortletInfo(getThingID());
                    }
                    // Each Date property is registered under its own name, with the format the
                    // portlet info gives for that property in the acquired context.
                    dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));                    
                }
		    }
		    // Null when no listed property has type Date, since the converter is created only
		    // inside that branch.
		    return dateConverter;
		} catch (PortalException pe) {
			// A PortalException from the lookups is wrapped, so callers deal only with
			// MetaException.
			throw new MetaException(pe);
		}
	}
	
    protected static IDBOStorageService getDBOStorageService() {
         // Looked up afresh on each call through the default meta context; the static method keeps
         // no reference.
         IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
         IMetaContext metaContext = mm.getDefaultContext();
         return metaContext.getDBOStorageService();
     }

    protected void loadBasicAttrs() throws MetaException {
        // Skips the read once the basic group is loaded, unless the inherited loadAll flag is on.
        if(m_hasXInfo && !loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Reads every ALL_PROPS name except collab_tasks, index_props, indexTableDis and
        // indexTable, which have their own loaders. The list also holds hpstraTableDis,
        // taskDataTableDis, agileAppsInfo and taskVotingTable, so those texts arrive with the
        // basic group even though their own has-flags stay unset. It must stay equal to the list
        // in saveBasicAttrs.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { 
                "isEnabled", 
                "distr_rules_folder_uri", 
                "trigger_rules_folder_uri", 
                "schedule_rules_folder_uri", 
                "delegation_rules_folder_uri", 
                "audit_options", 
                "security_realm_uri", 
                "task_data_impl_class", 
                "view_task_portlet_uri", 
                "task_detail_gadget_uri",
                "queue_task_portlet_uri", 
                "task_app_name", 
                "task_client_name", 
                "distr_filter_folder_uri", 
                "subscriptions_folder", 
                "task_type_id",
                "analysis_enabled",
				"task_step_icon",                 
                "data_sharing_enabled",
                "commenting_enabled",
                "collaboration_enabled",
                "orchestration_enabled",
                "system_task_type",
                "collaboration_layout",  
                "task_description",
                "attach_storage_type",
                "comment_storage_type",
                "parent_task_type_id",
                "index_type_def",
                "index_job_status", 
                "hpstra_index_job_status",
                "eda_emit_mask",
                "eda_data_mask",
                "isHpstraEnabled",
				"hpstraTableDis",
				"taskDataTableDis",
				"agileAppsInfo",
				"isVotable",
				"taskVotingTable",
				"strategy_update_job_status",

				});
		// With setDefaults empty, a false result leaves every basic field at its current value.
		if (!loaded) {
            setDefaults();
        }
        // Set even when nothing was loaded, so a missing record is not reread by every getter.
        m_hasXInfo = true;
    }

    protected void saveBasicAttrs() throws MetaException {
        // Unlike the single-property save methods, this one leaves m_hasXInfo unchanged, so a
        // failed save does not force the next getter to reload.
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            // Passes this object with the same forty names that loadBasicAttrs reads. Callers load
            // first so that the unchanged fields still hold their stored values.
            dboStorageService.saveExtendedInfo(this, new String[] { 
                    "isEnabled", 
                    "distr_rules_folder_uri", 
                    "trigger_rules_folder_uri", 
                    "schedule_rules_folder_uri", 
                    "delegation_rules_folder_uri", 
                    "audit_options", 
                    "security_realm_uri", 
                    "task_data_impl_class", 
                    "view_task_portlet_uri", 
                    "task_detail_gadget_uri",
                    "queue_task_portlet_uri", 
                    "task_app_name", 
                    "task_client_name", 
                    "distr_filter_folder_uri", 
                    "subscriptions_folder", 
                    "task_type_id",
                    "analysis_enabled",
					"task_step_icon",                 
                    "data_sharing_enabled",
                    "commenting_enabled",
                    "collaboration_enabled",
                    "orchestration_enabled",
                    "system_task_type",
                    "collaboration_layout",
                    "task_description",
                    "attach_storage_type",
                    "comment_storage_type",
                    "parent_task_type_id",
                    "index_type_def",
                    "index_job_status", 
                    "hpstra_index_job_status",
                    "eda_emit_mask",
                    "eda_data_mask",
                    "isHpstraEnabled",
					"hpstraTableDis", 
					"taskDataTableDis",
					"agileAppsInfo",
					"isVotable",
					"taskVotingTable",
					"strategy_update_job_status" 
					});  
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

                                      		

	@Override
	protected void invalidate() {
		// Form's invalidate runs first; then the group flags below are dropped so the next getter
		// of each group reloads from storage.
		super.invalidate();
		// Cleared so the next basic getter reloads the whole basic group.
		m_hasXInfo = false;
		
		m_hasCollab_tasks = false;
		
		m_hasIndex_props = false;
		
		m_hasIndexTableDis = false;
		
		m_hasIndexTable = false;
		// The parsed index table is dropped with its flag, since its text will be reread.
		m_indexTaskDef = null;
		
		m_hasHpstraTableDis = false;
		// The Hpstra, task data and AgileApps texts are nulled together with their parsed objects.
		// Their ...Value getters therefore return null, not the empty default, until a load sets
		// them.
		m_hpstraTableDis = null;
		m_hpstraIndexTaskDef = null;
		
		m_hasTaskData = false;
		m_taskDataDefintion = null;
		m_taskDataDefTable = null;
		
		m_hasAgileAppsInfo = false;
		m_agileAppsInfoDefintion = null;
		m_agileAppsInfo = null;
		
		
	}

	@Override
	public void loadExtendedInfo() throws MetaException {
		// Form's part loads first, then the basic group, then the single-property groups. Hpstra
		// and voting texts get no separate call here; they arrive through the basic group list,
		// while their own has-flags stay false.
		super.loadExtendedInfo();
		loadBasicAttrs();
		
		loadCollab_tasks();
		
		loadIndex_props();

		loadIndexTableDis();
		
		loadIndexTable();
	
		// Task data and AgileApps texts were already read with the basic group; these calls load
		// each text again and set their own has-flags.
		loadTaskDataDefinition();
		
		loadAgileAppsInfo();
	}

	@Override
	public void saveExtendedInfo() throws MetaException {
		// Mirrors loadExtendedInfo: after Form's save, seven saves run in order. Each passes its
		// own names and refreshes the thing in its finally block, so the thing is refreshed once
		// per save.
		super.saveExtendedInfo();
		saveBasicAttrs();
		
		// An exception from any save here stops the later saves in this sequence.
		saveCollab_tasks();
		
		saveIndex_props();
		
		saveIndexTableDis();
		
		saveIndexTable();
		
		saveTaskDataDefinition();
		
		saveAgileAppsInfo();

	}
	
	// method to return DisplayIndexTable from xml
	public DisplayIndexTable getDisplayIndexTable() throws PortalException {
		
		// Parses only when no table is cached. getIndexTable may load the indexTable group first,
		// and TaskDBOHelper then builds the table from that text with
		// createDisplayIndexTableFromXml.
		if (m_indexTaskDef == null) {
			String indexTable = getIndexTable();
			// Empty or null text leaves the cache null, so the method returns null and tries again
			// on the next call.
			if (StringUtils.isNotEmpty(indexTable)) {
				TaskDBOHelper dboHelper = new TaskDBOHelper();
				m_indexTaskDef = dboHelper.createDisplayIndexTableFromXml(indexTable);
			}
		}
		return m_indexTaskDef;		
	}

	protected void loadHpstraIndexTableDis() throws MetaException{
		// Same pattern as the other single-property loaders, applied to hpstraTableDis.
		// loadExtendedInfo never calls it, so it first runs on getHpstraTableDis or
		// setHpstraTableDis.
		if(m_hasHpstraTableDis && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "hpstraTableDis" });
		if (!loaded) {
			setDefaults();
		}
		m_hasHpstraTableDis = true;
	}

	protected void saveHpstraIndexTableDis() throws MetaException{
		m_hasHpstraTableDis = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "hpstraTableDis" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasHpstraTableDis = true;
	}

	public void setHpstraTableDis(String value) throws MetaException {
		// Reads and then saves only hpstraTableDis, storing the text as given with no length cap.
		loadHpstraIndexTableDis();
	     m_hpstraTableDis = value;
	     saveHpstraIndexTableDis();
	}

	public void setHpstraTableDisValue(String value) {
		m_hpstraTableDis = value;
	}

	public String getHpstraTableDis() throws MetaException {
	    loadHpstraIndexTableDis();
	    return m_hpstraTableDis;
	}

	public String getHpstraTableDisValue() throws MetaException {
		return m_hpstraTableDis;
	}

	/**
	 * This method will load the TaskVotingTable.
	 *
	 * @throws MetaException in the case of error in loading the Task Voting Table.
	 */
	protected void loadTaskVotingTable() throws MetaException{
		// taskVotingTable is also in the basic group list, but this loader keeps its own flag and
		// reads just this one property.
		if(m_hasTaskVotingTable && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "taskVotingTable" });
		if (!loaded) {
			setDefaults();
		}
		m_hasTaskVotingTable = true;
	}

	/**
	 * This method will save the Task Voting Table.
	 *
	 * @throws MetaException in the case of error in saving the Task Voting Table.
	 */
	protected void saveTaskVotingTable() throws MetaException {
		m_hasTaskVotingTable = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "taskVotingTable" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasTaskVotingTable = true;
	}


	/**
	 * This method will set Task VotingTable and save it.
	 *
	 * @param value the Task Voting Table Display in xml.
	 * @throws MetaException in the case of error in saving the Task Voting Table.
	 */
	public void setTaskVotingTable(final String value) throws MetaException {
		loadTaskVotingTable();
		m_taskVotingTable = value;
		saveTaskVotingTable();
	}

	/**
	 * This method will set Task VotingTable.
	 *
	 * @param value the Task Voting Table Display in xml.
	 */
	public void setTaskVotingTableValue(final String value) {
		m_taskVotingTable = value;
	}

	/**
	 * This method will return Task Voting Table Display in xml.
	 *
	 * @throws MetaException in the case of error in retrieving the Task Voting Table.
	 */
	public String getTaskVotingTable() throws MetaException {
		loadTaskVotingTable();
		return m_taskVotingTable;
	}

	/**
	 * This method will return the Task Voting Table Display in xml.
	 *
	 * @throws MetaException in the case of error in retrieving the Task Voting Table.
	 */
	public String getTaskVotingTableValue() throws MetaException {
		return m_taskVotingTable;
	}
	public HpstraIndexTable getHpstraIndexTable() throws PortalException {

		// Built once from getHpstraTableDis through HpstraIndexTable.parse. Empty or null text
		// leaves it null, and the parse is retried on later calls.
		if (m_hpstraIndexTaskDef == null) {
			String indexTable = getHpstraTableDis();
			if (StringUtils.isNotEmpty(indexTable)) {
				m_hpstraIndexTaskDef = HpstraIndexTable.parse(indexTable);
			}
		}
		return m_hpstraIndexTaskDef;
	}

	protected void loadTaskDataDefinition() throws MetaException{
		// Single-property loader for taskDataTableDis; loadExtendedInfo calls it after the index
		// groups.
		if(m_hasTaskData && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "taskDataTableDis" });
		if (!loaded) {
			setDefaults();
		}
		m_hasTaskData = true;
	}

	protected void saveTaskDataDefinition() throws MetaException{
		m_hasTaskData = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "taskDataTableDis" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasTaskData = true;
	}
	
	/**
	 * This method will set Task DataTable.
	 * 
	 * @param value the Task Data Display in xml.
	 * @throws MetaException in the case of error in saving the Task Data.
	 */
	public void setTaskDataTableDis(String value) throws MetaException{
		// Stores the text as given, with no length cap, and saves only the taskDataTableDis group.
		loadTaskDataDefinition();
		m_taskDataDefintion= value;
		saveTaskDataDefinition();
	}

	/**
	 * This method will set Task DataTable.
	 * 
	 * @param value the Task Data Definition in xml.
	 */
	public void setTaskDataTableDisValue(String value) {
		m_taskDataDefintion= value;
	}

	/**
	 * This method will return Task Data Table.
	 * 
	 * @throws MetaException in the case of error in retrieving the Task Data.
	 */
	public String getTaskDataTableDis() throws MetaException {
		loadTaskDataDefinition();
		return m_taskDataDefintion;
	}

	/**
	 * This method will return the Task Data Definition in xml.
	 * 
	 * @throws MetaException in the case of error in retrieving the Task Data.
	 */
	public String getTaskDataTableDisValue() throws MetaException {
		return m_taskDataDefintion;
	}

	/**
	 * This method will return the task data table after parsing the xml.
	 */
	public TaskDataDefTable getTaskDataTable() throws PortalException {
		// Parses the task data text with TaskDataDefTable.fromXml on first use and keeps the
		// result. Empty or null text returns null and is tried again on the next call.
		if (m_taskDataDefTable == null) {
			String dataTable = getTaskDataTableDis();
			if (StringUtils.isNotEmpty(dataTable)) {
				m_taskDataDefTable = TaskDataDefTable.fromXml(dataTable);
			}
		}
		return m_taskDataDefTable;		
	}

	
	protected void loadAgileAppsInfo() throws MetaException{
		// Single-property loader for agileAppsInfo, the last group that loadExtendedInfo reads.
		if(m_hasAgileAppsInfo && !loadAll) {
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { "agileAppsInfo" });
		if (!loaded) {
			setDefaults();
		}
		m_hasAgileAppsInfo = true;
	}

	protected void saveAgileAppsInfo() throws MetaException{
		m_hasAgileAppsInfo = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { "agileAppsInfo" });
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
		m_hasAgileAppsInfo = true;
	}
	
	/**
	 * This method will set AgileAppsInfo.
	 * 
	 * @param value the AgileAppsInfo Display in String.
	 * @throws MetaException in the case of error in saving the AgileAppsInfo.
	 */
	public void setAgileAppsInfo(String value) throws MetaException{
		// Stores the text without a length cap and saves only the agileAppsInfo group.
		loadAgileAppsInfo();
		m_agileAppsInfoDefintion= value;
		saveAgileAppsInfo();
	}

	/**
	 * This method will set AgileAppsInfo.
	 * 
	 * @param value the AgileAppsInfo Display in String.
	 */
	public void setAgileAppsInfoValue(String value) {
		m_agileAppsInfoDefintion= value;
	}

	/**
	 * This method will return AgileAppsInfo in String.
	 * 
	 * @throws MetaException in the case of error in retrieving the AgileAppsInfo.
	 */
	public String getAgileAppsInfo() throws MetaException {
		loadAgileAppsInfo();
		return m_agileAppsInfoDefintion;
	}

	/**
	 * This method will return the AgileAppsInfo in String.
	 * 
	 * @throws MetaException in the case of error in retrieving the AgileAppsInfo.
	 */
	public String getAgileAppsInfoValue() throws MetaException {
		return m_agileAppsInfoDefintion;
	}
	
	/**
	 * This method will return the task def Extended property "AgileAppsInfo" after parsing the string.
	 */
	public AgileAppsInfo getAgileAppsInfoObject() throws PortalException {
		// Built once with AgileAppsInfo.fromString from the stored text. Empty or null text yields
		// null, and the parse is retried on the next call.
		if (m_agileAppsInfo == null) {
			String info = getAgileAppsInfo();
			if (StringUtils.isNotEmpty(info)) {
				m_agileAppsInfo = AgileAppsInfo.fromString(info);
			}
		}
		return m_agileAppsInfo;		
	}
	
                                      		                                      		}
