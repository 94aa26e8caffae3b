package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * PageBackwardBean is the bean implementation for the PageBackward command.
 */
public class PageBackwardBean extends CommandBean
{
	/**
	 * Generated ID
	 **/
	private static final long serialVersionUID = -5731495488763026072L;

	/** a handle on the calling context */
	protected IContext m_context;
	
	/** the identifier for a resource */
	protected IURI m_resourceURI;

	/** the view to use */
	protected String  m_view;

	/**
	 * Clears per-request fields after the base release so a reused bean starts empty.
	 */
	@Override
	public void release()
	{
		super.release();
		
		// The context reference is dropped so a released bean does not retain it.
		m_context = null;
		m_resourceURI = null;
		m_view = null;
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
	 * @param resourceURI
	 */
	public void setResourceURI(IURI resourceURI)
	{
		m_resourceURI = resourceURI;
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
};
