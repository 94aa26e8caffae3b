package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.ITaskDefinitionServiceProvider;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDefinitionServiceProviderFactory;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.dir.impl.DirSystemMechanics;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingStrategyManager;
import com.talrero.portal.service.task.ITaskVotingStrategyManagerFactory;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.PortalSystem;

/**
 * Represents command for stopping of task voting strategy update for 
 * all tasks of the specified task type.
 *
 */
public class StopVoteRecalculation extends BaseTaskCommand {
	public static final String COMMAND_NAME = "stopVoteRecalculation";

	/**
	 * Represents simple <code>CommandBean</code> for
	 * {@link StopVoteRecalculation}.
	 */
	public static class StopVoteRecalculationCommandBean extends BaseTaskCommandBean {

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
	 * Invokes stopVoteRecalculation method of the current command {@link StopVoteRecalculation#stopVoteRecalculation(IContext, String)}
	 */
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		StopVoteRecalculationCommandBean bean = (StopVoteRecalculationCommandBean) commandBean;
		stopVoteRecalculation(context, bean.getTaskTypeID()); ;
		return null;
	}

	/**
	 * Stop task voting strategy update for specified by its
	 * ID task type.
	 *
	 * @param context instance of <code>IContext</code>.
	 * @param taskTypeID ID of the task type.
	 *
	 * @throws BizException
	 */
	public void stopVoteRecalculation(IContext context, String taskTypeID) throws BizException {
		// The provider and factory are looked up before the admin check, so lookup failures raise
		// even for users without admin rights.
		ITaskDefinitionServiceProvider provider = TaskDefinitionServiceProviderFactory.getInstance().createTaskDefinitionServiceProvider();
		ITaskVotingStrategyManagerFactory stratFactory = PortalSystem.getComponentProvider(ITaskSystem.class).getTaskVotingService()
				.getTaskVotingStrategyFactory();

		try {
			// Only administrators may stop the update; non-admins get a PortalException, wrapped
			// below in a BizException.
			if (DirSystemMechanics.isAdmin(context.getUserID())) {
				// Uses the DB index engine, the same one StartVoteRecalculation uses for starting.
				ITaskVotingStrategyManager manager = stratFactory.getTaskVotingStrategyManager(IndexEngineType.DB);
				ITaskDefinition taskDef = provider.getTaskDefinition(taskTypeID);
				// Unlike the start command, this runs on the local server with no forwarding to
				// the task engine server.
				manager.stopTasksVotingStrategyUpdate(taskDef);
			} else
				throw new PortalException(TaskUi.class, "POP.017.0044");
		} catch (PortalException e) {
			throw new BizException(e, COMMAND_NAME);
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return StopVoteRecalculationCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
}
