/*
 * Registers as an OSGi command named setSecurityRealm, which assigns a security realm thing to an
 * item. It also records, for XML import, commands that would restore items' current realms. The
 * setter path rejects null IDs, runs the access check when the traits require it and optionally
 * skips an item already in the requested realm. It then writes through the item's access mechanics
 * and fires the change event. The recording path reads the target from the current import element
 * and prepends executeCommand elements to the output parent, descending through container children
 * when asked.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportRecord;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Sets the security realm for a node.
 */
@Component(service = { ICommand.class }, property = { "name:String=setSecurityRealm", "category:String=access", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate = true)
public class SetSecurityRealm extends Command implements IXMLImportRecord {

    // Named after the runtime class, so subclasses log under their own name.
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // Command name, used as the tag on each BizException thrown by setSecurityRealm.
    public static final String SET_SECURITY_REALM = "setSecurityRealm"; //$NON-NLS-1$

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

    @Override
    protected String getCommandBeanClassName() {
        return SetSecurityRealmBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return void.class;
    }

    // Forwards all five bean values to the full overload. An untouched bean has skipIfSet and
    // disableOverwrite false, so it behaves like the four-argument form.
    @Override
    public Object handle(IContext ctx, ICommandBean commandBean) throws BizException {
        SetSecurityRealmBean setPolicyBean = (SetSecurityRealmBean) commandBean;
        setSecurityRealm(ctx, setPolicyBean.getItemID(), setPolicyBean.getSecurityRealmID(), setPolicyBean.isRecursive(), setPolicyBean.isDisableOverwrite(),
                setPolicyBean.isSkipIfSet());

        return null;
    }

    // Convenience form with disableOverwrite and skipIfSet both false.
    public void setSecurityRealm(IContext ctx, IThingID itemID, IThingID secRealm, boolean recursive) throws BizException {
        setSecurityRealm(ctx, itemID, secRealm, recursive, false, false);
    }

    public void setSecurityRealm(IContext ctx, IThingID itemID, IThingID secRealm, boolean recursive, boolean disableOverwrite) throws BizException {
        setSecurityRealm(ctx, itemID, secRealm, recursive, disableOverwrite, false);
    }

    public void setSecurityRealm(IContext ctx, IThingID itemID, IThingID secRealm, boolean recursive, boolean disableOverwrite, boolean skipIfSet)
            throws BizException {
        try {
            // A null ID raises a NullPointerException, which is not a PortalException and so
            // escapes the catch below unwrapped.
            if(itemID == null || secRealm == null) {
                throw new NullPointerException();
            }
            IAccessMechanics accessMechanics = (IAccessMechanics) this.getMechanics(itemID);
            this.checkAccess(ctx, itemID, secRealm, recursive, accessMechanics);

            // Read only after the access check passes, so a denied caller never reaches the
            // comparison or the write.
            IThingID origSecRealm = accessMechanics.getSecurityRealm(itemID);
            //if skipIfSet is true and the item already has the requested realm, then skip.  Otherwise do the set
            if(skipIfSet && (origSecRealm != null && origSecRealm.equals(secRealm))) {
                // Example: with skipIfSet true, an item already in realm R and a request for R,
                // the method returns here with no write and no event. If the item has no realm
                // (null) or a different one, the set goes ahead.
                return;
            }

            accessMechanics.setSecurityRealm(itemID, secRealm, recursive, disableOverwrite);
            // Fires only after a successful write, and only when the traits enable events.
            this.fireEvents(ctx, itemID, secRealm, recursive, accessMechanics);
        }
        catch (PortalException e) {
            throw new BizException(e, SET_SECURITY_REALM);
        }
    }

    protected void checkAccess(IContext ctx, IThingID itemID, IThingID secRealm, boolean recursive, IAccessMechanics accessMechanics)
            throws PortalException, PortalAccessException {

        ITraits traits = ctx.getTraits();
        if(traits.hasAccess()) {
            accessMechanics.checkSetSecurityRealm(itemID, ctx.getUserID(), secRealm, recursive);
        }
    }

    protected void fireEvents(IContext ctx, IThingID itemID, IThingID secRealm, boolean recursive, IAccessMechanics accessMechanics) throws PortalException {

        ITraits traits = ctx.getTraits();
        if(traits.hasEvents()) {
            accessMechanics.fireSetSecurityRealmEvent(itemID, ctx.getUserID(), secRealm, recursive);
        }
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportRecord#acceptRecord(com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor)
     */
    @Override
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
        if(logger.isDebugEnabled()) {
            logger.debug("recordState called for :" + this.getClass().getSimpleName());
        }

        RecordingContext recordingContext = visitor.getContext();
        Element configElem = recordingContext.getCurrentElement();
        // Any value other than "true" in any letter case, including a missing attribute, records
        // only the named item.
        boolean recursive = "true".equalsIgnoreCase(configElem.getAttribute("recursive"));
        String itemID = configElem.getAttribute("itemID");

        // An empty itemID only logs a warning; nothing is recorded and no exception is thrown.
        if(StringTools.isEmpty(itemID)) {
            logger.warn("item does not exist");
        }
        else {
            IURI itemURI = PortalSystem.getPortalSystem().acquireURI(itemID);
            // Only URIs that resolve to thing IDs are recorded; anything else is logged and
            // skipped.
            if(itemURI instanceof IThingID) {
                recordCurrentSecurityRealm(recordingContext.getOutputParent(), (IThingID) itemURI, recursive);
            }
            else {
                logger.warn("itemID does not resolve to a thingID: " + itemID);
            }
        }
    }

    // Emits restore commands for itemID and, when recursive, for every descendant reached through
    // container mechanics. It goes depth first in listChildren order, writing every entry into the
    // same output parent.
    private void recordCurrentSecurityRealm(Element outputParent, IThingID itemID, boolean recursive) throws PortalException {
        IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechManager.getMechanics(itemID);
        // An item whose mechanics are not IBasicMechanics gets no entry, but its children are
        // still visited below.
        if(mechanics instanceof IBasicMechanics) {
            IBasicMechanics basicMech = (IBasicMechanics) mechanics;
            IThingID securityRealm = basicMech.getSecurityRealm(itemID);
            Element newChild;
            if(securityRealm == null) {
                // no realm set: record a removeSecurityRealm command to restore this state
                newChild = (Element) XMLUtil.createElement(outputParent, "executeCommand");
                newChild.setAttribute("commandName", "removeSecurityRealm");
                // Each recorded command is non-recursive because every descendant gets its own
                // entry.
                newChild.setAttribute("recursive", "false");
                newChild.setAttribute("itemID", itemID.toString());
                // Inserting at the front reverses the recording order. For parent P with children
                // A then B, P is recorded first, then A, then B, so the output reads B, A, P.
                outputParent.insertBefore(newChild, outputParent.getFirstChild());
            }
            else {
                // record a setSecurityRealm command with the current realm
                newChild = (Element) XMLUtil.createElement(outputParent, "executeCommand");
                newChild.setAttribute("commandName", "setSecurityRealm");
                newChild.setAttribute("recursive", "false");
                newChild.setAttribute("itemID", itemID.toString());
                newChild.setAttribute("securityRealmID", securityRealm.toString());
                outputParent.insertBefore(newChild, outputParent.getFirstChild());
            }
        }

        if(recursive) {
            // Mechanics are looked up again here, so container traversal does not depend on the
            // IBasicMechanics check above.
            IMechanics mech = mechManager.getMechanics(itemID);
            if(mech instanceof IContainerMechanics) {
                IContainerMechanics containerMech = (IContainerMechanics) mech;
                IThingIDList listChildren = containerMech.listChildren(itemID);
                for(int i = 0; i < listChildren.size(); i++) {
                    IThingID thingID = listChildren.getThingID(i);
                    recordCurrentSecurityRealm(outputParent, thingID, recursive);
                }
            }
        }
    }
}
