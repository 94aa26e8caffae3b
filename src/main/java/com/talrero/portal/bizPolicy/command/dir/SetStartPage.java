package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered under COMMAND_NAME in the user profile security realm; axsrft is set to true on this
 * profile-changing command.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + SetStartPage.COMMAND_NAME, 
				"category:String=dir",
				"securityRealm:String=securityrealm.command.userprofile",
				"axsrft:Boolean=true"
				}, 
		immediate = true)
public class SetStartPage extends Command {
	public static final String COMMAND_NAME = "setStartPage";

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}
	//////////////////////////////////////////////////////////////////////////
	// START of SetStartPageBean
	//
	public static class SetStartPageBean extends CommandBean {

		private static final long serialVersionUID = -5004784466421170145L;
		protected IURI m_userURI;
		protected IURI m_resourceURI;
		
		/**
		 * @return the m_userURI
		 */
		public IURI getUserURI() {
			return m_userURI;
		}
		/**
		 * @param userURI the m_userURI to set
		 */
		public void setUserURI(IURI userURI) {
			this.m_userURI = userURI;
		}
		/**
		 * @return the m_resourceURI
		 */
		public IURI getResourceURI() {
			return m_resourceURI;
		}
		/**
		 * @param resourceURI the m_resourceURI to set
		 */
		public void setResourceURI(IURI resourceURI) {
			this.m_resourceURI = resourceURI;
		}
	}
	//
	// END of SetStartPageBean
	//////////////////////////////////////////////////////////////////////////
	
		
	///////////////////////////////////////////////////////////////////////////////
	// Command methods
	//
	protected String getCommandBeanClassName() {
		return SetStartPageBean.class.getName();
	}
	
	// The command has no result: handle always returns null and getReturnType reports void.
	@SuppressWarnings("rawtypes")
	public Class getReturnType() {
		return void.class;
	}
	
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// Throws ClassCastException if the bean is not a SetStartPageBean. The bean's userURI
		// becomes the principalURI argument of setStartPage.
		SetStartPageBean bean = (SetStartPageBean) commandBean;
		this.setStartPage(context, bean.getUserURI(), bean.getResourceURI());
		return null;
	}
	//
	// End Command methods
	///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// setStartPage command methods
	//
	public void setStartPage(IContext context, IURI principalURI, IURI resourceURI) throws BizException {
		// The access check comes before _setStartPage, so a refused caller leaves the start page
		// as it was.
		try	{
			/*
			 * Get the mechanics.
			 */
			IUserMechanics mechanics = (IUserMechanics) this.getMechanics("user");
			
			/*
			 * Check access.
			 */
			this.checkAccess(context, mechanics, principalURI);
			
			/*
			 * Set the start page in user profile.
			 */
			this._setStartPage(context, mechanics, principalURI, resourceURI);
			
			/* 
			 * Fire events.
			 */
			this.fireEvents(context, mechanics, principalURI);
		}
		catch (PortalException pe)	{
			// Every PortalException, including access denial, is rethrown as a BizException tagged
			// with the command name.
			throw new BizException(pe, "setStartPage");
		}
	}

	/**
	 * Check access to this service.
	 * 
	 * @param context the call context
	 * @param mech the user mechanics
	 * @param principalURI	the principal uri
	 * @throws PortalAccessException if current user does not have permission to access this service
	 * @throws PortalException if anything goes wrong
	 */
	protected void checkAccess(IContext context, IUserMechanics mech, IURI principalURI) throws PortalAccessException, PortalException {
		//* Check access only when access traits enabled. */
		ITraits traits = context.getTraits();
		// With access traits off, any caller can set any user's start page.
		if (traits.hasAccess()) {
			// Only access to the principal is checked, not access to the resource chosen as the
			// start page.
			mech.checkAccess(context.getUserID(), principalURI);
		}
	}

	/**
	 * Set the start page in user profile.
	 * @param context
	 * @param mechanics
	 * @param principalURI
	 * @throws PortalException if anything goes wrong
	 */
	protected void _setStartPage(IContext context, IUserMechanics mechanics, IURI principalURI, IURI resourceURI) throws PortalException {
		// Both URIs must also be IThingID instances; otherwise the cast throws ClassCastException,
		// which is not wrapped as a BizException.
		mechanics.setUserStartPage((IThingID) principalURI, (IThingID) resourceURI);
	}

	/**
	 * Fire events related to this service.
	 * 
	 * @param context the call context
	 * @param mechanics the user mechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IUserMechanics mechanics, IURI principalURI) throws PortalException {
		// The traits are read, but the events branch is empty, so this method has no effect.
		ITraits traits = context.getTraits();
		
		// Fire events only when events traits enabled.
		if (traits.hasEvents()) {
			// No events are fired.
		}
	}
}
