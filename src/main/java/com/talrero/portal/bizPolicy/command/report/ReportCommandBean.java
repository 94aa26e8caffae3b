/*
 * Holds the report that the report commands read through getReport(IContext). When no report has
 * been set, that method falls back to the one ReportSummaryBean.getReportSummaryBean finds for the
 * context.
 */
package com.talrero.portal.bizPolicy.command.report;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;

/**
 * CommandBean for ReportCommands
 *
 */
public class ReportCommandBean extends CommandBean {
    
	private static final long serialVersionUID = 4934302106462033268L;
	/**
     * The report
     */
    protected IReportSummaryBean m_report = null;
    
    /**
     * Release the command bean
     * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
     */
    public void release()
    {
        // The report is cleared before the superclass release runs, so the bean no longer holds it
        // afterwards.
        m_report = null;
        super.release();
    }
    
    /**
     * Retrieves report
     * @return IReportSummaryBean
     */
    public IReportSummaryBean getReport()
    {
        return m_report;
    }
    
    /**
     * Retrieves report
     * @param context
     * @return IReportSummaryBean
     */
    public IReportSummaryBean getReport(IContext context)
    {
        // The fallback report is returned without being stored in m_report, so each call looks it
        // up again. With a null context and no report set, the result is null.
        if ((m_report == null) && (context != null))
        {
            return ReportSummaryBean.getReportSummaryBean(context);
        }
        return m_report;
    }
    
    /**
     * Sets report
     * @param value
     */
    public void setReport(IReportSummaryBean value)
    {
        m_report = value;
    }
    
    
}
