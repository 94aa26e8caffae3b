/*
 * Supplies the mechanics for LDAP directory service things. It creates LdapDirService instances,
 * keeps security credentials encrypted both when properties are updated and when they are viewed,
 * and builds paging cookies from the running service's paging capabilities. It also reads and
 * removes the legacy LDAP service entries under the folder.directory.service container for the
 * import command, which calls loadLegacyLDAPDirectories first and passes that result to
 * deleteLegacyLDAPDirectories last. The principal permission checks all answer false, and
 * uninstalling removes the portlet alias.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.provider.DirProviderMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.w3c.dom.Document;

@Component(service = { IDirServiceMechanics.class, IMechanics.class }, property = { 
   "name:String=wm_xt_ldapdirsvc",
   "category:String=wm_xt_ldapdirsvc" }, immediate = true)
public class LdapdirsvcMechanics extends DirProviderMechanics {

  private Logger logger = LoggingUtils.getLogger(this
       .getClass(), new String[]{"directory", "ldapdirsvc"});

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

    // Builds a new LdapDirService bound to the given thing ID on each call.
    protected IDirService newInstance(IThingID thingID) throws PortalException
    {
      return new LdapDirService(thingID);
    }

    /**
     * Encrypts the security credentials before the properties are stored.
     */
    @Override
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId,
            Map properties, Locale locale) throws PortalException
    {
        // Only updates that carry securityCredentials are touched; all other updates go straight
        // to the superclass.
        if (properties.containsKey("securityCredentials")) {
          String securityCred = (String) properties.get("securityCredentials");
          boolean isSecurityCredChanged = properties.containsKey("securityCredentials");
          // Values already recognized as encrypted pass through unchanged, so saving a stored
          // credential again does not encrypt it twice.
          if (isSecurityCredChanged && !CipherUtil.isEncrypted(securityCred))
              {
                  try
                  {
                      // The map is copied before editing so the caller's map keeps its contents,
                      // and the companion securityCredentialsValue entry is dropped from the copy.
                      properties = new HashMap(properties);
                    String encryptedCred = CipherUtil.encrypt(securityCred);
                    properties.put("securityCredentials", encryptedCred);
                      properties.remove("securityCredentialsValue");
                  }
                  catch(Exception ex)
                  {
                      // Any encryption failure ends the update with a localized PortalException
                      // before the superclass stores anything.
                      throw new PortalException(Xt_ldapdirsvcResources.class,
                          "POP.012.0006.wm_xt_ldapdirsvc");
                  }
              }            
        }

        return super.updateProperties(itemId, userId, properties, getGlobalProvider().getPortalSystemLocale());                 
    }
    protected IPagingCookie createPagingCookie(IThingID thingId) throws PortalException {
      IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
      // The paging cookie needs a running service, which is looked up by thing ID in the directory
      // system.
      LdapDirService ldapDirService = (LdapDirService)dirSystem.getDirectoryServiceFromThingID(thingId);
      
      if (ldapDirService == null) {
          // The error message uses the thing's name, falling back to the ID string when reading
          // the name throws.
          String name = thingId.toString();
          try {
            name = thingId.getThing().getName();
          } catch (Throwable t) {
            // ignore
          }
          throw new PortalException(Xt_ldapdirsvcResources.class,
                  "POP.012.0005.wm_xt_ldapdirsvc", new Object[] { name });
      }
      
      // Paging capabilities come from the live service, so the cookie matches what that LDAP
      // connection supports.
      return LdapPagingCookie.createPagingCookie(thingId, ldapDirService.getPagingCaps());
    
  }  
    /**
     * Encrypts the security credentials in the view map.
     */
    @Override
    protected Map<String,Object> filterViewMap(Map props) 
    {
      // Credentials are handled after the superclass has built the view map, and a value that is
      // already encrypted is left as it is.
      props = super.filterViewMap(props);
      
      String securityCred = (String) props.get("securityCredentials");
      if (!CipherUtil.isEncrypted(securityCred))
      {
          try
          {
            String encryptedCred = CipherUtil.encrypt(securityCred);
            props.put("securityCredentials", encryptedCred);
            // The securityCredentialsValue entry is removed along with the encryption, so only the
            // encrypted form stays in the view.
            props.remove("securityCredentialsValue");
          }
          catch (Exception e)
          {
              // ignore
          }
      }      
    
    return props;
  }
  
  @Override
  protected Object filterViewProp(Object sourceObj, String name,
        Object resultObj) throws PortalException
  {
      // Applies to single property reads: only String values of securityCredentials are encrypted,
      // and other names and types pass through from the superclass.
      resultObj = super.filterViewProp(sourceObj, name, resultObj);
      if ("securityCredentials".equals(name)
              && resultObj instanceof String)
      {
          String passwd = (String) resultObj;
          // Encrypt the password before giving it back, so we don't ever give
          // out the unencrypted version.
          if (!CipherUtil.isEncrypted(passwd))
          {
              try
              {
                  resultObj = CipherUtil.encrypt(passwd);
              }
              catch (Exception e)
              {
                  // An encryption failure throws a PortalException that carries the property name.
                  throw new PortalException(Xt_ldapdirsvcResources.class,
                      "POP.012.0005.wm_xt_ldapdirsvc",
                        new Object[] { name });
              }
          }
      }
      return resultObj;
  }
  
  /* 
   * creates a list of LegacyDirectoryConfig based on Legacy LDAP instances
   */
  public List<LegacyDirectoryConfig> loadLegacyLDAPDirectories() throws PortalException {
    // Legacy LDAP services are children of the folder.directory.service container, and each
    // child's info string holds its configuration XML.
    IThingID legacyServiceContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.directory.service");
    IContainerMechanics contMech = (IContainerMechanics) getManager()
        .getMechanics(legacyServiceContainerID);
    IThingIDList idList = contMech.listChildren(legacyServiceContainerID);
    
    List<LegacyDirectoryConfig> configList = new ArrayList<LegacyDirectoryConfig>();
    
    for (int i=0; i<idList.size(); i++) {
      IThing configThing = idList.getThingID(i).getThing();
      try {
        String configXML = configThing.getInfo();
        // Children without configuration text are skipped with a debug message.
        if (StringTools.isEmpty(configXML)) {
          logger.debug("No configuration for directory: "+configThing.getName()+" skipping");
          continue;
        }
        
        Document configDoc = XMLUtil.loadDocumentFromXML(configXML);

        LegacyDirectoryConfig legacyConfig = new LegacyDirectoryConfig();
        legacyConfig.initialize(configDoc.getDocumentElement());
        // The directory name comes from the legacy thing's name, not from the XML; the import and
        // the later deletion both match on it.
        legacyConfig.setDirectoryName(configThing.getName());

        // skip system directory
        if ("system".equals(legacyConfig.getDirectoryName()))
          continue;
        
        // The system directory is dropped after parsing, so it is neither imported nor deleted.
        configList.add(legacyConfig);
      } catch (Exception e) {
       // Any failure for one child, such as unparsable XML, is logged and that child is left out,
       // so it is neither imported nor later deleted.
       logger.error(e.getMessage(), e);
      }
    }
    
    // sort by search order
    Collections.sort(configList, new Comparator<LegacyDirectoryConfig>() {
      // Orders by ascending search order, comparing rather than subtracting so large values cannot
      // overflow. Equal orders return 0, and Collections.sort is stable, so orders 3, 1, 1 become
      // 1, 1, 3 with the two 1s in listing order.
      public int compare(LegacyDirectoryConfig config1, LegacyDirectoryConfig config2) {
        int order1 = config1.getSearchOrder();
        int order2 = config2.getSearchOrder();
        if (order1 == order2) return 0;
        return order1 > order2 ? 1 : -1;
      }
    });
    
    return configList;
  }  


  public void stopLdapInstance(IThingID instanceThing) throws PortalException {
    // Releases the running instance held for the thing through the base class.
    super.releaseInstance(instanceThing);
  }
  
  /**
   * Delete the LDAP service instances of the given legacy configs from the legacy directory service
   * folder; instances whose config was not loaded are kept
   */
  public void deleteLegacyLDAPDirectories(List<LegacyDirectoryConfig> legacyConfigs) throws PortalException {
    // The names of the given configs decide which legacy children are removed, matched against
    // each child's exact thing name.
    List<String> names = new ArrayList<String>();
    for (LegacyDirectoryConfig legacyConfig : legacyConfigs)
      names.add(legacyConfig.getDirectoryName());
    IThingID legacyServiceContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.directory.service");
    IThingID userID = legacyServiceContainerID.getMetaContext().getUserService().getAdminUserID();
    IContainerMechanics contMech = (IContainerMechanics) getManager()
        .getMechanics(legacyServiceContainerID);
    IThingIDList idList = contMech.listChildren(legacyServiceContainerID);
    for (int i=0; i<idList.size(); i++) {
      IThingID itemID = idList.getThingID(i);
      // Only children with type ID 12 and a loaded config are deleted, and a delete event is fired
      // for each with the admin user as the actor.
      if (itemID.getTypeID() == 12 && names.contains(itemID.getThing().getName())) {
          // Each matching child is deleted first, and then its delete event is fired with the
          // container as parent.
          contMech.delete(itemID);
          contMech.fireDeleteEvent(itemID, legacyServiceContainerID, userID, 512);
      }
    }
    
  }

  // This method and the permission checks after it return false for any caller, so principals in
  // these directories cannot be created or deleted, and their group membership cannot be changed
  // through the portal.
  public boolean canCreatePrincipal(IThingID userID, IThingID dirServiceID,
          String uid) throws PortalException {
      return false;
  }
  
  @Override
  public boolean canDeletePrincipal(
          IThingID userID, IURI principalURI)
          throws PortalException
  {
      return false;
  }
  public boolean canDeletePrincipalInDirService(IThingID userId, IThingID principalURI)
          throws PortalException
  {
      return false;
  }

  public boolean canModifyGroupMembers(IThingID userID, IURI groupURI) throws PortalException
  {
      return false;
  }

  public boolean canModifyPrincipalMembership(IThingID userID, IURI userURI) throws PortalException
  {
      return false;
  }
  
  @Override
  public void doBeforeUninstall(IThingID itemID) throws PortalException {
    super.doBeforeUninstall(itemID);
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IAliasMechanics am = (IAliasMechanics)mm.getMechanics("alias");
    am.removeAlias("/portlet/wm_xt_ldapdirsvc");
  }
}
