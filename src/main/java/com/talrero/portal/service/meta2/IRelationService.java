/*
 * Manages relation types, registered by name to an int identifier, and the relations between
 * things. relate and unrelate link or unlink a source and target under a type, and getRelatedIDs
 * and getContainerIDs page through those links.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.system.IRelatedData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IRelationService extends IMetaComponent
{
    /**
     * The relatedID parameter throughout is the int relation type that registerRelType returns and
     * getRelType looks up by name.
     */
    String getRelTypeName(int relatedID)
                    throws MetaException;

    /**
     * Declares no exception, unlike registerRelType, so a failed name lookup cannot report a
     * MetaException.
     */
    int getRelType(String name);

    int registerRelType(String name)
                    throws MetaException;

    void unregisterRelType(int relatedID)
                    throws MetaException;

    IThingID getRelationIDFromRelType(int relatedID);

    int[] getRelTypes()
                    throws MetaException;

    IRelatedData getRelatedData(IThingID id);

    /**
     * start and count select one page of results; for example, start 20 and count 10 give the
     * third page of ten.
     */
    IThingIDList getRelatedIDs(IThingID receiverID, int relatedID, int start,
                    int count)
                    throws MetaException;

    IThingIDList getContainerIDs(IThingID receiverID, int relatedID, int start,
                    int count)
                    throws MetaException;

    void relate(IThingID sourceID, IThingID targetID, int relatedID)
                    throws MetaException;

    void unrelate(IThingID sourceID, IThingID targetID, int relatedID)
                    throws MetaException;

    void invalidate();
}
