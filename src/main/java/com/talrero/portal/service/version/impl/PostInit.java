/*
 * Checks, during an init phase, that every version service the version provider reports has a
 * service ID. It walks the provider's services and stops at the first one whose ID is null,
 * raising an InitializationException that names that component. A VersionException from the
 * provider is rewrapped as an InitializationException. shutdown does nothing.
 */
package com.talrero.portal.service.version.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IVersionProvider;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Iterator;

public class PostInit implements IInitializable {
  
  public PostInit()
  {
  }
  
  public void init(IComponentData componentData, String initPhase) throws InitializationException  {
    try {
      IVersionProvider vp = PortalSystem.getComponentProvider(IVersionProvider.class);    
      Collection<IVersionService> svs = vp.getServices();
      IVersionService vs;
      IThingID vsid;
      for(Iterator<IVersionService> it = svs.iterator() ; it.hasNext() ; ) {
        vs = it.next();
        vsid = vs.getServiceID();
        if(vsid == null) {
          // The component name is passed as the message argument, so the error identifies which
          // service lacks an ID.
          throw new InitializationException(Service.class, "POP.004.0024", new Object [] { vs.getComponentName() }, 2);
        }
      }    
    } catch(VersionException ex) {
      throw new InitializationException(ex);
    }
  }
  
  public void shutdown() {
  }
}
