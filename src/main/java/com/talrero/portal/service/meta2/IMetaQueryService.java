/*
 * Groups the metadata query helpers: each getter returns one specialised query object, for finding
 * things, deletion information, relations, containers, descriptions or system things. None of the
 * getters declares a checked exception, so checked failures can only come from the returned
 * helpers' own methods.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.query.IDeletionInfo;
import com.talrero.portal.service.meta2.query.ISystemThingQuery;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.query.IThingFinder;
import com.talrero.portal.service.meta2.query.IThingRelationQuery;

public interface IMetaQueryService extends IMetaComponent
{
    IThingFinder getThingFinder();

    IDeletionInfo getDeletionInfo();

    IThingRelationQuery getRelationQuery();

    IThingContainerQuery getContainerQuery();

    IThingDescQuery getDescQuery();

    ISystemThingQuery getSystemThingQuery();
}
