/*
 * Puts a resource on the current context's clipboard through the mechanics' cut operation, with
 * its container and a reference flag. cutToClipboard picks the clipboard mechanics from the
 * resource URI, then runs checkAccess, checkWorkflow, the protected cut step and fireEvents in
 * that order, so an access failure stops before the clipboard changes. PortalExceptions reach
 * callers as a BizException named cutToClipboard.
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
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Cuts an ThingID for later Paste operation in clipboard.
 */
@Component(
        service = {ICommand.class},
        property = {
                "name:String=" + CutToClipboard.CUT_TO_CLIPBOARD,
                "category:String=clipboard",
                "securityRealm:String=securityrealm.command.restricted"},
        immediate = true
)
public class CutToClipboard extends Command {

    public static final String CUT_TO_CLIPBOARD = "cutToClipboard";

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    protected String getCommandBeanClassName() {
        // handle casts to this type, so the bean passed in must be a CutToClipboardBean.
        return CutToClipboardBean.class.getName();
    }

    public Class<?> getReturnType() {
        return Void.TYPE;
    }

    public Object handle(IContext ctx, ICommandBean bean)
            throws BizException {
        CutToClipboardBean clipboardBean = (CutToClipboardBean) bean;
        this.cutToClipboard(ctx, clipboardBean.getResourceURI(), clipboardBean
                .getContainerURI(), clipboardBean.getReference());
        return null;
    }

    public void cutToClipboard(IContext ctx, IURI resourceURI,
                               IURI containerURI, boolean isReference)
            throws BizException {
        try {

            // The mechanics is chosen by the resource URI, though held as containerMechanics; it
            // must implement IClipboardMechanics or the cast fails.
            IClipboardMechanics containerMechanics = (IClipboardMechanics) getMechanics(resourceURI);
            this.checkAccess(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
            // Returns early only when an override of checkWorkflow returns false; this class
            // always returns true.
            if (!checkWorkflow(ctx, containerURI, resourceURI, isReference,
                    containerMechanics))
                return;
            this.cutToClipboard(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
            this.fireEvents(ctx, containerURI, resourceURI, isReference,
                    containerMechanics);
        } catch (PortalException e) {
            throw new BizException(e, CUT_TO_CLIPBOARD);
        }
    }

    protected void checkAccess(IContext ctx, IURI containerID,
                               IURI resourceID, boolean isReference,
                               IClipboardMechanics clipboardMechanics) throws PortalException,
            PortalAccessException {
        ITraits traits = ctx.getTraits();
        // Unlike CopyToClipboard, no property-update check is made on the resource; the mechanics'
        // cut check is the only access test, and it runs only when access traits are on.
        if (traits.hasAccess()) {
            clipboardMechanics.checkCutToClipboard(resourceID, ctx.getUserID(),
                    containerID, isReference);
        }
    }

    protected boolean checkWorkflow(IContext ctx, IURI containerID,
                                    IURI resourceID, boolean isReference,
                                    IClipboardMechanics containerMechanics) throws PortalException {
        ITraits traits = ctx.getTraits();
        if (traits.hasWorkflow()) {

        }
        // Every path returns true here, so workflow never stops the cut.
        return true;
    }

    protected void cutToClipboard(IContext ctx, IURI containerID,
                                  IURI resourceID, boolean isReference,
                                  IClipboardMechanics clipboardMechanics) throws PortalException {
        // The clipboard is obtained per context from ClipboardFactory.
        IClipboard clipboard = ClipboardFactory
                .getClipboard(ctx);
        // The resource is passed before the container, the reverse of this method's parameter
        // order.
        clipboardMechanics.cutToClipboard(clipboard, resourceID, containerID,
                isReference);
    }

    protected void fireEvents(IContext ctx, IURI containerID, IURI resourceID,
                              boolean isReference, IClipboardMechanics clipboardMechanics)
            throws PortalException {
        ITraits traits = ctx.getTraits();
        // Reads the traits, but the hasEvents branch holds no statements, so no event fires from
        // this class.
        if (traits.hasEvents()) {

        }
    }
}
