package com.talrero.portal.bizPolicy.command.alias;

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
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <p>
 * Command to look up an alias by its key.
 */
@Component(service = ICommand.class, property = { "name:String=lookupAlias2", "category:String=alias",
        "securityRealm:String=securityrealm.command.restricted" }, immediate = true)
public class LookupAlias2 extends BaseAliasCommand {

    // Passed into every BizException this command raises.
    public static final String COMMAND_NAME = "lookupAlias2";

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

    // Typed bean whose only field is a String key, so lookups by IURI cannot go through it.
    public static class LookupAlias2Bean extends CommandBean {
        private static final long serialVersionUID = 5733912885634201820L;

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(final String key) {
            this.key = key;
        }

    }

    @Override
    protected String getCommandBeanClassName() {
        return LookupAlias2Bean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return IAliasValue.class;
    }

    @Override
    public Object handle(final IContext ctx, final ICommandBean bean) throws BizException {

        final LookupAlias2.LookupAlias2Bean aliasBean = (LookupAlias2.LookupAlias2Bean) bean;
        // A null key from the bean fails with a BizException in lookupAlias.
        return lookupAlias(ctx, aliasBean.getKey());
    }

    /**
     * <p>
     * Retrieves the alias mapped to a given key.
     * 
     * 
     * @param ctx
     *            IContext
     * @param key
     *            String
     * @return IAliasValue
     * 
     * @throws BizException
     *             Processing Failure
     */
    public IAliasValue lookupAlias(final IContext ctx, final String key) throws BizException {

        // Sanity check
        if (key == null) {
            // Only null is refused; an empty key is still passed to the mechanics.
            throw new BizException(BizPolicy.class, "POP.002.0010", COMMAND_NAME);
        }

        // checkAccess runs first, so an override can stop the lookup before it happens. Any
        // PortalException becomes a BizException tagged with COMMAND_NAME.
        try {
            final IAliasMechanics aliasMechanics = getAliasMechanics();
            checkAccess(ctx, key, aliasMechanics);
            final IAliasValue aliasValue = lookupAlias(ctx, key, aliasMechanics);
            fireEvents(ctx, aliasValue, aliasMechanics);
            return aliasValue;
        } catch (final PortalException e) {
            throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * <p>
     * Check access rights. No checks are performed for key lookups.
     * 
     * @param ctx
     *            IContext
     * @param key
     *            String
     * @param aliasMechanics
     *            IAliasMechanics
     * @throws PortalException
     *             pe
     * @throws PortalAccessException
     *             PortalAccessException
     */
    protected void checkAccess(final IContext ctx, final String key, final IAliasMechanics aliasMechanics) throws PortalException,
            PortalAccessException {
    }

    /**
     * <p>
     * Retrieves the alias mapped to a given key.
     * 
     * 
     * @param ctx
     *            IContext
     * @param key
     *            String
     * @param aliasMechanics
     *            IAliasMechanics
     * @return IAliasValue
     * 
     * @throws BizException
     *             Processing Failure
     */
    protected IAliasValue lookupAlias(final IContext ctx, final String key, final IAliasMechanics aliasMechanics) throws BizException {
        // Whatever the mechanics return, null included, goes straight back to the caller.
        return aliasMechanics.lookupAlias(key);
    }

    /**
     * <p>
     * Fires the appropriate events, if requested.
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param aliasMechanics
     *            IAliasMechanics
     * @throws PortalException
     *             Processing Failure
     */
    protected void fireEvents(final IContext ctx, final Object key, final IAliasMechanics aliasMechanics) throws PortalException {

        final ITraits traits = ctx.getTraits();
        if (traits.hasEvents()) {
        }

    }

}
