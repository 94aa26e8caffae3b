/*
 * Registers an OSGi ICommand named "listRoleProviders" in the dir category under the public
 * command security realm. It returns the IDs of role providers for the calling user. handle
 * ignores its bean and delegates to listRoleProviders. That method fetches the "directorysystem"
 * mechanics by name, asks them for the providers via _listRoleProviders, passes the result to
 * fireEvents, then returns it. Any PortalException raised along the way is rethrown as a
 * BizException tagged with COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This will list the role providers, i.e. directories which have roles.
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ ListRoleProviders.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.public"
        },
        immediate = true
)
public class ListRoleProviders extends Command
{
    // Used in the @Component name property and as the tag on every BizException this command
    // throws, so the two always agree.
    public static final String COMMAND_NAME = "listRoleProviders";        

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

    @Override
    protected String getCommandBeanClassName()
    {
        // No bean class is named, and handle never reads the commandBean argument it receives.
        return null;
    }

    @Override public Class<?> getReturnType()
    {
        // Matches the IThingIDList that listRoleProviders returns through handle.
        return IThingIDList.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // Only the context is needed, because the user whose providers are listed is taken from
        // it.
        return listRoleProviders( context );
    }

    public IThingIDList listRoleProviders ( IContext context )
        throws BizException
    {
        try
        {
            // The mechanics are looked up by name on each call, not held in a field. The cast
            // requires the "directorysystem" entry to implement IDirSystemMechanics, and a
            // ClassCastException is not caught by the PortalException handler below.
            IDirSystemMechanics mech =
                (IDirSystemMechanics)getMechanics( "directorysystem" );
            IThingIDList result = _listRoleProviders( context, mech );
            // Runs only after the listing succeeds, so a failed lookup fires no events.
            fireEvents( context, mech, result );
            return result;
        }

        catch ( PortalException e )
        {
            // Covers failures from the mechanics lookup, the listing and fireEvents alike.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected IThingIDList _listRoleProviders ( IContext context,
      IDirSystemMechanics mech )
        throws PortalException
    {
        // Passes the caller's user ID, so the list depends on who is asking, unlike ListRoles,
        // which passes nothing.
        return mech.listRoleProviders( context.getUserID() );
    }

    protected void fireEvents ( IContext context, IDirSystemMechanics mech,
      IThingIDList result )
        throws PortalException
    {
        // Traits are read from the context on every call. The method is protected and receives
        // mech and result, so a subclass can override it.
        ITraits traits = context.getTraits();
        if ( traits.hasEvents() )
        {

        }
    }
}
