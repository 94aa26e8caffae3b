/*
 * Exposes user endorsement operations as thin delegations: each method resolves its command by a
 * literal name, casts it to the concrete command class and passes the arguments through unchanged,
 * including the rating as a plain double with no range check here. getWebServiceCommands resolves
 * the same three commands so they can be listed as web service commands.
 */
package com.talrero.portal.bizPolicy.biz.socialendorsement.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.socialendorsement.ISocialEndorsementBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.socialendorsement.DeleteEndorsementForUser;
import com.talrero.portal.bizPolicy.command.socialendorsement.EndorseUser;
import com.talrero.portal.bizPolicy.command.socialendorsement.EndorseUserBasedOnTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SocialEndorsementBizPolicy extends BizPolicy implements
		ISocialEndorsementBizPolicy {

	@Override
	public void endorseUser(IContext context, String userId,
			List<String> keyWordNames, String endorsedBy, double rating)
			throws BizException {
		// Each literal name in this class must resolve to the command class it is cast to; a name
		// that resolves to another class makes the cast throw ClassCastException.
		EndorseUser command = (EndorseUser) getCommand(context,
				"endorseUser");

		command.endorseUser(context, userId, keyWordNames, endorsedBy, rating);
	}

	@Override
	public void endorseUserBasedOnTask(IContext context, String taskID,
			double rating) throws BizException {
		EndorseUserBasedOnTask command = (EndorseUserBasedOnTask) getCommand(
				context, "endorseUserBasedOnTask");

		command.endorseUserBasedOnTask(context, taskID, rating);
	}

	@Override
	public void deleteEndorsementForUser(IContext context, String userId)
			throws BizException {
		DeleteEndorsementForUser command = (DeleteEndorsementForUser) getCommand(
				context, "deleteEndorsementForUser");

		command.deleteEndorsementForUser(context, userId);
	}

	@Override
	public Collection getWebServiceCommands(IContext context)
			throws PortalException {
		// A new list per call, filled in the order endorse, delete, endorse-by-task, which differs
		// from the order of the methods above.
		Collection<ICommand> commands = new ArrayList<ICommand>();
		commands.add(getCommand(context, "endorseUser"));
		commands.add(getCommand(context, "deleteEndorsementForUser"));
		commands.add(getCommand(context, "endorseUserBasedOnTask"));
		return commands;
	}
}
