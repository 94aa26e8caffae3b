/*
 * Holds the settings for one SQL connection: its name, display name, default flag, server type,
 * numeric id, SQL worker class, provider class name and a Properties set of parameters, plus a
 * retry count and delay read from those parameters. Instances are built by copying another
 * connection, by parsing a CONNECTION element, or from plain strings with a properties-format
 * parameter block. Each constructor except the no-argument one ends with initRetryProperties, so
 * the retry fields match m_params. toXMLNode writes the element in the layout the XML constructor
 * reads, and getServiceID finds or creates a service entry for the connection and caches it.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.provider.pool.PooledConnectionProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encapsulates connection information: the SQL worker class, connection provider
 * name, and the connection parameters, etc.
 */
public class ConnectionInfo implements IConnectionInfo
{
    private Logger logger=LoggingUtils.getLogger("sqlDebug", this.getClass());

    protected boolean         m_default	      = false;
    protected String        m_name            = null;
    protected String        m_displayName     = null;
    /**
     * Cached by getServiceID and null until its first lookup; neither copy constructor carries it
     * over.
     */
    protected IThingID 		m_svcid			  = null;
    protected String        m_serverType      = null;
    protected Class<ISqlWorker>        m_sqlWorkedClass  = null;
    protected String        m_connProviderClass = null;
    /**
     * Holds every parameter, including PASSWORD in plain text once the XML constructor has
     * decrypted it; getParams hands out this same object, so changes made by callers change this
     * connection.
     */
    protected Properties    m_params            = new Properties();
    /**
     * No constructor sets this; only setConnProvider assigns it.
     */
    protected IConnectionProvider m_connProvider = null;
    protected int			m_id;

    /**
     * Defaults of 2 and 300, used until initRetryProperties runs and again as its fallbacks.
     */
    protected long retryCount = 2L, 
    			   retryDelay = 300L;

    /**
     * Set only by the XML constructor when it wrote an encrypted password into the element it was
     * given, so the caller can tell that the element was changed.
     */
    private boolean passwordGotEncrypted = false;

    protected static final String CONNECTION_NODE = "CONNECTION";
    protected static final String NAME_ATTRIBUTE = "name";
    protected static final String DISPLAYNAME_ATTRIBUTE = "displayname";
    protected static final String DEFAULT_ATTRIBUTE = "default";
    protected static final String TYPE_ATTRIBUTE = "type";
    protected static final String ID_ATTRIBUTE = "id";
    protected static final String SQLWORKERCLASS_NODE = "SQLWORKERCLASS";
    protected static final String CONNPROVIDERCLASS_NODE = "CONNPROVIDERCLASS";
    protected static final String PARAMS_NODE = "PARAMS";
    protected static final String RETRY_COUNT = "RETRYCOUNT";
    protected static final String RETRY_DELAY = "RETRYDELAY";

    protected static final String SQLWORKERCLASS_NODE_QUERY = "./SQLWORKERCLASS";
    protected static final String CONNPROVIDERCLASS_NODE_QUERY= "./CONNPROVIDERCLASS";
    protected static final String PARAMS_NODE_QUERY = "./PARAMS/*";

    public ConnectionInfo() {}

    public ConnectionInfo(IConnectionInfo connInfo)
    {
    	this.setName(connInfo.getName());
    	this.m_displayName = connInfo.getDisplayName();
    	this.m_default = connInfo.getDefault();
    	this.m_serverType = connInfo.getServerType();
    	this.m_id = connInfo.getID();

    	m_sqlWorkedClass = connInfo.getSqlWorkerClass();
    	m_connProviderClass = connInfo.getConnProviderClass();

    	// Copies the entries into a new Properties, so later parameter changes on either
    	// connection do not reach the other; the retry values are then derived again from the
    	// copied entries.
    	m_params=new Properties();
    	m_params.putAll(connInfo.getParams());
    	initRetryProperties();
    }

    /**
     * Creates a copy of the given connection.
     * @deprecated use {@link #ConnectionInfo(IConnectionInfo)} instead
     */
    @Deprecated
    public ConnectionInfo(ConnectionInfo connInfo)
    {
    	this.setName(connInfo.getName());
    	this.m_displayName = connInfo.getDisplayName();
    	this.m_default = connInfo.getDefault();
    	this.m_serverType = connInfo.getServerType();
    	this.m_id = connInfo.getID();

    	m_sqlWorkedClass = connInfo.getSqlWorkerClass();
    	m_connProviderClass = connInfo.getConnProviderClass();

    	m_params=new Properties();
    	m_params.putAll(connInfo.getParams());
    	initRetryProperties();
    }

    /** Create a ConnectionInfo object by extracting the config information from an XML element. */
    public ConnectionInfo(Element configElement) throws ClassNotFoundException, PortalException
    {
        // Collect the basic attributes
        m_name = configElement.getAttribute(NAME_ATTRIBUTE);
        m_displayName = configElement.getAttribute(DISPLAYNAME_ATTRIBUTE);
        // Boolean.valueOf is true only for "true" in any case, so a missing attribute, which reads
        // as an empty string, gives false.
        m_default = Boolean.valueOf(configElement.getAttribute(DEFAULT_ATTRIBUTE)).booleanValue();
        m_serverType = configElement.getAttribute(TYPE_ATTRIBUTE);
        String id = configElement.getAttribute(ID_ATTRIBUTE);
        // A missing or empty id gives 0; a non-numeric one such as "abc" makes parseInt throw
        // NumberFormatException.
        m_id = (id ==null || id.length()==0)?0:Integer.parseInt(id);

        // Collect the SQL worker class and the provider class name
        m_sqlWorkedClass = (Class<ISqlWorker>) ObjectUtil.getClass(XMLUtil.getNodeTextByXPath(configElement, SQLWORKERCLASS_NODE_QUERY));
        // Only the provider class name is kept; unlike the worker class, it is not loaded here.
        m_connProviderClass = XMLUtil.getNodeTextByXPath(configElement, CONNPROVIDERCLASS_NODE_QUERY);

        // Iterate over the param nodes and turn each into a property.
        // At this point, we also test whether the password is encrypted, and
        // if not, we will encrypt it now (unless we are running in library mode
        // where this kind of operation is not allowed)
        NodeList list = XMLUtil.selectNodeList(configElement, PARAMS_NODE_QUERY);
        Node node;
        for (int i = 0; i < list.getLength(); i++)
        {
            node = list.item(i);
            String name = node.getNodeName();
            String value = XMLUtil.getNodeText(node);
            // Parameters with an empty name or empty text are skipped entirely, so an empty
            // PASSWORD is neither stored nor encrypted.
            if ((!StringTools.isEmpty(name)) && (!StringTools.isEmpty(value)))
            {
            	if("PASSWORD".equals(name)) {
            		// An encrypted password is decrypted so that m_params always holds plain text;
            		// a plain one is encrypted inside the DOM node, but the plain value is still
            		// what gets stored.
            		if (CipherUtil.isEncrypted(value)) {
						try {
							value = CipherUtil.decrypt(value);
						} catch (Exception e) {
							throw PortalException.reuseOrWrapException(e);
						}
            		} else if (!"true".equals(System.getProperty("com.talrero.library.mode"))) {
		            	// encrypt password value in the config node
						try {
							XMLUtil.setNodeText(node, CipherUtil.encrypt(value));
						} catch (Exception e) {
							throw PortalException.reuseOrWrapException(e);
						}
		            	passwordGotEncrypted=true;
            		}
				}
                // If two elements share a name, the later one overwrites the earlier.
                m_params.setProperty(name, value);
            }
        }
        initRetryProperties();
    }

    public boolean getPasswordGotEncrypted(){
    	return passwordGotEncrypted;
    }

    /** Constructor that takes the config information and parses the properties directly. */
    public ConnectionInfo(String name, String displayName, boolean def, String serverType, String sqlWorkerClass,
                          String connProviderClass, String params) throws ClassNotFoundException, IOException
    {
        m_name = name;
        m_displayName = displayName;
        m_default = def;
        m_serverType = serverType;
        // An empty provider name falls back to PooledConnectionProvider, and an empty worker name
        // falls back to BaseSqlWorker.
        m_connProviderClass = StringTools.notEmpty(connProviderClass) ? connProviderClass : PooledConnectionProvider.class.getName();
        sqlWorkerClass = StringTools.isEmpty(sqlWorkerClass) ? BaseSqlWorker.class.getName() : sqlWorkerClass;
        m_sqlWorkedClass = (Class<ISqlWorker>) ObjectUtil.getClass(sqlWorkerClass);

        // Parsed in java.util.Properties text format, e.g. "USER=a\nRETRYCOUNT=5"; params must not
        // be null, because StringReader throws NullPointerException on null.
        m_params.load(new StringReader(params));
        initRetryProperties();
    }
  
    /**
     * A missing key reads as the default text, giving 2 or 300; text that is not a long, such as
     * "5s", throws, and the catch keeps the default and logs a warning. Negative numbers are
     * accepted as they are.
     */
    private void initRetryProperties() {
    	try {
    		this.retryCount = Long.parseLong(m_params.getProperty(RETRY_COUNT, String.valueOf(2L)));
    	} catch(Exception e) { 
    		this.retryCount = 2L;
    		logger.warn("Failed to parse RETRYCOUNT parameter value for connection "+m_displayName+". Using default: "+2L, e.getMessage());
    	}
    	try {
    		this.retryDelay = Long.parseLong(m_params.getProperty(RETRY_DELAY, String.valueOf(300L)));
    	} catch(Exception e) { 
    		this.retryDelay = 300L;
    		logger.warn("Failed to parse DEFAULT_RETRY_DELAY parameter value for connection "+m_displayName+". Using default: "+300L, e.getMessage());
    	}
    }
    
    /** Returns the connection name. */
    public String getName()
    {
        return (m_name);
    }

	public void setName(String name) {
		this.m_name = name;
	}

    /** Returns the user-friendly display name for the connection. */
    public String getDisplayName()
    {
        return m_displayName;
    }

    /** Returns the SQL worker class. */
    public Class<ISqlWorker> getSqlWorkerClass()
    {
        return m_sqlWorkedClass;
    }

    public void setSqlWorkerClass (Class<? extends ISqlWorker> workerClass) {
        m_sqlWorkedClass = (Class<ISqlWorker>) workerClass;
    }

    /** Returns the fully-qualified name of the connection provider class. */
    public String getConnProviderClass()
    {
        return m_connProviderClass;
    }

    /** Returns the connection parameters. */
    public Properties getParams()
    {
        return m_params;
    }

	public boolean getDefault() {
		return m_default;
	}

	public IConnectionProvider getConnProvider() {
		return m_connProvider;
	}

	@Override
	public String getServerType() {
		return m_serverType;
	}

	@Override
	public void setConnProvider(IConnectionProvider connProvider) {
		this.m_connProvider = connProvider;
	}

	@Override
	public int getID() {
		return m_id;
	}

	/**
	 * Built from a fixed prefix plus the connection name, e.g. "sales" gives
	 * "java:webmethods/jdbc/sales".
	 */
	public String getJNDIName() {
		return "java:webmethods/jdbc/"+this.getName();
	}

	@Override
	public long getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(long retryCount) {
		this.retryCount = retryCount;
		// Writing the value into m_params as well keeps toXMLNode output and copies of this
		// connection consistent with the field.
		this.m_params.setProperty(RETRY_COUNT, String.valueOf(retryCount));
	}

	@Override
	public long getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(long retryDelay) {
		this.retryDelay = retryDelay;
		this.m_params.setProperty(RETRY_DELAY, String.valueOf(retryDelay));
	}
	
	/** Serializes the connection into the given DOM document. */
	@Override
	public Element toXMLNode(Document doc) throws PortalException {
		Element elem = doc.createElement(CONNECTION_NODE);
		elem.setAttribute(NAME_ATTRIBUTE, getName());
	    elem.setAttribute(DISPLAYNAME_ATTRIBUTE, getDisplayName());
	    // No id attribute is written, so an element produced here and read back by the XML
	    // constructor gives an id of 0.
	    elem.setAttribute(DEFAULT_ATTRIBUTE, String.valueOf(getDefault()));
	    elem.setAttribute(TYPE_ATTRIBUTE, getServerType());

	    Element child = doc.createElement(CONNPROVIDERCLASS_NODE);
	    XMLUtil.setNodeText(child, getConnProviderClass());
	    elem.appendChild(child);
	    child = doc.createElement(SQLWORKERCLASS_NODE);
	    // Throws NullPointerException when no worker class is set, as with the no-argument
	    // constructor.
	    XMLUtil.setNodeText(child, getSqlWorkerClass().getName());
	    elem.appendChild(child);

	    Element paramElem = doc.createElement(PARAMS_NODE);
	    elem.appendChild(paramElem);
	    Properties params = getParams();
	    for (Enumeration keys = params.propertyNames(); keys.hasMoreElements(); ) {
	    	String key = (String)keys.nextElement();
	    	String value = params.getProperty(key);
	    	// m_params holds the password in plain text, so it is encrypted again for output, and
	    	// the XML constructor decrypts it on the next read; an empty value is written
	    	// unchanged.
	    	if ("PASSWORD".equals(key))
	        	if (!StringTools.isEmpty(value)) {
					try {
						value = CipherUtil.encrypt(value);
					} catch (Exception e) {
						throw PortalException.reuseOrWrapException(e);
					}
	        	}
	    	// Each key becomes an element name, so a key that is not a valid XML name makes
	    	// createElement throw a DOMException.
	    	child = doc.createElement(key);
	    	XMLUtil.setNodeText(child, value);
	    	paramElem.appendChild(child);
	     }
	    return elem;
	}


	@Override
	public IThingID getServiceID(IMetaContext mc) throws MetaException {
		// A default connection never has a service, so the result is null on every call.
		if (m_default)	// default connection -> no service
			return null;
		if(m_svcid!=null)
			return m_svcid;
		try {
			IThingID fldID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.system.service.data");
			IMechanicsManager mm = (IMechanicsManager)PortalSystem.getMechanicsProvider();
			IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(fldID);
			// The service is looked up by connection name among the primary children of the system
			// data-service folder.
			m_svcid = cm.getPrimaryChild(fldID, m_name);
			if(m_svcid==null) { // not exist
				Map properties = new HashMap();
				properties.put("name", m_name);
				properties.put("description", m_displayName);
				properties.put("serviceType", "Data Service");
				int xtypeID = fldID.getMetaContext().getXTypeService().getXTypeID("service");
				// When no service exists, one is created as a "Data Service" named after the
				// connection, described by its display name, typed "service" and created under the
				// admin user's ID.
				m_svcid = cm.createChild(fldID, fldID.getMetaContext().getUserService().getAdminUserID(), xtypeID, properties);
			}
		} catch(PortalException e) {throw new MetaException(e);}
		return m_svcid;
	}
    
}
