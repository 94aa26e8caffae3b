package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

/**
 * Clears the page layouts of a folder tree.
 */
public class TempPageCmd {

	public static void blowAwayPageLayouts() throws PortalException {
		IThingID rootId = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.root");	// ID service
		blowAwayPageLayouts(rootId);
	}
	
	/**
	 * Clears the info of this node, then recurses through children of the same type id, so
	 * children of another type and their subtrees are left alone.
	 */
	public static void blowAwayPageLayouts(IThingID rootId) throws PortalException {
			IThing root = (IThing) PortalSystem.getPortalSystem().lookup(rootId);		// ID -> IThing via ThingService
			
			root.setInfo(null);		// clear the stored layout info
			
			// recurse into children of the same type
			int typeId = rootId.getTypeID();
			// Start index 0 and count -1 are passed to list the children; a null result ends the
			// recursion at this node.
			IThingIDList children = rootId.getMetaContext().getQueryService().getContainerQuery().listIDsByType(rootId, 0, -1, typeId);
			if (children != null) {
				for (int i=0; i<children.size(); i++) {
					blowAwayPageLayouts(children.getThingID(i));
				}	
			}
	}

}
