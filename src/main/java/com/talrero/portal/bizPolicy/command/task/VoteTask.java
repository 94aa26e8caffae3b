/*
 * Records a user's vote on a managed task. voteTask either forwards the command to the task engine
 * server that findTaskEngineServer returns, or handles it locally. Locally it checks that the task
 * is assigned to the user, loads the task under an admin context, makes a context for the voting
 * user current for the thread, and has TaskContentProviderExtended register the vote. The finally
 * block restores the thread's earlier context after any switch, and handle wraps PortalException
 * as BizException.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IServer;

/** Update task status */
public class VoteTask extends BaseTaskCommand {
	/** Command name */
	public static final String COMMAND_NAME = "voteTask";

	/**
	 * Carries the task ID, vote status and user name as plain strings; these fields are all that
	 * the remote path sends to the task server.
	 */
	public static class VoteTaskCommandBean extends BaseTaskCommandBean {

		private static final long serialVersionUID = -1862253387536196131L;
		private String status;
		private String taskID;
		private String user;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		VoteTaskCommandBean bean = (VoteTaskCommandBean) commandBean;
		try {
			voteTask(context, bean.getTaskID(), bean.getStatus(), bean.getUser());
		}
		catch (PortalException e) {
			throw new BizException(e, "voteTask");
		}
		return null;
	}

	/**
	 * Vote for a given managed task
	 * 
	 * @param context
	 * @param taskID
	 * @param voteStatus
	 * @param user
	 * @return the task ID
	 * @throws BizException
	 */
	public String voteTask(IContext context, String taskID,
			String voteStatus, String user) throws BizException {
		// check if the server is clustered
		IServer server = findTaskEngineServer();
		// if the server is clustered, send the voteTask command to the task
		// server
		if (server != null) {
			// create the command bean
			VoteTaskCommandBean commandBean = new VoteTaskCommandBean();
			commandBean.setTaskID(taskID);
			commandBean.setStatus(voteStatus);
			commandBean.setUser(user);
			// The same command runs on the task server, and its result is cast back to the task ID
			// string.
			return (String) getManager().invokeRemoteCommand(context, this,
					commandBean, server);
		}
		IContextProvider cp = PortalSystem.
				getComponentProvider(IContextProvider.class);
		IContext originalContext = null;
		boolean contextCaptured = false;
		boolean succeeded = false;
		try {
			IBizPolicyManager bpm = PortalSystem.
					getComponentProvider(IBizPolicyManager.class);
			ITaskBizPolicy tbp = (ITaskBizPolicy) bpm.getBizPolicy("task");
			// When user is null, the name and URI fall back to the context's user name and
			// directory URI.
			IURI userURI = getPrincipal(context, user);
			String userName = user;
			userName = userName != null ? userName : context.getUserName();
			userURI = userURI != null ? userURI : context.getUserDirectoryURI();
			IURI taskURI = TaskHelper.getURI(taskID);
			// An unassigned task ends with POP.017.0038, carrying the task ID and user name.
			if (tbp.isTaskAssignedToUser(context, taskURI, userURI)) {
				// The task is fetched under an admin context instead of the caller's; a null
				// result ends with POP.017.0017.
				ITask task = tbp.getTask(cp.acquireAdminContext(), taskURI);
				if (task == null) {
					throw new BizException(TaskUi.class, "POP.017.0017",
							new Object[] { taskID }, "voteTask");
				}
				originalContext = cp.getCurrentContextForThread();
				// Set right after the original context is captured, so finally restores it only
				// when the switch below was reached.
				contextCaptured = true;
				context = cp.acquireContext(userName);
				cp.setCurrentContext(context);
				// handle vote
				TaskContentProviderExtended tcp = new TaskContentProviderExtended();
				tcp.setTaskID(taskID);
				tcp.vote(voteStatus);
			}
			else {
				throw new BizException(TaskUi.class, "POP.017.0038",
						new Object[] { taskID, userName }, "voteTask");
			}
			// Set only after the vote completes; finally uses it to decide whether a restore
			// failure is thrown.
			succeeded = true;
			return taskID;
		}
		catch (PortalException e) {
			throw new BizException(e, "voteTask");
		}
		finally {
			// be sure to restore the old context
			if (contextCaptured) {
				try {
					cp.setCurrentContext(originalContext);
				}
				catch (PortalException e) {
					// keep the original error if one is already propagating
					if (succeeded) {
						throw new BizException(e, false, "voteTask");
					}
				}
			}
		}
	}

	protected String getCommandBeanClassName() {
		return VoteTaskCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return Void.class;
	}

}
