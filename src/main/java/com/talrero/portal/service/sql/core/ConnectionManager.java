/*
 * Keeps a process-wide registry of named database datasources, loaded from an XML CONFIG document
 * and editable at runtime, each paired with a connection provider shared per provider class and
 * published by name through JNDIDataSourceFactory. All registry state lives in static fields, so
 * the OSGi component instance, the static init(Element) path and the register, update and
 * unregister methods all work on the same maps. Loading goes through init(), which reads the file
 * named by a system property once per file name, builds each ConnectionInfo, saves the file back
 * if passwords were newly encrypted, and then proves the default datasource by querying it. Edits
 * through unregisterDatasource, updateDatasource and registerNewDatasource change the in-memory
 * maps and the DOM together and then rewrite the file, keeping a .bak copy of its previous
 * content. Shutdown releases the providers and empties the state so a later init loads afresh.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionManager;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.provider.pool.PooledConnectionProvider;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.ClusterPhaseProvider;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.io.StringOutputStream;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.spi.ObjectFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered under both interfaces and activated immediately, so the registry is loaded when the
 * bundle starts rather than on first lookup.
 */
@Component(service = { IInitializable.class, IConnectionManager.class }, property = "name:String=Connection", immediate = true)
public class ConnectionManager implements IConnectionManager, IInitializable
{
    private static Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

    public static final String CONNECTION_CONFIG_NAME = "sled.connectionmanager.config";

    public static final String CONFIG_BAK_EXTENSION = ".bak";

    public static final String CACHED_DS_NAME = "cachedDB";

    public static final String EXT_DS_NAME = "extDB";

     /** a map of all config files we've already initialized */
    private static Map<String, Boolean> isInitializedMap  = new HashMap<String, Boolean>();

    // Pre-seeds the two known config file names as not loaded; init() looks keys up by the file
    // name after the last '/', so '/conf/db.xml' and 'db.xml' share one flag.
    static 
    {
        isInitializedMap.put("mws.db.xml",  false);
        isInitializedMap.put("db.xml",      false);
    }
    
    // Set by init(Element) when the JNDI factory was not yet active; the next init(Element) then
    // binds every known datasource again before loading.
    private static boolean needJndiInit = false;

    // The reference is mandatory by default, so the component runtime activates this component
    // only after a service with name=JNDIDataSource exists; the method itself only logs.
    @Reference(target = "(name=JNDIDataSource)")
    protected void bindJNDIDataSource(ObjectFactory service)
    {
    	if (logger.isTraceEnabled())
    	{
    		logger.trace("Bound JNDIDataSource ObjectFactory");
    	}
    }
    
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
		if (logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}
		// The instance init ignores the component data and phase and runs the static init(), so
		// OSGi activation and static callers share one loading path.
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		this.init(data, "services");

    }

    @Deactivate
    protected void deactivate()
    {
		if (logger.isInfoEnabled())
		{
			logger.info("Deactivating service");
		}
		shutdown();
    }

    /** Replaces the default datasource with one built from the given settings.
     * 
     * @param serverType
     * @param hostName
     * @param database
     * @param user
     * @param password
     * @throws Exception
     */
	public synchronized static void init(String serverType, String hostName, String database, String user, String password) throws Exception 
	{
		// A null name resolves to the current default, so the default's pool is closed and its XML
		// entry removed before a replacement is built; null again in registerDatasource marks the
		// new one default under the name 'default'.
		unregisterDatasource(null);
        registerDatasource(null, serverType, hostName, database, user, password);		
	}
    
    public void init(IComponentData data, String phase) throws InitializationException 
    {
        init();
    }
    
    /** Releases all connection providers and clears the loaded configuration.
     */
    public synchronized void shutdown() 
    {
        ClusterPhaseProvider.releaseBootstrapLockSafe();
        if (m_connProviderList != null) 
        {
            // Each provider is shared by all datasources of its class, so release runs once per
            // provider class, not once per datasource.
            for (Iterator<IConnectionProvider> it = m_connProviderList.iterator(); it.hasNext();) 
            {
                IConnectionProvider iConnectionProvider = it.next();
                iConnectionProvider.release();
            }
        }

        m_rootConfig = null;
        m_connProviderList = null;
        m_connProviderMap.clear();
        m_connInfoMap.clear();
        // With no default left, the next init(Element) clears both maps before loading, so no
        // stale entry survives a restart.
        m_defConnInfo = null;

        // reset so the config files are loaded again on the next init
        isInitializedMap.clear();
    }
    
    

    /** init for static usage - loads the config file named by the
     * CONNECTION_CONFIG_NAME system property, once per file name.
     * @throws InitializationException
     */
    public static void init() throws InitializationException 
    {
        // The full property value is passed to the loader, while the once-only flag is keyed by
        // the bare file name; e.g. '/opt/portal/config/db.xml' is tracked as 'db.xml', so a second
        // init() with that path does nothing until shutdown clears the map.
        String configFile = System.getProperty(CONNECTION_CONFIG_NAME);
        if (StringTools.isEmpty(configFile)) 
        {
            // Fails initialization when the property is absent or empty, since neither loading nor
            // the later saves in persistConfigFile can locate the file.
            throw new InitializationException(Service.class, "POP.004.0021", null, 2);
        }
        if (!isInitializedMap.getOrDefault(configFile.substring(configFile.lastIndexOf("/") + 1), false)) 
        {
            init(XMLUtil.loadDocument(configFile).getDocumentElement());
            // The flag is set only after init(Element) returns, so a failed load leaves it false
            // and the next call retries.
            isInitializedMap.put(configFile.substring(configFile.lastIndexOf("/") + 1), true);
        }
    }

    /** post init does initializations of connections that need to be instantiated on startup, for example so
     * that we can set the serverID.
     *
     */
    public static void postInit() throws InitializationException
    {
        // get a meta context and for each connection, getServiceID
        try
        {
            IMetaManager mm = 
                PortalSystem.getComponentProvider(IMetaManager.class);
            
            IMetaContext mc = mm.getDefaultContext();

            // The loop walks a copy of the registry and calls getServiceID on each datasource with
            // the default meta context; only the call matters here, its result is discarded.
            Iterator<IConnectionInfo> it = getDatasources().iterator();
            
            while (it.hasNext())
            {
                IConnectionInfo connInfo = it.next();
                connInfo.getServiceID(mc);
            }
        }
        catch (MetaException e)
        {
            // Only MetaException is converted; other runtime failures pass out unchanged.
            throw new InitializationException(e, 2);
        }
    }
    
    // Filled by MessageFormat with a connection name; e.g. 'sales' gives
    // ./CONNECTION[@name="sales"], evaluated relative to the CONFIG root element.
    protected static final String CONNECTION_NODE_QUERY = "./CONNECTION[@name=\"{0}\"]";

    /**
     * Initialize ConnectionManager from the given CONFIG element.
     *
     * @throws InitializationException
     */
    public static synchronized void init(Element config) throws InitializationException 
    {
        try 
        {
            // The owner document is kept so later edits and saves work on the whole file, not just
            // this element.
            m_rootConfig = config.getOwnerDocument();
            boolean needSave = false;

            // Maps are cleared only when no default exists, i.e. on first load or after shutdown;
            // a reload with a default present keeps earlier entries and lets same-named profiles
            // replace them.
            if (m_defConnInfo == null) 
            {
                m_connProviderMap.clear();
                m_connInfoMap.clear();
            }
            
            // On the previous load the JNDI factory was inactive, so existing names are bound
            // again now; bind failures are logged and skipped so loading continues.
            if (needJndiInit)
            {
            	for (IConnectionInfo connInfo:m_connInfoMap.values())
            	{
	            	try
	            	{
	            		JNDIDataSourceFactory.bind(connInfo.getName());
	            	}
	            	catch (Exception e)
	            	{
	            		logger.warn(e.getMessage(), e);
	            	}
            	}
            }
            // Recomputed on every load, so once the factory is active the rebind pass above runs
            // on one further load and then stops.
            needJndiInit = !JNDIDataSourceFactory.isInitialized();

            // connection profiles
            NodeList nodeList = XMLUtil.selectNodeList(config, "/CONFIG/CONNECTION");
            
            Node node;
            ConnectionInfo connInfo;
            // Each CONNECTION element becomes a ConnectionInfo that is registered, bound and given
            // its provider through addDatasource; needSave records whether any password was
            // encrypted while parsing.
            for (int i = 0; i < nodeList.getLength(); i++) 
            {
                node = nodeList.item(i);
                connInfo = new ConnectionInfo((Element) node);
                needSave |= connInfo.getPasswordGotEncrypted();
                addDatasource(connInfo);
            }

            // HashMap.values() is a live view, so providers created later by runtime registrations
            // also appear in getConnProviders().
            m_connProviderList = m_connProviderMap.values();

            if (needSave) {
                // save config file back with encrypted passwords (if there are
                // passwords that were got encrypted)
                persistConfigFile(m_rootConfig, false);
            }
            
            // Runs last, against the default datasource, so a load whose default cannot be queried
            // fails as a whole even though its datasources stay registered.
            validateDatasource();
        } 
        catch (Exception e) 
        {
        	// reuse if possible, otherwise wrap the exception
            throw InitializationException.reuseOrWrap(e);
        }
    }

    /**
     * Return connection provider for named datasource or the default one if
     * the name is empty.
     */
    public static IConnectionProvider getConnProvider(String datasourceName) 
    {
        return getConnInfo(datasourceName).getConnProvider();
    }

    /**
     * Return named datasource or the default one if the name is empty.
     */
    public static ConnectionInfo getConnInfo(String datasourceName) 
    {
        // Null and empty names both select the default; an unknown name yields null.
        if (!StringTools.isEmpty(datasourceName)) 
        {
            return (ConnectionInfo) m_connInfoMap.get(datasourceName);
        } 
        else 
        {
            return m_defConnInfo;
        }
    }

    /**
     * Return all datasources.
     */
    public static List<IConnectionInfo> getDatasources() 
    {
        // A fresh list each call, so callers may modify it without touching the registry.
        List<IConnectionInfo> result = new ArrayList<IConnectionInfo>();
        
        result.addAll(m_connInfoMap.values());
        
        return result;
    }

    /**
     * Returns all active connection providers.
     */
    public static Collection<IConnectionProvider> getConnProviders() 
    {
        // Null before the first init(Element) and after shutdown.
        return m_connProviderList;
    }

    /**
     * Persists collection of defined datasourcecs back to the configuration
     * file. Intended to be used internally during datasource management
     * operations.
     */
    public static synchronized void saveConfig() throws MetaException 
    {
        try 
        {
            // Runtime saves keep a .bak copy of the previous file; the load-time save of encrypted
            // passwords does not.
            persistConfigFile(m_rootConfig, true);
        } 
        catch (IOException e) 
        {
            throw new MetaException(e);
        }
    }

    /**
     * Register new datasource in the pool after testing its connection.
     */
    public static synchronized void registerDatasource(String datasourceName, String serverType, String hostName,
            String database, String user, String password) throws MetaException {
        // pack connection info into ConnectionInfo object
        String url = null;
        // The driver is looked up from the requested type before 'oracle_thin' is rewritten to
        // 'oracle' below.
        String driver = IConnectionManager.getDriver(serverType);
        String implementationClass = BaseSqlWorker.class.getName();
                
        String loginMode = null;
        // Only the host and port handling is shared across types; e.g. hostName 'db1:1600' with
        // database 'ORCL' gives jdbc:oracle:thin:@db1:1600:ORCL, while plain 'db1' takes the
        // default port 1521.
        if (serverType.equals("oracle_thin")) {
            url = getUrlForDatabase(hostName, database, "1521", "jdbc:oracle:thin:@{0}:{1}:{2}");
            // A user named sys, in any letter case, is connected with the sysdba login mode.
            if (user.equalsIgnoreCase("sys")) loginMode="sysdba";
            serverType = "oracle";
        } else if (serverType.equals("oracle")) {
            url = getUrlForDatabase(hostName, database, "1521", "jdbc:wm:oracle://{0}:{1};SID={2};MaxPooledStatements=100");
        } else if (serverType.equals("mysql")) {
            url = getUrlForDatabase(hostName, database, "3306", "jdbc:wm:mysql://{0};databaseName={1};characterEncoding=UTF-8;useCursorFetch=true");
        } else if (serverType.equals("ms")) {
            url = getUrlForDatabase(hostName, database, "1433", "jdbc:wm:sqlserver://{0}:{1};DatabaseName={2};SelectMethod=cursor");
        } else if (serverType.equals("sybase")) {
            url = getUrlForDatabase(hostName, database, "5000", "jdbc:wm:sybase://{0}:{1};DatabaseName={2}");
        } else if (serverType.equals("postgresql")) {
            url = getUrlForDatabase(hostName, database, "5432", IConnectionManager.POSTGRESQL_URL_TEMPLATE);
        } else if (serverType.equals("db2")) {
            url = getUrlForDatabase(hostName, database, "50000", "jdbc:wm:db2://{0}:{1};DatabaseName={2};MaxPooledStatements=100");
        } else if (serverType.equals("derby")) {
            // Derby runs embedded, so only the database name is used and create=true makes the
            // database on first connect.
            url = MessageFormat.format("jdbc:derby:{0};create=true", database);
        }

        Properties params = new Properties();
        params.put("USER", user);
        params.put("PASSWORD", password);
        params.put("URL", url);
        params.put("DRIVER", driver);
        if (loginMode != null) params.put("LOGINMODE", loginMode);
        
        // The properties are serialized into text, the form in which ConnectionInfo takes its
        // parameters.
        StringOutputStream strParams = new StringOutputStream();
        try {
            params.store(strParams, "");

            // A null name marks the new datasource as default and stores it under 'default'.
            boolean def = (datasourceName == null);
            
            if (datasourceName == null)
            {
            	datasourceName = "default";
            }
            
            ConnectionInfo connInfo = new ConnectionInfo(datasourceName, datasourceName, def, serverType,
                    implementationClass, PooledConnectionProvider.class.getName(), strParams.toString());
            
            // A failed test throws before addDatasource, so nothing is registered or bound; this
            // method writes nothing to the config file in either case.
            testConnection(connInfo); // test before actual registration
            addDatasource(connInfo);
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }

    private static String getUrlForDatabase(String hostName, String database, String defaultPort, String templateUrl) {
        // Only a colon after the first character splits the port; e.g. 'db1:1600' gives host 'db1'
        // and port '1600', while ':1600' keeps the whole string as host and uses defaultPort.
        int i = hostName.indexOf(':');

        String port;
        if (i > 0) {
            port = hostName.substring(i + 1);
            hostName = hostName.substring(0, i);
        } else {
            port = defaultPort;
        }

        return MessageFormat.format(templateUrl, hostName, port, database);
    }

    /**
     * Unregister datasource from the pool, remove entries from configuration
     * file and save the later.
     */
    public static synchronized void unregisterDatasource(String datasourceName) throws MetaException 
    {
        // A null or empty name resolves to the default datasource; an unknown name makes this a
        // no-op.
        IConnectionInfo connInfo = getConnInfo(datasourceName);
        if (connInfo == null) 
        {
            return;
        }

        try
        {
        	// Unbind failures are only logged at debug level so that pool closing and config
        	// removal still happen.
        	JNDIDataSourceFactory.unbind(datasourceName);
        }
        catch (Exception e)
        {
        	logger.debug(e.getMessage(), e);
        }
        
        IConnectionProvider connProvider = getConnProvider(datasourceName);
        if (connProvider != null) 
        {
            // The provider is shared per class, so it is passed the ConnectionInfo to identify
            // which pool to close.
            connProvider.closeConnectionPool(connInfo);
        }

        m_connInfoMap.remove(connInfo.getName());

        // remove persisted config entries
        if (m_rootConfig != null) 
        {
            Node connNode = XMLUtil.selectSingleNode(m_rootConfig.getDocumentElement(), MessageFormat.format(CONNECTION_NODE_QUERY,
                    new Object[] { connInfo.getName() }));
            if (connNode != null) 
            {
                m_rootConfig.getDocumentElement().removeChild(connNode);
            }
            // Saving happens only when a config document is loaded, and it also writes a .bak of
            // the file's previous content.
            saveConfig();
        }
    }

    /** a default registerNewDatasource that saves to XML */
    public static synchronized void registerNewDatasource(ConnectionInfo connInfo) throws MetaException
    {
        registerNewDatasource(connInfo, true);
    }

    
    /**
     * Register new datasource in the pool and, if persist is set, add it to
     * the configuration file and save the later.
     */
    public static synchronized void registerNewDatasource(ConnectionInfo connInfo, boolean persist) throws MetaException 
    {
        try 
        {
            // A datasource flagged default is accepted only into an empty registry; otherwise the
            // call does nothing, leaving the current default in place.
            if (connInfo.getDefault() == false || m_connInfoMap.isEmpty()) 
            {
            		// check if we need to replace sag jdbc drivers..
                connInfo = replaceSAGProxyDriversWithMWS(connInfo);
                addDatasource(connInfo);
                if (persist) 
                {
                    // The DOM is appended after addDatasource succeeds, keeping memory and file in
                    // step; with persist false the entry exists only in memory.
                    m_rootConfig.getDocumentElement().appendChild(connInfo.toXMLNode(m_rootConfig));
                    
                    saveConfig();
                }
            }
        } 
        catch (PortalException e) 
        {
            throw new MetaException(e);
        }
    }

    protected synchronized static ConnectionInfo replaceSAGProxyDriversWithMWS(ConnectionInfo connInfo)
    {
    	// replace drivers if needed
		String sDriver = connInfo.getParams().getProperty("DRIVER");
		String wmDBDriver = null;
		if (StringTools.notEmpty(sDriver))
		{
			// Only DRIVER values starting with the proxy package prefix are mapped to a
			// replacement driver class; other values are left as they are, and the given connInfo
			// is returned.
			if (sDriver.indexOf("com.zallador.common.jdbc.driver") == 0)
			{
				if (sDriver.equals("com.zallador.common.jdbc.driver.OracleProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.oracle.OracleDriver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.MSSQLProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.DB2ProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.db2.DB2Driver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.InformixProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.informix.InformixDriver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.SybaseProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.sybase.SybaseDriver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.MYSQLProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.mysql.MySQLDriver";
				}
				else if (sDriver.equals("com.zallador.common.jdbc.driver.PostgresqlProxyDriver"))
				{
					wmDBDriver = "com.wm.dd.jdbc.postgresql.PostgreSQLDriver";
				}

				connInfo.getParams().setProperty("DRIVER", wmDBDriver);
			}
		}
		
		return connInfo;
    }
    
    public synchronized static void updateDatasource(String origName, ConnectionInfo connInfo) throws MetaException
    {
    	// Only a known original name triggers the swap: its map entry and XML node are removed and
    	// the new info is registered, appended and saved; an unknown origName skips straight to
    	// the JNDI rebind.
    	if (m_connInfoMap.containsKey(origName))
    	{
    		m_connInfoMap.remove(origName);
            Node connNode = XMLUtil.selectSingleNode(m_rootConfig.getDocumentElement(), MessageFormat.format(CONNECTION_NODE_QUERY,
                    new Object[] { origName }));
            if (connNode != null) 
            {
                m_rootConfig.getDocumentElement().removeChild(connNode);
            }
            // The old XML node is removed without saving; the replacement is then registered and
            // the file saved with it.
            try
            {
                connInfo = replaceSAGProxyDriversWithMWS(connInfo);
                addDatasource(connInfo);
                m_rootConfig.getDocumentElement().appendChild(connInfo.toXMLNode(m_rootConfig));
                saveConfig();
            }
            catch (PortalException e)
            {
                throw new MetaException(e);
            }
    	}
    	
    	try
    	{
    		// The rebind runs in both cases, under the new name; failures are logged, not thrown.
    		JNDIDataSourceFactory.rebind(connInfo.getName());
    	}
    	catch (Exception ex)
    	{
    		logger.warn(ex.getMessage(), ex);
    	}
    }
    
    /**
     * Test connection with parameters specified in argument for database
     * connectivity which provided by other methods of this class.
     */
    public synchronized static void testConnection(ConnectionInfo connInfo) throws MetaException 
    {
    	// Skipping requires a String value that parses as true, case-insensitively; e.g. 'TRUE'
    	// skips, while 'yes' or a non-String value still runs the test.
    	if (connInfo.getParams().containsKey("skipTestConnection")) // the test can be skipped by this parameter
    	{
    		Object obj = connInfo.getParams().get("skipTestConnection");
    		if (obj instanceof String)
    		{
    			boolean bSkipTest = Boolean.parseBoolean((String)obj);
    			if (bSkipTest)
    			{    		
    				return ;
    			}
    		}
    	}
    	
        // Drivers are mapped before the provider is created, so the test connects with the mapped
        // driver class.
        connInfo = replaceSAGProxyDriversWithMWS(connInfo);

        // createConnProvider also attaches the provider to connInfo and caches it in the shared
        // provider map, so testing alone already creates a provider instance.
        IConnectionProvider connProvider = createConnProvider(connInfo);
        
        Connection conn = connProvider.getTemporaryConnection(connInfo);
        // A null connection counts as failure and is reported with the configured URL.
        if (conn == null) 
        {
            throw new MetaException(Service.class, "POP.004.0206", new Object[] { connInfo.getParams().get(
                    "URL") });
        }
    }

    protected static void addDatasource(ConnectionInfo connInfo) 
    {
        // A repeated name replaces the earlier entry; the default flag makes this the default
        // without clearing the flag on any previous default.
        m_connInfoMap.put(connInfo.getName(), connInfo);
        if (connInfo.getDefault()) 
        {
            m_defConnInfo = connInfo;
        }
        DataManager.getDatabaseRuntime();
        createConnProvider(connInfo);
        
        try
        {
        	// Before the JNDI factory is active this only records the name for later binding;
        	// failures here are logged so registration still completes.
        	JNDIDataSourceFactory.bind(connInfo.getName());
        }
        catch (Exception ex)
        {
        	logger.warn(ex.getMessage(), ex);
        }        
    }

    protected static void validateDatasource() throws InitializationException 
    {
        try 
        {
            // An empty name selects the default datasource, so the check proves the default
            // connection and that TBLPORTALVERSION can be queried.
            IConnectionInfo connInfo = ConnectionManager.getConnInfo("");
            // The SqlWorker class is instantiated for each check and closed by try-with-resources.
            try (ISqlWorker worker = connInfo.getSqlWorkerClass().newInstance()) 
            {
                worker.init(connInfo);
                worker.executeQuery("SELECT * FROM TBLPORTALVERSION");
            } 
            catch (SQLException e) 
            {
                throw new InitializationException(e, Service.class, "POP.004.0201", null,
                        2);
            }
        } 
        catch (Exception e) 
        {
            // The SQL failure thrown above is caught here too and rethrown unchanged; any other
            // failure, e.g. a worker class that cannot be instantiated, gets a message chosen by
            // whether the library mode property is set, with server.name or 'default' as argument.
            if (e instanceof InitializationException) 
            {
                throw (InitializationException) e;
            }

            String msgKey = System.getProperty("com.talrero.library.mode")!=null ? 
            		"POP.004.0200" : "POP.004.0202";
            
            throw new InitializationException(e, Service.class, msgKey,
                    new Object[] { System.getProperty("server.name", "default") }, 2);
        }
    }

    // Persist the configuration to the configuration file.
    protected static void persistConfigFile(Document configDoc, boolean makeBackup) throws IOException {
		// The target path comes from the system property, not from the document, so the write goes
		// to whatever file that property names at this moment.
		String configLocation = System.getProperty(CONNECTION_CONFIG_NAME);

		if (makeBackup) {
			// The backup is a byte copy of the current file to the same path plus .bak, made
			// before the file is overwritten.
			InputStream inputStream = FileUtil.getInputStream(configLocation);
			OutputStream outputStream = FileUtil.getPersistentStream(configLocation + CONFIG_BAK_EXTENSION);
			FileUtil.copyStream(inputStream, outputStream);
			inputStream.close();
			outputStream.close();
		}

		// The whole file is replaced with the serialized document, written in StringTools' system
		// encoding.
		Writer writer = new OutputStreamWriter(FileUtil.getPersistentStream(configLocation), StringTools.SYSTEM_ENCODING);

		writer.write(XMLUtil.toString(configDoc));
		writer.flush();
        writer.close();
    }

    // Create connection provider object for the given datasource.
    protected static IConnectionProvider createConnProvider(IConnectionInfo connInfo) 
    {
        // fetch if we have one instantiated
        IConnectionProvider provider = m_connProviderMap.get(connInfo.getConnProviderClass());

        // One provider instance per provider class name: e.g. two datasources naming
        // PooledConnectionProvider share one instance, created reflectively on first use.
        if (provider == null) 
        {
            provider = (IConnectionProvider) ObjectUtil.createObject(connInfo.getConnProviderClass());
            m_connProviderMap.put(connInfo.getConnProviderClass(), provider);
        }

        // Attached even when the provider is reused, so every ConnectionInfo holds the provider
        // its getConnProvider returns.
        connInfo.setConnProvider(provider);

        return provider;
    }

    // XML configuration document.
    protected static Document m_rootConfig = null;

    // collection of active connection providers.
    protected static Collection<IConnectionProvider> m_connProviderList = null;

    // map of connection providers by provider class name.
    protected static HashMap<String, IConnectionProvider> m_connProviderMap = new HashMap<String, IConnectionProvider>();

    // map of datasources by profile name.
    protected static HashMap<String, IConnectionInfo> m_connInfoMap = new HashMap<String, IConnectionInfo>();

    // default datasource.
    protected static ConnectionInfo m_defConnInfo = null;
    
}
