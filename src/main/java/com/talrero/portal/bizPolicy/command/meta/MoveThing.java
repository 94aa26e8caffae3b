/*
 * Moves a stored item under a new parent container, optionally renaming it, as a registered portal
 * command. A caller builds a MoveThingBean through createBean, and handle unpacks it into the
 * public moveThing. That method resolves the destination container's mechanics, checks add access,
 * and performs the move. It then re-checks versioning, runs the workflow hook and fires the move
 * event. Each step reads the context's traits, so access checks, versioning and events happen only
 * when the matching trait is set.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand service under the name moveThing, the same string as MOVETHING_COMMAND,
 * which labels the exceptions this class raises.
 */
@Component(service = ICommand.class, property = {"name:String=moveThing", "category:String=basic", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class MoveThing extends Command
{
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

    // Starts from the bean the base class builds, then fills in the parent and, if still missing,
    // the item to move. Any PortalException from resolving URIs comes back as a BizException.
    public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
    {
        MoveThingBean bean = (MoveThingBean) super.createBean(context, properties);

        try
        {
            // The parentID property may be an IThingID, used as is, or a URI string resolved
            // through the portal system. Any other type, or a missing key, leaves the bean's
            // parent as the base class set it.
            Object value = properties.get(PARENT_ID);
            if (value instanceof IThingID)
                bean.setParentID((IThingID) value);
            else if (value instanceof String)
            {
                IThingID parentID = (IThingID) PortalSystem.getPortalSystem().acquireURI((String) value);
                bean.setParentID(parentID);
            }
            // If no item was supplied, the item defaults to whatever the "current.resource" URI
            // resolves to at call time.
            if (bean.getThingID() == null)
            {
                IThingID resourceID = (IThingID) PortalSystem.getPortalSystem().acquireURI("current.resource");
                bean.setThingID(resourceID);
            }
        }
        catch (PortalException e)
        {
            throw new BizException(e, MoveThing.MOVETHING_COMMAND);
        }

        return bean;
    }

    protected String getCommandBeanClassName()
    {
        return MoveThingBean.class.getName();
    }

    public Class<?> getReturnType()
    {
        return void.class;
    }

    // The command's return type is void, so this always yields null after the move completes.
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        MoveThingBean bean = (MoveThingBean) commandBean;
        moveThing(context, bean.getThingID(), bean.getParentID(), bean.getNewName());
        return null;
    }

    // Convenience form that keeps the item's current name by passing a null new name.
    public void moveThing(IContext context, IThingID thingID, IThingID parentID) throws BizException
    {
        moveThing(context, thingID, parentID, (String) null);
    }

    public void moveThing(IContext context, IThingID thingID, IThingID parentID, String newName) throws BizException
    {
        try
        {
            // Mechanics come from the destination parent, which must be handled by container
            // mechanics. Otherwise the cast throws ClassCastException, which the PortalException
            // catch below does not wrap.
            IContainerMechanics containerMechanics = (IContainerMechanics) getMechanics(parentID);
            // Check add access
            checkAccess(context, thingID, parentID, containerMechanics);
            // The source name and source parent are read before the move, because afterwards the
            // item reports its new location. The move event needs the old values to describe where
            // the item came from.
            String srcName = thingID.getThing().getName();
            IThingID sourceID = thingID.getThing().getParentID();
            // Order matters: the move happens before versioning is evaluated, so the item is
            // checked against its new parent's versioning state.
            moveThing(context, thingID, parentID, newName, containerMechanics);
            checkVersioning(context, parentID, containerMechanics, thingID);
            checkWorkflow(context, thingID, containerMechanics);
            fireEvents(context, thingID, parentID, sourceID, srcName, containerMechanics);
        }
        catch (PortalException e)
        {
            throw new BizException(e, MOVETHING_COMMAND);
        }
    }

    // Asks the destination container whether this user may add a child of the item's xtype. A
    // denial surfaces as a PortalAccessException before anything is moved.
    protected void checkAccess(IContext context, IThingID thingID, IThingID parentID, IContainerMechanics containerMechanics) throws PortalException,
            PortalAccessException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
            containerMechanics.checkAddChild(parentID, context.getUserID(), thingID.getXTypeID());
    }

    protected boolean checkWorkflow(IContext context, IThingID thingID, IContainerMechanics containerMechanics) throws PortalException
    {
        return false;
    }

    // Puts the moved item under versioning when the version trait is on and the item is
    // versionable through IVersionableMechanics. This happens if either its new parent is
    // versioned or the item already was. For example, moving an unversioned item into a versioned
    // folder adds it. The add event fires only when events are enabled.
    protected void checkVersioning(IContext context, IThingID parentId, IContainerMechanics cmOfParent, IThingID itemId) throws PortalException
    {
        ITraits traits = context.getTraits();
        if (!traits.hasVersion()) return;
        IBasicMechanics bmOfItem = (IBasicMechanics) getMechanics(itemId);
        if (bmOfItem.isVersionable(itemId))
        {
            if (bmOfItem instanceof IVersionableMechanics)
            {
                IVersionableMechanics vmOfItem = (IVersionableMechanics) bmOfItem;
                if (cmOfParent.isVersioned(parentId) || vmOfItem.isVersioned(itemId))
                {
                    vmOfItem.addToVersioning(itemId, context.getUserID());
                    if (traits.hasEvents())
                        vmOfItem.fireAddToVersioningEvent(itemId, context.getUserID(), 512);
                }
            }
        }
    }

    // A null newName selects the two-argument moveChild, and a non-null one uses the renaming
    // overload.
    protected void moveThing(IContext context, IThingID thingID, IThingID parentID, String newName, IContainerMechanics containerMechanics)
            throws PortalException
    {
        if (newName == null)
            containerMechanics.moveChild(parentID, thingID);
        else
            containerMechanics.moveChild(parentID, thingID, newName);
    }

    // The move event carries both the destination parent and the captured source parent and name,
    // and is fired only when the events trait is set.
    protected void fireEvents(IContext context, IThingID thingID, IThingID parentID, IThingID sourceID, String srcName, IContainerMechanics containerMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasEvents())
            containerMechanics.fireMoveChildEvent(parentID, context.getUserID(), 512, thingID, sourceID, srcName);
    }

    // PARENT_ID is the property key createBean reads the destination from, and MOVETHING_COMMAND
    // names the command in BizExceptions.
    public static final String MOVETHING_COMMAND = "moveThing";
    public static final String PARENT_ID = "parentID";
}
