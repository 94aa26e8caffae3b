package com.talrero.portal.mech.clipboard;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Each clipboard operation has a can/check pair: can returns false, while check throws
 * PortalAccessException.
 */
public interface IClipboardMechanics extends ISubscribableMechanics
{
	/**
	 * Checks whether an operation of cut is allowed on the URI object.
	 * @param uri
	 * @param userID
	 * @param containerURI
	 * @param reference
	 */
	public boolean canCutToClipboard(IURI uri, IThingID userID, IURI containerURI, boolean reference ) throws PortalException;

	/**
	 * Checks whether an operation of cut is allowed on the URI object, and throws an exception
	 * if not.
	 *
	 * @param uri
	 * @param userID
	 * @param containerURI
	 * @param copy
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	public void checkCutToClipboard(IURI uri, IThingID userID, IURI containerURI, boolean copy ) throws PortalException, PortalAccessException;

	/**
	 * Checks whether an operation of copy is allowed on the URI object.
	 * @param uri
	 * @param userID
	 * @param containerURI
	 * @param copy
	 */
	public boolean canCopyToClipboard(IURI uri, IThingID userID, IURI containerURI, boolean copy ) throws PortalException;

	/**
	 * Checks whether an operation of copy is allowed on the URI object, and throws an exception
	 * if not.
	 * @param uri
	 * @param userID
	 * @param containerURI
	 * @param copy
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	public void checkCopyToClipboard(IURI uri, IThingID userID, IURI containerURI, boolean copy ) throws PortalException, PortalAccessException;

	/**
	 * Performs an operation of cut on the object, and updates the clipboard object.
	 * @param clipboard
	 * @param uri
	 * @param containerURI
	 * @param reference
	 * @throws PortalException
	 */
	public void cutToClipboard(IClipboard clipboard, IURI uri, IURI containerURI, boolean reference ) throws PortalException;

	/**
	 * Performs an operation of copy on the object, and updates the clipboard object.
	 *
	 * @param clipboard
	 * @param uri
	 * @param containerURI
	 * @param copy
	 * @throws PortalException
	 */
	public void copyToClipboard(IClipboard clipboard, IURI uri, IURI containerURI, boolean copy ) throws PortalException;

	/**
	 * Returns an instance of the clipboard object.
	 *
	 * @param context
	 * @return
	 * @throws PortalException
	 */
	public IClipboard getClipboard( IContext context ) throws PortalException;

	/**
	 * Declares no checked exception, unlike getClipboard.
	 */
	public String getClipboardInfo( IContext context );

	public IClipboardItem newClipboardItem( boolean isReference ) throws PortalException;
}
