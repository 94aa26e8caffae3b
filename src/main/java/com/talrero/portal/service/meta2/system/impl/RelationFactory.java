/*
 * Builds Relation things. instantiateThing wraps a new Relation around a given ID, create passes
 * only the type ID and the partsUpdatable flag to basicCreate and ignores the parent and context
 * IDs, and getXType looks up the "relationship" type ID by name.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class RelationFactory extends BasicThingFactory {

	public IThing instantiateThing(IThingID thingID) {
        Relation thing = (Relation)newThing(Relation.class.getName());
        thing.setThingID(thingID);
        return thing;
    }
	
	public IThingID create(int xtypeID, IThingID parentID, IThingID contextID, boolean partsUpdatable, IMetaContext mc) throws MetaException {			
		return basicCreate(xtypeID, partsUpdatable, mc);	  
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("relationship");
	}

}
