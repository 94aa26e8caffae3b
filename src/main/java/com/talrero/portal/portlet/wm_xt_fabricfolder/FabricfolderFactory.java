package com.talrero.portal.portlet.wm_xt_fabricfolder;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FolderFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for the fabricfolder XType; things it creates are always FabricfolderThing instances.
 */
public class FabricfolderFactory extends FolderFactory {

    public FabricfolderFactory() {
        super();
    }
    
	public IThing instantiateThing(IThingID thingID) {
		// The cast holds only while newThing builds an instance of the named class, which here is
		// FabricfolderThing.
		FabricfolderThing temp = (FabricfolderThing) newThing(FabricfolderThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
    /**
    * Implementors of this method should return an XType identifier
    * for this plugin Factory.
    *
    * @return  XType identifier.
    */
	public int getXType(IMetaContext mc) {
		// The XType ID is resolved by name on each call, so it follows the registration in the
		// given meta context.
		return mc.getXTypeService().getXTypeID("wm_xt_fabricfolder");
	}
}
