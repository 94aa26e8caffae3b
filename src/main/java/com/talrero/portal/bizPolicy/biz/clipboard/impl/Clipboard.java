package com.talrero.portal.bizPolicy.biz.clipboard.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardItem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The clipboard is a type safe container for clipboard items that is meant to
 * be stored in an IContext object.
 * 
 */
public class Clipboard extends ArrayList<IClipboardItem> implements IClipboard
{
    private static final long serialVersionUID = 5544254124709758177L;
    /**
     * Null unless a pool sets it; used by whoever checks this clipboard back in, not by release().
     */
    protected IObjectPool<IClipboardItem> m_clipboardPool = null; // pool that created *this* object and to which this object should be returned on release   

	/**
	 * Creates a new clipboard item.
	 * 
	 * @param itemID
	 *            the ID of the item
	 * @param containerID
	 *            the ID of the item's original container
	 * @param isReference
	 *            true for reference, false for actual item
	 * @return the clipboard item (never null)
	 * @throws PortalException
	 *             if there are database errors
	 */
	public IClipboardItem newClipboardItem(IURI itemID, IURI containerID, boolean isReference)
			throws PortalException
	{
		// The factory ignores isReference, so the flag is set explicitly on the next line.
		IClipboardItem clipboardItem = ClipboardFactory
				.newClipboardItem(isReference);
		clipboardItem.setReference(isReference);
		clipboardItem.setURI(itemID);
		clipboardItem.setOrigContainerURI(containerID);
		return clipboardItem;
	}

	/*
	 * @see com.talrero.portal.mech.clipboard.IClipboard#getInfo()
	 */
	public String getInfo()
	{
		StringBuffer buf = new StringBuffer(30);
		int size = this.size();
		// Only the first item is checked, so an empty clipboard reports false and mixed contents
		// report the first item's flag. For example, two items with the first a reference give
		// "size: 2;hasReference: true;".
		boolean isReference = (size == 0) ? false : this.get(0).isReference();
		buf.append("size: ").append(size).append(";");
		buf.append("hasReference: " + isReference).append(";");
		return buf.toString();
	}

	/**
     * @return the pool
     */
    public IObjectPool<IClipboardItem> getPool() {
        return m_clipboardPool;
    }

    /**
     * @param pool the pool to set
     */
    public void setPool(IObjectPool<IClipboardItem> pool) {
        this.m_clipboardPool = pool;
    }

	/**
	 * releases referenced objects and resets state so that this object can be 
	 * reused.  The caller of this (assuming it is from a pool) must preform the 
	 * checkIn to release this object back to the pool.
	 * 
	 * @see com.talrero.portal.system.pool.IPooledObject#release()
	 */
    public void clear() {
        // Clearing releases and checks in every item first, so items removed by clear() must not
        // be used afterwards.
        release();
    }

    public void release() {
        IClipboardItem oItem;
        IObjectPool<IClipboardItem> oClipboardItemPool = null;

        // iterate through the clipboard items and checkin (release) each.  (note - the clipboard Items themselves may be checked in to an object pool, so we need to iterate through.)
        Iterator<IClipboardItem> it = this.iterator();
        while (it.hasNext()){
            oItem = it.next();

            // release object referenced items
            IPooledObject<IClipboardItem> oPooledItem = (IPooledObject<IClipboardItem>)oItem;
            oPooledItem.release();

            // check passed in object back to pool
            // **** NOTE ****
            // the same pool object is referenced within each CLipboardItem.  It is retrieved on each iteration (being overwritten) because the "Item" pool object 
            // could be carrying a different "Clipboard" pool than this is and yet we want to use that pool for the release.
            oClipboardItemPool = oPooledItem.getPool();

            // checkin back to pool
            if (oClipboardItemPool != null)
                oClipboardItemPool.checkIn(oItem);
        }

        // release native items
        super.clear();
    }
}
