/*
 * Keeps the registry of commands, command resolvers and remote command transports, and hands out
 * commands by verb after an access check. Components arrive in two ways: through the OSGi bind and
 * unbind callbacks, or through the configuration-driven initComponent and shutdownComponent pair.
 * Both paths fill the same three typed maps, and the bind callbacks also write the inherited
 * m_components. A lookup first picks a resolver by type or by an id's service name, falling back
 * to the resolver named "default". That resolver then chooses from m_commands, and checkAccess
 * runs on the result. Remote and cluster calls go through the transport most recently marked as
 * default.
 */
package com.talrero.portal.bizPolicy.command.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IBizPolicyData;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.ICommandResolver;
import com.talrero.portal.bizPolicy.command.ICommandResponseEntry;
import com.talrero.portal.bizPolicy.command.IRemoteCommandTransport;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * Published as both ICommandManager and IComponentProvider, so the service runtime calls the bind
 * methods below. The name and configFile properties reach activate in its config map, and
 * immediate activation starts the component as soon as its mandatory references are satisfied.
 */
@Component(service = { ICommandManager.class,
		IComponentProvider.class }, property = { "name:String=command",
				"configFile:String=config:/command.xml" }, immediate = true)
public class CommandManager extends BaseProvider implements ICommandManager {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMANDS_TAG = "Commands";
	public static final String COMMAND_TAG = "Command";
	// Selects only Command elements under a Category whose enabled attribute is the string 'true'.
	// getComponentQueryString returns it.
	public static final String COMMANDS_QUERY = "/Commands/Category/Command[@enabled='true']";

	// Resolvers
	protected Map<String, ICommandResolver> m_resolvers = new HashMap<String, ICommandResolver>();
	// Commands
	protected Map<String, ICommand> m_commands = new HashMap<String, ICommand>();

	// Remote Invoke Command Transports
	protected Map<String, IRemoteCommandTransport> m_remoteTransports = new HashMap<String, IRemoteCommandTransport>();

	// Used by invokeRemoteCommand and invokeClusterCommand. It stays null until a transport whose
	// 'default' property is true is bound or initialized, and it is cleared when that same
	// transport is unbound.
	IRemoteCommandTransport defaultRemoteCommandTransport = null;

	/**
	 * Construct an <code>CommandManager</code>
	 */
	public CommandManager() {
		super();

		// Runs in the constructor, so it happens before the service runtime can call any bind
		// method that writes into m_components.
		initComponentsMap();
	}

	// OSGI

	/**
	 * 
	 * Binds a command
	 * 
	 * @param command the command to bind
	 * @param config the configuration for the command
	 * 
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindCommand(ICommand command, Map<String, Object> config) {
		// The key comes from the service properties. A null key, or a name that is not enabled,
		// means the command is silently ignored and can never be found through getCommand.
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound ICommand: {}", componentName);
		}

		if (componentName != null && isComponentEnabled(componentName)) {
			// The command is filed under the same key in the generic component map and in the
			// command map that resolvers search, and this manager becomes its provider.
			command.setComponentProvider(this);
			m_components.put(componentName, command);
			m_commands.put(componentName, command);
		}
	}

	/**
	 * Unbind a command
	 * 
	 * @param command
	 *            the command to unbind
	 * @param config
	 *            the configuration for the command
	 */
	protected void unbindCommand(ICommand command, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound ICommand: {}", componentName);
		}

		// The two-argument remove drops the entry only while it still maps to this exact command.
		// A different command already bound under the same key therefore survives.
		if (m_commands != null) {
			m_commands.remove(componentName, command);
		}

		if (m_components != null) {
			m_components.remove(componentName, command);
		}

		// The provider link is detached even when the command had been ignored at bind time.
		command.setComponentProvider(null);

		String commandName = null;
		try {
			// Only when both this manager and the departing command are initialized does it look
			// for another registered ICommand with the same name property. If one exists, it is
			// bound through bindCommand so that the name stays resolvable after the removal.
			if (command.isInitialized(0) && isInitialized(0)) {
				commandName = (String) command.getComponentData()
						.getProperties().get("name");
				ICommand otherCommand = MWSServiceHelper
						.lookupOSGIService(ICommand.class, "(name=" + commandName
								+ ")", 0);
				if (otherCommand != null) {
					// if other command with same name available simulate an
					// addition.
					this.bindCommand(otherCommand,
							otherCommand.getComponentData().getProperties());
				}
			}
		} catch (Exception e) {
			// Failures in that search are only logged. The removal above has already happened, so
			// unbinding still completes.
			logger.warn(
					"Error trying to check for other registered command with name"
							+ commandName, e);
		}

	}

	/**
	 * Binds a resolver
	 * 
	 * @param resolver
	 *            the command resolver to bind
	 * @param config
	 *            the configuration for the resolver
	 * 
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindCommandResolver(ICommandResolver resolver,
			Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound ICommandResolver: {}", componentName);
		}

		// Resolvers are stored under the component key, and getResolver looks them up by the exact
		// type or service name that callers pass. The two strings must therefore match for a
		// resolver to be chosen.
		if (componentName != null && isComponentEnabled(componentName)) {
			resolver.setComponentProvider(this);
			((Map) m_components).put(componentName, resolver);
			m_resolvers.put(componentName, resolver);
		}
	}

	/**
	 * 
	 * Unbind a resolver
	 * 
	 * @param resolver
	 *            the command resolver to unbind
	 * @param config
	 *            the configuration for the resolver
	 * 
	 */
	protected void unbindCommandResolver(ICommandResolver resolver,
			Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound ICommandResolver: {}", componentName);
		}

		if (m_resolvers != null) {
			// The conditional remove keeps a resolver that has since replaced this one under the
			// same key.
			m_resolvers.remove(componentName, resolver);
		}

		if (m_components != null) {
			m_components.remove(componentName, resolver);
		}

		resolver.setComponentProvider(null);
	}

	/**
	 * Binds an IRemoteCommandTransport
	 * 
	 * @param transport
	 *            the command transport to bind
	 * @param config
	 *            the configuration for the transport
	 * 
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindRemoteCommandTransport(
			IRemoteCommandTransport transport, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IRemoteCommandTransport: {}", componentName);
		}

		if (componentName != null && isComponentEnabled(componentName)) {
			transport.setComponentProvider(this);
			((Map) m_components).put(componentName, transport);
			// A missing 'default' flag counts as false. Each bound transport flagged as default
			// replaces any earlier default, so the last one bound wins.
			boolean isDefault = MapUtils.getBoolDef(config, "default", false);
			if (isDefault) {
				defaultRemoteCommandTransport = transport;
			}
			m_remoteTransports.put(componentName, transport);
		}
	}

	/**
	 * 
	 * Unbind an IRemoteCommandTransport
	 * 
	 * @param transport
	 *            the command transport to unbind
	 * @param config
	 *            the configuration for the transport
	 * 
	 */
	protected void unbindRemoteCommandTransport(
			IRemoteCommandTransport transport, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IRemoteCommandTransport: {}", componentName);
		}

		// The default is cleared only if the departing transport is the current default. No other
		// transport is promoted, so there is no default until another default transport binds or
		// initializes.
		if (defaultRemoteCommandTransport != null
				&& defaultRemoteCommandTransport.equals(transport)) {
			defaultRemoteCommandTransport = null;
		}

		if (m_remoteTransports != null) {
			m_remoteTransports.remove(componentName, transport);
		}

		if (m_components != null) {
			m_components.remove(componentName, transport);
		}

		transport.setComponentProvider(null);
	}

	/**
	 * 
	 * Binds the event system
	 * 
	 * @param eventSystem
	 *            the event system
	 * 
	 */
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		// The event system is not stored. Because the reference is mandatory, activation waits
		// until an event system is available.
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	/**
	 * 
	 * Binds the meta manager
	 * 
	 * @param metaManager
	 *            the meta manager
	 * 
	 */
	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		// The meta manager is not stored either; the mandatory reference only makes activation
		// depend on it.
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMetaManager");
		}
	}

	/**
	 * 
	 * Binds the database storage service
	 * 
	 * @param service
	 *            the storage service
	 * 
	 */
	@Reference(target = "(metaContext=default)")
	protected void bindDBOStorageService(IDBOStorageService service) {
		// The target filter accepts only the storage service whose metaContext property is
		// default.
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IDBOStorageService");
		}
	}

	/**
	 * 
	 * Binds the mechanics manager
	 * 
	 * @param service
	 *            the mechanics manager
	 * 
	 */
	@Reference
	protected void bindMechanicsManager(IMechanicsManager service) {
		// checkAccess later fetches the mechanics manager through PortalSystem rather than from
		// this callback.
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMechanicsManager");
		}
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		// Passes the component properties, including name and configFile, to the provider base.
		super.activate(config);
	}

	/**
	 * 
	 * Deactivate this provider
	 * 
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	// OSGI

	/**
	 * Retrieves the command resolver
	 * 
	 * @param name
	 *            the name of the resolver
	 * 
	 * @return the command resolver
	 */
	public ICommandResolver getResolver(String name) {
		// Returns null for an unknown name. Both getCommand overloads then switch to the resolver
		// registered as "default".
		return m_resolvers.get(name);
	}

	/**
	 * Returns the command from the local jvm if it is deployed
	 */
	@Override
	public ICommand getCommand(IContext context, String verb)
			throws BizException {
		// Equivalent to asking for the "default" type.
		return this.getCommand(context, verb, "default");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.ICommandManager#getCommand(com.
	 * webmethods.portal.bizPolicy.IContext, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public ICommand getCommand(IContext context, String verb, String type)
			throws BizException {
		// A null or empty type becomes "default". An unknown type keeps its name, but the default
		// resolver handles it. For example, verb "Open" with type "audit" and no audit resolver
		// calls the default resolver with ("open", "audit", m_commands).
		if (StringTools.isEmpty(type)) {
			type = "default";
		}
		ICommandResolver resolver = getResolver(type);
		if (resolver == null) {
			resolver = getResolver("default");
		}

		// Let the resolver pick the command for the verb
		ICommand command = resolver.getCommand(verb.toLowerCase(), type,
				m_commands);
		// Check access
		this.checkAccess(context, command);
		// The resolver may return null. checkAccess skips a null command, so the caller receives
		// null rather than an exception.
		return command;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.ICommandManager#getCommand(com.
	 * webmethods.portal.bizPolicy.IContext, java.lang.String,
	 * com.talrero.portal.system.IURI)
	 */
	@Override
	public ICommand getCommand(IContext context, String verb, IURI id)
			throws BizException {
		// A null id is rejected before any resolver lookup, with the verb given as the message
		// argument.
		if (id == null) {
			throw new BizException(BizPolicy.class, "POP.002.0020",
					new Object[] { verb }, verb);
		}
		// The resolver is chosen by the id's service name, so ids from a service with its own
		// registered resolver go to that resolver and all others go to "default".
		ICommandResolver resolver = this
				.getResolver(id.getServiceName());
		if (resolver == null) {
			resolver = getResolver("default");
		}
		ICommand command = resolver.getCommand(verb.toLowerCase(), id,
				m_commands);
		// check access
		this.checkAccess(context, command);
		return command;
	}

	@Override
	public Object invokeRemoteCommand(IContext context, ICommand command,
			ICommandBean bean, IServer server) throws BizException {
		// Any failure, including one thrown by the transport, is wrapped in a BizException tagged
		// with the command's component name.
		try {
			IRemoteCommandTransport remoteCommandTransport = getDefaultTransport();
			return remoteCommandTransport.invokeRemoteCommand(context, command,
					bean, server);
		} catch (Exception e) {
			throw new BizException(e, command.getComponentName());
		}
	}

	public List<ICommandResponseEntry> invokeClusterCommand(IContext context,
			ICommand command, ICommandBean bean) {

		// Calls every server in the cluster except the current one, provided the server reports
		// itself active. Each server called gets its own entry. A failure on one server is stored
		// in its entry instead of ending the loop, so the list holds exactly one entry per server
		// called.
		IClusterProvider clusterProvider = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		List<ICommandResponseEntry> result = new ArrayList<ICommandResponseEntry>();
		for (IServer server : clusterProvider.getServers()) {
			if (!clusterProvider.isCurrentServer(server)
					&& server.isActive(true)) {
				CommandResponseEntry entry = new CommandResponseEntry();
				entry.setServer(server);
				try {
					IRemoteCommandTransport remoteCommandTransport = getDefaultTransport();
					entry.setResponse(remoteCommandTransport
							.invokeRemoteCommand(context, command, bean, server));
				} catch (Exception e) {
					// CommandResponseEntry.getResponse rethrows this exception when the caller
					// reads the entry.
					entry.setEx(e);
				}
				result.add(entry);
			}
		}

		// The list is empty when no other active server exists.
		return result;
	}

	// // IComponentProvider /////////////////////////////
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.system.impl.BaseProvider#initComponent(com.
	 * webmethods.portal.system.IComponentData, java.lang.String)
	 */
	@Override
	protected IComponent initComponent(IComponentData componentData,
			String phase) throws PortalException, InitializationException {
		// The base runs first. This override only files the component it returns into the matching
		// typed map, using keys that shutdownComponent removes by.
		IComponent component = super.initComponent(componentData, phase);
		if (component instanceof ICommandResolver) {
			// Resolvers created this way are keyed by their URI service name, while commands and
			// transports use the component key.
			m_resolvers.put(component.getURI().getServiceName(),
					(ICommandResolver) component);
		} else if (component instanceof ICommand) {
			String key = ComponentUtil.constructComponentKey(component);
			m_commands.put(key, (ICommand) component);
		} else if (component instanceof IRemoteCommandTransport) {
			String key = ComponentUtil.constructComponentKey(component);
			// Here the default flag is a string property. Boolean.parseBoolean accepts only a
			// case-insensitive "true", and a missing value counts as false.
			String defaultValue = (String) component.getComponentData()
					.getProperties().get("default");
			if (Boolean.parseBoolean(defaultValue)) {
				defaultRemoteCommandTransport = (IRemoteCommandTransport) component;
			}
			m_remoteTransports.put(key, (IRemoteCommandTransport) component);
		}
		return component;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.system.impl.BaseProvider#shutdownComponent(com.
	 * webmethods.portal.system.IComponent, java.lang.String)
	 */
	@Override
	protected void shutdownComponent(IComponent component, String componentName) {
		logger.debug(String.format("Shutting down component [%s, %s]",
				getComponentName(), componentName));
		String key = null;
		// With no name supplied, the key is rebuilt from the component. If that fails, the failure
		// is logged and key stays null.
		if (StringTools.isEmpty(componentName)) {
			try {
				key = ComponentUtil.constructComponentKey(component);
			} catch (Throwable ioe) {
				logger.warn(String.format(
						"Failed to construct componentKey for: %s",
						componentName), ioe);
			}
		} else {
			key = componentName;
		}
		// Removal mirrors initComponent: resolvers by service name, commands and transports by
		// key. The base shutdown runs last.
		if (component instanceof ICommandResolver) {
			m_resolvers.remove(component.getURI().getServiceName());
		} else if (component instanceof ICommand) {
			m_commands.remove(key);
		} else if (component instanceof IRemoteCommandTransport) {
			m_remoteTransports.remove(key);
		}
		super.shutdownComponent(component, componentName);
	}

	@Override
	public String getComponentQueryString() {
		// This query selects which configured commands the provider loads.
		return COMMANDS_QUERY;
	}

	public void checkAccess(IContext context, ICommand command)
			throws BizException {
		// check access
		if (context.getTraits().hasAccess() && command != null) {
			// Access is checked only when the context's traits call for it, a command exists, and
			// the portal system state equals 3. Otherwise the command passes unchecked.
			if (PortalSystem.getState() == 3) {
				try {
					// Check for the authLevel
					IComponentData cData = command.getComponentData();
					IThingID handlerThingID = null;
					int authLevel = 0;
					// Biz policy data carries the auth level and handler thing id directly. Other
					// data supplies them as the 'authLevel' and 'securityRealm' string properties.
					// The first is mapped through the access mechanics. The second is acquired as
					// a URI and kept only if it is a thing id.
					if (cData instanceof IBizPolicyData) {
						IBizPolicyData bpData = (IBizPolicyData) cData;
						authLevel = bpData.getAuthLevel();
						handlerThingID = bpData.getThingID();
					} else {
						Map<String, ?> properties = cData.getProperties();
						String authLevelStr = MapUtils.getStringDef(properties,
								"authLevel", null);
						if (StringTools.notEmpty(authLevelStr)) {
							IAccessMechanics accessMechanics = (IAccessMechanics) (PortalSystem
									.getComponentProvider(IMechanicsManager.class))
									.getMechanics("access");
							authLevel = accessMechanics
									.getAuthLevelForAuthScheme(authLevelStr);
						}
						String securityRealm = MapUtils.getStringDef(
								properties, "securityRealm", null);
						if (StringTools.notEmpty(securityRealm)) {
							IURI uri = PortalSystem.getPortalSystem()
									.acquireURI(securityRealm);
							if (uri instanceof IThingID) {
								handlerThingID = (IThingID) uri;
							}
						}
					}
					// An auth level of 1 skips the check. Any other level, including the default 0
					// when nothing is configured, checks right 0 on the handler thing for the
					// calling user, but only if a handler thing id was found.
					if (1 != authLevel) {
						IMechanicsManager mechanicsManager = PortalSystem
								.getComponentProvider(IMechanicsManager.class);
						IAccessMechanics accessMechanics = (IAccessMechanics) mechanicsManager
								.getMechanics("access");
						if (handlerThingID != null) {
							accessMechanics.checkAccessEx(handlerThingID,
									context.getUserID(), new RightSet(
											new int[] { 0 }));
						}
					}
				} catch (PortalException e) {
					// Only PortalException is converted, tagged with the command name; runtime
					// exceptions pass through unchanged.
					throw new BizException(e, command.getComponentName());
				}
			}
		}
	}

	// Returns the default remote command transport
	protected IRemoteCommandTransport getDefaultTransport()
			throws PortalException {

		// Returns null while no default transport is bound or initialized.
		return defaultRemoteCommandTransport;
	}

	@Override
	public IRemoteCommandTransport getRemoteCommandTransport(String name)
			throws BizException {
		// Lookups are refused until the provider is initialized. The name is lower-cased first, so
		// "HTTP" and "http" look up the same key.
		if (!m_isInitialized) {
			throw new BizException(Mech.class, "POP.003.0119",
					new Object[] { name });
		}
		name = name.toLowerCase();
		return m_remoteTransports.get(name.toLowerCase());
	}

}
