package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.io.StringBufferWriter;
import com.talrero.rtl.util.http.ParametersUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;
import com.talrero.rtl.util.obj.impl.StringArrayIterator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a URL (or a set of hidden form inputs) holding the navigation state of the request,
 * grouped by portlet namespace.
 */
public class RestfulURLBuilder implements Cloneable {

    /**
     * The logger instance.
     */
    private static Logger logger = LoggerFactory.getLogger(RestfulURLBuilder.class);

    /**
     * Maximum length of the URL to generate.
     */
    public static final int MAX_URL_LENGTH = 4000;

    /**
     * Maximum length of the URL to generate for Internet Explorer.
     */
    public static final int MAX_URL_LENGTH_IE = 2000;

    /**
     * Contains all information about parameter groups.
     */
    private ParamGroupsInfo m_paramGroups;
    
    /**
     * The maximum length of the url.
     */
    private int m_maxUrlLength = MAX_URL_LENGTH;

    /**
     * Default parameter namespace (prefix).
     */
    public static final String NO_NAMESPACE = "";

    /**
     * The current/default portlet prefix/URI.
     */
    public static final String CURRENT = NO_NAMESPACE;

    /**
     * Prefix for portlet request parameters.
     */
    public static final String PREFIX = "wmp";

    /**
     * Parameter whose value holds URL encoded name=value pairs that replace the matching request parameters
     * for the next URL. A pair with an empty value removes the parameter.
     * 
     * Example: ...&replaceForNextUrl=cpath=PortalContext.PortletCatalog
     * 
     * Note that each parameter has to be URL encoded separately.
     */
    public static final String REPLACE_FOR_NEXT_URL = "replaceForNextUrl";

    /**
     * String name of username parameter.
     */
    public static final String PARAM_USERNAME = "username";
    
    /**
     * String name of password parmeter.
     */
    public static final String PARAM_PASSWORD = "password";

    /**
     * Length of prefix.
     */
    protected static final int PREFIX_LEN = PREFIX.length();

    /**
     * Parameter of the NO_NAMESPACE group that holds the target component URI.
     */
    private static final String PARAM_TARGET_URI = "wmp_tc";

    /**
     * A "pca_m" value of void means there is no target component.
     */
    private static final String VOID_TARGET_URI = "void";

    /**
     * The debug flag value.
     */
    private static final boolean DEBUG = false;

    /**
     * Gets an instance of the URL builder.
     * @param request the request
     * @return an instance of the url builder
     * @throws PortalException for any portal exception
     * @throws MalformedURLException 
     */
    public static RestfulURLBuilder getInstance(HttpServletRequest request) throws PortalException, MalformedURLException {

        if (request == null) {
            // Without a request an empty builder is returned and nothing is cached.
            return new RestfulURLBuilder(Collections.emptyMap());
        }

        // The builder is built once per request context and reused, so later calls with the same
        // request return the same instance and see its changes.
        IContext context = ContextFactory.acquireContext(request);
        // the builder is cached in the context under scope 0
        RestfulURLBuilder builder = (RestfulURLBuilder) context.getAttribute(RestfulURLBuilder.class.getName(), IContext.SCOPE_REQUEST);
        if (builder == null) {

            // The request's parameter map is copied so that adding file names and removing
            // credentials does not touch the request itself.
            Map<String, Object> params = new HashMap<>(request.getParameterMap());

            if (request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart/form-data")) {
                try {
                    // Only parts with a file name are added, each mapped from its field name to
                    // the stored file's full name; plain form fields already come from
                    // getParameterMap.
                    for (Part p : request.getParts()) {
                        // The cast assumes the container's Part implementation is Jetty's
                        // MultiPart; another implementation would throw ClassCastException here.
                        MultiPartInputStreamParser.MultiPart mp = (MultiPartInputStreamParser.MultiPart) p;
                        if (mp.getContentDispositionFilename() != null) {
                            IPortalFileBean portalFileBean = new PortalFileBean(mp);
                            portalFileBean.setKey(mp.getName());
                            portalFileBean.setInsoConvert(false);
                            params.put(mp.getName(), portalFileBean.getFullFileName());
                        }
                    }
                } catch (IOException ioe) {
                    throw new FacesException(ioe);
                } catch (ServletException se) {
                    throw new FacesException(se);
                }
            }
            // Username and password are always dropped so credentials never end up in a generated
            // URL or hidden form field.
            if (params != null && (params.containsKey(PARAM_PASSWORD) || params.containsKey(PARAM_USERNAME))) {
                params.remove(PARAM_PASSWORD);
                params.remove(PARAM_USERNAME);
            }
            
            // ensure filtered parameters are NOT retained
            Set<String> set = ParametersUtil.getFilterableRequestParams(request);
            if (params != null && set != null && !set.isEmpty()) {
                for (String name : set) {
                    if (params.containsKey(name)) {
                        params.remove(name);
                    }
                }
            }
            
            builder = new RestfulURLBuilder(params);

            context.setAttribute(RestfulURLBuilder.class.getName(), builder, IContext.SCOPE_REQUEST);

        }

        return builder;
    }

    /**
     * Encodes the object for a param.
     * 
     * @param uri the uri to encode
     * @return the encoded String
     */
    public static String encodeUri(IURI uri) {
        if (uri instanceof IThingID) {
            return ((IThingID)uri).getDbID().toString();
        }
        return uri.toString();
    }

    /**
     * Decodes a portlet uri from serialized representation to IURI as a string.
     * 
     * @param uri the uri to convert
     * @return a portlet uri as a string
     */
    public static String decodeURI(String uri) {
        if (StringTools.isEmpty(uri)) {
            logger.warn("Invalid client request. URI value is empty. Possible scripted client error!");
            return "";
        }
        // A positive integer is taken as a database id and converted to the current thing id
        // format; anything else, including 0 and negatives, is acquired as a URI string.
        int dbID = StringTools.parseIntDef(uri, -1);
        try {
            return dbID > 0 ? getThingIDService().convertToCurrentFormat(dbID).toString()
                    : PortalSystem.getPortalSystem().acquireURI(uri).toString();
        } catch (Exception e) {
            logger.warn("Invalid client request. URI value cannot be resolved (" + uri + "). " + e.getMessage() + ". Possible scripted client error!"); 
            return "";
        }
    }

    /**
     * Gets the portlet namespace(prefix) for the URI.
     * 
     * @param portletUri the URI of the portlet
     * @return the portlet namespace
     */
    public static String getPortletNamespace(IURI portletUri) {
        // For example a thing with database id 2 gives the namespace "wmp2."; other URIs use their
        // string form between "wmp" and the dot.
        return PREFIX.concat(encodeUri(portletUri)).concat(".");
    }

    /**
     * Constructs RestfulURLBuilder from passed in map of URI parameters. Each parameter name can optionally be
     * namespaced or not namespaced. Namespaced means the parameter is associated with specific portlet. The namespace
     * of the parameter (included as a prefix in the parameter name) is "wmp" followed by an id, then '.' followed by
     * the parameter name. The portlet URI is taken from the parameter named like the namespace, or else from the
     * thing with the id as its database id.
     * 
     * Thus, a non-namespaced value like in.xsl.key=12345 is associated with the default namespace,
     * while a namespaced value wmp2.in.key=12345 is associated with the portlet identified by wmp2.
     * 
     * @param parametersMap map of parameters forming the URI request
     * @throws MalformedURLException 
     */
    @SuppressWarnings("unchecked")
    public RestfulURLBuilder(Map<String, Object> parametersMap) throws MalformedURLException {

        m_paramGroups = new ParamGroupsInfo();

        if (parametersMap != null) {
            // One-time parameters are removed first so replacements from replaceForNextUrl are
            // grouped like ordinary request parameters.
            parametersMap = removeOneTimeParams(parametersMap);
            Iterator<Map.Entry<String, Object>> it = parametersMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String name = entry.getKey();
                Object v = entry.getValue();
                // Null values are skipped; a single non-array value is wrapped as a one-element
                // array.
                if (v == null) {
                    continue;
                }
                String[] values = null;
                if (v instanceof String[]) {
                    values = (String[]) v;
                } else {
                    values = new String[] { v.toString() };
                }
                // The full map is passed so addParam can look up a namespace's URI parameter, e.g.
                // "wmp2" for "wmp2.in.key".
                m_paramGroups.addParam(name, values, parametersMap);
            }
        }
    }

    /**
     * Default constructor used internally when cloning.
     * 
     */
    private RestfulURLBuilder() {
        // for internal use only
    }

    /**
     * Overrides Object.clone to create a deep copy.
     * 
     * @return deep copy of this object
     */
    
    public Object clone() throws CloneNotSupportedException {
        RestfulURLBuilder clone = new RestfulURLBuilder();
        clone.m_paramGroups = new ParamGroupsInfo();
        // The group map is created even when the source had none, and each group is copied with
        // its own parameter map, so changes to the clone's parameters do not reach this builder.
        clone.m_paramGroups.m_groups = new HashMap<String, ParamGroupInfo>();
        clone.m_paramGroups.m_targetUri = m_paramGroups.m_targetUri;
        Iterator<ParamGroupInfo> it = m_paramGroups.iterator();
        while (it.hasNext()) {
            ParamGroupInfo pgi = it.next();
            // Parameter values themselves are shared; a String[] value is the same array in both
            // copies.
            clone.m_paramGroups.m_groups.put(pgi.getUri(), (ParamGroupInfo) pgi.clone());
        }
        return clone;
    }

    /**
     * Returns the ParamGroupsInfo.
     * 
     * @return the ParamGroupsInfo
     */
    public ParamGroupsInfo getParamGroupsInfo() {
        return m_paramGroups;
    }    
    
    /**
     * Gets the intended target URI.
     * 
     * @return the intended target URI
     */
    public String getTargetUri() {
        return m_paramGroups.m_targetUri;
    }
    
    /**
     * Sets the intended target URI.
     * 
     * @param targetUri target uri string
     */
    public void setTargetUri(String targetUri) {
        m_paramGroups.m_targetUri = targetUri;
    }
    
    public void setMaxUrlLength(int maxUrlLength) {
        this.m_maxUrlLength = maxUrlLength;
    }

    /**
     * Check whether the parameter is "stateless". Only parameters of the default (empty) namespace
     * are considered stateless.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     * @return true if stateless, false otherwise
     */
    public boolean isParameterStateless(String namespace, String name) {
        // The name is not consulted; the result depends on the namespace alone, and a null
        // namespace counts as stateless.
        if ((namespace != null) && namespace.length() >= 1) {
            if (name == null) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Removes a ParamGroupInfo from the group.
     * 
     * @param namespace the namespace (uri of the group to remove)
     */
    public void removeParamGroup(String namespace) {
        m_paramGroups.removeGroup(namespace);
    }

    /**
     * Removes a specific parameter from the group.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     */
    public void removeParameter(String namespace, String name) {
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi != null) {
            pgi.removeParameter(name);
        }
    }

    /**
     * Clears all parameters in the group.
     */
    public void clear() {
        m_paramGroups.clear();
    }

    /**
     * Gets the String value of a parameter.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     * @return the String value of the parameter
     */
    public String getParameter(String namespace, String name) {
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi != null) {
            return pgi.getParameter(name);
        }
        return null;
    }

    /**
     * Sets the the String value of a parameter in the default namespace.
     * 
     * @param name the name of the parameter
     * @param value the String value of the parameter
     */
    public void setParameter(String name, String value) {
        setParameter(NO_NAMESPACE, name, value);
    }

    /**
     * Sets the String value of a parameter for a namespace.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     * @param value the String value of the parameter
     */
    public void setParameter(String namespace, String name, String value) {
        setParameter(namespace, name, value, true);
    }

    /**
     * Sets the String value of a parameter for a namespace.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     * @param value the String value of the parameter
     * @param encode true if the parameter should be encoded, false otherwise     
     */
    public void setParameter(String namespace, String name, String value, boolean encode) {
        // A missing group is created with the one-argument constructor, which derives its prefix
        // from the URI.
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi == null) {
            pgi = m_paramGroups.addGroup(namespace);
        }
        pgi.setParameter(name, value, encode);
    }

    /**
     * Sets the String value of a parameter for a namespace.
     * 
     * @param namespace the namespace of the parameter
     * @param name the name of the parameter
     * @param value the String value of the parameter
     * @param encode true if the parameter should be encoded, false otherwise     
     */
    public void setParameter(String namespace, String name, String[] value, boolean encode) {
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi == null) {
            pgi = m_paramGroups.addGroup(namespace);
        }
        pgi.setParameter(name, value, encode);
    }

    /**
     * 
     * Gets a map of the parameters for a particular namespace.
     * 
     * @param namespace the namespace of the parameters
     * @return the parameter Map
     */
    public Map<String, Object> getParameterMap(String namespace) {
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi != null) {
            return pgi.getParameterMap();
        }
        return Collections.emptyMap();
    }

    /**
     * Sets a map of the parameters for a particular namespace.
     * 
     * @param namespace the namespace of the parameters
     * @param parameters the parameters to set
     */
    public void setParameterMap(String namespace, Map<String, Object> parameters) {
        ParamGroupInfo pgi = m_paramGroups.getGroupInfo(namespace);
        if (pgi == null) {
            pgi = m_paramGroups.addGroup(namespace);
        }
        // The map is stored as given, not copied, so later changes by the caller show up in the
        // generated URL.
        pgi.setParameterMap(parameters);
    }

    /**
     * To String
     * 
     * @see java.lang.Object#toString()
     */
    
    public String toString() {
        return toString(false);
    }

    /**
     * Make a String representation used for for forms.
     * @param forForm true to output hidden inputs
     * @return a String representation
     */
    public String toString(boolean forForm) {

        // Both encoders write straight into the url buffer through bw, so encoded and appended
        // text interleave in order.
        URLEncoder urlencoder = URLEncoder.encoder();
        HTMLEncoder htmlencoder = HTMLEncoder.encoder();

        StringBuffer url = new StringBuffer(512);
        StringBufferWriter bw = new StringBufferWriter(url);

        try {
            boolean restStateSectionStarted = false; 
            
            // Groups come out with the target component's group first, so its state is written
            // before truncation can drop it.
            Iterator<ParamGroupInfo> it = m_paramGroups.iterator();
            while (it.hasNext()) {
                ParamGroupInfo pgi = it.next();
                Map<String, Object> params = pgi.getParameterMap();

                // Only the default (empty) namespace is stateless; its parameters are written
                // without a prefix and without a group marker or URI pair.
                boolean statelessParams = isParameterStateless(pgi.getUri(), null);

                if (!statelessParams) {
                    if (forForm) {
                        url.append("<input id='wmpRestStateStart_");
                        htmlencoder.encode(String.valueOf(pgi.getPrefix()), bw);
                        url.append("' type='hidden' />");
                        restStateSectionStarted = true;
                    }
                    String prefix = pgi.getPrefix();
                    // Groups without a prefix, such as the shared one, fall back to their URI as
                    // the prefix.
                    if (StringTools.isEmpty(prefix)) {
                            prefix = pgi.getUri();
                    }
                    
                    boolean shared = prefix.startsWith("sh");
                    // A prefix starting with "sh" is the shared group and carries no database id;
                    // otherwise the text after "wmp" is parsed as an id, e.g. "wmp2" gives 2, and
                    // anything unparsable gives 0 so no thing id is looked up.
                    int preDbID = shared ? 0 : StringTools.parseIntDef(prefix.substring(PREFIX_LEN), 0);
                    IURI preThingID = (preDbID > 0) ? getThingIDService().convertToCurrentFormat(preDbID) : null;

                    IURI uri = null;
                    try {
                        uri = PortalSystem.getPortalSystem().acquireURI(pgi.getUri());
                    } catch (PortalException e) {
                        logger.debug(e.getMessage(), e);
                    }
                    
                    // the URI component is omitted when the prefix already identifies the same thing
                    if ((uri == null || !uri.equals(preThingID)) && !"sh".equals(pgi.getUri())) {
                        if (forForm) {
                            url.append("<input type='hidden' name='");
                            htmlencoder.encode(String.valueOf(pgi.getPrefix()), bw);
                            url.append("' value='");
                            htmlencoder.encode(pgi.getUri(), bw);
                            url.append("'");
                            
                            url.append("/>");
                        } else {
                            url.append('&');
                            url.append(pgi.getPrefix());
                            url.append('=');
                            urlencoder.encode(pgi.getUri(), bw);
                            
                            // The length check runs after each appended pair; once the limit is
                            // passed the buffer is cut to exactly m_maxUrlLength characters and
                            // returned, so later groups and parameters are dropped and the last
                            // pair may be cut mid-value.
                            if (url.length() > m_maxUrlLength) {
                                truncate_and_log_message(url);
                                return url.toString();
                            }
                        }
                    }
                } 

                Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
                while (i.hasNext()) {
                    String prefix = pgi.getPrefix();
                    if (StringTools.isEmpty(prefix)) {
                        prefix = pgi.getUri();
                    }
                    Map.Entry<String, Object> entry = i.next();
                    String name = entry.getKey();
                    if (entry.getValue() == null) {
                        continue;
                    }
                    Iterator<String> values = new StringArrayIterator(entry.getValue());
                    while (values.hasNext()) {
                        String value = values.next();
                        if (value == null) {
                            continue;
                        }
                        if (forForm) {
                            url.append("<input type='hidden' name='");
                            // A namespaced parameter is written as "prefix.name", e.g.
                            // "wmp2.in.key", which addParam splits again at the first dot.
                            if (!statelessParams && StringTools.notEmpty(prefix)) {
                                htmlencoder.encode(prefix, bw);
                                url.append('.');
                            }
                            htmlencoder.encode(name, bw);                            
                            url.append("' value='");
                            htmlencoder.encode(value, bw);
                            url.append("'");
                            
                            // When no namespaced group opened the section, the first hidden input
                            // of a stateless group carries the start id instead, so
                            // wmpRestStateEnd always has a matching start.
                            if (!restStateSectionStarted) {
                                url.append(" id='wmpRestStateStart_' ");
                                restStateSectionStarted = true;
                            }
                            
                            url.append("/>");
                        } else {
                            url.append('&');

                            if (!statelessParams && StringTools.notEmpty(prefix)) {
                                url.append(prefix).append('.');
                            }
                            urlencoder.encode(name, bw);

                            url.append('=');

                            // Values stored with encode set to false are appended as they are; the
                            // caller must supply text already valid in a URL.
                            if(pgi.parameterNeedsEncoding(name)) {
                                urlencoder.encode(value, bw);
                            } else {
                                url.append(value);                                
                            }
                            if (url.length() > m_maxUrlLength) {
                                truncate_and_log_message(url);
                                return url.toString();
                            }
                        }
                    }
                }
            }
            if(forForm && restStateSectionStarted){
                url.append("<input id='wmpRestStateEnd' type='hidden' />");
            }
        } catch (IOException e) {}
        return url.toString();
    }

    private void truncate_and_log_message(StringBuffer url) {
        logger.debug("URL is too long. It is truncated to " + m_maxUrlLength + ". Some navigational state might be lost\n" + url.toString());
        url.setLength(m_maxUrlLength);
        logger.debug("Truncated one: " + url.toString());
    }

    public static IThingIDService getThingIDService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getThingIDService();
    }

    /**
     * Removes parameters that should not be present in subsequent requests. Some specific parameter may be present as a
     * value of parameter specified by {@link #REPLACE_FOR_NEXT_URL}
     * 
     * The passed in map is copied before it is changed.
     * 
     * @param params initial request parameters
     * @return Final map of parameters
     */
    protected Map<String, Object> removeOneTimeParams(Map<String, Object> params) {
        Object replaceForNextUrl = params.get(REPLACE_FOR_NEXT_URL);
        if (replaceForNextUrl != null) {
            if (replaceForNextUrl instanceof String[]) {
                // Only the first value of a repeated replaceForNextUrl parameter is used.
                replaceForNextUrl = ((String[]) replaceForNextUrl)[0];
            }
            if (replaceForNextUrl instanceof String && ((String) replaceForNextUrl).length() > 0) {
                // The map is copied before it is changed, so the caller's map is left as it was;
                // with no replacement the original map is returned.
                params = new HashMap<String, Object>(params);
                params.remove(REPLACE_FOR_NEXT_URL);

                Map<String, String> toReplace = new HashMap<String, String>(16);
                StringTools.parseParameters((String) replaceForNextUrl, 0, toReplace);

                Iterator<Map.Entry<String, String>> i = toReplace.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, String> entry = i.next();
                    // Keys and values are decoded one by one, which is why each pair must be URL
                    // encoded separately inside the outer value.
                    String key = URLEncoder.encoder().decode(entry.getKey());
                    String value = URLEncoder.encoder().decode(entry.getValue());
                    // An empty value removes the parameter, e.g. "cpath=" drops cpath, while
                    // "cpath=X" sets it to X.
                    if (!StringTools.isEmpty(value)) {
                        params.put(key, value);
                    } else {
                        params.remove(key);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Contains all the information about parameter groups maintained by this class.
     */
    public static class ParamGroupsInfo {

        /**
         * The logger instance.
         */
        private Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * Cached uris.
         */
        private Map<String, String> m_uris;

        /**
         * The param groups.
         */
        private Map<String, ParamGroupInfo> m_groups;

        /**
         * The URI of the target component.
         */
        private String m_targetUri;

        /**
         * Gets the thing id service.
         * 
         * @return the thing id service
         */
        public IThingIDService getThingIDService() {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            return mm.getDefaultContext().getThingIDService();
        }

        /**
         * Gets the param group info.
         * 
         * @param uri the uri of the param group
         * @return returns the ParamGroup info object
         */
        public ParamGroupInfo getGroupInfo(String uri) {
            // The group map is created lazily, so null here just means no group has been added
            // yet.
            if (m_groups == null) {
                return null;
            }
            return m_groups.get(uri);
        }

        /**
         * Adds a parameter group.
         * 
         * @param uri the uri of the group to add
         * @return the ParamGroupInfo for the new parameter group
         */
        public ParamGroupInfo addGroup(String uri) {
            if (m_groups == null) {
                m_groups = new HashMap<String, ParamGroupInfo>(8);
            }
            ParamGroupInfo pgi = new ParamGroupInfo(uri);
            // Adding a group under an existing URI replaces it and its parameters.
            m_groups.put(uri, pgi);
            return pgi;
        }

        /**
         * Always returns null.
         * 
         * @see java.lang.Object#toString()
         */
        
        public String toString() {
            return null;
        }

        /**
         * Gets an Iterator for the param group.
         * 
         * @return the Iterator
         */
        public Iterator<ParamGroupInfo> iterator() {
            if (m_groups == null) {
                return Collections.emptyIterator();
            }
            // The groups are copied into a list before sorting, so the returned iterator does not
            // fail if groups are added or removed while it runs.
            List<ParamGroupInfo> groups = new ArrayList<ParamGroupInfo>(m_groups.values());
            // The comparator only moves the target group to the front; other groups keep no
            // defined order since they come from a HashMap.
            Collections.sort(groups, new Comparator<ParamGroupInfo>() {
                /**
                 * Sorts in such a way that the ParamGroupInfo that has m_targetUri for a uri is first.
                 * 
                 * @param g1 the first parameter group info
                 * @param g2 the second parameter group info
                 * @return integer indicating which group is "greater" than the other.
                 */
                
                public int compare(ParamGroupInfo g1, ParamGroupInfo g2) {
                    if (g1.getUri().equals(m_targetUri)) {
                        return -1;
                    }
                    if (g2.getUri().equals(m_targetUri)) {
                        return 1;
                    }
                    return 0;
                }
            });
            return groups.iterator();
        }

        /**
         * Removes a parameter group.
         * 
         * @param uri the uri of the group to remove
         */
        public void removeGroup(String uri) {
            if (m_groups != null) {
                m_groups.remove(uri);
            }
        }

        /**
         * Clears all groups and parameters.
         */
        public void clear() {
            if (m_groups != null) {
                m_groups.clear();
            }
        }

        /**
         * Adds a parameter.
         * 
         * @param name the name of the parameter
         * @param values the values of the parameter
         * @param parametersMap map of the parameters
         * @throws MalformedURLException 
         */
        void addParam(String name, String[] values, Map<String, Object> parametersMap) throws MalformedURLException {
            String uri = "";
            String paramName = name;
            String prefix = uri;

            // Names starting with "wmp" are namespaced only when they contain a dot after a
            // non-empty prefix; "wmp_" names without a dot go to the default group and any other
            // dotless "wmp" name is dropped.
            if (name.startsWith(PREFIX)) {
                int i = name.indexOf('.');
                if (i > 0) {
                    prefix = name.substring(0, i);
                    paramName = name.substring(i + 1);

                    // The namespace's URI comes from a parameter named like the prefix when
                    // present; otherwise the text after "wmp" is read as a database id, and 0 is
                    // used when it is not a number.
                    Object v = parametersMap.get(prefix);
                    if (v == null) {
                        int dbID = StringTools.parseIntDef(prefix.substring(PREFIX_LEN), 0);
                        IURI thingID = getThingIDService().convertToCurrentFormat(dbID);
                        if (thingID == null) {
                            throw new MalformedURLException(PortalSystem.localizeMessage(Framework.class, "POP.007.0048", new String[] { prefix }, true));
                        }
                        uri = thingID.toString();
                    } else if (v instanceof String[]) {
                        String[] u = (String[]) v;
                        // A prefix parameter with several values is rejected, since a namespace
                        // must map to exactly one URI.
                        if (u.length != 1) {
                            throw new MalformedURLException(PortalSystem.localizeMessage(Framework.class, "POP.007.0047", new String[] { prefix }, true));
                        }
                        uri = resolveUri(u[0]);
                    } else if (v instanceof String) {
                        uri = resolveUri((String) v);
                    } else {
                        throw new MalformedURLException(PortalSystem.localizeMessage(Framework.class, "POP.007.0048", new String[] { prefix }, true));
                    }
                } else {
                    if (name.startsWith("wmp_")) {
                        uri = NO_NAMESPACE;
                    } else {
                        return ;
                    }
                }
            } else if (name.startsWith("sh.")) {
                // "sh." names go to the shared group "sh" with the "sh." part stripped; their
                // prefix stays empty.
                uri = "sh";
                paramName = paramName.substring("sh".length()+1);
            }

            if (m_groups == null) {
                m_groups = new HashMap<String, ParamGroupInfo>(8);
            }

            ParamGroupInfo pgi = m_groups.get(uri);
            if (pgi == null) {
                pgi = new ParamGroupInfo(uri, prefix);
                m_groups.put(uri, pgi);
            }

            pgi.addParam(paramName, values);

            // A "pca_m" parameter in a namespaced group marks that group as the target unless its
            // first value is "void"; the wmp_tc parameter below is applied later in the same call
            // and so wins for that parameter.
            if ("pca_m".equals(paramName) && !NO_NAMESPACE.equals(uri) && !VOID_TARGET_URI.equals(values[0])) {
                m_targetUri = uri;
            }
            
            if (PARAM_TARGET_URI.equals(paramName) && NO_NAMESPACE.equals(uri)) {
                // wmp_tc holds an encoded URI, either a database id or a URI string, which
                // decodeURI turns into the current URI form.
                m_targetUri = decodeURI(values[0]);
            }
        }

        /**
         * Resolves the uri from the alias.
         * 
         * @param alias the alias to resolve
         * @return the URI string
         */
        String resolveUri(String alias) {
            if (m_uris == null) {
                m_uris = new HashMap<String, String>(16);
            }
            // Resolved aliases are cached per builder so repeated prefixes are acquired only once.
            String result = m_uris.get(alias);
            if (result == null) {
                try {
                    IURI uri = PortalSystem.getPortalSystem().acquireURI(alias);
                    if (uri != null) {
                        result = uri.toString();
                    } else {
                        result = alias;
                    }    
                    m_uris.put(alias, result);
                } catch (PortalException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            return result;
        }
    }

    /**
     * Contains information about a particular parameter group or URI destination.
     */
    public static class ParamGroupInfo implements Cloneable {

        /**
         * The URI of the parameter group. For example: SubbedDocuments.DocDisplay.22345
         */
        private String m_uri;

        /**
         * The prefix for this group. For example: wmp2 or empty
         */
        private String m_prefix;

        /**
         * The parameters for this group.
         */
        private Map<String, Object> m_params;
        
        /**
         * A list of parameter names that should not be encoded by the URL Encoder. 
         */
        private Set<String> m_dontEncodeParams;

        /**
         * Constructs a new ParamGrouInfo with the specified uri and prefix.
         * 
         * @param uri the uri
         * @param prefix the prefix
         */
        public ParamGroupInfo(String uri, String prefix) {
            m_uri = uri;
            m_prefix = prefix;
            m_dontEncodeParams = new HashSet<String>();
        }

        /**
         * Constructs a new ParamGrouInfo with the specified uri. If the uri can be acquired, the prefix is
         * wmp followed by the fourth segment of the acquired uri without leading zeros; otherwise the
         * uri string itself is used as the prefix.
         * 
         * @param uri the uri in string form
         */
        public ParamGroupInfo(String uri) {
            m_uri = uri;
            try {
                if (m_uri != null && m_uri.length() > 0) {
                    IURI acquiredURI = null;
                    // The shared group "sh" is never acquired, so its prefix is always "sh".
                    if  (!"sh".equals(uri)) {
                        acquiredURI = PortalSystem.getPortalSystem().acquireURI(uri);
                    }
                    if (acquiredURI == null) {
                        m_prefix = m_uri;
                    } else {
                        // The fourth URI segment with leading zeros stripped forms the prefix,
                        // e.g. a segment "0042" gives "wmp42".
                        m_prefix = PREFIX + acquiredURI.getSegment(3).replaceFirst("^0*", "");
                    }
                }
            } catch (Throwable e) {
                m_prefix = m_uri;
            }
            m_dontEncodeParams = new HashSet<String>();
        }

        /**
         * Gets the URI of this ParamGroup. For example, m_uri = OnlineDocs.TableOfContents.22324
         * 
         * @return the URI of the param group
         */
        public String getUri() {
            return m_uri;
        }

        /**
         * Gets the portlet prefix of this ParamGroup.
         * 
         * @return the portlet prefix
         */
        public String getPrefix() {
            return m_prefix;
        }

        /**
         * Gets the complete parameter map of this group.
         * 
         * @return the parameter map
         */
        public Map<String, Object> getParameterMap() {
            if (m_params == null) {
                return Collections.emptyMap();
            }
            return m_params;
        }

        /**
         * Sets the complete parameter map of this group.
         * 
         * @param parameters the parameters of this group
         */
        public void setParameterMap(Map<String, Object> parameters) {
            m_params = parameters;
        }

        /**
         * Gets a parameter value.
         * @param name for the parameter
         * @return the String value, or null if no value
         */
        public String getParameter(String name) {
            if (m_params == null) {
                return null;
            }
            Object o = m_params.get(name);
            if (o instanceof String[]) {
                String[] values = (String[]) o;
                if (values != null && values.length > 0) {
                    return values[0];
                } else {
                    return null;
                }
            }
            if (o instanceof String) {
                return (String) o;
            }
            if (o != null) {
                return o.toString();
            }
            return null;
        }

        /**
         * Removes a parameter.
         * 
         * @param name parameter
         */
        void removeParameter(String name) {
            if (m_params != null) {
                m_params.remove(name);
            }
        }

        /**
         * Adds a parameter to this group.
         * 
         * @param name the name of the parameter to add
         * @param values the value array of the parameter to add
         */
        void addParam(String name, String[] values) {
            if (m_params == null) {
                m_params = new HashMap<String, Object>(5);
            }
            // A single value is stored as a plain String and several values as the array, so
            // readers must handle both forms.
            if (values.length == 1) {
                m_params.put(name, values[0]);
            } else {
                m_params.put(name, values);
            }
        }

        /**
         * Overrides Object.clone to create a copy with its own parameter map.
         * 
         * @return copy of this object
         */
        
        public Object clone() throws CloneNotSupportedException {
            ParamGroupInfo clone = null;
            // The clone gets its own copy of the unencoded names, so values set with encode
            // false stay unencoded when the clone is written.
            clone = new ParamGroupInfo(m_uri, m_prefix);
            clone.m_params = new HashMap<String, Object>(getParameterMap());
            clone.m_dontEncodeParams.addAll(m_dontEncodeParams);
            return clone;
        }

        /**
         * Sets the parameter with encoding flag.
         * 
         * @param name the name of the parameter
         * @param value the value to set
         * @param encode if true the parameter should be encoded when being written
         */
        public void setParameter(String name, String value, boolean encode) {
            if(m_params == null) {
                m_params = new HashMap<String, Object>(5);                
            }
            m_params.put(name, value);
            if(!encode) {
                // Setting the same name later with encode true does not remove it from this set;
                // it stays unencoded.
                m_dontEncodeParams.add(name);
            }
        }
        /**
         * Sets the parameter with encoding flag.
         * 
         * @param name the name of the parameter
         * @param value the value to set
         * @param encode if true the parameter should be encoded when being written
         */
        public void setParameter(String name, String[] value, boolean encode) {
            if(m_params == null) {
                m_params = new HashMap<String, Object>(5);                
            }
            m_params.put(name, value);
            if(!encode) {
                m_dontEncodeParams.add(name);
            }
        }

        /**
         * Determines if we should encode the parameter or not when it is being build.        
         * @param name parameter name
         * @return if we should encode the parameter
         */
        public boolean parameterNeedsEncoding(String name) {
            return !m_dontEncodeParams.contains(name);
        }
    }
}
