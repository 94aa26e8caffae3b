package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IGroupBizPolicy;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Biz policy for roles.
 */
@Component(service = {IGroupBizPolicy.class, IBizPolicy.class}, 
		property = {"name:String=role", "category:String=dir",},
		immediate = true)
public class RoleBizPolicy
	extends GroupBizPolicy {

	// Registered under IGroupBizPolicy with name "role", so callers reach it through the group
	// policy interface.
	public RoleBizPolicy()
	{
	}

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

	/**
	 * Not supported.
	 * @param context IContext
	 * @param principalURI user or group name of the caller
	 * @throws UnsupportedOperationException (not supported)
	 */
	public IDirPrincipalList getGroupMembership(IContext context, IURI principalURI)
		throws BizException
	{
		// Always throws UnsupportedOperationException and never returns. The declared BizException
		// is never raised here; only the message text is localized.
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		IMessageInfo messageInfo = gp.getMessageInfo(Mech.class, "POP.003.0174", null);
		String msg = messageInfo.getLocalizedMessage(false);
    	// This is an unchecked exception, so callers that only catch BizException will not catch
    	// it.
    	throw new UnsupportedOperationException(msg);
	}

	/**
	 * Overridden to provide web service commands added here.
	 * @param context IContext
	 * @return Collection of IService instances accessible via the web services API
	 * @throws PortalException a problem occurred
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		Collection commands = super.getWebServiceCommands(context);
		// The removal only takes effect if getCommand returns an instance equal to the one the
		// superclass added; otherwise the command stays exposed. It also requires the superclass
		// to return a mutable collection.
		commands.remove(getCommand(context, "getGroupMembership"));
		return commands;
	}
}
