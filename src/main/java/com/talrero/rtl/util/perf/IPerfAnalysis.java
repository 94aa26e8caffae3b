/*
 * Analysis over an IPerfData, configured with data and one of the two style constants, run by
 * analyze (which can throw PortalException), and then queried for root stats or per-schema child
 * stats.
 */
package com.talrero.rtl.util.perf;

import com.talrero.portal.PortalException;

public interface IPerfAnalysis {
	public static final int STYLE_ROOTS = 1;
	public static final int STYLE_CHILDREN = 2;
	
	public void setData(IPerfData data);
	public IPerfData getData();
	
	public void setAnalysisStyle(int style);
	public void analyze() throws PortalException;
	
	public Object[] getRootStats();
	public IPerfStats lookupChild(IPerfSchema stats);
	
}
