package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.dir.GetGroupMembership;
import com.talrero.portal.bizPolicy.command.dir.GetMembers;
import com.talrero.portal.bizPolicy.command.dir.GetRoleMembership;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Default Implementation of IPrincipalBizPolicy
 * @see IPrincipalBizPolicy
 */
@Component(service = {IPrincipalBizPolicy.class, IBizPolicy.class}, 
		property = {"name:String=principal", "category:String=dir",},
		immediate = true)
public class PrincipalBizPolicy
	extends ViewableContainerPolicy 
	implements IPrincipalBizPolicy {

	// Declarative Services instantiates through this constructor. UserBizPolicy extends this class
	// and relies on the same pattern.
	public PrincipalBizPolicy()
	{
	}

	// Subclasses call this through super.activate, so base initialization runs exactly once per
	// component.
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
	 * Calls GetGroupMembership.getGroupMembership.
	 * @param context IContext
	 * @param principalURI user or group name of the caller
	 * @throws BizException
	 * @return IDirPrincipalList instance containing the groups principalURI is a member of
	 */
	public IDirPrincipalList getGroupMembership(IContext context, IURI principalURI)
		throws BizException
	{
		GetGroupMembership getGroupMembership = (GetGroupMembership) getCommand(context, "getGroupMembership" );
		return getGroupMembership.getGroupMembership(context, principalURI);
	}

	/**
	 * Calls GetRoleMembership.getRoleMembership.
	 * @param context IContext
	 * @param principalURI user or group name of the caller
	 * @throws BizException
	 * @return IDirPrincipalList instance containing the roles principalURI is a member of
	 */
	public IDirPrincipalList getRoleMembership(IContext context, IURI principalURI)
		throws BizException
	{
		GetRoleMembership getRoleMembership = (GetRoleMembership) getCommand(context, "getRoleMembership" );
		return getRoleMembership.getRoleMembership(context, principalURI);
	}

	// UserBizPolicy overrides this to always throw UnsupportedOperationException, and it removes
	// the command from its web service list.
	@Override
	public IDirPrincipalList getMembers(IContext context, IURI principalURI)
		throws BizException
	{
		GetMembers getMembers = (GetMembers) getCommand(context, "getMembers" );
		return getMembers.getMembers(context, principalURI);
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
		// The result is a mutable ArrayList because UserBizPolicy removes from it and adds to it
		// after calling super.
		Collection commands = new ArrayList();
		// add commands from base class
		commands.add(getCommand(context,"view"));
		// add specializations on top of the base commands
		commands.add(getCommand(context, "getGroupMembership"));
		commands.add(getCommand(context, "getRoleMembership"));
		// Attribute commands are exposed here as well, resolved through this policy's own command
		// lookup.
		commands.add(getCommand(context, "getAllAttributes"));
		commands.add(getCommand(context, "getAttributes"));
		// getMembers is added last. Subclasses that do not support it must remove it.
		commands.add(getCommand(context, "getMembers"));

		return commands;
	}
}
