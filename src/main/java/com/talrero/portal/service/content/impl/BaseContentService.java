package com.talrero.portal.service.content.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.content.IContentServiceEvent;
import com.talrero.portal.service.content.IContentURI;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Base implementation for webMethods default content service. <br>
 * Provides all the creation and retrieval of content (raw) contents
 * for points that are pointed to the meta layer. It provides for the physical
 * creating of the directories that impose a quick hashable tree for storage of
 * the URIs. Services provide a cloneService to get a IContentService, a bind
 * and lookup method is also provided for creation and retrieval of content.
 */
public abstract class BaseContentService extends BaseComponent implements
        IContentService, IView {
    
	 private org.slf4j.Logger logger  = org.slf4j.LoggerFactory.getLogger(this.getClass());
    
    private static final long serialVersionUID = -8748708808681028382L;
    protected String m_root = null;
    protected String m_name = null;
    protected Map<String,Object> m_properties = null;
    
    /**
     * Procedure to initialize the content service with the specific component
     * data, such as the content service name, and properties.
     */
    public void init(IComponentData data, String phase)
            throws InitializationException {
        // Base init runs first so getURI() below has the component data it builds the "uri"
        // property from.
        super.init(data, phase);
        try {
            // set the properties
            m_properties = new HashMap<String,Object>();
            m_properties.put("type", "service_content");
            m_properties.put("uri", getURI().toString());
        } catch (Exception e) {
            // Any failure while building the fixed properties aborts initialization rather than
            // leaving a half-built service.
            throw new InitializationException(e, 1);
        }
        try {
            String location = XMLUtil.getNodeText(XMLUtil.selectSingleNode(data
                    .getConfig(), "ROOT"));
            // The ROOT element text is resolved to a real file location; every physical path in
            // subclasses is built relative to m_root.
            m_root = FileUtil.getRealLocation(location);
            m_name = data.getConfig().getAttribute("name");
            m_properties.put("name", m_name);
            // isAvailable() is evaluated once here, so the "available" property is a snapshot
            // taken at init time and is not refreshed later.
            m_properties.put("available",String.valueOf(isAvailable()));
            // Only the exact string "true" marks the default service; a missing or differently
            // cased attribute yields "false".
            m_properties.put("default", "true".equals(data.getConfig()
                    .getAttribute("default")) ? "true" : "false");
            m_properties.put("root", m_root);
        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }
    }
    
    /**
     * Method used to clear resources upon shutdown of content service and
     * destroy the context of the content service.
     */
    public void shutdown() {
        // Clearing these fields means any call after shutdown that builds a path from m_root or
        // reads m_properties will fail.
        m_root = null;
        m_name = null;
        m_properties = null;
        super.shutdown();
    }
    
    /**
     * Method used to acquire a content URI based on the content service you are
     * accessing.
     * 
     * @param uri
     * @return IContentURI
     */
    public IContentURI acquireURI(String uri) {
        ContentURI contentUri = new ContentURI();
        contentUri.setURI(uri);
        // A URI that names another service keeps its path from segment 1 on but is re-homed under
        // this service's name.
        if (!getContentServiceName().equals(contentUri.getContentServiceName())) {
            contentUri.setURI(getContentServiceName() + '/'
                    + contentUri.getSegments(1));
        }
        return contentUri;
    }
    
    /**
     * More specific acquire method for acquiring a URI.
     * 
     * @param uri
     * @return IContentURI
     */
    public IContentURI acquireURI(IURI uri) {
        return ensureContentURI(uri, null);
    }
    
    /**
     * Static variables that define the number of levels and directories
     * allowed, this allow a quick creation of directories so it can be used as
     * a resource URI, because if directories where not created, the lookup of
     * resource by path might have to traverse the directory.
     */
    protected static final int MAX_GENERATED_NAME_LENGTH = 100;
    protected static final int CONTENT_HASH_LEVELS = 3;
    protected static final int CONTENT_HASH_ENTRIES = 10;
    
    /**
     * Method used to generate a URI based on a first and second hint.
     */
    public IURI generateContentURI(String key1, String key2) throws MetaException {
        StringBuffer uri = new StringBuffer(512);
        SecureRandom secureRandom = new SecureRandom();
        // Three random digits 0-9 form the directory levels, giving at most 10*10*10 = 1000 leaf
        // directories, e.g. "4/0/7/".
        for (int i = 0; i < CONTENT_HASH_LEVELS; i++) {
            // nextDouble() is below 1.0, so the cast yields 0 to CONTENT_HASH_ENTRIES - 1 and
            // never CONTENT_HASH_ENTRIES itself.
            int hash = (int) (secureRandom.nextDouble() * CONTENT_HASH_ENTRIES);
            uri.append(hash);
            uri.append('/');
        }
        // A random long followed directly by the current millis forms one directory name with no
        // separator between them, e.g. "5821...1699...".
        long rand = (long) (secureRandom.nextDouble() * Long.MAX_VALUE);
        uri.append(rand);
        uri.append(System.currentTimeMillis());
        uri.append('/');
        if (key1 != null) {
            // Only the first MAX_GENERATED_NAME_LENGTH (100) characters of key1 are used; longer
            // hints are truncated.
            int nameLength = key1.length() < MAX_GENERATED_NAME_LENGTH ? key1
                    .length() : MAX_GENERATED_NAME_LENGTH;
            for (int i = 0; i < nameLength; i++) {
                char ch = key1.charAt(i);
                // Every character outside ASCII letters and digits becomes '_', so "my file.doc"
                // becomes "my_file_doc".
                if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')
                        && (ch < '0' || ch > '9'))
                    uri.append('_');
                else
                    uri.append(ch);
            }
            uri.append('_');
        }
        // key2 is appended unfiltered; a null key2 is appended as the text "null".
        uri.append(key2);
        return acquireURI(uri.toString());
    }
    
    /**
     * Method used to create and fire a Content Service Event, which indicates
     * to all other services that a binding has occurred on the content store.
     * 
     * @param location
     * @param fileName
     * @param operation
     * @param id
     * @param insoConvert
     */
    protected void fireContentServiceEvent(IURI location, String fileName,
            int operation, IThingID id, boolean insoConvert) {
        // Now fire an event with information
        HashMap<String,Object> headers = new HashMap<String,Object>();
        // A null location leaves uri null, and the uri and mime type headers are then stored as
        // null.
        ContentURI uri = ensureContentURI(location, null);
        headers.put("contentservicename",
                m_name);
        // Thing ID is too complex and we may not need more than the string
        headers.put("thingID",
                id != null ? id.toString() : null);
        // operation
        headers.put("operation",
                new Integer(operation));
        // Name (unique) of file that has been changed
        headers.put("origfilename",
                fileName);
        headers.put("uri",
                uri != null ? uri.toString() : null);
        headers.put("mimetypeext", uri != null ? uri
                .getMimeType() : null);
        headers.put("insoConvert",
                new Boolean(insoConvert));
        headers
                .put(
                        "mimeType",
                        uri != null ? uri
                                .getMimeType() : null);
        // The headers map is handed to the event as is; it is built fresh on each call so no event
        // shares it.
        IContentServiceEvent event = new ContentServiceEvent(headers);
        event.raise();
    }
    
    /**
     * Get the content service name.
     * 
     * @return String the service name.
     */
    public String getContentServiceName() {
        return m_name;
    }
    
    /**
     * Not implemented; always throws.
     */
    public int registerEventListener(Object eventListener)
            throws MetaException {
        throw new MetaException(PortalException
                .notImplemented("registerEventListener"));
    }
    
    /**
     * Not implemented; always throws.
     */
    public void unregisterEventListener(Object eventListener)
            throws MetaException {
        throw new MetaException(PortalException
                .notImplemented("unregisterEventListener"));
    }
    
    /**
     * Enable notification. Not supported; always returns false.
     */
    public boolean enableNotification(int listenerToken, boolean enable)
            throws MetaException {
        return false;
    }
    
    /**
     * Returns the service registered under this service's name.
     */
    public IContentService cloneService() throws MetaException {
        // The name is resolved through the provider, so this returns whatever instance is
        // registered under m_name at that moment, possibly this one.
        return (IContentService) getComponentProvider().getComponent(m_name);
    }
    
    /**
     * Get the root of the content service.
     * 
     * @return String content service root
     */
    public String getRoot() {
        return m_root;
    }
    
    /**
     * Get the name.
     * 
     * @return String the content service name
     */
    public String getName() {
        return m_name;
    }
    
    /**
     * Method that is called to update the configuration of the content service.
     */
    public void updateConfiguration(IThingID serviceID, Element configElem)
            throws MetaException {
        serviceID.getThing().setInfo(XMLUtil.toString(configElem));
    }
    
    
    public Map<String,Object> getProperties() throws PortalException {
    	return m_properties;
    }
    
    public Object getProperty(String name) throws PortalException {
    	// A bean property found by reflection wins; the properties map is consulted only when that
    	// returns null.
    	Object result = ObjectUtil.getProperty(this, name);
    	if (result != null)
    		return result;
    	else
    		return m_properties.get(name);
    }
    
    public Collection<String> getPropertyNames() throws PortalException {
    	return m_properties.keySet();
    }
    
    /**
     * PERF start the specified key
     * 
     * @param key key
     */
    protected void perfStart(String key) {
        // Ensure that the subsystem has been initialized 
        if (MetaSystem.isInitialized() && !StringTools.isEmpty(key)) {               
            PerfUtil.actionStart(MetaSystem.getPerfToken(key));
        }
    }
    
    
    /**
     * PERF end key
     * 
     * @param key key
     */
    protected void perfEnd(String key) {
        // Ensure that the subsystem has been initialized 
        if (MetaSystem.isInitialized() && !StringTools.isEmpty(key)) {               
            PerfUtil.actionEnd(MetaSystem.getPerfToken(key));
        }
    }
    
    
    /**
     * Function will ensure the content URI. Depending on whether the content URI
     * or IURI is what is passed to the function.
     * 
     * @param uri
     * @param mimeType
     * @return ContentURI
     */
    protected ContentURI ensureContentURI(IURI uri, String mimeType) {
        ContentURI contentURI = null;
        // A null URI gives null, and callers that dereference the result then fail.
        if (uri == null)
            return null;
        if (uri instanceof ContentURI)
            contentURI = (ContentURI) uri;
        else
            contentURI = (ContentURI) acquireURI(uri.toString());
        if (mimeType != null) {
            try {
                // The clone keeps the caller's URI object from having its mime type changed; if
                // cloning fails, the original is changed instead.
                contentURI = (ContentURI) contentURI.clone();
            } catch (CloneNotSupportedException e) {
            	logger.warn(e.getMessage(),e);
            }
            contentURI.setMimeType(mimeType);
        }
        return contentURI;
    }
    
}
