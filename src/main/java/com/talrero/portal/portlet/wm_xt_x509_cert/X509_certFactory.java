/*
 * Thing factory for X509 certificates. instantiateThing creates an X509_certThing through the
 * inherited newThing and binds it to the given ID. getXType resolves the type ID registered under
 * X509_certThing.DBO_NAME.
 */
package com.talrero.portal.portlet.wm_xt_x509_cert;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * X509 certificate thing factory
 */

public class X509_certFactory extends FormFactory 
{
    public IThing instantiateThing(IThingID thingID)
    {
        X509_certThing temp = (X509_certThing) newThing(X509_certThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }
    
    public int getXType(IMetaContext mc)
    { 
        return mc.getXTypeService().getXTypeID(X509_certThing.DBO_NAME); 
    }
}
