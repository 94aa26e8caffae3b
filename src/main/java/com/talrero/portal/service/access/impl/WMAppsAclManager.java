/*
 * Exposes access and functional privileges as named ACE properties for the "mws_applications"
 * resource type, and sets or removes a principal's rights on the things behind those names.
 * loadAceProperties walks the privilege folder trees through addTree. It builds a tree of
 * AcePropertyDescriptorEx nodes whose permission groups also appear on every ancestor, and it
 * caches each ACE name against its thing ID in resourceObjectCache. getAcePropertyNames and
 * getAcePropertyDescriptors load that tree when needed, then keep only the branches whose
 * permission groups contain a requested resource ID. applyAceToResource and deleteAceFromResource
 * resolve names through the cache and also update things reached through the read, write and all
 * security-realm link relations. Permission groups themselves are listed as resources from a
 * folder alias, and a static service tracker, opened on activation, supplies extra privilege roots
 * during loading.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.access.Ace;
import com.talrero.portal.service.access.AceSet;
import com.talrero.portal.service.access.IAccessPrivilegeConfiguration;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclResource;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.storage.impl.Folder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectoryRole;
import com.talrero.sc.directory.IDirectorySession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IAclManager.class, property = { "name:String=wmAppsAclManager" }, immediate = true)
public class WMAppsAclManager extends MwsObjectAclManager {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  // Relation types passed to listRelatedChildren. Things linked by the read relation get only
  // right 0, things linked by the write relation get rights 0, 1, 2, 4, 7 and 8, and things linked
  // by the all relation get every right.
  private static final String SECURITY_REALM_LINK_READ = "security-realm.link.read";
  private static final String SECURITY_REALM_LINK_WRITE = "security-realm.link.write";
  private static final String SECURITY_REALM_LINK_ALL = "security-realm.link.all";

  
  // Stores the portal locale's language so that addTree can build ACE names from localized thing
  // names. Until this runs, systemLang is null.
  @Reference
  protected void bindGlobalProvider(IGlobalProvider globalProvider) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IGlobalProvider");
    }
    systemLang = globalProvider.getPortalSystemLocale().getLanguage();
  }

  // After unbinding, names are localized in "en" on the next load.
  protected void unbindGlobalProvider(IGlobalProvider globalProvider) {
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IGlobalProvider");
    }
    systemLang = "en";  // reset to default;
  }
  
  // In an OSGi runtime, loadAceProperties reads the static tracker, so the tracker has to be
  // opened here before any descriptors are loaded.
  @Activate
  protected void activate(Map<String, Object> config,
      BundleContext bundleContext) throws InitializationException {
    if (logger.isInfoEnabled()) {
      logger.info("Activating service");
    }
    addServiceTracker(bundleContext);
  }
  
  
  // Closes the shared tracker and sets it to null, which affects every instance because the field
  // is static.
  @Deactivate
  protected void deactivate() {
    if (logger.isInfoEnabled()) {
      logger.info("Deactivating service");
    }
    stopServiceTracker();
  }
  
  // Descriptor node that records which permission groups apply to it or to any of its descendants.
  // The filters in addNames and addDescriptors use these groups to decide which branches to
  // return.
  static class AcePropertyDescriptorEx extends AcePropertyDescriptor {

    /**
     * Link used to push permission groups upward. It is set by the one-argument constructor.
     */
    AcePropertyDescriptorEx parent;
    List<String> permissionGroups = new ArrayList<String>(4);
    
    /**
     * Root descriptors come from newAcePropertyDescriptor through this constructor and get a fresh
     * children list.
     */
    public AcePropertyDescriptorEx() {
      this.children = (List) new ArrayList<AcePropertyDescriptor>();
    }
    public AcePropertyDescriptorEx(AcePropertyDescriptorEx parent) {
      this.parent = parent;
    }
    @Override
    public AcePropertyDescriptorEx getParent() {
      return this.parent;
    }
    public void setParent(AcePropertyDescriptorEx parent) {
      this.parent = parent;
    }

    /**
     * Adds the group to this node and to each ancestor, skipping duplicates. Example: a leaf under
     * P under root R that receives "g1" leaves "g1" on the leaf, on P and on R, so a filter for
     * "g1" can descend from R down to the leaf.
     */
    public void addPermissionGroup(String permissionGroup) {
      if (!permissionGroups.contains(permissionGroup)) {
        permissionGroups.add(permissionGroup);
      }
      AcePropertyDescriptorEx p = parent;
      while (p != null) {
        if (!p.permissionGroups.contains(permissionGroup)) {
          p.permissionGroups.add(permissionGroup);
        }
        p = p.parent;
      }
    }
    public List<String> getPermissionGroups() {
      return permissionGroups;
    }
  }

  // The resource type that this manager answers for.
  public WMAppsAclManager() throws Exception {
    this.resourceType = "mws_applications";
  }

  // Column metadata shared by all instances. It has a "resource" column labelled by a message key
  // and an "info" column.
  static Map<String, ResultColumnMetadata> RESULT_METADATA =
      new HashMap<String, ResultColumnMetadata>();
  static {
    RESULT_METADATA.put("resource", new ResultColumnMetadata(true,
        "label.mws_object.name"));
    RESULT_METADATA.put("info", new ResultColumnMetadata(false, ""));
  }

  @Override
  public Map<String, ResultColumnMetadata> getResultColumnMetadata() {
    return RESULT_METADATA;
  }

  @Override
  public String getRefineSearchViewName() {
    return "empty";
  }

  // For each ACE name in the resource's permission group that is cached and present in the Ace,
  // this writes one grant or deny entry for the principal. The same change is then mirrored onto
  // things linked by the three security-realm relations, with a right set that grows from read to
  // all.
  @Override
  public void applyAceToResource(String resourceID, Ace aceSet,
      boolean recursive) throws Exception {
    IMechanicsManager mm =
        PortalSystem
            .getComponentProvider(IMechanicsManager.class);

    // The principal must have a thing ID before ACEs can reference it. If the lookup fails, the
    // user is initialized through DirMechanicsUtils and looked up again.
    IThingID principalThingID =
        getPrincipalThingID(aceSet.getPrincipalID());

    if (principalThingID == null) {
      // principal not initialized yet, initialize it first
      IURI principalUri =
          PortalSystem.getPortalSystem().acquireURI(aceSet.getPrincipalID());
      DirMechanicsUtils.initializeUser(principalUri);
      principalThingID = getPrincipalThingID(aceSet.getPrincipalID());
    }

    // Names come from the descriptor tree filtered by resourceID. A name with no cached thing, or
    // with no value in the Ace, is skipped.
    Iterator<String> it =
        getAcePropertyNames(Collections.singletonList(resourceID)).iterator();
    while (it.hasNext()) {
      String aceName = it.next();
      IThingID aceObjectID = resourceObjectCache.get(aceName);
      if (aceObjectID == null) {
        continue;
      }

      Integer aceValue = aceSet.get(aceName);
      if (aceValue == null) {
        continue;
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Setting " + aceName + " => " + aceValue);
      }

      IAccessMechanics am =
          (IAccessMechanics) mm.getMechanics(aceObjectID);

      RightSet granted = new RightSet();
      RightSet denied = new RightSet();

      // A value of 1 grants rights 0, 6 and 8, and a value of 2 denies them. Any other value
      // leaves both sets empty, and setAcesEx is still called with nothing granted or denied.
      if (aceValue != null && aceValue.intValue() == 1) {
        granted.setRight(0);
        granted.setRight(6);
        granted.setRight(8);
      }
      if (aceValue != null && aceValue.intValue() == 2) {
        denied.setRight(0);
        denied.setRight(6);
        denied.setRight(8);
      }
      // When the object belongs to a security realm, the ACE is written to the realm rather than
      // to the object. The set-access event is then fired for the realm as well as for the object.
      IThingID securityRealmID = am.getSecurityRealm(aceObjectID);
      IThingID objectID = securityRealmID != null ? securityRealmID : aceObjectID;
      am.setAcesEx(
          objectID, 
          Collections.singletonList(principalThingID),
          false, granted, denied,
          new RightSet());

      if (securityRealmID != null) {
        am.fireSetAccessEvent(securityRealmID, context.getUserID(), 512, Collections.singletonList(principalThingID));
      }
      am.fireSetAccessEvent(aceObjectID, context.getUserID(), 512, Collections.singletonList(principalThingID));
      // Related things are collected from both the object and its realm. Example: with value 2,
      // granted is empty and denied holds {0, 6, 8}, so each read-linked thing gets deny = {0} and
      // grant = NO_RIGHTS. With any value other than 1 or 2, both stay NO_RIGHTS.
      List<IThingID> related = this.getRelatedSecurityRealmLinks(aceObjectID, securityRealmID, SECURITY_REALM_LINK_READ);
      if (related.size() > 0) {
        
        RightSet rs = new RightSet();
        rs.setRight(0);
        
        IRightSet grant = IAccessRight.NO_RIGHTS;
        IRightSet deny = IAccessRight.NO_RIGHTS;
        
        if ( granted.size() > 0) {
          grant = rs;
        } else if (denied.size() > 0){
          deny = rs;
        }
        for (int i = 0; i < related.size(); i++) {
          IThingID relatedID = related.get(i);
          am.setAcesEx(
              relatedID, 
              Collections.singletonList(principalThingID),
              false, grant, deny,
              new RightSet());
          am.fireSetAccessEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
        }
      }
      
      // Write-linked things follow the same grant-or-deny choice, with the set of six rights built
      // below.
      related = this.getRelatedSecurityRealmLinks(aceObjectID, securityRealmID, SECURITY_REALM_LINK_WRITE);
      if (related.size() > 0) {
        
        RightSet rs = new RightSet();
        rs.setRight(0);
        rs.setRight(4);
        rs.setRight(8);
        rs.setRight(2);
        rs.setRight(1);
        rs.setRight(7);

        
        IRightSet grant = IAccessRight.NO_RIGHTS;
        IRightSet deny = IAccessRight.NO_RIGHTS;
        
        if ( granted.size() > 0) {
          grant = rs;
        } else if (denied.size() > 0){
          deny = rs;
        }
        for (int i = 0; i < related.size(); i++) {
          IThingID relatedID = related.get(i);
          am.setAcesEx(
              relatedID, 
              Collections.singletonList(principalThingID),
              false, grant, deny,
              new RightSet());
          am.fireSetAccessEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
        }
      }
      
      // All-linked things get a copy of ALL_RIGHTS, granted or denied in the same way.
      related = this.getRelatedSecurityRealmLinks(aceObjectID, securityRealmID, SECURITY_REALM_LINK_ALL);
      if (related.size() > 0) {
        
        RightSet rs = new RightSet((RightSet) IAccessRight.ALL_RIGHTS);
        
        IRightSet grant = IAccessRight.NO_RIGHTS;
        IRightSet deny = IAccessRight.NO_RIGHTS;
        
        if ( granted.size() > 0) {
          grant = rs;
        } else if (denied.size() > 0){
          deny = rs;
        }
        for (int i = 0; i < related.size(); i++) {
          IThingID relatedID = related.get(i);
          am.setAcesEx(
              relatedID, 
              Collections.singletonList(principalThingID),
              false, grant, deny,
              new RightSet());
          am.fireSetAccessEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
        }
      }
    }
  }

  // Resolves the same filtered ACE names to thing IDs, in the depth-first order of the descriptor
  // tree, and drops names that are not in the cache.
  @Override
  protected List<IThingID> getResourceObjects(String resourceID)
      throws Exception {
    List<String> aceProperties = getAcePropertyNames(Collections.singletonList(resourceID));
    List<IThingID> resourceIDs = new ArrayList<IThingID>(aceProperties.size());
    for (String aceName : aceProperties) {
      IThingID thingID = resourceObjectCache.get(aceName);
      if (thingID != null) {
        resourceIDs.add(thingID);
      }
    }
    return resourceIDs;
  }

  // The superclass is always called with recursive set to false, whatever the caller passed.
  @Override
  public void deleteAceFromResource(String resourceID, String principalID,
      boolean recursive) throws Exception {
    
    super.deleteAceFromResource(resourceID, principalID, false);
    
    IMechanicsManager mm =
        PortalSystem
            .getComponentProvider(IMechanicsManager.class);

    // Each resource object is then cleared only on the things reached through its three link
    // relations, including links from its security realm.
    List<IThingID> resourceObjects = getResourceObjects(resourceID);

    IThingID principalThingID = getPrincipalThingID(principalID);

    for (IThingID thingID : resourceObjects) {
      IAccessMechanics am =
          (IAccessMechanics) mm.getMechanics(thingID);
      IThingID securityRealmID = am.getSecurityRealm(thingID);

      List<IThingID> related = this.getRelatedSecurityRealmLinks(thingID, securityRealmID, SECURITY_REALM_LINK_READ);
      for (int i = 0; i < related.size(); i++) {
        IThingID relatedID = related.get(i);
        am.removeAces(relatedID, Collections.singletonList(principalThingID), false);
        am.fireRemoveAcccesEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
      }
      related = this.getRelatedSecurityRealmLinks(thingID, securityRealmID, SECURITY_REALM_LINK_WRITE);
      for (int i = 0; i < related.size(); i++) {
        IThingID relatedID = related.get(i);
        am.removeAces(relatedID, Collections.singletonList(principalThingID), false);
        am.fireRemoveAcccesEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
      }
      related = this.getRelatedSecurityRealmLinks(thingID, securityRealmID, SECURITY_REALM_LINK_ALL);
      for (int i = 0; i < related.size(); i++) {
        IThingID relatedID = related.get(i);
        am.removeAces(relatedID, Collections.singletonList(principalThingID), false);
        am.fireRemoveAcccesEvent(relatedID, context.getUserID(), 512, Collections.singletonList(principalThingID));
      }

    }
  }

  // Aliases resolved through acquireURI. The pages and functions roots feed the two top-level
  // trees. Each child of the task types root yields "<name>.privileges" and "<name>.task.app"
  // aliases, which are excluded from those trees.
  static final String WM_PAGES_ROOT = "webm.fabric.tasks.root";
  static final String WM_FUNCTIONS_ROOT =
      "webm.apps.data.security.func.priv";
  static final String TASK_TYPES_ROOT =
      "task.definition.storage";

  static final String WEBM_APPLICATIONS_FOLDER = "webm.apps";
  // The folder whose children are offered as permission groups by searchResources.
  static final String PERMISSION_GROUPS_FOLDER = "folder.service.access.permission.groups";
  // Fallback group for things with no permissionGroup on themselves or any ancestor.
  // getAclResource also checks this alias to decide whether permission groups exist at all.
  static final String DEFAULT_PERMISSION_GROUP = "permission.group.default";

  // Language used for localized names in ACE paths.
  String systemLang;
  // Maps each ACE name, a path such as "/Root/Child", to the thing it controls. It is filled only
  // by addTree, and every set and remove operation resolves names through it.
  Map<String, IThingID> resourceObjectCache = new ConcurrentHashMap<String, IThingID>();
  // Set only at the end of loadAceProperties. Readers check it without taking the lock, so it is
  // volatile.
  volatile boolean loaded = false;

  // Owner, auth scheme, security realm and recursive settings are all reported as unsupported for
  // this resource type.
  @Override
  public boolean isSupportSetOwner() {
    return false;
  }

  @Override
  public boolean isSupportAuthScheme() {
    return false;
  }
  
  @Override
  public boolean isSupportSecurityRealm() {
    return false;
  }

  @Override
  public boolean isCanSetRecursive() {
    return false;
  }

  // Role names checked by isCanSetPermissions. A member of either role may always set permissions.
  private static String MY_WEBM_ADMIN_ROLE = "My webMethods Administrators";
  private static String ADMIN_ROLE = "Admin Role";
  private static String[] ADMIN_ROLES = new String[] { MY_WEBM_ADMIN_ROLE, ADMIN_ROLE };

  // First checks the current user's role membership against each admin role looked up by name.
  // Otherwise, resourceID is resolved as a thing, and the user may set permissions only if their
  // effective access on it includes right 6. It returns false when the resource does not resolve.
  @Override
  public boolean isCanSetPermissions(String resourceID) throws Exception {
    // Members of the admin roles can always set these permissions
    IDirectorySession s =
        DirectorySystemFactory.getDirectorySystem().createSession();
    IDirectoryPrincipal user = s.lookupPrincipalByID(this.context.getUri());
    List<IDirectoryRole> userRoles = s.getRoleMembership(user.getID());
    for ( String roleName : ADMIN_ROLES ) {
      IDirectoryPrincipal role = s.lookupPrincipalByName(roleName, 2);
      if (userRoles.contains(role)) {
        return true;
      }
    }
    // OK, try and look up the security object
    IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(resourceID);
    if ( privilegeID != null ) {
      IMechanicsManager mm =
          PortalSystem
              .getComponentProvider(IMechanicsManager.class);
      IAccessMechanics am = (IAccessMechanics) mm.getMechanics(privilegeID);
      return am.getAccessEx(privilegeID, this.context.getUserID()).hasRight(6);
    }
    if ( logger.isDebugEnabled() ) {
      logger.debug("Unable to obtain privilege: " + resourceID);
    }
    return false;
  }

  // Returns the extended descriptor because addTree, addNames and addDescriptors cast descriptors
  // to AcePropertyDescriptorEx.
  @Override
  protected AcePropertyDescriptor newAcePropertyDescriptor() {
    return new AcePropertyDescriptorEx();
  }

  // In library mode the tree is reloaded on every call. Otherwise it is loaded once. A name is
  // collected only for accepted descriptors that allow a value, in preorder.
  @Override
  public List<String> getAcePropertyNames(List<String> resourceIDs) throws Exception {
    if (!loaded || PortalSystem.isLibraryMode()) {
      loadAceProperties();
    }

    List<String> acePropertyNames = new ArrayList<String>(50);
    for (AcePropertyDescriptor ad : acePropertyDescriptors) {
      addNames((AcePropertyDescriptorEx) ad, resourceIDs, acePropertyNames);
    }

    return acePropertyNames;
  }

  // A descriptor is accepted when any requested resource ID is among its permission groups. A
  // rejected node prunes its whole subtree, which loses nothing because groups are copied upward:
  // no descendant can hold a group that its ancestor lacks.
  protected void addNames(AcePropertyDescriptorEx ad, List<String> resourceIDs, List<String> acePropertyNames) {
    boolean accept = false;
    List<String> permissionGroups = ad.getPermissionGroups();
    for (String resourceID : resourceIDs) {
      if (permissionGroups.contains(resourceID)) {
        accept = true;
        break;
      }
    }
    if (accept) {
      if (ad.isAllowValue()) {
        acePropertyNames.add(ad.getName());
      }
      for (AcePropertyDescriptor childAd : ad.getChildren()) {
        addNames((AcePropertyDescriptorEx) childAd, resourceIDs, acePropertyNames);
      }
    }
  }

  // Uses the same load rule as getAcePropertyNames, but returns descriptor objects instead of
  // names.
  @Override
  public List<AcePropertyDescriptor> getAcePropertyDescriptors(List<String> resourceIDs) 
      throws Exception {
    if (!loaded || PortalSystem.isLibraryMode()) {
      loadAceProperties();
    }

    List<AcePropertyDescriptor> filtered = new ArrayList<AcePropertyDescriptor>();
    for (AcePropertyDescriptor ad : acePropertyDescriptors) {
      addDescriptors((AcePropertyDescriptorEx) ad, resourceIDs, filtered);
    }

    return filtered;
  }

  // Copies each accepted descriptor into a plain AcePropertyDescriptor and recurses into the
  // copy's own children list, so the returned tree never exposes the cached tree's children lists.
  // Each copy's parent still points at the original descriptor.
  protected void addDescriptors(AcePropertyDescriptorEx ad, List<String> resourceIDs, List<AcePropertyDescriptor> filtered) {
    boolean accept = false;
    List<String> permissionGroups = ad.getPermissionGroups();
    for (String resourceID : resourceIDs) {
      if (permissionGroups.contains(resourceID)) {
        accept = true;
        break;
      }
    }
    if (accept) {
      AcePropertyDescriptor adClone = new AcePropertyDescriptor();
      adClone.setParent(ad.getParent());
      adClone.setName(ad.getName());
      adClone.setDisplayName(ad.getDisplayName());
      adClone.setAllowValue(ad.isAllowValue());
      adClone.setUri(ad.getUri());
      filtered.add(adClone);
      for (AcePropertyDescriptor adChild : ad.getChildren()) {
        addDescriptors((AcePropertyDescriptorEx) adChild, resourceIDs, adClone.getChildren());
      }
    }
  }

  // Synchronized so that concurrent reloads do not interleave. The new tree is built in a local
  // list and published only at the end, so readers keep seeing the previous tree until the load
  // completes.
  @SuppressWarnings("unused")
  protected synchronized void loadAceProperties() throws Exception {
    ArrayList<AcePropertyDescriptor> descriptors = new ArrayList<AcePropertyDescriptor>();

    // The two fixed roots, access privileges and functional privileges, never accept a value
    // themselves.
    AcePropertyDescriptor pages = createAcePropertyDescriptor("wm.access.privileges",
        false, // allow value
        null
        );
    descriptors.add(pages);

    AcePropertyDescriptor functions = createAcePropertyDescriptor("wm.functional.privileges", false,
        null);
    descriptors.add(functions);

    // Collects the privilege and app folders of every task type, so that addTree skips them and
    // their subtrees.
    List<IThingID> exclude = new ArrayList<IThingID>();

    IThingID taskRootFolderID =
        (IThingID) PortalSystem.getPortalSystem().acquireURI(
            TASK_TYPES_ROOT);
    IMechanicsManager mm =
        PortalSystem
            .getComponentProvider(IMechanicsManager.class);
    if (taskRootFolderID != null) {
      IContainerMechanics cm =
          (IContainerMechanics) mm.getMechanics(taskRootFolderID);

      IThingIDList taskTypes = cm.listChildren(taskRootFolderID);
      for (int i = 0; i < taskTypes.size(); i++) {
        // Uses the task type's unlocalized name as the alias prefix. Example: a child named "X"
        // excludes "X.privileges" and "X.task.app".
        String taskTypeID = taskTypes.getThingID(i).getThing().getName();
        IThingID taskPrivilegesRootID =
            (IThingID) PortalSystem.getPortalSystem().acquireURI(
                taskTypeID + ".privileges");
        IThingID taskAppRootID =
            (IThingID) PortalSystem.getPortalSystem().acquireURI(
                taskTypeID + ".task.app");
        exclude.add(taskPrivilegesRootID);
        exclude.add(taskAppRootID);
      }
    }

    // Pages mode filters children by isTaskFolder. Functions mode marks folders as non-valued.
    this.addTree(pages, WM_PAGES_ROOT, exclude, true);
    this.addTree(functions, WM_FUNCTIONS_ROOT, exclude, false);

    // Each tracked IAccessPrivilegeConfiguration adds another root, built like the pages tree
    // under its own alias. A PortalException while resolving the alias logs a warning and skips
    // only that configuration.
    if (RuntimeUtil.isInOsgiRuntime()) {
      Object[] services = tracker.getServices();
      if (services != null) {
        for (int i = 0; i < services.length; i++) {
          Object service = services[i];
          if (service instanceof IAccessPrivilegeConfiguration) {
            IAccessPrivilegeConfiguration config = (IAccessPrivilegeConfiguration) service;
            String rootPageAlias = config.getRootPageAlias();
            try {
              IURI bcAccessPrivileges = PortalSystem.getPortalSystem().acquireURI(
                  rootPageAlias);
              if (bcAccessPrivileges != null) {
                AcePropertyDescriptor customPages = newAcePropertyDescriptor();
                customPages.setName(config.getRootName());
                customPages.setDisplayName(config.getRootDisplayName());
                customPages.setAllowValue(config.getRootAllowValue());
                descriptors.add(customPages);
                this.addTree(customPages, rootPageAlias, exclude, true);
              }
            } catch (PortalException pe) {
              logger.warn("Invalid rootPage Alias :" + rootPageAlias + ", Skipping this Config");
            }
          }
        }
      }
    }

    // Publishes the finished tree. Only then is the loaded flag set, so a failed load is retried
    // on the next call.
    acePropertyDescriptors = descriptors;
    loaded = true;
  }

  // Starts the path with the root's localized name, falling back to its plain name. Example: a
  // root named "Pages" produces children named "/Pages/<child>".
  protected void addTree(AcePropertyDescriptor ad, String root, List<IThingID> exclude, boolean pages)
      throws Exception {
    IThingID rootID = (IThingID) PortalSystem.getPortalSystem().acquireURI(root);
    String rootName = rootID.getThing().getName(this.systemLang);
    if (rootName == null) {
      rootName = rootID.getThing().getName();
    }
    addTree(ad, "/" + rootName + "/", rootID, exclude, pages);
  }

  // Recurses only into container things and only visits children whose type ID is 1 or 2. In pages
  // mode, a child is skipped only when isTaskFolder is explicitly false. In functions mode, a
  // Folder gets allowValue false and any other thing gets true, while pages mode always allows a
  // value. An excluded child drops its entire subtree.
  protected void addTree(AcePropertyDescriptor ad, String parentPath,
      IThingID objectID, List<IThingID> exclude, boolean pages) throws Exception {

    IMechanicsManager mm =
        PortalSystem
            .getComponentProvider(IMechanicsManager.class);
    IMechanics m = mm.getMechanics(objectID);
    if (!(m instanceof IContainerMechanics)) {
      return;
    }

    IContainerMechanics cm = (IContainerMechanics) m;
    IThingIDList children = cm.listChildren(objectID);

    for (int i = 0; i < children.size(); i++) {
      IThingID childID = children.getThingID(i);
      if (childID.getTypeID() == 2
          || childID.getTypeID() == 1) {

        IThing child = childID.getThing();
        boolean allowValue = true;

        Boolean isTaskFolder =
            (Boolean) ObjectUtil.getProperty(child, "isTaskFolder");
        if (!pages || isTaskFolder == null || isTaskFolder.booleanValue()) {
          if (!pages) {
            allowValue = !(child instanceof Folder);
          }

          if (!isExcluded(exclude, childID)) {
            AcePropertyDescriptorEx childAd =
                new AcePropertyDescriptorEx((AcePropertyDescriptorEx) ad);
            ad.getChildren().add(childAd);
            String childName =
                childID.getThing().getName(this.systemLang);
            if (childName == null) {
              childName = childID.getThing().getName();
            }
            // The ACE name is the parent path plus the localized child name, and it doubles as the
            // cache key. Example: "/Pages/Tasks" has a child named "/Pages/Tasks/Inbox". Two
            // siblings with the same name would share one cache entry, and the later one would
            // win.
            String aceName = parentPath + childName;
            childAd.setName(aceName);
            childAd.setParent(ad);
            // The display name uses the unlocalized thing name, while the ACE name uses the
            // localized one.
            childAd.setDisplayName(childID.getThing().getName());
            childAd.setAllowValue(allowValue);
            childAd.setUri(childID);
            resourceObjectCache.put(aceName, childID);

            // Groups are added after the node is linked to its parent, so they also reach every
            // ancestor.
            List<String> permissionGroups = obtainPermissionGroup(childID);
            for (String pg : permissionGroups) {
              childAd.addPermissionGroup(pg);
            }

            String path = parentPath + childName + "/";
            addTree(childAd, path, childID, exclude, pages);
          }
        }
      }
    }
  }

  // Walks from the thing up through its parents and returns the first non-empty permissionGroup
  // property, split into a list by ListTools.stringToList. If none is found, it returns just the
  // default group.
  protected List<String> obtainPermissionGroup(IThingID thingID)
      throws Exception {
    while (thingID != null) {
      IThing thing = thingID.getThing();
      String pg =
          (String) ObjectUtil.getProperty(thing, "permissionGroup");
      if (StringTools.notEmpty(pg)) {
        return ListTools.stringToList(pg);
      }
      thingID = thing.getParentID();
    }
    return Collections.singletonList(DEFAULT_PERMISSION_GROUP);
  }

  // A thing counts as excluded when it, or any of its ancestors, equals an entry in the list.
  protected boolean isExcluded(List<IThingID> exclude, IThingID thingID) throws Exception {
    for (IThingID parentID : exclude) {
      if (isParentOf(parentID, thingID)) {
        return true;
      }
    }
    return false;
  }

  // Walks up from childID and includes childID itself, so a thing counts as its own parent here.
  protected boolean isParentOf(IThingID parentID, IThingID childID) throws Exception {
    while (childID != null) {
      if (childID.equals(parentID)) {
        return true;
      }
      childID = childID.getThing().getParentID();
    }
    return false;
  }

  // Passes one shared map to getAccess for every cached name in the resource's permission group,
  // and returns the collected values as a single AceSet.
  @Override
  public AceSet getAceSetForResource(String resourceID) throws Exception {
    List<String> aceProperties = getAcePropertyNames(Collections.singletonList(resourceID));
    Iterator<String> it = aceProperties.iterator();
    Map<String, Ace> aggregated = new HashMap<String, Ace>();
    while (it.hasNext()) {
      String aceName = it.next();
      IThingID thingID = resourceObjectCache.get(aceName);
      if (thingID != null) {
        getAccess(aggregated, thingID, aceName);
      }
    }

    AceSet aclList = new AceSet();
    aclList.addAll(aggregated.values());
    return aclList;
  }

  // Resource built from an alias key and a thing name in library mode. It has no property keys and
  // returns null for every value.
  public static class PermissionGroupLibraryResource extends BaseAclResource {
    public PermissionGroupLibraryResource(String id, String name) {
      super(id, name);
    }

    public Object[] getPropertyKeys() {
      return null;
    }

    @Override
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      return null;
    }

    @Override
    public boolean hasProperty(Object propertyKey) {
      return false;
    }
  }

  // Uses the first mws:aliases value as the resource ID, falling back to the node identifier when
  // the property has no values.
  public static class PermissionGroupResource extends
      MwsObjectAclManager.MwsObjectAclResource {
    public PermissionGroupResource(Node node) throws Exception {
      super(node);
      Property permalinks = node.getProperty("mws:aliases");
      Value[] values = permalinks.getValues();
      if (values.length > 0) {
        id = (String) BaseAclManager.getObjectFromValue(values[0]);
      } else {
        id = node.getIdentifier();
      }
    }

    /**
     * The info icon, info link, info name and resource link properties are returned as null. All
     * other keys go to the superclass.
     */
    @Override
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      if ("info_icon".equals(propertyKey)) {
        return null;
      } else if ("info_link".equals(propertyKey)) {
        return null;
      } else if ("info_name".equals(propertyKey)) {
        return null;
      } else if ("resource_link".equals(propertyKey)) {
        return null;
      }
      return super.getValue(propertyKey);
    }
  }

  @Override
  protected IAclResource createAclResourceFromNode(Node node)
      throws Exception {
    return new PermissionGroupResource(node);
  }

  // Returns null when the default permission group alias does not resolve. Otherwise the
  // superclass builds the resource.
  @Override
  public IAclResource getAclResource(String resourceID) throws Exception {
	  // Check if the default permission group is available on the system (if not skip adding )
    IURI uri = PortalSystem.getPortalSystem().acquireURI(DEFAULT_PERMISSION_GROUP);
    if(uri != null) {
      return super.getAclResource(resourceID);
    }
	else {
		return null;
	}
  }

  // Lists the children of the permission groups folder.
  @Override
  public List<IAclResource> searchResources(Map<String, Object> refineFields,
      int maxResults) throws Exception {
    // Get the thing id from the lookup alias
    IThingID folderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
        PERMISSION_GROUPS_FOLDER);

    ArrayList<IAclResource> result = new ArrayList<IAclResource>(1);
    
    // System property that checks for librarymode
    if (System.getProperty("com.talrero.library.mode") != null) {
      IURI uri = PortalSystem.getPortalSystem().acquireURI(
          PERMISSION_GROUPS_FOLDER);
      IMechanicsManager mm = PortalSystem
          .getComponentProvider(IMechanicsManager.class);
      IAliasMechanics aliasMechanics = (IAliasMechanics) mm
          .getMechanics("alias");
      IContainerMechanics containerMech = (IContainerMechanics) mm
          .getMechanics(uri);
      IThingIDList children = containerMech.listChildren((IThingID) uri);
      children.getList().forEach(
          (IThingID entry) -> {
            Collection<IAliasKey> lookupAliasKeys = aliasMechanics
                .lookupAliasKeys(entry);
            for (IAliasKey key : lookupAliasKeys) {
              try {
                String name = entry.getThing().getName();
                PermissionGroupLibraryResource resourceType = new PermissionGroupLibraryResource(
                    key.getKeyName(), name);
                result.add(resourceType);
              } catch (MetaException e) {
                logger.warn("Failed to get thing name for " + entry.getThing()
                    + ".");
              }
            }
          });

      return result;
    }
  
    // Outside that mode, the folder's thing ID string is used as a JCR node identifier. A child
    // node that raises a RepositoryException is logged and skipped.
    Node perGroupsNode = getJcrSession().getNodeByIdentifier(folderID.toString());
    NodeIterator children = perGroupsNode.getNodes();
    while(children.hasNext()) {
      Node child = children.nextNode();
      try {
        result.add(createAclResourceFromNode(child));
      }catch(RepositoryException re) {
        logger.info(re.getMessage());
      }
    }
    
    return result;
  }
  
  // Returns the union of the things related to thingID and, when securityRealmID is non-null, to
  // the realm, through relType. Duplicates are dropped and the first-seen order is kept. A null
  // list from either lookup contributes nothing.
  protected List<IThingID> getRelatedSecurityRealmLinks(IThingID thingID,  IThingID securityRealmID, String relType) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(thingID);
    List<IThingID> results = new ArrayList<IThingID>();
    IThingIDList children = bm.listRelatedChildren(thingID, relType, 0, -1);
    if (children != null &&  children.getList() != null ) {
      for (int index = 0; index < children.size(); index++) {
        IThingID relatedID = children.getThingID(index);
        if ( !results.contains( relatedID ) ) {
          results.add(relatedID );
        }
      }
    }
    if (securityRealmID != null) {
      children = bm.listRelatedChildren(securityRealmID, relType, 0, -1);
      if (children != null &&  children.getList() != null ) {
        for (int index = 0; index < children.size(); index++) {
          IThingID relatedID = children.getThingID(index);
          if ( !results.contains( relatedID ) ) {
            results.add(relatedID );
          }
        }
      }
    }
    return results;
  }
  
  // A single tracker is shared by all instances. It is created by addServiceTracker and read by
  // loadAceProperties.
  private static ServiceTracker<IAccessPrivilegeConfiguration,IAccessPrivilegeConfiguration> tracker;

  // Replaces any existing tracker with a new open one for IAccessPrivilegeConfiguration services.
  public static void addServiceTracker(BundleContext bundleContext) {
    tracker = new ServiceTracker<IAccessPrivilegeConfiguration, IAccessPrivilegeConfiguration>(
        bundleContext, IAccessPrivilegeConfiguration.class.getName(), null);
    tracker.open();
  }

  // Closes the tracker if it is open, and sets it to null in either case.
  public static void stopServiceTracker() {
    if (tracker != null) {
      tracker.close();
    }
    tracker = null;
  }

}
