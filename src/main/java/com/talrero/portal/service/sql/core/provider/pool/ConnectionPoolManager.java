package com.talrero.portal.service.sql.core.provider.pool;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.rtl.util.FileUtil;
import com.wm.dd.jdbc.extensions.ExtConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionPoolManager implements IPooledObjectManager<Connection> {
    private static final String DD_DEFAULT_LOGIN_CONFIG_NAME = "JDBC_DRIVER_01";

    private static final String AUTHENTICATION_METHOD_PARAM = "authenticationmethod";

    private static final String RE_AUTHENTICATE_USER_PARAM = "reauthenticateuser";

    private static final String LOGIN_CONFIG_NAME_PARAM = "loginconfigname";

    /** Logger */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    
	/** Connection pool instance */
	protected ConnectionPool m_pool = null;

	/** Database connection password */
	protected String m_password = "";

	/** Database url */
	protected String m_url = "";

	/** Database connection user */
	protected String m_user = "";

	/** Login mode */
	protected String m_loginMode = "";

	/** DB server type */
	protected String m_serverType = "";
	
	/** Is this connection provider the default one */
	protected boolean m_defaultConnection = false;

	
    // ///////////
    // Constructors
    // ///////////
    
	/**
	 * Create new connection pool manager
	 * @param pool The connection pool associated with this manager
	 */

	public ConnectionPoolManager(ConnectionPool pool) {
		m_pool = pool;
	}

	
	// ///////////////
	// Public methods
	// ///////////////
	
	/**
	 * @see IPooledObjectManager#initialize
	 */
    @Override
	public void initialize(Map<String, Object> params) throws Exception {

		// ISDEFAULT must be present and a Boolean; a missing value makes the unboxing throw, which
		// fails initialization.
		m_url = (String)params.get("URL");
		m_serverType = (String)params.get("SERVERTYPE");
        m_defaultConnection = (Boolean) params.get("ISDEFAULT");
				
        // Resolve the location of an embedded derby DB; network derby URLs are left as they are.
        if("derby".equals(m_serverType)){
            Pattern p = Pattern.compile("(?i)jdbc:derby://[^/]+:\\d+/([^;]+)");
            if (!p.matcher(m_url).matches()){
                p = Pattern.compile("(?i)jdbc:derby:([^;]+)");
                Matcher m = p.matcher(m_url);
                
                // pattern contains a group, but to avoid referencing an explicit regex group ID,
                // we're testing for a 'match' (see java.util.regex.Matcher javadoc), not a 'find', except
                // that matches must start from the beginning. This is ok because we're not
                // testing for jdbc connection strings that start on an arbitrary group character
                if(m.matches()){
                    // For jdbc:derby:data/db;x=y the group is data/db; it is resolved to a real
                    // location and the URL becomes jdbc:derby:<path>;create=true, dropping the
                    // other attributes.
                    String database = m.group(1);
                    database = FileUtil.getRealLocation(database);
                    m_url = MessageFormat.format("jdbc:derby:{0};create=true", database);
                }
            }
        }

		m_loginMode = (String)params.get("LOGINMODE");
		m_user = (String)params.get("USER");
		m_password = (String)params.get("PASSWORD");

    }
	
	
	/**
	 * @see IPooledObjectManager#uninitialize
	 */
    @Override
    public void uninitialize(){
    	
    	// Shut down the embedded derby database, but not for the temp pool:
    	// shutting the database down there would break the other pools.
    	if("derby".equals(m_serverType) && !m_pool.getName().equals("_temp")) {
        	try{
                // Derby reports a successful shutdown by throwing, so every exception here is
                // ignored.
                DriverManager.getConnection(m_url+";shutdown=true");
        	} catch(Exception ex) {
            //
        	}
    	}
    }
    
    /**
     * Creates the given number of connections.
     */
    public List<Connection> create(int size){
        
        // Entries may be null, because create() returns null when opening a connection fails.
        List<Connection> result = new ArrayList<Connection>(size);
        for(int i = 0; i < size; i++){
            result.add(create());
        }
        return result;
    }
    
    /**
     * Keys are lower-cased so URL attributes are matched case-insensitively; values keep their
     * case. A URL with no ';' yields an empty map, and an entry without '=' is skipped.
     */
    private Map<String, String> urlToMap(String url){
        Map<String, String> result = new HashMap<String, String>();
        if(url != null && url.contains(";")){
            String[] entries = url.split(";");
            for(String entry:entries){
                String[] splitEntry = entry.split("=");
                if(splitEntry.length > 1){
                    result.put(splitEntry[0].toLowerCase(), splitEntry[1]);
                }
            }
        }
        return result;
    }

    /**
     * Returns the previous JAAS configuration only when it was replaced, so the caller can restore
     * it; returns null when nothing changed.
     */
    private Configuration maybeSwitchJaasConfig(Map<String, String> urlMap) {
        if(!PortalSystem.isLibraryMode() && (urlMap.containsKey(LOGIN_CONFIG_NAME_PARAM) || "kerberos".equalsIgnoreCase(urlMap.get(AUTHENTICATION_METHOD_PARAM)))) {
            // handle Kerberos authentication for DD: only when using Portal WAR.
            String realmName = urlMap.containsKey(LOGIN_CONFIG_NAME_PARAM) ? urlMap.get(LOGIN_CONFIG_NAME_PARAM) : DD_DEFAULT_LOGIN_CONFIG_NAME;
            Configuration conf = Configuration.getConfiguration();
            if(conf.getAppConfigurationEntry(realmName) == null) {
                // the current JAAS config lacks the realm: reload it
                Configuration.setConfiguration(null);
                if(Configuration.getConfiguration().getAppConfigurationEntry(realmName) == null) {
                    // the reloaded config still does not contain the realm; restore the original config
                    Configuration.setConfiguration(conf);
                } else {
                    // the reloaded config contains the realm; the original one is returned so that it can be restored afterwards
                    return conf;
                }
            }
        }
        return null;
    }

	/**
	 * @see IPooledObjectManager#create
	 */
    @Override
    public Connection create()
	{
		Connection connection = null;
		Map<String, String> urlMap = urlToMap(m_url);
		// The JAAS switch has to happen before the driver opens the connection, and the finally
		// block below undoes it whichever way the call ends.
		Configuration jaasConf = maybeSwitchJaasConfig(urlMap);

		try
		{
		    // With no user set, credentials are expected to come from the URL itself.
		    if(StringTools.isEmpty(m_user)) {
                connection = DriverManager.getConnection(m_url);
            }
            else if (m_loginMode != null)
			{
				// Any non-null login mode takes this path; the pool sizing values are passed to
				// the driver as connection properties.
				Properties properties = new Properties();
				properties.put("user", m_user);
				properties.put("password", m_password);
				properties.put("internal_logon", "sysdba");
				properties.put("maxconnections", m_pool.getMaxSize());
				properties.put("minconnections", m_pool.getMinSize());
				properties.put("idletimeout", m_pool.getIdleTimeout());
				properties.put("cleanupperiod", m_pool.getCleanupPeriod());
				connection = DriverManager.getConnection(m_url, properties);
			} else {
				connection = DriverManager.getConnection(m_url, m_user, m_password);
            }
						
			// Driver extension classes may be missing at runtime; the NoClassDefFoundError is
			// caught so plain drivers still work.
			try{
				if ( connection instanceof ExtEmbeddedConnection){
					((ExtEmbeddedConnection) connection).unlock( "webMethods" );
                    maybeSetReAuthenticateUser(connection, urlMap);
                }
			}catch(NoClassDefFoundError e){
				//driver extensions are not available
				//don't do anything
			}
			
			// set oracle connections to byte length semantics (Default is character).
			if (m_defaultConnection && "oracle".equals(m_serverType)) {
				Statement s = connection.createStatement();
				try {
					s.execute("ALTER SESSION SET NLS_LENGTH_SEMANTICS='BYTE'");
				}
				finally {
					s.close();
				}
			}
			
			//transparent proxy
			return PoolableConnection.createPoolableConnection(connection, m_pool);
		}
		catch (Throwable e)
		{
			// Any failure, including in the session setup, returns null instead of throwing;
			// callers must check for null.
			if ("derby".equals(m_serverType)) {
				logger.error("Error opening the embedded database. This may happen if previous instance of MWS was not shutdown or the database is in use by another process. Please look for any orphan java processes", e);
			}
			else {
				logger.error("Error creating database connection to: " + m_url, e);
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception closeEx) {
					logger.warn("Error closing connection", closeEx);
				}
			}
			
			return null;
		} finally {
		    if (jaasConf != null) {
		        // restore previous config only if we've made a change
                Configuration.setConfiguration(jaasConf);
            }

        }
	}

    private void maybeSetReAuthenticateUser(Connection connection, Map<String, String> urlMap) throws SQLException {
        String user = urlMap.get(RE_AUTHENTICATE_USER_PARAM);
        if(StringTools.notEmpty(user)) {
            logger.debug("Found parameter ReAuthenticateUser, invoking setCurrentUser on DB connection with: " + user + " , for url: " + m_url);
            ((ExtConnection) connection).setCurrentUser(user);
        }
    }

    /**
	 * @see IPooledObjectManager#destroy
	 */
    @Override
    public void destroy(Connection object)
	{
		// ///////////////////////
		// Close the raw database connection
		// ///////////////////////
		try
		{
			// Proxies are closed through hardClose, which also removes them from the pool.
			if (object instanceof IPoolableConnection) {
				((IPoolableConnection)object).hardClose(object);
			} else { 
				object.close();
            }
		}
		catch (Exception e)
		{
			// Log it as a warning if we are not shutting down
			if(PortalSystem.getState() != 4)
			{
				logger.warn("Error closing connection", e);
			}
		}
	}
	
	/**
	 * @see IPooledObjectManager#isExpired
	 */
    @Override
    public boolean isExpired(Connection obj) {

        boolean isExpired = false;

        // A null entry is never reported as expired.
        if (null == obj) {
            return isExpired;
        }
        try {
            // Assumes pooled entries are proxies; any other object makes the cast fail, which is
            // logged and not treated as expired.
            IPoolableConnection connection = (IPoolableConnection) obj;

            long lastActive = connection.getLastActive();
            long idleTime = System.currentTimeMillis() - lastActive;

            // The idle timeout is in seconds: a value of 300 expires connections idle for 300000
            // ms or more.
            if (idleTime >= m_pool.getIdleTimeout() * 1000) {
                isExpired = true;
            }

            if (connection.getConnection() != null) {
                if (connection.getConnection().isClosed()) {
                    isExpired = true;
                }
            }
        } catch (Exception e) {
            logger.warn(getClass().getName()+" - isExpired():  "+e.getMessage(), e);
        }
        return isExpired;
    }
}
