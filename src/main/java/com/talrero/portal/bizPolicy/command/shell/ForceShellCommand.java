/*
 * Makes a shell, named by a URI string in the command bean, the current shell for the caller's
 * session. handle resolves the string through the portal system's acquireURI and stores the result
 * under the session attribute "shell.current". RestoreDefaultShellCommand removes that same
 * attribute.
 */
package com.talrero.portal.bizPolicy.command.shell;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Command that forces the use of a shell (rather than the shell designated for the shell namespace)
 *
 */
@Component(service = ICommand.class, property = { "name:String=forceShell","category:String=shell","securityRealm:String=securityrealm.command.restricted"},
immediate=true)
public class ForceShellCommand extends Command
{    
    public static final String COMMAND_NAME = "forceShell";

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
		return ForceShellCommandBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		return null;
	}

    /**
     * Forces shell to one specified
     */
    public Object handle(final IContext context, final ICommandBean commandBean) throws BizException {
    	try {
        	// The bean's URI string is passed to acquireURI as it stands. If resolving it throws,
        	// the session attribute is never set, so any shell forced earlier stays in place.
        	IURI shell = PortalSystem.getPortalSystem().acquireURI(((ForceShellCommandBean)commandBean).getShellURI());
            context.setAttribute("shell.current",shell,IContext.SCOPE_SESSION);
        } catch (PortalException pe) {
        	// The PortalException is wrapped in a BizException tagged with this command's name.
        	throw new BizException(pe, COMMAND_NAME);
        }
    	// Returns null, which agrees with getReturnType also returning null.
    	return null;
    }
    
    // Bean carrying the shell URI string. It is null until setShellURI is called, and handle reads
    // it through getShellURI.
    public static class ForceShellCommandBean extends CommandBean
    {
    	private static final long serialVersionUID = -7476042531102672866L;
    	
    	protected String m_shellURI = null;

		public String getShellURI() 
        {
            return m_shellURI;
        }

        public void setShellURI(String shellURI) 
        {
            m_shellURI = shellURI;
        }
    }
}
