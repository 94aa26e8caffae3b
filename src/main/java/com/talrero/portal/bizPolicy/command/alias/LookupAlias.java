package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.cache.impl.AliasValue;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <p>
 * Command to look up an alias.
 */
@Component(service = ICommand.class, property = { "name:String=lookupAlias", "category:String=alias",
        "securityRealm:String=securityrealm.command.restricted" }, immediate = true)
public class LookupAlias extends BaseAliasCommand {

    // Passed into every BizException this command raises, including those from LookupTopicSpace.
    public static final String LOOKUP_ALIAS = "lookupAlias";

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

    @Override
    protected String getCommandBeanClassName() {
        return AliasBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return AliasValue.class;
    }

    @Override
    public Object handle(final IContext ctx, final ICommandBean bean) throws BizException {

        final AliasBean aliasBean = (AliasBean) bean;
        // The lookup uses the bean's key field, not its source, so a String key is always passed
        // from here.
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
     *            Object
     * @return IAliasValue
     * 
     * @throws BizException
     *             Processing Failure
     */
    public IAliasValue lookupAlias(final IContext ctx, final Object key) throws BizException {

        // Sanity check
        if (key == null) {
            // A null key is refused before the mechanics are looked up.
            throw new BizException(BizPolicy.class, "POP.002.0010", LOOKUP_ALIAS);
        }

        // Access is checked before the lookup. Any PortalException is rethrown as a BizException
        // tagged with LOOKUP_ALIAS. The returned value may be null.
        try {
            final IAliasMechanics aliasMechanics = getAliasMechanics();
            checkAccess(ctx, key, aliasMechanics);
            final IAliasValue aliasValue = lookupAlias(ctx, key, aliasMechanics);
            fireEvents(ctx, aliasValue, aliasMechanics);
            return aliasValue;
        } catch (final PortalException e) {
            throw new BizException(e, LOOKUP_ALIAS);
        }
    }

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

        // Check access rights
        final ITraits traits = ctx.getTraits();
        // Rights are checked only for IThingID keys, and only when the traits request it. String
        // keys are looked up without a check.
        if (traits.hasAccess() && key instanceof IThingID) {
            final IThingID thingID = (IThingID) key;
            // Access mechanics are fetched by name here, separately from the alias mechanics
            // passed in.
            final IAccessMechanics accessMechanics = (IAccessMechanics) getMechanics("access");
            accessMechanics.checkAccessEx(thingID, ctx.getUserID(), new RightSet(new int[] { 0 }));
        }

    }

    /**
     * <p>
     * Retrieves the alias mapped to a given key.
     * 
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param aliasMechanics
     *            IAliasMechanics
     * @return IAliasValue
     * 
     * @throws BizException
     *             Processing Failure
     */
    protected IAliasValue lookupAlias(final IContext ctx, final Object key, final IAliasMechanics aliasMechanics) throws BizException {
        // Retrieve the alias from the alias mechanics based on the subtype...
        if (key instanceof String) {
            // Dispatches on the key's runtime type. Keys that are neither String nor IURI yield
            // null rather than an error.
            return aliasMechanics.lookupAlias((String) key);
        } else if (key instanceof IURI) {
            return aliasMechanics.lookupAlias((IURI) key);
        }

        return null;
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
