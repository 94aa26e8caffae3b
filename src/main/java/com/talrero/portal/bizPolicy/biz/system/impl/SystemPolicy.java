package com.talrero.portal.bizPolicy.biz.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.bizPolicy.command.system.ComputeDependenciesFromXMLImport;
import com.talrero.portal.bizPolicy.command.system.CreateUserFolders;
import com.talrero.portal.bizPolicy.command.system.ImportCoreComponents;
import com.talrero.portal.bizPolicy.command.system.Shutdown;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.bizPolicy.command.system.xml.XMLMacro;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Implementation of the {@link ISystemPolicy} interface that exposes methods
 * corresponding to the available Business Process Platform
 * {@link ISystemPolicy} commands via a "command to business policy method"
 * correspondence.
 */
@Component(service = {ISystemPolicy.class, IBizPolicy.class}, property = {"name:String=system", "category:String=system",}, immediate = true)
public class SystemPolicy extends BizPolicy implements ISystemPolicy {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		// Activation bypasses super.activate and initializes directly under the "services" key.
		OsgiServiceComponentData osgiServiceComponentData = new OsgiServiceComponentData(properties, null, this);
		init(osgiServiceComponentData, "services");

	}

	@Override
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}

		// Pairs with the init call in activate; the no-argument shutdown releases this component,
		// unlike shutdown(ctx, exitValue).
		shutdown();
	}

	/**
	 * Method exposing the functionality of the
	 * {@link XMLImport} command. This is done through a
	 * "command to business policy method" correspondence.
	 * @param ctx Context
	 * @param importDom XML import DOM
	 * @param mountPoint URI of the mount point
	 * @param loc Locale
	 * @return List of import URIs
	 * @throws BizException
	 */
	public List<IURI> xmlImport(IContext ctx, Element importDom, IURI mountPoint, Locale loc) throws BizException {

		XMLImport action = (XMLImport)getCommand(ctx, "xmlImport");

		return action.xmlImport(ctx, importDom, mountPoint, loc);
	}

	/**
	 * Method exposing the functionality of the
	 * {@link XMLImport} command. This is done through a
	 * "command to business policy method" correspondence.
	 * @param ctx Context
	 * @param importDom XML import DOM
	 * @param mountPoint URI of the mount point
	 * @return List of import URIs
	 * @throws BizException
	 */
	@Override
	public List<IURI> xmlImport(IContext ctx, Element importDom, IURI mountPoint) throws BizException {
		// Falls back to the context's locale, so both overloads run the same "xmlImport" command.
		return xmlImport(ctx, importDom, mountPoint, ctx.getLocale());
	}

	/**
	 * Method exposing the functionality of the
	 * {@link XMLMacro} command. This is done through a
	 * "command to business policy method" correspondence.
	 * @param ctx Context
	 * @param macroDOM XML macro DOM
	 * @param properties Macro properties
	 * @return List of macro URIs
	 * @throws BizException
	 */
	public List<IURI> xmlMacro(IContext ctx, IURI macroDOM, Map<?, ?> properties) throws BizException {

		XMLMacro action = (XMLMacro)getCommand(ctx, "xmlMacro");

		return action.xmlMacro(ctx, macroDOM, properties);
	}


	@Override
	public void createUserFolders(IContext ctx) throws BizException {
  	//the command may not exist for all products
  	CreateUserFolders action = (CreateUserFolders)getCommandManager().getCommand(ctx, "createUsersFolder");

  	// The command is looked up through the command manager and may be absent, so a null result
  	// makes this call a no-op instead of an error.
  	if (action != null) {
  		action.createUserFolders(ctx);
		}
	}

	@Override
	public List<IComponent> importCoreComponents(IContext ctx, IComponentProvider provider, String directory) throws
			BizException {
		// The cast assumes the command named "importCoreComponents" is an ImportCoreComponents.
		ImportCoreComponents action = (ImportCoreComponents)getCommand(ctx, "importCoreComponents");

		return action.importCoreComponents(ctx, provider, directory);
	}


	public void shutdown(IContext ctx, int exitValue) throws PortalException {
		Shutdown action = (Shutdown)getCommand(ctx, "shutdown");

		// exitValue is passed through unchanged; what it does to the process is up to the command.
		action.shutdown(ctx, exitValue);
	}

	public List<String> computeDependenciesFromXMLImport(IContext ctx, String directory) throws BizException {
		// Returns the command's list of dependency names for the directory unchanged.
		ComputeDependenciesFromXMLImport action = (ComputeDependenciesFromXMLImport)getCommand(ctx, "computeDependenciesFromXMLImport");

		return action.computeDependenciesFromXMLImport(ctx, directory);
	}

	/**
	 * We overwrite this method to return the commands for our methods
	 * 
	 */
	@Override
	public Collection getWebServiceCommands(IContext ctx) throws PortalException {
		// Appends to the superclass collection, which must therefore be mutable.
		Collection list = super.getWebServiceCommands(ctx);

		list.add(getCommand(ctx, "xmlImport"));
		// Uses the name "createUsersFolder", the same one createUserFolders looks up, where
		// getCommand rather than the null-tolerant lookup is used.
		list.add(getCommand(ctx, "createUsersFolder"));
		list.add(getCommand(ctx, "importCoreComponents"));
		list.add(getCommand(ctx, "shutdown"));
		list.add(getCommand(ctx, "computeDependenciesFromXMLImport"));
		// "getVmID" is listed although no method of this class calls it.
		list.add(getCommand(ctx, "getVmID"));

		return list;
	}
}
