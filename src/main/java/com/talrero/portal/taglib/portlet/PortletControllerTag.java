package com.talrero.portal.taglib.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Makes a portlet the controller of the JSP content in its body: the portlet's bean is looked up
 * for the current user, and while the body runs the tag is available to nested portlets as the
 * request attribute named after this class.
 */
public class PortletControllerTag extends TagSupport
{
	private static final long serialVersionUID = 4650281357802964315L;

	protected String m_portlet;
	protected IPortletBean m_portletBean;
	protected Object m_previousController;

	/**
	 * The URI of the controlling portlet.
	 */
	public void setPortlet(String portlet)
	{
		m_portlet = portlet;
	}

	public IPortletBean getPortletBean()
	{
		return m_portletBean;
	}

	@Override
	public int doStartTag() throws JspException
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		try
		{
			IContext context = ContextFactory.acquireContext(request);
			IURI portletUri = PortalSystem.getPortalSystem().acquireURI(m_portlet);
			if (portletUri == null)
				throw new JspException("Unknown portlet: " + m_portlet);
			IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
			m_portletBean = pp.getPortletBean(portletUri, context.getUserID());
		}
		catch (PortalException e)
		{
			throw new JspException(e);
		}
		// The outer controller is saved before this tag replaces it, so a controller tag nested
		// inside another one can put the outer tag back in doEndTag instead of clearing it.
		m_previousController = request.getAttribute(PortletControllerTag.class.getName());
		request.setAttribute(PortletControllerTag.class.getName(), this);
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// With no outer controller the attribute is removed, so content after this tag on the page
		// sees no controller.
		if (m_previousController != null)
			request.setAttribute(PortletControllerTag.class.getName(), m_previousController);
		else
			request.removeAttribute(PortletControllerTag.class.getName());
		return EVAL_PAGE;
	}

	@Override
	public void release()
	{
		super.release();
		// Containers may pool and reuse tag handlers, so every field set during a use is cleared
		// here.
		m_portlet = null;
		m_portletBean = null;
		m_previousController = null;
	}
}
