/*
 * Creates Template instances for the "template" type. Because it extends LinkFactory, each new
 * template also gets an spAddUpdateLink record with null values when it is created.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class TemplateFactory extends LinkFactory {
    public IThing instantiateThing(IThingID thingID) {
        Template template = (Template) newThing(Template.class.getName());
        template.setThingID(thingID);
        return template;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("template");
    }
}
