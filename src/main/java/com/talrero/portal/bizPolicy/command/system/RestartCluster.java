/*
 * Restarts each cluster server in turn on a background worker thread, so the request returns at
 * once with no result. handle rejects container mode and passes the bean's timeout to
 * restartCluster. restartCluster orders the servers, prepares shared ping and restart commands and
 * starts the worker. For each remote server the worker pings it, restarts it remotely, then polls
 * until it answers or the timeout passes. The local server is restarted last by a direct call.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {ICommand.class }, 
	property = { "name:String=" + RestartCluster.COMMAND_NAME,
					"category:String=system",
				    "securityRealm:String=securityrealm.command.administrative", 
				    "axsrft:Boolean=true", 
				    "allowedResultSerializers:String=true"
	 }, 
	immediate = true)

public class RestartCluster extends Command {

	private Logger logger = LoggerFactory.getLogger(getClass());

	public RestartCluster() {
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
	
	/** The command name. */
	public static final String COMMAND_NAME = "restartCluster";
	
	public static class RestartClusterBean extends CommandBean {
		
		private static final long serialVersionUID = 1L;

		public RestartClusterBean() {
			super();
		}
		
		
		/**
		 * Seconds the worker waits for a remote server to answer a ping after its restart; polling
		 * happens every 30 s until this deadline.
		 */
		private long serverRestartTimeout = 300;

		/** getter */
		public long getServerRestartTimeout() {
			return serverRestartTimeout;
		}

		/** setter */
		public void setServerRestartTimeout(long serverRestartTimeout) {
			this.serverRestartTimeout = serverRestartTimeout;
		}
		
	}

	@Override
	protected String getCommandBeanClassName() {
		return RestartClusterBean.class.getName();
	}

	public Class<?> getReturnType() {
		return void.class;
	}

	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {

		if (PortalSystem.isContainer()) {
			throw new UnsupportedOperationException(
					"This command is not supported in container");
		}

		RestartClusterBean commandBeanTemp = (RestartClusterBean) commandBean;

		restartCluster(context, commandBeanTemp.getServerRestartTimeout());

		return null;
	}
	
	public void restartCluster(IContext ctx, final long serverRestartTimeout)
	throws BizException {
		
		IClusterProvider cp = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		
		// restart the other servers first and this server last
		final List<IServer> servers = new ArrayList<IServer>(cp.getServers());
		// Removing and re-adding puts the local server at the tail. The worker treats the element
		// taken when the list becomes empty as the local server, so this order makes it restart
		// locally instead of remotely.
		servers.remove(cp.getServer());
		servers.add(cp.getServer());
		final ICommandManager cm = PortalSystem
		.getComponentProvider(ICommandManager.class);
		
		final ICommand pingCommand = cm.getCommand(ctx, "ping");
		
		// Both beans are built once, with an empty parameter map on the caller's context, and
		// reused for every server the worker contacts.
		final ICommandBean pingCommandBean = pingCommand.createBean(ctx, new HashMap());
		
		final ICommand restartCommand = cm.getCommand(ctx, "restart");
		
		final ICommandBean restartCommandBean = restartCommand.createBean(ctx, new HashMap());
		
		Thread worker = new Thread("MWS Restart Cluster") {
			public void run() {
				
				IContext context;
		
				try {
					IContextProvider ctxprovider = PortalSystem
					.getComponentProvider(IContextProvider.class);
			
					// The worker acquires its own context instead of using ctx; if that fails it
					// logs and exits before any server is touched.
					context = ctxprovider.acquireContext(true);
				}
				catch (PortalException e){
					logger.error(e.getMessage(), e);
					return;
				}
				
				while (!servers.isEmpty()) {
					
					IServer server = servers.remove(0);
					boolean isThisServer = servers.isEmpty();
					IServer tobeServer = server;
					// The startup version is pinged first. Only when that ping fails with a
					// connect error as cause of the target exception is the original entry tried.
					// Any other failure leaves the server offline, and it is skipped with no log
					// entry.
					IServer currentServer = server.getStartupVersion();
					
					boolean online = isThisServer;
					if (!online) {
						try {
							cm.invokeRemoteCommand(context, pingCommand, pingCommandBean, currentServer);
							//no exception 
							online = true;
							server = currentServer; // The server pinged successfully already
						}
						catch (BizException e) {
							
							if (e.getTargetException() != null) {
								if (e.getTargetException().getCause() instanceof ConnectException) {
							
									try {
										cm.invokeRemoteCommand(context, pingCommand, pingCommandBean, tobeServer);
										online = true;
										server = tobeServer; // The server pinged successfully already
									}
									catch(BizException ex) {
										//ignore
									}
								}
							}
						}
					}
					
					if (online) {
						try {
							
							if (isThisServer) {
								// The local restart runs on this thread and ends the loop, so it
								// must stay the final step.
								restartCommand.handle(context, restartCommandBean);
								break;
							}
							
							cm.invokeRemoteCommand(context, restartCommand, restartCommandBean, server);
							
							online = false;
							// With the default 300 seconds the deadline is now plus 300 000 ms,
							// and each pass sleeps 30 s before pinging, so about ten pings at
							// most. A timeout of 0 or less skips polling and reports the server as
							// timed out.
							final long timeout = System.currentTimeMillis()	+ (serverRestartTimeout * 1000);
							while (System.currentTimeMillis() < timeout && !online) {
								
								try {
									Thread.sleep(30000); //30 seconds between pings
								}
								catch(InterruptedException e){
									// Interrupting the worker ends it here, and the rest of the
									// list, including the local server, is not restarted.
									return;
								}
								
								try {
									// Polling always targets the original entry, not the startup
									// version pinged before the restart.
									cm.invokeRemoteCommand(context, pingCommand, pingCommandBean, tobeServer);
									online = true;
								}
								catch(BizException e) {
									//ignore exception but keep looping
								}
							}
							
							if (!online) {
								logger.warn("Restart Cluster command failed: Server timed out to restart: " + server.getServerName());
								//still attempt to restart the other servers
								continue;
							}
						}
						catch (BizException e) {
							// A failed remote or local restart call is only logged, and the loop
							// goes on with the next server.
							logger.error(e.getMessage(), e);
						}
					}
				}
			}
		};
		
		worker.start();
	}
}
