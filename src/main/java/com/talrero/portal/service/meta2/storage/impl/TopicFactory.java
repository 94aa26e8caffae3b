/*
 * Creates Topic instances for the "topic" extended type. It looks up the type id through the meta
 * context and attaches the given thing id to each new Topic.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class TopicFactory extends BasicThingFactory {
    public IThing instantiateThing(IThingID thingID) {
        Topic topic = (Topic) newThing(Topic.class.getName());
        topic.setThingID(thingID);
        return topic;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("topic");
    }    
}
