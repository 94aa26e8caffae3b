/*
 * Registers an OSGi ICommand named "lookupPrincipalByURI" under the directory security realm. It
 * resolves an IURI to its IDirPrincipal. handle casts its bean to LookupPrincipalByURIBean and
 * gives the URI to lookupPrincipalByURI. That method obtains the "directorysystem" mechanics,
 * performs the lookup through _lookupPrincipalByURI, calls fireEvents with the principal and
 * returns it. PortalException raised in those steps is rethrown as a BizException carrying
 * COMMAND_NAME.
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
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This returns the IDirPrincipal for the given principal URI, if valid.
 *
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ LookupPrincipalByURI.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class LookupPrincipalByURI extends Command
{
    // Supplies the component's name property and the tag for BizException.
    public static final String COMMAND_NAME = "lookupPrincipalByURI";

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

    // Carries the one input, the principal's IURI, for handle to read.
    public static class LookupPrincipalByURIBean extends CommandBean
    {
        private static final long serialVersionUID = -8315278470561795528L;

        /**
         * Null until setPrincipalUri is called, and passed to the mechanics without a check here.
         */
        protected IURI m_principalUri;

        public IURI getPrincipalUri()
        {
            return m_principalUri;
        }

        public void setPrincipalUri ( IURI principalUri )
        {
            m_principalUri = principalUri;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // Names the nested bean, which is the type handle assumes.
        return LookupPrincipalByURIBean.class.getName();
    }

    @Override public Class<?> getReturnType()
    {
        // Declares the IDirPrincipal returned by lookupPrincipalByURI.
        return IDirPrincipal.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // Any other bean type throws ClassCastException before the try block, so the caller sees
        // it unwrapped.
        LookupPrincipalByURIBean bean = (LookupPrincipalByURIBean)commandBean;
        return lookupPrincipalByURI( context, bean.getPrincipalUri() );
    }

    public IDirPrincipal lookupPrincipalByURI ( IContext context,
      IURI principalUri )
        throws BizException
    {
        try
        {
            // Fetched by name per call and cast; a non-matching entry raises ClassCastException,
            // which the catch below does not handle.
            IDirSystemMechanics mech =
                (IDirSystemMechanics)getMechanics( "directorysystem" );
            IDirPrincipal result =
                _lookupPrincipalByURI( context, mech, principalUri );
            // Reached only when the URI lookup returned without throwing.
            fireEvents( context, mech, result );
            return result;
        }

        catch ( PortalException e )
        {
            // Wraps any PortalException from the fetch, the lookup or fireEvents.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected IDirPrincipal _lookupPrincipalByURI ( IContext context,
      IDirSystemMechanics mech, IURI principalUri )
        throws PortalException
    {
        // The mechanics get only the URI; the context passed in is not consulted.
        return mech.lookupPrincipalByURI( principalUri );
    }

    protected void fireEvents ( IContext context, IDirSystemMechanics mech,
      IDirPrincipal result )
        throws PortalException
    {
        // The events decision is drawn from the context's traits on each invocation.
        ITraits traits = context.getTraits();
        if ( traits.hasEvents() )
        {

        }
    }
}
