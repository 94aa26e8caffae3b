/*
 * Manages database-backed directory services. Creating or updating one first decides through
 * needValidate whether to check it, then test-runs the configured SQL queries against the
 * configured datasource before handing the change to DirProviderMechanics. validateConfiguration
 * opens one SQL worker, runs validateQuery on seven queries and validateCaseInsensitiveSearch on
 * the user and group ID lookups, then releases the worker. The first failing check throws a
 * PortalException, so nothing is created or updated. The permission checks for creating, deleting
 * and regrouping principals all answer false.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.provider.DirProviderMechanics;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.resources.DbdirsvcResources;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirService;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered under the name and category wm_xt_dbdirsvc as both directory-service mechanics and
 * general mechanics, and created immediately.
 */
@Component(
        property = {"name:String=wm_xt_dbdirsvc", "category:String=wm_xt_dbdirsvc"},
        service = {IDirServiceMechanics.class, IMechanics.class},
        immediate = true
        )
public class DbdirsvcMechanics extends DirProviderMechanics
{
	// Put into every {uid}, {dn} and {query} placeholder when a query is test-run. validateQuery
	// reads only column metadata, so no row has to match this value.
	static final String INVALID = "i_n_v_a_l_i_d"; //$NON-NLS-1$
    // The presence of this key, with any value, makes needValidate return false.
    static final String PROPERTY_SKIP_VALIDATION = "skipValidation";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
	}

    @Deactivate
    protected void deactivate(){
        super.deactivate();
    }

	// Each call returns a new DbDirService bound to the given thing ID.
	protected IDirService newInstance(IThingID thingID) throws PortalException
	{
		return new DbDirService(thingID);
	}
	
	@Override
	public IThingID create(IThingID containerId, IThingID userId, int xtype, Map<String, ? extends Object> properties, Locale locale)
			throws PortalException
	{
		// Checks the caller's full property map and throws before anything is created; the
		// caller's locale is then replaced by the portal system locale.
		validateConfiguration(properties);
		return super.create(containerId, userId, xtype, properties, getGlobalProvider().getPortalSystemLocale());
	}
	
	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale) throws PortalException
	{
		// This first check sees only the incoming changes, so an update that does not itself set
		// serviceEnabled to true is not validated, even when the stored service is enabled.
		if (needValidate(properties))
		{
			// The stored properties overlaid with the changes give the configuration as it will
			// be, so a new searchUsers query is tested with the unchanged datasource; the parent
			// still receives only the changes.
			Map<String, Object> mergedProperties = new HashMap<String, Object>(view(itemId).getProperties());
			mergedProperties.putAll(properties);
			validateConfiguration(mergedProperties);						
		}
		return super.updateProperties(itemId, userId, properties, getGlobalProvider().getPortalSystemLocale());
	}
	
	// Only enabled services are validated; renames and name/description-only updates are not
	protected boolean needValidate(Map properties)
	{
		// The value is turned into text first, so a missing key becomes "null" and counts as
		// disabled, while "TRUE" or Boolean.TRUE count as enabled.
		if (!Boolean.parseBoolean("" + properties.get("serviceEnabled")))
		{
			return false;
		}
		return !properties.containsKey(PROPERTY_SKIP_VALIDATION)
			&& !(properties.containsKey("idname") 
			| (properties.size() == 1 && properties.containsKey("name"))
			| (properties.size() == 2 && properties.containsKey("name") && properties.containsKey("description")));		
	}
	
    protected void validateConfiguration(Map properties) throws PortalException
    {
    	// Checked again because updateProperties passes the merged map, which may differ from the
    	// changes it tested first.
    	if (needValidate(properties))
	    {
    		String datasource = (String)properties.get("datasource");    	
			ISqlWorker worker = null;
			try
			{
				String queryLookupUserByDN = (String)properties.get("lookUserByDN");
				String queryLookupUserByID = (String)properties.get("lookUserByID");
				String queryAuthenticate = (String)properties.get("authenticate");
				String querySearchUsers = (String)properties.get("searchUsers");
				
				String queryLookupGroupByDN = (String)properties.get("lookGroupByDN");
				String queryLookupGroupByID = (String)properties.get("lookGroupByID");
				String querySearchGroups = (String)properties.get("searchGroups");
			
				String attrUserID = (String)properties.get("attributeUserID");
				String attrUserDN = (String)properties.get("attributeUserDN");			
				String attrUserFirstName = (String)properties.get("attributeUserFirstName");
				String attrUserLastName = (String)properties.get("attributeUserLastName");
				
				String attrGroupID = (String)properties.get("attributeGroupID");
				String attrGroupDN = (String)properties.get("attributeGroupDN");
				String attrGroupName = (String)properties.get("attributeGroupName");	
				
				// One worker serves every query below, and the finally block releases it even when
				// a check throws.
				worker = DataManager.createWorker(datasource);
				// Only lookUserByID and authenticate are required; the other five are checked only
				// when they are non-empty. Each listed attribute must come back as a result
				// column, and authenticate needs none.
				validateQuery("lookUserByDN", false, worker, queryLookupUserByDN, new String[]{"\\{uid\\}", "\\{dn\\}"}, new String[]{INVALID, INVALID},
						new String[]{attrUserID, attrUserDN, attrUserFirstName, attrUserLastName});
				validateQuery("lookUserByID", true, worker, queryLookupUserByID, new String[]{"\\{uid\\}"}, new String[]{INVALID},
						new String[]{attrUserID, attrUserDN, attrUserFirstName, attrUserLastName});
				validateQuery("authenticate", true, worker, queryAuthenticate, new String[]{"\\{uid\\}", "\\{dn\\}"}, new String[]{INVALID, INVALID},
						new String[]{});
				validateQuery("searchUsers", false, worker, querySearchUsers, new String[]{"\\{query\\}"}, new String[]{INVALID},
						new String[]{attrUserID});
				validateQuery("lookGroupByDN", false, worker, queryLookupGroupByDN, new String[]{"\\{uid\\}", "\\{dn\\}"}, new String[]{INVALID, INVALID},
						new String[]{attrGroupID, attrGroupDN, attrGroupName});
				validateQuery("lookGroupByID", false, worker, queryLookupGroupByID, new String[]{"\\{uid\\}"}, new String[]{INVALID},
						new String[]{attrGroupID, attrGroupDN, attrGroupName});
				validateQuery("searchGroups", false, worker, querySearchGroups, new String[]{"\\{query\\}"}, new String[]{INVALID},
						new String[]{attrGroupID});	
				// These run after the column checks, so when they run, the ID attribute is already
				// known to be a column of both queries.
				validateCaseInsensitiveSearch("lookUserByID", worker, attrUserID, querySearchUsers, queryLookupUserByID);
				validateCaseInsensitiveSearch("lookGroupByID", worker, attrGroupID, querySearchGroups, queryLookupGroupByID);
			} catch (Exception e)
			{
				// Every failure is wrapped once more here, including the specific PortalExceptions
				// raised by the checks.
				throw new PortalException(e);
			} finally
			{
				if (worker != null)
					worker.release();
				properties = new HashMap(properties);
				properties.put(PROPERTY_SKIP_VALIDATION, "true");
			}    	    	
	    }
    }
    
    // Looks up the first found principal by its ID in the opposite case and expects the same principal back
    protected void validateCaseInsensitiveSearch(String propertyName, ISqlWorker worker,  String attribID, String querySearch, String queryLookup) throws PortalException
    {    	
    	if (StringTools.isEmpty(querySearch) || StringTools.isEmpty(queryLookup))
    	{
    		return;
    	}
    	try
    	{
    		// Searches with an empty {query} and uses only the first principal returned; if the
    		// search returns no rows, the check passes.
    		ResultSet principals = DbDirService.executeQuery(worker, querySearch, new String[]{"\\{query\\}"}, new String[]{""}, 10);
    		if (principals.next())
    		{
    			String uid = principals.getString(attribID);
    			uid = DbDirService.escapeSpecialChars(uid, "\\$");
    			String currentUID;
    			// Flips the case of the whole ID according to its first character: jsmith is
    			// looked up as JSMITH, and JSmith as jsmith. An empty ID makes charAt throw, which
    			// is reported below as a failed search.
    			if (Character.isLowerCase(uid.charAt(0)))
    			{
    				currentUID = uid.toUpperCase();
    			} else
    			{
    				currentUID = uid.toLowerCase();
    			}    			
    	    	// The opposite-case ID fills {uid}, and {query} is emptied in case the lookup
    	    	// query uses it as well.
    	    	principals = DbDirService.executeQuery(worker, queryLookup, new String[]{"\\{query\\}", "\\{uid\\}"}, new String[]{"", currentUID}, 10);
    	    	if (principals.next())
    	    	{
    	    		String checkUid = principals.getString(attribID);
        			checkUid = DbDirService.escapeSpecialChars(checkUid, "\\$");
        			
    	    		// Both IDs went through the same escaping, so this is an exact, case-sensitive
    	    		// comparison: the lookup must return jsmith, not JSMITH, and finding nothing
    	    		// fails the same way.
    	    		if (!uid.equals(checkUid))
    	    		{
    	    			throw new PortalException(DbdirsvcResources.class, "POP.012.0009.wm_xt_dbdirsvc", new Object[]
    	    	            		{DbDirService.localize(propertyName), queryLookup});
    	    		}    			
    	    	} else
    	    	{
    	    		throw new PortalException(DbdirsvcResources.class, "POP.012.0009.wm_xt_dbdirsvc", new Object[]
	    	            		{DbDirService.localize(propertyName), queryLookup});
    	    	}
    		}
    	} catch (Exception e)
    	{
    		// Mismatch errors pass through unchanged; anything else, such as a SQL error, becomes
    		// a failed-search error that names the search query.
    		if (e instanceof PortalException)
    		{
    			throw (PortalException)e;
    		}
    		throw new PortalException(DbdirsvcResources.class, "POP.012.0006.wm_xt_dbdirsvc", new Object[]
        		        {DbDirService.localize(propertyName), querySearch, e.getMessage()});
    	}	
    }
    
    protected void validateQuery(String propertyName, boolean required, ISqlWorker worker, String query, String[] keys, 
    		String[] values, String[] requiredFields) throws PortalException
    {
    	// A required query that is null or empty fails before any SQL runs.
    	if (required && StringTools.isEmpty(query))
    	{
    		throw new PortalException(DbdirsvcResources.class, "POP.012.0007.wm_xt_dbdirsvc", new Object[]{DbDirService.localize(propertyName)});
    	}    	
    	if (StringTools.isEmpty(query))
    		return;
    	String originalQuery = query;
    	try
    	{
    		// Only the result's column metadata is read, so a query that matches no rows still
    		// passes if its columns are right.
    		ResultSet rs = DbDirService.executeQuery(worker, query, keys, values, 10);
    		ResultSetMetaData meta = rs.getMetaData();
    		for (int i = 0; i < requiredFields.length; i++)
    		{
    			if (!columnExists(meta, requiredFields[i]))
    			{
    				throw new PortalException(DbdirsvcResources.class, "POP.012.0008.wm_xt_dbdirsvc", new Object[]
        		        {DbDirService.localize(propertyName), originalQuery, requiredFields[i]});
    			}
    		}
    	} catch (Exception e)
    	{
    		// The missing-column error is rethrown as it is rather than replaced by the generic
    		// query error built below.
    		if (e instanceof PortalException)
    		{
    			throw (PortalException)e;
    		}
    		PortalException pe = new PortalException(DbdirsvcResources.class, "POP.012.0006.wm_xt_dbdirsvc", new Object[]
		        {originalQuery});
    		PortalException.addDetailsMessage(e.getLocalizedMessage());
    		throw pe;
    	}
    }

	// Compares names ignoring case, so a required attribute userId matches a column USERID; JDBC
	// column indexes start at 1.
	private static boolean columnExists(ResultSetMetaData meta, String columnName) throws SQLException
	{
		int count = meta.getColumnCount();
		String column;
		for (int i = 1; i <= count; i++)
		{
			column = meta.getColumnName(i);
			if (columnName.equalsIgnoreCase(column))
				return true;
		}
		return false;
	}

	// canModify
	public boolean canCreatePrincipal(IThingID userID, IThingID dirServiceID, String uid) throws PortalException
	{
		return false;
	}
	
	@Override
	public boolean canDeletePrincipal(IThingID userID, IURI principalURI) throws PortalException
	{
		return false;
	}
	
	public boolean canDeletePrincipalInDirService(IThingID userID, IThingID dirServiceID) throws PortalException
	{
		return false;
	}
	
	public boolean canModifyGroupMembers(IThingID userID, IURI groupURI) throws PortalException
	{
		return false;
	}
	
	public boolean canModifyPrincipalMembership(IThingID userID, IURI userURI) throws PortalException
	{
		return false;
	}
	
	public void doAfterUpgrade(IThingID itemID) throws PortalException
	{}
	
	public void doBeforeUpgrade(IThingID itemID) throws PortalException
	{}
	
	@Override
	public void doBeforeUninstall(IThingID itemID) throws PortalException
	{
		// Parent cleanup runs first; the alias mechanics is then fetched from the mechanics
		// manager by its name, alias.
		super.doBeforeUninstall(itemID);
		// Remove the portlet alias when the component is uninstalled
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IAliasMechanics am = (IAliasMechanics)mm.getMechanics("alias");
		am.removeAlias("/portlet/wm_xt_dbdirsvc");
	}
	
}
