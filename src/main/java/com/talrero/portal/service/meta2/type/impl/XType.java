/*
 * A Thing that also carries xtype data (base thing type, factory name, destroy procedure) in a
 * lazily created XTypeInfo, and caches its name in the system language. Getters go through
 * loadXTypeInfo, which queries the database at most once, unless the values were already put in
 * through putXTypeInfo. invalidate clears both flags and the cached name, so the next read loads
 * again, and each name setter drops the cached name before delegating. updateThingID keeps the
 * info object's ID in step with the thing.
 */
package com.talrero.portal.service.meta2.type.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.PortalSystem;

public class XType extends Thing implements IXType
{
    private static final long serialVersionUID = -4690841597202942706L;
    /**
     * The info object is serialized with the thing, but the transient flags come back false, so
     * the first read after deserialization reloads.
     */
    XTypeInfo xtypeInfo;
    transient boolean hasXTypeInfo = false;
    transient boolean hasXTypeInfoPut = false;
    transient String xTypeName = null;

    private XTypeInfo getXTypeInfo()
    {
        if (xtypeInfo == null)
        {
            xtypeInfo = new XTypeInfo(thingID);
        }
        return xtypeInfo;
    }

    private XTypeInfo loadXTypeInfo() throws MetaException
    {
        getXTypeInfo();
        // Skips the query when the data is already loaded or was put in by putXTypeInfo.
        if (!hasXTypeInfo && !hasXTypeInfoPut)
        {
            xtypeInfo.loadExtendedInfo();
            hasXTypeInfo = true;
            return xtypeInfo;
        }
        else
            return xtypeInfo;
    }

    public XType()
    {
        super();
    }

    public XType(IThingID thingID)
    {
        super(thingID);
    }

    public int getBaseThingType() throws MetaException
    {
        return loadXTypeInfo().getBaseThingType();
    }

    public String getDestroyProc() throws MetaException
    {
        return loadXTypeInfo().getDestroyProc();
    }

    public String getFactoryName() throws MetaException
    {
        return loadXTypeInfo().getFactoryName();
    }

    public void putXTypeInfo(
            int baseTypeID,
            String factoryName,
            String destroyProc)
    {
        getXTypeInfo().putXTypeInfo(baseTypeID, factoryName, destroyProc);
        hasXTypeInfoPut = true;
    }

    protected void invalidate()
    {
        hasXTypeInfo = false;
        hasXTypeInfoPut = false;
        xTypeName = null;
        super.invalidate();
    }
    
    /**
     * Read once when the class loads, from the portal system locale.
     */
    static String SYSTEM_LANG = PortalSystem.getComponentProvider(IGlobalProvider.class).
                                getPortalSystemLocale().getLanguage();
    public String getName(String lang) throws MetaException
    {
        // to speed up the system the name is cached, only for the system language
        if ( SYSTEM_LANG.equals( lang ) )
        {
            // Only names in the system language are cached; every other language goes to the
            // superclass on each call.
            if ( xTypeName == null )
                xTypeName = super.getName(lang);
            return xTypeName;
        }
        else
            return super.getName(lang);
    }
    public void setName(String name) throws MetaException
    {
        xTypeName = null;
        super.setName(name);
    }
    public void setNameDesc(String name, String desc, String strISOLanguage) throws MetaException {
        xTypeName = null;
        super.setNameDesc(name, desc, strISOLanguage);
    }
    public void setName(String name, String strISOLanguage) throws MetaException
    {
        xTypeName = null;
        super.setName(name, strISOLanguage);
    }

    public int getID()
    {
        return getDbID().intValue();
    }

    public void loadExtendedInfo() throws MetaException
    {
        loadXTypeInfo();
        super.loadExtendedInfo();
    }

    public void saveExtendedInfo() throws MetaException
    {
        // Saves the xtype info before the base thing's extended info.
        getXTypeInfo().saveExtendedInfo();
        super.saveExtendedInfo();
    }

    protected void updateThingID(IThingID newID)
    {
        super.updateThingID(newID);
        // An info object not yet created needs no update, because getXTypeInfo later builds it
        // from the current thingID.
        if (xtypeInfo != null)
        {
            xtypeInfo.setThingID(newID);
        }
    }
}
