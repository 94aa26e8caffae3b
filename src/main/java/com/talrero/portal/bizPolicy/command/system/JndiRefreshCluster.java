/*
 * Cluster command that reloads the JNDI provider URL through the cluster provider and, only when
 * that reload succeeds, rebuilds the JNDI connection, returning whether the reload succeeded.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = ICommand.class,
	property = {
		"name:String=jndiRefreshCluster",
		"category:String=system",
		"securityRealm:String=securityrealm.command.administrative",
		
		"axsrft:Boolean=true",
		
		"allowedResultSerializers:String=true"},
		immediate = true
)
public class JndiRefreshCluster extends Command{

	// Same value as the name property in the component registration; used to tag wrapped
	// exceptions.
	public static final String COMMAND_NAME = "jndiRefreshCluster";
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
	
	// The connection is recreated only after reloadJNDIProviderURL reports success, so a false
	// result means nothing was reconnected. If recreating fails, the InitializationException
	// becomes a BizException tagged with the command name, and the true reload result is not
	// returned.
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);		
        boolean success = cp.reloadJNDIProviderURL();
        if(success) {
        	try {
				cp.recreateJNDIConnection();
			} catch (InitializationException e) {
				throw new BizException(e, COMMAND_NAME);
			}
        }
		// Autoboxed to Boolean, which matches getReturnType.
		return success;
	}

	@Override
	protected String getCommandBeanClassName() {
		return null;
	}

	@Override
	public Class<?> getReturnType() {
		return Boolean.class;
	}
}
