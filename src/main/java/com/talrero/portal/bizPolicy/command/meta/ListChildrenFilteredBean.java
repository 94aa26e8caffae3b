package com.talrero.portal.bizPolicy.command.meta;

public class ListChildrenFilteredBean extends ListChildrenBean
{
	private static final long serialVersionUID = -6512419267980957257L;
	/**
	 * A filter of 0 means no filtering; the command then behaves like plain ListChildren.
	 */
	protected int m_filter = 0;
	
	/**
	 * Get the filter.
	 * 
	 * @return filter
	 */
	public int getFilter()
	{
		return m_filter;
	}
	
	/**
	 * Set the filter.
	 * 
	 * @param filter
	 */
	public void setFilter(int filter)
	{
		m_filter = filter;
	}
	
	@Override
	public void release()
	{
		// The filter is reset before the superclass reset; neither step depends on the other.
		m_filter = 0;
		super.release();
	}
	
	/**
	 * <p>
     * Excludes the order, rights, size, sort and start properties; all other
     * properties are decided by the superclass.
     * </p>
     * 
     * @param name the name of the property
     * @return true if the property is excluded
     */
    protected boolean excludePropertyDescriptor( String name) {
    	boolean exclude = false;

        // These paging and rights properties are hidden because the filtered command takes its
        // paging from the named view and never reads them.
        if ( "order".equals( name) || 
        		"rights".equals( name) || 
        		"size".equals( name) || 
        		"sort".equals( name) || 
        		"start".equals( name) ) 
        {
            exclude =  true;
        } 
        else 
        {	
        	exclude = super.excludePropertyDescriptor( name);
        }
        
        return exclude;
    } 
}
