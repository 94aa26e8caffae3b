/*
 * Exposes task tag operations by looking up the matching command through getCommand and forwarding
 * the caller's arguments to it unchanged. Each operation resolves its command on every call, casts
 * it to the concrete command class and delegates, so validation and error handling are left to the
 * command classes. getWebServiceCommands resolves the same four commands by name so they can also
 * be published as web service commands.
 */
package com.talrero.portal.bizPolicy.biz.socialappendorsement.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.socialappendorsement.ISocialAppEndorsementBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.socialappendorsement.AddTagsToTask;
import com.talrero.portal.bizPolicy.command.socialappendorsement.DeleteTagsFromTask;
import com.talrero.portal.bizPolicy.command.socialappendorsement.ListTagsByTask;
import com.talrero.portal.bizPolicy.command.socialappendorsement.UpdateTaskTags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SocialAppEndorsementBizPolicy extends BizPolicy implements
		ISocialAppEndorsementBizPolicy {

	@Override
	public void addTagsToTask(IContext context, List<String> keywords, String taskID)
			throws BizException {
		AddTagsToTask command = (AddTagsToTask) getCommand(
				context, AddTagsToTask.COMMAND_NAME);

		command.addTagsToTask(context, keywords, taskID);
	}

	@Override
	public void updateTaskTags(IContext context, List<String> keywords, String taskID)
			throws BizException {
		// The literal name here must resolve to an UpdateTaskTags instance, otherwise this cast
		// throws ClassCastException; the same literal is repeated in getWebServiceCommands.
		UpdateTaskTags command = (UpdateTaskTags) getCommand(
				context, "updateTaskTags");

		command.updateTaskTags(context, keywords, taskID);
	}

	@Override
	public void deleteTagsFromTask(IContext context, String taskID)
			throws BizException {
		DeleteTagsFromTask command = (DeleteTagsFromTask) getCommand(
				context, DeleteTagsFromTask.COMMAND_NAME);

		command.deleteTagsFromTask(context, taskID);
	}

	@Override
	public List<String> listTagsByTask(IContext context, String taskID)
			throws BizException {
		ListTagsByTask command = (ListTagsByTask) getCommand(
				context, "listTagsByTask");

		return command.listTagsByTask(context, taskID);
	}

	@Override
	public Collection getWebServiceCommands(IContext context)
			throws PortalException {
		// A new list is built on each call in the order add, update, delete, list; a failing
		// lookup propagates as PortalException and no partial collection is returned.
		Collection<ICommand> commands = new ArrayList<ICommand>();
		commands.add(getCommand(context, AddTagsToTask.COMMAND_NAME));
		commands.add(getCommand(context, "updateTaskTags"));
		commands.add(getCommand(context, DeleteTagsFromTask.COMMAND_NAME));
		commands.add(getCommand(context, "listTagsByTask"));
		return commands;
	}

}
