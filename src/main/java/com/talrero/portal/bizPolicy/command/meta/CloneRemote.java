/*
 * Clones an item, identified by a thing ID, into a destination container using the mechanics
 * registered for the source item's xtype; it is exposed as the "cloneRemote" command. handle
 * unpacks a CloneRemoteBean and calls the public cloneRemote with no extra maps. The public
 * cloneRemote then validates both URIs, resolves the mechanics and runs checkAccess, the protected
 * cloneRemote, checkWorkflow and fireEvents in that order. Those four protected steps are the
 * points a subclass can override. Any PortalException raised along the way is rethrown as a
 * BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=ICommand.class, 
        property= {
            "name:String=cloneRemote",
            "category:String=basic",
            "securityRealm:String=securityrealm.command.restricted",
            "axsrft:Boolean=true"
        },
        immediate=true
)
public class CloneRemote extends Command {

    // Command tag attached to every BizException this class builds, matching the component's name
    // property.
    public static final String CLONEREMOTE_COMMAND = "cloneRemote";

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

    // Tells the Command base which bean class carries the request, which is why handle can cast
    // its bean to CloneRemoteBean.
    protected String getCommandBeanClassName() {
        return CloneRemoteBean.class.getName();
    }

    public Class<?> getReturnType() {
        return IThingID.class;
    }

    public Object handle(IContext ctx, ICommandBean cmdBean)
            throws BizException {
        CloneRemoteBean bean = (CloneRemoteBean)cmdBean;
        // No property maps can arrive through the bean, so the command path always clones with a
        // null maps argument.
        return cloneRemote(ctx, bean.getDestContainerURI(), bean.getResourceURI(), null);
    }

    // maps is handed unchanged to the mechanics' cloneRemote. The method returns null when
    // checkWorkflow reports a redirect, otherwise the new item's ID. A destination that is not an
    // IThingID fails with POP.002.0042, a non-IThingID source with POP.002.0043, an unknown xtype
    // with POP.002.0044 and an xtype without mechanics with POP.002.0045.
    public IThingID cloneRemote(IContext ctx, IURI destContainerUri, IURI srcItemUri, Map<String, ?> maps)
            throws BizException {
        if (!(destContainerUri instanceof IThingID)) {
            throw new BizException(BizPolicy.class, "POP.002.0042",
                    new Object[] { destContainerUri },
                    CLONEREMOTE_COMMAND);
        }
        if (!(srcItemUri instanceof IThingID)) {
            throw new BizException(BizPolicy.class, "POP.002.0043",
                    new Object[] { srcItemUri },
                    CLONEREMOTE_COMMAND);
        }

        IThingID destContainerId = (IThingID) destContainerUri;
        IThingID srcItemId = (IThingID) srcItemUri;

        try {
            // get the business mechanics associated with the source item's xtype
			IMetaContext srcMC = srcItemId.getMetaContext();
			// Mechanics are chosen from the source item's xtype, not the destination's, so the
			// kind of item being cloned decides how the clone is made.
			String sXTypeName = srcMC.getXTypeService().getXTypeName(srcItemId.getXTypeID());
			if (sXTypeName == null) {
				throw new BizException(BizPolicy.class, "POP.002.0044", new Object[] { srcItemId },
						CLONEREMOTE_COMMAND);
			}
	        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
	        // The cast assumes that mechanics registered under an xtype implement IBasicMechanics;
	        // a missing registration shows up as null and is reported below.
	        IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(sXTypeName);
			if (bm == null) {
				throw new BizException(BizPolicy.class, "POP.002.0045", new Object[] { sXTypeName },
						CLONEREMOTE_COMMAND);
			}

            // check user's access to clone into the specified container
            checkAccess(ctx, destContainerId, srcItemId, bm);

            // clone the item
            IThingID destItemId = cloneRemote(ctx, destContainerId, srcItemId, maps, bm);

            // Check Workflow                               
            if (checkWorkflow(ctx, destContainerId, destItemId, bm)) {
                // A workflow redirect ends the call here, so no add-child event is fired and the
                // caller gets null instead of an ID.
                return null;
            }

            // fire event
            fireEvents(ctx, destContainerId, destItemId, bm);

            return destItemId;
        }
        catch (PortalException cause) {
            // Callers of this command see mechanics and access failures only as BizException.
            throw new BizException(cause, CLONEREMOTE_COMMAND);
        }
    }

    // Permission is checked only when the context's traits ask for access checks; the decision is
    // delegated to the source item's mechanics, together with the destination and the current
    // user.
    protected void checkAccess(IContext ctx, IThingID destContainerId, IThingID srcItemId, IBasicMechanics bm)
            throws PortalException, PortalAccessException {
        ITraits traits = ctx.getTraits();
        if (traits.hasAccess()) {
            bm.checkCloneRemote(destContainerId, srcItemId, ctx.getUserID());
        }
    }
    
    /**
     * Checks the workflow rules for this call.
     * @param ctx - the context
     * @param destContainerId - the destination container
     * @param destItemId - the cloned item
     * @param bm - the mechanics of the item
     * @return true if the resource was redirected into a workflow review, false
     *          if the caller should complete the call as normal.
     */
    protected boolean checkWorkflow(IContext ctx, IThingID destContainerId, IThingID destItemId, IBasicMechanics bm)
        throws PortalException {
        // The base implementation never redirects, so cloneRemote always goes on to fire events
        // and return the new ID.
        return false;
    }

    protected IThingID cloneRemote(IContext ctx, IThingID destContainerId, IThingID srcItemId, 
                                   Map<String, ?> maps, IBasicMechanics bm)
            throws PortalException {
        // The user ID and maps are passed through so the mechanics can record the owner and apply
        // any supplied properties.
        return bm.cloneRemote(destContainerId, srcItemId, ctx.getUserID(), maps);
    }

    protected void fireEvents(IContext ctx, IThingID destContainerId, IThingID destItemId, IBasicMechanics bm)
            throws PortalException {
        ITraits traits = ctx.getTraits();
        if (traits.hasEvents()) {
            // The event is raised through the destination container's own mechanics, not the
            // source item's, because it reports a child added to that container.
            IContainerMechanics cm = (IContainerMechanics) getMechanics(destContainerId);
            cm.fireAddChildEvent(destContainerId, ctx.getUserID(),
                    512, destItemId);
        }
    }

}
