/*
 * Lists the web spaces visible to the calling user by passing the context's user ID to the
 * web-space mechanics and returning the list view it builds. The class is registered as an OSGi
 * command component. Its bean carries no fields, and handle ignores the bean completely. A
 * PortalException from the lookup or the listing is wrapped in a BizException that carries the
 * command name.
 */
package com.talrero.portal.bizPolicy.command.webspace;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.webspace.IWebSpaceMechanics;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <code>ICommand</code> implementation for the list web spaces command ( <code>listWebSpaces</code>).
 */
@Component(
		service = ICommand.class, 
		property = {
				"name:String=" + ListWebSpaces.COMMAND_NAME, 
				"category:String=webspace", 
				"securityRealm:String=securityrealm.command.administrative" 
		}, 
		immediate = true)
public class ListWebSpaces extends Command {
	// Used as the component's name property and as the tag on the wrapped exceptions.
	public static final String COMMAND_NAME = "listWebSpaces";

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#activate(Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config)throws InitializationException {
		super.activate(config);
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#deactivate()
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	@Override
	protected String getCommandBeanClassName() {
		// The bean class has no properties, so any instance of it gives the same listing.
		return ListWebSpacesBean.class.getName();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		// The raw IListView class is returned because the element type IView is lost at runtime.
		return IListView.class;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext, ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The bean is never read or cast, so a bean of any type, or null, gives the same result.
		return listWebSpaces(context);
	}

	public IListView<IView> listWebSpaces(IContext context) throws BizException {
		try {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			// The mechanics are looked up on each call; a failed cast raises a ClassCastException,
			// which is not wrapped below.
			IWebSpaceMechanics wsm = (IWebSpaceMechanics) mm.getMechanics("webspace");
			// The user ID from the context selects what is listed, and the result comes back
			// exactly as the mechanics produce it.
			return wsm.listWebSpaces(context.getUserID());
		} catch (PortalException e) {
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * <code>ICommandBean</code> implementation for the <code>listWebSpaces</code> command.
	 */
	public static class ListWebSpacesBean extends CommandBean {
		/**
		 * The class has no fields of its own.
		 */
		private static final long serialVersionUID = 3263316387143187329L;
	}
}
