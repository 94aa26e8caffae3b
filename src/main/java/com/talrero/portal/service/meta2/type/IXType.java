package com.talrero.portal.service.meta2.type;

import com.talrero.portal.service.meta2.thing.IThing;

/**
 * Represents an extended type (XType) of a Thing.
 * The Meta Service supports extensible Thing types called "XtypeS".
 * Each XType has a unique 'id' - positive integer (IDs of a base XType - Basic is zero).
 */

public interface IXType extends IThing, IXTypeInfo
{
    /** @return xtype id */
    int getID();
}
