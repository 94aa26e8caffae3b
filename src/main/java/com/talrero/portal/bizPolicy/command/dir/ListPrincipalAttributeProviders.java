/*
 * Lists principal attribute providers for a principal type supplied in a command bean. handle
 * unpacks the type and calls listPrincipalAttributeProviders. That method fetches the
 * directory-system mechanics, delegates through _listPrincipalAttributeProviders, runs fireEvents
 * on the result and returns the ID list. A PortalException is rethrown as a BizException carrying
 * the command name.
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
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand under the listPrincipalAttributeProviders name, in the dir category and
 * the public command security realm, and activated immediately.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + ListPrincipalAttributeProviders.COMMAND_NAME,
				"category:String=dir",
				"securityRealm:String=securityrealm.command.public"
		},
		immediate = true
)
public class ListPrincipalAttributeProviders extends Command
{
	public static final String COMMAND_NAME = "listPrincipalAttributeProviders";

	public ListPrincipalAttributeProviders()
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
	public static class ListPrincipalAttributeProvidersBean extends CommandBean
	{
		private static final long serialVersionUID = -5610208301824178304L;

		/**
		 * Principal type passed through to the mechanics as is; a bean whose type was never set
		 * carries the int default of 0.
		 */
		protected int m_type;

		public ListPrincipalAttributeProvidersBean()
		{
		}

		public int getType()
		{
			return m_type;
		}

		public void setType(int type)
		{
			m_type = type;
		}

	}	// ListPrincipalAttributeProvidersBean

	// --------------------------------------------------
	// Command Implementation
	// --------------------------------------------------
	@Override
	protected String getCommandBeanClassName()
	{
		// handle casts its bean argument to this class, so the class named here and the cast must
		// stay in step.
		return ListPrincipalAttributeProvidersBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return IThingIDList.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// A bean of any other class fails here with a ClassCastException before any mechanics are
		// fetched.
		ListPrincipalAttributeProvidersBean bean = (ListPrincipalAttributeProvidersBean)commandBean;

		return listPrincipalAttributeProviders(context, bean.getType());
	}

	public IThingIDList listPrincipalAttributeProviders(IContext context, int type) throws BizException
	{
		try
		{
			// The cast assumes the component registered under the directorysystem name implements
			// IDirSystemMechanics.
			IDirSystemMechanics mechanics = (IDirSystemMechanics)getMechanics("directorysystem");

			IThingIDList thingIDList = _listPrincipalAttributeProviders(context, mechanics, type);

			// --- Fire events ---
			fireEvents(context, mechanics, thingIDList);

			return thingIDList;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	protected IThingIDList _listPrincipalAttributeProviders(
		IContext context,
		IDirSystemMechanics mechanics,
		int type
		)
		throws PortalException
	{
		// The type is not validated in this command; it reaches the mechanics unchanged.
		return mechanics.listPrincipalAttributeProviders(type);
	}


	protected void fireEvents(
		IContext context,
		IDirSystemMechanics mechanics,
		IThingIDList thingIDList
		)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{

		}
	}


}	// ListPrincipalAttributeProviders
