package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.rtl.io.ExtensionFilter;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to install all components found in a specific folder.  The components must be of a type that is
 * supported the install policy.  If the component is not of a supported type, then it will be ignored
 * and not installed.
 */
@Component(
	service = ICommand.class,
	property = {
			"name:String=installComponents",
			"category:String=install",
			"securityRealm:String=securityrealm.command.development",
			"axsrft:Boolean=true"
	},
	immediate = true
)
public class InstallComponents  extends SyncDeployFolder
{
	// The logger is named after the runtime class, so a subclass logs under its own name.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Name of this command.
	 */
	public static final String INSTALL_COMPONENTS = "installComponents";


	// The target filter binds only the stream locator registered for the deploy:/ protocol. These
	// overrides add the component annotations; the binding itself is done in SyncDeployFolder.
	@Reference(
			target="(protocol=deploy:/)"
		)
	@Override
	protected void bindDeployStreamLocator(IStreamLocator deployStreamLocator)
	{
		super.bindDeployStreamLocator (deployStreamLocator);
	}
	
	
	@Reference
	@Override
	protected void bindClusterLockingService(IClusterLockingService lockingservice) {
		super.bindClusterLockingService(lockingservice);
	}
	
	@Activate
	@Override protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Deactivate
	@Override protected void deactivate()
	{
		super.deactivate();
	}


	/**
	 * The context's user is used to determine if the user has sufficient permissions
	 * to perform the installation.
	 *
	 */
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// Just cast to the command bean.
		InstallBean installBean = (InstallBean) commandBean;

		// Delegate to the appropriate command method.
		installComponents(context, installBean.getComponentLocation());

		// The command has no result, so callers always get null.
		return (null);
	}


	/**
	 *
	 * Installs all of the components found in the specified folder by copying them to the deploy location.
	 * Only those components that are installable by the install policy are copied, all others will be ignored.
	 *
	 * @param context
	 * @param componentsFolderLocation folder location containing the components to be installed
	 * @throws BizException
	 */
	public void installComponents(IContext context, String componentsFolderLocation) throws BizException
	{
		try
		{
			String sourcePath;
			// The location is resolved to a real file path first. A resolution failure reports
			// POP.002.0023 with the location as given; a resolved path that is not a directory
			// reports POP.002.0022 with the resolved path.
			try
			{ sourcePath = FileUtil.getRealLocation(componentsFolderLocation); }
			catch (IOException ioe)
			{ throw new PortalIOException(BizPolicy.class, "POP.002.0023", new Object[] {componentsFolderLocation}); }
			File dir = new File(sourcePath);
			if (!dir.isDirectory())
				throw new PortalIOException(BizPolicy.class, "POP.002.0022", new Object[] {sourcePath});

			// Retrieve the file types for the installable components.
			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			// The cast assumes the "install" policy implements IInstallPolicy. A
			// ClassCastException is wrapped by the outer catch like any other failure.
			IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getBizPolicy("install");
			// The supported types come from the context, so the files copied can differ from one
			// caller to another.
			String[] types = installPolicy.getSupportedComponentTypes(context);

			// Filter the file names based on the supported types.
			String[] componentNames = dir.list(new ExtensionFilter(types));

			// Copy each of the components.
			for (int i = 0; i < componentNames.length; i++)
			{
				// A failed copy is only logged and the loop moves on. One bad file does not stop
				// the rest, and the command still completes normally.
				try
				{
					// Copy the component from the specified folder into the deploy location.
					FileUtil.copyContent(PathUtil.appendPath(sourcePath, componentNames[i]),
							"deploy:/" + componentNames[i]);
				}
				catch (IOException e)
				{
					logger.error(e.getMessage(), e);
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including the PortalIOExceptions thrown above and runtime exceptions,
			// reaches the caller as a BizException under this command's name.
			throw new BizException(e, getComponentName());
		}
	}
}
