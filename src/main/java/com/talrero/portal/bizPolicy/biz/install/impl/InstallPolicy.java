/*
 * Exposes install, uninstall, folder install, supported-type and deploy-sync operations as an OSGi
 * business policy. Each operation fetches a command by name with getCommand and delegates to it.
 * On activation, init registers the policy as a synchronous listener for component deployment
 * events, and shutdown removes it. onSynchronousEvent replays deployments from other cluster nodes
 * on this node. It writes the event's package bytes, or the contents of its source location, to a
 * temporary file, runs the install or uninstall command on that file, and then deletes the
 * temporary copy.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.command.install.GetSupportedComponentTypes;
import com.talrero.portal.bizPolicy.command.install.InstallBootstrapComponentsWithDependencies;
import com.talrero.portal.bizPolicy.command.install.InstallComponent;
import com.talrero.portal.bizPolicy.command.install.InstallComponents;
import com.talrero.portal.bizPolicy.command.install.SyncDeployFolder;
import com.talrero.portal.bizPolicy.command.install.UninstallComponent;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.install.IComponentDeploymentEvent;
import com.talrero.portal.mech.install.InstallationWarningException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * immediate=true activates the component as soon as its references are satisfied rather than on
 * first lookup. It is published under both the install-specific and the generic policy interface,
 * with name and category both set to "install".
 */
@Component(service = {IInstallPolicy.class, IBizPolicy.class},
           property = {"name:String=install", "category:String=install" },
           immediate = true)
public class InstallPolicy extends BizPolicy implements IInstallPolicy, IComponentDeploymentEvent.ISynchronousListener {

	// logger initialization
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    
    // The bind method only logs, but the mandatory reference (the Declarative Services default)
    // keeps activation waiting until an IEventContainerSupport service is available.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
    }
        

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if(logger.isInfoEnabled()) logger.info("Activating service");        
        // Wraps the Declarative Services configuration map in component data so that activation
        // can reuse the same init path that BizPolicy defines.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }
    
    @Override
    @Deactivate
    protected void deactivate() {
        if(logger.isInfoEnabled()) logger.info("Deactivating service");
        shutdown();
    }

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.impl.BizPolicy#init(com.talrero.portal.system.IComponentData, java.lang.String)
	 */
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);

		// The listener is added only after super.init has finished, so a deployment event cannot
		// reach a policy whose base initialisation is incomplete.
		IComponentDeploymentEvent.SynchronousListeners.add(this);

	}

	@Override
	public void shutdown() {
		// The listener is removed before super.shutdown, so no event is dispatched into a policy
		// whose base has already shut down.
		IComponentDeploymentEvent.SynchronousListeners.remove(this);

		super.shutdown();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#installComponent(com.talrero.portal.bizPolicy.IContext, java.lang.String)
	 */
	@Override
	public IURI installComponent(IContext context, String componentLocation)
		throws BizException {
		// The two-argument form always registers the component; use the three-argument overload
		// with register=false to skip registration.
		return installComponent(context, componentLocation, true);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#installComponent(com.talrero.portal.bizPolicy.IContext, java.lang.String, boolean)
	 */
	@Override
	public IURI installComponent(
		IContext context,
		String componentLocation,
		boolean register)
		throws BizException {
		// The command is looked up by name on every call and cast. If something other than an
		// InstallComponent is registered under "installComponent", the call fails with a
		// ClassCastException.
		InstallComponent installComponent =
			(InstallComponent) getCommand(context, "installComponent");
		return installComponent.installComponent(context, componentLocation, register);
	}

	// This overload passes an int flag set instead of the register boolean, and the command
	// interprets the flags.
	public IURI installComponent(
		IContext context,
		String componentLocation,
		int flags)
		throws BizException {
		InstallComponent installComponent =
			(InstallComponent) getCommand(context, "installComponent");
		return installComponent.installComponent(context, componentLocation, flags);
	}

	// Uninstalls by component URI, always with unregister set to true.
	public void uninstallComponent(IContext context, IURI componentUri)
		throws BizException {
		uninstallComponent(context, componentUri, true);
	}

	public void uninstallComponent(
		IContext context,
		IURI componentUri,
		boolean unregister)
		throws BizException {
		UninstallComponent uninstallComponent =
			(UninstallComponent) getCommand(context, "uninstallComponent");
		uninstallComponent.uninstallComponent(context, componentUri, unregister);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#uninstallComponent(com.talrero.portal.bizPolicy.IContext, java.lang.String)
	 */
	@Override
	public void uninstallComponent(IContext context, String componentLocation)
		throws BizException {
		// Uninstalls by location string, always with unregister set to true.
		uninstallComponent(context, componentLocation, true);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#uninstallComponent(com.talrero.portal.bizPolicy.IContext, java.lang.String, boolean)
	 */
	@Override
	public void uninstallComponent(
		IContext context,
		String componentLocation,
		boolean unregister)
		throws BizException {
		UninstallComponent uninstallComponent =
			(UninstallComponent) getCommand(context, "uninstallComponent");
		uninstallComponent.uninstallComponent(context, componentLocation, unregister);
	}

	// Installs the components found under a folder location in one command call.
	public void installComponents(IContext context, String componentsFolderLocation)
		throws BizException {
		InstallComponents installComponents =
			(InstallComponents) getCommand(context, "installComponents");
		installComponents.installComponents(context, componentsFolderLocation);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#getSupportedComponentTypes(com.talrero.portal.bizPolicy.IContext)
	 */
	@Override
	public String[] getSupportedComponentTypes(IContext context)
		throws BizException {
		GetSupportedComponentTypes command =
			(GetSupportedComponentTypes) getCommand(
				context,
				"getSupportedComponentTypes");
		return command.getSupportedComponentTypes(context);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#syncDeployFolder(com.talrero.portal.bizPolicy.IContext, boolean)
	 */
	@Override
	public void syncDeployFolder(IContext context, boolean flushCache)
		throws BizException {
		// The command name "syncDeploy" differs from the method name. getWebServiceCommands and
		// SyncDeployService use the same name, so a rename must change all three.
		SyncDeployFolder syncDeployFolder =
			(SyncDeployFolder)getCommand(context, "syncDeploy");
	
		// Passes null as the second argument and forwards the caller's flushCache flag unchanged.
		syncDeployFolder.syncDeployFolder(context, null, flushCache);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.biz.install.IInstallPolicy#installBootstrapComponentsWithDependencies(com.talrero.portal.bizPolicy.IContext, java.lang.String)
	 */
	@Override
	public void installBootstrapComponentsWithDependencies(
		IContext context,
		String components)
		throws BizException {
		InstallBootstrapComponentsWithDependencies command =
			(InstallBootstrapComponentsWithDependencies) getCommand(
				context,
				"installBootstrapComponentsWithDependencies");
		command.installBootstrapComponentsWithDependencies(
			context,
			components);
	}

	@Override
	public Collection getWebServiceCommands(IContext context)
		throws PortalException {
		// Adds the six install commands to the base list, under the same names the delegate
		// methods use.
		Collection commands = super.getWebServiceCommands(context);
		// install
		commands.add(getCommand(context, "installComponent"));
		commands.add(getCommand(context, "uninstallComponent"));
		commands.add(getCommand(context, "installComponents"));
		commands.add(getCommand(context, "getSupportedComponentTypes"));
		commands.add(getCommand(context, "syncDeploy"));
		commands.add(
			getCommand(context, "installBootstrapComponentsWithDependencies"));
		return commands;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.event.install.IComponentDeploymentEvent.ISynchronousListener#onSynchronousEvent(com.talrero.portal.event.install.IComponentDeploymentEvent)
	 */
	public void onSynchronousEvent(IComponentDeploymentEvent ev) {
		// state 3: system ready
		if (ev.isLocalEvent() || PortalSystem.getState() != 3 ||
			(ev.getComponentDeployablePackage() == null && ev.getComponentSourceLocation() == null))
		{
			// Only remote events are replayed, and only once PortalSystem reports state 3. An
			// event that carries neither package bytes nor a source location has nothing to copy,
			// so it is ignored.
			return;
		}

		// replicate remote deployments only in a symmetrical cluster
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
		// A remote deployment is copied to this node only when the cluster provider reports
		// symmetrical deployment. Otherwise each node keeps its own set of components.
		if (!cp.isDeploymentSymmetrical())
			return;
			
		try
		{
			// The acquired context is used for both the command lookup and the command call.
			IContext context = ContextFactory.acquireContext(true);
			// The temporary file is created outside the inner try. If creating it fails, the outer
			// catch only logs the failure, and there is no temporary copy to remove.
			String componentLocation = createTempComponentFile(ev);

			try
			{
				// action 0: install, action 1: uninstall
				if (ev.getAction() == 0)
				{
					InstallComponent installComponent = (InstallComponent)getCommand(context, "installComponent"); 
					// Uses the four-argument overload with true and false, which differs from the
					// public installComponent paths. An action other than 0 or 1 runs no command,
					// but the temporary copy is still removed.
					installComponent.installComponent(context, componentLocation, true, false);
				}
				else if (ev.getAction() == 1)
				{
					UninstallComponent uninstallComponent = (UninstallComponent)getCommand(context, "uninstallComponent"); 
					uninstallComponent.uninstallComponent(context, componentLocation, true, false);
				}
			}
			catch (BizException e)
			{
				// An InstallationWarningException counts as success and returns quietly. Any other
				// BizException is rethrown to the outer catch, so a failure is never passed back
				// to whoever fired the event.
				if (e.getTargetException() instanceof InstallationWarningException)
					return;
				throw e;
			}
			finally
			{
				// Runs after success, after the warning return and after a rethrow, so the
				// temporary file is removed in every case once it exists.
				FileUtil.removeTempCopy(componentLocation);
			}
		}
		catch (Throwable e)
		{
			// Catches Throwable, including errors, and logs it only when debug logging is enabled.
			// At other levels a failed replication leaves no log entry.
			if (logger.isDebugEnabled()) logger.debug(e.getMessage(), e);
		}
	}
	
	/**
	 * Creates a temporary persistent file with the package data.
	 * @param ev IComponentDeploymentEvent
	 * @return Path to the created temporary file
	 * @throws IOException  
	 */
	private String createTempComponentFile(IComponentDeploymentEvent ev) throws IOException
	{
		// Puts the file in a fresh temporary directory under the last segment of the component
		// name. For example, a name ending in "portlets/foo.war" becomes "<tempdir>/foo.war",
		// which keeps the original file name.
		String componentLocation = PathUtil.appendPath(FileUtil.createTempDirectory(),
			PathUtil.getLastPathSegment(ev.getComponentName()));

		OutputStream os = FileUtil.getPersistentStream(componentLocation);
		// When an event carries both package bytes and a source location, the bytes are used.
		if (ev.getComponentDeployablePackage() != null)
			FileUtil.copyStream(new ByteArrayInputStream(ev.getComponentDeployablePackage()), os);
		else if (ev.getComponentSourceLocation() != null)
			FileUtil.copyStream(FileUtil.getInputStream(ev.getComponentSourceLocation()), os); 
		// Closing the stream finishes writing the file before its path is handed to the install or
		// uninstall command.
		os.close();

		return componentLocation;
	}
	
}
