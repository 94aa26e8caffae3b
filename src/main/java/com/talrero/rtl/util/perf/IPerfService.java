/*
 * Recording service whose start, stop and reset control collection. actionInit builds an action
 * from a category and name and returns it as an opaque Object. That Object is then passed to
 * actionStart and to actionEnd, which takes user data and returns a Long. It also supplies data,
 * analyses, a serializer and schema lookup by ID.
 */
package com.talrero.rtl.util.perf;

import com.talrero.portal.PortalException;

import java.io.Serializable;

public interface IPerfService {
	static public final String DEFAULT_DATA_LAYOUT = "/ui/perf/defaultDataLayout.jsp";
	static public final String LEGACY_EXTRA_DATA_LAYOUT = "/ui/perf/legacyDataLayout.jsp";
	
	public void start() throws PortalException;
	public void stop();
	public void reset() throws PortalException;
	
	public IPerfData getData();
	public IPerfAnalysis getAnalysis(IPerfData data, int style);
	public IPerfSerializer getSerializer();
	
	public Object actionInit(String category, String name);
	public Object actionInit(String category, String name, String extraData, IPerfActionCallback actionCallback);
	public void actionStart(Object action);
	public Long actionEnd(Object action, Serializable userData);
	
	public long getEntryCount();
	public IPerfSchema findSchemaByID(int id);
}
