/*
 * Sends task operations to a remote command handler through the command manager's "jmsTransport"
 * transport. Each public method passes its property map and a fixed command name to
 * invokeRemoteCommand, then casts the returned Object to its own result type, while the void
 * methods discard the result. The casts hold only when the remote side answers with that type;
 * otherwise they throw ClassCastException, and a null result passes through every cast.
 */
package com.talrero.rtl.jms;

import com.talrero.caf.portalclient.task.task.Task;
import com.talrero.caf.portalclient.task.task.TaskAttachment;
import com.talrero.caf.portalclient.task.task.TaskAudit;
import com.talrero.caf.portalclient.task.task.TaskComment;
import com.talrero.caf.portalclient.task.task.TaskFields;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.IRemoteCommandTransport;
import com.talrero.portal.bizPolicy.command.remote.RemoteCommandBean;
import com.talrero.portal.service.task.RecalculationStatus;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

/**
 * Invokes task commands remotely over the JMS command transport.
 */
public class PortalClientOverJMS
{

	/**
	 * Uses the command name "queuTask_jms" as it stands and declares Exception, not BizException,
	 * so callers must catch the broader type.
	 */
	public static String queueTask(Map<String,?> props) throws Exception
	{
		return (String) invokeRemoteCommand(props, "queuTask_jms");
	}
	public static void updateTask(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "updateTask_jms");
	}
	public static void deleteTask(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "deleteTask_jms");
	}
	public static Task[] searchTask(Map<String,?> props) throws BizException
	{
		return (Task[]) invokeRemoteCommand(props, "searchTasks_jms");
	}
	public static TaskFields[] searchTaskFields(Map<String,?> props) throws BizException
	{
		return (TaskFields[]) invokeRemoteCommand(props, "searchTasksFields_jms");
	}
	public static Task[] searchTasksIndexed(Map<String,?> props) throws BizException
	{
		// The paged search and countTasksIndexed's total-count command take the same kind of
		// property map, so one map can drive both.
		return (Task[]) invokeRemoteCommand(props, "searchTasksPaged_jms");
	}
	public static Integer countTasksIndexed(Map<String,?> props) throws BizException
	{
		return (Integer) invokeRemoteCommand(props, "searchTasksTotalCount_jms");
	}
	public static Task getTask(Map<String,?> props) throws BizException
	{
		return (Task) invokeRemoteCommand(props, "getTask_jms");
	}
	public static TaskAudit[] getTaskAudit(Map<String,?> props) throws BizException
	{
		return (TaskAudit[]) invokeRemoteCommand(props, "getTaskAudit_jms");
	}
	public static TaskComment[] getTaskComments(Map<String,?> props) throws BizException
	{
		return (TaskComment[]) invokeRemoteCommand(props, "getTaskComments_jms");
	}
	public static void deleteTaskComment(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "deleteTaskComment_jms");
	}
	public static void updateTaskComment(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "updateTaskComment_jms");
	}
	public static String addTaskComment(Map<String,?> props) throws BizException
	{
		return (String) invokeRemoteCommand(props, "addTaskComment_jms");
	}
	public static TaskAttachment[] getTaskAttachments(Map<String,?> props) throws BizException
	{
		return (TaskAttachment[]) invokeRemoteCommand(props, "getTaskAttachments_jms");
	}
	public static void addTaskAttachment(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "addTaskAttachment_jms");
	}
	public static void updateTaskAttachment(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "updateTaskAttachment_jms");
	}
	public static void deleteTaskAttachment(Map<String,?> props) throws BizException
	{
		invokeRemoteCommand(props, "deleteTaskAttachment_jms");
	}
	public static String[] setInstancesStatus(Map<String,?> props) throws BizException
	{
		return (String[]) invokeRemoteCommand(props, "setInstancesStatus_jms");
	}
	public static String voteTask(Map<String,?> props) throws BizException
	{
		return (String) invokeRemoteCommand(props, "voteTask_jms");
	}
	public static RecalculationStatus getRecalculationStatus(Map<String,?> props) throws BizException
	{
		return (RecalculationStatus) invokeRemoteCommand(props, "getRecalculationStatus_jms");
	}

	/**
	 * The single path for every public method: it builds a RemoteCommandBean carrying the command
	 * name, the caller's user and the full map, and hands it to the transport.
	 */
	private static Object invokeRemoteCommand(Map<String, ?> props, String commandName) throws BizException
	{
		// props must not be null; its "user" entry must be a String or absent, and it also stays
		// in the map that is sent as input.
		String user = (String) props.get("user");
		// The command manager and transport are looked up again on every call, so nothing is
		// cached between commands.
		ICommandManager cmdMgr = PortalSystem.getComponentProvider(ICommandManager.class);

		IRemoteCommandTransport rct = cmdMgr.getRemoteCommandTransport("jmsTransport");

		RemoteCommandBean bean = new RemoteCommandBean();
		bean.setCommand(commandName);
		bean.setUser(user);
		bean.setInput(props);
		// The other three arguments are passed as null; a BizException raised by the transport
		// reaches the caller unchanged.
		return rct.invokeRemoteCommand(null, null, bean, null);
	}

}
