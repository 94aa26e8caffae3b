/*
 * Returns the name of a web space by asking the web-space mechanics for the name stored under a
 * given ID. The class is registered as an OSGi command component whose handle casts the bean to
 * the nested GetWebSpaceNameBean and passes on its ID. Unlike the add and remove commands, it uses
 * neither the user ID nor the context's traits, and it fires no event. A PortalException from the
 * lookup is wrapped in a BizException carrying the command name.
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
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <code>ICommand</code> implementation for the get web space name command ( <code>getWebSpaceName</code>).
 */
@Component(
		service = ICommand.class, 
		property = { 
				"name:String=" + GetWebSpaceName.COMMAND_NAME, 
				"category:String=webspace", 
				"securityRealm:String=securityrealm.command.administrative" 
		}, 
		immediate = true)
public class GetWebSpaceName extends Command {
	// Serves as the component's name property and as the tag on the wrapped exceptions.
	public static final String COMMAND_NAME = "getWebSpaceName";

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#activate(Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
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
		// The bean handed to handle must be of this nested type, or the cast there throws a
		// ClassCastException.
		return GetWebSpaceNameBean.class.getName();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		// Matches the String that getWebSpaceName returns.
		return String.class;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext, ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		GetWebSpaceNameBean bean = (GetWebSpaceNameBean) commandBean;
		// The ID is passed on without a null check; how a null or unknown ID is treated is left to
		// the mechanics.
		return getWebSpaceName(context, bean.getWebspaceID());
	}

	public String getWebSpaceName(IContext context, IThingID webspaceID) throws BizException {
		try {
			// The mechanics are looked up on each call rather than kept in a field.
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IWebSpaceMechanics wsm = (IWebSpaceMechanics) mm.getMechanics("webspace");
			// The result is returned as the mechanics give it, so a null name passes straight
			// through to the caller.
			return wsm.getWebSpaceName(webspaceID);
		} catch (PortalException e) {
			// Only PortalException is caught, so a failed cast of the mechanics reaches the caller
			// unwrapped.
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * <code>ICommandBean</code> implementation for the <code>getWebSpaceName</code> command.
	 */
	public static class GetWebSpaceNameBean extends CommandBean {
		private static final long serialVersionUID = -1387448052533186861L;
		/**
		 * Package-private field; it has no default and stays null until setWebspaceID is called.
		 */
		IThingID m_webspaceID;

		/**
		 * Returns the ID of the web space to get the name of.
		 */
		public IThingID getWebspaceID() {
			return m_webspaceID;
		}

		/**
		 * Sets the ID of the web space to get the name of.
		 */
		public void setWebspaceID(IThingID webspaceID) {
			m_webspaceID = webspaceID;
		}
	}
}
