package com.talrero.portal.bizPolicy.biz.clipboard.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardItem;

/**
 * A factory for creating clipboard and clipboard item objects.
 * 
 */
public class ClipboardFactory
{
	/**
	 * The key used by a context for retrieving the clipboard.
	 */
	public static final String CLIPBOARD_KEY = "portal.clipboard";

	/**
	 * Gets the clipboard.
	 * 
	 * @return the clipboard (never null)
	 * 
	 * @throws PortalException
	 *             if there are database errors
	 */
	public static IClipboard getClipboard(IContext context)
			throws PortalException
	{
		// The clipboard is kept in the context under CLIPBOARD_KEY with scope 1 and created lazily
		// on first access.
		IClipboard clipboard = (IClipboard) context
				.getAttribute(CLIPBOARD_KEY, IContext.SCOPE_SESSION);
		if (clipboard == null)
		{
			clipboard = new Clipboard();
			// Stored back so later calls with the same context return this same instance.
			context.setAttribute(CLIPBOARD_KEY, clipboard,
					IContext.SCOPE_SESSION);
		}
		return clipboard;
	}

	/**
	 * Gets the clipboard info.
	 * 
	 * @return the clipboard info (never null)
	 */
	public static String getClipboardInfo(IContext context)
	{
		IClipboard clipboard = (IClipboard) context
				.getAttribute(CLIPBOARD_KEY, IContext.SCOPE_SESSION);
		// Unlike getClipboard, never creates a clipboard; with none present the info is an empty
		// string.
		if (clipboard == null)
			return "";
		return clipboard.getInfo();
	}

	/**
	 * Creates a new clipboard item.
	 * 
	 * @param isReference
	 *            true for reference, false for actual items
	 * @return the clipboard item (never null)
	 * @throws PortalException
	 *             if there are database errors
	 */
	public static IClipboardItem newClipboardItem(boolean isReference)
			throws PortalException
	{
		// Always returns a fresh unpooled item; isReference is not applied here.
		return new ClipboardItem();
	}
}
