/*
 * Returns the current user's owned folder of a given numeric type, creating it under a supplied
 * parent when none is usable. An existing folder counts only if its ID is valid and its state is
 * 1. The lookup is double-checked: a first read without locking, then, if needed, a cluster lock
 * on the user, a refresh of the user and a second read before creating. The parent ID is obtained
 * through a callback only when creation is actually required. Creation is delegated to the
 * inherited createChildCommand with folder-specific properties.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class, property = {"name:String=obtainOwnedFolder", "category:String=container", "securityRealm:String=securityrealm.command.restricted"}, immediate = true)
public class ObtainOwnedFolder extends CreateChildCommand
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    // Supplies the parent for a new owned folder lazily. It is invoked only after both checks find
    // no usable folder, so a caller can defer creating or resolving the parent until it is really
    // needed.
    public interface IGetOrCreateOwnedParentID
    {
        public IThingID getOwnedParentID() throws PortalException;
    }
    
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    protected String getCommandBeanClassName()
    {
        return ObtainOwnedFolderBean.class.getName();
    }

    // The bean's resource URI is used as the fixed parent for a newly created folder.
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        final ObtainOwnedFolderBean folderBean = (ObtainOwnedFolderBean) commandBean;
        return obtainOwnedFolder(context, folderBean.getResourceURI(), folderBean.getType(), folderBean.getName(), folderBean.getProperties());
    }

    // Wraps the fixed parent in a callback and disables unique-name generation, so a name clash at
    // the parent is left to the create path.
    public IThingID obtainOwnedFolder(IContext context, final IThingID parentID, final int type, final String name, Map<String, ?> properties)
        throws BizException
    {

        // wrap the parent ID to allow for user defined ones in the bean.
        return obtainOwnedFolder(context, new IGetOrCreateOwnedParentID()
        {

            public IThingID getOwnedParentID() throws PortalException
            {
                return parentID;
            }

        }, type, name, properties, false);
    }
    
    // Returns the usable existing folder if one is found, otherwise the ID of the newly created
    // one. Any PortalException is logged and replaced by a resource-keyed BizException.
    public IThingID obtainOwnedFolder(IContext context, IGetOrCreateOwnedParentID parentIDCallback, final int type, String name, Map<String, ?> properties, boolean makeUniqueName)
        throws BizException
    {
        // get or create the folder
        IThingID folderID = null;
        IThingID userID = context.getUserID();
        IClusterLock lock = null;
        IClusterLockingService tls = null;
        IUser user = (IUser) userID.getThing();

        try
        {
            // look up the existing owned folder (state 1 means active)
            folderID = user.getOwnedFolderID(type);
            if ((folderID == null) || (!folderID.isValid()) || (folderID.getThing().getState() != 1))
            {
                // get the services
                tls = MWSServiceHelper.lookupOSGIService(IClusterLockingService.class);
                // Locking is skipped when no locking service is registered or the build version is
                // not initialized, in which case the refresh and second check run without a lock.
                if (tls != null && BuildVersion.isInitialized())
                {
                    // Obtain a thread lock for the creation. Make sure all references to "user" are refreshed afterwards.
                    lock = tls.acquireLock(userID, 10000L, 10000L);

                    if (logger.isDebugEnabled())
                        logger.debug("Obtained create user folder lock for: " + user.getName());
                }

                // refresh the user
                user.refreshCallback();

                // now check again
                folderID = user.getOwnedFolderID(type);
                if ((folderID == null) || (!folderID.isValid()) || (folderID.getThing().getState() != 1))
                {
                    if (logger.isDebugEnabled())
                        logger.debug("Creating user folder for: " + user.getName());
                    
                    // A null map is replaced so the copy below can be made. The copy also keeps
                    // the caller's map unmodified, since a Map<String, ?> cannot take new entries.
                    if (properties == null)
                        properties = new HashMap<String, Object>(3);

                    // get the real ID of the parent
                    IThingID parentID = parentIDCallback.getOwnedParentID();
                    
                    // Unique naming applies only when the parent's mechanics are container
                    // mechanics. Otherwise the given name is used unchanged.
                    if (makeUniqueName)
                    {
                        IMechanics containerMech = getMechanics(parentID);
                        if (containerMech instanceof IContainerMechanics)
                        {
                            name = ((IContainerMechanics) containerMech).makeUniqueName(parentID, name);
                        }
                    }
                    
                    Map<String, Object> props = new HashMap<String, Object>(properties);
                    // These three entries overwrite any keys of the same name the caller supplied.
                    // For example, type 3 is stored as the string "3" under folderType.
                    props.put("folderType", String.valueOf(type));
                    props.put("xtype", "folder");
                    props.put("name", name);

                    folderID = super.createChildCommand(context, parentID, props);
                }
            }
        }
        catch (PortalException exp)
        {
        	logger.warn(exp.getMessage(), exp);
            throw new BizException(BizPolicy.class, "POP.002.0049", "obtainOwnedFolder");
        }
        finally
        {
            // The lock is released whether creation succeeded or failed. A failure to release is
            // only logged, so it never masks the method's result or its own exception.
            if (lock != null)
            {
                try
                {
                    if (logger.isDebugEnabled())
                        logger.debug("Releasing create user lock for: " + user.getName());
                    tls.releaseLock(lock);
                }
                catch (PortalException e)
                {
                    logger.warn(e.getMessage(), e);
                }
            }
        }
        return folderID;
    }
    
    // Delegates to the inherited name check only when the child name is empty. Any non-empty name
    // skips that check here.
    protected void checkName(final IContext context, final IThingID parentID, final String childName, final IContainerMechanics containerMechanics) throws PortalException
    {
        if (StringTools.isEmpty(childName))
        {
            super.checkName(context, parentID, childName, containerMechanics);
        }
    }
    
    public static final String COMMAND_NAME = "obtainOwnedFolder";
}
