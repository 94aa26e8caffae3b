/*
 * An OSGi command component named importLegacySystemDirXML, registered for the wm_xt_sysdirsvc
 * type in the administrative security realm, that imports a legacy system-directory XML file into
 * a directory resource and returns the resulting principal list. handle unpacks the bean, after
 * which the resource URI is cast to a thing ID and the SysdirsvcMechanics for it are fetched.
 * Access is checked, the mechanics perform the import for the current user, and the event step
 * runs, in that order. A PortalException at any step is rethrown as a BizException carrying the
 * command name.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.mechanics.SysdirsvcMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Import legacy system dir XML file command.
 */
@Component(
		property = { "name:String=importLegacySystemDirXML", "type:String=wm_xt_sysdirsvc", "category:String=wm_xt_sysdirsvc", "securityRealm:String=securityrealm.command.administrative",
		"axsrft:Boolean=true" },
		service = { ICommand.class },
		immediate = true
				)
public class ImportLegacySystemDirXML extends  Command
{
         
  // The key the business policy looks this command up by; it equals the "name" component property.
  public static final String COMMAND_NAME = "importLegacySystemDirXML";

	
	@Override
	@Activate
	protected void activate( Map<String, Object> config_ ) throws InitializationException
	{
		super.activate( config_ );
	}
	
  @Override
  @Deactivate
  protected void deactivate()
  {
		super.deactivate();
	}
	
  /**
   * Command bean class.
   */
  public static class ImportLegacySystemDirXMLBean extends CommandBean
  {
    private static final long serialVersionUID = -3636610788851357591L;
  
    /**
     * Only the file is a field; the resource URI is kept in the property map under "resourceURI",
     * which getResourceURI reads back.
     */
    protected IPortalFileBean m_xmlFile;

	public IURI getResourceURI()
	{
		return (IURI)getProperty("resourceURI");
	}

    public void setResourceURI(IURI uri_)
    {
      setProperty("resourceURI", uri_);
    }
  
    public IPortalFileBean getXmlFile() {
      return m_xmlFile;
    }
  
    public void setXmlFile(IPortalFileBean xmlFile) {
      this.m_xmlFile = xmlFile;
    }
  }
  
  @Override
  protected String getCommandBeanClassName()
  {
    // Names ImportLegacySystemDirXMLBean as the bean class for this command, matching the cast in
    // handle.
    return ImportLegacySystemDirXMLBean.class.getName();
  }

  @Override
  public Class<?> getReturnType()
  {
    return IDirPrincipalList.class;
  }


  @Override
	public boolean isWebServiceEnabled() throws PortalException
  {
  	return false;
  }
  
  @Override
  public Object handle(IContext context_, ICommandBean commandBean_) throws BizException 
  {
    // Assumes the bean is an ImportLegacySystemDirXMLBean; any other type fails with a
    // ClassCastException before any import work starts.
    ImportLegacySystemDirXMLBean bean = (ImportLegacySystemDirXMLBean)commandBean_;
    return importLegacySystemDirXML( context_, bean.getResourceURI(), bean.getXmlFile() );
  }

  public IDirPrincipalList importLegacySystemDirXML(IContext context_, IURI resourceURI_, IPortalFileBean xmlFile_) throws BizException {
	  // The cast sits outside the try, so a resource URI that is not an IThingID escapes as a
	  // ClassCastException instead of a BizException.
	  IThingID thingID = (IThingID) resourceURI_;
	  
		try
		{
			SysdirsvcMechanics mechanics = (SysdirsvcMechanics)getMechanics( thingID );
			// The access check precedes the import, so a rejected caller imports nothing, and
			// events follow only a normal return from the import.
			checkAccess( context_, thingID, mechanics );
			IDirPrincipalList returnObject = _importLegacySystemDirXML( context_, mechanics, thingID, xmlFile_ );
			fireEvents( context_, thingID, mechanics );
			return returnObject;
		}
		catch(PortalException e)
		{
			throw new BizException( e, COMMAND_NAME );
		}
  }

// The check runs only when the traits report access checking; it checks view-content access on the
// thing for the current user with the request-scope attributes.
protected void checkAccess(IContext context_, IThingID thingID_, SysdirsvcMechanics mechanics_)
throws PortalException, PortalAccessException
{
	ITraits traits = context_.getTraits();

	if(traits.hasAccess())
	{
		mechanics_.checkViewContent( thingID_, context_.getUserID(), context_.getAttributes(IContext.SCOPE_REQUEST) );
	}

}

  protected IDirPrincipalList _importLegacySystemDirXML(IContext context_, SysdirsvcMechanics mechanics_, IThingID thingID_, 
		  IPortalFileBean xmlFile_) throws PortalException
{
	// The acting user comes from the context, not from the bean, and is passed with the thing ID
	// and the XML file.
	return mechanics_.importLegacySystemDirXML( thingID_, context_.getUserID(), xmlFile_);
}


protected void fireEvents(IContext context_, IThingID thingID_, SysdirsvcMechanics mechanics_)
throws PortalException
{
	ITraits traits = context_.getTraits();

	if(traits.hasEvents())
	{
	}
}

}
