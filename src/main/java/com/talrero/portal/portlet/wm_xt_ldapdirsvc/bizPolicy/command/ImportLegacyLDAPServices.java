/*
 * Runs an administrative command that migrates legacy LDAP directory service configurations into
 * directory service things of type wm_xt_ldapdirsvc. handle unpacks the resource URI from the
 * command bean, and importLegacyLDAPServices then runs the access check, the import and event
 * firing in that order, turning any PortalException into a BizException. The import loads legacy
 * configs through LdapdirsvcMechanics and copies their attributes into a property map with
 * AttributeMapper. It creates each directory through the createChildCommand under the directory
 * service container, and finally has the mechanics delete the legacy instances.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.bizPolicy.command;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.meta.CreateChildCommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics.LdapdirsvcMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics.LegacyDirectoryConfig;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

@Component(service = {ICommand.class}, property = {
    "name:String=importLegacyLDAPServices",
    "category:String=wm_xt_ldapdirsvc",
    "type:String=wm_xt_ldapdirsvc",
    "securityRealm:String=securityrealm.command.administrative"}, immediate = true)
public class ImportLegacyLDAPServices extends Command {

  // Logger tagged with the directory and ldapdirsvc categories; import progress and skipped
  // directories are reported at info level.
  private Logger logger = LoggingUtils.getLogger(this
       .getClass(), new String[]{"directory", "ldapdirsvc"});
  
  // Used as the command identifier when failures are wrapped in BizException, and matches the name
  // property of the component registration.
  public static final String COMMAND_NAME = "importLegacyLDAPServices";
  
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
  
  // Command bean carrying the single input, the target resource URI, which is stored in the
  // generic bean property map under the key resourceURI.
  public static class ImportLegacyLDAPServicesBean extends CommandBean
  {
    private static final long serialVersionUID = 6655995187142107830L;
    
    public IURI getResourceURI() {
        return (IURI) getProperty("resourceURI");
    }

    public void setResourceURI(IURI resourceURI) {
        setProperty("resourceURI", resourceURI);
    }
  }

  // The command is not exposed as a web service.
  public boolean isWebServiceEnabled() throws PortalException {
      return false;
  }
  
  // Tells the command framework which bean class to build for this command, so handle can cast the
  // bean it receives.
  protected String getCommandBeanClassName() {
    return ImportLegacyLDAPServicesBean.class.getName();
  }

  // The command yields no value, and handle always returns null.
  public Class<?> getReturnType() {
    return Void.class;
  }
  
  public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
  {
      ImportLegacyLDAPServicesBean bean = (ImportLegacyLDAPServicesBean) commandBean;
      importLegacyLDAPServices(context, bean.getResourceURI());
      return null;
  }

  public void importLegacyLDAPServices(IContext context, IURI resourceURI) throws BizException {
      
    // resourceURI must be an IThingID; any other IURI makes this cast fail with ClassCastException
    // before any work is done.
    IThingID thingID = (IThingID) resourceURI;

    try {
        LdapdirsvcMechanics mechanics = (LdapdirsvcMechanics) getMechanics("wm_xt_ldapdirsvc");
        // The access check comes first, so if it throws, nothing is imported and no events are
        // fired.
        checkAccess(context, thingID, mechanics);

        _importLegacyLDAPServices(context, mechanics, thingID);

        fireEvents(context, thingID, mechanics);
    }
    catch (PortalException e) {
        // Any PortalException from the steps above reaches callers as a BizException tagged with
        // the command name.
        throw new BizException(e, COMMAND_NAME);
    }
  }

  protected void checkAccess(IContext context, IThingID thingID,
            LdapdirsvcMechanics mechanics) throws PortalException,
            PortalAccessException {
    ITraits traits = context.getTraits();

    // The view-content check runs only when the context traits request access checking.
    if (traits.hasAccess()) {
      mechanics.checkViewContent(thingID, context.getUserID(), context
                    .getAttributes(IContext.SCOPE_REQUEST));
    }
  }
  
  protected void _importLegacyLDAPServices(IContext context, LdapdirsvcMechanics mechanics, IThingID thingID) throws PortalException {
    // Configs arrive sorted by ascending search order, with the system directory already left out.
    List<LegacyDirectoryConfig> legacyConfigs = mechanics.loadLegacyLDAPDirectories();
    IThingID dirServiceContID = (IThingID) PortalSystem.getPortalSystem().acquireURI("dir.svc.container");
    
    CreateChildCommand createChild = (CreateChildCommand) getManager()
        .getCommand(context, "createChildCommand");
    
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    
    // Sort IDs for new directories start after the existing ones: with two directory services
    // already present, numDirectories is 3, and the legacy config at index i gets sort ID 3 + i.
    int numDirectories = dirSystem.getDirectoryServices().size() + 1;
    
    for (int i=0; i<legacyConfigs.size(); i++) {
      LegacyDirectoryConfig legacyConfig = legacyConfigs.get(i);
      // A name already in use is skipped, but i still advances, so later imports keep the sort ID
      // of their list position, e.g. 4 for index 1 even when index 0 was skipped. Skipped configs
      // stay in legacyConfigs and are passed to the final deletion too.
      if (dirSystem.getDirectoryServiceFromName(legacyConfig.getDirectoryName()) != null) {
        logger.info("Directory already exists: "+legacyConfig.getDirectoryName() + " - skipping migration");
        continue;
      }
      
      // A fresh map for each config; AttributeMapper writes only non-null legacy values into it,
      // so unset legacy attributes leave their target keys absent.
      Map<String, Object> properties = new HashMap<String, Object>();
      
      AttributeMapper m = new AttributeMapper(legacyConfig, properties);

      // connection
      m.mapAttribute("providerURL", "providerURL");
      m.mapAttribute("baseDN", "baseDN");
      m.mapAttribute("groupsDN", "groupDN");
      m.mapAttribute("usersDN", "userDN");
      m.mapAttribute("securityPrincipal", "securityPrincipal");
      m.mapAttribute("securityCredentials", "securityCredentials");
      // The legacy searchTimeoutSecs value is stored under searchTimeout as read, with no unit
      // conversion.
      m.mapAttribute("searchTimeoutSecs", "searchTimeout");
      
      // directory info
      m.mapAttribute("attrObjectClass", "userObjectClassFilter");
      // The legacy object class attribute fills the group object class filter.
      m.mapAttribute("attrObjectClass", "groupObjectClassFilter");

      // user info
      m.mapAttribute("userObjectClass", "userObjectClass");
      m.mapAttribute("userAttrID", "userID");
      m.mapAttribute("userAttrFirstName", "firstName");
      m.mapAttribute("userAttrLastName", "lastName");
      m.mapAttribute("userAttrFullName", "fullName");
      m.mapAttribute("userAttrMail", "userEmail");

      // group info
      m.mapAttribute("groupObjectClass", "groupObjectClass");
      m.mapAttribute("groupAttrID", "groupID");
      m.mapAttribute("groupAttrFullname", "groupName");
      m.mapAttribute("groupAttrMembers", "members");
      m.mapAttribute("groupAttrMembers", "members");
      m.mapAttribute("groupAttrMail", "groupEmail");
      
      properties.put("name", legacyConfig.getDirectoryName());
      // xtype marks the new child as a wm_xt_ldapdirsvc directory service, and name is the legacy
      // thing's name.
      properties.put("xtype", "wm_xt_ldapdirsvc");
      
      logger.info("Importing directory: "+legacyConfig.getDirectoryName());
      // keep the credentials out of the log
      Map<String, Object> loggedProperties = new HashMap<String, Object>(properties);
      loggedProperties.remove("securityCredentials");
      logger.info("Directory properties: "+loggedProperties.toString());

      // Each directory is created as a child of the directory service container. An exception here
      // propagates and ends the loop, leaving earlier imports in place and skipping the deletion
      // of legacy instances.
      IThingID dirSvcID = createChild.createChildCommand(context,
          dirServiceContID, properties);
      dirSvcID.getThing().setSortID(numDirectories + i);
    }
    
    // delete the legacy LDAP service instances that were loaded; one whose config failed to load is kept
    mechanics.deleteLegacyLDAPDirectories(legacyConfigs);
  }

  protected void fireEvents(IContext context, IThingID thingID, LdapdirsvcMechanics mechanics)
        throws PortalException
  {
      ITraits traits = context.getTraits();
      
      if (traits.hasEvents()) {
      }
  }
  
  // Copies properties of one source object into a target map under new names; one source name may
  // feed several target keys, as attrObjectClass does.
  protected static class AttributeMapper {
    
    Object m_source;
    Map<String,Object> m_target;
    
    public AttributeMapper(Object source, Map<String,Object> target) {
      m_source = source;
      m_target = target;
    }
    
    public void mapAttribute(String sourceAttrName, String targetAttrName) throws PortalException {
      // Reads the named property from the source through ObjectUtil.getProperty. Null results are
      // not written, so they never overwrite a value that an earlier mapping put under the same
      // target key.
      Object sourceValue = ObjectUtil.getProperty(m_source, sourceAttrName);
      if (sourceValue != null) {
        m_target.put(targetAttrName, sourceValue);
      }
    }
  }
}
