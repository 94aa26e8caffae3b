/*
 * Holds back phase startup until required OSGi services are registered. Each ServiceInfo entry
 * supplies an interface, an LDAP target filter or both, plus an optional timeout in seconds.
 * initComponent builds a filter from these, waits through a ServiceTracker and fails the phase if
 * nothing matches in time. This override creates no component and returns null on success.
 */
package com.talrero.portal.system.init.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitForServicesPhase extends DefaultPhase {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    private static final long DEFAULT_TIMEOUT_SECONDS = 180L;
    
    public WaitForServicesPhase() {
        
    }

    @Override
    public String getComponentQueryString() {
        return "ServiceInfo";
    }
    
    @Override
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
        try {
            BundleContext bundleContext = PortalSystemActivator.getBundleContext();
            Map<String, ?> props = componentData.getProperties();
            if( logger.isInfoEnabled() ) {
                logger.info( "Waiting for service: " + StringTools.toString( props ) );
            }
            
            // get the timeout.  if not specified use the default timeout.
            final long timeoutMs = TimeUnit.SECONDS.toMillis( MapUtils.getLongDef( props, "timeout", DEFAULT_TIMEOUT_SECONDS ) );
            
            // use the interface, if given, as the basis for the filter
            String filterStr = null;
            String serviceInterface = MapUtils.getStringDef( props, "interface", null );
            if( StringTools.notEmpty( serviceInterface ) ) {
                // For example, interface a.B gives (objectClass=a.B).
                filterStr = String.format( "(%s=%s)", "objectClass", serviceInterface );
            }
            
            // get the target criteria.  if this is specified and the interface is not null then used the
            // target criteria in conjunction with the interface in the filter (ie ands them)
            String target = MapUtils.getStringDef( props, "target", null );
            if( StringTools.notEmpty( target ) ) {
                if( filterStr == null ) {
                    filterStr = target;
                }
                else {
                    // With interface a.B and target (name=x), the filter is
                    // (&(objectClass=a.B)(name=x)). A target given alone must itself be a complete
                    // LDAP filter, or createFilter throws.
                    filterStr = String.format( "(&%s%s)", filterStr, target );
                }
            }
            
            // With neither an interface nor a target there is nothing to match, so the phase fails
            // before any waiting.
            if( StringTools.isEmpty( filterStr ) ) {
                throw new javax.jms.IllegalStateException( "The filter to select services could not be determined" );
            }
            
            Filter filter = bundleContext.createFilter( filterStr );

            ServiceTracker<?,?> tracker = null;
            Object service = null;
            try {
                tracker = new ServiceTracker<>( bundleContext, filter, null );
                tracker.open();
                service = tracker.waitForService( timeoutMs );
            }
            finally {
                // The tracker is closed even if waiting is interrupted, so no listener stays
                // registered with the bundle context.
                if( tracker != null ) {
                    tracker.close();
                }
            }
            
            // A null result means the timeout elapsed with no matching service.
            if( service == null ) {
                throw new javax.jms.IllegalStateException( "Required OSGi service was not found: " + StringTools.toString( props ) );
            }
            
            if( logger.isInfoEnabled() ) {
                logger.info( "Found service: " + StringTools.toString( props ) );
            }

            return null;
        } catch(Exception e) {
            // Both IllegalStateExceptions thrown above are caught here and passed through
            // reuseOrWrap.
            throw InitializationException.reuseOrWrap(e);
        } catch(Throwable e) {
            throw new InitializationException(e, 2);
        }
    }
}
