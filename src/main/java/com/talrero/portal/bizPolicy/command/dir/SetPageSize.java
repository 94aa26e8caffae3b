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
 * Registered under COMMAND_NAME in the user profile security realm; the axsrft property is set to
 * true on this state-changing command.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + SetPageSize.COMMAND_NAME, 
				"category:String=dir",
				"securityRealm:String=securityrealm.command.userprofile",
				"axsrft:Boolean=true"
				}, 
		immediate = true)
public class SetPageSize extends Command {
	public static final String COMMAND_NAME = "setPageSize";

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
	// START of SetPageSizeBean
	//
	public static class SetPageSizeBean extends CommandBean {

		private static final long serialVersionUID = 5733049977520607936L;

		protected IURI m_principalURI;
		protected int m_pageSize;
		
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
		 * @return the m_pageSize
		 */
		public int getPageSize() {
			return m_pageSize;
		}
		/**
		 * @param pageSize the m_pageSize to set
		 */
		public void setPageSize(int pageSize) {
			this.m_pageSize = pageSize;
		}

	}
	//
	// END of SetPageSizeBean
	//////////////////////////////////////////////////////////////////////////
	
		
	///////////////////////////////////////////////////////////////////////////////
	// Command methods
	//
	protected String getCommandBeanClassName() {
		return SetPageSizeBean.class.getName();
	}
	
	// The command has no result: handle always returns null and getReturnType reports void.
	@SuppressWarnings("rawtypes")
	public Class getReturnType() {
		return void.class;
	}
	
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// Throws ClassCastException if the bean is not a SetPageSizeBean. An unset page size
		// reaches the mechanics as 0, because int fields default to 0.
		SetPageSizeBean bean = (SetPageSizeBean) commandBean;
		this.setPageSize(context, bean.getPrincipalURI(), bean.getPageSize());
		return null;
	}
	//
	// End Command methods
	///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// setPageSize command methods
	//
	public void setPageSize(IContext context, IURI principalURI, int pageSize) throws BizException {
		// The access check must stay ahead of _setPageSize so that a rejected caller never changes
		// the profile.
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
			 * Set the page size in user profile.
			 */
			this._setPageSize(context, mechanics, principalURI, pageSize);
			
			/* 
			 * Fire events.
			 */
			this.fireEvents(context, mechanics, principalURI);
		}
		catch (PortalException pe)	{
			// Every PortalException, access failures included, comes back to the caller wrapped in
			// a BizException.
			throw new BizException(pe, "setPageSize");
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
		// With access traits off, no check is made and any user can change any principal's page
		// size.
		if (traits.hasAccess()) {
			// Access is checked for the current user against the target principal, which need not
			// be the current user.
			mech.checkAccess(context.getUserID(), principalURI);
		}
	}

	/**
	 * Set the page size in user profile.
	 * @param context
	 * @param mechanics
	 * @param principalURI
	 * @throws PortalException if anything goes wrong
	 */
	protected void _setPageSize(IContext context, IUserMechanics mechanics, IURI principalURI, int pageSize) throws PortalException {
		// The principal URI is cast to IThingID; a URI that is not one throws ClassCastException,
		// which is not a PortalException and so is not wrapped. The page size is passed on with no
		// range check here.
		mechanics.setPageSize((IThingID) principalURI, pageSize);
	}

	/**
	 * Fire events related to this service.
	 * 
	 * @param context the call context
	 * @param mechanics the user mechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IUserMechanics mechanics, IURI principalURI) throws PortalException {
		// Only the traits are read; the events branch is empty, so this method has no effect.
		ITraits traits = context.getTraits();
		
		// Fire events only when events traits enabled.
		if (traits.hasEvents()) {
			// No events are fired.
		}
	}
}
