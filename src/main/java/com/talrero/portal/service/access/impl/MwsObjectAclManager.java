/*
 * Manages access-control data for portal objects kept in a JCR repository, with behaviour switched
 * by the inherited resourceType string such as "mws_object", "mws_xtype" or "mws_securityrealm".
 * Right names are mapped per XType to numeric right IDs through the access mechanics, and each
 * principal's setting for a right is carried in an Ace as 0 (neither), 1 (granted) or 2 (denied);
 * getAceSetForResource reads that encoding and applyAceToResource writes it back. A lazily built
 * tree of AcePropertyDescriptors with localized labels describes the editable rights, and
 * getAceDisplayName condenses an Ace into a summary label by counting the tree's leaves. Searches
 * turn refine fields into an XPath query, run it on the JCR session and wrap each hit node in
 * MwsObjectAclResource, which exposes a fixed set of display properties read from the node and its
 * parent.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.access.Ace;
import com.talrero.portal.service.access.AceSet;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclResource;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectorySession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.jackrabbit.util.ISO9075;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsObjectAclManager extends BaseAclManager
{
  private Logger                                 logger                                = LoggerFactory.getLogger(getClass());

  static final String                            XTYPES_FOLDER                         = "/XType Folder";
  
  static final String                            READ_RIGHT_NAME                       = "Read";
  static final String                            MODIFY_RIGHT_NAME                     = "Modify";
  static final String                            DELETE_RIGHT_NAME                     = "Delete";
  static final String                            MODIFY_PERMISSIONS_RIGHT_NAME         = "Modify_Permission";
  static final String                            CREATE_ITEM_RIGHT_NAME                = "Create_Item";
  static final String                            CREATE_CONTAINER_RIGHT_NAME           = "Create_Container";
  static final String                            MODIFY_USER_PROPS_RIGHT_NAME          = "Portlet_Modify_Properties_User";
  
  /**
   * The seven names here are, in the same order, the basic, container and portlet groups below put
   * together, so the descriptor tree for "mws_object" and getAcePropertyNames list the same
   * rights.
   */
  static String[]                                MWS_OBJECT_PERMISSIONS                = new String[] { READ_RIGHT_NAME, MODIFY_RIGHT_NAME, DELETE_RIGHT_NAME,
                                                                                            MODIFY_PERMISSIONS_RIGHT_NAME, CREATE_ITEM_RIGHT_NAME, CREATE_CONTAINER_RIGHT_NAME,
                                                                                            MODIFY_USER_PROPS_RIGHT_NAME };
  static String[]                                MWS_BASIC_OBJECT_PERMISSIONS          = new String[] { READ_RIGHT_NAME, MODIFY_RIGHT_NAME, DELETE_RIGHT_NAME,
    MODIFY_PERMISSIONS_RIGHT_NAME };
  static String[]                                MWS_CONTAINER_OBJECT_PERMISSIONS      = new String[] { CREATE_ITEM_RIGHT_NAME, CREATE_CONTAINER_RIGHT_NAME };
  static String[]                                MWS_PORTLET_OBJECT_PERMISSIONS        = new String[] { MODIFY_USER_PROPS_RIGHT_NAME };

  static String[]                                MWS_XTYPE_PERMISSIONS                 = new String[] { READ_RIGHT_NAME, MODIFY_RIGHT_NAME, DELETE_RIGHT_NAME,
                                                                                            MODIFY_PERMISSIONS_RIGHT_NAME, CREATE_ITEM_RIGHT_NAME };
  /**
   * Same array object as MWS_OBJECT_PERMISSIONS, so security realms expose the same seven rights
   * and a change to one array shows in both.
   */
  static String[]                                MWS_SECURITYREALM_PERMISSIONS         = MWS_OBJECT_PERMISSIONS;
  
  List<String>                                   acePropertyNames;
  List<String>                                   aclResourceNames;
  /**
   * Descriptor tree cache: null until getAcePropertyDescriptors first builds it, then reused for
   * the life of this manager.
   */
  List<AcePropertyDescriptor>                    acePropertyDescriptors                = null;

  /**
   * Rebuilds the tree from scratch, replacing any earlier list. For "mws_object" the top level
   * holds three group nodes "mws_basic", "mws_container" and "mws_portlet" with 4, 2 and 1 leaf
   * rights; for other types a single root named after the type holds the leaves, and a type other
   * than "mws_xtype" or "mws_securityrealm" gets a root with no leaves.
   */
  protected void populateAcePropertyDescriptors() throws Exception
  {
    acePropertyDescriptors = new ArrayList<>();
    if (resourceType.equals("mws_object"))
    {
      createAclDescriptor("mws_basic", MWS_BASIC_OBJECT_PERMISSIONS);
      createAclDescriptor("mws_container", MWS_CONTAINER_OBJECT_PERMISSIONS);
      createAclDescriptor("mws_portlet", MWS_PORTLET_OBJECT_PERMISSIONS);
    }
    else
    {
      // The root is created with allowValue false, so countAceProperties counts only the leaves
      // beneath it.
      AcePropertyDescriptor ad = createAcePropertyDescriptor(resourceType, false, null);
      List<AcePropertyDescriptor> l = new ArrayList<>();
      ad.setChildren(l);
      acePropertyDescriptors.add(ad);
      if (resourceType.equals("mws_xtype"))
      {
        createAclDescriptorList(ad, l, MWS_XTYPE_PERMISSIONS);
      }
      else if (resourceType.equals("mws_securityrealm"))
      {
        createAclDescriptorList(ad, l, MWS_SECURITYREALM_PERMISSIONS);
      }
    }
  }

  /**
   * Appends one top-level group node named type, with one leaf per permission name, to
   * acePropertyDescriptors; that list must already exist, which populateAcePropertyDescriptors
   * ensures by creating it first.
   */
  protected void createAclDescriptor(String type, String[] permissions)
  {
    AcePropertyDescriptor ad = createAcePropertyDescriptor(type, false, null);
    acePropertyDescriptors.add(ad);
    List<AcePropertyDescriptor> l = new ArrayList<>();
    ad.setChildren(l);
    createAclDescriptorList(ad, l, permissions);
  }

  /**
   * Leaves get allowValue true and point back to parent, which is what makes them count as
   * settable rights.
   */
  protected void createAclDescriptorList(AcePropertyDescriptor parent, List<AcePropertyDescriptor> list, String[] aclProperties)
  {
    for (String aclProperty : aclProperties)
    {
      list.add(createAcePropertyDescriptor(aclProperty, true, parent));
    }
  }

  /**
   * Factory hook called by createAcePropertyDescriptor for every node, so a subclass can supply
   * its own descriptor type.
   */
  protected AcePropertyDescriptor newAcePropertyDescriptor()
  {
      return new IAclManager.AcePropertyDescriptor();
  }
  
  /**
   * Leaves look up the label key "label.<resourceType>.<name>", e.g. "label.mws_object.Read",
   * while groups and roots use "label.<name>", e.g. "label.mws_basic". The text is resolved when
   * the tree is built, so the cached tree keeps the strings from its first build.
   */
  protected AcePropertyDescriptor createAcePropertyDescriptor(String name, boolean allowValue, AcePropertyDescriptor parent)
  {
    AcePropertyDescriptor ad = newAcePropertyDescriptor();
    ad.setParent(parent);
    ad.setName(name);
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    String displayName; 
    if (allowValue)
    { 
      IMessageInfo messageInfo = gp.getMessageInfo(com.talrero.portal.resources.Service.class, "label." + resourceType + "." + name, null);
      displayName = messageInfo.getLocalizedMessage(false);
    }
    else
    {
      IMessageInfo messageInfo = gp.getMessageInfo(com.talrero.portal.resources.Service.class, "label." + name, null);
      displayName = messageInfo.getLocalizedMessage(false);
    }
    ad.setDisplayName(displayName);
    ad.setAllowValue(allowValue);
    // Every node starts with an empty, non-null children list, so countAceProperties can recurse
    // into leaves without a null check.
    ad.setChildren(new ArrayList<>());
    return ad;
  }
  
  
  
  /**
   * Read-only view of one repository node for the ACL screens: its ID is the node identifier, and
   * getValue answers the keys in STANDARD_PROPERTIES from the node's own properties, or from its
   * parent node for the info_ keys.
   */
  public static class MwsObjectAclResource extends BaseAclResource
  {
    private static Logger logger = LoggerFactory.getLogger(MwsObjectAclResource.class);

    Node node;
    
    public MwsObjectAclResource(Node node) throws Exception
    {
      super(node.getIdentifier(), getResourceName(node));
      this.node = node;
    }

    public MwsObjectAclResource(Node node, String name) throws Exception
    {
      super(node.getIdentifier(), name);
      this.node = node;
    }

    /**
     * Returns the shared static array itself; since STANDARD_PROPERTIES_LIST is an Arrays.asList
     * view of that array, changing an element would change both.
     */
    public Object[] getPropertyKeys()
    {
      return STANDARD_PROPERTIES;
    }

    /**
     * Returns "N/A" when the property cannot be read; a missing "mws:name" raises a
     * RepositoryException (PathNotFoundException in JCR), which is logged instead of failing
     * construction.
     */
    private static String getResourceName(Node node)
    {
      String resourceName = "N/A"; //$NON-NLS-1$
      try
      {
        resourceName = (String) getObjectFromValue(node.getProperty("mws:name").getValue()); //$NON-NLS-1$
      }
      catch (RepositoryException e)
      {
        logger.warn(e.getMessage(), e);
      }
      return resourceName;
    }
    
    /**
     * Each key maps to one node property. A missing property other than "mws:owner" makes
     * getProperty throw, which is rethrown as ELException; EL exceptions raised while converting a
     * value are logged and give null. "last_modified_by" and any key not listed also give null.
     */
    @Override
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
    {
      try
      {
        if ("created_by".equals(propertyKey)) //$NON-NLS-1$
        {
          // Only the owner is checked with hasProperty first, so a node without "mws:owner" yields
          // null instead of an exception.
          if (node.hasProperty("mws:owner"))
          {
            return getObjectFromValue(node.getProperty("mws:owner").getValue());
          }
          return null;
        }
        if ("created_date".equals(propertyKey)) //$NON-NLS-1$
        {
          return getObjectFromValue(node.getProperty("jcr:created").getValue()); //$NON-NLS-1$
        }
        if ("last_modified_by".equals(propertyKey)) //$NON-NLS-1$
        {
          return null;
        }
        if ("last_modified_date".equals(propertyKey)) //$NON-NLS-1$
        {
          return getObjectFromValue(node.getProperty("mws:lastModified").getValue()); //$NON-NLS-1$
        }
        if ("resource_icon".equals(propertyKey)) //$NON-NLS-1$
        {
          return getObjectFromValue(node.getProperty("mws:icon").getValue()); //$NON-NLS-1$
        }
        if ("resource_name".equals(propertyKey)) //$NON-NLS-1$
        {
          return getObjectFromValue(node.getProperty("mws:name").getValue()); //$NON-NLS-1$
        }
        if ("resource_link".equals(propertyKey)) //$NON-NLS-1$
        {
          return getObjectFromValue(node.getProperty("mws:link").getValue()); //$NON-NLS-1$
        }
        if ("info_icon".equals(propertyKey))
        {
          // The info_ keys describe the containing node: for a resource inside a folder, info_name
          // is the folder's "mws:name".
          Node parent = node.getParent();
          return getObjectFromValue(parent.getProperty("mws:icon").getValue());
        }
        if ("info_name".equals(propertyKey))
        {
          Node parent = node.getParent();
          return getObjectFromValue(parent.getProperty("mws:name").getValue());
        }
        if ("info_link".equals(propertyKey))
        {
          Node parent = node.getParent();
          return getObjectFromValue(parent.getProperty("mws:link").getValue());
        }
        return null;
      }
      catch (RepositoryException e)
      {
        // The wrapped exception leaves the method; the handlers below cover only exceptions thrown
        // inside the try block, so they do not catch this one.
        throw new ELException(e);
      }
      catch (javax.el.PropertyNotFoundException e)
      {
        logger.warn(e.getMessage(), e);
        return null;
      }
      catch (javax.el.ELException e)
      {
        logger.warn(e.getMessage(), e);
        return null;
      }
      
    }
    
    @Override
    public boolean hasProperty(Object propertyKey)
    {
      // Answers from the static list without looking at the node, so a key reported here can still
      // produce null or an exception from getValue.
      return STANDARD_PROPERTIES_LIST.contains(propertyKey);
    }

  }

  public MwsObjectAclManager() throws Exception
  {
  }
  
  public String getRefineSearchViewName()
  {
    return "mwsObject"; //$NON-NLS-1$
  }

  public String getPermissionsEditViewName()
  {
    return null;
  }

  /**
   * Summarises ace against the number of settable rights found in the descriptor tree for these
   * resources.
   */
  public String getAceDisplayName(List<String> resourceIDs, Ace ace) throws Exception
  {
    int c = countAceProperties(resourceIDs, null);
    return getAceDisplayName(c, ace);
  }
  
  /**
   * Counts descriptors with allowValue true across the tree, recursing through children; a null
   * aceDescList starts from the full cached tree. For "mws_object" that is 0 for each of the three
   * groups plus 4 + 2 + 1 leaves, giving 7; "mws_xtype" gives 5 and "mws_securityrealm" 7.
   */
  protected int countAceProperties(List<String> resourceIDs, List<AcePropertyDescriptor> aceDescList) throws Exception
  {
    List<AcePropertyDescriptor> acePropertyDescriptors = null;
    if (aceDescList != null)
    {
      acePropertyDescriptors = aceDescList;
    }
    else
    {
      acePropertyDescriptors = getAcePropertyDescriptors(resourceIDs);
    }
    int c = 0;
    for (AcePropertyDescriptor aceDesc : acePropertyDescriptors)
    {
      String name = aceDesc.getName();
      boolean shouldAdd = true;
      // A descriptor named "task.app.inbox" counts only if the alias built from the first resource
      // ID resolves, e.g. resource ID "folder1" gives "folder1.task.app.inbox"; this reads
      // resourceIDs.get(0), so the list must be non-empty whenever such a descriptor is present.
      if (name.equals("task.app.inbox"))
      {
        String pageAlias = resourceIDs.get(0) + "." + name;
        IURI privilegeUri = PortalSystem.getPortalSystem().acquireURI(pageAlias);
        if (privilegeUri == null)
        {
          shouldAdd = false;
        }
      }
      if (aceDesc.isAllowValue() && shouldAdd)
      {
        c++;
      }
      // Children are counted whether or not their parent itself was counted.
      c += countAceProperties(resourceIDs, aceDesc.getChildren());
    }
    return c;
  }

  /**
   * Tests run in order: all denied, all granted, only Read granted, nothing set, otherwise custom;
   * a null ace gives custom and values other than 0, 1 and 2 are ignored. With 7 rights, Read=1
   * and the rest 0 gives countGranted 1 and "label.ace.view_only"; Read=1 with Modify=2 also
   * reaches that test, since only the granted count is checked there. With zero properties the
   * first test passes for any non-null ace.
   */
  protected String getAceDisplayName(int numberOfAceProperties, Ace ace) throws Exception
  {
    int countDenied = 0;
    int countGranted = 0;

    if (ace != null)
    {
      for (int value : ace.values())
      {
        switch (value)
        {
        case 0:
          break;
        case 1:
          countGranted++;
          break;
        case 2:
          countDenied++;
          break;
        }
      }

      if (countDenied >= numberOfAceProperties)
      {
        return getResourceString("label.ace.denied_all"); //$NON-NLS-1$
      }
      if (countGranted >= numberOfAceProperties)
      {
        return getResourceString("label.ace.granted_all"); //$NON-NLS-1$
      }
      if (countGranted == 1 && ace.get("Read") != null && ace.get("Read").intValue() == 1)
      {
        return getResourceString("label.ace.view_only"); //$NON-NLS-1$
      }
      if (countGranted == 0 && countDenied == 0)
      {
        return getResourceString("label.ace.none"); //$NON-NLS-1$
      }
    }
    return getResourceString("label.ace.custom"); //$NON-NLS-1$
  }

  /**
   * Resolves resourceKey through the global provider's message lookup for Service and returns the
   * localized text.
   */
  protected static String getResourceString(String resourceKey) throws Exception
  {
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    IMessageInfo messageInfo = gp.getMessageInfo(com.talrero.portal.resources.Service.class, resourceKey, null);
    return messageInfo.getLocalizedMessage(false);
  }
  
  /* ------------------------------------ START: PERMISSIONS PER RESOURCE ------------------------------------ */
  
  static Map<String, ResultColumnMetadata>  RESULT_METADATA         = new HashMap<>();
  static
  {
    // Column keys match the resource_ and info_ prefixes used in STANDARD_PROPERTIES.
    RESULT_METADATA.put("resource", new ResultColumnMetadata(true, "label.mws_object.name"));
    RESULT_METADATA.put("info", new ResultColumnMetadata(true, "label.mws_object.info"));
  }
  static String[]                           STANDARD_PROPERTIES;
  /**
   * Static initialisers run in textual order, so this block must stay above
   * STANDARD_PROPERTIES_LIST; otherwise Arrays.asList would receive null and class initialisation
   * would fail.
   */
  static
  {
    STANDARD_PROPERTIES = new String[] { "created_by", "created_date", "last_modified_by", "last_modified_date", 
      "info_icon", "info_link", "info_name", 
      "resource_icon", "resource_link", "resource_name"  };
  }
  static List<String>                            STANDARD_PROPERTIES_LIST      = Arrays.asList(STANDARD_PROPERTIES);

  /**
   * Returns the shared static map, so a change made by a caller affects every manager.
   */
  public Map<String, ResultColumnMetadata> getResultColumnMetadata()
  {
    return RESULT_METADATA;
  }

  public boolean isSupportSearch()
  {
    return true;
  }

  public boolean isCanSetRecursive()
  {
    // Recursive application is offered only for regular objects.
    return "mws_object".equals(resourceType);
  }

  public void applyAuthSchemeToResource(String resourceID, String authSchemeID, boolean recursive) throws Exception
  {
    // Runs before any change, so if it throws no resource is touched. Each pass fetches the
    // mechanics using the first resource object, then sets the scheme and fires an event for the
    // current thing.
    checkSetPermissions(resourceID);

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

    List<IThingID>  resourceObjects = getResourceObjects(resourceID);
    for (IThingID thingID : resourceObjects)
    {
      IBasicMechanics am = (IBasicMechanics) mm.getMechanics(resourceObjects.get(0));
      am.setAuthentication(thingID, authSchemeID, recursive);
      am.fireSetAuthenticationEvent(thingID, context.getUserID(), 512, authSchemeID);
    }
  }

  /**
   * A securityRealmID that does not resolve to a thing removes the realm from each resource
   * instead of setting one; either way an event is fired per resource.
   */
  public void applySecurityRealmToResource(String resourceID, String securityRealmID, boolean recursive) throws Exception
  {
    checkSetPermissions(resourceID);

    List<IThingID> resourceObjects = getResourceObjects(resourceID);
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IThingID securityRealmThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(securityRealmID);
    for (IThingID thingID : resourceObjects)
    {
      IAccessMechanics am = (IAccessMechanics) mm.getMechanics(thingID);
      if (securityRealmThingID != null)
      {
        am.setSecurityRealm(thingID, securityRealmThingID, recursive);
        am.fireSetSecurityRealmEvent(thingID, context.getUserID(), securityRealmThingID, false);
      }
      else
      {
        am.removeSecurityRealm(thingID, null, recursive);
        am.fireRemoveSecurityRealmEvent(thingID, context.getUserID(), null, false);
      }
    }
  }

  public String getResourceAuthScheme(String resourceID) throws Exception
  {
    // Only the first resource object is consulted: its auth level is mapped back to a scheme name,
    // and no objects gives null.
    List<IThingID>  resourceObjects = getResourceObjects(resourceID);
    if (!resourceObjects.isEmpty())
    {
      IThingID resource = resourceObjects.get(0);
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IAccessMechanics am = (IAccessMechanics) mm.getMechanics(resource);
      return am.getAuthSchemeForAuthLevel(resource.getThing().getAuthLevel());
    }
    return null;
  }

  public String getResourceSecurityRealm(String resourceID) throws Exception
  {
    // Uses the first resource object; returns its realm's ID as a string, or null when no realm is
    // set or there are no objects.
    List<IThingID>  resourceObjects = getResourceObjects(resourceID);
    if (resourceObjects.size() > 0)
    {
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IAccessMechanics am = (IAccessMechanics) mm.getMechanics(resourceObjects.get(0));
      IThingID securityRealmID = am.getSecurityRealm(resourceObjects.get(0));
      return securityRealmID != null ? securityRealmID.toString() : null;
    }
    return null;
  }
  
  public void applyOwnerToResource(String resourceID, String principalID) throws Exception
  {
    // The owner principal is resolved once to a thing ID, then set through each object's business
    // policy with the current context.
    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
    IThingID ownerID = getPrincipalThingID(principalID);
    List<IThingID>  resourceObjects = getResourceObjects(resourceID);
    for (IThingID thingID : resourceObjects)
    {
      IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(thingID);
      bp.setOwner(context, thingID, ownerID);
    }
  }
  
  public String getResourceOwner(String resourceID) throws Exception
  {
    // resourceID is resolved as a portal URI; the owner's thing ID string is looked up as a
    // directory principal ID, and that principal's own ID is returned, or null when the resource
    // or principal is not found.
    IDirectorySession s = DirectorySystemFactory.getDirectorySystem().createSession();
    IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(resourceID);
    if (thingID != null)
    {
      IThingID ownerID = thingID.getThing().getOwnerID();
      IDirectoryPrincipal principal = s.lookupPrincipalByID(ownerID.toString());
      return principal != null ? principal.getID() : null;
    }
    return null;
  }

  public boolean isSupportSetOwner()
  {
    return true;
  }


  public boolean isSupportAuthScheme()
  {
    // Auth schemes apply to objects and realms, while security realms can be assigned only to
    // objects.
    return "mws_object".equals(resourceType) || "mws_securityrealm".equals(resourceType);
  }

  public boolean isSupportSecurityRealm()
  {
    return "mws_object".equals(resourceType);
  }

  /**
   * Unsupported resource types return null, which callers such as getAceSetForResource treat as
   * an empty list.
   */
  public List<String> getAcePropertyNames(List<String> resourceIDs) throws Exception
  {
    // The lists are fixed-size views backed by the static arrays, so callers cannot add to them
    // and a set would change the arrays; resourceIDs does not affect the result.
    if (resourceType.equals("mws_object"))
    {
      return Arrays.asList(MWS_OBJECT_PERMISSIONS);
    }
    else if (resourceType.equals("mws_xtype"))
    {
      return Arrays.asList(MWS_XTYPE_PERMISSIONS);
    }
    else if (resourceType.equals("mws_securityrealm"))
    {
      return Arrays.asList(MWS_SECURITYREALM_PERMISSIONS);
    }
    return null;
  }

  public List<AcePropertyDescriptor> getAcePropertyDescriptors(List<String> resourceIDs) throws Exception
  {
    // Built on the first call and cached, and resourceIDs is ignored, so every resource of this
    // manager shares one tree.
    if (acePropertyDescriptors == null)
    {
      populateAcePropertyDescriptors();
    }
    return acePropertyDescriptors;
  }

  @Override
  public void applyAceToResource(String resourceID, Ace aceSet, boolean recursive) throws Exception
  {
    // Runs before any change, so a failure here leaves every resource object untouched.
    checkSetPermissions(resourceID);

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

    List<IThingID>  resourceObjects = getResourceObjects(resourceID);
    for (IThingID thingID : resourceObjects)
    {
      IAccessMechanics am = (IAccessMechanics) mm.getMechanics(thingID);

      // Looked up per thing, because right IDs are resolved by XType name.
      String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());

      RightSet granted = new RightSet();
      RightSet denied = new RightSet();
      // Names from the Ace become this XType's right IDs: 1 goes to granted, 2 to denied, and 0 or
      // any other value to neither. For example {Read=1, Delete=2, Modify=0} sets Read's ID in
      // granted, Delete's in denied and leaves Modify's out of both; names with a negative ID are
      // skipped with only a debug message.
      for (Iterator<Map.Entry<String, Integer>> aceIt = aceSet.entrySet().iterator(); aceIt.hasNext();)
      {
        Map.Entry<String, Integer> next = aceIt.next();
        String rightName  = next.getKey();
        int rightValue = next.getValue().intValue();
        int rightID = am.getRightValueForName(xtypeName, rightName);
        if (rightID >= 0)
        {
          if (rightValue == 1)
          {
            granted.setRight(rightID);
          }
          else if (rightValue == 2)
          {
            denied.setRight(rightID);
          }
        }
        else
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("Can not find rightName: " + rightName + " for xtype: " + xtypeName);
          }
        }
      }
      // The Ace's principal is converted to a thing ID and passed as a single-element list, with
      // an empty third RightSet.
      IThingID principalThingID = getPrincipalThingID(aceSet.getPrincipalID());
      am.setAcesEx(thingID, Collections.singletonList(principalThingID), recursive, granted, denied, new RightSet());
      am.fireSetAccessEvent(thingID, context.getUserID(), 512, Collections.singletonList(principalThingID), recursive);
    }
  }

  /**
   * Reads the resource's own ACL; a resourceID that does not resolve gives an empty set. Each
   * entry whose principal alias is found in the directory becomes an Ace holding every right name
   * of the resource type, and denial wins over grant: a right ID present in both collections reads
   * as 2. Principals not found in the directory are left out.
   */
  public AceSet getAceSetForResource(String resourceID) throws Exception
  {
    AceSet	aclList		= new AceSet();

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    
    IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(resourceID);
    if (thingID == null)
    {
      return aclList;
    }
    String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());

    IAccessMechanics am = (IAccessMechanics) mm.getMechanics(thingID);
    
    List<String>  rightNames = getAcePropertyNames(Collections.singletonList(resourceID));
    // An unsupported type gives null names; using an empty list instead means such Aces carry a
    // principal but no rights.
    if (rightNames == null)
    {
      rightNames = Collections.emptyList();
    }
    
    IDirectorySession dirSession = DirectorySystemFactory.getDirectorySystem().createSession();

    IListView<IAceView> aclView = am.getAclView(thingID);
    for (int i=0; i<aclView.size(); i++)
    {
      IAceView aceView = aclView.get(i);
      IDirectoryPrincipal principal = dirSession.lookupPrincipalByAlias(aceView.getPrincipalURI().toString());
      if (principal != null)
      {
        String principalID = principal.getID();
        Collection<Integer> denied = aceView.getDenied();
        Collection<Integer> granted = aceView.getGranted();

        Ace	aceSet = new Ace();
        
        aceSet.setPrincipalID(principalID);
        for (String rightName : rightNames)
        {
          int rightValue = am.getRightValueForName(xtypeName, rightName);
          if (denied.contains(rightValue))
          {
            aceSet.put(rightName, 2);
          }
          else if (granted.contains(rightValue))
          {
            aceSet.put(rightName, 1);
          }
          else
          {
            aceSet.put(rightName, 0);
          }
        }
        
        aclList.add(aceSet);
      }
    }
    return aclList;
  }
  /* ------------------------------------ END: PERMISSIONS PER RESOURCE ------------------------------------ */
  
  public IAclResource getAclResource(String resourceID) throws Exception
  {
    // Here resourceID is a JCR node identifier, not a portal URI as in getAceSetForResource.
    Session session = getJcrSession();
    Node node = session.getNodeByIdentifier(resourceID);
    return createAclResourceFromNode(node);
  }

  public List<IAclResource> searchResources(Map<String, Object> refineFields, int maxResults) throws Exception
  {
    // Works on a copy, so the removals below do not alter the caller's map.
    refineFields = new HashMap<>(refineFields);

    // A non-empty "id" overrides every other field and returns just that resource.
    String id = (String) refineFields.remove("id");
    if (StringTools.notEmpty(id))
    {
        Session session = getJcrSession();
        Node node = session.getNodeByIdentifier(id);
        if (node != null)
        {
          return new ArrayList<>(Collections.singletonList(createAclResourceFromNode(node)));
        }
        else
        {
          return new ArrayList<>();
        }
    }
    // "parent-id" is translated into the node's path under "parent", which later drives both the
    // parent lookup and the query root.
    String parentID = (String) refineFields.remove("parent-id");
    if (StringTools.notEmpty(parentID))
    {
        Session session = getJcrSession();
        Node node = session.getNodeByIdentifier(parentID);
        if (node != null)
        {
          refineFields.put("parent", node.getPath());
        }
        else
        {
          return new ArrayList<>();
        }
    }

    IAclResource  parent  = null;
    String  resourceType  = (String) refineFields.get("resourceType");
    // For "mws_object" searches under a parent, the parent is found separately and placed first;
    // "recursive" defaults to true so matches at any depth count unless the caller set it.
    // resourceType is read with get, so buildXPathQuery still sees it.
    if ("mws_object".equals(resourceType) && (refineFields.containsKey("parent") || refineFields.containsKey("parent-alias")))
    {
      if (!refineFields.containsKey("recursive"))
      {
        refineFields.put("recursive", true);
      }

      // find the parent
      String queryPath = null;
      if (refineFields.containsKey("parent"))
      {
        String parentPath = (String) refineFields.get("parent");
        // This path selects the parent node itself, e.g. "/folders/reports" becomes
        // "/jcr:root/folders/reports".
        queryPath = "/jcr:root" + ISO9075.encodePath(parentPath);
      }
      else
      {
        String parentAlias = (String) refineFields.get("parent-alias");
        // quotes are doubled so the alias stays inside the XPath string literal
        queryPath = "//*[@mws:aliases = '" + (parentAlias == null ? null : parentAlias.replace("'", "''")) + "']";
      }
      // -1 means no limit; only the first hit is used as the parent.
      List<IAclResource> found = searchResources(-1, queryPath);
      if (found.size() > 0)
      {
        parent = found.get(0);
      }
    }

    // run the main query
    String queryString = buildXPathQuery(refineFields);
    List<IAclResource> searchResources = searchResources(maxResults, queryString);

    // add the parent at the top
    if (parent != null)
    {
      // The parent goes ahead of up to maxResults query hits, so the list can hold maxResults + 1
      // entries.
      searchResources.add(0, parent);
    }

    return searchResources;
  }

  protected List<IAclResource> searchResources(int maxResults, String queryString) throws Exception
  {
    Session session = getJcrSession();
    
    QueryManager queryManager = session.getWorkspace().getQueryManager();
    Query query = queryManager.createQuery(queryString, Query.XPATH);
    
    QueryResult queryResult = query.execute();
    NodeIterator nodes = queryResult.getNodes();
    
    // Zero or less means no limit.
    if (maxResults <= 0)
    {
      maxResults = Integer.MAX_VALUE;
    }
    
    List<IAclResource>  resources = new ArrayList<>();
    // The post-decrement stops after exactly maxResults nodes: with 2, the tests are 2>0, 1>0,
    // then 0>0 ends the loop.
    while (nodes.hasNext() && (maxResults-- > 0))
    {
      Node node = nodes.nextNode();
      resources.add(createAclResourceFromNode(node));
    }
    
    return resources;
  }

  protected IAclResource createAclResourceFromNode(Node node) throws Exception
  {
    // Hook for subclasses that wrap nodes in another resource type.
    return new MwsObjectAclResource(node);
  }

  protected String buildXPathQuery(Map<String, Object> refineFields) throws Exception
  {
    StringBuilder  builder = new StringBuilder();
    
    String  resourceType = (String) refineFields.remove("resourceType");
    if (resourceType == null)
    {
      // A resourceType in the refine fields takes precedence over the manager's own.
      resourceType = this.resourceType;
    }
    
    String primaryType = (String)refineFields.remove("primaryType");
    String root = (String) refineFields.remove("parent");
    String parentAlias = (String) refineFields.remove("parent-alias");
    
    if (root != null)
    {
      builder.append("/jcr:root");
      builder.append(ISO9075.encodePath(root));
      builder.append("/");
    }
    else if (parentAlias != null)
    {
      // quotes are doubled so values stay inside the XPath string literals
      builder.append(MessageFormat.format("//*[@mws:aliases = ''{0}'']/", parentAlias.replace("'", "''")));
    }
    else
    {
      builder.append("//");
    }
    
    // Accepts a Boolean or a string such as "true"; anything else leaves it false. Recursive adds
    // a second slash, so "/jcr:root/folders/" becomes "/jcr:root/folders//" and the step matches
    // descendants at any depth instead of only direct children.
    Boolean recursive = false;
    Object r = refineFields.remove("recursive");
    if (r instanceof Boolean)
    {
      recursive = (Boolean) r;
    }
    else if (r instanceof String)
    {
      recursive = Boolean.valueOf((String) r);
    }
    if (recursive != null && recursive)
    {
      builder.append("/");
    }
    
    builder.append("*"); // node name
    // Every hit must carry the mws:thing mixin; further conditions are appended with " and "
    // before the bracket is closed below.
    builder.append("[@jcr:mixinTypes = 'mws:thing'");

    StringBuilder  filter = new StringBuilder();
    for (Iterator<Map.Entry<String, Object>> it = refineFields.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<String, Object> entry = it.next();
      String key = ISO9075.encode(entry.getKey());
      Object value = entry.getValue();
      
      // In MessageFormat patterns '' yields one quote, so ''{1}'' wraps the argument in quotes;
      // quotes inside the value are doubled first for XPath, and MessageFormat leaves argument
      // text unparsed. '*' becomes the '%' wildcard and comparison is lowercased: "Rep*" gives
      // jcr:like with 'rep%', "Report" gives equality with 'report', and "a*b" gives equality with
      // 'a%b'. Values of other types, apart from DateRange, add no condition.
      if (value instanceof String)
      {
        String strValue = (String) value;
        strValue = strValue.replace('*', '%');
        strValue = strValue.replace("'", "''");
        
        if (strValue.endsWith("%") || strValue.startsWith("%"))
        {
          filter.append(MessageFormat.format(" and jcr:like(fn:lower-case(@{0}), ''{1}'')", key, strValue.toLowerCase()));
        }
        else
        {
          filter.append(MessageFormat.format(" and (fn:lower-case(@{0}) = ''{1}'')", key, strValue.toLowerCase()));
        }
      }
      else if (value instanceof DateRange)
      {
        DateRange dr = (DateRange) value;
        Date start = dr.calculateStart(getFacesContext());
        Date end = dr.calculateEnd(getFacesContext());
        Calendar cal = Calendar.getInstance();
        // A bound is added only when that end is not open; each date is turned into a JCR Value by
        // the session's value factory and its string form is used inside xs:dateTime.
        if (!DateRange.BEGINNING_OF_TIME.equals(start))
        {
          cal.setTime(start);
          Value dateValue = getJcrSession().getValueFactory().createValue(cal);
          filter.append(MessageFormat.format(" and (@{0} >= xs:dateTime(''{1}''))", key, dateValue.toString()));
        }
        if (!DateRange.END_OF_TIME.equals(end))
        {
          cal.setTime(end);
          Value dateValue = getJcrSession().getValueFactory().createValue(cal);
          filter.append(MessageFormat.format(" and (@{0} <= xs:dateTime(''{1}''))", key, dateValue.toString()));
        }
      }
    }
    
    // handle resourceTypes that are not regular objects
    if (resourceType.equals("mws_xtype"))
    {
      filter.append(" and (@jcr:primaryType = 'mws:xtype') ");
    }
    else if (resourceType.equals("mws_securityrealm"))
    {
      filter.append(" and (@jcr:primaryType = 'mws:wm_securityrealm') ");
    }
    else if (resourceType.equals("mws_workspace"))
    {
      filter.append(" and (@jcr:primaryType = 'mws:wm_xt_workspace') and (@mws:temp = 'false') ");
    }
    // An explicit primaryType is added on top of any type-specific one, so both conditions must
    // match.
    if (primaryType != null && !primaryType.isEmpty())
    {
      filter.append(MessageFormat.format(" and (@jcr:primaryType = ''{0}'')", primaryType.replace("'", "''")));
    }
    
    builder.append(filter.toString());
    
    builder.append("]");
    
    return (builder.toString());
  }

  /**
   * For every principal on the ACL, writes one entry named aceName into that principal's Ace in
   * aggregated, creating the Ace on first sight, so repeated calls with different aceName values
   * fill one Ace per principal. The security realm's ACL is read when a realm is set, otherwise
   * the thing's own.
   */
  protected void getAccess(Map<String, Ace> aggregated, IThingID thingID, String aceName) throws Exception
  {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IAccessMechanics am = (IAccessMechanics) mm.getMechanics(thingID);
    IDirectorySession dirSession = DirectorySystemFactory.getDirectorySystem().createSession();
    
    IThingID securityRealmID = am.getSecurityRealm(thingID);
    IThingID objectID = (securityRealmID != null ? securityRealmID : thingID);
    IListView<IAceView> aclView = am.getAclView(objectID);
    for (int i=0; i<aclView.size(); i++)
    {
      IAceView av = aclView.get(i);
      IDirectoryPrincipal principal = dirSession.lookupPrincipalByAlias(av.getPrincipalURI().toString());
      if (principal != null)
      {
        String principalID = principal.getID();
        Ace aceSet = aggregated.get(principalID);
        if (aceSet == null)
        {
          aceSet = new Ace(principalID);
          aggregated.put(principalID, aceSet);
        }
        // Only right ID 0 decides the value, and grant is checked before denial here, whereas
        // getAceSetForResource lets denial win.
        if (av.getGranted().contains(0))
        {
          aceSet.put(aceName, 1);
        }
        else if (av.getDenied().contains(0))
        {
          aceSet.put(aceName, 2);
        }
        else
        {
          aceSet.put(aceName, 0);
        }
      }
    }
  }
  
}
