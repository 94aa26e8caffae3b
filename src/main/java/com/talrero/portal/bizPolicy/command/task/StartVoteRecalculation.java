/*
 * Starts the recalculation of a task type's voting strategy. When findTaskEngineServer returns a
 * server, the command is sent there with a new bean that carries only the task type ID. Otherwise
 * it runs locally: an admin user gets the task definition updated through the database voting
 * strategy manager, and any other user gets a PortalException with a message key. Every
 * PortalException is wrapped in a BizException under this command's name.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.ITaskDefinitionServiceProvider;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDefinitionServiceProviderFactory;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.dir.impl.DirSystemMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingStrategyManager;
import com.talrero.portal.service.task.ITaskVotingStrategyManagerFactory;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IServer;

/**
 * Represents command for start of task voting strategy update for specified task type.
 *
 */
public class StartVoteRecalculation extends BaseTaskCommand {
	public static final String COMMAND_NAME = "startVoteRecalculation";

	/**
	* Represents simple <code>CommandBean</code> for
	* {@link StartVoteRecalculation}.
	*/
	public static class StartVoteRecalculationCommandBean extends BaseTaskCommandBean {

		  private static final long serialVersionUID = 1L;

		  private String taskTypeID;

		  public void setTaskTypeID(String taskTypeID) {
			  this.taskTypeID = taskTypeID;
		  }

		  public String getTaskTypeID() {
			  return taskTypeID;
		  }
	}

	/**
	 * Invokes startVoteRecalculation of {@link StartVoteRecalculation#startVoteRecalculation(IContext, String)}
	 */
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		StartVoteRecalculationCommandBean bean = (StartVoteRecalculationCommandBean) commandBean;
		// Returns null because the result type of the command is Void.
		startVoteRecalculation(context, bean.getTaskTypeID()); ;
		return null;
	}

	/**
	 * Start task voting strategy update for specified by its
	 * ID task type.<br>
	 * In case of cluster runs only on task engine server.
	 *
	 * @param context instance of <code>IContext</code>.
	 * @param taskTypeID ID of the task type.
	 *
	 * @throws BizException
	 */
	public void startVoteRecalculation(IContext context, String taskTypeID) throws BizException {

		// A found server takes the whole job, so none of the local steps below run on this node.
		IServer server = findTaskEngineServer();
		if (server != null) {		
			StartVoteRecalculationCommandBean commandBean = new StartVoteRecalculationCommandBean();
			commandBean.setTaskTypeID(taskTypeID);;
			// The caller's context goes with the remote call separately from the bean, which holds
			// only the task type ID.
			getManager().invokeRemoteCommand(context, this, commandBean, server);
		} else {
			// The provider is created before the admin check, so it is built even when the check
			// fails.
			ITaskDefinitionServiceProvider provider = TaskDefinitionServiceProviderFactory.getInstance().createTaskDefinitionServiceProvider();
			try {
				if (DirSystemMechanics.isAdmin(context.getUserID())) {
					ITaskVotingStrategyManagerFactory stratFactory = PortalSystem.getComponentProvider(ITaskSystem.class).getTaskVotingService()
							.getTaskVotingStrategyFactory();
					// Always the database index engine, whatever other engine types
					// IndexEngineType offers.
					ITaskVotingStrategyManager manager = stratFactory.getTaskVotingStrategyManager(IndexEngineType.DB);
					ITaskDefinition taskDef = provider.getTaskDefinition(taskTypeID);
					// The manager gets the user as a URI built from the string form of the user
					// ID, along with the loaded definition.
					manager.updateTaskVotingStrategy(TaskHelper.getURI(context.getUserID().toString()), taskDef);
				} else throw new PortalException(TaskUi.class, "POP.017.0043");
			} catch (PortalException e) {
				// Wraps both the non-admin rejection and any failure while loading or updating.
				throw new BizException(e, COMMAND_NAME);
			}
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return StartVoteRecalculationCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
}
