/*
 * Carries the folder and portlet name that the buildPages and buildPortlet commands read from
 * their bean.
 */
package com.talrero.portal.webapp.jsp.command;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class JspCommandBean extends CommandBean {
	private static final long serialVersionUID = -1613561353750737695L;
	private String m_folder = null;
	private String m_portletName = null;
	
	public String getPortletName() {
		return m_portletName;
	}


	public void setPortletName(String portletName) {
		m_portletName = portletName;
	}


	public String getFolder() {
		return m_folder;
	}


	public void setFolder(String folder) {
		m_folder = folder;
	}


	/**
	 * Resets both fields so the bean holds no values from a previous command.
	 */
	@Override
	public void release() {
		super.release();
		m_folder = null;
		m_portletName = null;
	}
}
