package com.talrero.portal.bizPolicy.biz.clipboard.impl;

import com.talrero.portal.mech.clipboard.IClipboardItem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;

/**
 * A clipboard item.
 * 
 */
public class ClipboardItem implements IClipboardItem
{
    private static final long serialVersionUID = -5479447673989675062L;
    protected int        m_action;
    protected boolean    m_isReference;
    protected IURI       m_uri;
    protected IURI       m_origContainerURI;
    /**
     * Null when not created by a pool; Clipboard.release() then skips check-in for this item.
     */
    protected IObjectPool<IClipboardItem> m_clipboardItemPool = null; // when this clipboard item was instantiated from a pool, the pool object is stored here
    /**
	 * Gets the type of action this item was placed on the clipboard for such
	 * as COPY/CUT/REMOVE.
	 * 
	 * @return the action
	 */
	public int getAction()
	{
		return m_action;
	}

	/**
	 * Sets the type of action this item was placed on the clipboard for such
	 * as COPY/CUT/REMOVE.
	 * 
	 * @param action
	 *            the action
	 */
	public void setAction(int action)
	{
		m_action = action;
	}

	/**
	 * Is this a reference.
	 * 
	 * @return true if the ID represents an operation, false if a thing
	 */
	public boolean isReference()
	{
		return m_isReference;
	}

	/**
	 * Set this item as a reference to an operation instead of a thing.
	 * 
	 * @param isReference
	 *            true if the ID represents an operation, false if a thing
	 */
	public void setReference(boolean isReference)
	{
		m_isReference = isReference;
	}

	/**
	 * Gets the URI of the clipboard item.
	 * 
	 * @return the URI of the clipboard item
	 */
	public IURI getURI()
	{
		return m_uri;
	}

	/**
	 * Sets the URI of the clipboard item.
	 * 
	 * @param uri
	 *            the URI of the clipboard item
	 */
	public void setURI(IURI uri)
	{
		// Keeps a clone so later changes to the caller's URI do not alter this item. A null
		// argument leaves the old value in place instead of clearing it.
		if (uri != null) {
			try {
				// If cloning is unsupported the exception is swallowed and the previous URI is
				// kept.
				m_uri = (IURI) uri.clone();
			} catch (CloneNotSupportedException cnsEx) {
			}
		}
	}
	
    public IURI getOrigContainerURI() {
        return m_origContainerURI;
    }

    public void setOrigContainerURI(IURI origContainerURI) {
        // Same rules as setURI: copied on set, null ignored, clone failure leaves the old value.
        if (origContainerURI != null) {
            try {
                this.m_origContainerURI = (IURI) origContainerURI.clone();
            } catch (CloneNotSupportedException cnsEx) {
            }
        }
    }

    public IObjectPool<IClipboardItem> getPool() {
        return m_clipboardItemPool;
    }

    public void setPool(IObjectPool<IClipboardItem> pool) {
        m_clipboardItemPool = pool;
    }

    /**
	 * releases referenced objects and resets state so that this object can be 
	 * reused.  The caller of this (assuming it is from a pool) must preform the 
	 * checkIn to release this object back to the pool.
	 * 
	 * @see com.talrero.portal.system.pool.IPooledObject#release()
	 */
    public void release() {

        // reset state
        this.m_action            = 0;
        // Resets every field except the pool so the item can be reused from the same pool.
        this.m_isReference       = false;
        this.m_uri               = null;
        this.m_origContainerURI  = null;
	}
}
