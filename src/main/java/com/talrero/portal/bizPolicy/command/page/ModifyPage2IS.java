package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Overrides the PageData form of modifyPage. Errors and events are tagged with "modifyPage2"
 * rather than a name of its own.
 */
public class ModifyPage2IS extends ModifyPage2 {	
	
	/**
	 *  Re-arranges the columns in the resource.
	 *  @param context the context
	 *  @param resourceId the id of the resource
	 *  @param newLayout the new page layout
	 *  @param delete portlets to delete
	 *  @param deleteUnspecified delete portlets that are not specified
	 *  @exception BizException if an error occurs
	 */
	@Override
	public void modifyPage(IContext context, 
			IThingID resourceId, 
			PageData newLayout, 
			IThingID[] delete,
			boolean deleteUnspecified) 
			throws BizException {		
		IFolderMechanics mechanics = null;
		try {
			mechanics = (IFolderMechanics) getMechanics(resourceId);
		} catch (PortalException pe) {
			throw new BizException(pe, "modifyPage2");
		}

		try {
			checkAccess(context, resourceId, newLayout, mechanics);
		} catch (PortalAccessException pae) {
			fireDeniedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(pae, "modifyPage2");
		} catch (Exception e) {
			fireFailedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(e, "modifyPage2");
		}

		// delete, create
		if (delete != null && delete.length > 0) {
			delete(context, resourceId, delete);
		}
		
		if (deleteUnspecified) {
			deleteUnspecified(context, resourceId, newLayout);
		}

		// Update, then create, run after the access check and outside the event try block.
		// Failures there propagate without firing a failed event.
		update(context, resourceId, newLayout);
		create(context, resourceId, newLayout);

		try {
			checkAccess(context, resourceId, newLayout, mechanics);
			if (initiateWorkflow(context, resourceId, newLayout, mechanics)) {
				return;
			}
			// layout applies the whole new page data. No separate column change or portlet move
			// takes place here.
			layout(context, resourceId, newLayout);
		} catch (PortalAccessException pae) {
			fireDeniedEvent(context, resourceId, newLayout, mechanics);    		
			throw new BizException(pae, "modifyPage2");
		} catch (Exception e) {
			fireFailedEvent(context, resourceId, newLayout, mechanics);
			throw new BizException(e, "modifyPage2");
		}
		fireSuccessEvent(context, resourceId, newLayout, mechanics);
	}
	
}
