package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.system.ISystemMechanics;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Import the core components provided by an IComponentProvider into the system.
 */

@Component(
	service = ICommand.class,
	property = {
		"name:String=importCoreComponents",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",

		"axsrft:Boolean=true"
		},
	immediate = true
)
public class ImportCoreComponents extends Command {

	public static final String IMPORT_CORE_COMPONENTS = "importCoreComponents";
	
	/*
	 *  (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#activate(java.util.Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		super.activate(config);
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.service.AbstractComponent#deactivate()
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	@Override
	protected String getCommandBeanClassName() {
		return ImportCoreComponentsCommandBean.class.getName();
	}

	/**
	 * Get the return type of the command  
	 * @return Class
	 */
	public Class<?> getReturnType() {
		return List.class;
	}
	 
	@SuppressWarnings("rawtypes")
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		ImportCoreComponentsCommandBean importcomponentsCommandBean = (ImportCoreComponentsCommandBean)commandBean;
		// The bean's config location is passed on as the resource filter; the two names refer to
		// the same value.
		return importCoreComponents(context, importcomponentsCommandBean.getProvider(), importcomponentsCommandBean.getConfigLocation());
	}
	
	/**
	 * Import the core components from an IComponentProvider instance.
	 * 
	 * @param context IContext
	 * @param provider IComponentProvider
	 * @return List<IComponent>
	 * @throws BizException
	 */
	public List<IComponent> importCoreComponents(IContext context, IComponentProvider provider, String resourceFilter) throws BizException {
		try {
			// The mechanics are looked up once per call and handed to every step, so overriding
			// subclasses all work against the same instance.
			ISystemMechanics systemMechanics = (ISystemMechanics) getMechanics("system");
			checkAccess(context, provider, systemMechanics);
			// A false result from the workflow check makes the command return null instead of a
			// list, so callers must handle null as well as an empty list.
			if (!checkWorkflow(context, provider, systemMechanics)) return null;
			List<IComponent> importedComponents = importComponentsCommand(context, provider, resourceFilter, systemMechanics);
			// Events fire only after the import has returned, so a failed import raises no events.
			fireEvents(context, provider, importedComponents, systemMechanics);
			return importedComponents;
		} catch(PortalException e) {
			// Every PortalException from the steps, including access failures, reaches the caller
			// wrapped in a BizException tagged with the command name.
			throw new BizException(e, IMPORT_CORE_COMPONENTS);	
		}	
	}
	
	/**
	 * Check access for the command.
	 * 
	 * @param context IContext
	 * @param componentProvider IComponentProvider
	 * @param systemMechanics ISystemMechanics
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected void checkAccess(IContext context, IComponentProvider componentProvider, ISystemMechanics systemMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		// This branch has no body, so the method never throws and access is not restricted here;
		// subclasses can override it to enforce a check.
		if (traits.hasAccess()) {
		}
	}
	
	/**
	 * Check workflow for the command.
	 * 
	 * @param context IContext
	 * @param componentProvider IComponentProvider
	 * @param systemMechanics ISystemMechanics
	 * @return boolean
	 * @throws PortalException
	 */
	protected boolean checkWorkflow(IContext context, IComponentProvider componentProvider, ISystemMechanics systemMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
		}
		// The result is true whether or not the traits report a workflow, so the base class never
		// stops the import.
		return true;
	}
	
	/**
	 * General command logic.
	 * 
	 * @param context IContext
	 * @param componentProvider IComponentProvider
	 * @param resourceFilter String
	 * @param systemMechanics ISystemMechanics
	 * @return List<IComponent>
	 * @throws PortalException
	 */
	protected List<IComponent> importComponentsCommand(IContext context, IComponentProvider componentProvider, String resourceFilter,
			ISystemMechanics systemMechanics) throws PortalException {
		// The import runs under the calling user's ID taken from the context.
		return systemMechanics.importCoreComponents(componentProvider, context.getUserID(), resourceFilter);
	}
	
	/**
	 * Fire command events.
	 * 
	 * @param context IContext
	 * @param componentProvider IComponentProvider
	 * @param componentList List<IComponent>
	 * @param systemMechanics ISystemMechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IComponentProvider componentProvider, 
			List<IComponent> componentList,
			ISystemMechanics systemMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// This branch has no body, so the base class fires no events even when the traits report
		// them.
		if (traits.hasEvents()) {
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#isWebServiceEnabled()
	 */
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		// Returning false keeps this command off the web service interface.
		return false;
	}
}
