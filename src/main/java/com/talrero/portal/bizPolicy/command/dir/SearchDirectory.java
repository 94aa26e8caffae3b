/*
 * An OSGi component registered as the command named by COMMAND_NAME that searches one directory
 * service and returns the matching principals. handle unpacks the service ID, search type and
 * query string from the bean and calls searchDirectory. searchDirectory resolves the mechanics for
 * that service ID, checks access when the traits ask for it, runs the search and then calls
 * fireEvents. A PortalException from any step is rethrown as a BizException tagged with the
 * command name.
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
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = {
                "name:String=" + SearchDirectory.COMMAND_NAME,
                "category:String=dir",
                "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)
public class SearchDirectory extends Command
{
    public static final String COMMAND_NAME = "searchDirectory";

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

    public static class SearchDirectoryBean
    extends CommandBean
    {
		private static final long serialVersionUID = -3123437784062185358L;
		
		/**
		 * These three values reach mechanics.search unchanged; the int type gets no range check in
		 * this class.
		 */
		protected IThingID m_dirServiceID;
        protected int m_type;
        protected String m_queryString;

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
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // handle casts to SearchDirectoryBean, so this name and that cast must stay in step.
        return SearchDirectoryBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        // Matches what handle returns, the list produced by mechanics.search.
        return( IDirPrincipalList.class );
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
    throws BizException
    {
        SearchDirectoryBean bean = (SearchDirectoryBean)commandBean;
        return searchDirectory( context, bean.getDirServiceID(), bean.getType(), bean.getQueryString() );
    }

    public IDirPrincipalList searchDirectory(IContext context, IThingID dirServiceID, int type, String queryString)
    throws BizException
    {
        try
        {
            // The mechanics are chosen by the requested service ID, whereas
            // RemovePrincipalFromRole always asks for "directoryservice".
            IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics( dirServiceID );
            // The access check precedes the search, so a denied user never reaches the directory.
            checkAccess( context, mechanics, dirServiceID );
            IDirPrincipalList dirPrincipalList = _searchDirectory( context, mechanics, dirServiceID, type, queryString );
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
            // Access is granted or denied per directory service for the current user, independent
            // of the type or query.
            mechanics.checkAccess( context.getUserID(), dirServiceID );
        }
    }

    protected IDirPrincipalList _searchDirectory(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID, int type, String queryString)
    throws PortalException
    {
        // Null or empty query strings are passed through; how they behave is up to the mechanics.
        return( mechanics.search( dirServiceID, type, queryString ) );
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
