/*
 * Creates Link things. create first makes the basic thing through basicCreate and then gives it a
 * link record with a null URL and a null target through spAddUpdateLink. TemplateFactory inherits
 * this creation path.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;

public class LinkFactory extends BasicThingFactory {
    public IThingID create(int xtypeID, 
            IThingID parentID, IThingID ownerID, boolean isProtected,
            IMetaContext mc) throws MetaException {
        IThingID thingID = basicCreate(parentID, ownerID, xtypeID, isProtected, mc);
        localCreate(thingID);
        return thingID;
    }
	
	/**
	 * The URL written for every newly created link.
	 */
	protected static final String DEFAULT_URI = null;
    
    /**
     * The worker comes from the new id's own meta context, because create receives no Link
     * instance to take `mc` from.
     */
    protected void localCreate(IThingID thingID) throws MetaException {
	try {
            try (ISqlWorker sql = thingID.getMetaContext().createWorker()) {
		        Object[] data = new Object[] {thingID.getDbID(), DEFAULT_URI, null};
		        sql.executeUpdateProc("spAddUpdateLink", data);
	}
	    } catch (SQLException e) {
	        throw new MetaException(e);
	    }
	}
    
    public IThing instantiateThing(IThingID thingID) {
        Link link = (Link) newThing(Link.class.getName());
        link.setThingID(thingID);
        return link;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("link");
    }    

}
