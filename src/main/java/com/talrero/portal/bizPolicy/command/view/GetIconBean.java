package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * GetIconBean is the bean implementation for the GetIcon command.
 */
public class GetIconBean extends CommandBean
{

	/**
	 * Generated ID
	 **/
	private static final long serialVersionUID = -5234997770891335621L;

	/** a handle on the calling context */
	protected IContext m_context;
	
	/** the identifier for the viewable resource */
	protected IURI m_itemId;

	/** the type of the icon to retrieve */
	protected String m_type;
	
	/**
	 * Clears per-request state so the bean can be reused with no leftover item or type.
	 */
	@Override
	public void release()
	{
		// The base release runs first, and then this bean's own fields are nulled.
		super.release();
		
		// Dropping the context reference keeps a released bean from holding on to the caller's
		// context.
		m_context = null;
		m_itemId = null;
		m_type = null;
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
	 * Return the itemId.
	 * 
	 * @return itemId
	 */
	public IURI getItemId()
	{
		return(m_itemId);
	}
	
	/**
	 * Set the itemId.
	 * 
	 * @param itemId
	 */
	public void setItemId(IURI itemId)
	{
		m_itemId = itemId;
	}
	
	/**
	 * Return the type.
	 * 
	 * @return type
	 */
	public String getType()
	{
		return(m_type);
	}
	
	/**
	 * Set the type.
	 * 
	 * @param type
	 */
	public void setType(String type)
	{
		m_type = type;
	}
};
