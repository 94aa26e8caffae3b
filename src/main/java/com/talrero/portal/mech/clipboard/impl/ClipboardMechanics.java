package com.talrero.portal.mech.clipboard.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.clipboard.impl.ClipboardFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardItem;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.mech.subscription.impl.SubscribableMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered under both the clipboard interface and the generic mechanics interface, so it can be
 * looked up by either, with name "clipboard" in the "storage" category. Being immediate, it starts
 * as soon as its references are satisfied.
 */
@Component(
	service = {IClipboardMechanics.class,
	           IMechanics.class
	},
	property = {
		"name:String=clipboard",
		"category:String=storage"
	},
	immediate = true
)
public class ClipboardMechanics
	extends SubscribableMechanics
	implements IClipboardMechanics
{

	@Override
	@SuppressWarnings("unchecked")
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException {
		// All setup is inherited. This override exists so that the activation annotation applies
		// to this component.
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate(){
		// Only delegates. The override carries the deactivation annotation for this component.
		super.deactivate();
	}

	/**
	 *
	 * Check to see if the item id can be put onto the clipboard for a cut operation.
	 *
	 * @param itemID
	 * @param userID
	 * @param contextID
	 * @param isReference
	 * @return
	 * @throws PortalException
	 */
	public boolean canCutToClipboard(IURI itemID, IThingID userID, IURI contextID, boolean isReference)
		throws PortalException
	{
		// Returns false for every item, user and context, so checkCutToClipboard always throws
		// here unless a subclass overrides this method.
		return false;
	}

	/**
	 * Check to see if an item's id can be cut to the clipboard.
	 *
	 * @param itemID
	 * @param userID
	 * @param contextID
	 * @param isReference
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	@Override
	public void checkCutToClipboard(IURI itemID, IThingID userID, IURI contextID, boolean isReference)
		throws PortalException, PortalAccessException
	{
		// The item ID is cast to IThingID for the exception, so a URI that is not a thing ID fails
		// with a ClassCastException instead.
		if(!canCutToClipboard(itemID, userID, contextID, isReference)) {
			throw new PortalAccessException(Mech.class, "POP.003.0120", userID, (IThingID)itemID);
		}
	}

	/**
	 *
	 * Check to see if the item id can be put onto the clipboard for a copy operation.
	 *
	 * @param itemID
	 * @param userID
	 * @param contextID
	 * @param isReference
	 * @return
	 * @throws PortalException
	 */
	public boolean canCopyToClipboard(IURI itemID, IThingID userID, IURI contextID, boolean isReference)
		throws PortalException
	{
		// Returns false for every input, so checkCopyToClipboard always throws here unless a
		// subclass overrides this method.
		return false;
	}

	/**
	 * Check to see if an item's id can be copied to the clipboard.
	 * @param itemID
	 * @param userID
	 * @param contextID
	 * @param isReference
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	@Override
	public void checkCopyToClipboard(IURI itemID, IThingID userID, IURI contextID, boolean isReference)
		throws PortalException, PortalAccessException
	{
		// The same cast of the item ID applies as in the cut check; only the message key differs.
		if(!canCopyToClipboard(itemID, userID, contextID, isReference)) {
			throw new PortalAccessException(Mech.class, "POP.003.0121", userID, (IThingID)itemID);
		}
	}

	/**
	 * Clear the clipboard and place an item in it for a cut operation.
	 *
	 * @param clipboard the clipboard to cut the item to
	 * @param itemID the item id to cut to the clipboard
	 * @param contextID the item id of the context in which the operation was performed
	 * @param isReference if true, the clipboard item will be treated as a reference
	 * @throws PortalException if there is a problem during the operation
	 */
	@Override
	public void cutToClipboard(IClipboard clipboard, IURI itemID, IURI contextID, boolean isReference)
		throws PortalException
	{
		// The clipboard holds one item at a time, so any earlier item is dropped before the new
		// one is built.
		clipboard.clear();  // NOTE: Now, we are supporting only one item per clipboard
		IClipboardItem item = clipboard.newClipboardItem(itemID, contextID, isReference);
		// Action 1 marks the item as cut. The copy operation uses 0 for the same field.
		item.setAction(1); // cut
		// Clearing again right before add keeps the single-item rule, even if building the item
		// put anything on the clipboard.
		clipboard.clear();
		clipboard.add(item);
	}

	/**
	 * Clear the clipboard and place an item in it for a copy operation.
	 *
	 * @param clipboard the clipboard to copy the item to
	 * @param itemID the item id to copy to the clipboard
	 * @param contextID the item id of the context in which the operation was performed
	 * @param isReference if true, the clipboard item will be treated as a reference
	 * @throws PortalException if there is a problem during the operation
	 */
	@Override
	public void copyToClipboard(IClipboard clipboard, IURI itemID, IURI contextID, boolean isReference)
		throws PortalException
	{
		// The clipboard holds one item at a time, so any earlier item is dropped before the new
		// one is built.
		clipboard.clear();  // NOTE: Now, we are supporting only one item per clipboard
		IClipboardItem item = clipboard.newClipboardItem(itemID, contextID, isReference);
		// Action 0 marks the item as copy; cut uses 1.
		item.setAction(0); // copy
		// Clearing again right before add leaves exactly this one item on the clipboard.
		clipboard.clear();
		clipboard.add(item);
	}

	/**
	 * Get a clipboard from a context.
	 *
	 * @param context
	 * @return
	 * @throws PortalException
	 */
	public IClipboard getClipboard(IContext context)
		throws PortalException
	{
		IClipboard clipboard;
		// Clipboards come from the factory per context, so this class keeps no clipboard state of
		// its own.
		clipboard = ClipboardFactory.getClipboard(context);
		return clipboard;
	}

	/**
	 * Get the clipboard information for the session.
	 *
	 * @param context the context from which to get the clipboard information
	 * @return the clipboard information
	 */
	public String getClipboardInfo(IContext context) {
		return ClipboardFactory.getClipboardInfo(context);
	}

	/**
	 * Get a new clipboard item.
	 *
	 * @param isReference if true, the clipboard item will be treated as a reference
	 * @return a new clipboard item object
	 * @throws PortalException if there is a problem creating the clipboard item
	 */
	public IClipboardItem newClipboardItem(boolean isReference)
		throws PortalException
	{
		// The new item is created unattached. Callers must add it to a clipboard themselves.
		return ClipboardFactory.newClipboardItem(isReference);
	}

}
