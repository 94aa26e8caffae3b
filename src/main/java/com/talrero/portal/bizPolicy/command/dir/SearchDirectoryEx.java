/*
 * An OSGi component registered as the command named by COMMAND_NAME that runs a paged directory
 * search and returns the matching principals. handle unpacks the service ID, type, query string
 * and paging cookie from the bean and calls searchDirectoryEx. That method resolves the mechanics
 * by service ID, checks access when the traits ask for it, creates a default paging cookie if none
 * was given, runs the paged search and calls fireEvents. A PortalException from any step is
 * rethrown as a BizException tagged with the command name.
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
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = {
                "name:String=" + SearchDirectoryEx.COMMAND_NAME,
                "category:String=dir",
                "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class SearchDirectoryEx extends Command
{
    public static final String COMMAND_NAME = "searchDirectoryEx";

    @Override
    @Activate
    protected void activate(Map<String, Object> config)	throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    public static class SearchDirectoryExBean
    extends CommandBean
    {
		private static final long serialVersionUID = -2632177774172750027L;
		
		protected IThingID m_dirServiceID;
        protected int m_type;
        protected String m_queryString;
        /**
         * May be left null by the caller; searchDirectoryEx then builds a default cookie rather
         * than failing.
         */
        protected IPagingCookie m_pagingCookie;

        public IThingID getDirServiceID()
        {
            return m_dirServiceID;
        }

        public void setDirServiceID( IThingID dirServiceID )
        {
            m_dirServiceID = dirServiceID;
        }

        public int getType()
        {
            return m_type;
        }

        public void setType( int type )
        {
            m_type = type;
        }

        public String getQueryString()
        {
            return m_queryString;
        }

        public void setQueryString( String queryString )
        {
            m_queryString = queryString;
        }

        public IPagingCookie getPagingCookie()
        {
            return m_pagingCookie;
        }

        public void setPagingCookie( IPagingCookie pagingCookie )
        {
            m_pagingCookie = pagingCookie;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // handle casts to SearchDirectoryExBean, so this name and that cast must stay in step.
        return SearchDirectoryExBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return( IDirPrincipalList.class );
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
    throws BizException
    {
        SearchDirectoryExBean bean = (SearchDirectoryExBean)commandBean;
        // The cookie is passed as received, null included; the null case is handled one level
        // down.
        return searchDirectoryEx( context, bean.getDirServiceID(), bean.getType(), bean.getQueryString(), bean.getPagingCookie() );
    }

    public IDirPrincipalList searchDirectoryEx(IContext context, IThingID dirServiceID, int type, String queryString, IPagingCookie pagingCookie)
    throws BizException
    {
        try
        {
            IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics( dirServiceID );
            // The access check runs before the cookie is created, so a denied caller never gets a
            // cookie for the service.
            checkAccess( context, mechanics, dirServiceID );
            if (pagingCookie == null)
            {
                // The default cookie is bound to this service and the current user, in ascending
                // order, with null and zero for the other arguments.
                pagingCookie = mechanics.createPagingCookie( dirServiceID, context.getUserID(), null, 0, 0, "ascending", null );
            }
            // Whether supplied or just created, the cookie goes to the four-argument search
            // overload, so this command never runs an unpaged search.
            IDirPrincipalList dirPrincipalList = _searchDirectoryEx( context, mechanics, dirServiceID, type, queryString, pagingCookie );
            fireEvents( context, mechanics, dirPrincipalList );
            return( dirPrincipalList );
        }
        catch (PortalException e)
        {
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected void checkAccess(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID)
    throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
        {
            // Same per-service check as SearchDirectory, made for the current user.
            mechanics.checkAccess( context.getUserID(), dirServiceID );
        }
    }

    protected IDirPrincipalList _searchDirectoryEx(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID, int type, String queryString, IPagingCookie pagingCookie)
    throws PortalException
    {
        // Type and query string reach the mechanics unchanged, together with the cookie.
        return( mechanics.search( dirServiceID, type, queryString, pagingCookie ) );
    }

    protected void fireEvents(IContext context, IDirServiceMechanics mechanics, IDirPrincipalList dirPrincipalList)
    throws PortalException
    {
        ITraits traits = context.getTraits();
        // The traits are read but nothing is fired; a subclass can override this protected method
        // to add events.
        if ( traits.hasEvents() )
        {
        	// no event is fired for a directory search
        }
    }
}
