package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as an OSGi command service under COMMAND_NAME in the dir category; immediate
 * activation means it is created as soon as the bundle's references are satisfied, not on first
 * lookup.
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=" + SearchDirectoryRefinedPaged.COMMAND_NAME,
		"category:String=dir",
		"securityRealm:String=securityrealm.command.directory"
	},
	immediate = true
)
public class SearchDirectoryRefinedPaged extends Command
{
	// Also used in the component's name property, so renaming it changes the name callers use to
	// look the command up.
	public static final String COMMAND_NAME = "searchDirectoryRefinedPaged";
	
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
	// START of SearchDirectoryRefinedPagedBean
	//
	public static class SearchDirectoryRefinedPagedBean extends CommandBean {
		private static final long serialVersionUID = 4816337097527366074L;
		protected IThingID m_dirServiceID;
		protected int m_type;
		protected ISearchQuery m_searchQuery;
		protected IPagingCookie m_pagingCookie;
		
		/**
		 * @return the m_dirServiceID
		 */
		public IThingID getDirServiceID() {
			return m_dirServiceID;
		}
		/**
		 * @param dirServiceID the m_dirServiceID to set
		 */
		public void setDirServiceID(IThingID dirServiceID) {
			this.m_dirServiceID = dirServiceID;
		}
		/**
		 * @return the m_type
		 */
		public int getType() {
			return m_type;
		}
		/**
		 * @param type the m_type to set
		 */
		public void setType(int type) {
			this.m_type = type;
		}
		/**
		 * @return the m_searchQuery
		 */
		public ISearchQuery getSearchQuery() {
			return m_searchQuery;
		}
		/**
		 * @param searchQuery the m_searchQuery to set
		 */
		public void setSearchQuery(ISearchQuery searchQuery) {
			this.m_searchQuery = searchQuery;
		}
		/**
		 * @return the m_pagingCookie
		 */
		public IPagingCookie getPagingCookie() {
			return m_pagingCookie;
		}
		/**
		 * @param pagingCookie the m_pagingCookie to set
		 */
		public void setPagingCookie(IPagingCookie pagingCookie) {
			this.m_pagingCookie = pagingCookie;
		}
	}
	//
	// END of SearchDirectoryRefinedPagedBean
	//////////////////////////////////////////////////////////////////////////
	
		
	///////////////////////////////////////////////////////////////////////////////
	// Command methods
	//
	protected String getCommandBeanClassName() {
		return SearchDirectoryRefinedPagedBean.class.getName();
	}
	
	// getReturnType is declared with the raw Class type, so the rawtypes warning is suppressed
	// here.
	@SuppressWarnings("rawtypes")
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
	 */
	public Class getReturnType() {
		return IDirPrincipalList.class;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
	 */
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// Throws ClassCastException if the bean is not a SearchDirectoryRefinedPagedBean;
		// getCommandBeanClassName names the bean class this cast expects.
		SearchDirectoryRefinedPagedBean bean = (SearchDirectoryRefinedPagedBean) commandBean;
		// Bean fields are passed through as they are, so a null ID, query or cookie, or a zero
		// type, reaches the mechanics unchanged.
		return this.searchDirectoryRefinedPaged(context, bean.getDirServiceID(), bean.getType(), bean.getSearchQuery(), bean.getPagingCookie());
	}
	//
	// End Command methods
	///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// searchDirectoryRefinedPaged command methods
	//
	public IDirPrincipalList searchDirectoryRefinedPaged(IContext context, IThingID dirServiceID, int type, ISearchQuery searchQuery, IPagingCookie pagingCookie)
			throws BizException {
		// Order matters: access is checked before the search runs, so a caller without access gets
		// no results and no events are fired.
		try	{
			/*
			 * Get the mechanics.
			 */
			IDirServiceMechanics mechanics = (IDirServiceMechanics)this.getMechanics(dirServiceID);

			/*
			 * Check access.
			 */
			this.checkAccess(context, mechanics, dirServiceID);

			/*
			 * Search the directory.
			 */
			IDirPrincipalList dirPrincipalList = this._searchDirectory(context, mechanics, dirServiceID, type, searchQuery, pagingCookie);
			
			/* 
			 * Fire events.
			 */
			this.fireEvents(context, mechanics, dirPrincipalList);
			
			return dirPrincipalList;
		}
		catch (PortalException pe)	{
			// Every PortalException, including PortalAccessException from the access check, is
			// rethrown as a BizException tagged with the command name.
			throw new BizException(pe, "searchDirectoryRefinedPaged");
		}
	}

	/**
	 * Check access to this service.
	 * 
	 * @param context the call context
	 * @param mech the dir service mechanic
	 * @param dirServiceID	the dir service id
	 * @throws PortalAccessException if current user does not have permission to access this service
	 * @throws PortalException if anything goes wrong
	 */
	protected void checkAccess(IContext context, IDirServiceMechanics mech, IThingID dirServiceID) throws PortalAccessException, PortalException {
		//* Check access only when access traits enabled. */
		ITraits traits = context.getTraits();
		// When the context's traits have access turned off, the check is skipped entirely and any
		// user may search this directory service.
		if (traits.hasAccess()) {
			mech.checkAccess(context.getUserID(), dirServiceID);
		}
	}

	/**
	 * Search the dir service.
	 * 
	 * @param context
	 * @param mechanics
	 * @param dirServiceID
	 * @param type
	 * @param searchQuery
	 * @param pagingCookie
	 * @return the list of search results
	 * @throws PortalException if anything goes wrong
	 */
	protected IDirPrincipalList _searchDirectory(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID, int type, ISearchQuery searchQuery, IPagingCookie pagingCookie)
	throws PortalException {
		// The paging cookie is handed on unchanged, so which page comes back is decided entirely
		// by the mechanics.
		return mechanics.search(dirServiceID, type, searchQuery, pagingCookie);
	}

	/**
	 * Fire events related to this service.
	 * 
	 * @param context the call context
	 * @param mechanics the dir service mechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IDirServiceMechanics mechanics, IDirPrincipalList dirPrincipalList) throws PortalException {
		// The traits are read, but the events branch below is empty, so nothing is fired whatever
		// hasEvents returns.
		ITraits traits = context.getTraits();
		
		// Fire events only when events traits enabled.
		if (traits.hasEvents()) {
			// No events are fired.
		}
	}
	
	/** 
	 * @return false since this command is not exposed as a web service.
	 */
	public boolean isWebServiceEnabled() throws PortalException {
		// Returning false keeps this command out of web service exposure.
		return false;
	}
}
