/*
 * Resolves a verb to a command by asking a storage-names resolver to choose from the manager's
 * current commands. It works either from a type name or, for thing ids, from the thing itself. Any
 * other id goes back through the type overload, using its service name as the type. Resolution
 * failures arrive as PortalException and are rewrapped as BizException carrying the verb.
 */
package com.talrero.portal.bizPolicy.command.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandResolver;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Its name property is "default", the resolver name that CommandManager asks for when no resolver
 * matches.
 */
@Component(service = ICommandResolver.class, property = { "name:String=default",
		"category:String=resolvers" }, immediate = true)
public class DefaultResolver extends BaseComponent implements ICommandResolver {

	
	// Each resolver instance creates its own storage-names resolver rather than receiving one as a
	// service.
	protected IStorageNamesResolver m_storageNamesResolver = new StorageNamesResolver();
	
	/**
	 * 
	 * Activate this resolver
	 * 
	 * @param config
	 *            the configuration for this resolver
	 * @throws InitializationException
	 * 
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		super.activate(config);
	}

	/**
	 * 
	 * Deactivate this resolver
	 * 
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.ICommandResolver#getCommand(java
	 * .lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public ICommand getCommand(String verb, String type,
			Map<String, ICommand> currentCommands) throws BizException {
		ICommand command = null;
		// The type selects the storage names, and the verb picks the command among
		// currentCommands.
		try {
			// Start with the standard storage names
			command = (ICommand) m_storageNamesResolver.resolve(type, verb,
					currentCommands, verb);
		} catch (PortalException e) {
			// The verb becomes the message argument of the wrapped exception.
			throw new BizException(e, verb);
		}
		return command;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.ICommandResolver#getCommand(java
	 * .lang.String, com.talrero.portal.system.IURI, java.util.Map)
	 */
	@Override
	public ICommand getCommand(String verb, IURI id,
			Map<String, ICommand> currentCommands) throws BizException {
		ICommand command = null;
		// Check to see if this id is an ThingID:
		if (id instanceof IThingID) {
			// Resolve the command through the thing's storage names
			try {
				// Thing ids are resolved from the thing rather than from a type string.
				command = (ICommand) m_storageNamesResolver.resolve(
						(IThingID) id, verb, currentCommands, verb);
			} catch (PortalException e) {
				throw new BizException(e, verb);
			}
		} else {
			// A non-thing id falls back to the type overload, with its service name used as the
			// type.
			command = this.getCommand(verb, id.getServiceName(), currentCommands);
		}
		return command;
	}

	@Override
	public IURI getURI() {
		// Built lazily from the component name on first call and then cached. CommandManager's
		// initComponent keys resolvers by this URI's service name.
		if (m_uri == null) {
			m_uri = new URI(getComponentName());
		}
		return m_uri;
	}


}
