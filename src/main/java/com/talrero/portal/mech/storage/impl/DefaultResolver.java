package com.talrero.portal.mech.storage.impl;

import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "default" resolver and shares all of its lookup logic with StorageResolver.
 */
@Component(service=IMechanicsResolver.class, property = {"name:String=default", "category:String=resolvers"}, immediate = true)
public class DefaultResolver extends StorageResolver {
    
   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // only when all required dependencies are resolved.
   @Activate
   @Override
   protected void activate(Map<String,Object> config) throws InitializationException {
      super.activate(config);
   }

   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // whenever any required dependencies are going to be unbound by the OSGi container.
   @Deactivate
   @Override
   protected void deactivate(){
      super.deactivate();
   }
    
}
