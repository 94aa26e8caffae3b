/*
 * Decides role membership by running the role's SQL against its datasource. A principal is a
 * member when the user query (for users) or the group query (for others) returns at least one row.
 * The {uid} and {dn} placeholders are turned into JDBC parameters and bound to the principal's
 * name and DN in the order they appear in the text.
 */
package com.talrero.portal.portlet.wm_xt_dbrole.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbrole.DbroleThing;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.role.RoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

public class DbRoleProvider extends RoleProvider {
    /**
     * These are regex-escaped so replaceAll matches the literal braces; getParamValues strips the
     * backslashes to search the plain text.
     */
    public static final String ATTRIB_UID = "\\{uid\\}";
    public static final String ATTRIB_DN  = "\\{dn\\}";

    public DbRoleProvider(IThingID thingID) {
        super(thingID);
    }

    protected void onShutdown() {
    }

    protected void onInitialize() throws PortalException {
    }

    public boolean isMemberOfRole(IURI principal, IDirRole dirRole) throws PortalException {
        boolean isMember = false;

        // When the role has no implementation ID, the result stays false.
        IThingID dbRoleID = getImplementationID(dirRole);
        if (dbRoleID != null) {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IDirPrincipal iPrincipal = (IDirPrincipal)dirSystem.lookup(principal);
            
            DbroleThing dbroleThing = (DbroleThing)dbRoleID.getThing();
            
            // type 0 is a user; anything else uses the group query
            String query     = iPrincipal.getType() == IDirConstants.USER_TYPE ? dbroleThing.getQueryUser() : dbroleThing.getQueryGroup();
            String datasource = dbroleThing.getDatasource();
            isMember = executeQuery(datasource, query, 
            		new String[] { ATTRIB_UID, ATTRIB_DN }, 
            		new String[] { iPrincipal.getName(), iPrincipal.getDN() });
        }
        
        return isMember;
    }

    public static boolean executeQuery(String datasource, String query, String[] attrib, String[] values) throws PortalException {

        // A null or blank query returns false without opening the datasource.
        if (!(query == null || StringTools.isEmpty(query.trim())) )
        {
        	ISqlWorker worker = null;
            // Positions are read from the query before the placeholders are replaced, because the
            // replacement removes them.
            String[] paramValues = getParamValues(query,attrib,values);
            try
            {
            	// A quoted placeholder such as '{uid}' loses its quotes along with the braces, so
            	// it binds as a parameter rather than staying a string literal.
            	for (int i=0; i<attrib.length; i++)
            		query = query.replaceAll("\'" + attrib[i] + "\'","?").replaceAll(attrib[i],"?");
            	
                worker = DataManager.createWorker(datasource);
                ResultSet rs = null;
                // The test ignores case but runs on the untrimmed text; anything else goes through
                // executeQueryProcResult.
                if (query.toLowerCase().startsWith("select "))
                    rs = worker.execute(query, paramValues, null);
                else
                    rs = worker.executeQueryProcResult(query, paramValues, false);
                // Only the existence of a first row counts; its content is not read.
                return rs.next();
            }
            catch (Exception e)
            {
                throw new PortalException(e);
            }
            finally
            {
            	// worker stays null if createWorker throws, so release is called only on a worker
            	// that was created.
            	if (worker != null)
            		worker.release();
            }
        }
        return false;
    }

    /**
     * Example: for "select 1 from t where dn={dn} and uid={uid}", {dn} is found at index 25 and
     * {uid} at 38. The map is then {25: DN, 38: name}, giving [DN, name], which matches the order
     * of the two question marks.
     */
    private static String[] getParamValues(String query, String[] attribs, String[] values)
    {
        // Get ordered map of the query parameters in the
        // form (attribute position) -> (attribute value)
        Map<Integer,String> paramMap = new TreeMap<Integer,String>();
        
        if (attribs != null)
        {
            for (int i=0; i<attribs.length; i++)
            {
            	int idx = 0;
            	String unescapedAttr = attribs[i].replaceAll("\\\\","");
            	
            	while (idx != -1)
            	{
            		// Every occurrence gets its own entry, so a placeholder used twice binds its
            		// value twice.
            		idx = query.indexOf(unescapedAttr,idx+1);
            		if (idx != -1)
            		{
            			paramMap.put(idx, values[i]);
            		}
                }
            }
        }
        return (paramMap.values().toArray(new String[0]));
    }
 
}
