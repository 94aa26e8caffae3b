/*
 * Registers a restricted-realm command that does no work, so a successful call only confirms the
 * command was dispatched and returned. handle ignores the bean and returns null, matching the void
 * return type.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * A test command that does nothing and returns 
 */
@Component(service = {ICommand.class }, 
	property = {"name:String=" + TestConnection.COMMAND_NAME,
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true" 
	 }, 
	immediate = true)

public class TestConnection extends Command {

	public TestConnection() {
	}

	/** The command name. */
	public static final String COMMAND_NAME = "testconnection";
	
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
		return TestConnectionBean.class.getName();
	}

	public Class<?> getReturnType() {
		return void.class;
	}

	// The bean is a TestConnectionBean with no fields, so it carries no input and is never read.
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		
		testConnection(context);
		return null;
	}
	
	// Does nothing and throws nothing, so any failure a caller sees comes from the dispatch around
	// this method, not from the method itself.
	public void testConnection(IContext context)
	throws BizException {
		//no-op
	}
}
