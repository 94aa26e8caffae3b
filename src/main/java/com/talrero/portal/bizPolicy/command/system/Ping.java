/*
 * Health-check command that answers in one of two shapes chosen by PingBean: a plain status string
 * from PostInitStatus, or a serializable PingInfo snapshot of the local cluster server. The string
 * path briefly installs the caller's context as the thread's current context with the portal
 * system locale, so the status message is produced in that locale. It then restores the previous
 * context and locale. PingInfo gathers host, ports, roles, uptime, memory and a nested startup
 * snapshot, and is read back through bean-style getters and setters.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.system.IPingInfo;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.PostInitStatus;
import com.talrero.portal.system.init.InitializationException;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = ICommand.class,
	property = {
		"name:String=ping",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",

		// mark the command as serializable
		"allowedResultSerializers:String=text,plain-json,true",
	},
	immediate = true
)
public class Ping extends Command {
	
	public static final String COMMAND_NAME = "ping"; 
	
	/*
	 *  (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#activate(java.util.Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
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
	
	@Override
	protected String getCommandBeanClassName() {
		return PingBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Object.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		PingBean pingBean=(PingBean)commandBean;
		return ping(context,pingBean.isStructredResult());
	}
	
	// Convenience form that always requests the text shape and casts the result to String.
	public String ping(IContext context) throws BizException {
		return (String)ping(context,false);
	}
	
	public Object ping(IContext context,boolean structuredResult) throws BizException {
		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		try
		{
			// The thread's current context is captured first so it can be put back in the finally
			// block; a failure to read it ends the command before anything is changed.
			IContext originalContext=null;
			try
			{
				originalContext=contextProvider.getCurrentContextForThread();
			}
			catch(PortalException e)
			{
				throw new BizException(e,COMMAND_NAME);	
			}		
			if (!structuredResult) {
				Locale currentLocale = context.getLocale();
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
				// The caller's context is changed in place: its locale is overwritten with the
				// portal system locale, and it becomes the thread's current context until the
				// finally block restores both.
				context.setLocale(gp.getPortalSystemLocale());
				contextProvider.setCurrentContext(context);
				try {
					// An initialization failure is not treated as an error here: its message is
					// returned as the status text.
					return PostInitStatus.getStatusMessage();
				} catch (InitializationException e) {
					return e.getMessage();
				}
				finally
				{
					// Runs on every exit from the try, including exceptions, so the thread context
					// and the caller's locale are put back whether or not the status lookup
					// succeeds.
					contextProvider.setCurrentContext(originalContext);
					context.setLocale(currentLocale);
				}
			} else {
				return this.ping();
			}
		} catch (PortalException e) {
			throw new BizException(e,COMMAND_NAME);	
		}
	}

	// Builds the structured result from the cluster provider's current server.
	public IPingInfo ping() {
		IClusterProvider  clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		IServer server = clusterProvider.getServer();
		return new PingInfo(server);
	}
	

	
	public static class PingInfo implements Serializable, IPingInfo {
		private static final long serialVersionUID = 1L;
		private String nodeName;
		private String host;
		private int httpPort;
		private int httpsPort;
		private String[] clusterRoles;
		private String frontEndUrl;
		private double uptime;
		private long freeMemory;
		private long maxMemory;
		private IPingInfo startupInfo;
		
		/**
		 * Leaves every field at its default so a PingInfo can be filled through the setters.
		 */
		public PingInfo() {
			;
		}
		
		public PingInfo(IServer server) {
			super();
			host = server.getHttpHost();
            nodeName = server.getServerName();
            // Uptime in whole seconds since portal start; for example, 90,500 ms elapsed gives
            // 90.0.
            uptime = Math.floor((System.currentTimeMillis() - PortalSystem.PORTAL_START_TIME)/1000); 
            clusterRoles = server.getAssignedRoles();
            httpPort = server.getHttpPort();
            httpsPort = server.getHttpsPort();
            // Front-end URL, startup snapshot and memory figures are filled only when the server
            // has a cluster provider; otherwise they stay null or zero.
            if (server.getClusterProvider()!=null) {
            	frontEndUrl = server.getClusterProvider().getFrontEndUrl().toString();
            	// The startup snapshot reuses this constructor on the server returned by
            	// getStartupVersion.
            	startupInfo = new PingInfo(server.getStartupVersion());
            	maxMemory= Runtime.getRuntime().maxMemory();
            	// Heap still obtainable: the unallocated part of the maximum plus the free space
            	// in the allocated heap. For example, max 1024 MB, total 512 MB and free 100 MB
            	// gives 612 MB.
            	freeMemory=Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
            }
        }

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public String[] getClusterRoles() {
			return clusterRoles;
		}

		public void setClusterRoles(String[] clusterRoles) {
			this.clusterRoles = clusterRoles;
		}

		public double getUptime() {
			return uptime;
		}

		public void setUptime(double uptime) {
			this.uptime = uptime;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getHttpPort() {
			return httpPort;
		}

		public void setHttpPort(int httpPort) {
			this.httpPort = httpPort;
		}

		public int getHttpsPort() {
			return httpsPort;
		}

		public void setHttpsPort(int httpsPort) {
			this.httpsPort = httpsPort;
		}
		
		public String getFrontEndUrl() {
			return frontEndUrl;
		}
		
		public void setFrontEndUrl(String frontEndUrl) {
			this.frontEndUrl = frontEndUrl;
		}

		public IPingInfo getStartupInfo() {
			return startupInfo;
		}

		public void setStartupInfo(IPingInfo startupInfo) {
			this.startupInfo = startupInfo;
		}

		public long getFreeMemory() {
			return freeMemory;
		}

		public void setFreeMemory(long freeMemory) {
			this.freeMemory = freeMemory;
		}

		public long getMaxMemory() {
			return maxMemory;
		}

		public void setMaxMemory(long maxMemory) {
			this.maxMemory = maxMemory;
		}
		
		/**
		 * One name:value pair per field, each ended by a carriage return; startupInfo is left out.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("host:").append(host).append("\r");
			sb.append("nodeName:").append(nodeName).append("\r");
			sb.append("httpPort:").append(httpPort).append("\r");
			sb.append("httpsPort:").append(httpsPort).append("\r");
			sb.append("frontEndUrl:").append(frontEndUrl).append("\r");
			sb.append("clusterRoles:").append(ListTools.objectToList(clusterRoles)).append("\r");
			sb.append("uptime:").append(uptime).append("\r");
			sb.append("freeMemory:").append(freeMemory).append("\r");
			sb.append("maxMemory:").append(maxMemory).append("\r");
			return sb.toString();
		}
	}
}
