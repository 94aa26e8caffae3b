/*
 * Registers an OSGi ICommand named "listRoles" under the directory command security realm. It
 * returns the IDs of all roles the directory mechanics report. handle discards its bean and calls
 * listRoles. listRoles resolves the "directorysystem" mechanics, obtains the list from _listRoles,
 * hands it to fireEvents and returns it. A PortalException from any of these steps becomes a
 * BizException carrying COMMAND_NAME.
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
 * This will list all available roles in all role stores.
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ ListRoles.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class ListRoles extends Command
{
    // Shared by the component's name property and the BizException tag.
    public static final String COMMAND_NAME = "listRoles";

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
        // There is no bean type, so whatever bean handle receives goes unused.
        return null;
    }

    @Override public Class<?> getReturnType()
    {
        // Declares the IThingIDList that listRoles hands back.
        return IThingIDList.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // The context is the only input, and even _listRoles does not read it.
        return listRoles( context );
    }

    public IThingIDList listRoles ( IContext context )
        throws BizException
    {
        try
        {
            // A fresh by-name lookup on every invocation. It is cast to IDirSystemMechanics, so a
            // mismatched entry fails with ClassCastException rather than a BizException.
            IDirSystemMechanics mech =
                (IDirSystemMechanics)getMechanics( "directorysystem" );
            IThingIDList result = _listRoles( context, mech );
            // fireEvents sees the completed result and is reached only if _listRoles did not
            // throw.
            fireEvents( context, mech, result );
            return result;
        }

        catch ( PortalException e )
        {
            // Wraps failures from resolving the mechanics, listing the roles or firing events.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected IThingIDList _listRoles ( IContext context,
      IDirSystemMechanics mech )
        throws PortalException
    {
        // Takes no user ID, unlike the call in ListRoleProviders, so the returned list does not
        // vary with the caller.
        return mech.listRoles();
    }

    protected void fireEvents ( IContext context, IDirSystemMechanics mech,
      IThingIDList result )
        throws PortalException
    {
        // Whether events apply is decided from the context's traits on each call.
        ITraits traits = context.getTraits();
        if ( traits.hasEvents() )
        {

        }
    }
}
