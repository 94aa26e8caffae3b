/*
 * Groups the TOTP commands under a business policy named TimeBasedOneTimePasswordService. It adds
 * both commands to the web service command list by name. Callers can verify a token through
 * authorize, which fetches the registered totpauth command and delegates to it.
 */
package com.talrero.portal.portlet.wm_totpauth.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IBizPolicy.class ,  property =  {"name:String=TimeBasedOneTimePasswordService", "category:String=totp"}, immediate = true)
public class TotpBizPolicy extends BizPolicy {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();

	}

	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection getWebServiceCommands(IContext context) throws PortalException {
		Collection commands = super.getWebServiceCommands(context);
		// Commands are looked up by their registered names, so these literals must match
		// Authorize.COMMAND_NAME and CreateCredentials.COMMAND_NAME.
		commands.add(getCommand(context, "totpauth"));
		commands.add(getCommand(context, "totpcredentials"));
		return commands;
	}

	public boolean authorize(IContext context, String userName, String verificationCode) throws BizException {
		// The cast holds only while the command registered as totpauth is an Authorize instance.
		Authorize command = (Authorize) getCommandManager().getCommand(context, "totpauth");
		return command.authorize(context, userName, verificationCode);
	}
}
