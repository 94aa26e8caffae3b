/*
 * Creates Folder instances for the "folder" extended type. It builds each instance through
 * newThing and then attaches the given thing id to it.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class FolderFactory extends BasicThingFactory {
    public IThing instantiateThing(IThingID thingID) {
        Folder folder = (Folder) newThing(Folder.class.getName());
        folder.setThingID(thingID);
        return folder;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("folder");
    }    
}
