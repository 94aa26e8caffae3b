package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.event.system.ILoggingConfigEvent;
import com.talrero.portal.event.system.impl.LoggingConfigEvent;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This command is responsible to trigger the event to reload the log configuration
 *
 */

@Component(
	service = ICommand.class,
	property = {
		"name:String=ReloadLogConfig",
		"category:String=system",
		
		// set permission that is required to execute this command; it's a POLICY permission entity
		"securityRealm:String=securityrealm.command.restricted",
		
		"allowedResultSerializers:String=text,true"},
		immediate = true
)
public class ReloadLogConfig extends Command {
	

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talrero.portal.bizPolicy.service.AbstractComponent#activate(java
	 * .util.Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#deactivate()
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// The bean has no fields because the command takes no input.
	public static class ReloadLogConfigBean extends CommandBean {

		private static final long serialVersionUID = 6213616305947245433L;

	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	protected String getCommandBeanClassName() {
		return ReloadLogConfigBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return void.class;
	}
	
	// This always returns null, in line with the void return type.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		reloadLogConfig(context);
		return null;
	}

	/**
	 * Is responsible to fire the log config event
	 * @param context
	 * @throws BizException
	 */
	public void reloadLogConfig(IContext context) throws BizException {
		// The event records the user who triggered the reload; the reload itself happens in
		// whatever handles the raised event.
		ILoggingConfigEvent logConfigEvent = new LoggingConfigEvent(context.getUserID());
		logConfigEvent.raise();
	}
}
