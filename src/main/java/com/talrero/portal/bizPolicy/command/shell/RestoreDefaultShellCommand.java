/*
 * Removes the session attribute "shell.current", which ForceShellCommand sets, so that attribute
 * no longer names a shell for the caller's session. The command takes no bean and returns nothing:
 * getCommandBeanClassName and getReturnType both return null, and handle ignores its bean
 * argument.
 */
package com.talrero.portal.bizPolicy.command.shell;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Restores use of the default shell
 *
 */
@Component(service = ICommand.class, property = { "name:String=restoreDefaultShell","category:String=shell","securityRealm:String=securityrealm.command.restricted"},
immediate=true)
public class RestoreDefaultShellCommand extends Command
{    
    public static final String COMMAND_NAME = "restoreDefaultShell";

    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	protected String getCommandBeanClassName() {
		// No bean class is named because handle reads nothing from its bean.
		return null;
	}
	
	@Override
	public Class<?> getReturnType() {
		return null;
	}

    /**
     * Executes to restore to default shell
     */
    @Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
       // Only the session-scope attribute is removed, so an attribute of the same name in another
       // scope is left as it is.
       context.removeAttribute("shell.current",IContext.SCOPE_SESSION);
       return null;
    }
}
