/*
 * OSGi component that exposes access-control, anonymous-access, authentication-scheme and
 * security-realm operations on items. Each operation fetches a named command from the inherited
 * getCommand using the caller's context, casts it to the matching command type and forwards the
 * arguments unchanged, returning whatever the command returns. The class keeps no state of its own
 * beyond the logger. Activation hands the OSGi configuration to the inherited init, and
 * deactivation calls the inherited shutdown. getWebServiceCommands lists the same commands for web
 * service use.
 */
package com.talrero.portal.bizPolicy.biz.access.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.command.access.GetAccess;
import com.talrero.portal.bizPolicy.command.access.GetAccessEx;
import com.talrero.portal.bizPolicy.command.access.GetAclView;
import com.talrero.portal.bizPolicy.command.access.GetAuthScheme;
import com.talrero.portal.bizPolicy.command.access.GetRightsForType;
import com.talrero.portal.bizPolicy.command.access.GetSecurityRealm;
import com.talrero.portal.bizPolicy.command.access.IsAnonymous;
import com.talrero.portal.bizPolicy.command.access.ListSecurityRealmObjects;
import com.talrero.portal.bizPolicy.command.access.RemoveAces;
import com.talrero.portal.bizPolicy.command.access.RemoveSecurityRealm;
import com.talrero.portal.bizPolicy.command.access.SetAces;
import com.talrero.portal.bizPolicy.command.access.SetAcesEx;
import com.talrero.portal.bizPolicy.command.access.SetAnonymous;
import com.talrero.portal.bizPolicy.command.access.SetAuthScheme;
import com.talrero.portal.bizPolicy.command.access.SetSecurityRealm;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under both interfaces with name and category "access". With immediate=true it
 * activates as soon as its references are satisfied.
 */
@Component(service = { IAccessPolicy.class, IBizPolicy.class }, property = { "name:String=access",
		"category:String=access" }, immediate = true)
public class AccessPolicy extends BizPolicy implements IAccessPolicy
{
  // The logger is keyed by the runtime class from getClass(), so a subclass logs under its own
  // name rather than AccessPolicy.
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  @Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
  {
    // The isInfoEnabled guard only skips the call when info logging is off; the message is a
    // constant, so no string building is saved.
    if(logger.isInfoEnabled())
  		logger.info("Activating service");
  	// The OSGi configuration is wrapped before init, and init is given the "services" key.
  	// Deactivate undoes this through shutdown.
  	OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
  	init(data, "services");
  }
  
  @Override
	@Deactivate
	protected void deactivate()
  {
    if(logger.isInfoEnabled())
  		logger.info("Deactivating service");
  	// shutdown is the counterpart of the init call made in activate, and runs when the OSGi
  	// runtime deactivates the component.
  	shutdown();
  }

  // Access Control

  /**
   * @deprecated
   */
  @Override
  @Deprecated
  public void setAces(IContext context, IThingID thingID, List<? extends IURI> principalIds, boolean recursive, int grant, int deny, int exclusive, int delegate, int mask)
    throws BizException
  {
    // Unlike most methods here, this call passes thingID to getCommand along with the command
    // name. The same holds for removeAces.
    SetAces setAces = (SetAces) getCommand(context, "setAces", thingID);
    // All nine arguments pass through in the same order; grant, deny, exclusive, delegate and mask
    // are plain ints interpreted only by the command.
    setAces.setAces(context, thingID, principalIds, recursive, grant, deny, exclusive, delegate, mask);
  }

  /**
   * @deprecated
   */
  @Deprecated
  public int getAccess(IContext context, IThingID itemID, IURI userID)
    throws BizException
  {
    GetAccess getAccess = (GetAccess) getCommand(context, "getAccess");
    // The int result comes straight from the command, with no checks or mapping in this class.
    return getAccess.getAccess(context, itemID, userID);
  }

  @Override
  public void removeAces(IContext context, IThingID itemId, List<? extends IURI> principalIds, boolean recursive)
    throws BizException
  {
    RemoveAces removeAces = (RemoveAces) getCommand(context, "removeAces", itemId);
    // Whatever BizException the command raises reaches the caller unchanged.
    removeAces.removeAces(context, itemId, principalIds, recursive);
  }

  @Override
  public boolean isAnonymous(IContext context, IThingID itemId)
    throws BizException
  {
    // Unlike setAces and removeAces, this lookup passes only the command name and no item ID.
    IsAnonymous isAnonymous = (IsAnonymous) getCommand(context, "isAnonymous");

    // The boolean answer is the command's own result for this single item.
    return isAnonymous.isAnonymous(context, itemId);
  }

  public void setAnonymous(IContext context, IThingID itemId, boolean recursive, boolean isAnonymous)
    throws BizException
  {
    // recursive is forwarded as is; this method does not walk child items itself.
    SetAnonymous setAnon = (SetAnonymous) getCommand(context, "setAnonymous");
    setAnon.setAnonymous(context, itemId, recursive, isAnonymous);
  }

  public void setAuthScheme(IContext context, IThingID itemId, boolean recursive, String authScheme)
    throws BizException
  {
    // authScheme is forwarded without validation, so an empty or null value reaches the command as
    // given.
    SetAuthScheme setAuth = (SetAuthScheme) getCommand(context, "setAuthScheme");
    setAuth.setAuthScheme(context, itemId, recursive, authScheme);
  }

  public String getAuthScheme(IContext context, IThingID itemId)
    throws BizException
  {
    GetAuthScheme getAuth = (GetAuthScheme) getCommand(context, "getAuthScheme");
    // The scheme string is returned exactly as the command produces it.
    return getAuth.getAuthScheme(context, itemId);
  }

  // Security Realm

  public void setSecurityRealm(IContext context, IThingID itemID, IThingID policyID, boolean recursive)
    throws BizException
  {
    // itemID is the item being changed and policyID the realm thing ID assigned to it; both go to
    // the command in that order.
    SetSecurityRealm setPolicy = (SetSecurityRealm) getCommand(context, "setSecurityRealm");
    setPolicy.setSecurityRealm(context, itemID, policyID, recursive);
  }

  @Override
  public IThingID getSecurityRealm(IContext context, IThingID itemID)
    throws BizException
  {
    GetSecurityRealm getPolicy = (GetSecurityRealm) getCommand(context, "getSecurityRealm");
    // The realm is returned as a thing ID, the same type that setSecurityRealm accepts as
    // policyID.
    return getPolicy.getSecurityRealm(context, itemID);
  }

  public void removeSecurityRealm(IContext context, IThingID itemID, IThingID policyID, boolean recursive)
    throws BizException
  {
    RemoveSecurityRealm removePolicy = (RemoveSecurityRealm) getCommand(context, "removeSecurityRealm");
    // Removal takes the same four arguments as setSecurityRealm, including the recursive flag.
    removePolicy.removeSecurityRealm(context, itemID, policyID, recursive);
  }

  public IListView<IView> listSecurityRealmObjects(IContext context, IThingID securityRealmID)
    throws BizException
  {
    // The command name string must match the registered command for the cast to succeed. A
    // mismatch fails at runtime with ClassCastException.
    ListSecurityRealmObjects listSecurityRealmObjects = (ListSecurityRealmObjects) getCommand(context,
        "listSecurityRealmObjects");
    // The command receives the realm's thing ID and returns a list view of plain views.
    return listSecurityRealmObjects.listSecurityRealmObjects(context, securityRealmID);
  }

  /**
   * @deprecated
   */
  @Deprecated
  public IListView<IView> listSecurityReamObjects(IContext context, IThingID securityRealmID)
    throws BizException
  {
    // The misspelled deprecated name only forwards to listSecurityRealmObjects, so behavior stays
    // identical.
    return listSecurityRealmObjects(context, securityRealmID);
  }

  @Override
  public Collection<Integer> getAccessEx(IContext context, IThingID itemID, IURI userID)
    throws BizException
  {
    // getAccessEx returns a collection of Integer values, while the deprecated getAccess returns a
    // single int; each delegates to its own command.
    GetAccessEx cmd = (GetAccessEx) getCommand(context, "getAccessEx");
    return cmd.getAccessEx(context, itemID, userID);
  }

  @Override
  public IListView<IAceView> getAclView(IContext context, IThingID itemID)
    throws BizException
  {
    // The ACL comes back as a list view of ACE views for the one item.
    GetAclView cmd = (GetAclView) getCommand(context, "getAclView");
    return cmd.getAclView(context, itemID);
  }

  @Override
  public void setAcesEx(IContext context, IThingID itemId, List<? extends IURI> principalIds, boolean recursive,
      Collection<? extends Object> granted, Collection<? extends Object> denied, Collection<? extends Object> exclusive)
      throws BizException
  {
    // Unlike setAces, the rights here are collections of any object type, with no delegate or mask
    // arguments.
    SetAcesEx cmd = (SetAcesEx) getCommand(context, "setAcesEx");
    cmd.setAcesEx(context, itemId, principalIds, recursive, granted, denied, exclusive);
  }

  public IListView<IView> getRightsForType(IContext context, String xtypeName)
      throws BizException
  {
      // The lookup key is a type name string rather than an item thing ID, so no item is involved.
      GetRightsForType cmd = (GetRightsForType) getCommand(context, "getRightsForType");
      // The rights list is returned as the command builds it.
      return cmd.getRightsForType(context, xtypeName);
  }

  // The inherited command collection is extended in place with every command this policy exposes.
  // Adding a policy method without listing its command here leaves it out of the web service
  // commands.
  @Override
  public Collection getWebServiceCommands(IContext context)
      throws PortalException
  {
    // The parent's collection comes first, so its commands stay in the result and this policy's
    // commands follow after them.
    Collection commands = super.getWebServiceCommands(context);
    // Commands are looked up without an item ID here, including setAces and removeAces, which take
    // one when invoked through their own methods.
    commands.add(getCommand(context, "setAces"));
    // getAccess is still listed even though its policy method is deprecated.
    commands.add(getCommand(context, "getAccess"));
    commands.add(getCommand(context, "removeAces"));
    commands.add(getCommand(context, "isAnonymous"));
    commands.add(getCommand(context, "setAnonymous"));
    commands.add(getCommand(context, "setAuthScheme"));
    commands.add(getCommand(context, "getAuthScheme"));
    commands.add(getCommand(context, "getSecurityRealm"));
    commands.add(getCommand(context, "setSecurityRealm"));
    commands.add(getCommand(context, "removeSecurityRealm"));
    // The extended variants setAcesEx, getAccessEx and getAclView are listed alongside the older
    // setAces and getAccess.
    commands.add(getCommand(context, "setAcesEx"));
    commands.add(getCommand(context, "getAccessEx"));
    commands.add(getCommand(context, "getAclView"));
    commands.add(getCommand(context, "getRightsForType"));
    // The misspelled deprecated listSecurityReamObjects has no command of its own, because it only
    // forwards, so this one entry serves both methods.
    commands.add(getCommand(context, "listSecurityRealmObjects"));
    // The same collection object that the parent returned is handed back, now holding fifteen more
    // commands.
    return commands;
  }
}
