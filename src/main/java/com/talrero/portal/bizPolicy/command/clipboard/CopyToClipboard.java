/*
 * Places a resource on the current context's clipboard as a copy, with its container and a
 * reference flag. copyToClipboard picks the clipboard mechanics from the resource URI, then calls
 * checkAccess, checkWorkflow, the protected copy step and fireEvents in that order, so a failed
 * access check leaves the clipboard untouched. Any PortalException from these steps reaches
 * callers as a BizException named copyToClipboard.
 */
package com.talrero.portal.bizPolicy.command.clipboard;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.clipboard.impl.ClipboardFactory;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Copy resource to clipboard.
 */
@Component(
        service = {ICommand.class},
        property = {
                "name:String=" + CopyToClipboard.COPY_TO_CLIPBOARD,
                "category:String=clipboard",
                "securityRealm:String=securityrealm.command.restricted"},
        immediate = true
)
public class CopyToClipboard extends Command {

    public static final String COPY_TO_CLIPBOARD = "copyToClipboard";

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    protected String getCommandBeanClassName() {
        // handle casts to this type, so the bean passed in must be a CopyToClipboardBean.
        return CopyToClipboardBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return Void.TYPE;
    }

    @Override
    public Object handle(IContext ctx, ICommandBean bean) throws BizException {
        CopyToClipboardBean clipboardBean = (CopyToClipboardBean) bean;
        this.copyToClipboard(ctx, clipboardBean.getResourceURI(), clipboardBean
                .getContainerURI(), clipboardBean.getReference());
        return null;
    }

    public void copyToClipboard(IContext ctx, IURI resourceURI,
                                IURI containerURI, boolean isReference)
            throws BizException {
        try {
            // The mechanics is looked up by the resource URI, not the container URI, and must
            // implement IClipboardMechanics or the cast fails.
            IClipboardMechanics containerMechanics = (IClipboardMechanics) getMechanics(resourceURI);
            this.checkAccess(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
            // checkWorkflow returns true in this class, so the early return happens only when an
            // override returns false.
            if (!checkWorkflow(ctx, containerURI, resourceURI, isReference,
                    containerMechanics))
                return;
            this.copyToClipboard(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
            this.fireEvents(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
        } catch (PortalException e) {
            throw new BizException(e, COPY_TO_CLIPBOARD);
        }
    }

    protected void checkAccess(IContext ctx, IURI containerID,
                               IURI resourceID, boolean isReference,
                               IClipboardMechanics clipboardMechanics) throws PortalException,
            PortalAccessException {
        ITraits traits = ctx.getTraits();
        // Checks run only when the context's traits enable access checking; otherwise the copy
        // proceeds without them.
        if (traits.hasAccess()) {
            IMechanics childMechanics = getMechanics(resourceID);
            // Only a resource whose own mechanics is IBasicMechanics needs property-update rights;
            // the URI is then cast to IThingID, so it must be one.
            if (childMechanics instanceof IBasicMechanics) {
                if (!((IBasicMechanics) childMechanics).canUpdateProperties(
                        (IThingID) resourceID, ctx.getUserID())) {
                    // The access exception names the current user and the resource that failed the
                    // property-update check.
                    throw new PortalAccessException(Mech.class,
                            "POP.003.0164", ctx.getUserID(),
                            (IThingID) resourceID, null);
                }
            }
            // The clipboard mechanics checks the copy last, whether or not the property check ran.
            clipboardMechanics.checkCopyToClipboard(resourceID, ctx.getUserID(),
                    containerID, isReference);
        }
    }

    protected boolean checkWorkflow(IContext ctx, IURI containerID,
                                    IURI resourceID, boolean isReference,
                                    IClipboardMechanics clipboardMechanics) throws PortalException {
        ITraits traits = ctx.getTraits();
        // Any traits value reaches return true, so workflow never blocks the copy here.
        if (traits.hasWorkflow()) {

        }
        return true;
    }

    protected void copyToClipboard(IContext ctx, IURI containerID,
                                   IURI resourceID, boolean isReference,
                                   IClipboardMechanics clipboardMechanics) throws PortalException {
        // The clipboard is obtained per context from ClipboardFactory and handed to the mechanics,
        // which receives the resource with its container and reference flag.
        IClipboard clipboard = ClipboardFactory
                .getClipboard(ctx);
        // The mechanics takes the resource before the container, the reverse of this method's
        // parameter order.
        clipboardMechanics.copyToClipboard(clipboard, resourceID, containerID,
                isReference);
    }

    protected void fireEvents(IContext ctx, IURI containerID, IURI resourceID,
                              boolean isReference, IClipboardMechanics clipboardMechanics)
            throws PortalException {
        ITraits traits = ctx.getTraits();
        if (traits.hasEvents()) {

        }
    }
}
