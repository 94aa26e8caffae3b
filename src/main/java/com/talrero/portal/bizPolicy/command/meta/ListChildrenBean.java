package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ListChildrenBean extends CommandBean {
	/**
	 * The serialVersionUID must not change while serialized beans of this class are still in use.
	 */
	private static final long serialVersionUID = -8285006968648199302L;
	protected IContext m_context;
	protected IThingID m_resourceURI;
	protected String m_view;
	protected int m_action;
	protected int m_start = 0;
	protected int m_size = 10;
	protected String m_sort = "name";
	protected String m_order = "ascending";
	/**
	 * The default expected rights are a RightSet built from the single value 0. release() restores
	 * this default, so a bean that has been reset has the default rights until others are
	 * assigned.
	 */
	protected IRightSet m_rights = new RightSet(new int[]{0});
	protected int m_depth = 1;
	protected boolean m_includeItems = true;
	protected boolean m_extraInfo = false;
	
    /**
     * Release resources and reset values to their defaults.
     */
	public void release() {
		super.release();
		m_context = null;
		m_resourceURI = null;
		m_view = null;
		m_action = 0;
		m_start = 0;
		m_size = 10;
		m_sort = "name";
		m_order = "ascending";
		// This matches the field initialiser, so getRights() works after release().
		m_rights = new RightSet(new int[]{0});
		m_depth=1;
		m_includeItems=true;
		m_extraInfo = false;
	}

	/**
	 * Returns the context.
	 * 
	 * @return IContext
	 */
	public IContext getContext() {
		return m_context;
	}

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            The context to set
	 */
	public void setContext(IContext context) {
		m_context = context;
	}

	/**
	 * Returns the resourceURI.
	 * 
	 * @return IThingID
	 */
	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	/**
	 * Sets the resourceURI.
	 * 
	 * @param resourceURI
	 *            The resourceURI to set
	 */
	public void setResourceURI(IThingID resourceURI) {
		m_resourceURI = resourceURI;
	}

	/**
	 * Return the view.
	 * 
	 * @return String view
	 */
	public String getView() {
		return m_view;
	}

	/**
	 * Sets the view
	 * 
	 * @param view
	 *            The view
	 */
	public void setView(String view) {
		m_view = view;
	}

	/**
	 * Return the action.
	 * 
	 * @return int action
	 */
	public int getAction() {
		return m_action;
	}

	/**
	 * Sets the action
	 * 
	 * @param action
	 *            The action
	 */
	public void setAction(int action) {
		m_action = action;
	}

	/**
	 * Returns the start.
	 * 
	 * @return int
	 */
	public int getStart() {
		return m_start;
	}

	/**
	 * Set the start.
	 * 
	 * @param start
	 */
	public void setStart(int start) {
		m_start = start;
	}

	/**
	 * Returns the size.
	 * 
	 * @return int
	 */
	public int getSize() {
		return m_size;
	}

	/**
	 * Sets the size.
	 * 
	 * @param size
	 *            The size to set
	 */
	public void setSize(int size) {
		m_size = size;
	}

	/**
	 * Returns the sort.
	 * 
	 * @return String
	 */
	public String getSort() {
		return m_sort;
	}

	/**
	 * Sets the sort.
	 * 
	 * @param sort
	 *            The sort to set
	 */
	public void setSort(String sort) {
		m_sort = sort;
	}

	/**
	 * Returns the order.
	 * 
	 * @return String
	 */
	public String getOrder() {
		return m_order;
	}

	/**
	 * Sets the order.
	 * 
	 * @param order
	 *            The order to set
	 */
	public void setOrder(String order) {
		m_order = order;
	}

	/**
	 * Returns the rights.
	 * 
	 * @return int
	 * 
	 * @deprecated
	 */
	@Deprecated
	 public int getRights() 
	 { 
		 // This delegates to the current right set and so fails if m_rights is null.
		 return (m_rights.toInt()); 
	 }

	
	/**
	 * Set the rights
	 * 
	 * @param rights
	 * 
	 * @deprecated
	 */
	@Deprecated
	 public void setRights(int rights)
	 { 
		 setExpectedRights(new RightSet(rights)); 
	 }

	 /**
	  * Returns the rights.
	  * 
	  * @return IRightSet
	  */
	 public IRightSet getExpectedRights() 
	 { 
		 return (m_rights); 
	 }

	 /**
	  * Set the rights
	  * 
	  * @param rights
	  */
	 public void setExpectedRights(IRightSet rights)
	 { 
		 m_rights = rights; 
	 }

	
	/**
	 * Returns the depth.
	 * 
	 * @return int
	 */
 	public int getDepth()
 	{
 		return (m_depth);
 	}
 	
 	/**
 	 * Set the depth
 	 * 
 	 * @param depth
 	 */
 	public void setDepth(int depth)
 	{
 		m_depth = depth;
 	}
 	
 	/**
 	 * Returns the includeItems.
 	 * 
 	 * @return boolean
 	 */
 	public boolean getIncludeItems()
 	{
 		return (m_includeItems);
 	}
 	
 	/**
 	 * Set the includeItems
 	 * 
 	 * @param includeItems
 	 */
 	public void setIncludeItems(boolean includeItems)
 	{
 		m_includeItems = includeItems;
 	}
 	
 	/**
 	 * Returns the extraInfo.
 	 * 
 	 * @return boolean
 	 */
 	public boolean getExtraInfo()
 	{
 		return (m_extraInfo);
 	}
 	
 	/**
 	 * Set the extraInfo
 	 * 
 	 * @param extraInfo
 	 */
 	public void setExtraInfo(boolean extraInfo)
 	{
 		m_extraInfo = extraInfo;
 	}
}
