/*
 * Registers as an OSGi command named setAuthScheme, which assigns an authentication scheme string
 * to a thing, optionally recursively. handle unpacks a SetAuthSchemeBean and delegates to
 * setAuthScheme. That method resolves the thing's mechanics, runs the access check, writes the
 * scheme and then fires the change event, in that order. The access check and the event each run
 * only when the context's traits enable them. Any PortalException raised along the way is rethrown
 * as a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Sets the Authentication Scheme for a node.
 */
@Component(service = { ICommand.class }, property = { "name:String=setAuthScheme", "category:String=access", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate = true)
public class SetAuthScheme extends Command {

    // Command name, passed as the tag on every BizException this class throws.
    public static final String SET_AUTHSCHEME = "setAuthScheme"; //$NON-NLS-1$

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
        return SetAuthSchemeBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return void.class;
    }

    // Returns null because the command declares a void return type. The bean must be a
    // SetAuthSchemeBean, as getCommandBeanClassName names, or the cast fails.
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        SetAuthSchemeBean bean = (SetAuthSchemeBean) commandBean;
        setAuthScheme(context, bean.getThingID(), bean.isRecursive(), bean.getAuthScheme());
        return null;
    }

    public void setAuthScheme(IContext context, IThingID thingID, boolean isRecursive, String authScheme) throws BizException {
        try {
            // Assumes the thing's mechanics implement IBasicMechanics. If they do not, a
            // ClassCastException escapes, since the catch below handles only PortalException.
            IBasicMechanics basicMechanics = (IBasicMechanics) this.getMechanics(thingID);
            // Checking before the write means a denied caller leaves the scheme unchanged and
            // fires no event.
            this.checkAccess(context, thingID, isRecursive, basicMechanics);
            _setAuthentication(context, thingID, isRecursive, authScheme, basicMechanics);
            fireEvents(context, thingID, authScheme, isRecursive, basicMechanics);
        }
        catch (PortalException e) {
            throw new BizException(e, SET_AUTHSCHEME);
        }
    }

    protected void checkAccess(IContext context, IThingID thingID, boolean isRecursive, IBasicMechanics basicMechanics)
            throws PortalException, PortalAccessException {

        ITraits traits = context.getTraits();
        // When the traits turn access checking off, the write goes ahead with no per-user check.
        if(traits.hasAccess()) {
            basicMechanics.checkSetAuthentication(thingID, context.getUserID(), isRecursive);
        }
    }

    protected void _setAuthentication(IContext context, IThingID thingID, boolean recursive, String authScheme, IBasicMechanics basicMechanics)
            throws PortalException {
        basicMechanics.setAuthentication(thingID, authScheme, recursive);
    }

    protected void fireEvents(IContext context, IThingID thingID, String authScheme, boolean recursive, IBasicMechanics basicMechanics)
            throws PortalException {

        ITraits traits = context.getTraits();
        // Runs only after the write has succeeded, so a failed write fires no event.
        if(traits.hasEvents()) {
            basicMechanics.fireSetAuthenticationEvent(thingID, context.getUserID(), 512, authScheme, recursive);
        }
    }
}
