/*
 * Registers a command under the name createAlias2 that maps a string key to a URI target. handle
 * unpacks the nested bean and calls the public createAlias. That method rejects null input,
 * fetches the alias mechanics, checks that the caller may use the key, writes the alias and then
 * fires a create event when the context's traits ask for events. The steps run in that order, so
 * nothing is written before the check passes and no event follows a failed write. A
 * PortalException from any of these steps reaches the caller as a BizException.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <p>
 * Command to create a new alias.
 */
@Component(service = ICommand.class, property = { "name:String=createAlias2", "category:String=alias",
        "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate = true)
public class CreateAlias2 extends BaseAliasCommand {

    public static final String COMMAND_NAME = "createAlias2";

    @Activate
    @Override
    protected void activate(final Map<String, Object> props) throws InitializationException {
        super.activate(props);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    // Carries the key, the target URI and the system flag from the request into handle;
    // getCommandBeanClassName names this class as the command's bean type.
    public static class CreateAlias2Bean extends CommandBean {
        private static final long serialVersionUID = 4197611831500007087L;

        private String key;

        private IURI target;

        private boolean isSystem;

        public boolean getIsSystem() {
            return isSystem;
        }

        public void setSystem(final boolean isSystem) {
            this.isSystem = isSystem;
        }

        public String getKey() {
            return key;
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public IURI getTarget() {
            return target;
        }

        public void setTarget(final IURI target) {
            this.target = target;
        }
    }

    @Override
    protected String getCommandBeanClassName() {
        return CreateAlias2Bean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return void.class;
    }

    @Override
    public Object handle(final IContext ctx, final ICommandBean bean) throws BizException {
        // Any bean other than a CreateAlias2Bean fails this cast with a ClassCastException.
        final CreateAlias2Bean aliasBean = (CreateAlias2Bean) bean;
        createAlias(ctx, aliasBean.getKey(), aliasBean.getTarget(), aliasBean.getIsSystem());
        return null;
    }

    // A null key or target is rejected here with message POP.002.0009 before any mechanics are
    // fetched; empty values are caught later by the helper with POP.002.0010.
    public void createAlias(final IContext ctx, final String key, final IURI target, final boolean isSystem) throws BizException {

        // Sanity check
        if (key == null || target == null) {
            throw new BizException(BizPolicy.class, "POP.002.0009", "createAlias");
        }

        try {
            final IAliasMechanics aliasMechanics = getAliasMechanics();
            // The key check runs before the write, so a key that the mechanics refuse for this
            // user leaves the store unchanged.
            checkAccess(ctx, key, aliasMechanics);
            createAlias(ctx, key, target, isSystem, aliasMechanics);
            // Reached only if the write returned normally; the event carries the same key and
            // target that were stored.
            fireEvents(ctx, key, target, isSystem, aliasMechanics);
        } catch (final PortalException e) {
            // Wrapped failures are tagged "createAlias", not COMMAND_NAME, which the protected
            // helper uses for its own errors.
            throw new BizException(e, "createAlias");
        }
    }

    // ===================================================================
    // Helpers
    // ===================================================================

    /**
     * <p>
     * Check access rights.
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param aliasMechanics
     *            IAliasMechanics
     * @throws PortalException
     *             pe
     * @throws PortalAccessException
     *             PortalAccessException
     */
    protected void checkAccess(final IContext ctx, final Object key, final IAliasMechanics aliasMechanics) throws PortalException,
            PortalAccessException {

        // Check key
        if (key instanceof String) {
            // Only String keys reach the key-name check, and the public createAlias always passes
            // one; the check is made for the calling user's ID.
            final String keyName = (String) key;
            aliasMechanics.checkCreateAliasKey(ctx.getUserID(), keyName);
        }

        // Check access rights
        final ITraits traits = ctx.getTraits();
        if (traits.hasAccess() && key instanceof IThingID) {
            aliasMechanics.checkCreateAlias(ctx.getUserID(), (IThingID) key);
        }

    }

    /**
     * <p>
     * Creates an alias between key and target.
     */
    protected void createAlias(final IContext ctx, final String key, final IURI target, final boolean isSystem,
            final IAliasMechanics aliasMechanics) throws BizException {
        // Sanity check
        if (key == null || target == null) {
            throw new BizException(BizPolicy.class, "POP.002.0010", COMMAND_NAME);
        }
        // Beyond null, an empty key or a target whose toString is empty is refused; for example,
        // key "" passes the null check in the public method but fails here.
        if (StringTools.isEmpty(key) || StringTools.isEmpty(target.toString())) {
            throw new BizException(BizPolicy.class, "POP.002.0010", COMMAND_NAME);
        }

        // This three-argument form passes no params string, unlike the Object-typed createAlias
        // that CreateAlias calls.
        aliasMechanics.createAlias(key, target, isSystem);

    }

    /**
     * <p>
     * Fires the appropriate events, if requested.
     * 
     * @param ctx
     *            IContext
     * @param key
     *            String
     * @param value
     *            IURI
     * @param isSystem
     *            boolean
     * @param aliasMechanics
     *            IAliasMechanics
     * @throws PortalException
     *             Processing Failure
     */
    protected void fireEvents(final IContext ctx, final String key, final IURI value, final boolean isSystem,
            final IAliasMechanics aliasMechanics) throws PortalException {

        final ITraits traits = ctx.getTraits();
        // Events are optional per request: when hasEvents is false the alias is still created, but
        // no create event is fired.
        if (traits.hasEvents()) {
            aliasMechanics.fireAliasCreateEvent(ctx.getUserID(), key, value, isSystem);
        }
    }

}
