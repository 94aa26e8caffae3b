/*
 * Exposes skill listing and expert lookup by delegating to the ListSkillsByUser and
 * GetTaskExpertList commands, each resolved through getCommand on every call.
 * getWebServiceCommands resolves the same two commands for publication as web service commands.
 */
package com.talrero.portal.bizPolicy.biz.socialguidance.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.socialguidance.ISocialGuidanceBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.socialappendorsement.GetTaskExpertList;
import com.talrero.portal.bizPolicy.command.socialguidance.ListSkillsByUser;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialguidance.Guidance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SocialGuidanceBizPolicy extends BizPolicy implements
		ISocialGuidanceBizPolicy {

	@Override
	public List<Endorsement> listSkillsByUser(IContext context, String userID)
			throws BizException {
		ListSkillsByUser command = (ListSkillsByUser) getCommand(
				context, "listSkillsByUser");

		return command.listSkillsByUser(context, userID);
	}

	@Override
	public List<Guidance> getTaskExpertList(IContext context, List<String> keywordNames)
			throws BizException {
		GetTaskExpertList command = (GetTaskExpertList) getCommand(
				context, GetTaskExpertList.COMMAND_NAME);

		// The command takes a single string and splits it on commas itself, the same form its
		// handle method receives, so the name list is flattened with StringTools.toCsv before the
		// call.
		String keywords = StringTools.toCsv(keywordNames);
		return command.getTaskExpertList(context, keywords);
	}

	@Override
	public Collection getWebServiceCommands(IContext context)
			throws PortalException {
		// The expert-list command is added first, then the skill listing; a failing lookup
		// propagates as PortalException.
		Collection<ICommand> commands = new ArrayList<ICommand>();
		commands.add(getCommand(context, GetTaskExpertList.COMMAND_NAME));
		commands.add(getCommand(context, "listSkillsByUser"));
		return commands;
	}
}
