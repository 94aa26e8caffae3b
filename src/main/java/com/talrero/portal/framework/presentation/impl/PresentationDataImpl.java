/*
 * Holds the presentation state of one request: string settings such as layouts, resource paths,
 * theme values and server URLs are entries of the inherited map under fixed keys, while the result
 * is kept in typed fields. Static helpers store and fetch the instance as the request attribute
 * named by ID. setDataObject and setDataType together decide what getDataObject returns, with
 * things and URIs kept only as a resource URI. Instances carry a pool reference; release resets
 * them for reuse and init loads them again.
 */
package com.talrero.portal.framework.presentation.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.rtl.util.PathUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PresentationDataImpl extends PresentationData {
    private static final long serialVersionUID = -6856351386194856527L;
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Request attribute name under which getPresentationData and setPresentationData keep the
     * instance.
     */
    public final static String ID = "presentationData";
    /**
     * Codes held in m_dataType; they are not checked, so setDataType accepts any int, and only
     * DATA_THING changes what getDataObject does.
     */
    public final static int DATA_EMPTY = -1;
    public final static int DATA_UNKNOWN = 0;
    public final static int DATA_REDIRECT = 1;
    public final static int DATA_FORWARD = 2;
    public final static int DATA_STREAM = 3;
    public final static int DATA_STRING = 4;
    public final static int DATA_W3C_NODE = 5;
    public final static int DATA_THING = 6;
    public final static int DATA_DS_PRINCIPAL = 7;
    public final static int DATA_DIRECTORY = 8;
    public final static int DATA_VERSION = 9;
    public final static int DATA_READER = 10;

    /**
     * Returns null when no instance was stored on this request, and fails with ClassCastException
     * if the attribute holds some other type.
     */
    public static PresentationDataImpl getPresentationData(HttpServletRequest p_request) {
        return (PresentationDataImpl)p_request.getAttribute(ID);
    }

    public static void setPresentationData(HttpServletRequest p_request, PresentationDataImpl p_presentationData) {
        p_request.setAttribute(ID, p_presentationData);
    }

    /**
     * Plain result object; setDataObject leaves it null whenever the result is a thing or URI,
     * which is then held in m_resourceURI instead.
     */
    protected Object     m_dataObject = null;
    protected int        m_dataType = DATA_UNKNOWN;
    /**
     * Transient, like m_pool, so neither is written when the map is serialized; clone also leaves
     * both unset.
     */
    protected transient Object       m_contextObject = null;
    protected IURI       m_resourceURI = null;

    protected transient IObjectPool<? extends IPresentationData> m_pool = null;

    /**
     * Sets object and type directly, bypassing the thing/URI split of setDataObject, and clears
     * the resource URI. Entries come in through putAll, so keys already present keep their values
     * and p_dataMap only fills gaps; the context and cached servlet paths stay as they were.
     */
    public PresentationDataImpl init(Object p_dataObject, int p_type, HashMap<Object,Object> p_dataMap) {
        m_dataObject = p_dataObject;
        m_dataType = p_type;
        m_resourceURI = null;
        if (p_dataMap != null) {
            putAll(p_dataMap);
        }
        return this;
    }

    /**
     * For DATA_THING the result is fetched again from the resource URI on each call, so the URI
     * must be an IThingID; any other type returns the stored object, which is null after
     * setDataObject got a thing or URI.
     */
    public Object getDataObject() {
        if (m_dataType == DATA_THING) {
            return ((IThingID)m_resourceURI).getThing();
        }
        return m_dataObject;
    }
    /**
     * Leaves at most one of m_dataObject and m_resourceURI set; a null result clears both. An
     * IThing is reduced to its ID, and the data type is not changed here, so DATA_THING must be
     * set separately for getDataObject to return the thing.
     */
    public void setDataObject(Object p_result) {
        if (p_result instanceof IThing) {
            m_resourceURI = ((IThing)p_result).getThingID();
            m_dataObject = null;
        }
        else if (p_result instanceof IURI) {
            m_resourceURI = (IURI)p_result;
            m_dataObject = null;
        }
        else {
            m_dataObject = p_result;
            m_resourceURI = null;
        }
    }
    public int getDataType() {
        return m_dataType;
    }
    public void setDataType(int p_dataType) {
        m_dataType = p_dataType;
    }

    public Object clone() {
        // Passes this map as the entry source, so the copy holds the same entries; the context
        // and pool are not carried over, and the data object and resource URI are copied only as
        // they stand.
        PresentationDataImpl copy = new PresentationDataImpl().init(m_dataObject, m_dataType, this);
        // Assigned after init because init resets the resource URI to null.
        copy.m_resourceURI = m_resourceURI;
        return copy;
    }

    /**
     * Unlike a plain map putAll, an entry is copied only when its key is absent, so existing
     * values win: with layout=a here and layout=b in t, layout stays a.
     */
    public void putAll(Map<?,?> t) {
        for (Iterator<?> i = t.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<?,?> e = (Map.Entry<?,?>)i.next();
            if (!this.containsKey(e.getKey())) {
                this.put(e.getKey(), e.getValue());
            }
        }
    }

    public String getLayout() {
        return (String)get("layout");
    }
    public void setLayout(String layout) {
        put("layout", layout);
    }
    public String getErrorLayout() {
        return (String)get("errorLayout");
    }
    public void setErrorLayout(String errorLayout) {
        put("errorLayout", errorLayout);
    }
    public String getDefaultLayout() {
        return (String)get("defaultLayout");
    }
    public void setDefaultLayout(String defaultLayout) {
        put("defaultLayout", defaultLayout);
    }
    public String getResource() {
        return (String)get("resource");
    }
    public void setResource(String resourceId) {
        put("resource", resourceId);
    }
    public String getExtension() {
        return (String)get("extension");
    }
    public void setExtension(String extensionId) {
        put("extension", extensionId);
    }
    public String getBaseResource() {
        return (String)get("baseResourcePath");
    }
    public void setBaseResource(String baseResourcePath) {
        put("baseResourcePath", baseResourcePath);
    }
    public String getHelp() {
        return (String)get("helpPath");
    }
    public void setHelp(String helpPath) {
        put("helpPath", helpPath);
    }
    public String getContextPath() {
        return (String)get("contextPath");
    }
    public void setContextPath(String contextPath) {
        put("contextPath", contextPath);
    }
    public String getServletPath() {
        return (String)get("servletPath");
    }
    public void setServletPath(String servletPath) {
        put("servletPath", servletPath);
    }
    /**
     * Computed from contextPath plus servletPath on first call and then kept; later setters, init
     * and release do not clear it. A missing entry is concatenated as the text null.
     */
    protected String fullServletPath = null;
    public String getFullServletPath() {
        if (fullServletPath == null) {
            fullServletPath = PathUtil.ensureTrailingSlash(getContextPath() + getServletPath());
        }
        return fullServletPath;
    }
    protected String m_canonicalServletPath = null;
    /**
     * Same concatenation as the full path, so "/portal" and "/app" give "/portal/app", passed to
     * PathUtil.removeTrailingSlash instead and cached the same way.
     */
    public String getCanonicalServletPath() {
        if (m_canonicalServletPath == null) {
            m_canonicalServletPath = PathUtil.removeTrailingSlash(getContextPath() + getServletPath());
        }
        return m_canonicalServletPath;
    }

    /**
     * Returns the URI's string form, or null when no thing or URI is held.
     */
    public String getResourceID() {
        if (m_resourceURI != null) {
            return m_resourceURI.toString();
        }
        return null;
    }
    public IURI getResourceURI() {
        return m_resourceURI;
    }
    public void setResourceURI(IURI resourceURI) {
        m_resourceURI = resourceURI;
    }
    public Object getContext() {
        return m_contextObject;
    }

    public void setContext(Object context) {
        m_contextObject = context;
    }

    public String getRelativeTheme() {
        return (String)get("themeRelative");
    }

    public void setRelativeTheme(String themeRelative) {
        put("themeRelative", themeRelative);
    }

    public String getApplication() {
        return (String)get("applicationPath");
    }
    public void setApplication(String applicationPath) {
        put("applicationPath", applicationPath);
    }
    public String getScripts() {
        return (String)get("scriptsPath");
    }
    public void setScripts(String scriptsPath) {
        put("scriptsPath", scriptsPath);
    }
    public String getCss() {
        return (String)get("cssPath");
    }
    public void setCss(String cssPath) {
        put("cssPath", cssPath);
    }
    public String getStyle() {
        return (String)get("style");
    }

    /**
     * Asks the mechanics provider for the mechanics named wm_xt_shell and its current shell URI
     * under a context from ContextFactory.acquireContext(true); any exception, a failed cast
     * included, is logged as a warning and yields null.
     */
    public IThingID getShell() {
        try {
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider();
            IShellMechanics sm = (IShellMechanics) mm.getMechanics("wm_xt_shell");
            return (IThingID) sm.getCurrentShellURI(ContextFactory.acquireContext(true));
        } catch (Exception e) {
            logger.warn( e.getMessage(), e );
            return null;
        }
    }

    public void setStyle(String styleName) {
        put("style", styleName);
    }
    public String getXslt() {
        return (String)get("xsltPath");
    }
    public void setXslt(String xsltPath) {
        put("xsltPath", xsltPath);
    }
    public String getImages() {
        return (String)get("imagesCommon");
    }
    public void setImages(String imagesPath) {
        put("imagesCommon", imagesPath);
    }
    public String getEditor() {
        return (String)get("editorPath");
    }
    public void setEditor(String editorPath) {
        put("editorPath", editorPath);
    }
    public String getWidgets() {
        return (String)get("widgetsPath");
    }
    public void setWidgets(String widgetsPath) {
        put("widgetsPath", widgetsPath);
    }
    /**
     * Stored under the key porltetPath, which this getter and setPortlet share; other readers of
     * the map must use that same key.
     */
    public String getPortlet() {
        return (String)get("porltetPath");
    }
    public void setPortlet(String porltetPath) {
        put("porltetPath", porltetPath);
    }
    public String getWorkspaces() {
        return (String)get("workspacesPath");
    }
    public void setWorkspaces(String workspacesPath) {
        put("workspacesPath", workspacesPath);
    }
    public String getIncludes() {
        return (String)get("includesPath");
    }
    public void setIncludes(String includesPath) {
        put("includesPath", includesPath);
    }
    public String getLoginName() {
        return (String)get("loginName");
    }
    public void setLoginName(String loginName) {
        put("loginName", loginName);
    }
    public String getMimeType() {
        return (String)get("mimeType");
    }
    public void setMimeType(String mimeType) {
        put("mimeType", mimeType);
    }
    public String getServerURL() {
        return (String)get("serverUrl");
    }
    public void setServerURL(String serverUrl) {
        put("serverUrl", serverUrl);
    }
    /**
     * Falls back to the serverUrl entry when requestedServerUrl is missing or empty, so "" yields
     * getServerURL(), which may itself be null.
     */
    public String getRequestedServerURL() {
        String url = (String)get("requestedServerUrl");
        if ((url==null) || (url.length() < 1)) {
            url = getServerURL();
        }
        return url;
    }
    public void setRequestedServerURL(String requestedServerUrl) {
        put("requestedServerUrl", requestedServerUrl);
    }
    public String getCurrentRequestURL() {
        return (String)get("portal.presentation.current.request.url");
    }
    public void setCurrentRequestURL(String requestedServerUrl) {
        put("portal.presentation.current.request.url", requestedServerUrl);
    }
    public String getPreviousRequestURL() {
        return (String)get("portal.presentation.previous.request.url");
    }
    public void setPreviousRequestURL(String requestedServerUrl) {
        put("portal.presentation.previous.request.url", requestedServerUrl);
    }
    /**
     * Not stored in the map; read from BuildVersion on each call.
     */
    public String getBuildVersion() {
        return BuildVersion.getBuildVersion();
    }
    /**
     * Uses the name of the thing behind the system.title URI; when that URI is null, or a
     * PortalException is thrown and logged, a localized message from the Framework resources is
     * returned instead.
     */
    public String getSystemTitle() throws PortalException {
        try {
            IThingID thingid = (IThingID)( PortalSystem.getPortalSystem().acquireURI("system.title") );
            if (thingid != null) {
                return thingid.getThing().getName();
            }
        } catch (PortalException e) {
            logger.warn( e.getMessage(), e );
        }
        return PortalSystem.localizeMessage(Framework.class, "POP.007.0034", null, false);
    }

    /**
     * Empties the map and resets the data fields to their initial values for reuse, while the pool
     * reference and the cached servlet paths stay.
     */
    public void release() {
        super.clear();
        m_dataObject = null;
        m_dataType = DATA_UNKNOWN;
        m_contextObject = null;
        m_resourceURI = null;
    }
    public IObjectPool<? extends IPresentationData> getPool() {
        return m_pool;
    }
    public void setPool(IObjectPool<? extends IPresentationData> pool) {
        m_pool = pool;
    }
}
