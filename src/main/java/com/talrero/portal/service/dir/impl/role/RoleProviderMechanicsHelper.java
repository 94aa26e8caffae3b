/*
 * Caches one IRoleProvider per thing ID. On a cache miss it creates the instance through the
 * callback and fires a refresh event, and it shuts instances down on release or shutdown.
 * createRole checks the name, then creates a role thing in the "role.provider.roles" container.
 * When the callback reports storage, it also creates a related storage thing with copied ACEs, and
 * deletes what it made if that step throws a PortalException. setAces writes ACEs through the
 * access mechanics and copies them to the role's first related storage. shutdown sets the callback
 * to null, so methods that consult it must run before shutdown.
 */
package com.talrero.portal.service.dir.impl.role;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.init.impl.InitializableRole;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 *  Common methods for implementation of IRoleProvider.getMechanics()
 */
public class RoleProviderMechanicsHelper
{
  private Logger logger = LoggingUtils.getLogger(getClass(), new String[] {"directory", "mechanics"});

  /**
   * Created lazily by getRoleProviderMap. Filled in getRoleProviderInstance, emptied entry by
   * entry in releaseInstance and wholly in shutdown. It is a plain HashMap with no
   * synchronization.
   */
  private Map<IThingID, IRoleProvider> m_roleProviderMap;

  private IRoleProviderCallback m_roleProviderCallback;

  /**
   * Compiled lazily by validateRoleName. It stays null while the configured expression is empty,
   * so the lookup repeats on each call and no name is rejected.
   */
  private Pattern roleValidationPattern = null;

  /**
   * Callback interface to handle methods of AbstractRoleProvider participated in default mechanics
   * implementation of IRoleProvider.
   */
  interface IRoleProviderCallback
  {
    /**
     * Called only on a cache miss in getRoleProviderInstance.
     */
    IRoleProvider newInstance(IThingID pid) throws PortalException;

    String getStorageTypeName();

    /**
     * Decides whether createRole and setAces also handle a storage thing next to the role thing.
     */
    boolean hasStorage();
  }

  /**
   * Creates the helper with the given instance of IRoleProviderCallback.
   * 
   * @param roleProviderCallback -
   */
  public RoleProviderMechanicsHelper(IRoleProviderCallback roleProviderCallback)
  {
    m_roleProviderCallback = roleProviderCallback;
  }

  /**
   * Call this method from AbstractRoleProvider.shutdown()
   */
  public void shutdown()
  {
    Map<IThingID, IRoleProvider> roleProviderMap = getRoleProviderMap();
    Collection<IRoleProvider> values = roleProviderMap.values();
    for (IRoleProvider rp : values) {
      rp.shutdown();
    }
    roleProviderMap.clear();
    // Any later cache miss or createRole call dereferences this callback.
    m_roleProviderCallback = null;
  }

  /**
   * Call this method from AbstractRoleProvider.releaseInstance()
   * 
   * @param itemId -
   * @throws PortalException -
   */
  public void releaseInstance(IThingID itemId) throws PortalException
  {
    // An ID that is not cached is first created, cached and announced with a refresh event, then
    // shut down and removed again.
    IRoleProvider roleProvider = getRoleProviderInstance(itemId);
    if (roleProvider != null) {
      roleProvider.shutdown();
      getRoleProviderMap().remove(itemId);
    }
  }

  /**
   * Call this method from implementation methods, where IRoleProvider instance returned
   * 
   * @param thingID The thingID of a roleProvider
   * @return AbstractRoleProvider object
   * @throws PortalException -
   */
  public IRoleProvider getRoleProviderInstance(IThingID thingID) throws PortalException
  {
    Map<IThingID, IRoleProvider> roleProviderMap = getRoleProviderMap();
    IRoleProvider roleProvider = roleProviderMap.get(thingID);

    // If newInstance throws, nothing is cached and no event fires.
    if (roleProvider == null) {
      // Init instance of IRoleProvider
      roleProvider = m_roleProviderCallback.newInstance(thingID);
      // Put this instance to map
      roleProviderMap.put(thingID, roleProvider);

      // Fire roleProvider refresh event, when roleProvider initialized
      fireRefreshEvent(thingID);
    }

    return roleProvider;
  }

  /**
   * Common implementation of AbstractRoleProvider.createRoles()
   * 
   * @param roleProviderID -
   * @param userID -
   * @param uid -
   * @param props -
   * @return created role
   * @throws PortalException -
   */
  public IDirRole createRole(IThingID roleProviderID, IThingID userID, String uid,
      Map<String, ? extends Object> props) throws PortalException
  {
    // Works on a copy, so the caller's map is never changed.
    Map<String, Object> p = new HashMap<String, Object>(props);
    // A null or empty uid skips everything and raises POP.004.0209.
    if (!StringTools.isEmpty(uid)) {
      // The untrimmed uid is validated while the stored name is trimmed. For example, " Sales "
      // must match the pattern even though "Sales" is stored.
      validateRoleName(uid);

      if (!p.containsKey("name")) {
        uid = uid.trim();
        p.put("name", uid);
      } else {
        // An explicit "name" property wins over uid and must be a non-null String, since it is
        // cast and trimmed.
        String name = (String) p.get("name");
        name = name.trim();
        p.put("name", name);
      }

      p.put("roleProviderURI", roleProviderID.toString());
      // Create role in role.provider.roles
      IThingID roleID = createRoleThing("role.provider.roles", p, userID, "wm_xt_role");

      // The name is read back from the created thing and is used only for the warning below.
      String newRoleName = roleID.getThing().getName();

      if (m_roleProviderCallback.hasStorage()) {
        // xtype specific properties will be cloned from roleID
        IThingID roleStorageID = null;
        try {
        	roleStorageID=createRoleStorage(userID, roleID, p);
        	IBasicMechanics basicMechanics = (IBasicMechanics) getManager().getMechanics(roleID);
        	basicMechanics.addRelation(roleID, roleStorageID, "role.relation");
  
          // Copies the role's ACEs onto the storage so both carry the same access.
          basicMechanics.cloneAces(roleID, roleStorageID);
        } catch (PortalException pe) {
          // cleanup stuff which got already created
          if (roleStorageID != null) {
            deleteRoleThing(roleStorageID, "role.provider.storage", userID,
                m_roleProviderCallback.getStorageTypeName());
          }
          // Only a PortalException triggers this cleanup, and the exception is rethrown unchanged
          // after logging.
          deleteRoleThing(roleID, "role.provider.roles", userID, "wm_xt_role");
          // log warning and re-throw exception as PortalException
          logger.warn("Prevented creating an incomplete role for '" + newRoleName +
              ", the cause is: " + pe.getMessage());
          throw pe;
        }
      }
      // Converts the new thing into an IDirRole and initializes it through the user service before
      // returning it.
      IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
      IDirRole dirRole = dirSystem.getRoleSystem().getRoleFromThing(roleID);
      roleID.getMetaContext().getUserService().initializeRole(new InitializableRole(dirRole, null, false));
      
      return dirRole;
    } else
      throw new PortalException(Service.class, "POP.004.0209");
  }

  private void validateRoleName(String uid) throws PortalException
  {
    if (roleValidationPattern == null) {
      IGlobalProvider globalProvider = PortalSystem
          .getComponentProvider(IGlobalProvider.class);
      IMessageInfo messageInfo = globalProvider.getMessageInfo(Service.class,
          "role-name.validation.regexp", null);
      String roleNameValidationRegExp = messageInfo.getLocalizedMessage(false);
      if (!StringTools.isEmpty(roleNameValidationRegExp)) {
        roleValidationPattern = Pattern.compile(roleNameValidationRegExp);
      }
    }

    // With no pattern configured, every non-empty uid passes.
    if (roleValidationPattern != null && !roleValidationPattern.matcher(uid).matches())
      throw new PortalException(Service.class, "POP.004.0208", new Object[] {uid});
  }

  /**
   * Common implementation of AbstractRoleProvider.setAces()
   * 
   * @param itemId - role itemID
   * @param principalIds -
   * @param recursive -
   * @param grant -
   * @param deny -
   * @throws PortalException -
   */
  public void setAces(IThingID itemId, List<? extends IURI> principalIds, boolean recursive,
      int grant, int deny, int exclusive) throws PortalException
  {
    // The access mechanics are looked up by name, while the storage mechanics below are looked up
    // by item.
    IAccessMechanics accessMechanics = (IAccessMechanics) getManager().getMechanics("access");
    accessMechanics.setAcesEx(itemId, principalIds, recursive, RightSet.fromBitMask(grant),
        RightSet.fromBitMask(deny), RightSet.fromBitMask(exclusive));
    if (m_roleProviderCallback.hasStorage()) {
      IBasicMechanics basicMechanics = (IBasicMechanics) getManager().getMechanics(itemId);
      // Only the first related child receives the ACE copy, and nothing is copied if the list is
      // null or empty.
      IThingIDList thingIDList = basicMechanics.listRelatedChildren(itemId, "role.relation", 0, -1);
      if (thingIDList != null && thingIDList.size() > 0) {
        IThingID roleStorage = thingIDList.getThingID(0);
        basicMechanics.cloneAces(itemId, roleStorage);
      }
    }
  }

  /**
   * Fires directory refresh event
   * 
   * @param itemID _
   */
  protected void fireRefreshEvent(IThingID itemID)
  {
    new DirSystemObjRefreshEvent(2, itemID).raise();
  }

  private IThingID createRoleStorage(IThingID userID, IThingID roleID, Map<String, ?> props) throws PortalException
  {
    // The storage takes the role thing's stored name, and otherwise the same properties as the
    // role, including roleProviderURI.
    String name = roleID.getThing().getName();

    Map<String, Object> tempProps = new HashMap<String, Object>(props);
    tempProps.put("name", name);
    return createRoleThing("role.provider.storage", tempProps, userID, m_roleProviderCallback.getStorageTypeName());
  }

  private IThingID createRoleThing(String containerAlias, Map<String, ?> props, IThingID userID, String xtypeName)
      throws PortalException
  {
    // Resolves the container from its alias on every call.
    IThingID containerID = (IThingID) PortalSystem.getPortalSystem().acquireURI(containerAlias);
    IContainerMechanics containerMechanics = (IContainerMechanics) getManager().getMechanics(
        containerID);
    IXTypeService service = containerID.getMetaContext().getXTypeService();
    int xtypeID = service.getXTypeID(xtypeName);
    // The name check runs before createChild, so it sees the container's state before the new
    // child exists.
    containerMechanics.checkHasPrimaryChild(containerID, (String) props.get("name"));
    IGlobalProvider gp = PortalSystem
        .getComponentProvider(IGlobalProvider.class);

    IThingID childID = containerMechanics.createChild(containerID, userID, xtypeID, props,
        gp.getPortalSystemLocale());
    // The add event is fired only after createChild has returned the new ID.
    containerMechanics.fireAddChildEvent(containerID, userID, 512,
        childID);
    return childID;
  }

  private void deleteRoleThing(IThingID itemId, String containerAlias, IThingID userID,
      String xtypeName) throws PortalException
  {
    IThingID containerID = (IThingID) PortalSystem.getPortalSystem().acquireURI(containerAlias);
    IContainerMechanics containerMechanics = (IContainerMechanics) getManager().getMechanics(
        containerID);
    // The delete event is fired after the item has been deleted.
    containerMechanics.delete(itemId);
    containerMechanics.fireDeleteEvent(itemId, containerID, userID,
        512);
  }

  private IMechanicsManager getManager()
  {
    // Looked up on each call rather than kept in a field.
    return PortalSystem
        .getComponentProvider(IMechanicsManager.class);
  }

  private Map<IThingID, IRoleProvider> getRoleProviderMap()
  {
    if (m_roleProviderMap == null) {
      m_roleProviderMap = new HashMap<IThingID, IRoleProvider>();
    }
    return m_roleProviderMap;
  }

}
