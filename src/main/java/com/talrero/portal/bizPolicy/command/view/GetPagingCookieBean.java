package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * GetPagingCookieBean is the bean implementation for the GetPagingCookie command.
 */
public class GetPagingCookieBean extends CommandBean
{
	/**
	 * Generated ID
	 **/
	private static final long serialVersionUID = -4217119991286052540L;

	/** a handle on the calling context */
	protected IContext m_context;
	
	/** the identifier for a resource */
	protected IURI m_resourceURI;

	/** the view to use */
	protected String  m_view;

	/** the initial starting position */
    protected int m_start;
    
    /** the page size to use */
	protected int m_pageSize;
    
    /** the sort field */
    protected String m_sort;
    
    /** the sort order (e.g., ascending or descending) */
    protected String m_order;
 
	/** when true, forces a reset of the cookie */
	protected boolean m_reset = false;
  
	/**
	 * Resets every field to its default so a reused bean cannot carry over paging values or the
	 * reset flag.
	 */
	@Override
	public void release()
	{
		// Unlike the other beans, this one clears its own fields before calling the base release.
		m_context = null;
		m_resourceURI = null;
		m_view = null;
        // 0 matches the int default. SetPagingCookie ignores values below 1, while GetPagingCookie
        // passes them through to cookie creation.
        m_start = 0;
        m_pageSize = 0;
        m_sort = null;
        m_order = null;
		// False is the default, so a reused bean reads from the cache unless reset is set again.
		m_reset = false;
		// The base release runs last here. Base state is cleared after this bean's fields.
		super.release();
	}
	
	/**
	 * Return the context.
	 * 
	 * @return context
	 */
	public IContext getContext()
	{
		return(m_context);
	}
	
	/**
	 * Set the context.
	 * 
	 * @param context 
	 */
	public void setContext(IContext context)
	{
		m_context = context;
	}
	
	/**
	 * Return the resourceURI that uniquely identifies the resource within the portal system.
	 * 
	 * @return resourceURI
	 */
	public IURI getResourceURI()
	{
		return(m_resourceURI);
	}
	
	/**
	 * Set the resourceURI that uniquely identifies the resource within the portal system.
	 * 
	 * @param itemId
	 */
	public void setResourceURI(IURI itemId)
	{
		m_resourceURI = itemId;
	}
	
	/**
	 * Return the view.
	 * 
	 * @return view
	 */
	public String getView()
	{
		return(m_view);
	}
	
	/**
	 * Set the view.
	 * 
	 * @param view
	 */
	public void setView(String view)
	{
		m_view = view;
	}
	
   /**
     * Return the initial starting value.
     * 
     * @return start
     */
    public int getStart()
    {
        return(m_start);
    }
    
    /**
     * Set the initial starting value.
     * 
     * @param start
     */
    public void setStart(int start)
    {
        m_start = start;
    }
    
    /**
     * Return the page size.
     * 
     * @return pageSize
     */
    public int getPageSize()
    {
        return(m_pageSize);
    }
    
    /**
     * Set the page size.
     * 
     * @param pageSize
     */
    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }
    
    /**
     * Return the sort field value.
     * 
     * @return sort
     */
    public String getSort()
    {
        return(m_sort);
    }
    
    /**
     * Set the sort field value.
     * 
     * @param sort
     */
    public void setSort(String sort)
    {
        m_sort = sort;
    }
    
    /**
     * Return the order (e.g., ascending or descending) value.
     * 
     * @return order
     */
    public String getOrder()
    {
        return(m_order);
    }
    
    /**
     * Set the order (e.g., ascending or descending) value.
     * 
     * @param order
     */
    public void setOrder(String order)
    {
        m_order = order;
    }
	
	/**
	 * Return true if the cookie should be reset, false otherwise
	 * 
	 * @return reset state
	 */
	public boolean getReset()
	{
		return(m_reset);
	}
	
	/**
	 * Set the reset state.
	 * 
	 * @param reset
	 */
	public void setReset(boolean reset)
	{
		m_reset = reset;
	}
};
