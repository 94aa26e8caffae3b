/*
 * Routes each portal HTTP request to a dispatch handler and then acts on the response code that
 * handler returns. handleDispatch runs the pre-processors and asks the session manager whether it
 * forces a handler (authenticate, sysadmin or "noresponse"); otherwise the resolver for the
 * request's first path segment picks one. handle then checks access and the anti-XSRF token,
 * prepares presentation data, invokes the handler, and renders, streams, forwards or redirects,
 * all inside an event batch that is submitted at the end. Handlers, resolvers and processors
 * arrive either through OSGi dynamic references or through the framework's component
 * initialization, and both paths fill the same name-keyed maps and special handler slots.
 * getHandler stores its chosen resolver in thread-local storage so preparePresentationData can
 * reach it later, and POST requests are treated as GET, with multipart file parts written to a
 * per-request temporary directory.
 */
package com.talrero.portal.framework.dispatch.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IAuthManager;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.IHandlerData;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.IDispatchPostProcessor;
import com.talrero.portal.framework.dispatch.IDispatchPreProcessor;
import com.talrero.portal.framework.dispatch.IDispatchRedirectProcessor;
import com.talrero.portal.framework.dispatch.IDispatchResolver;
import com.talrero.portal.framework.dispatch.handlers.system.SAMLSSOHandler;
import com.talrero.portal.framework.dispatch.util.AXSRFTDispatchUtils;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.framework.impl.Manager;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.alias.ITopicSpaceMechanics;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.cache.impl.AliasValue;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IThingIDAdapter;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.jetty7.MwsAuthenticator;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.EventBatchProcessor;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.io.InputStreamAdapter;
import com.talrero.rtl.io.TLSBufferedInputStream;
import com.talrero.rtl.io.TLSByteArrayOutputStream;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.faces.FacesException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.MultiParts;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi declarative-services component published both as the dispatch manager and as a component
 * provider, and activated immediately. Its properties supply the component name, the dispatch
 * configuration location and a request-debug flag that defaults to false.
 */
@Component(service = {IDispatchManager.class, IComponentProvider.class}, property = {"name:String=dispatchManager",
        "configFile:String=config:/dispatch.xml", "debugRequests:Boolean=false"}, immediate = true)
public class DispatchManager extends Manager implements IDispatchManager {
  // Keyed by the runtime class, so a subclass logs under its own name.
  private Logger logger = LoggerFactory.getLogger(getClass());
  // Request attribute that caches the value computed by getNamespace, so the path is parsed once
  // per request.
  protected static final String NAMESPACE_ATTR_KEY = "portal.dispatch.namespace";
  // Key handed to TLSBufferedInputStream when stream wraps an InputStream.
  protected static final String STREAM_KEY = "framework.dispatch.stream.key";

  // These are pulled from ThreadUtil TLS.
  protected static final String TLS_RESOLVER_KEY = "portal.dispatch.resolver";

  // Keyed by component key when bound through OSGi and by lower-cased component name when set up
  // by initComponent. getHandler looks entries up by the lower-cased first path segment, so a
  // resolver is only picked for a namespace when its key matches that segment.
  protected Map<String, IDispatchResolver> m_resolvers = new HashMap();

  protected Map<String, IDispatchPreProcessor> m_preProcessorMap = new HashMap();
  // Array snapshot of m_preProcessorMap that packPreProcessors rebuilds after every change;
  // preProcess loops over this array and never over the map. It starts empty rather than null, so
  // the loop needs no null check.
  protected IDispatchPreProcessor[] m_prePrecessors = new IDispatchPreProcessor[0];

  protected Map<String, IDispatchPostProcessor> m_postProcessorMap = new HashMap();
  // Snapshot of m_postProcessorMap in sorted key order, rebuilt by packPostProcessors and read by
  // postProcess.
  protected IDispatchPostProcessor[] m_postProcessors = new IDispatchPostProcessor[0];

  protected Map<String, IDispatchRedirectProcessor> m_redirectProcessorMap = new HashMap();
  // Snapshot of m_redirectProcessorMap in sorted key order, rebuilt by packRedirectProcessors and
  // read by preRedirect.
  protected IDispatchRedirectProcessor[] m_redirectProcessors = new IDispatchRedirectProcessor[0];

  // Every handler, keyed by name. The whole map is passed to the resolver in getHandler and to the
  // storage names resolver, and it is read directly for raw forwards and for the "get" and
  // "command" fallbacks.
  protected Map<String, IDispatchHandler> m_handlers = new HashMap();

  // Used whenever no resolver is keyed by the request's namespace. getHandler calls it without a
  // null check, so a resolver flagged default must be bound before any dispatch reaches that path.
  protected IDispatchResolver m_defaultResolver;

  // Returned by getDefaultComponent, and used by getHandler when the resolver finds nothing for
  // the "get" or "command" method.
  protected IDispatchHandler m_defaultHandler;

  // Runs for handleError, and supplies the fallback error layout in preparePresentationData.
  protected IDispatchHandler m_errorHandler;

  // handleDispatch keeps this handler even when the session manager forced a different one.
  protected IDispatchHandler m_aliasHandler;

  // Returned by initSession for guest sessions; when it handles a request, preparePresentationData
  // also sets its default layout as the layout.
  protected IDispatchHandler m_authenticateHandler;

  // Returned by initSession when the session manager answers with the sysadmin response code.
  private IDispatchHandler m_handleSysadmin;

  // Picks the "command" handler for the current resource's thing ID in getCommandHandler; shutdown
  // replaces it with a fresh instance.
  protected IStorageNamesResolver m_storageNamesResolver = new StorageNamesResolver();

  // Taken from the web application in postInitialize and nulled by shutdown, so dispatch only
  // works between those two calls.
  protected ISessionManager m_sessionManager;
  protected IPresentationManager m_presentationManager;
  protected IAuthManager m_authManager;

  // Front-end URL path of the cluster segment, set in postInitialize. getNormalizedRequestURI
  // searches every URI for it, so that method needs postInitialize to have run first.
  protected String m_frontEndPath;

  // Decides whether the current resource is open to anonymous users when a session forced a
  // handler.
  protected IAccessPolicy m_accessPolicy;
  // Context built from an empty attribute map; it is passed to isAnonymous in place of the
  // request's own context.
  protected IContext m_privateContext;
  // Supplies the random prefix of each upload directory name in handlePostMethod.
  protected Random m_random = new Random();

  public DispatchManager() {
    // Prepares the inherited component map before any OSGi bind callback stores entries in
    // m_components.
    initComponentsMap();
  }

  // OSGi service bindings ----------------------------------------------------------------------------------------------

  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindDispatchHandler(IDispatchHandler handler, Map<String, Object> config) {
    // A null key, or a component disabled in configuration, leaves the handler out of every map
    // and slot.
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDispatchHandler: {}", componentName);
    }
    if (componentName == null || !isComponentEnabled(componentName)) {
      return;
    }
    handler.setComponentProvider(this);
    m_components.put(componentName, handler);
    // A later bind with the same key replaces the earlier handler in both maps.
    m_handlers.put(componentName, handler);

    // The first matching rule decides the slot, and the default flag is tested before the names.
    // For example, a handler named "alias" that is flagged default fills m_defaultHandler only and
    // leaves m_aliasHandler as it was.
    if (Boolean.TRUE.equals(MapUtils.getBoolDef(config, "default", false))) {
      m_defaultHandler = handler;
    }
    else if ("alias".equals(componentName)) {
      m_aliasHandler = handler;
    }
    else if ("authenticateuser".equals(componentName)) {
      m_authenticateHandler = handler;
    }
    else if ("error".equals(componentName)) {
      m_errorHandler = handler;
    }
    else if ("handlesysadmin".equals(componentName)) {
      m_handleSysadmin = handler;
    }
  }

  // Reverses bindDispatchHandler. It clears the special slot, removes the map entries only if they
  // still point at this handler, and detaches the provider; it then looks for another service
  // registered under the same name and binds that one in its place.
  protected void unbindDispatchHandler(IDispatchHandler handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IDispatchHandler: {}", componentName);
    }

    // Clears the slot by the same rule used when binding, only while this handler is bound in it.
    if (Boolean.TRUE.equals(MapUtils.getBoolDef(config, "default", false))) {
      m_defaultHandler = (m_defaultHandler == handler) ? null : m_defaultHandler;
    }
    else if ("alias".equals(componentName)) {
      m_aliasHandler = (m_aliasHandler == handler) ? null : m_aliasHandler;
    }
    else if ("authenticateuser".equals(componentName)) {
      m_authenticateHandler = (m_authenticateHandler == handler) ? null : m_authenticateHandler;
    }
    else if ("error".equals(componentName)) {
      m_errorHandler = (m_errorHandler == handler) ? null : m_errorHandler;
    }
    else if ("handlesysadmin".equals(componentName)) {
      m_handleSysadmin = (m_handleSysadmin == handler) ? null : m_handleSysadmin;
    }

    if (m_handlers != null) {
      // The two-argument remove keeps an entry that a different handler has since taken over under
      // the same key.
      m_handlers.remove(componentName, handler);
    }
    if (m_components != null) {
      m_components.remove(componentName, handler);
    }
    handler.setComponentProvider(null);

    //if the unregistered component is being overriden by another implementation at the same component id;
    //then fixup the m_components and m_handlers structs to point at the other implementation
    String handlerName = null;

    try {
      // The replacement lookup is only attempted when both the handler and this manager report
      // being initialized at level 0. It filters OSGi services on the handler's "name" property,
      // and binds any match through bindDispatchHandler so that the maps and slots point at it.
      if (handler.isInitialized(0) && isInitialized(0)) {
        handlerName = (String) handler.getComponentData().getProperties().get("name");
        IDispatchHandler otherHandler = MWSServiceHelper.lookupOSGIService(IDispatchHandler.class, "(name=" + handlerName + ")", 0);
        if (otherHandler != null) {
          bindDispatchHandler(otherHandler, otherHandler.getComponentData().getProperties());
        }
      }
    } catch (Exception e) {
      // A failed lookup is only logged, so the unbind itself still completes.
      logger.warn("Error trying to check for other registered handler with name" + handlerName, e);
    }
  }

  // Resolvers bind like handlers, but the default flag is their only special slot, and each later
  // resolver flagged default replaces the previous one.
  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindDispatchResolver(IDispatchResolver handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDispatchResolver: {}", componentName);
    }
    if (componentName == null || !isComponentEnabled(componentName)) {
      return;
    }
    handler.setComponentProvider(this);
    ((Map) m_components).put(componentName, handler);
    m_resolvers.put(componentName, handler);

    boolean isDefault = MapUtils.getBoolDef(config, "default", false);
    if (isDefault) {
      m_defaultResolver = handler;
    }
  }

  protected void unbindDispatchResolver(IDispatchResolver handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IDispatchResolver: {}", componentName);
    }
    // The default slot is cleared only when it holds this same resolver.
    if (m_defaultResolver != null && m_defaultResolver.equals(handler)) {
      m_defaultResolver = null;
    }
    if (m_resolvers != null) {
      m_resolvers.remove(componentName, handler);
    }
    if (m_components != null) {
      m_components.remove(componentName, handler);
    }
    handler.setComponentProvider(null);
  }

  // Each bind repacks the array, so the new processor takes part in the next redirect.
  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindDispatchRedirectProcessor(IDispatchRedirectProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDispatchRedirectProcessor: {}", componentName);
    }
    if (componentName == null || !isComponentEnabled(componentName)) {
      return;
    }
    handler.setComponentProvider(this);

    ((Map) m_components).put(componentName, handler);
    m_redirectProcessorMap.put(componentName, handler);
    packRedirectProcessors();
  }

  protected void unbindDispatchRedirectProcessor(IDispatchRedirectProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IDispatchRedirectProcessor: {}", componentName);
    }
    if (m_redirectProcessorMap != null) {
      m_redirectProcessorMap.remove(componentName, handler);
    }
    // Repacking after the removal drops the processor from the array that preRedirect reads.
    packRedirectProcessors();
    if (m_components != null) {
      m_components.remove(componentName, handler);
    }
    handler.setComponentProvider(null);
  }

  // Pre-processors are repacked in HashMap iteration order, so no order among them is guaranteed.
  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindDispatchPreProcessor(IDispatchPreProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);

    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDispatchPreProcessor: {}", componentName);
    }
    if (componentName == null || !isComponentEnabled(componentName)) {
      return;
    }
    handler.setComponentProvider(this);

    ((Map) m_components).put(componentName, handler);
    m_preProcessorMap.put(componentName, handler);
    packPreProcessors();
  }

  protected void unbindDispatchPreProcessor(IDispatchPreProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);

    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IDispatchPreProcessor: {}", componentName);
    }
    if (m_preProcessorMap != null) {
      m_preProcessorMap.remove(componentName, handler);
    }
    packPreProcessors();
    if (m_components != null) {
      m_components.remove(componentName, handler);
    }
    handler.setComponentProvider(null);
  }

  // Post-processors are repacked in sorted key order, so their run order follows their keys.
  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindDispatchPostProcessor(IDispatchPostProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);

    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDispatchPostProcessor: {}", componentName);
    }
    if (componentName == null || !isComponentEnabled(componentName)) {
      return;
    }
    handler.setComponentProvider(this);

    ((Map) m_components).put(componentName, handler);
    m_postProcessorMap.put(componentName, handler);
    packPostProcessors();

  }

  protected void unbindDispatchPostProcessor(IDispatchPostProcessor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);

    if (logger.isTraceEnabled()) {
      logger.trace("Unbound IDispatchPostProcessor: {}", componentName);
    }
    if (m_postProcessorMap != null) {
      m_postProcessorMap.remove(componentName, handler);
    }
    packPostProcessors();
    if (m_components != null) {
      m_components.remove(componentName, handler);
    }
    handler.setComponentProvider(null);
  }

  // Mandatory static reference: the component is only activated once such a service exists, and
  // the bound service object is not kept. The three binds below behave the same way.
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IEventContainerSupport");
    }
  }

  @Reference
  protected void bindMetaManager(IMetaManager metaManager) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IMetaManager");
    }

  }

  // The target filter limits binding to a storage service whose metaContext property is "default".
  @Reference(target = "(metaContext=default)")
  protected void bindDBOStorageService(IDBOStorageService service) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IDBOStorageService");
    }
  }

  @Reference
  protected void bindContextProvider(IContextProvider contextProvider) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IContextProvider");
    }
  }

  // OSGi lifecycle ------------------------------------------------------------------------------------------------

  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    // Activation is left entirely to the base manager.
    super.activate(config);
  }

  @Override
  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }

  // Framework IComponent lifecycle ----------------------------------------------------------------------------------

  @Override
  public void shutdown() {
    // The base shutdown runs first, then every map, array and slot is reset so that a later
    // postInitialize starts from empty state. The arrays become empty rather than null, so the
    // processor loops stay valid.
    super.shutdown();

    if (m_resolvers != null) {
      m_resolvers.clear();
    }
    if (m_preProcessorMap != null) {
      m_preProcessorMap.clear();
    }
    m_prePrecessors = new IDispatchPreProcessor[0];
    if (m_postProcessorMap != null) {
      m_postProcessorMap.clear();
    }
    m_postProcessors = new IDispatchPostProcessor[0];
    if (m_redirectProcessorMap != null) {
      m_redirectProcessorMap.clear();
    }
    m_redirectProcessors = new IDispatchRedirectProcessor[0];
    if (m_handlers != null) {
      m_handlers.clear();
    }
    m_defaultResolver = null;
    m_defaultHandler = null;
    m_errorHandler = null;
    m_aliasHandler = null;
    m_authenticateHandler = null;
    m_storageNamesResolver = new StorageNamesResolver();
    m_sessionManager = null;
    m_presentationManager = null;
    m_authManager = null;
    m_frontEndPath = null;
    m_accessPolicy = null;
    m_privateContext = null;
    m_handleSysadmin = null;
  }

  @Override
  public void postInitialize() throws InitializationException {
    super.postInitialize();

    // The component provider must be an IWebApplication, because the session, presentation and
    // auth managers are taken from it here.
    IWebApplication webApplication = (IWebApplication) getComponentProvider();
    m_sessionManager = webApplication.getSessionManager();
    m_presentationManager = webApplication.getPresManager();
    m_authManager = webApplication.getAuthManager();

    IClusterProvider clusterProvider = (IClusterProvider) PortalSystem.getClusterProvider();
    ISegment segment = clusterProvider.getSegment();
    m_frontEndPath = segment.getFrontEndUrlPath();

    try {
      IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      // The access policy comes from the business policy manager's "access" policy when that
      // manager exists, and from an OSGi service lookup otherwise.
      m_accessPolicy = (bizPolicyManager == null)
              ? MWSServiceHelper.lookupOSGIService(IAccessPolicy.class)
              : (IAccessPolicy) bizPolicyManager.getBizPolicy("access");
      m_privateContext = ContextFactory.acquireContext(new HashMap());

    } catch (BizException e) {
      // Both kinds of failure are wrapped into an InitializationException with the same code.
      throw new InitializationException(e, 2);
    } catch (PortalException p) {
      throw new InitializationException(p, 2);
    }
  }

  // Returns m_defaultHandler, which is null until a handler flagged default has been bound.
  @Override
  public IComponent getDefaultComponent() throws PortalException {
    return m_defaultHandler;
  }

  // Precedence is the last non-empty "method" parameter, then the "command" parameter, then the
  // HTTP verb, all lower-cased. For example, method=Edit&method= gives "edit". With only
  // command=Save, the result is "save" when lookupCommand is true and "command" when it is false.
  // If every command value is empty and lookupCommand is true, the verb is used.
  @Override
  public String getRequestedMethod(HttpServletRequest request, boolean lookupCommand) throws PortalException {
    String method = null;
    String[] methods = request.getParameterValues("method");
    if (methods == null || methods.length < 1) {
      // Fall back to the command parameter; its value is only used when looking up commands.
      methods = request.getParameterValues("command");
      if (methods != null) {
        if (lookupCommand) {
          for (int i = methods.length - 1; i >= 0; i--) {
            if (!StringTools.isEmpty(methods[i])) {
              // Only use the last non-empty value for the method
              method = methods[i].toLowerCase();
              break;
            }
          }
        }
        else {
          method = "command";
        }
      }
    }
    else {
      for (int i = methods.length - 1; i >= 0; i--) {
        if (!StringTools.isEmpty(methods[i])) {
          // Only use the last non-empty value for the method
          method = methods[i].toLowerCase();
          break;
        }
      }
    }

    if (method == null) {
      // No method or command specified. Use the http verb.
      method = request.getMethod().toLowerCase();
    }

    // Implement POST_AS_GET logic.
    if ("post".equals(method)) {
      // Any route that yields "post", including an explicit method=post parameter, goes through
      // handlePostMethod, which may write uploaded files to disk before returning "get".
      method = handlePostMethod(request, lookupCommand);
    }

    return method;
  }

  @Override
  public String getNormalizedRequestURI(HttpServletRequest request) {
    return getNormalizedRequestURI(request, true);
  }

  // The front-end path may appear anywhere in the URI, not only as a prefix, and everything up to
  // its end is removed. For example, with "/portal", "/app/portal/x" becomes "/x" and "/portal"
  // becomes "" and then "/". If decoding fails, the raw URI is kept.
  public String getNormalizedRequestURI(HttpServletRequest request, boolean urlDecode) {
    String requestURI = request.getRequestURI();

    if (urlDecode) {
      try {
        requestURI = URLDecoder.decode(request.getRequestURI(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        logger.warn(e.getMessage(), e);
      }
    }

    int index = requestURI.indexOf(m_frontEndPath);
    if (index != -1) {
      requestURI = requestURI.substring(index + m_frontEndPath.length());
    }
    if (requestURI.isEmpty()) {
      requestURI = "/";
    }
    return requestURI;
  }

  @Override
  public void handleDispatch(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    // Events raised during dispatch are batched, and the finally block submits the batch even when
    // dispatch throws.
    EventBatchProcessor eventBatch = DeliveryService.getInstance().getEventBatchProcessor();
    eventBatch.setBatchEnabled(true);
    try {
      preProcess(request, response);

      IDispatchHandler handler;
      boolean checkAccessOnHandler = true;
      // A null result means a normal session, and the resolver picks the handler with access
      // checks. A non-null result is a handler forced by the session manager, which then runs
      // without the handler access check.
      handler = initSession(request, response);
      if (handler == null) {
        handler = getHandler(request, response, getRequestedMethod(request, false));
      }
      else {
        checkAccessOnHandler = false;
        // Resolution still runs so that an alias request can override the forced handler.
        IDispatchHandler tempHandler = getHandler(request, response, getRequestedMethod(request, false));
        if (tempHandler == m_aliasHandler) {
          handler = m_aliasHandler;
        }

        // When the current resource is a thing ID, or wraps one, and the access policy marks it
        // anonymous, the forced handler is replaced by the requested one with access checks on.
        // Anonymous content is therefore served without a detour through authentication.
        IContext context = ContextFactory.acquireContext(request);
        IURI currentResource = context.getCurrentResource();
        if (currentResource != null && (currentResource instanceof IThingID || currentResource instanceof IThingIDAdapter)) {
          IThingID id = null;
          if (currentResource instanceof IThingIDAdapter) {
            id = ((IThingIDAdapter) currentResource).getAssociatedThingID();
          }
          else {
            id = (IThingID) currentResource;
          }
          // Resources open to anonymous users go through the requested handler with access checks.
          if (m_accessPolicy.isAnonymous(m_privateContext, id)) {
            handler = tempHandler;
            checkAccessOnHandler = true;
          }
        }

      }
      ContextFactory.acquireContext(request);

      handle(request, response, handler, checkAccessOnHandler);

      // An exception from handle skips the post-processors, but the event batch is still
      // submitted.
      postProcess(request, response);
    } finally {
      eventBatch.submit();
    }
  }

  // Resolves the named method through getHandler and always runs the access check.
  public void handleMethod(HttpServletRequest request, HttpServletResponse response, String methodName) throws PortalException {
    IDispatchHandler handler = getHandler(request, response, methodName);
    handle(request, response, handler, true);
  }

  @Override
  public void handleError(HttpServletRequest request, HttpServletResponse response, IExceptionBean exceptionBean) throws PortalException {
    // The error handler runs without an access check; exceptionBean is not read here.
    handle(request, response, m_errorHandler, false);
  }

  // Order of steps: the optional access check, the XSRF token check, presentation data
  // preparation, the timed handler call, and then the action for the returned response code.
  protected void handle(HttpServletRequest request, HttpServletResponse response, IDispatchHandler dispatchHandler, boolean checkAccessOnDispatchHandler) throws PortalException {
    if (checkAccessOnDispatchHandler) {
      IComponentData componentData = dispatchHandler.getComponentData();
      IThingID handlerThingID = null;
      int authLevel = 0;
      // Auth level and security realm come from typed handler data when available. Otherwise they
      // come from the "authLevel" property, mapped to a level by the access mechanics, and the
      // "securityRealm" property, which is used only when it resolves to a thing ID.
      if (componentData instanceof IHandlerData) {
        IHandlerData handlerData = (IHandlerData) componentData;
        authLevel = handlerData.getAuthLevel();

        // check only the realm thing ID on the handler instance
        handlerThingID = handlerData.getThingID();
      }
      else {
        final Map<String, ?> properties = componentData.getProperties();
        String authLevelStr = MapUtils.getStringDef(properties, "authLevel", null);
        if (StringTools.notEmpty(authLevelStr)) {
          IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
          IAccessMechanics accessMechanics = (IAccessMechanics) mechMgr.getMechanics("access");
          authLevel = accessMechanics.getAuthLevelForAuthScheme(authLevelStr);
        }

        // Check for the security realm property.
        String securityRealm = MapUtils.getStringDef(properties, "securityRealm", null);
        if (StringTools.notEmpty(securityRealm)) {
          IURI uri = PortalSystem.getPortalSystem().acquireURI(securityRealm);
          if (uri instanceof IThingID) {
            handlerThingID = (IThingID) uri;
          }
        }
      }

      // Worked cases: with auth level 1 the check never runs; with 2 it is skipped for anonymous
      // users but runs for signed-in ones; with any other level, 0 included, it runs. In every
      // case it needs a realm thing ID, and without one nothing is checked.
      boolean checkAccess = true;
      if (2 == authLevel) {
        IContext context = ContextFactory.acquireContext(request);
        if (context.isAnonymous()) {
          checkAccess = false;
        }
      }
      else if (1 == authLevel) {
        checkAccess = false;
      }

      if (handlerThingID != null && checkAccess) {
        IContext context = ContextFactory.acquireContext(request);

        IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAccessMechanics accessMechanics = (IAccessMechanics) mechMgr.getMechanics("access");
        accessMechanics.checkAccess(handlerThingID, context.getUserID(), 1, context.getAttributes(IContext.SCOPE_REQUEST));
      }

    }
    // The token check runs on every dispatch, including error handling and forced handlers whose
    // access check was skipped.
    AXSRFTDispatchUtils.checkToken(request, response, dispatchHandler);
    // Presentation data is not prepared for SAML assertion dispatch.
    if (dispatchHandler instanceof SAMLSSOHandler) {
      // Intercept this entry path.
    }
    else {
      preparePresentationData(request, response, dispatchHandler);
    }
    int responseCode;
    // The paired start and end calls time the handler call, and the finally block records the end
    // even when the handler throws.
    PerfUtil.actionStart(dispatchHandler.getPerfToken());
    try {
      responseCode = dispatchHandler.handle(request, response);
    } finally {
      PerfUtil.actionEnd(dispatchHandler.getPerfToken());
    }

    // An unknown code throws a PortalException carrying the code as text.
    switch (responseCode) {
      case IDispatchHandler.DISP_RESPONSE_PRES:
        pres(request, response);
        break;
      case IDispatchHandler.DISP_RESPONSE_STREAM:
        stream(request, response);
        break;
      case IDispatchHandler.DISP_RESPONSE_FORWARD:
      case IDispatchHandler.DISP_RESPONSE_FORWARD_RAW:
      case IDispatchHandler.DISP_RESPONSE_FORWARD_DEFAULT_GET:
        forward(request, response, responseCode);
        break;
      case IDispatchHandler.DISP_RESPONSE_REDIRECT:
        redirect(request, response);
        break;
      case IDispatchHandler.DISP_RESPONSE_NONE:
        break;
      default:
        throw new PortalException(Framework.class, "POP.007.0011", new Object[]{Integer.valueOf(responseCode).toString()});
    }
  }

  // The presentation data must be of the redirect type, and its data object is the target URL. The
  // redirect processors run before the portal servlet sends the redirect.
  public void redirect(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    IPresentationData dataObj = PresentationData.getPresentationData(request);
    if (dataObj.getDataType() != IPresentationData.DATA_REDIRECT) {
      throw new PortalException(Framework.class, "POP.007.0012", new Object[]{Integer.valueOf(dataObj.getDataType()).toString()});
    }
    preRedirect(request, response);
    IWebApplication webApplication = (IWebApplication) getComponentProvider();
    IPortalServlet portalServlet = webApplication.getPortalServlet();
    portalServlet.sendRedirect(request, response, (String) dataObj.getDataObject());
  }

  // FORWARD resolves the stored method name through getHandler, with its resolver and fallbacks.
  // FORWARD_RAW looks the lower-cased name up in m_handlers directly. FORWARD_DEFAULT_GET resolves
  // "get". The forwarded handler goes back through handle with access checks, so one forward can
  // lead to another.
  public void forward(HttpServletRequest request, HttpServletResponse response, int responseCode) throws PortalException {
    IDispatchHandler dispatchHandler = null;
    switch (responseCode) {
      case IDispatchHandler.DISP_RESPONSE_FORWARD: {
        String methodName = (String) PresentationData.getPresentationData(request).getDataObject();
        dispatchHandler = getHandler(request, response, methodName);
        break;
      }
      case IDispatchHandler.DISP_RESPONSE_FORWARD_RAW: {

        // get the dispatch method name, and find the handler

        String dispatchMethod = (String) PresentationData.getPresentationData(request).getDataObject();
        dispatchHandler = m_handlers.get(dispatchMethod.toLowerCase());
        break;
      }
      case IDispatchHandler.DISP_RESPONSE_FORWARD_DEFAULT_GET: {
        // ensure we didnt enter here from FowardDefaultGet (otherwise we risk an infinite loop)
        String prevResponse = (String) request.getAttribute("dispatchResponse");
        if (!StringTools.isEmpty(prevResponse)) {
          dispatchHandler = m_handlers.get("get");
        }
        else {
          // Only the attribute's being non-empty is tested, so a second default-get forward in the
          // same request reads "get" straight from m_handlers instead of resolving it again.
          request.setAttribute("dispatchResponse", "fowardDefaultGet");
          dispatchHandler = getHandler(request, response, "get");
        }
      }

    }
    handle(request, response, dispatchHandler, true);
  }

  // The data object is a Reader for DATA_READER and is treated as an InputStream for any other
  // type. Both are closed in the finally block, and errors while closing are ignored.
  public void stream(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    IPresentationData pd = PresentationData.getPresentationData(request);
    InputStream inputStream = null;
    Reader reader = null;
    try {
      switch (pd.getDataType()) {
        case IPresentationData.DATA_READER:
          reader = (Reader) pd.getDataObject();
          copyReader(reader, request, response);
          break;
        default:

          inputStream = new TLSBufferedInputStream((InputStream) pd.getDataObject(), STREAM_KEY);
          copyStream(inputStream, request, response);
          break;
      }

    } catch (Exception e) {
      // SocketException is a subclass of IOException, so every I/O failure is wrapped with the
      // flag set to true, while other exceptions are reused or wrapped.
      if (e instanceof SocketException || e instanceof IOException) {
        throw new PortalException(e, true);
      }

      throw PortalException.reuseOrWrapException(e);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (reader != null) {
          reader.close();
        }
      } catch (Exception e) {
        // do nothing
      }
    }
  }

  // A null reader writes nothing, not even a content type; otherwise the reader is adapted to a
  // stream and copied.
  private void copyReader(Reader source, HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (source == null) {
      return;
    }

    copyStream(new InputStreamAdapter(source), request, response);
  }

  // Sets the content type, buffers the whole source in memory to learn its length, sets
  // Content-Length, and then writes the bytes in chunks. Memory use therefore grows with the size
  // of the content.
  private void copyStream(InputStream source, HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (source == null) {
      return;
    }
    int length = 0;
    PresentationData pdo = PresentationData.getPresentationData(request);

    IPresentationManager presentationManager = ((IWebApplication) PortalSystem.getWebAppProvider()).getPresManager();
    presentationManager.setContentType(response, pdo);
    length = source.available();
    // available() is only a hint and may report fewer bytes than the full content, so the whole
    // source is buffered in memory to learn its length before Content-Length is set.
    if (length < 1) {
      logger.warn("The input stream reported no bytes available: {} performing expensive, slow, byteArray copy for content.", length);
    }
    TLSByteArrayOutputStream baos = new TLSByteArrayOutputStream("expensiveOperation");
    length = FileUtil.copyStream(source, baos);
    // From here the source is the in-memory copy, so the loop below reads from memory.
    source = new ByteArrayInputStream(baos.toByteArrayNoCopy());
    response.setContentLength(length);

    if (logger.isDebugEnabled()) {
      logger.debug("Streaming content: [mimeType, length, disposition] [{}, {}, {}]",
              pdo.getMimeType(), length, request.getAttribute("ResponseContentDisposition"));
    }

    byte[] bytes = new byte[2048];
    int i = 0;
    int total = 0;
    // Copies at most length bytes in 2048-byte chunks. total is the running count of bytes written,
    // so the loop stops once a read returns -1 or the full length has been written.
    while (total < length) {
      // Example: a length of 5000 is written as reads of 2048, 2048 and 904 bytes.
      i = source.read(bytes, 0, Math.min(length - total, bytes.length));
      if (i == -1) {
        break;
      }
      response.getOutputStream().write(bytes, 0, i);
      total += i;
    }
  }

  // Rendering is delegated entirely to the presentation manager.
  public void pres(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    m_presentationManager.handlePres(request, response);
  }

  // Runs in array order. The first exception stops the rest and leaves handleDispatch before
  // session handling.
  protected void preProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    for (int index = 0; index < m_prePrecessors.length; index++) {
      m_prePrecessors[index].preProcess(request, response);
    }
  }

  // Runs in sorted key order once the handler has finished.
  protected void postProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    for (int index = 0; index < m_postProcessors.length; index++) {
      m_postProcessors[index].postProcess(request, response);
    }
  }

  // Runs in sorted key order just before the redirect is sent.
  protected void preRedirect(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    for (int index = 0; index < m_redirectProcessors.length; index++) {
      m_redirectProcessors[index].processRedirect(request, response);
    }
  }

  // Maps the session manager's response code to a forced handler, or to null for a normal session;
  // any code not listed throws.
  protected IDispatchHandler initSession(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    int responseCode = m_sessionManager.handleSession(request, response);
    // For a normal session, the Jetty request is found, unwrapping wrappers where needed, and
    // given an authenticated user built from the session's AuthInfo. Null is then returned, so
    // normal resolution applies.
    if (responseCode == ISessionManager.NORMAL_SESSION) {

      Request jettyRequest = null;
      if (request instanceof Request) {
        jettyRequest = (Request) request;
      }
      else if (request instanceof HttpServletRequestWrapper) {
        // The request variable is reassigned while unwrapping, so the session is read from the
        // innermost request reached. If no Jetty request is found, no authentication is attached.
        do {
          request = (HttpServletRequest) ((HttpServletRequestWrapper) request).getRequest();
          if (request instanceof Request) {
            jettyRequest = (Request) request;
            break;
          }
        } while (request instanceof HttpServletRequestWrapper);
      }

      if (jettyRequest != null) {
        // Attach an Authentication for the session's user to the Jetty request.
        jettyRequest.setAuthentication(new MwsAuthenticator.MwsUser(AuthInfo.getAuthInfo(request.getSession())));
      }

      return null;
    }
    else if (responseCode == ISessionManager.GUEST_SESSION) {
      return m_authenticateHandler;
    }
    else if (responseCode == ISessionHandler.SESSION_RESPONSE_HANDLE_SYSADMIN) {
      return m_handleSysadmin;
    }
    else if (responseCode == 3) {
      // Code 3 resolves the "noresponse" method through the usual resolver path.
      return getHandler(request, response, "noresponse");
    }
    throw new PortalException(Framework.class, "POP.007.0013");
  }

  // Internal utility methods ------------------------------------------------------------------------------------------

  @Override
  protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
    // Framework counterpart of the bind methods. Handlers are keyed by component key, and other
    // kinds by lower-cased component name. Here the default flag matches only the string "true" in
    // the properties. A component that implements several of these interfaces is entered into each
    // matching map.
    IComponent component = super.initComponent(componentData, phase);
    if (component instanceof IDispatchHandler) {
      String key = ComponentUtil.constructComponentKey(component);
      m_handlers.put(key, (IDispatchHandler) component);

      if ("true".equals(component.getComponentData().getProperties().get("default"))) {
        m_defaultHandler = (IDispatchHandler) component;
      }
      else if ("alias".equals(component.getComponentName())) {
        m_aliasHandler = (IDispatchHandler) component;
      }
      else if ("authenticateuser".equals(component.getComponentName())) {
        m_authenticateHandler = (IDispatchHandler) component;
      }
      else if ("error".equals(component.getComponentName())) {
        m_errorHandler = (IDispatchHandler) component;
      }
      else if ("handlesysadmin".equals(component.getComponentName())) {
        m_handleSysadmin = (IDispatchHandler) component;
      }
    }
    if (component instanceof IDispatchResolver) {
      m_resolvers.put(component.getComponentName().toLowerCase(), (IDispatchResolver) component);
      if ("true".equals(component.getComponentData().getProperties().get("default"))) {
        m_defaultResolver = (IDispatchResolver) component;
      }
    }
    if (component instanceof IDispatchPreProcessor) {
      m_preProcessorMap.put(component.getComponentName().toLowerCase(), (IDispatchPreProcessor) component);
      packPreProcessors();
    }
    if (component instanceof IDispatchPostProcessor) {
      m_postProcessorMap.put(component.getComponentName().toLowerCase(), (IDispatchPostProcessor) component);
      packPostProcessors();
    }
    if (component instanceof IDispatchRedirectProcessor) {
      m_redirectProcessorMap.put(component.getComponentName().toLowerCase(), (IDispatchRedirectProcessor) component);
      packRedirectProcessors();
    }
    return component;
  }

  @Override
  protected void shutdownComponent(IComponent component, String componentName) {
    // Removes the component by its lower-cased name and repacks the processor arrays before the
    // base class shuts it down.
    String key = componentName.toLowerCase();
    if (component instanceof IDispatchResolver) {
      m_resolvers.remove(key);
    }
    if (component instanceof IDispatchPreProcessor) {
      m_preProcessorMap.remove(key);
      packPreProcessors();
    }
    if (component instanceof IDispatchPostProcessor) {
      m_postProcessorMap.remove(key);
      packPostProcessors();
    }
    if (component instanceof IDispatchRedirectProcessor) {
      m_redirectProcessorMap.remove(key);
      packRedirectProcessors();
    }
    if (component instanceof IDispatchHandler) {
      m_handlers.remove(key);
    }
    super.shutdownComponent(component, componentName);
  }

  // Tries the resolver for the request's namespace, falling back to the default resolver, and lets
  // it choose from all handlers. If it returns null, "get" and "command" use the default handler
  // and any other method uses the command handler. For example, method "save" under "/foo/x" with
  // no "foo" resolver goes to the default resolver, and then to getCommandHandler.
  protected IDispatchHandler getHandler(HttpServletRequest request, HttpServletResponse response, String methodName) throws PortalException {
    IDispatchHandler handler = null;

    boolean defaultMethod = "get".equals(methodName) || "command".equals(methodName);

    String resolverNamespace = getNamespace(request);
    IDispatchResolver resolver = m_resolvers.get(resolverNamespace);
    if (resolver == null) {
      resolver = m_defaultResolver;
    }
    // Each call overwrites the stored resolver, so after a forward preparePresentationData sees
    // the most recent one.
    ThreadUtil.putTLS(TLS_RESOLVER_KEY, resolver);
    handler = resolver.resolveHandler(request, response, methodName, m_handlers);

    if (handler == null) {
      handler = defaultMethod ? m_defaultHandler : getCommandHandler();
    }
    return handler;
  }

  // For a current resource that is a thing ID, the storage names resolver picks the "command"
  // handler for it. Otherwise the plain "command" entry is used, which is null when absent.
  protected IDispatchHandler getCommandHandler() throws PortalException {
    IDispatchHandler handler;

    IWebApplication webApplication = (IWebApplication) getComponentProvider();
    ICurrentResourceResolver portalServlet = webApplication.getCurrentResourceResolver();
    IURI uri = portalServlet.getCurrentResource();
    if (uri != null && uri instanceof IThingID) {
      handler = (IDispatchHandler) m_storageNamesResolver.resolve((IThingID) uri, "command", m_handlers, "command");
    }
    else {
      handler = m_handlers.get("command");
    }

    return handler;
  }

  // Layouts come from typed handler data or from the "layout" and "errorLayout" properties. They
  // are set on the data before the presentation manager prepares it.
  protected void preparePresentationData(HttpServletRequest request, HttpServletResponse response, IDispatchHandler handler) throws PortalException {
    IPresentationData data = m_presentationManager.getPresentationData(request, response);

    String layout = null;
    String errorLayout = null;
    IComponentData componentData = handler.getComponentData();
    if (componentData instanceof IHandlerData) {
      IHandlerData handlerData = (IHandlerData) componentData;
      layout = handlerData.getLayout();
      errorLayout = handlerData.getErrorLayout();
    }
    else {
      final Map<String, ?> properties = componentData.getProperties();
      layout = MapUtils.getStringDef(properties, "layout", null);
      errorLayout = MapUtils.getStringDef(properties, "errorLayout", null);
    }
    data.setDefaultLayout(layout);
    // Without an error layout of its own, the handler uses the error handler's one.
    if (errorLayout == null) {
      // m_errorHandler is dereferenced here, so an error handler must be bound whenever a handler
      // lacks an error layout of its own.
      IComponentData cd = m_errorHandler.getComponentData();
      if (cd instanceof IHandlerData) {
        IHandlerData handlerData = (IHandlerData) cd;
        errorLayout = handlerData.getErrorLayout();
      }
      else {
        final Map<String, ?> properties = cd.getProperties();
        errorLayout = MapUtils.getStringDef(properties, "errorLayout", null);
      }
    }
    data.setErrorLayout(errorLayout);
    if (handler == m_authenticateHandler) {
      // The authenticate handler also uses its default layout as the layout.
      data.setLayout(layout);
    }
    m_presentationManager.preparePresentationData(data, request, response);

    // Let the resolver chosen for this request set its resources for the handler.
    IDispatchResolver resolver = (IDispatchResolver) ThreadUtil.getTLS(TLS_RESOLVER_KEY);
    if (resolver != null) {
      resolver.setHandlerResources(request, response);
    }
  }

  // For "/docs/a", the alias lookups try "/docs/a" and then "docs/a", and resource URIs are tried
  // in the same order. A match is stored in the "portal.alias.value" attribute and the alias
  // handler is returned; null means nothing matched.
  protected IDispatchHandler getAliasHandler(HttpServletRequest request) throws PortalException {
    String requestURI = getNormalizedRequestURI(request);

    IAliasMechanics aliasMechanics = getAliasMechanics();
    IAliasValue aliasValue = aliasMechanics.lookupAlias(requestURI);
    if (aliasValue == null) {
      String requestURI2 = PathUtil.removeStartingSlash(requestURI);
      aliasValue = aliasMechanics.lookupAlias(requestURI2);
      if (aliasValue == null) {
        IWebApplication webApplication = (IWebApplication) getComponentProvider();
        ICurrentResourceResolver resolver = webApplication.getCurrentResourceResolver();
        IURI uri = resolver.acquireURI(requestURI);
        if (uri == null) {
          uri = resolver.acquireURI(requestURI2);
          if (uri == null) {
            return null;
          }
        }
        aliasValue = new AliasValue(uri);
      }
    }
    request.setAttribute("portal.alias.value", aliasValue);
    return m_aliasHandler;
  }

  /**
   * Returns the lower-cased first path segment, cached as a request attribute.
   */
  protected String getNamespace(HttpServletRequest request) {
    // An empty cached value does not count as a hit, so an empty namespace is computed again on
    // each call.
    String namespace = (String) request.getAttribute(NAMESPACE_ATTR_KEY);
    if (!StringTools.isEmpty(namespace)) {
      return namespace;
    }

    // Path info is preferred, and the servlet path is used when it is empty.
    String localPath = request.getPathInfo();

    if (StringTools.isEmpty(localPath)) {
      localPath = request.getServletPath();
    }

    namespace = PathUtil.getFirstPathSegment(localPath);

    // A missing segment becomes "", so the resolver lookup for it normally falls through to the
    // default resolver.
    if (namespace == null) {
      namespace = "";
    }
    else {
      // Matching our resolver key
      namespace = namespace.toLowerCase();
    }

    request.setAttribute(NAMESPACE_ATTR_KEY, namespace);

    return namespace;
  }

  protected IAliasMechanics getAliasMechanics() throws PortalException {
    // Both mechanics getters go through the component provider registered as "mechanics".
    IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem.getComponentProvider("mechanics");
    return (IAliasMechanics) mechanicsManager.getMechanics("alias");
  }

  protected ITopicSpaceMechanics getTopicSpaceMechanics() throws PortalException {
    IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem.getComponentProvider("mechanics");
    return (ITopicSpaceMechanics) mechanicsManager.getMechanics("topicspace");
  }

  /**
   * Implement POST_AS_GET logic. If the request isn't a multipart/* message, then the method is "get". If it is a multipart message, then the
   * uploaded files of this request are written to a temporary directory and then "get" is returned.
   *
   * @param request
   * @return method specified to handle the request
   */
  protected String handlePostMethod(HttpServletRequest request, boolean lookupCommand) throws PortalException {
    if (!MultipartUtils.isMultiPart(request)) {
      return "get";
    }
  
    try {
      // The directory name joins a random long, "_R", the "rid" attribute and the current time,
      // and is then normalized; a missing rid shows up as "null" through string concatenation.
      MutableInt rid = (MutableInt) request.getAttribute("rid");
      String dirName = FileUtil.normalizeFileName(m_random.nextLong() + "_" + "R" + rid + "__" + System.currentTimeMillis());
      // Names already written to dirName in this request.
      Set<String> usedNames = new HashSet<>();
      // Each part is cast to Jetty's MultiPart; only parts with a content-disposition filename are
      // written to disk.
      for (Part p : request.getParts()) {
        MultiPartInputStreamParser.MultiPart mp = (MultiPartInputStreamParser.MultiPart) p;
        String filename = mp.getContentDispositionFilename();
        if (StringTools.isEmpty(filename)) {
          // This is a form field - let HttpServletRequest decide what to do with it.
        }
        else {
          // a filename  - the part needs to be written to disk - maybe it's a file upload?
          createTempDirs(dirName, request);
          // Example: "My Report.v2.pdf" becomes "My_Report_v2.pdf". If that name already exists on
          // disk, it becomes "My_Report_v20.pdf", then "My_Report_v21.pdf", and so on.
          String targetFilename = generateUniqueName(dirName, Paths.get(filename).getFileName().toString());
          // A name already taken by an earlier part of this request is replaced by numbered
          // variants from 0 upward until one is new to usedNames.
          for (int n = 0; !usedNames.add(targetFilename); n++) {
            targetFilename = sanitizeFileName(Paths.get(filename).getFileName().toString(), n);
          }
          if (logger.isDebugEnabled()) {
            logger.debug("Filename: '" + filename + "' and after being sanitized: " + targetFilename);
          }
          // The path is relative, so the part's write resolves it against the multipart storage
          // location.
          p.write(dirName + "/" + targetFilename);
        }
      }
    }
    catch (IOException | ServletException ex) {
      // I/O and servlet failures are rethrown as an unchecked FacesException, not as a
      // PortalException.
      throw new FacesException(ex);
    }
  
    return "get";
  }

  private void createTempDirs(String dirName, HttpServletRequest request) throws IOException {
    // Reads the multi-parts attribute that Jetty stores on the request. The directory is created
    // both under the servlet context temp dir and under the "temp:/" location, and
    // generateUniqueName checks names against the latter.
    MultiParts mpis = (MultiParts) request.getAttribute("org.eclipse.jetty.multiParts");

    ContextHandler.Context ctx = mpis.getContext();
    File tempDir = (File) ctx.getAttribute("javax.servlet.context.tempdir");
    Path tmpFilesDir = tempDir.toPath().resolve(dirName);

    Path tmpFilesDir1 = Paths.get(FileUtil.getRealLocation("temp:/" + dirName));

    if (!Files.exists(tmpFilesDir)) {
      Files.createDirectories(tmpFilesDir);
    }
    if (!Files.exists(tmpFilesDir1)) {
      Files.createDirectories(tmpFilesDir1);
    }
  }

  private String generateUniqueName(String dirName, String fn) throws IOException {
    // Tries the unnumbered sanitized name first, then the numbers 0, 1, 2 and upward, until no
    // file of that name exists in the directory.
    Path tempDir = Paths.get(FileUtil.getRealLocation("temp:/" + dirName));
    String resultName = sanitizeFileName(fn, -1);

    int i = 0;
    while (Files.exists(tempDir.resolve(resultName))) {
      resultName = sanitizeFileName(fn, i);
      i++;
    }

    return resultName;
  }

  private static String sanitizeFileName(String fn, int num) {
    // Every character of the base name that is not an ASCII letter or digit becomes "_", while the
    // extension from the last dot is kept as it is. Example: "a b.tar.gz" with num 2 gives
    // "a_b_tar2.gz", and "read me" with num -1 gives "read_me".
    fn = subtractFullPathFromFileName(fn);

    int lastDot = fn.lastIndexOf(".");
    String fileName = lastDot > -1 ? fn.substring(0, lastDot) : fn;
    String ext = lastDot > -1 ? fn.substring(lastDot) : "";
    fileName = fileName.replaceAll("\\P{Alnum}", "_");

    return num < 0 ? fileName + ext : fileName + num + ext;
  }

  private static String subtractFullPathFromFileName(String fn) {
    // Both separators are honoured, so "dir\x.txt" and "dir/x.txt" both give "x.txt".
    int slash = Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'));
    if (slash != -1) {
      fn = fn.substring(slash + 1, fn.length());
    }
    return fn;
  }

  // Used to supply IDispatchManager with its custom dispatch pre-processors.
  protected void packPreProcessors() {
    // The empty-bodied loop fills the array in its update clause, in the map's iteration order.
    m_prePrecessors = new IDispatchPreProcessor[m_preProcessorMap.size()];
    int index = 0;
    for (Iterator<IDispatchPreProcessor> it = m_preProcessorMap.values().iterator(); it.hasNext(); m_prePrecessors[index++] = it.next()) {
    }
    // Keyname-order not enforced at this point.
  }

  // Used to supply IDispatchManager with its custom dispatch post-processors.
  protected void packPostProcessors() {
    // Copy the values in sorted order by key.
    m_postProcessors = new IDispatchPostProcessor[m_postProcessorMap.size()];
    // Natural String order, so keys "zip" and "audit" run audit first.
    List<String> keys = new ArrayList(m_postProcessorMap.keySet());
    Collections.sort(keys);
    int index = 0;
    for (String key : keys) {
      m_postProcessors[index++] = m_postProcessorMap.get(key);
    }
  }

  // Used to supply IDispatchManager with its custom dispatch redirect-processors.
  protected void packRedirectProcessors() {
    // Copy the values in sorted order by key.
    m_redirectProcessors = new IDispatchRedirectProcessor[m_redirectProcessorMap.size()];
    // Same sorting as for post-processors, so redirect processors run in key order.
    List<String> keys = new ArrayList(m_redirectProcessorMap.keySet());
    Collections.sort(keys);
    int index = 0;
    for (String key : keys) {
      m_redirectProcessors[index++] = m_redirectProcessorMap.get(key);
    }
  }

}
