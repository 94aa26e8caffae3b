/*
 * Provides a directory of users and groups read from a SQL datasource, with each lookup driven by
 * a query string from the configuration. searchRaw and lookupDn pass the query to executeQuery,
 * which uses QueryParamHelper to turn placeholder keys into bind parameters. wrap then turns each
 * row into a user or group view. Lists are cached in the inherited directory cache under the query
 * text plus the values, and single principals are cached by DN and directory URI. onInitialize
 * creates the config, providers and cache that the other methods read. Wrapping a user row drops
 * that user's cached membership and lookup queries.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.resources.DbdirsvcDescriptorResources;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.view.DbDirGroupView;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.view.DbDirPrincipalView;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.view.DbDirUserView;
import com.talrero.portal.service.dir.IDirAuthenticator;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public class DbDirService
    extends DirService
{
    
    private Logger logger = LoggingUtils.getLogger(getClass(), "directory", "dbdirsvc");
    
    /**
     * These keys are regular expressions with escaped braces because QueryParamHelper passes them
     * to replaceAll and replaceFirst; getParamValues removes the backslashes to find the plain
     * text, such as {uid}, in the query.
     */
    public static final String ATTRIB_UID = "\\{uid\\}";
    public static final String ATTRIB_DN = "\\{dn\\}";
    public static final String ATTRIB_QUERY = "\\{query\\}";
    
    public static final String ESCAPERS = "\\$";
    
    public static final char BACKSLASH = '\\';
    
    /**
     * Holds the same object as m_dirConfig, cast to DbDirConfig. It is null before onInitialize
     * and after onShutdown, so the methods that read it need an initialized service.
     */
    DbDirConfig m_dbDirConfig = null;
    
    public DbDirService( IThingID dirServiceID )
    {
        super( dirServiceID );
    }
    
    /**
     * Resolves the configured auth handler URI to a portlet bean. Returns null when there is no
     * bean or the bean is not an IDirAuthenticator, because instanceof is false for null.
     */
    public IDirAuthenticator getAuthenticator()
        throws PortalException
    {
        IURI uri = m_dbDirConfig.getAuthHandler();
        
        IPortletProvider pp = PortalSystem.getComponentProvider( IPortletProvider.class );
        IPortletBean bean = pp.getPortletBean( uri, null );
        
        if( bean instanceof IDirAuthenticator ) {
            return (IDirAuthenticator)bean;
        }
        
        return null;
    }
    
    public IDirPrincipalList searchRaw( int type, String query, String[] keys, String[] values, boolean useCache )
        throws PortalException
    {
        // A result size of -1 means no limit: the row loop in the six-argument overload only stops
        // early when resultSize is greater than zero.
        return searchRaw( type, query, keys, values, useCache, -1 );
    }
    
    /**
     * Builds the same key as searchRaw, so it finds only lists that searchRaw cached with useCache
     * set. It returns the first principal of that list, or null when there is no list or the list
     * is empty.
     */
    IDirPrincipal getFromCache( String query, String[] values )
        throws PortalException
    {
        String key = query + valuesAsString( values );
        
        IDirPrincipalList list = super.m_dirCache.getList( key );
        if( list != null && !list.isEmpty() ) {
            return list.get( 0 );
        }
        return null;
    }
    
    public IDirPrincipalList searchRaw( int type, String query, String[] keys, String[] values, boolean useCache, int resultSize ) throws PortalException {
        // A null or blank query returns a new empty list without reading the cache or opening a
        // worker.
        if( query == null || StringTools.isEmpty( query.trim() ) ) {
            return new DirPrincipalListView();
        }
        // The key is the query text followed by the values. For example, values {"7","x"} give the
        // query followed by "@@7;x;". Equal queries with different values are therefore cached
        // apart.
        String key = query + valuesAsString( values );
        
        if( useCache ) {
            IDirPrincipalList list = super.m_dirCache.getList( key );
            if( list != null ) {
                return list;
            }
        }
        ISqlWorker worker = null;
        try {
            // Each call gets its own worker from the configured datasource, and the finally block
            // releases it on success and on failure.
            worker = DataManager.createWorker( m_dbDirConfig.getDatasource() );
            IDirPrincipalList result = new DirPrincipalListView();
            ResultSet rs = executeQuery( worker, query, keys, values, resultSize );
            // Stops once the result holds resultSize entries, or reads every row when resultSize
            // is zero or negative. resultSize is also passed on as the batch size for select
            // statements.
            while( rs.next() && ( resultSize <= 0 || resultSize > result.size() )) {
                IDirPrincipal principal = wrap( type, rs, useCache );
                if( principal != null ) {
                    result.add( principal );
                }
            }
            // only non-empty results are cached
            if( useCache && result.size() > 0 ) {
                super.m_dirCache.putList( key, result );
            }
            return result;
        } catch( Exception e ) {
            // Any failure, including SQL errors and a missing config, reaches the caller as a
            // PortalException.
            throw new PortalException( e );
        } finally {
            if( worker != null ) {
                worker.release();
            }
        }
    }
    
    /**
     * Returns a cached principal by DN before checking the query, so a cache hit works even when
     * the query is empty. Only the first row is read, and wrap runs with caching on whatever
     * useCache says. Returns null when there are no rows.
     */
    public IDirPrincipal lookupDn( int type, String query, String[] keys, String[] values, String dn, boolean useCache )
        throws PortalException
    {
        IDirPrincipal principal = null;
        
        if( useCache ) {
            principal = super.m_dirCache.get( dn );
            if( principal != null ) {
                return principal;
            }
        }
        
        if( StringTools.isEmpty( query ) ) {
            // ## the query string can be empty
            return null;
        }
        
        ISqlWorker worker = null;
        try {
            worker = DataManager.createWorker( m_dbDirConfig.getDatasource() );
            ResultSet rs = executeQuery( worker, query, keys, values );
            if( rs.next() ) {
                principal = wrap( type, rs );
            }
            return principal;
        } catch( Exception e ) {
            throw new PortalException( e );
        } finally {
            if( worker != null ) {
                worker.release();
            }
        }
    }
    
    /**
     * Goes straight to the private overload with no parameters and batch size 0, so the query is
     * not run through QueryParamHelper.
     */
    public static ResultSet executeQuery( ISqlWorker worker, String query ) throws Exception {
        return executeQuery( worker, query, null, 0 );
    }
    
    public static ResultSet executeQuery( ISqlWorker worker, String query, String[] keys, String[] values ) throws Exception {
        return executeQuery( worker, query, keys, values, 0 );
    }

    /**
     * keys must not be null, because assembleParamValues reads keys.length. Example: "select *
     * from u where id = '{uid}'" with keys {ATTRIB_UID} and values {"7"} becomes "select * from u
     * where id = ?" with the parameter list ["7"].
     */
    public static ResultSet executeQuery( ISqlWorker worker, String query, String[] keys, String[] values, int batchsize ) throws Exception {
        List<String> params = new ArrayList<>();
        String qry = QueryParamHelper.assembleParamValues(query, keys, values, params, worker.getServerType());
        return executeQuery(worker, qry, params.toArray(new String[params.size()]), batchsize);
    }
    
    private static ResultSet executeQuery(ISqlWorker worker, String query, String[] parameters, int batchsize) throws Exception {
        // Only text whose lower case starts with "select " followed by a space gets the parameters
        // and batch size. Any other statement goes through executeQueryProcResult without the
        // parameters.
        if (query.toLowerCase().startsWith("select ")) {
            return worker.executeQuery(query, parameters, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, batchsize);
        } else {
            return worker.executeQueryProcResult(query, null, false);
        }
    }
    
    /**
     * Checks the columns in the row's metadata, ignoring case, for the configured DN column of the
     * given type: the user DN for type 0, the group DN otherwise.
     */
    public boolean hasDNAttribute( int type, ResultSet rs )
        throws Exception
    {
        String dnAttrib = getDnAttributeName( type );
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        for( int i = 1; i <= count; i++ ) {
            String column = meta.getColumnName( i );
            if( dnAttrib.equalsIgnoreCase( column ) ) {
                return true;
            }
        }
        return false;
    }
    
    public IDirPrincipal wrap( int type, ResultSet rs )
        throws Exception
    {
        return wrap( type, rs, true );
    }
    
    public IDirPrincipal wrap( int type, ResultSet rs, boolean useCache )
        throws Exception
    {
        IDirPrincipal principal = null;
        
        if( hasDNAttribute( type, rs ) ) {
            String dnAttrib = getDnAttributeName( type );
            String dn = null;
            try {
                dn = rs.getString( dnAttrib );
            } catch( SQLException e ) {
                // retry with the upper-cased column name
                dn = rs.getString( dnAttrib.toUpperCase() );
            }
            // If a principal with this DN is already cached, that object is returned and the row
            // is not loaded again, so repeated rows share one principal.
            principal = super.m_dirCache.get( dn );
            if( principal != null ) {
                return principal;
            }
        }
        
        // Type 0 builds a user view and type 1 a group view, the same numbering that
        // getDnAttributeName and getAttributeNames use.
        if( type == 0 ) {
            principal = new DbDirUserView( this, rs );
        } else if( type == 1 ) {
            principal = new DbDirGroupView( this, rs );
        }
        
        ( (DbDirPrincipalView)principal ).load( rs, false );
        
        if( principal != null ) {
            // The principal is always cached by DN, which lets lookupDn and later wraps find it.
            // It is cached by directory URI only when useCache is true.
            super.m_dirCache.put( principal.getDN(), principal );
            if( useCache ) {
                super.m_dirCache.put( principal.getDirectoryURI(), principal );
            }
            if( type == 0 ) {    
                // A newly loaded user may have changed, so the cached memberships and lookups that
                // depend on that user are dropped.
                invalidateMembership( principal );
            }
        }
        
        return principal;
    }
    
    public String getDnAttributeName( int type )
    {
        // Any type other than 0 is treated as a group.
        return ( type == 0 ) ? m_dbDirConfig.getUserDN() : m_dbDirConfig.getGroupDN();
    }
    
    protected void onShutdown()
    {
        m_dirConfig = null;
        m_dbDirConfig = null;
    }
    
    protected void onInitialize()
        throws PortalException
    {
        try {
            m_dirConfig = new DbDirConfig( this );
            // Both fields refer to the one DbDirConfig, so reads through the superclass field and
            // through this field see the same settings.
            m_dbDirConfig = (DbDirConfig)m_dirConfig;
            m_dirQueryProvider = new DbDirQueryProvider( this );
            m_dirPrincipalProvider = new DbDirPrincipalProvider( this );
            m_dirCache = new DbDirCache( this );
        } catch( Exception e ) {
            throw new PortalException( e );
        }
    }
    
    /**
     * Doubles every single quote, so "O'Neil" becomes "O''Neil". A string without quotes is
     * returned as it is, and the value must not be null.
     */
    public static String sqlEscape( String value )
    {
        if( value.indexOf( "'" ) < 0 ) {
            return value;
        }
        StringBuffer b = new StringBuffer( value.length() );
        for( int i = 0; i < value.length(); i++ ) {
            char ch = value.charAt( i );
            if( ch != '\'' ) {
                b.append( ch );
            } else {
                b.append( "''" );
            }
        }
        return b.toString();
    }
    
    @Override
    public Object getAttribute( IURI principalURI, String attrName )
        throws PortalException
    {
        // Looks the principal up through the query provider and returns null when it is not found.
        IDirPrincipal dirPrincipal = getDirQueryProvider().lookup( principalURI );
        if( dirPrincipal != null ) {
            return dirPrincipal.getProperty( attrName );
        }
        return null;
    }
    
    @Override
    public void setAttribute( IURI principalURI, String attrName, Object attrValue )
        throws PortalException
    {
        // Attributes of this directory are read-only here: every call throws.
        throw PortalException.notImplemented( "setAttribute" );
    }
    
    @Override
    public List<String> getAttributeNames( int principalType, IURI principalURI )
        throws PortalException
    {
        // 0 selects the user attributes and 1 the group attributes; any other type gets an empty
        // list.
        if( principalType == 0 ) {
            return getUserAttrs();
        } else if( principalType == 1 ) {
            return getGroupAttrs();
        } else {
            return Collections.emptyList();
        }
    }
    
    public List<String> getAttributeTitles( int principalType, IURI principalURI, Locale currentLocale )
        throws PortalException
    {
        // The title lists follow the same order and length as getUserAttrs and getGroupAttrs
        // (eight entries for users, six for groups), so a title matches its name by index.
        if( principalType == 0 ) {
            return getUserAttrsTitles();
        } else if( principalType == 1 ) {
            return getGroupAttrsTitles();
        } else {
            return Collections.emptyList();
        }
    }
    
    @Override
    public Map<String, Object> getAttributes( IURI principalURI )
        throws PortalException
    {
        IDirPrincipal dirPrincipal = getDirQueryProvider().lookup( principalURI );
        if( dirPrincipal != null ) {
            // Keys are the configured column names plus "name" and "dn". If a configured column
            // has the same name as another entry, the later value overwrites the earlier one in
            // the map.
            List<String> names = getAttributeNames( dirPrincipal.getType(), principalURI );
            Map<String, Object> result = new HashMap<String, Object>();
            for( int i = 0; i < names.size(); i++ ) {
                String name = names.get( i );
                Object value = dirPrincipal.getProperty( name );
                result.put( name, value );
            }
            return result;
        }
        return Collections.emptyMap();
    }
    
    private List<String> getUserAttrsTitles()
    {
        List<String> result = new ArrayList<String>();
        result.add(  localize( "attributeUserID" ) );
        result.add(  localize( "attributeUserDN" ) );
        result.add(  localize( "attributeUserFirstName" ) );
        result.add(  localize( "attributeUserLastName" ) );
        result.add(  localize( "attributeUserFullName" ) );
        result.add(  localize( "attributeUserEmail" ) );
        result.add(  localize( "name" ) );
        result.add(  localize( "attributeUserDN" ) );
        
        return result;
        
        
    }
    
    private List<String> getGroupAttrsTitles()
    {
        List<String> result = new ArrayList<String>();
        result.add(  localize( "attributeGroupID" ) );
        result.add(  localize( "attributeGroupDN" ) );
        result.add(  localize( "attributeGroupName" ) );
        result.add(  localize( "attributeGroupEmail" ) );
        result.add(  localize( "name" ) );
        result.add(  localize( "attributeGroupDN" ) );
        
        return result;
    }
    public static String localize(String key)
    {
        // The key gets a fixed prefix, so "name" is looked up as
        // "javax.portlet.preference.name.name" in the descriptor resources.
        return PortalSystem.localizeMessage(DbdirsvcDescriptorResources.class, "javax.portlet.preference.name."
            + key, new Object[0], false);
    }
    
    private List<String> getUserAttrs()
    {
        List<String> result = new ArrayList<String>();
        result.add( m_dbDirConfig.getUserID() );
        result.add( m_dbDirConfig.getUserDN() );
        result.add( m_dbDirConfig.getFirstName() );
        result.add( m_dbDirConfig.getLastName() );
        result.add( m_dbDirConfig.getFullName() );
        result.add( m_dbDirConfig.getUserEmail() );
        result.add( "name" );
        result.add( "dn" );
        return result;
    }
    
    private List<String> getGroupAttrs()
    {
        List<String> result = new ArrayList<String>();
        result.add( m_dbDirConfig.getGroupID() );
        result.add( m_dbDirConfig.getGroupDN() );
        result.add( m_dbDirConfig.getGroupName() );
        result.add( m_dbDirConfig.getGroupEmail() );
        result.add( "name" );
        result.add( "dn" );
        return result;
    }
    
    /**
     * Escapes every occurrence of each of the given characters in the given string
     * by prefixing it with a backslash.
     *
     * @param value string to escape
     * @param characters characters to escape
     * @return the escaped string, or the given value if either argument is null
     */
    public static String escapeSpecialChars( String value, String characters )
    {
        String result = value;
        
        if( value == null || characters == null ) {
            return result;
        }
        
        StringCharacterIterator sci = new StringCharacterIterator( characters );
        char character = sci.first();
        
        boolean backslashEscaped = false;
        
        // Each character is escaped in the order given, so a backslash must come first. With
        // ESCAPERS, "a$b" becomes "a\$b". If the dollar came first, the backslash it adds would be
        // escaped again and give "a\\$b".
        while ( character != CharacterIterator.DONE ) {
            if( character == BACKSLASH && !backslashEscaped ) {
                result = escape( result, character, BACKSLASH );
                backslashEscaped = true;
            } else {
                result = escape( result, character, BACKSLASH );
            }
            character = sci.next();
        }
        return result;
    }
    
    /**
     * Escapes every occurrence of the given character in the given string
     * by prefixing it with the given escape character.
     *
     * @param string string to escape
     * @param character character to escape
     * @param escape escape character
     * @return the escaped string, or null if the given string is null
     */
    public static String escape( String string, char character, char escape )
    {
        // Example: escape("a'b", '\'', '\\') returns "a\'b". A string without the character comes
        // back with the same content.
        String result = string;
        
        if( string == null ) {
            return result;
        }
        
        StringBuffer sb = new StringBuffer();
        StringCharacterIterator sci = new StringCharacterIterator( string );
        char c = sci.first();
        while ( c != CharacterIterator.DONE ) {
            if( c == character ) {
                sb.append( escape );
            }
            sb.append( c );
            c = sci.next();
        }
        result = sb.toString();
        
        return result;
    }

    protected static String prepareQuery(String query, String[] keys, String[] values) {
        // Builds a key in the same format that searchRaw uses, from the query and values only;
        // keys are ignored. A null or blank query gives null, which addEntry then skips.
        return ((query == null) || (query.trim().length() == 0)) ? null : query + valuesAsString(values);
    }

    private void invalidateMembership(IDirPrincipal principal) throws PortalException {
        DbDirCache cache = (DbDirCache) super.m_dirCache;
        boolean cacheEnabled = cache.isCacheEnabled();
        // Runs when caching is enabled or when the cache asks for this principal to be
        // invalidated. It clears the cached query lists and the group and role caches of the
        // principal provider.
        if (cacheEnabled || cache.shouldInvalidatePrincipal(principal)) {
            invalidateCachedQueries(principal);
            ((DbDirPrincipalProvider) super.m_dirPrincipalProvider).invalidateGroupCache(principal);
            ((DbDirPrincipalProvider) super.m_dirPrincipalProvider).invalidateRoleCache(principal);
        }
    }

    private void invalidateCachedQueries(IDirPrincipal dirPrincipal) {
        try {
            ((DbDirCache) super.m_dirCache).deleteCachedQueries(getQueries(dirPrincipal));
        } catch (PortalException pe) {
            // The failure is only logged at debug level, so wrap carries on and still returns the
            // principal.
            logger.debug("Could not invalidate cached queries");
        }
    }

    /**
     * Builds cache keys for the six configured membership and lookup queries from the user's UID
     * and DN. The two lookup-by-ID keys use the UID alone. A cached list is matched only if it was
     * searched with exactly these values in this order.
     */
    private List<String> getQueries(IDirPrincipal dirPrincipal) throws PortalException {
        List<String> result = new ArrayList<String>();

        DbDirConfig config = (DbDirConfig) getDirConfig();
        String uid = ((DbDirPrincipalView) dirPrincipal).getUID();
        String dn = dirPrincipal.getDN();

        addEntry(result, prepareQuery(config.getQueryUserMembership(),
            new String[] { ATTRIB_UID, ATTRIB_DN }, new String[] { uid, dn }));

        addEntry(result, prepareQuery(config.getQueryGroupMembership(),
            new String[] { ATTRIB_UID, ATTRIB_DN }, new String[] { uid, dn }));

        addEntry(result, prepareQuery(config.getQueryMembersUser(),
            new String[] { ATTRIB_UID, ATTRIB_DN }, new String[] { uid, dn }));

        addEntry(result, prepareQuery(config.getQueryMembersGroup(),
            new String[] { ATTRIB_UID, ATTRIB_DN }, new String[] { uid, dn }));

        addEntry(result, prepareQuery(config.getQueryLookupUserByID(),
            new String[] { ATTRIB_UID }, new String[] { uid }));

        addEntry(result, prepareQuery(config.getQueryLookupGroupByID(),
            new String[] { ATTRIB_UID }, new String[] { uid }));

        return result;
    }

    private static void addEntry(List<String> list, String entry) {
        if (list != null && entry != null) {
            list.add(entry);
        }
    }

    private static String valuesAsString(String[] values) {
        // Example: {"7","cn=a"} gives "@@7;cn=a;", null gives "@@", and a null element adds
        // "null;".
        StringBuffer sb = new StringBuffer().append("@@");
        if (values != null) {
            for (String each : values) {
                sb.append(each).append(';');
            }
        }
        return sb.toString();
    }

    public boolean testConnection() {
        // Reports true when the datasource hands back a connection and false when it returns null.
        return DataManager.getConnection(m_dbDirConfig.getDatasource()) != null;
    }
    
}
