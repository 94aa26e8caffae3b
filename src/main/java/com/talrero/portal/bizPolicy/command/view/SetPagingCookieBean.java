package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Holds the view, paging window and sort settings for a paging request. Values are stored as
 * given: no range check on start or page size and no null check on the strings.
 */
public class SetPagingCookieBean extends CommandBean {
	private static final long serialVersionUID = -3220435266679507403L;
    protected IContext m_context;
    protected IURI m_resourceURI;
    protected String m_view;
    protected int m_start;
    protected int m_pageSize;
    protected String m_sort;
    protected String m_order;

    /**
	 * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
	 */
	@Override
	public void release() {
        // Resets every field to its Java default so a released bean carries no context, URI or
        // paging state into its next use.
        super.release();
        m_context = null;
        m_resourceURI = null;
        m_view = null;
        m_start = 0;
        m_pageSize = 0;
        m_sort = null;
        m_order = null;
    }

	/**
	 * @return Returns the context.
	 */
	public IContext getContext() {
		return m_context;
	}
	/**
	 * @param context The context to set.
	 */
	public void setContext(IContext context) {
		m_context = context;
	}
	/**
	 * @return Returns the resourceURI.
	 */
	public IURI getResourceURI() {
		return m_resourceURI;
	}
	/**
	 * @param resourceURI The resourceURI to set.
	 */
	public void setResourceURI(IURI resourceURI) {
		m_resourceURI = resourceURI;
	}
	/**
	 * @return Returns the view.
	 */
	public String getView() {
		return m_view;
	}
	/**
	 * @param view The view to set.
	 */
	public void setView(String view) {
		m_view = view;
	}
	/**
	 * @return Returns the start.
	 */
	public int getStart() {
		return m_start;
	}
	/**
	 * @param start The start to set.
	 */
	public void setStart(int start) {
		m_start = start;
	}
	/**
	 * @return Returns the pageSize.
	 */
	public int getPageSize() {
		return m_pageSize;
	}
	/**
	 * @param pageSize The pageSize to set.
	 */
	public void setPageSize(int pageSize) {
		m_pageSize = pageSize;
	}
	/**
	 * @return Returns the sort.
	 */
	public String getSort() {
		return m_sort;
	}
	/**
	 * @param sort The sort to set.
	 */
	public void setSort(String sort) {
		m_sort = sort;
	}
	/**
	 * @return Returns the order.
	 */
	public String getOrder() {
		return m_order;
	}
	/**
	 * @param order The order to set.
	 */
	public void setOrder(String order) {
		m_order = order;
	}
}
