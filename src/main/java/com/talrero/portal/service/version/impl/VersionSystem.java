package com.talrero.portal.service.version.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.version.IVersionProvider;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.service.version.impl.dcvs.DCVersionService;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Registered both as the version provider and as a generic component provider, created
 * immediately; the "name" property must equal SERVICE_NAME, the first URI segment that acquireURI
 * and lookup accept.
 */
@Component(
        service = {IVersionProvider.class, IComponentProvider.class},
        property = {
            "name:String=" + VersionSystem.SERVICE_NAME, 
            "componentDataXTypeName:String=wm_xt_servicedata"
            }, 
        immediate = true)
public class VersionSystem extends ThingComponentProvider implements IVersionProvider
{
  protected IVersionService m_defaultService = null;

  protected final static String SERVICE_NAME = "version";
  
  private Logger logger = LoggingUtils.getLogger("version", this.getClass());
  
  public VersionSystem()
  {
    super();
    // The component map must exist before OSGi calls the bind methods, which put into
    // m_components.
    initComponentsMap();
  }
  
  // These bind methods only log; the references mainly make activation wait until these services
  // are available.
  @Reference
  protected void bindURIResolverTracker(IURIResolverTracker service) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IURIResolverTracker");
    }
  }
  
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IEventContainerSupport");
    }
  }
  
  @Reference
  protected void bindMetaManager(IMetaManager metaManager) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IMetaManager");
    }
  }
  
  // Only the storage service registered with metaContext=default satisfies this reference.
  @Reference(target = "(metaContext=default)")
  protected void bindDBOStorageService(IDBOStorageService service) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDBOStorageService");
    }
  }
  
  @Override
  public void init(IComponentData componentData, String initPhase) throws InitializationException  {
    super.init(componentData, initPhase);

    // Runs after the superclass init, so the built-in DCVSServer entry is added to the map the
    // superclass has prepared and becomes the default service.
    initDefaultService(initPhase);
  }

  /**
   * Initializes the default DCVSServer service.
   */
  private void initDefaultService(String initPhase) throws InitializationException {
    IVersionService temp = new DCVersionService();
    Map<String, Object> properties = new HashMap<String, Object>();
    properties.put("name", "DCVSServer");
    properties.put("category", "DCVSServer");
    // Marks this service as the default; it is also assigned to m_defaultService below.
    properties.put("default", true);
    properties.put("serverauthtype", "system");
    properties.put("contentservice", "system");
    properties.put("datasource", "");
    temp.init(new OsgiServiceComponentData(properties), initPhase);
    temp.setComponentProvider(this);

    // register the version service with the default name and as default
    m_defaultService = temp;
    // A bound service also named "DCVSServer" would replace this map entry, while m_defaultService
    // still points to this instance.
    m_components.put("DCVSServer", temp);
  }
  
  @Override
  protected boolean isThingComponentDataNeeded(IComponent component) {
    // Components without component data are skipped with a warning, so the superclass never
    // receives a null.
    if (component.getComponentData() == null) {
      logger.warn("Component: " + component + " , of VersionSystem, has null componentData");
      return false;
    }
    return super.isThingComponentDataNeeded(component);
  }
  
  /**
   * This method is an OSGi service bind method that's invoked when a subclass of the IVersionService interface is registered
   * in the OSGi service registry.  This class (which implements this interface) is holding the Version services that 
   * extend the IVersionService interface.  We need to isolate the services for this provider (VersionSystem) and only 
   * acknowledge those.
   * 
   * @param handler the registered handler to be bound
   */
  @Reference(policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MULTIPLE)
  protected void bindVersionService(IVersionService handler, Map<String, Object> config) {
    /**
     * In order to do this we need to ensure that the subclass of the IVersionService that has been exposed to OSGi this way is a 
     * version service that belongs to the version services.  So lets verify the service name first.
     */
    String componentName = (String) config.get("name");
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IVersionService: {}", componentName);
    }
    // Services with no name or that are not enabled for this provider are ignored, and they get no
    // provider reference.
    if ((componentName == null) || (!isComponentEnabled(componentName))) {
      // this is exposed to the OSGi model as an IVersionService but does not belong to the Version Services, so we don't do anything with it
      return;
    }
    // now just do the standard registration for this handler
    handler.setComponentProvider(this);
    m_components.put(componentName, handler);
  }
  
  /**
   * OSGi service unbind method. Removes the handler from the indexed list and detaches it from this provider.
   * 
   * @param handler the unregistered handler to be unbound
   */
  protected void unbindVersionService(IVersionService handler, Map<String, Object> config) {
    String componentName = (String) config.get("name");
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IVersionService: {}", componentName);
    }
    if (m_components != null) {
      // Two-argument remove drops the entry only if it still maps to this handler, so a newer
      // service bound under the same name survives.
      m_components.remove(componentName, handler);
    }
    // Called even when the handler was never added to the map.
    handler.setComponentProvider(null);
  }
  
  /**
   * Provide a reference to the Alias Mech implementation that handles aliasing for portal.
   * 
   * @param service the alias mech service that needs to be bound
   */
  @Override
  @Reference
  protected void bindAliasMechanics(IAliasMechanics service) {
    super.bindAliasMechanics(service);
  }
  
  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }
  
  @Override
  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }
  
  // IVersionProvider

  @Override
  public IURI acquireURI(String aURI) throws PortalException {
    if (StringTools.isEmpty(aURI)) {
      return null;
    }
    
    // Segment count from the slash count; for example "version/DCVSServer/x" has two slashes, so
    // three segments.
    int nSegments = StringTools.occurrencesOf(aURI, '/', 1) + 1;
    
    // A single segment can only name this provider itself, compared without case.
    if (nSegments == 1) {
      String sProvider = StringTools.getSegment(StringTools.ensureLeading(aURI, "/"), "/", 0);
      // check Service
      if (sProvider.compareToIgnoreCase(VersionSystem.SERVICE_NAME) != 0) {
        return null;
      }
      // return self
      return getURI();
    }
    
    // try Version Service
    IVersionService verService = (IVersionService) getComponents().get(StringTools.getSegment(aURI, "/", 1));
    
    if (verService == null) {
      return null;
    }

    // Two segments name the service itself; three or more are resolved by that service.
    if (nSegments == 2) {
      // return version service uri
      return verService.getURI();
    }
    
    // let the version service resolve the rest
    return verService.acquireURI(aURI);    
  }

  @Override
  public IComponent getDefaultComponent() throws PortalException {
    // Only reached if no default was set; takes the first value in map order and throws
    // NoSuchElementException if the map is empty.
    if (m_defaultService == null) {
      Map<String, ? extends IComponent> components = getComponents();
      Iterator<? extends IComponent> it = components.values().iterator();
      m_defaultService = (IVersionService) it.next();
    }
    return m_defaultService;
  }
  
  @Override
  public Object lookup(IURI objectUri) throws PortalException {
    if (objectUri == null || objectUri.getSize() <= 0) {
      return null;
    }
    // check Service
    if (VersionSystem.SERVICE_NAME.compareToIgnoreCase(objectUri.getSegment(0)) != 0) {
      return null;
    }

    // Lookup follows the same segment rules as acquireURI: one segment returns this provider, two
    // return the service URI.
    if (objectUri.getSize() == 1) {
      return this;
    }

    // Now try Version Service
    IVersionService verService = (IVersionService) getComponents().get(objectUri.getSegment(1));
    if(verService == null) {
      if (logger.isInfoEnabled()) {
        logger.info("VersionSystem.lookup() : version service is not found :\n\tversion service name -> " + objectUri.getSegment(1));
      }
      return null;
    }
    if (objectUri.getSize() == 2) {
      return verService.getURI();
    }
    
    // now let version service try
    return verService.lookup(objectUri);
  }
  
  /*
   * IVersionProvider extensions:
   */
  
  @Override
  public IVersionService getDefaultService() throws VersionException {
    try {
      return (IVersionService) getDefaultComponent();
    } catch (PortalException ex) {
      throw new VersionException(ex);
    }
  }

  // Returns null rather than throwing when no component has that name.
  public IVersionService getService(String name) throws VersionException {
    IVersionService service = null;
    IComponent component = getComponent(name);
    if (component != null) {
      service = (IVersionService) component;
    }
    return service;
  }
  
  @Override
  public Collection<IVersionService> getServices() throws VersionException {
    Map<String, ? extends IComponent> componentMap = getComponents();
    List<IVersionService> list = new ArrayList<IVersionService>();
    Collection<? extends IComponent> values = componentMap.values();
    for (IComponent iComponent : values) {
	  // Only IVersionService entries are returned; the list is a read-only snapshot of the map at
	  // call time.
	  if(iComponent instanceof IVersionService) {
		list.add((IVersionService)iComponent);
      }
    }
    return Collections.unmodifiableCollection(list);
  }
}
