/*
 * Adds a web space for the calling user. It looks up the web-space mechanics through the mechanics
 * manager, asks it to add the given ID under an alias, then fires an added event if the context's
 * traits enable events. The class is registered as an OSGi command component. handle unpacks the
 * nested bean's ID and alias, and returns null to match the Void return type. Any PortalException
 * from the lookup, the add or the event is wrapped in a BizException tagged with the command name.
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
 * <code>ICommand</code> implementation for the add web space command ( <code>addWebSpace</code>).
 */
@Component(
		service = ICommand.class, 
		property = { 
				"name:String=" + AddWebSpace.COMMAND_NAME, 
				"category:String=webspace", 
				"securityRealm:String=securityrealm.command.administrative",
				"axsrft:Boolean=true"
		}, 
		immediate = true)
public class AddWebSpace extends Command {
	// Used both as the component's name property and as the tag on every BizException this command
	// throws.
	public static final String COMMAND_NAME = "addWebSpace";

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
		// handle casts its bean to this nested class, so a bean of any other type fails with a
		// ClassCastException.
		return AddWebSpaceBean.class.getName();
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
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext, ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		AddWebSpaceBean bean = (AddWebSpaceBean) commandBean;
		// Both bean values are passed on as stored; neither is checked for null here.
		addWebSpace(context, bean.getWebspaceID(), bean.getAlias());
		return null;
	}

	public void addWebSpace(IContext context, IThingID webspaceID, String alias) throws BizException {
		try {
			// The manager and the mechanics are looked up on each call, not held in a field.
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			// The cast assumes the "webspace" mechanics implement IWebSpaceMechanics; a
			// ClassCastException is not a PortalException, so it is not wrapped below.
			IWebSpaceMechanics wsm = (IWebSpaceMechanics) mm.getMechanics("webspace");
			wsm.addWebSpace(context.getUserID(), webspaceID, alias);
			// The event is fired only after addWebSpace returns normally; if the add throws, no
			// event is sent.
			if (context.getTraits().hasEvents()) {
				wsm.fireWebSpaceAddedEvent(context.getUserID(), webspaceID);
			}
		} catch (PortalException e) {
			// A failure in firing the event also ends here, so the caller can get a BizException
			// even though the web space was already added.
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * <code>ICommandBean</code> implementation for the <code>addWebSpace</code> command.
	 */
	public static class AddWebSpaceBean extends CommandBean {
		private static final long serialVersionUID = -5075189393261628664L;
		IThingID m_webspaceID;
		String m_alias;

		/**
		 * Returns the ID of the web space to add.
		 */
		public IThingID getWebspaceID() {
			return m_webspaceID;
		}

		/**
		 * Sets the ID of the web space to add.
		 */
		public void setWebspaceID(IThingID webspaceID) {
			m_webspaceID = webspaceID;
		}

		/**
		 * Returns the alias of the web space to add.
		 */
		public String getAlias() {
			return m_alias;
		}

		/**
		 * Sets the alias of the web space to add.
		 */
		public void setAlias(String alias) {
			m_alias = alias;
		}
	}
}
