/*
 * Registry and lookup point for mechanics, keeping mechanics and resolvers in two maps keyed by
 * component name. The maps are filled by SCR bind callbacks and by the base provider's
 * config-driven initComponent, and emptied by the matching unbind and shutdownComponent calls. A
 * type lookup first tries a mechanics registered directly under the lowercased type. Type and URI
 * lookups then ask the resolver registered for the key or the "default" resolver, and fall back to
 * a bootstrap container mechanics when neither exists.
 */
package com.talrero.portal.mech.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.impl.BootstrapContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.SimpleComponentData;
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

@Component(service = {
		IMechanicsManager.class,
		IComponentProvider.class },
		property = {
				"name:String=mechanics",
				"configFile:String=config:/mechanics.xml",
		},
		immediate = true)
public class MechanicsManager extends BaseProvider implements IMechanicsManager {
	private Logger logger = LoggerFactory.getLogger(getClass());

	// Last-resort answer of every getMechanics overload when neither a resolver for the key nor a
	// "default" resolver is registered, so lookups still return something before any resolver
	// binds.
	protected IContainerMechanics m_bootstrapMechanics = new BootstrapContainerMechanics();

	/** Mechanics related element names.  * */
	public static final String MECHANICS_TAG = "Mechanics";
	public static final String MECHANIC_TAG = "Mechanic";

	/** Mechanics related attribute names.  * */
	public static final String MECHANIC_BOOTSRAP = "mechanics.bootstrap";

	/** XPath for getting enabled mechanics */
	public static final String MECHANICS_QUERY = "/" + MechanicsManager.MECHANICS_TAG + "/Category/" + MechanicsManager.MECHANIC_TAG + "[@enabled='true']";

	/** Maps component names to mechanics resolvers. */
	protected Map<String, IMechanicsResolver> m_resolvers = new HashMap<String, IMechanicsResolver>();

	/** Maps component types to mechanics implementations. */
	protected Map<String, IMechanics> m_mechanics = new HashMap<String, IMechanics>();

	public MechanicsManager()
	{
		super();
		// Runs in the constructor, so it happens before SCR invokes any bind method, all of which
		// write to m_components.
		initComponentsMap();		
	}

	// A mandatory static reference: SCR does not activate the manager until an alias mechanics is
	// bound, and it is then registered like any other mechanics; the access reference below works
	// the same way.
	@Reference 
	protected void bindAliasMechanics(IAliasMechanics aliasMech, Map<String, Object> config) {
		bindMechanics(aliasMech, config);
	}

	@Reference 
	protected void bindAccessMechanics(IAccessMechanics accessMech, Map<String, Object> config) {
		bindMechanics(accessMech, config);
	}

	// The target filter accepts only the resolver whose name property is "meta", and activation
	// waits for it; it is registered through the ordinary resolver path.
	@Reference(target="(name=meta)") 
	protected void bindStorageResolver(IMechanicsResolver resolver, Map<String, Object> config) {
		bindMechanicsResolver(resolver, config);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindMechanics(IMechanics service, Map<String, Object> config) {
		// The key comes from the service properties; services with no key or a disabled name are
		// skipped and get no provider, while accepted ones get this manager as provider and
		// replace any earlier entry under the same key in both maps.
		String componentName = ComponentUtil.constructComponentKey(config);

		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMechanics: {}", componentName);
		}

		if (componentName != null && isComponentEnabled(componentName)) {
			service.setComponentProvider(this);

			m_components.put(componentName, service);
			// Used in getMechanics to look up components.
			m_mechanics.put(componentName, service);
		}
	}

	// Two-argument remove drops an entry only while it still maps to this exact service, so a
	// newer service already bound under the same key stays registered; the provider is cleared
	// even if the service was never registered.
	protected void unbindMechanics(IMechanics service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);

		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IMechanics: {}", componentName);
		}

		if (m_mechanics != null)
			m_mechanics.remove(componentName, service);

		if (m_components != null)
			m_components.remove(componentName, service);

		service.setComponentProvider(null);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindMechanicsResolver(IMechanicsResolver resolver, Map<String, Object> config) {
		// The key is stored as built, not lowercased, while getMechanics(IURI) looks resolvers up
		// by the raw URI service name.
		String componentName = ComponentUtil.constructComponentKey(config);

		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMechanicsResolver: {}", componentName);
		}

		if (componentName != null && isComponentEnabled(componentName)) {
			resolver.setComponentProvider(this);

			m_components.put(componentName, resolver);
			m_resolvers.put(componentName, resolver);
		}
	}

	protected void unbindMechanicsResolver(IMechanicsResolver resolver, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);

		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IMechanicsResolver: {}", componentName);
		}

		if (m_resolvers != null)
			m_resolvers.remove(componentName, resolver);

		if (m_components != null)
			m_components.remove(componentName, resolver);

		resolver.setComponentProvider(null);
	}

	// This and the following bind methods keep no reference to the service; as mandatory static
	// references they only hold back activation until each service is available.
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

	@Reference
	protected void bindDirSystem(IDirSystem service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IDirSystem");
		}
	}

	@Reference
	protected void bindPortletProvider(IPortletProvider service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IPortletProvider");
		}
	}

	@Reference
	protected void bindContextProvider(IContextProvider service) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IContextProvider");
		}
	}

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	// The portal state is switched before the base provider shuts down, as the log message says;
	// the maps are cleared afterwards so no mechanics or resolver stays reachable once shutdown
	// returns.
	@Override
	public void shutdown() {
		logger.info("MechanicsManager shutting down, set portal to shutdown");
		PortalSystem.setState(4);

		super.shutdown();
		m_resolvers.clear();
		m_mechanics.clear();
	}

	// Traced for type "Foo": it becomes "foo"; a mechanics keyed "foo" is returned at once,
	// otherwise the resolver keyed "foo", then "default", chooses from m_mechanics, else the
	// bootstrap mechanics is returned. Only this overload checks initialisation, and a null type
	// throws NullPointerException.
	@Override
	public IMechanics getMechanics(String type) throws PortalException {
		if (!m_isInitialized)
			throw new PortalException(Mech.class, "POP.003.0119", new Object[] { type });

		type = type.toLowerCase();

		IMechanics mechanics;

		// get mechanics for component type if it is registered
		mechanics = m_mechanics.get(type);
		if (mechanics != null)
			return mechanics;

		// get resolver for component type if it is registered
		IMechanicsResolver resolver = m_resolvers.get(type);
		if (resolver == null) {
			// get default resolver if component type is not registered
			resolver = m_resolvers.get("default");
			if (resolver == null)
				return m_bootstrapMechanics;
		}

		// A resolver that finds nothing yields an exception rather than the bootstrap fallback.
		mechanics = resolver.getMechanicsByType(type, m_mechanics);
		if (mechanics == null)
			throw new PortalException(Mech.class, "POP.003.0119", new Object[] { type });

		return mechanics;
	}

	// A null id returns null without any lookup; there is no direct m_mechanics check and no
	// initialisation check here, and the exception carries the URI text.
	@Override
	public IMechanics getMechanics(IURI id) throws PortalException {
		if (id == null)
			return null;

		IMechanicsResolver resolver = m_resolvers.get(id.getServiceName());
		if (resolver == null) {
			// get default resolver if component type is not registered
			resolver = m_resolvers.get("default");
			if (resolver == null)
				return m_bootstrapMechanics;
		}

		IMechanics mechanics = resolver.getMechanics(id, m_mechanics);
		if (mechanics == null)
			throw new PortalException(Mech.class, "POP.003.0119", new Object[] { id.toString() });

		return mechanics;
	}

	// Like the URI overload, but the resolver also gets the lowercased type, so type must be
	// non-null whenever id is non-null.
	@Override
	public IMechanics getMechanics(String type, IURI id) throws PortalException {
		if (id == null)
			return null;

		IMechanicsResolver resolver = m_resolvers.get(id.getServiceName());
		if (resolver == null) {
			// get default resolver if component type is not registered
			resolver = m_resolvers.get("default");
			if (resolver == null)
				return m_bootstrapMechanics;
		}

		IMechanics mechanics = resolver.getMechanics(type.toLowerCase(), id, m_mechanics);
		if (mechanics == null)
			throw new PortalException(Mech.class, "POP.003.0119", new Object[] { id.toString() });

		return mechanics;
	}

	// Config-driven counterpart of the bind methods: resolvers are keyed by lowercased component
	// name and mechanics by the key built from the component, and a component implementing both
	// lands in both maps.
	@Override
	protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		IComponent component = super.initComponent(componentData, phase);
		if (component instanceof IMechanicsResolver)
			m_resolvers.put(component.getComponentName().toLowerCase(), (IMechanicsResolver)component);
		if (component instanceof IMechanics)
			m_mechanics.put(ComponentUtil.constructComponentKey(component), (IMechanics)component);

		return component;
	}

	// Map entries are removed before the base shutdown runs; a resolver is removed under the given
	// name, or the component's own name when none is given, lowercased as in initComponent.
	@Override
	protected void shutdownComponent(IComponent component, String componentName) {
		if (component instanceof IMechanicsResolver) {
			String resolverName = StringTools.isEmpty(componentName) ? component.getComponentName() : componentName;
			if (resolverName != null)
				m_resolvers.remove(resolverName.toLowerCase());
		}

		// Without a component name, the key is built from the component itself
		if (component instanceof IMechanics) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Shutting down component: [%s, %s]", 
						getComponentName(), componentName));
			}

			String key = null;

			// If the key cannot be built, the failure is only logged and key stays null, so no
			// entry under the component's real key is removed.
			if (StringTools.isEmpty(componentName)) {
				try {
					key = ComponentUtil.constructComponentKey(component);
				} catch (Throwable ioe) {
					logger.warn(String.format("Failed to construct componentKey for: %s",
							componentName), ioe);
				}
			} else {
				key = componentName;
			}

			m_mechanics.remove(key);
		}

		super.shutdownComponent(component, componentName);
	}

	@Override
	protected IComponentData createComponentData(
		IInitializableComponentData initializableComponentData)
		throws InitializationException {
		// While the portal state is 1 the component data is a SimpleComponentData bound to this
		// provider; in every other state the base provider creates it.
		int state = PortalSystem.getState();

		if (state == 1) {
			return new SimpleComponentData(initializableComponentData, this);
		} else
			return super.createComponentData(initializableComponentData);
	}

	@Override
	public String getComponentQueryString() {
		return MECHANICS_QUERY;
	}

	// The name is used as given, not lowercased, so it must match the stored key exactly.
	public IMechanicsResolver getResolver(String name) {
		return m_resolvers.get(name);
	}

	// Unlike the bind path this neither sets the resolver's provider nor adds it to m_components;
	// an existing resolver under the same name is replaced.
	public void addResolver(String name, IMechanicsResolver resolver) {
		m_resolvers.put(name, resolver);
	}
}
