package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = {ICommand.class }, 
	property = {"name:String="+Shutdown.COMMAND_NAME,
				"category:String=system",
				"securityRealm:String=securityrealm.command.administrative",
				"axsrft:Boolean=true", 
				"allowedResultSerializers:String=true"
	 },
	immediate = true)

public class Shutdown extends Command {
    /**
     * Directory under the portal home containing the server specific 
     * folders
     */
    private static final String SERVER_DIR = "server";

    /**
     * Sub directory in the server specific folder containing temporary 
     * files
     */
    private static final String TEMP_DIR = "temp";

	/**
	 * File that needs to be deleted to allow for a shutdown
	 * of Wrapper
	 */
    private static final String WRAPPER_ANCHOR_FILE = "wrapper.anchor";
    
    /** Name of the server system property */
    private static final String SYSTEMPROPERTY_SERVER_NAME = "server.name"; //$NON-NLS-1$

    /** Default server name, if not explicitly specified */
    private static final String DEFAULT_SERVER_NAME = "default"; //$NON-NLS-1$

	/** The command name. */
	public static final String COMMAND_NAME = "shutdown";
	
	/** The home property name. */
	private static final String SYSTEMPROPERTY_PORTAL_HOME = "portal.home";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	protected String getCommandBeanClassName() {
		return ShutdownBean.class.getName();
	}

	public Class<?> getReturnType() {
		return void.class;
	}

	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		
		// Refused in a container, where exiting the process is not allowed.
		if (PortalSystem.isContainer()) {
			throw new UnsupportedOperationException(
					"This command is not supported in container");
		}
		
		ShutdownBean commandBeanTemp = (ShutdownBean) commandBean;
		
		shutdown(context, commandBeanTemp.getStatus());
		return null;
	}
	
	// Deleting the wrapper anchor file lets the wrapper handle the shutdown; System.exit is the
	// fallback.
	public void shutdown(IContext context, final int status)
	throws BizException {
		
		// exit the process only when the wrapper anchor file could not be deleted
		if (! deleteWrapperAnchorFile()) {
			new Thread("MWS Shutdown") {
				public void run() {
					try {
						// The 2 second delay gives the command time to return before the JVM
						// exits; an interrupt only shortens the wait and does not stop the exit.
						Thread.sleep(2000); //wait before exiting
					}
					catch (InterruptedException e){
					}
					
					System.exit(status);
				}
			}.start();
		}
	}
	
	/**
	 * Try to delete the wrapper.anchor file if running on wrapper.
	 * @return true if the deletion succeeded, false otherwise
	 */
	private boolean deleteWrapperAnchorFile () {
		// If portal.home is not set, StringBuilder is given a null argument and throws a
		// NullPointerException.
		StringBuilder anchorFilePath = new StringBuilder(System.getProperty(SYSTEMPROPERTY_PORTAL_HOME));
		
		anchorFilePath.append(File.separator).append(SERVER_DIR)
		             .append(File.separator)
		             .append(System.getProperty(SYSTEMPROPERTY_SERVER_NAME, DEFAULT_SERVER_NAME))
		             .append(File.separator).append(TEMP_DIR);

  	    File anchorFile = new File(anchorFilePath.toString(), WRAPPER_ANCHOR_FILE);
		if (anchorFile.isFile()){
			return anchorFile.delete();
		}
		
		// A missing anchor file means the process is not under the wrapper, so the caller exits
		// the JVM itself.
		return false;
	}
}
