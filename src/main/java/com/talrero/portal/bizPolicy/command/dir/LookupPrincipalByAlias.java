/*
 * Registers an OSGi ICommand named "lookupPrincipalByAlias" under the directory security realm. It
 * resolves one alias string to an IDirPrincipal. The caller fills a LookupPrincipalByAliasBean,
 * and handle casts to that type and forwards its alias to lookupPrincipalByAlias. That method gets
 * the "directorysystem" mechanics, performs the lookup through _lookupPrincipalByAlias, calls
 * fireEvents with the result and returns it. PortalException is rethrown as a BizException tagged
 * with COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This returns the IDirPrincipal for the given principal alias, if valid.
 *
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ LookupPrincipalByAlias.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class LookupPrincipalByAlias extends Command
{
    // Appears in the component's name property and in each BizException raised here.
    public static final String COMMAND_NAME = "lookupPrincipalByAlias";

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // Carries the single input of this command, the alias. Its class name is what
    // getCommandBeanClassName reports.
    public static class LookupPrincipalByAliasBean extends CommandBean
    {
        private static final long serialVersionUID = 5713176624293297803L;

        /**
         * Unset means null, and a null alias is forwarded to the mechanics as is, with no check in
         * this class.
         */
        protected String m_alias;

        public String getAlias()
        {
            return m_alias;
        }

        public void setAlias ( String alias )
        {
            m_alias = alias;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // Names the nested bean so that handle's cast to LookupPrincipalByAliasBean matches what
        // it receives.
        return LookupPrincipalByAliasBean.class.getName();
    }

    @Override public Class<?> getReturnType()
    {
        // Declares the IDirPrincipal that lookupPrincipalByAlias returns.
        return IDirPrincipal.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // The cast requires the bean to be a LookupPrincipalByAliasBean; any other ICommandBean
        // throws ClassCastException before the try block is reached.
        LookupPrincipalByAliasBean bean = (LookupPrincipalByAliasBean)commandBean;
        return lookupPrincipalByAlias( context, bean.getAlias() );
    }

    public IDirPrincipal lookupPrincipalByAlias ( IContext context,
      String alias )
        throws BizException
    {
        try
        {
            // Resolved by name on each call and cast; a non-matching entry throws
            // ClassCastException, which the catch does not handle.
            IDirSystemMechanics mech =
                (IDirSystemMechanics)getMechanics( "directorysystem" );
            IDirPrincipal result =
                _lookupPrincipalByAlias( context, mech, alias );
            // Called with whatever the mechanics returned, before that same value goes back to the
            // caller.
            fireEvents( context, mech, result );
            return result;
        }

        catch ( PortalException e )
        {
            // Any PortalException from the lookup or from fireEvents ends up here.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected IDirPrincipal _lookupPrincipalByAlias ( IContext context,
      IDirSystemMechanics mech, String alias )
        throws PortalException
    {
        // The context is accepted but not read; only the alias reaches the mechanics.
        return mech.lookupPrincipalByAlias( alias );
    }

    protected void fireEvents ( IContext context, IDirSystemMechanics mech,
      IDirPrincipal result )
        throws PortalException
    {
        // The events decision comes from the context's traits, read fresh per invocation.
        ITraits traits = context.getTraits();
        if ( traits.hasEvents() )
        {

        }
    }
}
