/*
 * An OSGi command component named importLDIF, registered for the wm_xt_sysdirsvc type in the
 * administrative security realm, that imports an LDIF file into a directory resource and returns
 * the resulting principal list. A caller reaches it either through handle, which unpacks an
 * ImportLDIFBean, or by calling importLDIF directly as the business policy does. importLDIF casts
 * the resource URI to a thing ID, fetches the SysdirsvcMechanics for it, and then runs the access
 * check, the import and the event step in that order. Any PortalException raised along the way is
 * rethrown as a BizException tagged with the command name.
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
 * Import LDIF file command.
 */
@Component(
		property = { "name:String=importLDIF", "type:String=wm_xt_sysdirsvc", "category:String=wm_xt_sysdirsvc", "securityRealm:String=securityrealm.command.administrative",
		"axsrft:Boolean=true" },
		service = { ICommand.class },
		immediate = true
				)
public class ImportLDIF extends Command
{
         
  // The key the business policy looks this command up by; it equals the "name" component property.
  public static final String COMMAND_NAME = "importLDIF";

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
  public static class ImportLDIFBean extends CommandBean
  {
    private static final long serialVersionUID = 2337365633216589057L;
  
    /**
     * The file and the eight import settings are plain fields, while the resource URI lives in the
     * bean's property map under "resourceURI".
     */
    protected IPortalFileBean m_ldifFile;
    protected String m_userObjectClass;
    protected String m_groupObjectClass;
    /**
     * Despite their names, m_userID through m_password hold LDIF attribute names rather than
     * values; handle passes them to the matching AttributeName parameters of importLDIF.
     */
    protected String m_userID;
    protected String m_groupID;
    protected String m_firstName;
    protected String m_lastName;
    protected String m_email;
    protected String m_password;

	/**
	 * Reads the same "resourceURI" key that setResourceURI writes; anything else stored there
	 * fails the cast with a ClassCastException.
	 */
	public IURI getResourceURI()
	{
		return (IURI)getProperty("resourceURI");
	}

    public void setResourceURI(IURI uri_)
    {
      setProperty("resourceURI", uri_);
    }
  
    public IPortalFileBean getLdifFile() {
      return m_ldifFile;
    }
  
    public void setLdifFile(IPortalFileBean ldifFile) {
      this.m_ldifFile = ldifFile;
    }
  
    public String getUserObjectClass() {
      return m_userObjectClass;
    }
  
    public void setUserObjectClass(String userObjectClass) {
      this.m_userObjectClass = userObjectClass;
    }
  
    public String getGroupObjectClass() {
      return m_groupObjectClass;
    }
  
    public void setGroupObjectClass(String groupObjectClass) {
      this.m_groupObjectClass = groupObjectClass;
    }
  
    public String getUserID() {
      return m_userID;
    }
  
    public void setUserID(String userID) {
      this.m_userID = userID;
    }
  
    public String getGroupID() {
      return m_groupID;
    }
  
    public void setGroupID(String groupID) {
      this.m_groupID = groupID;
    }
  
    public String getFirstName() {
      return m_firstName;
    }
  
    public void setFirstName(String firstName) {
      this.m_firstName = firstName;
    }
  
    public String getLastName() {
      return m_lastName;
    }
  
    public void setLastName(String lastName) {
      this.m_lastName = lastName;
    }
  
    public String getEmail() {
      return m_email;
    }
  
    public void setEmail(String email) {
      this.m_email = email;
    }
  
    public String getPassword() {
      return m_password;
    }
  
    public void setPassword(String password) {
      this.m_password = password;
    }
  }
  
  @Override
  protected String getCommandBeanClassName()
  {
    // Names ImportLDIFBean as the bean class for this command, which is what handle later casts
    // to.
    return ImportLDIFBean.class.getName();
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
    // Assumes the bean is an ImportLDIFBean; any other bean type fails with a ClassCastException
    // before any import work starts.
    ImportLDIFBean bean = (ImportLDIFBean)commandBean_;
    // The getters fill the parameters positionally, for example getUserID goes to
    // userIDLdifAttributeName_ and getPassword to passwordLdifAttributeName_.
    return importLDIF( context_, bean.getResourceURI(), bean.getLdifFile(), bean.getUserObjectClass(), bean.getGroupObjectClass(), bean.getUserID(),
    		bean.getGroupID(), bean.getFirstName(), bean.getLastName(), bean.getEmail(), bean.getPassword() );
  }

  public IDirPrincipalList importLDIF(IContext context_, IURI resourceURI_, IPortalFileBean ldifFile_, String userObjectClass_,
		  String groupObjectClass_, String userIDLdifAttributeName_, String groupIDLdifAttributeName_, String firstNameLdifAttributeName_,
		  String lastNameLdifAttributeName_, String emailLdifAttributeName_, String passwordLdifAttributeName_) throws BizException {
	  // The resource URI must also be an IThingID; this cast sits outside the try, so a mismatch
	  // escapes as a ClassCastException rather than a BizException.
	  IThingID thingID = (IThingID) resourceURI_;
	  
		try
		{
			SysdirsvcMechanics mechanics = (SysdirsvcMechanics)getMechanics( thingID );
			// The access check runs before the import, so a rejected caller triggers no import,
			// and the event step runs only after the import returns normally.
			checkAccess( context_, thingID, mechanics );
			IDirPrincipalList returnObject = _importLDIF( context_, mechanics, thingID, ldifFile_, userObjectClass_, groupObjectClass_,
					userIDLdifAttributeName_, groupIDLdifAttributeName_, firstNameLdifAttributeName_, lastNameLdifAttributeName_,
					emailLdifAttributeName_, passwordLdifAttributeName_ );
			fireEvents( context_, thingID, mechanics );
			return returnObject;
		}
		catch(PortalException e)
		{
			// Wraps a PortalException from the mechanics lookup, access check, import or event
			// step, and tags it with the command name.
			throw new BizException( e, COMMAND_NAME );
		}
  }

// The check runs only when the context's traits report access checking. It is a view-content check
// on the thing for the current user plus the request-scope attributes, and a denial surfaces as an
// exception.
protected void checkAccess(IContext context_, IThingID thingID_, SysdirsvcMechanics mechanics_)
throws PortalException, PortalAccessException
{
	ITraits traits = context_.getTraits();

	if(traits.hasAccess())
	{
		mechanics_.checkViewContent( thingID_, context_.getUserID(), context_.getAttributes(IContext.SCOPE_REQUEST) );
	}

}

  protected IDirPrincipalList _importLDIF(IContext context_, SysdirsvcMechanics mechanics_, IThingID thingID_, IPortalFileBean ldifFile_,
		  String userObjectClass_, String groupObjectClass_, String userIDLdifAttributeName_, String groupIDLdifAttributeName_,
		  String firstNameLdifAttributeName_, String lastNameLdifAttributeName_, String emailLdifAttributeName_, String passwordLdifAttributeName_)
throws PortalException
{
	// The acting user is taken from the context, not from the bean, and is passed along with the
	// thing ID and every import setting.
	IDirPrincipalList returnObject = mechanics_.importLDIF( thingID_, context_.getUserID(), ldifFile_, userObjectClass_, groupObjectClass_,
			userIDLdifAttributeName_, groupIDLdifAttributeName_, firstNameLdifAttributeName_, lastNameLdifAttributeName_, emailLdifAttributeName_, passwordLdifAttributeName_);
	return returnObject;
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
