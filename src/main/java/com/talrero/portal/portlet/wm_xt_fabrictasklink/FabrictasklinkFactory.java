/*
 * Creates link things of the wm_xt_fabrictasklink type and reports that type's xtype ID.
 */
package com.talrero.portal.portlet.wm_xt_fabrictasklink;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.LinkFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class FabrictasklinkFactory extends LinkFactory {
    @Override
    public IThing instantiateThing(IThingID thingID)
    {
        // The cast requires newThing to return an instance of the named class, and the ID is set
        // before the thing is returned.
        FabrictasklinkThing temp = (FabrictasklinkThing) newThing(FabrictasklinkThing.class.getName());
        temp.setThingID(thingID);
        
        return temp;
    }
    
    /**
   	 * @return The xtypeID for this dbo type.
   	 */
    public int getXType(IMetaContext mc) {
        // Looks the ID up by the same name as FabrictasklinkThing.DBO_NAME, so the two strings
        // must change together.
        return mc.getXTypeService().getXTypeID("wm_xt_fabrictasklink");
    }
}
