/*
 * Creates a task instance from a task definition and returns its URI. When findTaskEngineServer
 * names another cluster server, the same inputs are packed into a CreateNewTaskCommandBean and the
 * command is invoked remotely there; otherwise the local branch runs. That branch checks the
 * create permission, validates an optional parent task, creates the task through the task
 * mechanics, updates the parent's child count on a separate thread, and fires a create event.
 * handle only unpacks the bean into createNewTask.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.lock.IClusterLock;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateNewTask extends BaseTaskCommand
{

	private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String COMMAND_NAME = "createNewTask";

    /**
     * Carries the inputs of createNewTask; the remote path fills one in and sends it along with
     * the command.
     */
    public static class CreateNewTaskCommandBean extends CommandBean
    {
	private static final long serialVersionUID = -4625990636489454283L;
	IURI m_taskDefinitionURI = null;

        Map<String, ?> m_taskProperties = null;

        IURI m_principalURI = null;

        public CreateNewTaskCommandBean(){};

        public CreateNewTaskCommandBean(IURI taskDefinitionURI)
        {
            this.m_taskDefinitionURI = taskDefinitionURI;
        }

        public IURI getTaskDefinitionURI() {
            return m_taskDefinitionURI;
        }

        public void setTaskDefinitionURI(IURI taskDefinitionURI) {
            this.m_taskDefinitionURI = taskDefinitionURI;
        }
        public Map<String, ?> getTaskProperties() {
            return m_taskProperties;
        }

        public void setTaskProperties(Map<String, ?> taskProperties) {
            this.m_taskProperties = taskProperties;
        }

        public IURI getPrincipalURI() {
            return m_principalURI;
        }

        public void setPrincipalURI(IURI principalURI) {
            m_principalURI = principalURI;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {    	
        // Tells the command framework which bean class to build for this command.
        return CreateNewTaskCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return IURI.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        CreateNewTaskCommandBean bean = (CreateNewTaskCommandBean)commandBean;
        return createNewTask
        (
            context,
            bean.getPrincipalURI(),
            bean.getTaskDefinitionURI(),
            bean.getTaskProperties()
        );
    }

    /**
     * Create new task instance by supplied context
     * @param context - consumer context with privilege to create task
     * @param principalURI - principal creating the task; the context user if null
     * @param taskDefinitionURI - task definition URI
     * @param properties - properties that are used to populate the rest properties of the task
     * @return URI of the created task object
     * @throws BizException
     */
    public IURI createNewTask(IContext context, IURI principalURI, IURI taskDefinitionURI, Map<String, ?> properties)
        throws BizException
    {
        // Defaulting happens before any forwarding, so a remote server receives an explicit
        // principal rather than relying on its own context user.
        if ( principalURI == null )
            principalURI = context.getUserID();

        //find task engine
        IServer server = findTaskEngineServer();
        if ( server != null )
        {
            // The properties map must be non-null; the unchecked cast lets taskData be replaced in
            // the caller's own map by bytes before the map is sent.
            prepareTaskData((Map<String, Object>)properties); //bytes serializable form
            CreateNewTaskCommandBean commandBean = new CreateNewTaskCommandBean();
            commandBean.setTaskDefinitionURI(taskDefinitionURI);
            commandBean.setTaskProperties(properties);
            commandBean.setPrincipalURI(principalURI);
            // The command instance is fetched from the manager and run on the chosen server, and
            // whatever that invocation returns is cast to the task URI.
            CreateNewTask command = (CreateNewTask)getManager().getCommand(context, COMMAND_NAME);
            return (IURI)getManager().invokeRemoteCommand(context, command, commandBean, server);
        }

        try
        {
            ITaskMechanics mech = getTaskMechanics();

            ITraits traits = context.getTraits();
            // The create permission is checked only when the context traits ask for access checks.
            if ( traits.hasAccess() )
            {
                mech.checkCreateTask(principalURI, taskDefinitionURI);
            }

            //check parent task permission, where parent ID can be supplied as string, integer or URI
            Object parentTaskID = properties.get("parentTaskID");
            IURI parentTaskURI = null;
            if ( parentTaskID != null )
            {
                //first - check string
                if ( parentTaskID instanceof String )
                    parentTaskURI = getURI((String)parentTaskID);

                //second - check integer
                if ( parentTaskID instanceof Integer )
                    parentTaskURI = getURI(((Integer)parentTaskID).toString());

                //third - check URI
                if ( parentTaskID instanceof IURI )
                    parentTaskURI = (IURI)parentTaskID;

                //now check one more time. parentTaskURI should not be null
                if ( parentTaskURI != null )
                {
                    ITask parentTask = mech.getTask(parentTaskURI);
                    // The principal must be allowed to collaborate on the parent's task
                    // definition.
                    mech.checkCreateCollaboration(principalURI, parentTask.getTaskDefinitionURI());
                    // A parent whose status is 3 blocks creation with message POP.002.0113.
                    if ( parentTask.getStatus() == 3 )
                    {
                        throw new BizException(BizPolicy.class, "POP.002.0113");
                    }
                }
            }
            //now create the task with supplied initial properties
            IURI taskURI = mech.createTask(principalURI, taskDefinitionURI, properties);


            if ( parentTaskURI != null ) {
            	//refresh parent task to get latest version number
            	ITask parentTaskNew = mech.getTask(parentTaskURI);
            	if(parentTaskNew != null) {
            		// When the isGrpTaskEnabled key is present it must map to a non-null Boolean,
            		// since the cast is unboxed; a missing key selects false.
            		if(properties.containsKey("isGrpTaskEnabled") && (Boolean) properties.get("isGrpTaskEnabled")) {
            			updateChildTaskCountAsync(principalURI, parentTaskNew, true);
            		} else {
            			updateChildTaskCountAsync(principalURI, parentTaskNew, false);
            		}
            	}


            }

            //done. fire task create event
            if ( traits.hasEvents() )
            {
                // The event is fired only when the traits enable events.
                mech.fireCreateTaskEvent(principalURI, taskURI, 512);
            }

            return taskURI;
        }
        catch ( PortalException e )
        {
            // Any PortalException from the checks or the mechanics is rethrown as a BizException
            // tagged with the command name.
            throw new BizException(e, COMMAND_NAME);
        }
    }

	private void updateChildTaskCountAsync(IURI principalURI, ITask parentTask, Boolean isGroupTaskEnabled) throws PortalException{
		// The new task's URI is returned without waiting for this thread, so the parent's count
		// can lag behind, and a failure in it is only logged.
		Thread thread = new Thread(() -> updateChildTaskCount(principalURI, parentTask, isGroupTaskEnabled));
		thread.start();
	}

	protected void updateChildTaskCount(IURI principalURI, ITask parentTask, Boolean isGroupTaskEnabled){
		// The cluster lock on the parent is held for the whole read-modify-write and released when
		// the try block ends; the passed-in task only supplies the URI, because the parent is
		// reread under the lock.
		try (IClusterLock lock = TaskHelper.acquireTaskLock(parentTask.getURI())) {
				final ITaskMechanics mech = getTaskMechanics();
				parentTask = mech.getTask(parentTask.getURI());
				Map<String, Object> properties = new HashMap<String, Object>();
				// Increments the count read under the lock: a parent read with 4
				// children is written as 5.
				properties.put("childTaskCount", parentTask.getChildTaskCount() + 1);
				if(isGroupTaskEnabled) {
					// The version number read under the lock is passed with the update, and the
					// group-task flag is the only argument that differs between the two branches.
					mech.updateTask(principalURI, parentTask.getURI(), properties, parentTask.getVersionNumber(), true, TaskMechanics.REMOTE_SYNC_UPDATE, true);
				} else {
					mech.updateTask(principalURI, parentTask.getURI(), properties, parentTask.getVersionNumber(), true, TaskMechanics.REMOTE_SYNC_UPDATE, false);
				}
        } catch (PortalException pe) {
        	// A failed update is logged and swallowed, because nothing waits on this thread.
        	logger.warn("failed to update child task count", pe);
        }
	}

}
