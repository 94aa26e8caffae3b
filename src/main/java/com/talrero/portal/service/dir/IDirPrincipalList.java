package com.talrero.portal.service.dir;

import com.talrero.portal.service.view.IListView;

import java.util.Map;

/**
 * A paged list of directory principals, with the errors met while building it keyed by source.
 */
public interface IDirPrincipalList extends IListView<IDirPrincipal>
{
	/**
	 * Keyed by source; holds the errors met while building the list, next to the principals that
	 * were found.
	 */
	public Map<String, String> getExceptions();

	public void setExceptions(Map<String, String> exceptions);

	public Object getInstanceData();

	public void setInstanceData(Object instanceData);

	public IDirPrincipal lookupPrincipal(String dn);

	public void release();
}
