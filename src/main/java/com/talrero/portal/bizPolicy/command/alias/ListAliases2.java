/*
 * Registers listAliases2, which returns the names of the alias keys that point at a given target
 * URI; its component property limits result serializers to json. The public listAliases rejects a
 * null target, fetches the alias mechanics, checks access on the target when it is a thing ID, and
 * then turns the keys returned by the mechanics into a string array. A PortalException from any of
 * these steps reaches the caller as a BizException tagged listAliases2.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <p>
 * Command to list aliases of a ThingID.
 */
@Component(service = ICommand.class, property = { "name:String=listAliases2", "category:String=alias",
        "securityRealm:String=securityrealm.command.restricted", "allowedResultSerializers:String=json" }, immediate = true)
public class ListAliases2 extends BaseAliasCommand {

    public static final String COMMAND_NAME = "listAliases2";

    @Activate
    @Override
    protected void activate(final Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    // Request bean that holds only the target URI; getCommandBeanClassName names it as the
    // command's bean type.
    public static class ListAliases2Bean extends CommandBean {
        private static final long serialVersionUID = -5796435775024960377L;

        private IURI target;

        public IURI getTarget() {
            return target;
        }

        public void setTarget(final IURI target) {
            this.target = target;
        }
    }

    @Override
    protected String getCommandBeanClassName() {
        return ListAliases2Bean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        // Declares a String array result, matching what listAliases returns; an empty array means
        // the target has no aliases.
        return String[].class;
    }

    @Override
    public Object handle(final IContext ctx, final ICommandBean bean) throws BizException {
        // Any other bean type fails this cast with a ClassCastException.
        final ListAliases2.ListAliases2Bean aliasBean = (ListAliases2.ListAliases2Bean) bean;
        return listAliases(ctx, aliasBean.getTarget());
    }

    /**
     * <p>
     * Retrieves a list of aliases for the given target.
     * 
     * 
     * @param ctx
     *            IContext
     * @param target
     *            IURI
     * @return String[] Alias names
     * 
     * @throws BizException
     *             Processing Failure
     */
    public String[] listAliases(final IContext ctx, final IURI target) throws BizException {

        // A null target is refused before any mechanics or access lookup is made.
        if (target == null) {
            throw new BizException(BizPolicy.class, "POP.002.0010", COMMAND_NAME);
        }

        try {
            final IAliasMechanics aliasMechanics = getAliasMechanics();
            // Access is checked before the lookup, so a call that fails the check returns no alias
            // names at all.
            checkAccess(ctx, target);
            final String[] aliasValues = listAliases(ctx, target, aliasMechanics);
            fireEvents(ctx, aliasValues, aliasMechanics);
            return aliasValues;
        } catch (final PortalException e) {
            throw new BizException(e, COMMAND_NAME);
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
     * @param target
     *            IURI
     * @throws PortalException
     *             pe
     * @throws PortalAccessException
     *             PortalAccessException
     */
    protected void checkAccess(final IContext ctx, final IURI target) throws PortalException, PortalAccessException {

        final ITraits traits = ctx.getTraits();
        // The check is skipped when the context's traits turn access checks off, and also for
        // targets that are plain URIs rather than thing IDs.
        if (traits.hasAccess() && target instanceof IThingID) {
            // The access mechanics are looked up by the target itself rather than by a fixed name,
            // and the result is cast to IAccessMechanics.
            final IAccessMechanics accessMechanics = (IAccessMechanics) getMechanics(target);
            accessMechanics.checkAccessEx((IThingID) target, ctx.getUserID(), new RightSet(new int[] { 0 }));
        }

    }

    /**
     * <p>
     * Retrieves a list of aliases for the given target.
     * 
     * 
     * @param ctx
     *            IContext
     * @param target
     *            IURI
     * @param aliasMechanics
     *            IAliasMechanics
     * @return String[]
     * 
     * @throws BizException
     *             Processing Failure
     */
    protected String[] listAliases(final IContext ctx, final IURI target, final IAliasMechanics aliasMechanics) throws BizException {

        final Collection<IAliasKey> results = aliasMechanics.lookupAliasKeys(target);
        // A null collection from the mechanics is treated as having no aliases, so the caller gets
        // an empty array instead of null.
        if (results == null) {
            return new String[0];
        }

        final List<String> list = new ArrayList<String>();
        // Names are copied in the collection's iteration order; two keys with the same name give
        // two entries, because nothing removes duplicates.
        for (final Iterator<IAliasKey> it = results.iterator(); it.hasNext();) {
            final IAliasKey key = it.next();
            list.add(key.getKeyName());
        }

        // Return
        return list.toArray(new String[list.size()]);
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
