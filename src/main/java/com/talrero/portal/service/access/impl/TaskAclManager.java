/*
 * Manages permissions on task definitions, where the permissions of one task are spread over many
 * portal objects reached through aliases built from the task ID. The constructor walks the tree
 * under "task.permission.storage" and turns each node into an AcePropertyDescriptor. Names that
 * carry a value are split into privilege names and page names; page names are those of the node
 * named "task.app" and the nodes below it. Reading and writing an ACE then loops over both lists,
 * resolving privileges as "<taskId>.privilege.<name>" and pages as "<taskId>.<name>", and skipping
 * any alias that does not resolve. A search lists task types from "task.definition.storage" when
 * the library mode property is set, and otherwise runs the parent search limited to the task
 * definition node type.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.access.Ace;
import com.talrero.portal.service.access.AceSet;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclResource;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ACL manager for Task Definitions.
 *
 */
public class TaskAclManager extends MwsObjectAclManager
{
    /**
     * Each instance has its own logger, named after the runtime class.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    public static final String TASK_APP_PAGE = "task.app";

    static final String TASK_DEFINITIONS_FOLDER = "/System/Task/Task Definitions";
    static final String TASK_DEFINITION_TYPE = "mws:wm_xt_task_definition";

	public TaskAclManager()
		throws Exception
	{
		super();
		// Fills the descriptor and name lists at construction, so privilegesNames and pagesNames
		// are non-null before the apply, read and getResourceObjects loops run.
		populateAcePropertyDescriptors();
	}

    static Map<String, ResultColumnMetadata> RESULT_METADATA = new HashMap<String, ResultColumnMetadata>();
    static {
        // Default search result fields mapped to labels.
        RESULT_METADATA.put("resource", new ResultColumnMetadata(true, "label.mws_object.name"));
        RESULT_METADATA.put("info", new ResultColumnMetadata(true, "label.task.info"));
    }

    @Override
    public Map<String, ResultColumnMetadata> getResultColumnMetadata() {
        return RESULT_METADATA;
    }

    public List<String> getAcePropertyNames()
    throws Exception
    {
        // The constructor has already filled acePropertyNames, so this rebuild runs only if the
        // list was later set to null.
        if (acePropertyNames == null) {
            populateAcePropertyDescriptors();
        }
        return acePropertyNames;
    }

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
    public boolean isCanSetRecursive()
    {
        return false;
    }

    /**
     * Determine if the current user can set permissions on the task with the given ID.
     * @return The true if the user can manage the permission on the object with the given ID, false otherwise.
     */
    public boolean isCanSetPermissions(String resourceID)
    throws Exception
    {
    	// For resourceID "t1" the privilege alias is "t1.privilege.admin"; if that alias does not
    	// resolve, the answer is false.
    	String privilegeName = resourceID + ".privilege.admin";
        IThingID privilegeID = (IThingID)PortalSystem.getPortalSystem().acquireURI(privilegeName);
        if (privilegeID == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Task Permissions: Unable to obtain privilege: " + privilegeName);
            }
            return false;
        }

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAccessMechanics am  = (IAccessMechanics)mm.getMechanics(privilegeID);
        // Only right 0 of the current user's effective access on the admin privilege object
        // decides the answer.
        return am.getAccessEx(privilegeID, context.getUserID()).hasRight(0);
    }

    /**
     * Filled by loadPermissions. A name appears once for each node that carries it, so two nodes
     * with the same name give duplicates.
     */
    protected List<String> privilegesNames;
    protected List<String> pagesNames;
    protected void populateAcePropertyDescriptors()
        throws Exception
    {
        // Resets all four lists, so calling this method again rebuilds them instead of appending
        // to them.
        acePropertyDescriptors = new ArrayList<IAclManager.AcePropertyDescriptor>();
        acePropertyNames = new ArrayList<String>();
        privilegesNames = new ArrayList<String>();
        pagesNames = new ArrayList<String>();

        IThingID rootID = (IThingID)PortalSystem.getPortalSystem().acquireURI("task.permission.storage");
        // With a null parent list the root gets no descriptor of its own; its children become the
        // top-level entries of acePropertyDescriptors.
        loadPermissions(null, rootID, false);
    }

    /**
     * Walks the tree depth first. Each node adds a descriptor to its parent's child list, and the
     * node's own new child list is what its children receive.
     */
    private void loadPermissions(List<IAclManager.AcePropertyDescriptor> parentList, IThingID containerID, boolean loadingPages)
    throws Exception
    {
        if (parentList != null) {
            IThing thing = containerID.getThing();

            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            Locale sysLoc = gp.getPortalSystemLocale();

            // The name in the system locale's language is used both as the ACE name and as the
            // alias suffix in the apply and read loops.
            String name = thing.getName(sysLoc.getLanguage());
            // Once a node named "task.app" is reached, the flag stays true for that node and
            // everything below it. It is passed by value, so siblings and ancestors are not
            // affected.
            loadingPages |= name.equals(TASK_APP_PAGE);
            String description = thing.getDescription();

            AcePropertyDescriptor ad = new AcePropertyDescriptor();
            parentList.add(ad);
            ad.setName(name);
            ad.setDisplayName(description);
            // type 2 is a folder; folders outside the pages tree only group privileges
            ad.setAllowValue(loadingPages || (thing.getTypeID() != 2));
            ad.setUri(containerID);
            
            parentList = new ArrayList<IAclManager.AcePropertyDescriptor>();
            ad.setChildren(parentList);

            // Example: a type-2 folder outside the pages tree is only a group, while inside the
            // pages tree every node, folders included, carries a value and is recorded as a page.
            if (ad.isAllowValue()) {
                acePropertyNames.add(name);
                if (loadingPages)
                    pagesNames.add(name);
                else
                    privilegesNames.add(name);
            }
        }
        else {
            parentList = acePropertyDescriptors;
        }

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics m = mm.getMechanics(containerID);
        // A container whose mechanics are not IContainerMechanics is treated as a leaf, and the
        // recursion stops there.
        if (m instanceof IContainerMechanics) {
            IContainerMechanics cm = (IContainerMechanics)m;
            IThingIDList children = cm.listChildren(containerID);
    
            for (int i=0; i<children.size(); i++) {
    			IThingID child = children.getThingID(i);
                loadPermissions(parentList, child, loadingPages);
            }
        }
    }

    @Override
    public void applyAceToResource(String resourceID, Ace aceSet, boolean recursive)
    throws Exception
    {
        // The recursive flag is not used; the ACE is applied to each privilege and then each page
        // alias of this one task.
        for (String privilege : privilegesNames) {
            // For resourceID "t1" and privilege "edit" this gives "t1.privilege.edit"; the page
            // "task.app" gives "t1.task.app".
            String privilegeAlias = resourceID + ".privilege." + privilege;          
            setAccess(privilegeAlias, privilege, aceSet);
        }
         
        for (String page : pagesNames) {
            String pageAlias = resourceID + "." + page;
            setAccess(pageAlias, page, aceSet);
        }
    }

    private void setAccess(String resourceAlias, String aceName, Ace aceSet)
    throws Exception
    {
        IURI privilegeUri = PortalSystem.getPortalSystem().acquireURI(resourceAlias);
        if (privilegeUri == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Task Permissions: Unable to find resource by alias: " + resourceAlias);
            }
            return;
        }

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAccessMechanics am  = (IAccessMechanics)mm.getMechanics(privilegeUri);

        IThingID securityRealmID = am.getSecurityRealm((IThingID)privilegeUri);
        // The ACE is written on the object's security realm when it has one, and on the object
        // itself otherwise.
        IThingID objectID = (IThingID)(securityRealmID != null ? securityRealmID : privilegeUri);

        RightSet granted = new RightSet();
        RightSet denied  = new RightSet();

        // 1 grants, 2 denies the right
        Integer right = aceSet.get(aceName);
        if (right != null) {                
            if (right.intValue() == 1)
                granted.setRight(0);
            if (right.intValue() == 2)
                denied.setRight(0);

            IThingID principalID = getPrincipalThingID(aceSet.getPrincipalID());
            am.setAcesEx(objectID, Collections.singletonList(principalID), false, granted, denied, new RightSet());

            if (securityRealmID != null) {
                am.fireSetAccessEvent(securityRealmID, context.getUserID(), 512, Collections.singletonList(principalID));
            }
            am.fireSetAccessEvent(objectID, context.getUserID(), 512, Collections.singletonList(principalID));
        }
    }

    @Override
    public AceSet getAceSetForResource(String resourceID)
    throws Exception
    {
    	// The same map collects entries from super.getAccess for every alias, and its values
    	// become the returned AceSet.
    	Map<String, Ace> aggregated = new HashMap<String, Ace>();

    	for (String privilege : privilegesNames) {
            String privilegeAlias = resourceID + ".privilege." + privilege;          
            getAccess(aggregated, privilegeAlias, privilege);
    	}
        
    	for (String page : pagesNames) {
            String pageAlias = resourceID + "." + page;
            getAccess(aggregated, pageAlias, page);
    	}
    	
        AceSet aclList = new AceSet();
        aclList.addAll(aggregated.values()); 
        return aclList;
    }

    protected void getAccess(Map<String, Ace> aggregated, String resourceAlias, String aceName)
    throws Exception
    {                		
        // Aliases that do not resolve are skipped, so an object that is missing for a task adds
        // nothing to the result.
        IThingID resourceID = (IThingID)PortalSystem.getPortalSystem().acquireURI(resourceAlias);
        if (resourceID == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Task Permissions: Unable to find resource by alias: " + resourceAlias);
            }
            return;
        }

    	super.getAccess(aggregated, resourceID, aceName);
    }

    @Override
    public IAclResource getAclResource(String resourceID)
        throws Exception
    {
        // Resolves the given string to a URI and passes the URI's string form to the parent
        // lookup; an unresolved string gives null.
        IURI uri = PortalSystem.getPortalSystem().acquireURI(resourceID);

        if (uri != null) {
            return super.getAclResource(uri.toString());
        }

        return null;
    }   
    
	public List<IAclResource> searchResources(Map<String, Object> refineFields, int maxResults)
	throws Exception
	{
        // In library mode, list the task types from the task definition storage
        if (System.getProperty("com.talrero.library.mode")!=null) {
          ArrayList<IAclResource> result = new ArrayList<IAclResource>();
          IURI uri = PortalSystem.getPortalSystem().acquireURI("task.definition.storage");

          if (uri!=null) {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IAliasMechanics aliasMechanics = (IAliasMechanics)mm.getMechanics("alias");
            IContainerMechanics containerMech = (IContainerMechanics) mm.getMechanics(uri);

            IThingIDList children = containerMech.listChildren((IThingID)uri);

            children.getList().forEach(entry -> {
              // The first alias key of each task type becomes the resource ID, and the thing's
              // description becomes its name.
              IAliasKey taskTypeAlias = (IAliasKey)aliasMechanics.lookupAliasKeys(entry).toArray()[0];
              try {
                String name = entry.getThing().getDescription();
                TaskTypeLibraryResource resourceType = new TaskTypeLibraryResource(taskTypeAlias.getKeyName(), name);
                result.add(resourceType);
              } catch (MetaException e) {
                // A MetaException only drops this entry; the rest of the list is still built.
                logger.warn("Failed to get thing name for "+entry.getThing()+".");
              }
            });
            return result;
          } else {
            logger.warn("Task Engine may not be installed.");
          }
          // When the storage alias does not resolve, an empty list is returned after the warning.
          return result;
        } 

        // Works on a copy, so the caller's map is not changed when primaryType is forced to the
        // task definition type.
        refineFields = new HashMap<String, Object>(refineFields);
        refineFields.put("primaryType", TASK_DEFINITION_TYPE);
		return super.searchResources(refineFields, maxResults);
	}

    /**
     * ACL resource for a task type listed in library mode.
     */
    public static class TaskTypeLibraryResource extends BaseAclResource  {
      /**
       * Carries only an ID and a name: it has no property keys, and every getValue call returns
       * null.
       */
      public TaskTypeLibraryResource(String id, String name) {
        super(id, name);
      }

      public Object[] getPropertyKeys() {
        return null;
      }

      @Override
      public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        return null;
      }

      public boolean hasProperty(Object key) {
        return false;
      }
    }

    /**
     * Specialized ACL resource wrapping a task definition node.
     */
    public static class TaskTypeResource extends MwsObjectAclResource
    {
        public TaskTypeResource(Node node)
        throws Exception
        {
            super(node);
            // The ID comes from mws:task_type_id and replaces whatever the parent set; a node
            // without that property makes the constructor throw.
            this.id = (String)BaseAclManager.getObjectFromValue(node.getProperty("mws:task_type_id").getValue());
            try {
                // The name prefers mws:description and falls back to mws:name when the description
                // property is missing.
                this.name = (String)BaseAclManager.getObjectFromValue(node.getProperty("mws:description").getValue());
            }
            catch (PathNotFoundException e) {
                this.name = (String)BaseAclManager.getObjectFromValue(node.getProperty("mws:name").getValue());
            }          
        }        
         
        @Override
        public Object getValue(Object propertyKey)
        throws ELException, PropertyNotFoundException
        {
            if ("info_icon".equals(propertyKey)) {
                return null;
            }

            else if ("info_link".equals(propertyKey)) {
                return null;
            }

            else if ("info_name".equals(propertyKey)) {
                // info_name shows the task type ID, not the description.
                return id;
            }

            else if ("resource_link".equals(propertyKey)) {
                return null;
            }

            else {
                return super.getValue(propertyKey);
            }
        }        
    }

    @Override
    protected IAclResource createAclResourceFromNode(Node node)
    throws Exception
    {
        return new TaskTypeResource(node);
    }

    @Override
    protected List<IThingID> getResourceObjects(String resourceID)
    throws Exception
    {
    	// Resolves the same aliases as the apply and read loops and returns privilege objects
    	// first, then page objects, leaving out aliases that do not resolve.
    	List<IThingID> result = new ArrayList<IThingID>();

    	for (String privilege : privilegesNames) {
            String privilegeAlias = resourceID + ".privilege." + privilege;
            IThingID privilegeID = (IThingID)PortalSystem.getPortalSystem().acquireURI(privilegeAlias);
            if (privilegeID != null) {
            	result.add(privilegeID);
            }
    	}

    	for (String page : pagesNames) {
            String pageAlias = resourceID + "." + page;
            IThingID pageID = (IThingID)PortalSystem.getPortalSystem().acquireURI(pageAlias);
            if (pageID != null) {
            	result.add(pageID);
            }
    	}

    	return result;
    }
}
