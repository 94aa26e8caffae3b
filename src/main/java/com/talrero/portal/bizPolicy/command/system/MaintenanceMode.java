/*
 * Administrative command that switches the local cluster server into or out of maintenance mode.
 * handle casts the incoming bean to MaintenanceBean and passes its mode flag, reason and temporary
 * flag to setMaintenance. setMaintenance looks up the cluster provider and its server and forwards
 * the call there, and the command itself returns nothing.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	service = ICommand.class,
	property = {
		"name:String=maintenancemode",
		"category:String=system",
		
		// set permission that is required to execute this command; it's a POLICY permission entity
		"securityRealm:String=securityrealm.command.administrative",
		
		"axsrft:Boolean=true",
		
		"allowedResultSerializers:String=text,plain-json,true"},
		immediate = true
)
public class MaintenanceMode extends Command{
	
	public static final String MAINTENANCE_MODE_COMMAND_NAME = "maintenanceMode";
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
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
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		MaintenanceBean commandBean2 = (MaintenanceBean) commandBean;
		// The command always returns null; a failure to set maintenance mode is logged and
		// thrown to the caller.
		setMaintenance(commandBean2.isMaintenanceMode(), commandBean2.getReason(), commandBean2.isTemporary());
		return null;
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return MaintenanceBean.class.getName();
	}

	// Declared void to match handle, which always returns null.
	@Override
	public Class<?> getReturnType() {
		return void.class;
	}

	// Does nothing when no cluster provider or no server is available, so the command then
	// completes without changing any state.
	private void setMaintenance(boolean isMaintenanceMode, String reason, boolean isTemporary) throws BizException {
		IClusterProvider  clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		if(clusterProvider != null) {
			IServer server = clusterProvider.getServer();
			if(server != null) {
				try {
					// A null or empty reason is replaced by the localized default message from the
					// Ui resources before the call, so callers may omit the reason.
					if (StringTools.isEmpty(reason)) {
						reason = PortalSystem.localizeMessage(Ui.class, "mws.maitenance.paused.mode", null, false);
					}
					server.setMaintenanceMode(isMaintenanceMode, reason, isTemporary);
				} catch (PortalException e) {
					logger.error(e.getMessage(), e);
					throw new BizException(e, getComponentName());
				}
			}
		}
	}
}
