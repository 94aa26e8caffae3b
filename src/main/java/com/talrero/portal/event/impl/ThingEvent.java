/*
 * Portal event about a thing whose constructors forward unchanged to the matching PortalEvent
 * constructors. An omitted relation or user therefore becomes the invalid thing id, and an omitted
 * status becomes success. A static helper turns a container id into the relation id that links
 * things to that container.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IThingEvent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ThingEvent extends PortalEvent implements IThingEvent {
    private static final long serialVersionUID = 1086694650958517835L;

    public ThingEvent(IThingID thing_id, IThingID relation_id, boolean from, int operation,
            int status, IThingID user_id) {
        super(thing_id, relation_id, from, operation, status, user_id);
    }

    public ThingEvent(IThingID thing_id, IThingID relation_id, boolean from, int operation,
            int status) {
        super(thing_id, relation_id, from, operation, status);
    }

    public ThingEvent(IThingID thing_id, int operation, int status, IThingID user_id) {
        super(thing_id, operation, status, user_id);
    }

    public ThingEvent(IThingID thing_id, int operation, int status) {
        super(thing_id, operation, status);
    }

    public ThingEvent(IThingID thing_id, int operation, IThingID user_id) {
        super(thing_id, operation, user_id);
    }

    public ThingEvent(IThingID thing_id, int operation) {
        super(thing_id, operation);
    }

    /**
     * Returns null for a null container; otherwise the xtype and relation lookups use the
     * container's own meta context.
     */
    public static IThingID getRelationIDFromContainerID(IThingID containerId) {
        if (containerId == null) return null;

        IMetaContext metaContext = containerId.getMetaContext();

        // topics use relation type 6, all other containers relation type 5
        int topicTypeID = metaContext.getXTypeService().getXTypeID("topic");
        int typeID = containerId.getXTypeID();
        // Example: if "topic" resolves to 12 and the container's xtype is 12, relation type 6 is
        // looked up; a container of xtype 3 gives 5.
        int relType = (typeID == topicTypeID) ? 6 : 5;
        return metaContext.getRelationService().getRelationIDFromRelType(relType);
    }
}
