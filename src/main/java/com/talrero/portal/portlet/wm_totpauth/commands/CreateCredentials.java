/*
 * Generates new TOTP credentials for a user. handle takes the user name from the TotpBean, and
 * createCredentials asks the provider from TotpManger to build them. The result is an
 * ITOTPAuthenticatorKey carrying the secret key, a verification code and scratch codes. Any
 * exception from the provider lookup or the provider itself is reported as a BizException rather
 * than passed through. The command is registered as totpcredentials and is also listed among
 * TotpBizPolicy's web service commands.
 */
package com.talrero.portal.portlet.wm_totpauth.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticator;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticatorKey;
import com.talrero.portal.portlet.wm_totpauth.TotpManger;
import com.talrero.portal.portlet.wm_totpauth.resources.TotpResources;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = { "name:String=" + CreateCredentials.COMMAND_NAME,
		"category:String=wm_totpAuth", "securityRealm:String=securityrealm.command.directory", "axsrft:Boolean=true",
		"allowedResultSerializers:String=plain-json,xml,text" }, immediate = true)

public class CreateCredentials extends Command {

	public static final String COMMAND_NAME = "totpcredentials";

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
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		TotpBean bean = (TotpBean) commandBean;
		String userName = bean.getName();
		return createCredentials(context, userName);
	}

	public Object createCredentials(IContext context, String userName) throws BizException {
		// credential generation is delegated to the configured provider
		try {

			ITOTPAuthenticator provider = TotpManger.getInstance().getProvider();
			return provider.createCredentials(userName);
		} catch (Exception e) {
			// Every exception becomes the same BizException, keyed POP.012.0002.wm_totpauth in
			// TotpResources, with the user name as its single message argument.
			throw new BizException(TotpResources.class, "POP.012.0002.wm_totpauth", new Object[] { userName });
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return TotpBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// Tells the framework the result is the key object built by the provider, matching what
		// createCredentials returns.
		return ITOTPAuthenticatorKey.class;
	}

	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}

}
