/*
 * Describes one task type through read-only accessors: name and descriptions, portlet and gadget
 * locations, folders for distribution, trigger, schedule and delegation rules, feature switches,
 * storage choices, index and data-table definitions, and audit and event masks. Every accessor
 * declares PortalException, so even a plain property read can fail and callers must handle it.
 * Because it extends IView, a definition can be passed wherever a view is expected.
 */
package com.talrero.portal.service.task;

import com.zallador.caf.shared.task.core.model.AgileAppsInfo;
import com.zallador.caf.shared.task.core.model.TaskDataDefTable;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.dbo.HpstraIndexTable;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface ITaskDefinition extends IView {

    /**
     * The audit constants are distinct single bits, so they can be combined with | and tested with
     * &; for example AUDIT_CREATE | AUDIT_UPDATE is 0x09, and 0x09 & AUDIT_UPDATE is non-zero
     * while 0x09 & AUDIT_ERROR is zero.
     */
    int AUDIT_NONE = 0x00;
    int AUDIT_CREATE = 0x01;
    int AUDIT_UPDATE = 0x08;
    int AUDIT_TASK_DATA = 0x20;
    int AUDIT_TASK_RULES = 0x040;
    int AUDIT_ERROR = 0x80;
    int AUDIT_REVERT = 0x100;
    /**
     * 0xFFFF sets all sixteen low bits, so it contains every flag above, including AUDIT_REVERT at
     * 0x100.
     */
    int AUDIT_ALL = 0xFFFF;

	public String getTaskTypeID() throws PortalException;

	public String getName() throws PortalException;

	public String getDescription() throws PortalException;

	public IURI[] getViewTaskPortletURIs() throws PortalException;
	
	public IURI[] getQueueTaskPortletURIs() throws PortalException;

	/**
	 * Returns a single String, unlike the portlet getters above, which return IURI arrays.
	 */
	public String getTaskDetailGadgetURIs() throws PortalException;

	public String getTaskApplicationName() throws PortalException;

	public boolean isEnabled() throws PortalException;

	public IURI getDistributionRulesFolderURI() throws PortalException;
	
	public IURI getDistributionFiltersFolderURI() throws PortalException;

	public IURI getTriggerRulesFolderURI() throws PortalException;
	
	public IURI getScheduleRulesFolderURI() throws PortalException;
	
	public IURI getDelegationRulesFolderURI() throws PortalException;

	public IURI getSecurityRealmURI() throws PortalException;
	
	public IURI getSubscriptionSourcesFolderURI() throws PortalException;
	
	public int getAuditOptions() throws PortalException;

	public String getTaskDataImplClass() throws PortalException;
	
	public String getTaskClientName() throws PortalException;

	public boolean isAnalyticsEnabled() throws PortalException;
	
	public String getTaskStepIcon() throws PortalException;
	
	public boolean isDataSharingEnabled() throws PortalException;
	
	public IURI[] getCollaborationTasks() throws PortalException;
	
	public boolean isCommentingEnabled() throws PortalException;

    public boolean isCollaborationEnabled() throws PortalException;

    public boolean isOrchestrationEnabled() throws PortalException;

    public boolean isSystemTaskType() throws PortalException;

    public String getCollaborationLayout() throws PortalException;

	public String getTaskDescription() throws PortalException;

	public String getAttachmentsStorageType() throws PortalException;

    String getCommentsStorageType() throws PortalException;

	public String getParentTaskTypeID() throws PortalException;

	public String getIndexTypeDefinition() throws PortalException;

    List<String> getIndexProperties() throws PortalException;

	public DisplayIndexTable getDisplayIndexTable() throws PortalException;

    HpstraIndexTable getHpstraIndexTable() throws PortalException;
    boolean isHpstraEnabled() throws PortalException;

	/**
	 * Both EDA masks are long, giving 64 bit positions, where the audit options fit in an int.
	 */
	long getEdaEmitMask() throws PortalException;

	long getEdaDataMask() throws PortalException;

    public TaskDataDefTable getTaskDataTable() throws PortalException;

    public AgileAppsInfo getAgileAppsInfo() throws PortalException;

	public boolean isVotable() throws PortalException;

	public String getTaskVotingTable() throws PortalException;
}
