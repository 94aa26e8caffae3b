package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <p>
 * Command to create a new alias.
 */
@Component(service = ICommand.class, property = { "name:String=createAlias", "category:String=alias",
        "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate = true)
public class CreateAlias extends BaseAliasCommand {

    // Passed into every BizException this command raises, including those from CreateTopicSpace.
    public static final String CREATE_ALIAS = "createAlias";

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

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName() {
        return AliasBean.class.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType() {
        return void.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
     */
    @Override
    public Object handle(final IContext ctx, final ICommandBean bean) throws BizException {
        // The bean's source is used as the key; its m_key field is ignored here.
        final AliasBean aliasBean = (AliasBean) bean;
        // Object key, Object target, String params, boolean isSystem
        createAlias(ctx, aliasBean.getSource(), aliasBean.getTarget(), aliasBean.getParams(), aliasBean.isSystem());
        // The command has no result; getReturnType reports void.
        return null;
    }

    /**
     * <p>
     * Creates an alias between key and target.
     * 
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param target
     *            Object
     * @param params
     *            String
     * @param isSystem
     *            boolean
     * 
     * @throws BizException
     *             Processing Failure
     */
    public void createAlias(final IContext ctx, final Object key, final Object target, final String params, final boolean isSystem)
            throws BizException {

        // Sanity check
        if (key == null || target == null) {
            // A null argument is rejected here, before any mechanics lookup or access check.
            throw new BizException(BizPolicy.class, "POP.002.0009", CREATE_ALIAS);
        }

        // Access is checked before the alias is written, and events fire only after a successful
        // create. Any PortalException, an access denial included, is rethrown as a BizException
        // tagged with the command name.
        try {
            final IAliasMechanics aliasMechanics = getAliasMechanics();
            checkAccess(ctx, key, aliasMechanics);
            // A target that names a thing is kept as its thing ID, as the other alias writers keep it
            // and its readers (acquireURI cast to IThingID) expect it; other strings stay strings.
            final IURI thing = target instanceof String ? PortalSystem.getPortalSystem().acquireURI((String) target) : null;
            createAlias(ctx, key, thing instanceof IThingID ? thing : target, params, isSystem, aliasMechanics);
            fireEvents(ctx, key, target, isSystem, aliasMechanics);
        } catch (final PortalException e) {
            throw new BizException(e, CREATE_ALIAS);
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
            // String keys are checked by name for the user. IThingID keys get a rights check, but
            // only when the context traits request access checks. Keys of other types get neither
            // check.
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
     * 
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param target
     *            Object
     * @param params
     *            String
     * @param isSystem
     *            boolean
     * @param aliasMechanics
     *            IAliasMechanics
     * 
     * @throws BizException
     *             Processing Failure
     */
    protected void createAlias(final IContext ctx, final Object key, final Object target, final String params, final boolean isSystem,
            final IAliasMechanics aliasMechanics) throws BizException {

        // Sanity check
        if (key == null || target == null) {
            // Repeated here so callers of this protected helper also get a BizException; this one
            // carries a different message code.
            throw new BizException(BizPolicy.class, "POP.002.0010", CREATE_ALIAS);
        }
        // Uses toString(), so an IURI whose string form is empty is rejected just like an empty
        // String.
        if (StringTools.isEmpty(key.toString()) || StringTools.isEmpty(target.toString())) {
            throw new BizException(BizPolicy.class, "POP.002.0010", CREATE_ALIAS);
        }

        // Create alias
        if (key instanceof String) {
            if (target instanceof String) {
                aliasMechanics.createAlias((String) key, (String) target, params, isSystem);
            } else if (target instanceof IURI) {
                aliasMechanics.createAlias((String) key, (IURI) target, params, isSystem);
            }
        } else if (key instanceof IURI) {
            if (target instanceof String) {
                aliasMechanics.createAlias((IURI) key, (String) target, params, isSystem);
            } else if (target instanceof IURI) {
                aliasMechanics.createAlias((IURI) key, (IURI) target, params, isSystem);
            }
        }

    }

    /**
     * <p>
     * Fires the appropriate events, if requested.
     * 
     * @param ctx
     *            IContext
     * @param key
     *            Object
     * @param value
     *            Object
     * @param isSystem
     *            boolean
     * @param aliasMechanics
     *            IAliasMechanics
     * @throws PortalException
     *             Processing Failure
     */
    protected void fireEvents(final IContext ctx, final Object key, final Object value, final boolean isSystem,
            final IAliasMechanics aliasMechanics) throws PortalException {

        // Events are raised only when the traits request them; key and target are passed on with
        // their original types.
        final ITraits traits = ctx.getTraits();
        if (traits.hasEvents()) {
            aliasMechanics.fireAliasCreateEvent(ctx.getUserID(), key, value, isSystem);
        }
    }

}
