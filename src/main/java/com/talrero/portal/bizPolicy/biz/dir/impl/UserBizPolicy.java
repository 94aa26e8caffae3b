/*
 * Exposes user-specific directory operations (start page, portal style, page size) as an OSGi
 * component named "user" in the "dir" category. Each method fetches the command stored under a
 * fixed name through getCommand, casts it to its command class and passes its arguments straight
 * on. A different type under that name makes the cast throw ClassCastException. Inherited
 * principal operations stay, except member listing, which is rejected here and dropped from the
 * web service commands.
 */
package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IUserBizPolicy;
import com.talrero.portal.bizPolicy.command.dir.ClearStartPage;
import com.talrero.portal.bizPolicy.command.dir.GetPortalStyle;
import com.talrero.portal.bizPolicy.command.dir.SetPageSize;
import com.talrero.portal.bizPolicy.command.dir.SetPortalStyle;
import com.talrero.portal.bizPolicy.command.dir.SetStartPage;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Default Implementation of IUserBizPolicy
 * @see IUserBizPolicy
 */
@Component(service = {IUserBizPolicy.class, IBizPolicy.class}, 
		property = {"name:String=user", "category:String=dir",},
		immediate = true)
public class UserBizPolicy
	extends PrincipalBizPolicy 
	implements IUserBizPolicy {

	public UserBizPolicy()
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


	public void setStartPage( IContext context, IURI userURI, IThingID resourceURI )
		throws BizException
	{
		// The key string must match the name added in getWebServiceCommands, so renaming a command
		// means changing both places.
		SetStartPage setStartPage = (SetStartPage) getCommand(context, "setStartPage" );
		setStartPage.setStartPage(context, userURI, resourceURI);
	}

	public void clearStartPage( IContext context, IURI userURI )
		throws BizException
	{
		ClearStartPage clearStartPage = (ClearStartPage) getCommand(context, "clearStartPage" );
		clearStartPage.clearStartPage(context, userURI);
	}

	public void setPortalStyle( IContext context, IURI userURI, IThingID resourceURI)
		throws BizException
	{
		SetPortalStyle setPortalStyle = (SetPortalStyle) getCommand(context, "setPortalStyle" );
		setPortalStyle.setPortalStyle(context, userURI, resourceURI);
		
	}

	public void setPageSize(IContext context, IURI userURI, int pageSize)
		throws BizException
	{
		SetPageSize setPageSize = (SetPageSize) getCommand(context, "setPageSize" );
		// pageSize goes through unchecked here; any range rule belongs to SetPageSize.
		setPageSize.setPageSize(context, userURI, pageSize);
	}

	public IThingID getPortalStyle(IContext context, IURI userURI)
		throws BizException
	{
		GetPortalStyle getPortalStyle = (GetPortalStyle) getCommand(context, "getPortalStyle" );
		return getPortalStyle.getPortalStyle(context, userURI);
	}

	// Replaces the parent's GetMembers delegation, so calls on a user policy always throw and no
	// command is fetched.
	@Override
	public IDirPrincipalList getMembers(IContext context, IURI principalURI)
		throws BizException
	{
		throw new UnsupportedOperationException();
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
		// The parent list holds view, getGroupMembership, getRoleMembership, getAllAttributes,
		// getAttributes and getMembers.
		Collection commands = super.getWebServiceCommands(context);
		// Collection.remove compares with equals, so the entry drops only if getCommand returns an
		// object equal to the one the parent added.
		commands.remove(getCommand(context, "getMembers"));
		// add specializations on top of the base commands
		commands.add(getCommand(context,"setStartPage"));
		commands.add(getCommand(context,"clearStartPage"));
		commands.add(getCommand(context,"setPortalStyle"));
		commands.add(getCommand(context,"setPageSize"));
		commands.add(getCommand(context,"getPortalStyle"));


		// When the removal succeeds, the result is the parent's five remaining commands plus the
		// five added here, ten in all.
		return commands;
	}


}
