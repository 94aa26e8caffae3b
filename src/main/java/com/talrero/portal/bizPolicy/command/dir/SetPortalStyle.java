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
				"name:String=" + SetPortalStyle.COMMAND_NAME, 
				"category:String=dir",
				"securityRealm:String=securityrealm.command.userprofile",
				"axsrft:Boolean=true"
				}, 
		immediate = true)
public class SetPortalStyle extends Command {
	public static final String COMMAND_NAME = "setPortalStyle";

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
	// START of SetPortalStyleBean
	//
	public static class SetPortalStyleBean extends CommandBean {
		private static final long serialVersionUID = 961681844920806768L;
		protected IURI m_principalURI;
		protected IURI m_resourceURI;
		
		/**
		 * @return the m_principalURI
		 */
		public IURI getPrincipalURI() {
			return m_principalURI;
		}
		/**
		 * @param principalURI the m_principalURI to set
		 */
		public void setPrincipalURI(IURI principalURI) {
			this.m_principalURI = principalURI;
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
	// END of SetPortalStyleBean
	//////////////////////////////////////////////////////////////////////////
	
		
	///////////////////////////////////////////////////////////////////////////////
	// Command methods
	//
	protected String getCommandBeanClassName() {
		return SetPortalStyleBean.class.getName();
	}
	
	// The command has no result: handle always returns null and getReturnType reports void.
	@SuppressWarnings("rawtypes")
	public Class getReturnType() {
		return void.class;
	}
	
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// Throws ClassCastException if the bean is not a SetPortalStyleBean; both URIs are passed
		// on even if null.
		SetPortalStyleBean bean = (SetPortalStyleBean) commandBean;
		this.setPortalStyle(context, bean.getPrincipalURI(), bean.getResourceURI());
		return null;
	}
	//
	// End Command methods
	///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// setPortalStyle command methods
	//
	public void setPortalStyle(IContext context, IURI principalURI, IURI resourceURI) throws BizException {
		// The access check comes before _setPortalStyle, so the skin is changed only after the
		// check passes or is skipped.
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
			 * Set the portal style in user profile.
			 */
			this._setPortalStyle(context, mechanics, principalURI, resourceURI);
			
			/* 
			 * Fire events.
			 */
			this.fireEvents(context, mechanics, principalURI);
		}
		catch (PortalException pe)	{
			// Any PortalException from the lookup, the access check or the update comes back as a
			// BizException named after this command.
			throw new BizException(pe, "setPortalStyle");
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
		// With access traits off, any caller can set any principal's style.
		if (traits.hasAccess()) {
			// Only the principal is checked; access to resourceURI is not checked here.
			mech.checkAccess(context.getUserID(), principalURI);
		}
	}

	/**
	 * Set the style in user profile.
	 * @param context
	 * @param mechanics
	 * @param principalURI
	 * @throws PortalException if anything goes wrong
	 */
	protected void _setPortalStyle(IContext context, IUserMechanics mechanics, IURI principalURI, IURI resourceURI) throws PortalException {
		// Both URIs are cast to IThingID, so a URI of another kind fails with ClassCastException
		// rather than a BizException. The resource URI is stored as the user's skin.
		mechanics.setUserSkin((IThingID) principalURI, (IThingID) resourceURI);
	}

	/**
	 * Fire events related to this service.
	 * 
	 * @param context the call context
	 * @param mechanics the user mechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IUserMechanics mechanics, IURI principalURI) throws PortalException {
		// The traits are read, but no event is fired in either branch.
		ITraits traits = context.getTraits();
		
		// Fire events only when events traits enabled.
		if (traits.hasEvents()) {
			// No events are fired.
		}
	}
}
