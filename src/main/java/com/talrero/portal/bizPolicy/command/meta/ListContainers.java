package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The user can list all Containers inside a specific Container, if the root folder
 * (0_0) is passed all of the first level Containers at the Meta level will be
 * retuned. This is not to be confused with list children which performs a tree
 * walk returning an hierarchy of all Containers and Things under Containers.
 */
@Component(
    service = ICommand.class, 
    property = {
        "name:String=listContainers", 
        "category:String=basic",
        "securityRealm:String=securityrealm.command.restricted",
    }, 
    immediate = true
)
public class ListContainers extends Command
{
    static final public String COMMAND_NAME = "listContainers"; //$NON-NLS-1$

    /**
     * Activates the service by reading and storing properties of the OSGi component.
     * @param config Map containing all properties associated to the component
     * @throws InitializationException
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        super.activate(config);
    }
    
    /**
     * Deactivates the service.
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return ListContainersBean.class.getName();
    }

    /**
     * 
     * @see com.talrero.portal.bizPolicy.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType()
    {
        // TODO: need to add the proper return type
        return IListView.class;
    }

    /**
     * 
     * @see com.talrero.portal.bizPolicy.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        ListContainersBean bean = (ListContainersBean) commandBean;
        // The bean's resource id is passed through unchecked; listContainers expects it to be
        // non-null.
        return listContainers(context, bean.getResourceURI());
    }

    /**
     * This command will list all containers inside a container
     *
     * @param context
     *            the calling context
     * @param resourceId
     *            IThingID not null
     * @return a list of containers
     * @exception BizException
     */
    public IListView<IView> listContainers(IContext context, IThingID resourceId) throws BizException
    {
        IListView<IView> list = null;
        IBasicMechanics mechanics = null;
        try
        {
            // The mechanics are resolved before the guarded block, so a lookup failure is wrapped
            // directly and fires no denied or failed event.
            mechanics = (IBasicMechanics)getMechanics(resourceId);
        }
        catch (PortalException pe)
        {
            throw new BizException(pe,COMMAND_NAME);
        }
        try
        {
            // The access check runs before execute, so a denied caller never reaches storage and
            // only the denied event fires.
            checkAccess(context, resourceId, mechanics);
            // initiateWorkflow in this class always returns false, so this early null return is
            // never taken here; a subclass that overrides it must expect callers to handle null.
            if (initiateWorkflow(context, resourceId, mechanics))
            {
                return null;
            }
            list = execute(context, resourceId, mechanics);
        }
        catch (PortalAccessException pae)
        {
            // A PortalAccessException is caught ahead of the general Exception clause so that
            // denials are reported as denied events rather than failures.
            fireDeniedEvent(context, resourceId, mechanics);
            throw new BizException(pae,COMMAND_NAME);
        }
        catch (Exception e)
        {
            // anything else
            fireFailedEvent(context, resourceId, mechanics);
            throw new BizException(e,COMMAND_NAME);
        }
        // The success event fires only after the try block completes, so it never fires for a
        // denied or failed listing. If the event itself throws, the caller gets a BizException
        // even though the list was built.
        fireSuccessEvent(context, resourceId, mechanics);
        return list;
    }

    // The check is skipped entirely when the context traits disable access control.
    protected void checkAccess(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasAccess())
        {
            mechanics.checkListContainers(thingId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
        }
    }

    protected boolean initiateWorkflow(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasWorkflow())
        {
            // TODO: workflow support
        }
        return false;
    }

    protected IListView<IView> execute(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        IListView<IView> list = null;
        // Non-admin sessions pass the user id so the mechanics can filter by that user; admin
        // sessions list everything.
        if (!context.isAdminSession())
        {
            list = mechanics.listContainers(thingId, context.getUserID());
        }
        else
        {
            list = mechanics.listContainers(thingId);
        }
        // Some Things contain IFolders of type workflow inbox. A workflow
        // inbox should only be visible to the approver of the item that
        // contains it. Since the permissions are on the inbox, it is bad
        // enough that unintended users have visability to that inbox. However,
        // that the prescence of that inbox facillitates access to the
        // containing Thing for unintended users, therefore these must be
        // omitted in browsing.
        for (int i = 0; i < list.size(); i++)
        {
            IThingView iView = (IThingView)list.get(i);
            IThingID id = iView.getThingID();
            // persisted folders only
            if ((id.getTypeID() == 2) && (id.getDBState() == 1))
            {
                IFolder f = (IFolder)id.getThing();
                if (f.getFolderType() == 5)
                {
                    // remove the inbox
                    list.remove(i);
                    // Stepping back after a removal makes the next pass revisit the same index,
                    // which now holds the following element. For example, with inboxes at indexes
                    // 1 and 2, both are removed instead of the second being skipped.
                    i--;
                }
            }
        }
        return list;
    }

    protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                // Success, denied and failed events share one method and differ only in the code
                // passed: 512, 1024 and 1280 respectively.
                mechanics.fireListContainersEvent(thingId, context.getUserID(), 512);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireListContainersEvent(thingId, context.getUserID(), 1280);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireListContainersEvent(thingId, context.getUserID(), 1024);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }
}
