/*
 * Exposes keyword create, read, update, delete and list operations by resolving a command by
 * literal name on each call, casting it to its concrete class and forwarding the arguments.
 * Single-keyword and array variants are separate commands, so addKeyword and addKeywords, for
 * example, reach different command classes. Return values come straight from the commands:
 * getKeyword returns the command's Keyword, addKeyword and updateKeyword an Integer defined by the
 * command, and listKeywords a list selected by keyword type name. getWebServiceCommands resolves
 * all eight commands for publication as web services.
 */
package com.talrero.portal.bizPolicy.biz.socialkeyword.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.socialkeyword.ISocialKeywordBizpolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.socialkeyword.AddKeyword;
import com.talrero.portal.bizPolicy.command.socialkeyword.AddKeywords;
import com.talrero.portal.bizPolicy.command.socialkeyword.DeleteKeyword;
import com.talrero.portal.bizPolicy.command.socialkeyword.DeleteKeywords;
import com.talrero.portal.bizPolicy.command.socialkeyword.GetKeyword;
import com.talrero.portal.bizPolicy.command.socialkeyword.ListKeywords;
import com.talrero.portal.bizPolicy.command.socialkeyword.UpdateKeyword;
import com.talrero.portal.bizPolicy.command.socialkeyword.UpdateKeywords;
import com.talrero.portal.service.socialkeyword.Keyword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SocialKeywordBizpolicy extends BizPolicy implements
		ISocialKeywordBizpolicy {

	@Override
	public Keyword getKeyword(IContext context, Keyword keyword)
			throws BizException {
		// Every literal name in this class must resolve to the command class it is cast to;
		// otherwise the cast throws ClassCastException.
		GetKeyword command = (GetKeyword) getCommand(context,
				"getKeyword");

		return command.getKeyword(context, keyword);
	}

	@Override
	public List<Keyword> listKeywords(IContext context, String keywordTypeName)
			throws BizException {
		ListKeywords command = (ListKeywords) getCommand(context,
				"listKeywords");

		return command.listKeywords(context, keywordTypeName);
	}

	@Override
	public void deleteKeyword(IContext context, Keyword keywordID)
			throws BizException {
		DeleteKeyword command = (DeleteKeyword) getCommand(context,
				"deleteKeyword");

		command.deleteKeyword(context, keywordID);
	}

	@Override
	public void deleteKeywords(IContext context, Keyword[] keywordID)
			throws BizException {
		DeleteKeywords command = (DeleteKeywords) getCommand(context,
				"deleteKeywords");

		// The whole array is forwarded to the DeleteKeywords command's method, which is named
		// deleteKeyword even though it takes the array.
		command.deleteKeyword(context, keywordID);
	}

	@Override
	public Integer addKeyword(IContext context, Keyword keyword)
			throws BizException {
		AddKeyword command = (AddKeyword) getCommand(context,
				"addKeyword");

		return command.addKeyword(context, keyword);
	}

	@Override
	public void addKeywords(IContext context, Keyword[] keyword)
			throws BizException {
		AddKeywords command = (AddKeywords) getCommand(context,
				"addKeywords");

		command.addKeywords(context, keyword);
	}

	@Override
	public void updateKeywords(IContext context, Keyword[] keyword)
			throws BizException {
		UpdateKeywords command = (UpdateKeywords) getCommand(context,
				"updateKeywords");

		command.updateKeywords(context, keyword);
	}

	@Override
	public Integer updateKeyword(IContext context, Keyword keyword)
			throws BizException {
		UpdateKeyword command = (UpdateKeyword) getCommand(context,
				"updateKeyword");

		return command.updateKeyword(context, keyword);
	}

	@Override
	public Collection<ICommand> getWebServiceCommands(IContext context)
			throws PortalException {
		// A fresh list per call holding all eight commands, with the array variants listed before
		// the single-keyword ones; a failing lookup propagates as PortalException.
		Collection<ICommand> commands = new ArrayList<ICommand>();
		commands.add(getCommand(context, "getKeyword"));
		commands.add(getCommand(context, "addKeywords"));
		commands.add(getCommand(context, "deleteKeywords"));
		commands.add(getCommand(context, "updateKeywords"));
		commands.add(getCommand(context, "addKeyword"));
		commands.add(getCommand(context, "deleteKeyword"));
		commands.add(getCommand(context, "updateKeyword"));
		commands.add(getCommand(context, "listKeywords"));
		return commands;
	}

}
