package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * <code>ICommandBean</code> implementation for the view command (<code>view</code>).
 * 
 */
public class ViewBean extends CommandBean {
	private static final long serialVersionUID = 1034562146152859416L;
    /**
     * The context is stored alongside the item id but handle reads only the item id from this
     * bean.
     */
    protected IContext m_context;
    protected IURI m_itemId;

    /**
	 * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
	 */
	@Override
	public void release() {
        // Clears both references so a released bean cannot hand a stale context or item to the
        // next command.
        super.release();
        m_context = null;
        m_itemId = null;
    }

	/**
	 * @return Returns the context.
	 */
	public IContext getContext() {
		return m_context;
	}
	/**
	 * @param context
	 *            The context to set.
	 */
	public void setContext(IContext context) {
		m_context = context;
	}
	/**
	 * @return Returns the itemId.
	 */
	public IURI getItemId() {
		return m_itemId;
	}
	/**
	 * @param itemId The itemId to set.
	 */
	public void setItemId(IURI itemId) {
		m_itemId = itemId;
	}
}
