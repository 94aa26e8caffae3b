/*
 * Registered as both the biz-policy manager and a component provider; it gathers policies and
 * resolvers from two sources, dynamic OSGi bindings and the base provider's own
 * initComponent/shutdownComponent cycle, into the shared m_components map, and keeps resolvers a
 * second time in m_resolvers. A lookup by type tries a registered component first, then a resolver
 * with the same name, then the default "metaresolver" one. A lookup by URI picks the resolver by
 * the URI's service name, falling back to the default resolver. Every unbind removes an entry only
 * while it still maps to the handler being unbound.
 */
package com.talrero.portal.bizPolicy.biz.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.IBizPolicyResolver;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Component Provider of components that implement the IBizPolicy interface.
 * 
 */
@Component(service={IBizPolicyManager.class, IComponentProvider.class}, 
    property={"name:String=bizPolicy",
              "configFile:String=config:/bizPolicy.xml"},
    immediate=true)
public class BizPolicyManager extends BaseProvider implements IBizPolicyManager
{

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  // resolvers by component name
  protected Map<String, IBizPolicyResolver> m_resolvers = new HashMap<>();

  // keep the default resolver so we do not have to perform string operations
  // every time.
  protected static final String DEFAULT_RESOLVER = "metaResolver".toLowerCase();

  
  // initComponentsMap runs in the constructor, so it has run before the container can call any
  // bind method on this instance, and each of those writes into m_components.
  public BizPolicyManager()
  {
    super();
    initComponentsMap();
  }

    // Called once for every IBizPolicy service, at any time. The key comes from the service
    // properties; a null key or a disabled component is only logged and never registered. The raw
    // Map cast lets the handler go into m_components whatever that map's declared value type is.
    @Reference(policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MULTIPLE)
    protected void bindBizPolicy(IBizPolicy handler, Map<String, Object> config) {
      String componentName = ComponentUtil.constructComponentKey(config);
       if (logger.isTraceEnabled()) {
          logger.trace("Bound IBizPolicy: {}", componentName);
       }
      
      if ((componentName != null) && isComponentEnabled(componentName)){
         handler.setComponentProvider(this);
         ((Map) m_components).put(componentName, handler);
      }
    }

  // The two-argument remove drops the entry only if the key still maps to this handler, so a newer
  // service bound under the same key stays registered. The provider link is cleared even if the
  // handler was never registered.
  protected void unbindBizPolicy(IBizPolicy handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
     if (logger.isTraceEnabled()) {
        logger.trace("Unbound IBizPolicy: {}", componentName);
     }
    
    if (m_components != null) {
       m_components.remove(componentName, handler);
    }
    
    handler.setComponentProvider(null);
  }
    
  // A resolver is registered both as a component and as a resolver. getBizPolicy(String)
  // lowercases its argument before reading m_resolvers, so a resolver key containing uppercase
  // letters is never matched by a type lookup.
  @Reference(policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MULTIPLE)
  protected void bindBizPolicyResolver(IBizPolicyResolver handler, Map<String, Object> config) {
    String componentServiceName = ComponentUtil.constructComponentKey(config);
     if (logger.isTraceEnabled()) {
        logger.trace("Bound IBizPolicyResolver: {}", componentServiceName);
     }
    
    if ((componentServiceName != null) && isComponentEnabled(componentServiceName)){
       handler.setComponentProvider(this);
       ((Map) m_components).put(componentServiceName, handler);
       m_resolvers.put(componentServiceName, handler);
    }
  }

  // Removes from both maps, each only while the key still maps to this handler.
  protected void unbindBizPolicyResolver(IBizPolicyResolver handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
        logger.trace("Unbound IBizPolicyResolver: {}", componentName);
    }
    
    if (m_resolvers != null) {
       m_resolvers.remove(componentName, handler);
    }
    
    if (m_components != null) {
       m_components.remove(componentName, handler);
    }
    
    handler.setComponentProvider(null);
  }

  // These bind methods only log. Because the references use the default static, mandatory
  // cardinality, the manager is not activated until each service is present; the target filter
  // limits the match to the default meta context.
  @Reference(target="(metaContext=default)")
  protected void bindThingService(IThingService thingService) {  
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IThingService");
    }
  }
  
  protected void unbindThingService(IThingService thingService) {
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IThingService");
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
  
  
  @Reference(target="(metaContext=default)")
  protected void bindDBOStorageService(IDBOStorageService service) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDBOStorageService");
    }
  }
  

  // The messages are written at info level but only when trace is enabled.
  @Reference
  protected void bindCommandManager(ICommandManager commandManager) {
    if (logger.isTraceEnabled()) {
      logger.info("Bound ICommandManager");
    }
  }

  protected void unbindCommandManager(ICommandManager commandManager) {
    if (logger.isTraceEnabled()) {
      logger.info("Unbound ICommandManager");
    }
  }

  // Activation and deactivation are left entirely to BaseProvider.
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

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.portal.bizPolicy.biz.IBizPolicyManager#getBizPolicy(java.lang.String)
   */
  @Override
  public IBizPolicy getBizPolicy(String type) throws BizException
  {

    // Lookups by type are refused until the base provider has finished initializing. The URI
    // variant has no such check.
    if (!m_isInitialized)
    {
      throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0006", new Object[] { type});
    }

    // Lowercasing makes type lookups case-insensitive; a null type throws NullPointerException
    // here. For example, "Account" becomes "account", which is then looked up as a component, then
    // as a resolver name, then passed to the "metaresolver" resolver.
    type = type.toLowerCase();
    IBizPolicy policy = (IBizPolicy) getComponent(type);
    if (policy != null)
    {
      return policy;
    }

    // see if we have a specific resolver, otherwise use the default one
    IBizPolicyResolver resolver = m_resolvers.get(type);
    // No resolver is registered for this type, so the lookup uses the default resolver, and fails
    // if there is none.
    if (resolver == null)
    {
      resolver = m_resolvers.get(DEFAULT_RESOLVER);
      if (resolver == null)
      {
        throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0006", new Object[] { type});
      }
    }
    
    // use the resolver to find the correct policy type
    
    policy = resolver.getBizPolicyByType(type, m_components);
    // The resolver returned nothing, so the lookup fails with the same error code as the other
    // failures.
    if (policy == null)
    {
      throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0006", new Object[] { type});
    }

    return policy;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.portal.bizPolicy.biz.IBizPolicyManager#getBizPolicy(com.talrero.portal.system.IURI)
   */
  @Override
  public IBizPolicy getBizPolicy(IURI id) throws BizException
  {
    // to look up the policy, we can use the service name

    IBizPolicy policy = null;

    // The service name is not lowercased here, unlike in the type lookup. A null id goes straight
    // to the default resolver.
    IBizPolicyResolver resolver = null;
    
    if (id != null)
      resolver = m_resolvers.get(id.getServiceName());

    if (resolver == null)
      resolver = m_resolvers.get(DEFAULT_RESOLVER);

    // use the resolver
    policy = resolver.getBizPolicy(id, getComponents());

    if (policy == null)
    {
      throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0006", new Object[] { id});
    }

    return policy;
  }
  
	// Handles components that the base provider creates from configuration. Resolvers are added
	// under their lowercased name, so type lookups can find them.
	@Override
	protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		IComponent component = super.initComponent(componentData, phase);
		if(component instanceof IBizPolicyResolver){
			m_resolvers.put(component.getComponentName().toLowerCase(), (IBizPolicyResolver)component);
		}
		return component;
	}

	// Resolvers are removed by lowercased name, matching initComponent, before the base provider
	// shuts the component down.
	@Override
	protected void shutdownComponent(IComponent component, String componentName) {
		if(component instanceof IBizPolicyResolver){
			m_resolvers.remove(componentName.toLowerCase());
		}
		super.shutdownComponent(component, componentName);
	}

}
