package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

public class ReportSummaryBean implements IReportSummaryBean
{
	public static final String ID = ReportSummaryBean.class.getName();
	
	protected static final int INITIAL_POOL_SIZE = 10;
	protected static final int MAX_POOL_SIZE = 50;
	
	protected IComponent m_component;
	protected IURI m_uri;
	protected IThingIDList m_failedThingIDList;
	protected IThingIDList m_successThingIDList;
	
	protected boolean m_succeeded = false;
	
	// This boolean is used to track if the pool-stored ReportSummary should be reset or not.  
	// While it is set, release() leaves the ReportSummaryBean untouched
	// so that it can be used in a next iteration
	protected boolean m_detached = false;
	
	// ////////////////////////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////////////////////////
	
	public static IReportSummaryBean getReportSummaryBean(IContext context)
	{
		// There is one bean per context, stored under ID at scope 0 and created on first use.
		IReportSummaryBean reportSummaryBean = (IReportSummaryBean)context.getAttribute(ID, IContext.SCOPE_REQUEST);
		if (reportSummaryBean == null)
		{
			ReportSummaryBean rsb = new ReportSummaryBean();
			reportSummaryBean = rsb;			
			context.setAttribute(ID, reportSummaryBean, IContext.SCOPE_REQUEST);
		}
		return reportSummaryBean;
	}
	
	/**
	 * For reporting if the current thread wants to reuse the ReportSummaryBean 
	 * in the next iteration(s) and not return it to pool for the current iteration.
	 * 
	 * @param reportSummaryBean
	 */
	public static void setDetachedReportSummaryBean(IReportSummaryBean reportSummaryBean, IContext context)
	{
		((ReportSummaryBean)reportSummaryBean).m_detached = true;
		// This re-stores the bean in the context after marking it detached.
		context.setAttribute(ID, reportSummaryBean, IContext.SCOPE_REQUEST);		
	}
	
	public static boolean hasReportSummaryBean(IContext context)
	{
		return context.getAttribute(ID, IContext.SCOPE_REQUEST) != null;
	}
	
	public boolean getSucceeded()
	{
		return m_succeeded;
	}
	
	@Override
    public void setSucceded(boolean succeeded)
	{
		m_succeeded = succeeded;
	}
	
	public IComponent getComponent()
	{
		return m_component;
	}

	@Override
	public void setComponent(IComponent component)
	{
		m_component = component;
	}
	
	@Override
	public IURI getOriginalURI()
	{
		return m_uri;
	}

	@Override
	public void setOriginalURI(IURI uri)
	{
		m_uri = uri;
	}
	
	@Override
	public IThingIDList getFailedThingIDList()
	{
		return m_failedThingIDList;
	}

	@Override
	public void setFailedThingIDList(IThingIDList failedThingIDList)
	{
		m_failedThingIDList = failedThingIDList;
	}
	
	@Override
	public IThingIDList getSuccessThingIDList()
	{
		return m_successThingIDList;
	}

	public void setSuccessThingIDList(IThingIDList successThingIDList)
	{
		m_successThingIDList = successThingIDList;
	}
	
	public void release()
	{
		// While the bean is detached, release() keeps its results for the next iteration.
		if (m_detached)
			return;
		
		m_component = null;
		m_uri = null;
		m_failedThingIDList = null;
		m_successThingIDList = null;
		m_succeeded = false;		
	}
	
}
