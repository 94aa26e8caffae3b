/*
 * Asks a container's mechanics for a child name that is unique within that container, starting
 * from a requested name. handle unpacks the container ID and requested name from the bean and
 * passes them to execute, which returns the resulting String. A PortalException from the mechanics
 * is rethrown as a BizException tagged with COMMAND_NAME. Registration places the command in the
 * restricted realm under the "createUniqueName" name, the same value as COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = { "name:String=createUniqueName",
		"category:String=container", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)

public class CreateUniqueNameCommand extends Command {

	// Registered command name, also used to tag BizExceptions from execute.
	public static final String COMMAND_NAME = "createUniqueName";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	protected String getCommandBeanClassName() {
		return CreateUniqueNameCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return String.class;
	}

	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		CreateUniqueNameCommandBean bean = (CreateUniqueNameCommandBean) commandBean;
		return execute(context, bean.getResourceURI(), bean.getName());
	}

	public String execute(IContext context, IThingID resourceURI, String name) throws BizException {
		try {
			// The mechanics resolved for resourceURI are cast to container mechanics, so
			// resourceURI is expected to name a container; only PortalException is translated into
			// BizException here.
			IContainerMechanics m = (IContainerMechanics) getMechanics(resourceURI);
			return m.makeUniqueName(resourceURI, name);
		} catch (PortalException exp) {
			throw new BizException(exp, COMMAND_NAME);
		}
	}
}
