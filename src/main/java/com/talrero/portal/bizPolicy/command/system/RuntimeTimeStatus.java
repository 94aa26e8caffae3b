/*
 * Reports the local server's runtime state either as a status message or as a StatusInfo object of
 * boolean health flags. handle reads the structured flag from RuntimeStatusBean and calls
 * status(context, structured). The message path switches the caller's context to the portal system
 * locale and installs it as the thread's current context, then restores both. The structured path
 * builds a StatusInfo whose constructor probes maintenance mode, a test database connection and
 * the deploy failed folder at the moment of the call.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.PostInitStatus;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Returns the runtime status of the server, either as a status message
 * or as a structured {@link StatusInfo}.
 */
@Component(service = {ICommand.class }, 
	property = {"name:String=" + RuntimeTimeStatus.COMMAND_NAME,
				"category:String=system",
				"securityRealm:String=securityrealm.command.administrative",
				"allowedResultSerializers:String=text,plain-json,true"
	 }, 
	immediate = true)

public class RuntimeTimeStatus extends Command {

	public RuntimeTimeStatus() {
	}

	/** The command name. */
	public static final String COMMAND_NAME = "runtimeStatus";
	
	@Override
	protected String getCommandBeanClassName() {
		return RuntimeStatusBean.class.getName();
	}

	public Class<?> getReturnType() {
		return Object.class;
	}
	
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

	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		
		RuntimeStatusBean commandBeanTemp = (RuntimeStatusBean) commandBean;
		
		return status(context, commandBeanTemp.isStructredResult());
	}
	
	public String status(IContext context) throws BizException {
		// The cast holds because the non-structured path returns either the status message or an
		// exception message, both strings.
		return (String)status(context, false);
	}
	
	public Object status(IContext context, boolean structuredResult) throws BizException{
		
		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		
		try {
			
			IContext originalContext = null;
			
			try {
				// Saved so the finally block can put the thread's previous current context back
				// once the message is built.
				originalContext = contextProvider.getCurrentContextForThread();
			}
			catch (PortalException e1) {
				throw new BizException(e1, COMMAND_NAME);
			}
			
			if (!structuredResult) {
				Locale currentLocale = context.getLocale();
				
				IGlobalProvider gp = PortalSystem
				.getComponentProvider(IGlobalProvider.class);
				
				// build the message in the portal system locale
				context.setLocale(gp.getPortalSystemLocale());
				contextProvider.setCurrentContext(context);
				
				try {
					return PostInitStatus.getStatusMessage();
				} catch (InitializationException e) {
					// An initialization failure is reported as the message text instead of being
					// thrown.
					return e.getMessage();
				}
				finally {
					// Restoring in finally undoes both the current-context change and the locale
					// change even when building the message fails, so the caller's context keeps
					// its own locale.
					contextProvider.setCurrentContext(originalContext);
					context.setLocale(currentLocale);
				}
			}
			else {
				// Builds a fresh StatusInfo; the context and its locale are not touched on this
				// path.
				return status();
			}
		}
		catch (PortalException e1) {
			throw new BizException(e1, COMMAND_NAME);
		}
	}
	
	public StatusInfo status() {
		
		IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		IServer server = clusterProvider.getServer();
		return new StatusInfo(server);
	}
	
	// Serializable snapshot of server health flags. The no-argument constructor leaves every flag
	// false until a setter changes it, while the IServer constructor fills the flags by probing
	// the running system. startupInfo is set by neither constructor and stays null unless set.
	public static class StatusInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private boolean isMaintenanceMode;
		private boolean dbConnection;
		private boolean failedComponents;
		private boolean paused;

		private StatusInfo startupInfo;
		
		/** getter */
		public boolean isPaused() {
			return paused;
		}


		/** setter */
		public void setPaused(boolean paused) {
			this.paused = paused;
		}


		/** getter */
		public boolean isHasDbConnection() {
			// Reads the same field as isDbConnection, so both accessor pairs change one value.
			return dbConnection;
		}


		/** setter */
		public void setHasDbConnection(boolean hasDbConnection) {
			this.dbConnection = hasDbConnection;
		}
		
		public StatusInfo() {
			super();
		}
		
		public StatusInfo (IServer server) {
			this.isMaintenanceMode = isMaintenance();
			this.dbConnection = checkDbConnection();
			this.failedComponents = hasFailedComponents();
			// paused is true only while the server is in maintenance mode that is not marked
			// temporary.
			this.paused = chechIfTemporaryMaintenanceMode();
		}

		/** getter */
		public boolean isDbConnection() {
			return dbConnection;
		}


		/** setter */
		public void setDbConnection(boolean dbConnection) {
			this.dbConnection = dbConnection;
		}


		/** getter */
		public boolean isFailedComponents() {
			return failedComponents;
		}


		/** setter */
		public void setFailedComponents(boolean failedComponents) {
			this.failedComponents = failedComponents;
		}


		/** getter */
		public boolean isMaintenanceMode() {
			return isMaintenanceMode;
		}


		/** setter */
		public void setMaintenanceMode(boolean isMaintenanceMode) {
			this.isMaintenanceMode = isMaintenanceMode;
		}
		
		public boolean isHasFailedComponents() {
			return failedComponents;
		}
		
		/** getter */
		public StatusInfo getStartupInfo() {
			return startupInfo;
		}

		/** setter */
		public void setStartupInfo(StatusInfo startupInfo) {
			this.startupInfo = startupInfo;
		}

		private boolean isMaintenance() {
			
			IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
			// A missing cluster provider or local server is treated as not in maintenance.
			if (clusterProvider != null) {
				IServer server = clusterProvider.getServer();
				if (server != null) {
					return server.isMaintenanceMode();
				}
			}
			return false;
		}
		
		private boolean checkDbConnection() {
			boolean hasConnection;
			try {
				// Only a MetaException counts as no connection; an unchecked exception from the
				// test passes out of the constructor.
				ConnectionManager.testConnection(ConnectionManager.getConnInfo(""));
				hasConnection = true;
			}
			catch (MetaException e){
				hasConnection = false;
			}
			
			return hasConnection;
		}
		
		private boolean hasFailedComponents() {
			String deployPath =  SystemPaths.getSystemPath("deploy");
			File delployFailed = new File(deployPath + File.separator + "failed");
			// A failed folder that exists but is empty, is not a directory or cannot be listed
			// gives false; a single entry of any kind gives true.
			if (delployFailed.exists()) {
				File[] listOfFiles = delployFailed.listFiles();
				if (listOfFiles != null && listOfFiles.length > 0) {
					return true;
				}
			}
			return false;
		}
		
		private boolean chechIfTemporaryMaintenanceMode() {
			IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
			if (clusterProvider != null) {
				IServer server = clusterProvider.getServer();
				if (server != null) {
					return server.isMaintenanceMode() && !server.isMaintenanceTemporary();
				}
			}
			return false;
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder();
			
			// Lines are separated by carriage returns only, and paused and startupInfo are left
			// out of the text.
			sb.append("maintenanceMode:").append(isMaintenanceMode).append("\r");
			sb.append("hasFailedComponents:").append(failedComponents).append("\r");
			sb.append("hasDbConnection:").append(dbConnection).append("\r");

			return sb.toString();
		}		
	}
}
