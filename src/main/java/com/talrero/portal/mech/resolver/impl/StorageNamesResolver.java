/*
 * Picks a component from componentMap for a thing or an xtype name by trying a fixed chain of
 * keys, most specific first, and returning the first hit or else the entry under defaultName. Each
 * key is either the bare name or, when preFix is not empty,
 * ComponentUtil.constructComponentKey(preFix, name). For a thing ID the chain runs through its
 * xtype name, a special JSR 168 portlet key, its type name and its service type; an archived thing
 * skips straight to the type step with "archived". The string overload resolves the xtype through
 * the default meta context and tries the xtype name, the portlet key and the type name.
 */
package com.talrero.portal.mech.resolver.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.ITypeService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.system.IArchived;
import com.talrero.portal.service.meta2.system.IServiceThing;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

/**
 * Resolver to be used with storage element of IO services.
 */
public class StorageNamesResolver implements IStorageNamesResolver {
    /**
     * Prefix for storage names that require xtypes.
     */
    protected static final String XTYPE_TYPE_PREFIX = "xtype_";
    
    /*
     * @see com.talrero.portal.mech.resolver.IStorageNamesResolver#resolve(IThingID, String, Map, String)
     */
    public Object resolve( IThingID thingID, String preFix, Map<String,? extends Object> componentMap, String defaultName ) throws PortalException
    {
        // preFix serves as the leading part of every key; an empty prefix means keys are plain
        // names.
        boolean hasMethodName = !StringTools.isEmpty( preFix );
        Object component = null;
        String xTypeName = null;
        String key = null;
        String type = null;
        IThing resolvedThing = thingID.getThing();
        // All names are read in the portal system locale's language so the keys do not change with
        // the user's locale.
        String portalSystemLang = PortalSystem.getComponentProvider( IGlobalProvider.class ).getPortalSystemLocale()
                        .getLanguage();
        
        // check for archived thing
        if( resolvedThing instanceof IArchived )
        {
            // Archived things go straight to the type lookup below with the fixed type "archived".
            type = "archived";
        }
        else
        {
            IMetaContext metaContext = thingID.getMetaContext();
            int typeID = thingID.getTypeID();
            // generic xtype resolution
            if( typeID == 50 )
            {
                // For type ID 50 the thing itself is an xtype, so keys are "xtype_" plus its
                // lowercased name; for example a name "Layout" with no prefix tries key
                // "xtype_layout".
                ITypeService typeService = metaContext.getTypeService();
                IXType xtypeThing = (IXType) resolvedThing;
                String name = xtypeThing.getName( portalSystemLang );
                if( name != null )
                {
                    xTypeName = XTYPE_TYPE_PREFIX + name.toLowerCase();
                } else {
                    // With no name the key is the bare prefix "xtype_".
                    xTypeName = XTYPE_TYPE_PREFIX;
                }

                // try resolving xtype-specific storage name
                key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, xTypeName ) : xTypeName;
                component = componentMap.get( key );
                if( component != null )
                    return component;

                // try getting basic thing's storage name using xtype's basethingtype as type name
                xTypeName = ( XTYPE_TYPE_PREFIX + typeService.getTypeName( xtypeThing.getBaseThingType() ) ).toLowerCase();
            }
            else
            {
                // For any other thing, its xtype's lowercased name is the first candidate;
                // xTypeName stays null if the xtype or its name is missing, and the xtype step is
                // then skipped.
                IXTypeService xTypeService = metaContext.getXTypeService();
                IThing xtypeThing = xTypeService.getXType( thingID.getXTypeID() );
                if( xtypeThing != null )
                {
                    String name = xtypeThing.getName( portalSystemLang );
                    if( name != null )
                        xTypeName = name.toLowerCase();
                }
            }

            // this chain will by default try getting storage name by xtype name
            if( xTypeName != null )
            {
                key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, xTypeName ) : xTypeName;
                component = componentMap.get( key );
                if( component != null )
                    return component;
            }
            
            // try getting storage name by type
            type = metaContext.getTypeService().getTypeName( typeID );
            // JSR 168 portlets get one more specific key, "portletapp_portlet", tried before the
            // plain "portlet" type; the provider and the info are null-checked, so when either is
            // absent this step is simply skipped.
            if ("portlet".equals (type)) {
                IPortletProvider portletProvider = PortalSystem.getComponentProvider( IPortletProvider.class );
                if (portletProvider != null) {
                    IPortletInfo portletInfo = portletProvider.getPortletInfo( thingID );
                    if ((portletInfo != null) && portletInfo.isJSR168()) {
                        key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, "portletapp_portlet" ) : "portletapp_portlet";
                        component = componentMap.get( key );
                        if( component != null )
                            return component;
                    }
                }
            }
        }

        // try resolving storage name by type
        key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, type ) : type;
        // The type name here is "archived" for archived things or the thing's type name otherwise.
        component = componentMap.get( key );
        if( component != null )
            return component;

        // try obtaining service type and use it as fall back
        if( resolvedThing instanceof IServiceThing )
        {
            // Service things fall back to their service type as a key, skipped when that type is
            // null.
            IServiceThing serviceThing = (IServiceThing) resolvedThing;
            // xtypes defined on the locale independent thing type so service type will always be the same
            type = serviceThing.getServiceType();
            if( type != null )
            {
                key = !hasMethodName ? type : ComponentUtil.constructComponentKey( preFix, type );
                component = componentMap.get( key );
                if( component != null )
                    return component;
            }
        }

        // Reached when every key missed; the result is null if defaultName has no entry either.
        return componentMap.get( defaultName );
    }
    
    /*
     * @see com.talrero.portal.mech.resolver.IStorageNamesResolver#resolve(String, String, Map, String)
     */
    public Object resolve( String xTypeName, String preFix, Map<String,? extends Object> componentMap, String defaultName ) throws PortalException
    {
        boolean hasMethodName = !StringTools.isEmpty( preFix );
        Object component = null;
        String key = null;
        
        // A null xtype name goes straight to the default entry.
        if ( xTypeName == null )
            return componentMap.get( defaultName );
        
        // Here the xtype name is used as given, with no "xtype_" prefix and no lowercasing, unlike
        // the thing-ID overload.
        key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, xTypeName ) : xTypeName;
        component = componentMap.get( key );
        if( component != null )
            return component;
        
        // Without a meta manager, or when the name is not a valid xtype, only the default entry
        // remains.
        IComponentProvider metaManager = PortalSystem.getComponentProvider( IMetaManager.class );
        if( metaManager != null )
        {
            IMetaContext metaContext = (IMetaContext)metaManager.getDefaultComponent();
            // complete the rest of the mapping
            IXTypeService xtypeService = metaContext.getXTypeService();
            if( xtypeService.isValidXType( xTypeName ) )
            {
                IXType xtype = xtypeService.getXType( xTypeName );
                // The xtype's type name drives the remaining keys, e.g. an xtype whose type is
                // "portlet" and whose portlet info is JSR 168 tries "portletapp_portlet" before
                // "portlet".
                int typeID = metaContext.getXTypeService().getXTypeTypeID( xtype.getID() );
                String type = metaContext.getTypeService().getTypeName( typeID );
                
                // try getting storage name by type
                if ("portlet".equals (type)) {
                    IPortletProvider portletProvider = PortalSystem.getComponentProvider( IPortletProvider.class );
                    if (portletProvider != null) {
                        IPortletInfo portletInfo = portletProvider.getPortletInfo( xtype.getThingID() );
                        if ((portletInfo != null) && portletInfo.isJSR168()) {
                            String portletAppType = "portletapp_portlet";
                            key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, portletAppType ) : portletAppType;
                            component = componentMap.get( key );
                            if( component != null )
                                return component;
                        }
                    }
                }
              
              key = hasMethodName ? ComponentUtil.constructComponentKey( preFix, type ) : type;
              component = componentMap.get( key );
              if( component != null )
                  return component;
            }
        }
        return componentMap.get( defaultName );
    }
}
