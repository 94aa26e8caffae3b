/*
 * OSGi component that, on activation, wraps its configuration in component data, reads the "queue"
 * property and creates the GeneralEmailService singleton, passing it the queue name. Deactivation
 * drops the singleton, so later sends return false. The queue property is set in the component
 * annotation, so activation normally finds it. Failures during init are logged and rethrown as
 * InitializationException.
 */
package com.talrero.portal.service.notification;

import com.talrero.portal.resources.Service;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component( 
    service = IInitializable.class, 
    property = { 
        "name:String=GeneralEmailService",
        "queue=com.talrero.portal.notification.email.requisition" },
    immediate = true)
public class GeneralEmailServiceInitializer implements IInitializable
  {
  private Logger logger = LoggerFactory.getLogger(this.getClass());
  
  @Activate
  protected void activate( Map<String, Object> config ) throws InitializationException {
      if (logger.isInfoEnabled()) {
          logger.info("Activating service");
      }
      
      IComponentData data = new OsgiServiceComponentData(config, this);
      // The phase name passed here is not read by init.
      init(data, "services");
  }
  
  @Deactivate
  protected void deactivate() {
      if (logger.isInfoEnabled()) {
          logger.info("Deactivating service");
      }
      
      shutdown();
  }
  
  @SuppressWarnings("rawtypes")
  public void init( IComponentData cd, String phase ) throws InitializationException
    {
    try {
        Map props = cd.getProperties();
        String queue_name = (String) props.get( "queue" );
    
        // A missing or empty queue stops initialization before the singleton is created, so sends
        // keep returning false.
        if ( queue_name == null || queue_name.length() <= 0 )
          {
          logger.error( "GeneralEmailServiceInitializer.init(), no queue specified" );
          throw new InitializationException( Service.class, "POP.004.0019", null, 2 );            
          }
    
        // createInstance reuses an existing singleton, so a repeated activation does not replace
        // it.
        GeneralEmailService svc = GeneralEmailService.createInstance();
        svc.init( queue_name );
        
        return;
        }
    catch( Exception ex )
      {
      logger.error( "GeneralEmailServiceInitializer.init(), unexpected exception: " + ex.getMessage(), ex );
      throw new InitializationException( Service.class, "POP.004.0020", new Object[] { ex.getMessage() }, 2 );
      }
    }
  
  public void shutdown()
    {
    GeneralEmailService.shutdown();
    }
  }
