/*
 * Creates comment entry things for a given ID and reports the XType number registered under
 * "wm_xt_comment_entry".
 */
package com.talrero.portal.portlet.wm_xt_comment_entry;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FolderFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Comment_entryFactory extends FolderFactory {

    public IThing instantiateThing(IThingID thingID) {
        // Asks the inherited newThing for an instance by class name, then casts it.
        Comment_entryThing thing = (Comment_entryThing)newThing ( Comment_entryThing.class.getName() );
        thing.setThingID ( thingID );
        return thing;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("wm_xt_comment_entry");
    }
        
}
