/*
 * An OSGi component registered as the command named by COMMAND_NAME that searches a directory
 * service with a structured search query instead of a plain string. The bean can receive the query
 * as a "searchQueryJson" property, a JSON text or a map, which convertPropertyValue turns into an
 * ISearchQuery built by the "searchandfilterfactory" mechanics. handle then passes service ID,
 * type and query to searchDirectoryRefined, which resolves the mechanics, checks access when the
 * traits ask for it, searches and calls fireEvents. A PortalException in that path is rethrown as
 * a BizException, and the command reports itself as not web-service enabled.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.common.search.mechanics.ISearchAndFilterFactoryMechanics;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = {
                "name:String=" + SearchDirectoryRefined.COMMAND_NAME,
                "category:String=dir",
                "securityRealm:String=securityrealm.command.directory"
        },
        immediate = true
)

public class SearchDirectoryRefined extends Command
{
    public static final String COMMAND_NAME = "searchDirectoryRefined";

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

   

	public static class SearchDirectoryRefinedBean
    extends CommandBean
    {
		private static final long serialVersionUID = -2666852616789776602L;
		
		protected IThingID m_dirServiceID;
        protected int m_type;
        /**
         * Filled either directly through setSearchQuery or from the converted "searchQueryJson"
         * value through setSearchQueryJson.
         */
        protected ISearchQuery m_searchQuery;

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

        public ISearchQuery getSearchQuery() 
        {
            return m_searchQuery;
        }

        public void setSearchQuery( ISearchQuery searchQuery )
        {
            m_searchQuery = searchQuery;
        }

        // the query converted from "searchQueryJson" is assigned under that name
        public void setSearchQueryJson( ISearchQuery searchQuery )
        {
            m_searchQuery = searchQuery;
        }
        
        @SuppressWarnings("unchecked")
		@Override
        protected Object convertPropertyValue( final String propertyName, Object propertyValue ) 	throws PortalException
        {
            if ("searchQueryJson".equals( propertyName ))
            {
                Map<String, Object> map = null;
                // A string is read with Jackson as a JSON object into a HashMap; a parse failure
                // is an IOException and is rethrown as a PortalException.
                if ( propertyValue instanceof String )
                {
                    ObjectMapper mapper = new ObjectMapper();
                    TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>()
                    {
                    };
                    try 
                    {
                        map = mapper.readValue((String) propertyValue, typeRef);						
                    } 
                    catch (final IOException e1) 
                    {
                        throw PortalException.reuseOrWrapException(e1);
                    }
                } 
                else if ( propertyValue instanceof Map )
                {
                    Map<String, Object> pm = (Map<String, Object>) propertyValue;
                    map = pm;
                }
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                ISearchAndFilterFactoryMechanics sm;
				try 
				{
					// The factory mechanics are looked up for every conversion; failing to obtain
					// them raises a BizException tagged with this command's name.
					sm = (ISearchAndFilterFactoryMechanics) mm.getMechanics("searchandfilterfactory");
				} 
				catch (PortalException e) {
					throw new BizException( e, COMMAND_NAME );
				}
                ISearchQuery searchQuery;
                if ( map != null )
                {
                    // For {"keywordQuery":"smith","maxResults":50} this yields keyword "smith" and
                    // a limit of 50; maxResults is cast straight to int from the map value.
                    String keywordQuery = (String) map.get("keywordQuery");
                    int maxResults = (int)map.get("maxResults");
                    Object refineQueryFields = map.get("refineQueryFields");
                    IQueryRefine[] refineFields = null;
                    // If refineQueryFields is missing or not a list, refineFields stays null; list
                    // entries that aren't maps are skipped, so
                    // [{"fieldName":"dept","fieldValue":"sales"},"x"] yields one refine for
                    // dept=sales.
                    if ( refineQueryFields instanceof List )
                    {
                        List<IQueryRefine> refineFieldsList = new ArrayList<IQueryRefine>();
                        List<Object> list = (List<Object>) refineQueryFields;
                        for (Object obj : list) 
                        {
                            if ( obj instanceof Map )
                            {
                                Map<String, Object> item = (Map<String, Object>) obj;
                                String  fieldName = (String) item.get("fieldName");
                                String  fieldValue = (String) item.get("fieldValue");
                                refineFieldsList.add( sm.createQueryRefine(fieldName, fieldValue));
                            }
                        }
                        refineFields = refineFieldsList.toArray(new IQueryRefine[refineFieldsList.size()]);
                    }
                    // The third argument is always null and the last always false, both here and
                    // in the default query.
                    searchQuery = sm.createSearchQuery( keywordQuery, refineFields, null, maxResults, false);
                }
                else
                {
                    // default searchQuery: empty keyword query, at most 200 results
                    searchQuery = sm.createSearchQuery( "", null, null, 200, false);
                }
                // The built query is the converted property value, which is then stored through
                // setSearchQueryJson.
                return searchQuery;
            }

            return super.convertPropertyValue( propertyName, propertyValue );
        }
    }



    @Override
    protected String getCommandBeanClassName()
    {
        // handle casts to SearchDirectoryRefinedBean, so this name and that cast must stay in
        // step.
        return SearchDirectoryRefinedBean.class.getName();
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
    	SearchDirectoryRefinedBean bean = (SearchDirectoryRefinedBean)commandBean;
        // getSearchQuery may be null if neither setter was used; it is passed on as is.
        return searchDirectoryRefined( context, bean.getDirServiceID(), bean.getType(), bean.getSearchQuery() );
    }

    public IDirPrincipalList searchDirectoryRefined(IContext context, IThingID dirServiceID, int type, ISearchQuery searchQuery)
    throws BizException
    {
        try
        {
            IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics( dirServiceID );
            // The access check precedes the search, so a denied user never reaches the directory.
            checkAccess( context, mechanics, dirServiceID );
            IDirPrincipalList dirPrincipalList = _searchDirectory( context, mechanics, dirServiceID, type, searchQuery );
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
            // Access is checked per directory service for the current user, independent of the
            // query contents.
            mechanics.checkAccess( context.getUserID(), dirServiceID );
        }
    }

    protected IDirPrincipalList _searchDirectory(IContext context, IDirServiceMechanics mechanics, IThingID dirServiceID, int type, ISearchQuery searchQuery)
    throws PortalException
    {
        // Uses the mechanics' search overload that takes an ISearchQuery, with the type passed
        // unchanged.
        return( mechanics.search( dirServiceID, type, searchQuery ) );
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

	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}

}
