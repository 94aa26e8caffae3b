/*
 * Keeps process-wide meta system state in static fields: an initialized flag and a set of
 * performance tokens obtained from PerfUtil under the Database category. Callers reach the single
 * instance through getMetaSystem. Its init sets the flag and then creates the fixed tokens, while
 * shutdown only clears the flag. getPerfTokenSql derives a token name from the verb and table of
 * an SQL statement and falls back to the DataManager execution token when no pattern matches.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PerfUtil;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the meta system initialization state and performance tokens.
 */
public class MetaSystem implements IInitializable {

	public static final String LOG_CATEGORY_NAME = "dataAccess";

	public static final String PROP_ALL_RIGHTS = "sled.access.allrights";

	/** Has this system been initialized */
	private static boolean s_fInitialized = false;

	/* Names of the performance tokens used by the MetaSystem */
	private static final String PTOKEN_THING_REQ = "Thing requests";
	private static final String PTOKEN_THING_INST = "Thing instantiation";
	private static final String PTOKEN_THING_CREATE = "Thing creation";
	private static final String PTOKEN_THING_DESTROY = "Thing destruction";
	private static final String PTOKEN_THING_DEACT = "Thing deactivate";
	private static final String PTOKEN_THING_REACT = "Thing reactivation";
	private static final String PTOKEN_THING_DELETE = "Thing deletion";
	private static final String PTOKEN_THING_REFRESH = "Thing Refresh";
	private static final String PTOKEN_CACHE_FLUSH = "Flush Cache";
	private static final String PTOKEN_CACHE_FLUSH_ALL = "Flush Cache All";
	private static final String PTOKEN_CACHE_FLUSH_REMOTE = "Flush Cache Remote";
	private static final String PTOKEN_GROUP_INIT = "Initialize Group";
    private static final String PTOKEN_ACL_CHECK = "Get Access";
    private static final String PTOKEN_THING_LIST = "List by type";
    private static final String PTOKEN_FILTERED_LIST = "Filtered and Sorted Container Items List";
    private static final String PTOKEN_USER_INIT = "Initialize User";
    private static final String PTOKEN_GETTREEVIEW = "Get Treeview";
    private static final String PTOKEN_FINDALIAS = "Find Alias";
    private static final String PTOKEN_FLUSHALIAS = "Flush Alias";
    private static final String PTOKEN_EXISTS = "Thing Exists in DB";
    public static final String PTOKEN_CONTENT_BIND = "Content Bind";
    private static final String PTOKEN_THINGID_CREATE = "ThingID Create";
    private static final String PTOKEN_THINGID_FROMURI = "ThingID Create From URI";
	
	/* Performance token objects */
	public static Object perf_Thing_Req = null;
	/**
	 * All token fields stay null until initPerfTokens runs during init, and shutdown does not
	 * clear them.
	 */
	public static Object perf_Thing_Inst = null;
	public static Object perf_Thing_Create = null;
	public static Object perf_Thing_Destroy = null;
	public static Object perf_Thing_Deact = null;
	public static Object perf_Thing_React = null;
	public static Object perf_Thing_Delete = null;
	public static Object perf_Thing_Refresh = null;
	public static Object perf_Cache_Flush = null;
	public static Object perf_Cache_Flush_All = null;
	public static Object perf_Cache_Flush_Remote = null;
	public static Object perf_Group_Init = null;
    public static Object perf_Acl_Check = null;
    public static Object perf_Thing_List = null;
    public static Object perf_Filtered_List = null;
    public static Object perf_User_Init = null;
    public static Object perf_Content_Bind = null;
    public static Object perf_GetTreeView = null;
    public static Object perf_FindAlias = null;
    public static Object perf_FlushAlias = null;
    public static Object perf_Exists = null;
    public static Object perf_ThingID_Create = null;
    public static Object perf_ThingID_FromURI = null;
    
	/**
	 * Asks PerfUtil for a Database-category token under the given name on every call; the result
	 * is not stored in any field.
	 */
	public static Object getPerfToken(String name) {
		return PerfUtil.actionInit("Database", name);
	}
	
	/**
	 * Because the .+ before FROM is greedy, a statement containing several " FROM " occurrences
	 * yields the table after the last one. The trailing .+ requires at least one character after
	 * the table name.
	 */
	static Pattern SELECT_QUERY = Pattern.compile("(SELECT) .+ FROM (\\w+).+", Pattern.CASE_INSENSITIVE);
	static Pattern UPDATE_QUERY = Pattern.compile("(UPDATE)\\s+(\\w+).+", Pattern.CASE_INSENSITIVE);
	static Pattern INSERT_QUERY = Pattern.compile("(INSERT)\\s+INTO\\s+(\\w+).+", Pattern.CASE_INSENSITIVE);
	static Pattern DELETE_QUERY = Pattern.compile("(DELETE)\\s+FROM\\s+(\\w+).+", Pattern.CASE_INSENSITIVE);
	/**
	 * The patterns are tried in this order, and the first full match decides the token name.
	 */
	static Pattern[] QUERY_PATTERNS = { SELECT_QUERY, UPDATE_QUERY, INSERT_QUERY, DELETE_QUERY };

	public static Object getPerfTokenSql(String sql) {
		// For example, "select name from items where id = 5" matches the SELECT pattern and yields
		// "select items". Only the matching ignores case; the verb keeps the case it was written
		// in.
		for (Pattern p : QUERY_PATTERNS) {
			Matcher m = p.matcher(sql);
			// matches() must consume the whole string, and '.' does not match line terminators
			// without DOTALL, so SQL that spans several lines matches no pattern and gets the
			// DataManager token.
			if (m.matches()) {
				String name = m.group(1) + " " + m.group(2);
				return PerfUtil.actionInit("Database", name);
			}
		}
		return DataManager.perf_Database_Exec;		
	}
	
	/** Singleton instance */
    static MetaSystem ms = new MetaSystem();
    public static MetaSystem getMetaSystem() {
    	return ms;
    }
	
    /* (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
     */
    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        try {
        	// initialize runs before initPerfTokens. A MetaException from it skips token creation
        	// and surfaces as InitializationException.
        	initialize(System.getProperties());
        	initPerfTokens();
        } catch (MetaException me) {
            throw new InitializationException(me, 2);
        }
    }

    @Override
    public void shutdown() {
    	// Only the flag is reset; the token fields keep their last values.
    	s_fInitialized = false;
    }
	
    /** Marks the system as initialized.
     * @param environment system properties
     * @throws MetaException if the system cannot be initialized
     */
	public void initialize(Properties environment) throws MetaException {
		s_fInitialized = true;
	}
	
	/** Check the status of the system.
	 * @return true if the system has been initialized
	 */
	public static boolean isInitialized() {
		return s_fInitialized;
	}
	
	/** Initialise the MetaSystem performance monitoring tokens */
	private static void initPerfTokens() {
		// Each field is reassigned on every init call, with the token registered under the
		// Database category and the matching name constant.
		perf_Thing_Req = PerfUtil.actionInit("Database", PTOKEN_THING_REQ);
		perf_Thing_Inst = PerfUtil.actionInit("Database", PTOKEN_THING_INST);
		perf_Thing_Create = PerfUtil.actionInit("Database", PTOKEN_THING_CREATE);
		perf_Thing_Destroy = PerfUtil.actionInit("Database", PTOKEN_THING_DESTROY);
		perf_Thing_Deact = PerfUtil.actionInit("Database", PTOKEN_THING_DEACT);
		perf_Thing_React = PerfUtil.actionInit("Database", PTOKEN_THING_REACT);
		perf_Thing_Delete = PerfUtil.actionInit("Database", PTOKEN_THING_DELETE);
		perf_Thing_Refresh = PerfUtil.actionInit("Database", PTOKEN_THING_REFRESH);
		perf_Cache_Flush = PerfUtil.actionInit("Database", PTOKEN_CACHE_FLUSH);
		perf_Cache_Flush_All = PerfUtil.actionInit("Database", PTOKEN_CACHE_FLUSH_ALL);
		perf_Cache_Flush_Remote = PerfUtil.actionInit("Database", PTOKEN_CACHE_FLUSH_REMOTE);
		perf_Group_Init = PerfUtil.actionInit("Database", PTOKEN_GROUP_INIT);
        perf_Acl_Check = PerfUtil.actionInit("Database", PTOKEN_ACL_CHECK);
        perf_Thing_List = PerfUtil.actionInit("Database", PTOKEN_THING_LIST);
        perf_Filtered_List = PerfUtil.actionInit("Database", PTOKEN_FILTERED_LIST);
        perf_User_Init = PerfUtil.actionInit("Database", PTOKEN_USER_INIT);
        perf_Content_Bind = PerfUtil.actionInit("Database", PTOKEN_CONTENT_BIND);
        perf_GetTreeView = PerfUtil.actionInit("Database", PTOKEN_GETTREEVIEW);
        perf_FindAlias = PerfUtil.actionInit("Database", PTOKEN_FINDALIAS);
        perf_FlushAlias = PerfUtil.actionInit("Database", PTOKEN_FLUSHALIAS);
        perf_Exists = PerfUtil.actionInit("Database", PTOKEN_EXISTS);
        perf_ThingID_Create = PerfUtil.actionInit("Database", PTOKEN_THINGID_CREATE);
        perf_ThingID_FromURI = PerfUtil.actionInit("Database", PTOKEN_THINGID_FROMURI);
	}
}
