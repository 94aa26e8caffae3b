/*
 * Registers an OSGi ICommand named "lookupPrincipalByID" under the directory security realm. It
 * maps a principal ID plus an int type code to an IDirPrincipal. handle casts its bean to
 * LookupPrincipalByIDBean and hands both values to lookupPrincipalByID. That method resolves the
 * "directorysystem" mechanics, delegates to _lookupPrincipalByID, passes the returned principal
 * through fireEvents and returns it. A PortalException in that chain surfaces as a BizException
 * tagged COMMAND_NAME.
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
 * This returns the IDirPrincipal for the given principal ID and object type,
 * if valid.
 *
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ LookupPrincipalByID.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class LookupPrincipalByID extends Command
{
    // Used for the component name property and as the BizException tag.
    public static final String COMMAND_NAME = "lookupPrincipalByID";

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

    // Transports the principal ID and type code from the caller to handle.
    public static class LookupPrincipalByIDBean extends CommandBean
    {
        private static final long serialVersionUID = 7228205438120053388L;

        /**
         * Null when never set; it is forwarded without any null or empty check in this class.
         */
        protected String m_principalID;
        /**
         * An int field defaults to 0, so an unset type reaches the mechanics as 0.
         */
        protected int m_type;

        public String getPrincipalID()
        {
            return m_principalID;
        }

        public void setPrincipalID ( String principalID )
        {
            m_principalID = principalID;
        }

        public int getType()
        {
            return m_type;
        }

        public void setType ( int type )
        {
            m_type = type;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // Must name the class that handle casts to, which is the nested bean.
        return LookupPrincipalByIDBean.class.getName();
    }

    @Override public Class<?> getReturnType()
    {
        // Declares the IDirPrincipal produced by lookupPrincipalByID.
        return IDirPrincipal.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // A bean of any other type throws ClassCastException here, before the try block, so it is
        // not converted to a BizException.
        LookupPrincipalByIDBean bean = (LookupPrincipalByIDBean)commandBean;
        // Passes the ID first and the type code second, matching the order lookupPrincipalByID
        // expects.
        return lookupPrincipalByID( context, bean.getPrincipalID(),
          bean.getType() );
    }

    public IDirPrincipal lookupPrincipalByID ( IContext context,
      String principalID, int type )
        throws BizException
    {
        try
        {
            // Re-fetched by name on every call; the cast fails with an unwrapped
            // ClassCastException if the entry is not IDirSystemMechanics.
            IDirSystemMechanics mech =
                (IDirSystemMechanics)getMechanics( "directorysystem" );
            IDirPrincipal result =
                _lookupPrincipalByID( context, mech, principalID, type );
            // Sees the principal only after the lookup has succeeded.
            fireEvents( context, mech, result );
            return result;
        }

        catch ( PortalException e )
        {
            // Covers PortalException from the mechanics fetch, the ID lookup or fireEvents.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected IDirPrincipal _lookupPrincipalByID ( IContext context,
      IDirSystemMechanics mech, String principalID, int type )
        throws PortalException
    {
        // Only the ID and type code reach the mechanics; the context parameter is not read.
        return mech.lookupPrincipalByID( principalID, type );
    }

    protected void fireEvents ( IContext context, IDirSystemMechanics mech,
      IDirPrincipal result )
        throws PortalException
    {
        // The traits, and so whether events apply, are taken from the context on each call.
        ITraits traits = context.getTraits();
        if ( traits.hasEvents() )
        {

        }
    }
}
