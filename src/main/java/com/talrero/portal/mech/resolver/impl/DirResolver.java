package com.talrero.portal.mech.resolver.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.resolver.IDirResolver;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

/**
 * Chooses the component that handles a directory URI, from the URI depth and the kind of principal
 * it points to.
 */
public class DirResolver implements IDirResolver, IDirConstants {
    
    public Object resolve( IURI uri, String verb, Map<String,? extends Object> componentMap ) throws PortalException
    {
        int size = uri.getSize();
        boolean hasMethodName = !StringTools.isEmpty( verb );
        // URIs with fewer than 3 segments are the directory system itself or a single directory
        // service, and are resolved without a lookup.
        if( size < 3 )
        {
            String type;
            if( size == 2 )
            {
                // root container has own implementation, other containers use the directory service
                type = "directory.system.root".equals( uri.getSegment( 1 ) ) ? "directorysystem" : "directoryservice";
            }
            else
                type = "directorysystem";
            Object component;

            // try to get verb specific component
            if( hasMethodName )
            {
                String key = ComponentUtil.constructComponentKey( verb, type );

                component = componentMap.get( key );
            }
            else
                // no method specified
                component = null;

            // When no component fits the verb, it falls back to the plain type key.
            return (component != null ? component : componentMap.get( type ));
        }

        IDirSystem dirSystem = PortalSystem.getComponentProvider( IDirSystem.class );

        // A lookup result that is not a principal resolves to null.
        Object o = dirSystem.lookup( uri );
        if( o instanceof IDirPrincipal )
        {
            IDirPrincipal principal = (IDirPrincipal)o;
            String type;
            boolean defaultType = false;

            // map generic type to registered mechanics
            switch( principal.getType() )
            {
            case 0:
                type = "user";
                break;
            case 1:
                type = "group";
                break;
            case 2:
                type = "role";
                break;
            default:
                type        = "principal";
                defaultType = true;
            }

            Object component;

            // try to get verb specific component
            if( hasMethodName )
            {
                String key = ComponentUtil.constructComponentKey( verb, type );

                component = componentMap.get( key );
                // The order of fallbacks is: verb plus specific type, then verb plus principal,
                // then the directory-service xtype, then the plain type, then plain principal.
                if(component == null && !defaultType )
                {
                    // alternate type, try default one
                    key       = ComponentUtil.constructComponentKey( verb, "principal" );
                    component = componentMap.get( key );
                }
            }
            else
                // no method specified
                component = null;

            // in case going via IDirService didn't produce anything, try getting component using
            // IDirService ThingID. Add the XType version of IDirService as well.
            if( component == null )
                component = getServiceComponent( type, principal, componentMap );


            // get standard component via type
            if( component == null )
            {
                component = componentMap.get( type );
                if( component == null && !defaultType )
                    // if still not found, get default type
                    component = componentMap.get( "principal" );
            }


            return component;
        }
        else
            return null;
    }

    /**
     * Tries to use principal's directory service's ThingID in order to resolve an IDirService
     *
     * @throws com.talrero.portal.PortalException
     */
    private Object getServiceComponent( String type, IDirPrincipal dirPrincipal,
                    Map<String,? extends Object> componentMap ) throws PortalException {

        IThingID dirServiceID = dirPrincipal.getDirectoryServiceThingID();
        // The key combines the xtype name of the principal's directory service with the principal
        // type, so one directory service can register its own components.
        String typeName = dirServiceID.getMetaContext().getXTypeService().getXTypeName( dirServiceID.getXTypeID() );
        String key = ComponentUtil.constructComponentKey( typeName, type );
        Object component = componentMap.get( key );

        return component;
    }

}
