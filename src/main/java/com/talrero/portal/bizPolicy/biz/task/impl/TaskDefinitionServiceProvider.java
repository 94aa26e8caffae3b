/*
 * Manages task definitions stored as children of one container, which is found through the
 * "task.definition.storage" URI and cached after the first lookup. Lookups ask the container's
 * mechanics for the primary child keyed by the type id, and a found child is wrapped in a
 * TaskDefinitionView. Create adds a child through the "folder" policy, delete goes through the
 * "basic" policy, and update runs the "updateProperties" command. Each write acquires its own
 * context with ContextFactory.acquireContext(true).
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskDefinitionServiceProvider;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.impl.TaskDefinitionView;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

public class TaskDefinitionServiceProvider implements ITaskDefinitionServiceProvider {

		/**
		 * Container ID filled on first use by getTaskDefContainer and reused for the life of this
		 * instance.
		 */
		private IThingID taskContainerThingID;

		
		
    /**
     * An empty id returns false without touching storage; otherwise the result is true only when a
     * matching child exists.
     */
    public boolean hasTaskDefinition(String taskDefinitionTypeId) throws PortalException {
      if(StringTools.isEmpty(taskDefinitionTypeId))
	      return false;
      ITaskDefinition taskDef = getTaskDefinition(taskDefinitionTypeId);
      return taskDef != null;
    }
		
    /**
     * Returns null when the container has no child for the id; otherwise a view over the child
     * that was found.
     */
    @Override
    public ITaskDefinition getTaskDefinition(String taskDefinitionTypeId) throws PortalException {

    	ITaskDefinition taskDef = null;
	    IThingID taskDefThingID = getTaskDefThingID(taskDefinitionTypeId);
	    if(taskDefThingID != null){
	    	taskDef = new TaskDefinitionView(taskDefThingID);
	    }
	    return taskDef;
    }

    public void createTaskDefinition(Map<String, Object> properties) throws PortalException {

    	IContext context = ContextFactory.acquireContext(true);

	    IContainerPolicy containerBizPolicy = getContainerBizPolicy();
	    // The caller's map is changed in place: "name" is copied from "task_type_id" and "xtype"
	    // is set, so the map must be mutable.
	    String name = (String) properties.get("task_type_id");
	    properties.put("name", name);
	    properties.put("xtype", "wm_xt_task_definition");
	    
	    // The check runs after the puts, so a rejected call still leaves "name" and "xtype" in the
	    // caller's map.
	    if(StringTools.isEmpty(name))
	      throw new PortalException("Cannot create task definition with null name");

	    try {
		    containerBizPolicy.createChild(context, getTaskDefContainer(), properties);
	    } catch (BizException ex) {
	    	throw new PortalException(ex);
	    }
	    return;
    }
		
		
    public void deleteTaskDefinition(String taskDefinitionTypeId) throws PortalException {

	    IThingID taskDefThingID = getTaskDefThingID(taskDefinitionTypeId);
	    // A definition that does not exist makes delete do nothing.
	    if(taskDefThingID != null){
		    IContext context = ContextFactory.acquireContext(true);
		    getBasicPolicy().delete(context, taskDefThingID);
	    }
	    return;
    }

    public void updateTaskDefinition(Map<String, Object> properties) throws PortalException {

	    IContext context = ContextFactory.acquireContext(true);

	    String taskDefinitionTypeId = (String) properties.get("task_type_id");

	    // The same map supplies both the key used to find the definition and the properties
	    // written to it.
	    IThingID taskDef =  getTaskDefThingID(taskDefinitionTypeId);

	    ICommandManager cmgr = PortalSystem.getComponentProvider(ICommandManager.class);
	    UpdateProperties updateCommand = (UpdateProperties)cmgr.getCommand(context, "updateProperties");

	    updateCommand.updateProperties(context, taskDef, properties);

    }

    protected IThingID getTaskDefContainer() throws PortalException {
    	// Only the first call acquires the URI; later calls return the cached field.
    	if (taskContainerThingID == null)
      {
        taskContainerThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("task.definition.storage");
      }
	    return taskContainerThingID;
    }

    protected IThingID getTaskDefThingID(String taskDefID) throws PortalException {
    	
    	IThingID taskDefFolder = getTaskDefContainer();
	  
    	IMechanicsManager mgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
	    // The mechanics are chosen for the container itself, then asked for its primary child
	    // named by taskDefID.
	    IContainerMechanics containerMechanics = (IContainerMechanics) mgr.getMechanics(taskDefFolder);
	    return containerMechanics.getPrimaryChild(taskDefFolder, taskDefID);
    }

    protected IBasicPolicy getBasicPolicy() throws PortalException {
      IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      return (IBasicPolicy)bpm.getBizPolicy("basic");
    }

    protected IContainerPolicy getContainerBizPolicy() throws PortalException {
    	IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      return (IContainerPolicy)bpm.getBizPolicy("folder");
    }

}
