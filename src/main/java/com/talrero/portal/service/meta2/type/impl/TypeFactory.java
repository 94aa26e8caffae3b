/*
 * Creates Type objects for the ITypeFactory contract, passing the given ID, name and context
 * straight to the constructor.
 */
package com.talrero.portal.service.meta2.type.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.ITypeFactory;

public class TypeFactory implements ITypeFactory
{
    public IThingType instantiate(int typeID, String name, IMetaContext mc)
    {
        return new Type(typeID, name, mc);
    }
}
