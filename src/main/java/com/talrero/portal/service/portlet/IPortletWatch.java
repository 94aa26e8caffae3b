package com.talrero.portal.service.portlet;

import java.util.List;

/**
 * This class defines a means for looking at and storing what portlets are where and when
 */
public interface IPortletWatch
{
	/**
	 * The key under which the watch is registered or looked up.
	 */
	public static final String KEY = "portlet.watch";
             
	/**
	 * Start should be called before portlets are added and stop after, so the list holds only the
	 * portlets seen in between.
	 */
	public void startPortletWatch();
	public void stopPortletWatch();
	public List<IPortletBean> getPortletWatch();
	public void addPortletToWatch(IPortletBean portletBean);
}
