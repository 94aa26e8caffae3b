/*
 * Exposes a restricted command, registered as getOrderedRules in the wm_xt_rule category, that
 * returns the ordered rules under a root rules container as a list view. initializeBean fills in
 * the bean's root container and handle passes it to getOrderedRules. getOrderedRules looks up the
 * wm_xt_portalrules mechanics and delegates the work to it.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = { 
		"name:String=getOrderedRules", 
		"category:String=wm_xt_rule", 
		"securityRealm:String=securityrealm.command.restricted" }, 
	immediate=true)
public class GetOrderedRules extends Command
{
	// Matches the name property in the component registration above.
	public static final  String  GETORDEREDRULES_COMMAND = "getOrderedRules";
	
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	
	protected String getCommandBeanClassName()
	{
		return GetOrderedRulesCommandBean.class.getName();
	}
	
	
	protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties)  throws BizException
	{
		GetOrderedRulesCommandBean bean = (GetOrderedRulesCommandBean) super.initializeBean(context, commandBean, properties);
		// A container set explicitly on the bean takes precedence. Only when it is null is the
		// resourceURI property used, and the cast requires that property to hold an IURI or be
		// null.
		if (bean.getRootRulesContainer() == null)
		{
			bean.setRootRulesContainer((IURI) bean.getProperty("resourceURI"));
		}
		return bean;
	}
	
	
	public Class<?> getReturnType()
	{
		return IListView.class;
	}
	
	
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		return getOrderedRules(context, ((GetOrderedRulesCommandBean) commandBean).getRootRulesContainer());
	}
	
	
	public IListView<? extends IView> getOrderedRules(IContext context, IURI rootRulesContainer) throws BizException
	{
		try
		{
			IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IRuleMechanics ruleMech = (IRuleMechanics) mechManager.getMechanics("wm_xt_portalrules");
			// The container is cast to IThingID, so it must be a thing ID as well as a URI. A
			// ClassCastException thrown here is not wrapped.
			return ruleMech.getOrderedRules((IThingID) rootRulesContainer);
		} 
		catch (PortalException e)
		{
			// Only PortalException is translated into BizException, which is tagged with the
			// command name.
			throw new BizException(e, "getOrderedRules");
		}
	}
}
