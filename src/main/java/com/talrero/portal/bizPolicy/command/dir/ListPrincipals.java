/*
 * Lists the principals of one directory service for a given type and a start/end range, on behalf
 * of the calling user. listPrincipals looks up the mechanics by the directory service's ID and
 * checks the user's access to that service when the traits ask for it. It then fetches the list
 * through _listPrincipals, runs fireEvents and returns it. Any PortalException becomes a
 * BizException named after the command.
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
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Unlike the listing commands in the public realm, this one sits in the directory command security
 * realm.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + ListPrincipals.COMMAND_NAME,
				"category:String=dir",
				"securityRealm:String=securityrealm.command.directory"
		},
		immediate = true
)
public class ListPrincipals extends Command
{
	public static final String COMMAND_NAME = "listPrincipals";

	public ListPrincipals()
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
	public static class ListPrincipalsBean extends CommandBean
	{
		private static final long serialVersionUID = -7093362159288959594L;

		/**
		 * ID of the directory service to list; it also selects which mechanics handle the call.
		 */
		protected IThingID m_dirServiceID;
		protected int m_type;
		/**
		 * Start and end are forwarded untouched to the mechanics; when never set, both stay at the
		 * int default of 0.
		 */
		protected int m_start;
		protected int m_end;

		public ListPrincipalsBean()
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

		public int getStart()
		{
			return m_start;
		}

		public void setStart(int start)
		{
			m_start = start;
		}

		public int getEnd()
		{
			return m_end;
		}

		public void setEnd(int end)
		{
			m_end = end;
		}


	};	// ListPrincipalsBean

	// --------------------------------------------------
	// Command Implementation
	// --------------------------------------------------
	@Override
	protected String getCommandBeanClassName()
	{
		return ListPrincipalsBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return IDirPrincipalList.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		ListPrincipalsBean bean = (ListPrincipalsBean)commandBean;

		return listPrincipals(context, bean.getDirServiceID(), bean.getType(), bean.getStart(), bean.getEnd());
	}

	public IDirPrincipalList listPrincipals(
		IContext context,
		IThingID dirServiceID,
		int type,
		int start,
		int end
		)
		throws BizException
	{
		try
		{
			// Mechanics are looked up by the directory service ID rather than by a fixed name, so
			// that service's own mechanics check access and list.
			IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics(dirServiceID);

			// --- Check access ---
			checkAccess(context, mechanics, dirServiceID);

			IDirPrincipalList dirPrincipalList = _listPrincipals(context, mechanics, dirServiceID, type, start, end);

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
		// When the traits disable access checking, the mechanics are not asked at all and the
		// listing proceeds.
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
		int start,
		int end
		)
		throws PortalException
	{
		// Type, start and end go to the mechanics unchanged; no bounds or start-before-end check
		// happens in this command.
		return mechanics.listPrincipals(dirServiceID, type, start, end);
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


}	// ListPrincipals
