/*
 * Exposes portlet operations as a business policy: each public method looks up a command by name
 * through the inherited getCommand and delegates to it. Content retrieval, cache flushing and
 * method execution first have the command build a portlet bean from a properties map carrying the
 * resource URI as a string, then hand that bean back to the same command. getWebServiceCommands
 * extends the inherited command list with all four portlet commands.
 */
package com.talrero.portal.bizPolicy.biz.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.impl.BasicPolicy;
import com.talrero.portal.bizPolicy.biz.portlet.IPortletPolicy;
import com.talrero.portal.bizPolicy.command.portlet.ExecutePortletMethod;
import com.talrero.portal.bizPolicy.command.portlet.FlushPortletCache;
import com.talrero.portal.bizPolicy.command.portlet.GetPortletContent;
import com.talrero.portal.bizPolicy.command.portlet.GetPortletDescriptors;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = {IPortletPolicy.class, IBizPolicy.class}, property = {"name:String=portlet", "category:String=portlet",}, immediate = true)
public class PortletPolicy extends BasicPolicy implements IPortletPolicy {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	public Reader getPortletContent(IContext ctx, IURI resourceURI) throws BizException {
		GetPortletContent action = (GetPortletContent)getCommand(ctx, "getPortletContent");
		Map properties = new HashMap();
		// The URI goes in as its string form; a null resourceURI throws NullPointerException here
		// before any command runs.
		properties.put("resourceURI", resourceURI.toString());
		IPortletBean request = (IPortletBean)action.createBean(ctx, properties);
		return action.getPortletContent(ctx, request);
	}

	public Object executePortletMethod(IContext ctx, IURI resourceURI, String portletMethod, Map<String, Object> properties) throws BizException {
		ExecutePortletMethod action = (ExecutePortletMethod)getCommand(ctx, "executePortletMethod");
		// Writes into the caller's own map, replacing any existing resourceURI entry; that same
		// map is then given both to createBean and to the command call.
		properties.put("resourceURI", resourceURI.toString());
		IPortletBean request = (IPortletBean)action.createBean(ctx, properties);
		return action.executePortletMethod(ctx, request, portletMethod, properties);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public String getPortletDescriptors(IContext ctx, IURI workspaceURI) throws BizException {
		GetPortletDescriptors action = (GetPortletDescriptors)getCommand(ctx, "getPortletDescriptors");
		// No bean is built here; the workspace URI goes to the command unchanged.
		return action.getPortletDescriptors(ctx, workspaceURI);
	}


	public void flushPortletCache(IContext ctx, IURI resourceURI) throws BizException {
		FlushPortletCache action = (FlushPortletCache)getCommand(ctx, "flushPortletCache");
		Map properties = new HashMap();
		properties.put("resourceURI", resourceURI.toString());
		// The bean is built exactly as in getPortletContent, so the command sees the same
		// resourceURI key.
		IPortletBean request = (IPortletBean)action.createBean(ctx, properties);
		action.flushPortletCache(ctx, request);
	}

	/**
	 * We overwrite this method to return the commands for our methods
	 * 
	 */
	@Override
	public Collection getWebServiceCommands(IContext ctx) throws PortalException {
		Collection list = super.getWebServiceCommands(ctx);

		// Appended after the inherited entries, in this order; each lookup runs against the given
		// context.
		list.add(getCommand(ctx, "getPortletContent"));
		list.add(getCommand(ctx, "executePortletMethod"));
		list.add(getCommand(ctx, "getPortletDescriptors"));
		list.add(getCommand(ctx, "flushPortletCache"));

		return list;
	}

}
