package com.talrero.portal.bizPolicy.command.system;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.meta.ObtainOwnedFolder;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.jackrabbit.util.Text;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the user folders for the logged in user
 */
@Component(immediate = true
      ,property = { "name:String=" + CreateUserFolders.CREATE_USERS_FOLDER
				  ,"category:String=system"
				  ,"securityRealm:String=securityrealm.command.restricted"
				  ,"axsrft:Boolean=true"}
      ,service = {ICommand.class})
public class CreateUserFolders extends Command {
  /* Because we subclass a command we must define our own logger */
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  public static final String FOLDER_USERS = "folder.users";
  public static final String CREATE_USERS_FOLDER = "createUsersFolder";
  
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
  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
   */
  @Override
  protected String getCommandBeanClassName() {
    // This command reads no input from a bean; handle ignores the bean it is given.
    return null;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
   */
  public Class<?> getReturnType() {
    // Void.TYPE because handle always returns null.
    return Void.TYPE;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
	  createUserFolders(context);
	  return null;
  }

  // Event 5 is fired on every call, after the folders are checked or created, whether or not
  // anything was created.
  public void createUserFolders(IContext context) throws BizException {
	_createUserFolders(context);
	fireLoginEvent(context, 5);
  }
  
  /**
   * Creates the user's home folders.
   */
  protected boolean _createUserFolders(IContext context) throws BizException {
    // A holder is needed because the anonymous callback can only capture effectively final locals;
    // through it the callback reports back that it ran.
    final class BooleanHolder {boolean value = false;};
    BooleanHolder didRun = new BooleanHolder();

    try {
      final IAliasMechanics aliasMechanics = (IAliasMechanics) getMechanics("alias");
      IAliasValue value = aliasMechanics.lookupAlias(FOLDER_USERS);
      // The users root folder is found through the folder.users alias; without it nothing can be
      // created.
      if (value == null) {
        throw new BizException(BizPolicy.class, "POP.002.0069", CREATE_USERS_FOLDER);
      }
      final IThingID rootFolder = value.getTargetID();
      
      IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      final IContainerPolicy containerPolicy = (IContainerPolicy) bpm.getBizPolicy(rootFolder);
      
      // Using system default locale, retrieve some message strings from the resource bundle
      final String rootFolderName;
      final String myStuffFolderName;
      final String favoritesFolderName;
      final String privateFolderName;
      final String savedSearchFolderName;
      // The folder names are resolved in the portal system locale. The caller's locale is restored
      // in finally, so the context is left unchanged even if a message lookup throws.
      Locale savedLocale = context.getLocale();
      context.setLocale(getGlobalProvider().getPortalSystemLocale());
      try {
        rootFolderName = getGlobalProvider().getMessageInfo(
            BizPolicy.class, "POP.002.0070",
            new String[]{context.getUserName()}).getLocalizedMessage(false);
        myStuffFolderName = getGlobalProvider().getMessageInfo(
            BizPolicy.class, "POP.002.0071",
            null).getLocalizedMessage(false);
        favoritesFolderName = getGlobalProvider().getMessageInfo(
            BizPolicy.class, "POP.002.0072",
            null).getLocalizedMessage(false);
        privateFolderName = getGlobalProvider().getMessageInfo(
            BizPolicy.class, "POP.002.0073",
            null).getLocalizedMessage(false);
        savedSearchFolderName = getGlobalProvider().getMessageInfo(
            BizPolicy.class, "POP.002.0074",
            null).getLocalizedMessage(false);
      } finally {
        context.setLocale(savedLocale);
      }
      
      // acquire the special ObtainOwnedFolder command to get the proper
      // behavior for getting the user folder
      ICommandManager cmdManager = PortalSystem.getComponentProvider(ICommandManager.class);
      ObtainOwnedFolder command = (ObtainOwnedFolder) cmdManager.getCommand(
          context, "obtainOwnedFolder");
      
      // didRun records whether obtainOwnedFolder called getOwnedParentID. Only then are the
      // subfolders, the access change and the first-time events done.
      IThingID userRoot = command.obtainOwnedFolder(context, 
          new ObtainOwnedFolder.IGetOrCreateOwnedParentID() {
    	    // number of md5 hash folder levels below the users root folder
    	    final int STORAGE_LEVELS = 3;
            public IThingID getOwnedParentID() throws PortalException {
              didRun.value = true;
              
              IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
              IContainerPolicy containerPolicy = (IContainerPolicy) bpm.getBizPolicy(rootFolder);
              IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
              
              IContainerMechanics containerMechanics;
              containerMechanics = (IContainerMechanics) mechanicsManager.getMechanics(rootFolder);
              
              IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
              // If the principal lookup returns null, no hash folders are made and the user folder
              // goes directly under the root folder.
              IThingID parentID = rootFolder;
            	                
              
              // create md5 bucketing folders
              IDirPrincipal principal = (IDirPrincipal) ds.lookup(context.getUserID());
              if (principal != null) {
            	  		String dn = principal.getDN().toLowerCase();
            	  		// The DN is lowercased so that DNs differing only in case hash to the same
            	  		// buckets.
            	  		String md5 = Text.md5(dn);
	                      
	                    IClusterLock lock = null;
	                    IClusterLockingService tls = MWSServiceHelper.lookupOSGIService(IClusterLockingService.class);
			  
	                  try {
						  // Because of the way getPrimaryChildNoCache works it is not re-entrant.
						  // So we do the find and create a folder operation in two steps.
						  // If two requests get in before the folder is created then it is possible to create two folders
						  // with the same name.
						  // So we get a distributed lock to keep to requests from getting in the same time before the folder
						  // has been created.
		              	  if (tls != null && BuildVersion.isInitialized()) {
		              		  // The lock is taken only when the locking service exists and the
		              		  // build is initialized; otherwise the find-or-create runs unlocked.
		              		  lock = tls.acquireLock(rootFolder, 10000, 10000);
		              		  if (logger.isDebugEnabled()) {
		              			  logger.debug("Obtained users folder lock for: " + principal.getName());
		              		  }
		              	  }
		              	  
		              	  IContext adminContext = context.isAdminSession() ? context :
		              		  ContextFactory.acquireAdminContext(false);
	                	  // One folder level per leading hex character of the hash. Example: a
	                	  // hash starting with "a3f" gives root/a/3/f, so there are at most 16
	                	  // folders per level and 4096 leaf buckets.
	                	  for(int i = 0; i < STORAGE_LEVELS; i++) {
	                		  String name = md5.substring(i, i+1);
	                		  // The uncached lookup lets this request see a folder that another
	                		  // request created while this one waited on the lock.
	                		  IThingID child = containerMechanics.getPrimaryChildNoCache(parentID, name);
	                		  if(child != null) {
	                			  parentID = child;
	                			  if (logger.isDebugEnabled()) {
	                				  logger.debug(String.format("User hash folder %s exists in %s", name, parentID));
	                			  }
	                		  } else {
	                			  if (logger.isDebugEnabled()) {
	                				  logger.debug(String.format("Creating user hash folder %s in %s", name, parentID));
	                			  }
		                		  // A missing bucket folder is created as admin, and the loop
		                		  // descends into it so the next level is created inside it.
		                		  Map<String, Object> properties = new HashMap<String,Object>(2);
		                		  properties.put("xtype", "folder");
		                		  properties.put("name", name);
		                		  // need to"short context" and do this operation as the admin user but the current locale.
		                		  parentID = containerPolicy.createChild(
		                				  adminContext,
		                				  parentID, 
		                				  properties);
	                		  }
	                	  }
		              	} finally {
		              		// always release the lock once the folders are in place
		              		if (lock != null) {
		              			try {
		              				if (logger.isDebugEnabled()) {
		              					logger.debug("Releasing users folder lock for: " + principal.getName());
		              				}
										// A failed release is logged, not thrown, so it cannot
										// replace the result or an exception from the folder
										// creation.
										tls.releaseLock(lock);
									} catch (PortalException ex) {
										logger.warn(ex.getMessage(), ex);
									}
		              		}
		              	}
              }
              return parentID;
            }},
            1, rootFolderName, null, true);
      if(didRun.value) {
        // notify listeners that the user folders are being created for the first time
        fireLoginEvent(context, 0);

        // create the user folder structure
        // the folder names were resolved in the system default locale
        // so that they keep their names regardless of the user's locale
        IThingID myStuffID = containerPolicy.obtainOwnedFolder(context, userRoot, 
            2, myStuffFolderName, null);
        containerPolicy.obtainOwnedFolder(context, myStuffID, 3, favoritesFolderName, null);
        containerPolicy.obtainOwnedFolder(context, myStuffID, 6, privateFolderName, null);
        containerPolicy.obtainOwnedFolder(context, myStuffID, 4, savedSearchFolderName, null);
        
        // remove the everyone group's access from the user's root folder
        modifyUsersRootDirectory(context, userRoot);
        
        // done with all creation, fire the final event
        fireLoginEvent(context, 6);
      }
    } catch (PortalException exp) {
      throw new BizException(exp, CREATE_USERS_FOLDER);
    }
    
    // True only when the callback ran during this call.
    return didRun.value;
  }
  
  /**
   * Removes the access entries of the everyone group from the user's root folder.
   */
  protected void modifyUsersRootDirectory(IContext context, IThingID rootFolderID) throws PortalException {
    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)bpm.getBizPolicy(
      "directorysystem");
    IThingID everyoneGroupID = dirSystemBizPolicy.lookupPrincipalByAlias(context, 
        "dir.everyone.group").getDirectoryPrincipalID();

    IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getBizPolicy("access");
    List<IThingID> principalIds = new ArrayList<IThingID>();
    principalIds.add(everyoneGroupID);
    accessPolicy.removeAces(context, rootFolderID, principalIds, true);
  }
  
  protected void fireLoginEvent(IContext context, int event) throws BizException {
    // Does nothing unless the context traits enable events; failures are wrapped in BizException.
    if(context.getTraits().hasEvents()) {
      try {
        IThingID userID = context.getUserID();
        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IUserMechanics userMechanics = (IUserMechanics) manager.getMechanics(userID);
      userMechanics.fireUserLoginEvent(userID, event);
      } catch (PortalException exp) {
        throw new BizException(exp, CREATE_USERS_FOLDER);
      }
    }
  }

  @Override
  public boolean isWebServiceEnabled() throws PortalException {
    return false;
  }

}
