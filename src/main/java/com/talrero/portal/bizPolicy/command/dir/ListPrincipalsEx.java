/*
 * Lists the principals of one directory service for a given type, paging with a paging cookie
 * instead of fixed start/end bounds. listPrincipalsEx looks up the mechanics by the service ID and
 * checks the caller's access when the traits require it. It creates a paging cookie if none was
 * supplied, fetches the page through _listPrincipals, runs fireEvents and returns it. Any
 * PortalException is rethrown as a BizException named after the command.
 */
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
 * In the directory command security realm like listPrincipals, but under its own name
 * listPrincipalsEx.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + ListPrincipalsEx.COMMAND_NAME,
				"category:String=dir",
				"securityRealm:String=securityrealm.command.directory"
		},
		immediate = true
)
public class ListPrincipalsEx extends Command
{
	public static final String COMMAND_NAME = "listPrincipalsEx";

	public ListPrincipalsEx()
	{
	}

	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// --------------------------------------------------
	// Command Bean
	// --------------------------------------------------
	public static class ListPrincipalsExBean extends CommandBean
	{
		private static final long serialVersionUID = 226754866188946912L;

		protected IThingID m_dirServiceID;
		protected int m_type;
		/**
		 * Cookie carrying paging state between calls; if left null, listPrincipalsEx builds one
		 * before listing.
		 */
		protected IPagingCookie m_pagingCookie;

		public ListPrincipalsExBean()
		{
		}

		public IThingID getDirServiceID()
		{
			return m_dirServiceID;
		}

		public void setDirServiceID(IThingID dirServiceID)
		{
			m_dirServiceID = dirServiceID;
		}

		public int getType()
		{
			return m_type;
		}

		public void setType(int type)
		{
			m_type = type;
		}

		public IPagingCookie getPagingCookie()
		{
			return m_pagingCookie;
		}

		public void setPagingCookie(IPagingCookie pagingCookie)
		{
			m_pagingCookie = pagingCookie;
		}


	};	// ListPrincipalsExBean

	// --------------------------------------------------
	// Command Implementation
	// --------------------------------------------------
	@Override
	protected String getCommandBeanClassName()
	{
		return ListPrincipalsExBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return IDirPrincipalList.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		ListPrincipalsExBean bean = (ListPrincipalsExBean)commandBean;

		return listPrincipalsEx(context, bean.getDirServiceID(), bean.getType(), bean.getPagingCookie());
	}

	public IDirPrincipalList listPrincipalsEx(
		IContext context,
		IThingID dirServiceID,
		int type,
		IPagingCookie pagingCookie
		)
		throws BizException
	{
		try
		{
			// Mechanics are resolved from the directory service ID, so the same service's
			// mechanics check access, build the cookie and list.
			IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics(dirServiceID);

			// --- Check access ---
			checkAccess(context, mechanics, dirServiceID);

			// --- Prepare the paging cookie (if necessary) ---
			if (pagingCookie == null)
			{
				// A missing cookie is replaced by one for this service and the calling user, in
				// ascending order, with the other arguments left null or zero; a supplied cookie
				// is used as is.
				pagingCookie = mechanics.createPagingCookie(dirServiceID, context.getUserID(), null, 0, 0, "ascending", null);
			}

			IDirPrincipalList dirPrincipalList = _listPrincipals(context, mechanics, dirServiceID, type, pagingCookie);

			// --- Fire events ---
			fireEvents(context, mechanics, dirPrincipalList);

			return dirPrincipalList;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}


	protected void checkAccess(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID)
		throws PortalAccessException, PortalException
	{
		ITraits traits = context.getTraits();
		// When the traits disable access checking, no check is made and the listing proceeds.
		if (traits.hasAccess())
		{
			mechanics.checkAccess(context.getUserID(), dirServiceID);
		}
	}

	protected IDirPrincipalList _listPrincipals(
		IContext context,
		IDirServiceMechanics mechanics,
		IThingID dirServiceID,
		int type,
		IPagingCookie pagingCookie
		)
		throws PortalException
	{
		// Only the cookie bounds the page here; unlike listPrincipals, there is no start or end
		// argument.
		return mechanics.listPrincipalsEx(dirServiceID, type, pagingCookie);
	}


	protected void fireEvents(
		IContext context,
		IDirServiceMechanics mechanics,
		IDirPrincipalList dirPrincipalList
		)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{

		}
	}


}	// ListPrincipalsEx
