/*
 * Verifies a one-time password for a user. The command framework hands a TotpBean to handle, which
 * takes the user name and token string and passes them to authorize. authorize parses the token to
 * an int and asks the provider held by TotpManger to check it. Every failure becomes a false
 * result rather than an exception. The command is registered under the name totpauth, and
 * TotpBizPolicy uses that name to look it up.
 */
package com.talrero.portal.portlet.wm_totpauth.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticator;
import com.talrero.portal.portlet.wm_totpauth.TotpManger;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	service = { ICommand.class }, 
	property = { "name:String="+Authorize.COMMAND_NAME, 
			"category:String=wm_totpAuth", "securityRealm:String=securityrealm.command.directory", "axsrft:Boolean=true",
			"allowedResultSerializers:String=plain-json,xml,text"}, 
	immediate = true)

public class Authorize extends Command {

	// Registered as the command name in the component properties. TotpBizPolicy looks the command
	// up by this same literal string, so both must change together.
	public static final String COMMAND_NAME = "totpauth";
	private static Logger logger = LoggerFactory.getLogger(Authorize.class);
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
	public Class<?> getReturnType() {
		// The framework is told the result is a plain boolean, matching what authorize returns.
		return boolean.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		TotpBean bean = (TotpBean) commandBean;
		String userName = bean.getName();
		String verificationCode = bean.getTotpToken();
		return authorize(context, userName, verificationCode);
	}

	@Override
	protected String getCommandBeanClassName() {
		return TotpBean.class.getName();
	}

	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}

	public boolean authorize(IContext context, String userName, String verificationCode) {
		// the check itself is delegated to the configured provider
		try {
			// A null or non-numeric token makes Integer.valueOf throw NumberFormatException, which
			// lands in the catch and yields false. Leading zeros are lost in parsing, so "012345"
			// reaches the provider as 12345.
			final int token = Integer.valueOf(verificationCode);
			ITOTPAuthenticator provider = TotpManger.getInstance().getProvider();
			return provider.authorize(userName, token);
		} catch (Exception e) {
			logger.error("Failed to authenticate with one-time password user: " + userName, e);
			return false;
		}
	}

}
