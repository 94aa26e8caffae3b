/*
 * A DefaultRenderer that records its component name as "linkType" in request scope before writing
 * the usual page start.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class SpecialLayoutFolderRenderer extends DefaultRenderer
{
	@Override
	protected void renderPageStart(HttpServletRequest request,
			HttpServletResponse response, JspWriter out, IURI resource,
			Object target, IContext ctx, Map<String, Object> properties)
		throws Exception
	{
		// Set before the parent writes the page start, so code reading linkType during that step
		// finds it.
		ctx.setAttribute("linkType", getComponentName(), IContext.SCOPE_REQUEST);
		super.renderPageStart(request, response, out, resource, target, ctx, properties);
	}
}
