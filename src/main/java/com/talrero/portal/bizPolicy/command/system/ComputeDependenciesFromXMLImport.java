/*
 * Computes the list of dependency names for an XML file that is about to be imported, and
 * registers that as a command. The request bean carries only the XML location. handle casts the
 * bean and passes the location to the public method. That method looks up the "system" mechanics,
 * runs the access hook, asks the mechanics for the list, runs the event hook and returns the list.
 * Any PortalException raised along the way is rethrown as a BizException labelled with the command
 * name.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.system.ISystemMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Compute the list of dependencies from an xml being imported.
 */
@Component(immediate = true
, property = { "name:String=" + ComputeDependenciesFromXMLImport.COMMAND_NAME
	, "category:String=system"
	, "securityRealm:String=securityrealm.command.restricted"
	, "axsrft:Boolean=true"
	, "allowedResultSerializers:String=true"}
, service = {ICommand.class})
public class ComputeDependenciesFromXMLImport extends Command {

	  // The component's name property is built from this string, so the command is registered
	  // under it.
	  public static final String COMMAND_NAME = "computeDependenciesFromXMLImport";
	  
	  @Activate
	  @Override
	  protected void activate(Map<String,Object> config) throws InitializationException
	  {
	    super.activate(config);
	  }
	  
	  @Deactivate
	  @Override
	  protected void deactivate()
	  {
	    super.deactivate();
	  }
	  /**********************************************
	   * Command
	   **********************************************/

	  public static class ComputeDependenciesFromXMLImportBean extends CommandBean {
		private static final long serialVersionUID = -2560986976301817373L;
		/**
		 * The XML location is passed unchanged to the system mechanics, and this class never
		 * checks it for null or format.
		 */
		protected String m_xmlLocation;

	    @Override
	    public void release() {
	      super.release();
	      // The location is cleared after the base release, so a released bean holds no location
	      // from an earlier call.
	      m_xmlLocation = null;
	    }

	    /**
	     * Retrieves the location to the XML that need to be imported
	     * @return XML Location
	     */
	    public String getXmlLocation() {
	      return m_xmlLocation;
	    }
	    /**
	     * Sets the location of the XML to be imported
	     */
	    public void setXmlLocation(String xmlLocation) {
	      m_xmlLocation = xmlLocation;
	    }
	    
	  }

	  /* (non-Javadoc)
	   * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	   */
	  @Override
	  protected String getCommandBeanClassName() {
	    // handle casts the incoming bean to this nested type, so this name must stay in step with
	    // that cast or the cast fails with a ClassCastException.
	    return ComputeDependenciesFromXMLImportBean.class.getName();
	  }

	  @Override
	  public Class<?> getReturnType() {
	    // The reported type is the raw List because generics are erased; the value actually
	    // returned is the List<String> from the mechanics.
	    return List.class;
	  }

	  /**
	   * {@inheritDoc}
	   */
	  public Object handle(IContext context, ICommandBean iCommandBean)
	      throws BizException {
	    ComputeDependenciesFromXMLImportBean computeDependenciesFromXMLImportBean = (ComputeDependenciesFromXMLImportBean) iCommandBean;
	    // handle adds nothing beyond unpacking the bean, so callers that call the public method
	    // directly get the same behaviour.
	    return computeDependenciesFromXMLImport(context,
	        computeDependenciesFromXMLImportBean.getXmlLocation());
	  }

	  /**********************************************
	   * Normal methods
	   **********************************************/
	  public List<String> computeDependenciesFromXMLImport(IContext context, String xmlLocation) throws BizException {
	    try {
	      // The mechanics are fetched on each call, and that one instance is handed to all three
	      // steps below.
	      ISystemMechanics systemMechanics = (ISystemMechanics) getMechanics("system");
	      // The access hook runs before any computation, so an exception from it stops the call
	      // before the mechanics are asked for anything.
	      checkAccess(context, xmlLocation, systemMechanics);
	      List<String> importedComponents = computeDependenciesFromXMLImport(context, xmlLocation, systemMechanics);
	      // The event hook runs after the computation so it can receive the computed list.
	      fireEvents(context, xmlLocation, importedComponents, systemMechanics);
	      return importedComponents;
	    } catch (PortalException e) {
	      // The wrapped exception is labelled with the same string as the command's registered
	      // name.
	      throw new BizException(e, "computeDependenciesFromXMLImport");
	    }
	  }
	  
	  /**********************************************
	   * Top-level methods
	   **********************************************/

	  protected void checkAccess(IContext context, String xmlLocation,
	      ISystemMechanics systemMechanics) throws PortalException,
	      PortalAccessException {
	    ITraits traits = context.getTraits();
	    // The branch body is empty, so the only effect of this method is to read the traits;
	    // subclasses can override this protected method to add checks.
	    if (traits.hasAccess()) {
	      // no access check is performed here
	    }
	  }

	  protected List<String> computeDependenciesFromXMLImport(IContext context, String xmlLocation, ISystemMechanics systemMechanics) throws PortalException {
		  // This overload does the actual work by delegating to the mechanics; subclasses can
		  // override it to change how the list is obtained.
		  return systemMechanics.computeDependenciesFromXMLImport(xmlLocation);
	  }
	 
	  protected void fireEvents(IContext context, String xmlLocation, List<String> componentList, ISystemMechanics systemMechanics) throws PortalException {
	    ITraits traits = context.getTraits();
	    // The branch body is empty, so this hook produces no side effects unless a subclass
	    // overrides it.
	    if (traits.hasEvents()) {
	      // no events are fired for this command
	    }
	  }

	  @Override
	  public boolean isWebServiceEnabled() throws PortalException {
	    // Returning false keeps the command out of web-service exposure.
	    return false;
	  }

}
