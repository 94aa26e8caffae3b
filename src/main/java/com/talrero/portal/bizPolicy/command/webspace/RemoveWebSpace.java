/*
 * Removes a web space on behalf of the calling user. It looks up the web-space mechanics, asks it
 * to remove the given ID, and then fires a removed event if the context's traits enable events.
 * The class is registered as an OSGi command component. handle casts its bean to the nested
 * RemoveWebSpaceBean, passes on the ID and returns null to match the Void return type. Any
 * PortalException from the lookup, the removal or the event is wrapped in a BizException that
 * carries the command name.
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
 * <code>ICommand</code> implementation for the remove web space command ( <code>removeWebSpace</code>).
 */
@Component(
		service = ICommand.class, 
		property = {
				"name:String=" + RemoveWebSpace.COMMAND_NAME, 
				"category:String=webspace", 
				"securityRealm:String=securityrealm.command.administrative",
				"axsrft:Boolean=true"
		}, 
		immediate = true)
public class RemoveWebSpace extends Command {
	// Used as the component's name property and as the tag on every BizException thrown here.
	public static final String COMMAND_NAME = "removeWebSpace";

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
		// handle casts to this nested type, so a bean of any other class fails with a
		// ClassCastException.
		return RemoveWebSpaceBean.class.getName();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		// The command yields no value, and handle always returns null.
		return Void.class;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext,ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		RemoveWebSpaceBean bean = (RemoveWebSpaceBean) commandBean;
		// The ID is passed on as stored in the bean, with no null check at this level.
		removeWebSpace(context, bean.getWebspaceID());
		return null;
	}

	public void removeWebSpace(IContext context, IThingID webspaceID) throws BizException {
		try {
			// The manager and the mechanics are looked up on each call, not held in a field.
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IWebSpaceMechanics wsm = (IWebSpaceMechanics) mm.getMechanics("webspace");
			wsm.removeWebSpace(context.getUserID(), webspaceID);
			// The event fires only after removeWebSpace has returned normally, so a failed removal
			// sends no event.
			if (context.getTraits().hasEvents()) {
				wsm.fireWebSpaceRemovedEvent(context.getUserID(), webspaceID);
			}
		} catch (PortalException e) {
			// An event failure also lands here, so the caller can receive a BizException even
			// though the web space was already removed.
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * <code>ICommandBean</code> implementation for the <code>removeWebSpace</code> command.
	 */
	public static class RemoveWebSpaceBean extends CommandBean {
		private static final long serialVersionUID = 4247541719235865352L;
		/**
		 * Package-private field; it stays null until setWebspaceID is called.
		 */
		IThingID m_webspaceID;

		/**
		 * Returns the ID of the web space to remove.
		 */
		public IThingID getWebspaceID() {
			return m_webspaceID;
		}

		/**
		 * Sets the ID of the web space to remove.
		 */
		public void setWebspaceID(IThingID webspaceID) {
			m_webspaceID = webspaceID;
		}
	}
}
