/*
 * Administrative command that restarts the running JVM, with hasTanukiWrapper choosing the path.
 * With a wrapper, the JVM exits with code 6 from a background thread. Otherwise a
 * platform-specific restart script is launched from the profile bin directory under the install
 * directory, which the constructor resolves from PortalSystem.PORTAL_HOME into a static field.
 * handle ignores its bean and returns null.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command is responsible for restarting MWS Jvm
 *
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=restart",
		"category:String=system",
		
		// set permission that is required to execute this command; it's a POLICY permission entity
		"securityRealm:String=securityrealm.command.administrative",
		
		"axsrft:Boolean=true",
		
		"allowedResultSerializers:String=true"},
		immediate = true
)
public class Restart extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private static final String RESTART_BAT = "restart.bat";
	private static final String RESTART_SH = "restart.sh";
	private static final String SYSTEMPROPERTY_OS_NAME = "os.name";
	private static final String OS_WINDOWS_KEYWORD = "windows";
	private static final String WIN_CMD = "cmd";
	private static final String WIN_CMD_START_BUILTIN = "start";
	private static final String WIN_CMD_AUTO_TERMINATE_SWITCH = "/c";
	private static final String WIN_CMD_START_BUILTIN_RUN_MINIMZED_SWITCH = "/min";
	private static final String UNIX_SH = "sh";
	private static final String SYSTEMPROPERTY_SERVER_NAME = "server.name";
	private static final String DEFAULT_SERVER_NAME = "default";
	
	// Static but assigned by every constructor call. It stays null when PORTAL_HOME is null or
	// cannot be canonicalized, and in that case the IOException is only logged.
	private static File PORTAL_PROFILE_INSTALL_DIR;

	public Restart() {
        if(PortalSystem.PORTAL_HOME != null) {
        	try {
        		// Canonicalizing first resolves links and relative parts, so the parent is the
        		// real directory above the portal home; for example, a home of
        		// /srv/portal/server/../app yields /srv/portal.
        		PORTAL_PROFILE_INSTALL_DIR = new File(PortalSystem.PORTAL_HOME).getCanonicalFile().getParentFile();
        	} catch(IOException e) {
        		logger.error(e.getMessage(), e);
			}
        }
	}

	public static final String COMMAND_NAME = "restart";

	/*
	 *  (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#activate(java.util.Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		super.activate(config);
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#deactivate()
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	public static class RestartBean extends CommandBean {

		private static final long serialVersionUID = 1L;

	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	protected String getCommandBeanClassName() {
		return RestartBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return void.class;
	}
	
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		restart(context);
		return null;
	}

	public void restart(IContext context) throws BizException {
		if(hasTanukiWrapper()) {
			/*	If instance has Tanuki Wrapper configured JVM needs to terminate itself with exit code 6. Tanuki 
		        Wrapper will recognize the exit code and restart JVM	*/
			Runnable restartRunnable = new Runnable() {
				@Override
				public void run() {
					System.exit(6);
				}
			};
			
			// execute does not block, so restart returns to handle while the exit runs on the
			// executor's thread.
			ExecutorService executor = Executors.newSingleThreadExecutor();
		    executor.execute(restartRunnable);
		} else {
			// The platform choice is a case-insensitive substring test of os.name; for example,
			// "Windows Server" matches.
			boolean windows = System.getProperty(SYSTEMPROPERTY_OS_NAME).toLowerCase().contains(OS_WINDOWS_KEYWORD);
			ProcessBuilder pb = null;
			if (windows) {
				pb = createWinRestartProcessBuilder();
			} else {
				pb = createUnixRestartProcessBuilder();
				// The Unix script is found by setting the working directory to the profile bin
				// directory named from the server.name property ("default" when unset); the
				// Windows path changes directory inside its command string instead.
				File file = new File(PORTAL_PROFILE_INSTALL_DIR, String.format("profiles/MWS_%s/bin", System.getProperty(SYSTEMPROPERTY_SERVER_NAME, DEFAULT_SERVER_NAME)));
				pb.directory(file);
			}
			try {
				// start launches the script and returns at once without waiting for it; only a
				// launch failure surfaces, as a BizException.
				pb.start();
			} catch (IOException e) {
				throw new BizException(e, COMMAND_NAME);
			}
		}
	}

	// Builds one cmd argument such as start /min cmd /c "cd <bin dir> && restart.bat". The opening
	// quote comes from getBinDirectoryCommand and the closing quote is appended last, and the
	// outer process is cmd /c with that whole string.
	private ProcessBuilder createWinRestartProcessBuilder() {
		StringBuilder command = new StringBuilder();
		command.append(WIN_CMD_START_BUILTIN);
		command.append(' ');
		command.append(WIN_CMD_START_BUILTIN_RUN_MINIMZED_SWITCH);
		command.append(' ');
		command.append(WIN_CMD);
		command.append(' ');
		command.append(WIN_CMD_AUTO_TERMINATE_SWITCH);
		command.append(' ');
		command.append(getBinDirectoryCommand());
		command.append(RESTART_BAT);		
		command.append('"'); //$NON-NLS-1$

		
		logger.info(String.format("restart command line: %s %s %s", WIN_CMD, WIN_CMD_AUTO_TERMINATE_SWITCH, command.toString()));
		return new ProcessBuilder(WIN_CMD, WIN_CMD_AUTO_TERMINATE_SWITCH, command.toString()); 
	}
	
	// Returns the opening quote plus a cd to the absolute bin path and " && ", ready for the
	// script name to be appended.
	private String getBinDirectoryCommand() {
		StringBuilder cdBinAndCommand = new StringBuilder("\"cd "); //$NON-NLS-1$
		
		File file = new File(PORTAL_PROFILE_INSTALL_DIR, String.format("profiles/MWS_%s/bin", System.getProperty(SYSTEMPROPERTY_SERVER_NAME, DEFAULT_SERVER_NAME)));
		cdBinAndCommand.append(file.getAbsolutePath());
		cdBinAndCommand.append(" && "); //$NON-NLS-1$

		return cdBinAndCommand.toString();
	}
	
	private ProcessBuilder createUnixRestartProcessBuilder() {
		// restart.sh is relative, so it resolves against the working directory the caller sets on
		// the builder.
		String[] pbArgs = new String[] {UNIX_SH, RESTART_SH};
		logger.info("restart command line: " + Arrays.toString(pbArgs));
		
		return new ProcessBuilder(pbArgs);
	}

	// always assumes the JVM runs under the Tanuki wrapper
	private boolean hasTanukiWrapper() {
		return true;
	}
}
