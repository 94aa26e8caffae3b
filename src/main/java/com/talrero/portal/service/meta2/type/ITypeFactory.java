package com.talrero.portal.service.meta2.type;

import com.talrero.portal.service.meta2.IMetaContext;

/**
 * A singleton interface that implements initialization of basic target types.
 * The singleton is usually accessed via a Context.
 */
public interface ITypeFactory
{
    /**
     * Initializes a target Thing type.
     * @param type_id thing's type id
     * @param xtype_name if non-empty, specifies XType for the thing
     * @param context portal context
     * @return an instance of IThingType for the given Thing ID
     */
    IThingType instantiate( int type_id, String xtype_name, IMetaContext context );
}
