package com.talrero.portal.service.meta2.type;

import com.talrero.portal.service.meta2.MetaException;

/**
 * Contains extra XType information.
 */
public interface IXTypeInfo
{
    /**
     * @return base thing type for the XType, e.g. 'UNKNOWN', 'BASIC' from IThingType
     */
    int getBaseThingType() throws MetaException;

    /**
     * @return Java class name of the XType's bean factory, e.g.
     * 'com.talrero.portal.server.elements.BeanFactory'
     */
    String getFactoryName() throws MetaException;

    /**
     * @return sql procedure name for deleting an target instance of this XType,
     * links table is cleaned in general
     */
    String getDestroyProc() throws MetaException;

    /**
     * Initializes this XType's information based on the provided parameters.
     * @param base_type base thing type for the XType
     * @param factory_class java class of the XType's bean factory
     * @param destroy_proc sql proc for deleting the thing object
     */
    void putXTypeInfo( int base_type, String factory_class, String destroy_proc );
}
