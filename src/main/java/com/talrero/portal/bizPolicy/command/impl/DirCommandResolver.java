package com.talrero.portal.bizPolicy.command.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandResolver;
import com.talrero.portal.mech.resolver.IDirResolver;
import com.talrero.portal.mech.resolver.impl.DirResolver;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Command Resolver that looks up the directory structure to find a Command with
 * the specified name.
 */
@Component(service = ICommandResolver.class, property = { "name:String=directory",
		"category:String=resolvers" }, immediate = true)
public class DirCommandResolver extends DefaultResolver implements
		ICommandResolver {

	// Each resolver instance creates its own directory resolver.
	protected IDirResolver m_dirResolver = new DirResolver();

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

	/**
	 * Get the class that is resolved by the ICommandResolver using the query id
	 * as a key and the context.
	 * 
	 * @param verb
	 *            the verb to search in for the Command
	 * @param id
	 *            the id in the context to use
	 * @param currentCommands
	 *            the current list of commands
	 * @return the command
	 * @throws BizException
	 */
	@Override
	public ICommand getCommand(String verb, IURI id,
			Map<String, ICommand> currentCommands) throws BizException {
		ICommand command = null;
		try {
			// Try the directory resolver first
			command = (ICommand) m_dirResolver
					.resolve(id, verb, currentCommands);
		} catch (PortalException e) {
			throw new BizException(e, verb);
		}
		// Fall back to the default resolution
		if (command == null) {
			// The inherited resolution handles thing ids by storage names and other ids by service
			// name.
			command = super.getCommand(verb, id, currentCommands);
		}
		return command;
	}

}
