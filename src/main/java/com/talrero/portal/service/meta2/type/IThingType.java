package com.talrero.portal.service.meta2.type;

import com.talrero.portal.service.meta2.MetaException;

/**
 * This interfaces represents information about basic types of Things in the Meta Service.
 */
public interface IThingType
{
    /** Special select constant that signifies all types */
    int ALLTYPES = -1;

    /**
     * Type ids are not contiguous or in declaration order: FORM, ROLE and TASK sit above 50 beside
     * XTYPE and STYLE. Do not size tables by the largest id or iterate 0..N.
     */
    int UNKNOWN = 0;
    int BASIC = 1;
    int FOLDER = 2;
    int TOPIC = 3;
    int CONTENT = 4;
    int FORM = 52;
    int USER = 5;
    int GROUP = 6;
    int ROLE = 56;
    int TASK = 57;
    int WORKSPACE = 7;
    int TEMPLATE = 11;
    int PORTLET = 9;
    int LINK = 10;
    int SERVICE = 12;
    int ARCHIVED = 13;
    int SUBSCRIPTION = 14;
    int SCHEDULE = 16;
    int RELATIONSHIP = 17;
    int XTYPE = 50;
    int STYLE = 51;

    void setDefaultXType(int xtype) throws MetaException;
    void putDefaultXType(int xtype);
    int getDefaultXType();

    /** @return a type's unique id, e.g. 0, 1, 2, ... */
    int getTypeID();

    /** @return a type's name, e.g. 'Basic', 'Folder', etc... */
    String getName();
}
