package com.talrero.portal.mech.storage.page;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.portlet.IXTypeMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IProxyThingID;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Internal helper class that assists in loading portlet data.  This class is 
 * designed to support viewing a page with multiple portlets simultaneously or
 * a closely related sequence of operations.
 */
public class PortletHelper {

  public static final String XTYPE_SHORTCUT                = "wm_xt_shortcut";
  public static final String PORTLET_PSEUDO_OLD            = "portlet.psuedoportlet";
  public static final String PORTLET_PSEUDO                = "portlet.pseudoportlet";
  public static final String PORTLET_PROFILE               = "portlet.personalprofile";
  public static final String RELATION_PSEUDO_PORTLET       = "portlet.pseudo";
  public static final String CUSTOM_ERROR_REPORTER_ALIAS_PROPERTY = "customErrorReporterAlias";
  

  protected IThingID                          m_ppid = null;
  protected IPortletBean                      m_pp = null;
  protected IPortletBean                      m_error = null;
  protected ConfigurableInstancePropertyFilter    m_instanceFilter = null;
  protected WireablePropertyFilter            m_wireableFilter = null;
  /**
   * This is a shared stack that each public getInitializedBean and getFullyInitializedBean call
   * clears first. Nested wiring resolution must therefore pass the same list down, not call those
   * public overloads, or the cycle detection would be lost.
   */
  protected List<PortletData>                     m_circularStack = null;
  protected PageData                          m_page = null;
  /**
   * Beans are cached per portlet URI for the life of the current page; setPage clears this map and
   * m_contents together so a new page never reuses them.
   */
  protected Map<IURI, IPortletBean>                   m_beans = null;
  /**
   * Holds rendered content per portlet URI. A non-null entry marks a portlet as already rendered,
   * so renderContent and getFullyInitializedBean will not render it a second time.
   */
  protected Map<IURI, Reader>                     m_contents = null;

  /**
   * Default constructor.
   */
  public PortletHelper() {
    m_circularStack = new ArrayList<PortletData>(16);
    m_beans = new HashMap<IURI, IPortletBean>(32);
    m_contents = new HashMap<IURI, Reader>(32);
  }

  /**
   * Constructor with page data context (i.e. whose portlets are being
   * represented here).
   * 
   * @param page The PageData context
   */
  public PortletHelper(PageData page) {
    this();
    m_page = page;
  }

  /**
   * Create a portlet bean with page layout settings.
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @return The created IPortletBean instance
   * @exception PortalException
   */
  public IPortletBean instantiateBean(IContext ctx, IURI portlet) throws PortalException {
    IPortletBean bean = null;
    // This cast assumes the page's URI is an IThingID. With no page context, null is stored as
    // "pageID" below.
    IThingID pageId = (m_page != null)  ? (IThingID)m_page.getUri() : null;
    IURI target = portlet;

    if (target instanceof IThingID) {
      IThingID targetId = (IThingID)target;
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IMechanics mechanics = mm.getMechanics(targetId);
      // XType mechanics also implement IPortletMechanics, but they are excluded here, so an XType
      // target falls through to a pseudo portlet bean.
      if (mechanics instanceof IPortletMechanics && !(mechanics instanceof IXTypeMechanics)) {
        IPortletMechanics pm = (IPortletMechanics)mechanics;
        bean = pm.getPortletBean(targetId, ctx.getUserID());
      }
      // This check is not an else branch. If a mechanics object is both a portlet mechanics and a
      // proxy, the proxy's bean wins.
      if (mechanics instanceof IPortletProxyMechanics) {
        IPortletMechanics pm = ((IPortletProxyMechanics)mechanics).getPortletMechanics();
        if (pm != null) {
          bean = pm.getPortletBean(targetId, ctx.getUserID());
        }
      }
      target = targetId;
    }

    // Anything that did not yield a real portlet bean, including a non-IThingID URI, is shown
    // through a pseudo portlet instead.
    if (bean == null) {
      bean = getPseudoBean(ctx, target);
    }

    // These layout flags are set after the bean is loaded, so they override whatever the bean came
    // with.
    bean.setProperty("pageID", pageId);
    bean.setProperty("noTitleBar", "true");
    bean.setProperty("noSpan", "true");
    bean.setPortletContext(ctx);

    return bean;
  }
  
  /**
   * Create a portlet bean with page layout settings.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @return The created IPortletBean instance
   * @exception PortalException
   */
  public IPortletBean instantiateBean(IContext ctx, PortletData portlet) throws PortalException {
    return instantiateBean(ctx, portlet.getUri());
  }

  /**
   * Initialize portlet properties based on user instance data.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as page layout or
   * wiring data.
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializeUserProperties(IContext ctx, IURI portlet, IPortletBean bean) throws PortalException {
    IUser user = (IUser)ctx.getUserID().getThing();

    // The user's data for the portlet definition is loaded first. When the page instance has its
    // own ID, its data is loaded second and overrides the definition-level values.
    String info = (String)user.getPortletData(bean.getPortletThingID());
    try {
      bean.load(info);
    }
    catch (IOException x) { throw new PortalException(x); }

    // When the URI is the portlet definition itself, the second load is skipped so the same data
    // is not read twice.
    if (!portlet.equals(bean.getPortletThingID())) {
      if (portlet instanceof IThingID) {
        info = (String)user.getPortletData((IThingID)portlet);
        try {
          bean.load(info);
        }
        catch (IOException x) { throw new PortalException(x); }
      }
    }
  }

  /**
   * Initialize portlet properties based on user instance data.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as page layout or
   * wiring data.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializeUserProperties(IContext ctx, PortletData portlet, IPortletBean bean) throws PortalException {
    initializeUserProperties(ctx, portlet.getUri(), bean); 
  }

  /**
   * Initialize portlet properties based on page layout.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as wiring data.
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializePageProperties(IContext ctx, IURI portlet, IPortletBean bean) throws PortalException {
    if (m_page != null) {
      PortletData data = m_page.findPortlet(portlet);
      if (data != null) {
        initializePageProperties(ctx, data, bean);
      }
    }
  }

  /**
   * Initialize portlet properties based on page layout.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as wiring data.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializePageProperties(IContext ctx, PortletData portlet, IPortletBean bean) throws PortalException  {
    IPortletControllerBean pcb = bean.getControllerBean();
    if (pcb != null) {
      // The controller bean receives the page properties first. Its resulting properties are then
      // copied back so both views agree.
      pcb.setProperties(portlet.getPropertiesTyped());
      bean.setProperties(pcb.getProperties());

      // An explicit window state already on the bean ("wmp_ws") takes precedence over the layout's
      // minimized or maximized flags. Minimized is checked before maximized.
      if (bean.getProperty( "wmp_ws" ) == null ) {
        if ("true".equals(portlet.getLayoutProperty("minimized")))
          pcb.setWindowState(WindowState.MINIMIZED);
        else if ("true".equals(portlet.getLayoutProperty("maximized")))
          pcb.setWindowState(WindowState.MAXIMIZED);
      }
    }

    // Page properties are applied to the bean last, so they override anything the controller bean
    // produced.
    bean.setProperties(portlet.getPropertiesTyped());
  }

  /**
   * Initialize portlet properties based on wiring.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as page layout.
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @param bean The bean to modify
   * @param circularWiringStack For circular dependency detection
   * @exception PortalException
   */
  public void initializeWiredProperties(IContext ctx, IURI portlet, IPortletBean bean, List<PortletData> circularWiringStack) 
    throws PortalException
  {
    if (m_page != null) {
      PortletData data = m_page.findPortlet(portlet);
      if (data != null) {
        initializeWiredProperties(ctx, data, bean, circularWiringStack);
      }
    }
  }

  /**
   * Initialize portlet properties based on wiring.  The reason to
   * separate this portion from {@link #instantiateBean(IContext, IURI) instantiateBean} 
   * is to allow property overriding by other sources such as page layout.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param bean The bean to modify
   * @param circularWiringStack For circular dependency detection
   * @exception PortalException
   */
  public void initializeWiredProperties(IContext ctx, PortletData portlet, IPortletBean bean, List<PortletData> circularWiringStack) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    // A proxy (e.g. a role provider's mechanics) yields its contained portlet mechanics, as in
    // instantiateBean.
    IMechanics mechanics = mm.getMechanics(bean.getPortletThingID());
    IPortletMechanics pm = mechanics instanceof IPortletProxyMechanics ? ((IPortletProxyMechanics)mechanics).getPortletMechanics() : (IPortletMechanics)mechanics;
    pm.resolveWiring(ctx, bean, this, portlet, circularWiringStack);
  }

  /**
   * Initialize runtime portlet properties.  
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializeRuntimeProperties(IContext ctx, IURI portlet, IPortletBean bean) throws PortalException {
    final IURI uri = portlet;
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(uri);
    IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(bean.getPortletThingID());
    // The view permission is checked on both the page instance and the portlet definition before
    // any content is produced.
    bm.checkView(uri, ctx.getUserID(), null);
    pm.checkView(bean.getPortletThingID(), ctx.getUserID(), null);

    // Inside a JSP the content is buffered into m_contents, so it can be written later in page
    // order. Outside a JSP, the portlet method is only executed, and nothing is cached or fired as
    // a view event.
    if (ctx.getAttribute("pageContext", IContext.SCOPE_REQUEST) instanceof PageContext) {
      bean.setDirectContentOutputEnabled(false);
      Reader content = pm.getPortletContent(bean, ctx);
      m_contents.put(uri, content);
      bm.fireViewEvent(uri, ctx.getUserID(), 0);
    } else {
      pm.executePortletMethod(bean, ctx, "void");
    }

    //now we have to set preference attributes
    Map<String, Object> preferences = getWiringPreferences( ctx, portlet );

    if ( preferences != null ) {
      Iterator<Map.Entry<String, Object>> it = preferences.entrySet().iterator();
      Map.Entry<String, Object> entry;
      String portletPropName;
      Object portletPropValue;

      while ( it.hasNext() ) {
        entry             = it.next();
        portletPropName   = entry.getKey();
        portletPropValue  = entry.getValue();

        // Values that come from a request arrive as String arrays. For JSR-168 portlets, a
        // single-element array is unwrapped and a multi-value array is kept as is. For other
        // portlets, only the first value is kept, and an empty array becomes null. For example,
        // {"a","b"} becomes "a" for a non-JSR-168 portlet but stays an array for a JSR-168 one.
        if ( portletPropValue instanceof String[] ) {
          String[] arrValues = (String[])portletPropValue;
          if (bean.getPortletInfo().isJSR168() ) {
            if ( arrValues.length == 1 ) 
              portletPropValue = arrValues[0];
          } else {
            portletPropValue = (arrValues.length > 0) ? arrValues[0] : null;
          }
        }

        bean.setProperty(portletPropName, portletPropValue);
      }
    }
  }

  /**
   * This is shared by all instances and looked up lazily without synchronization. Concurrent first
   * calls may both perform the lookup, and each stores the same service.
   */
  private static IPortalServlet portalServlet;

  private IPortalServlet getPortalServlet() {
	  if (portalServlet == null) {
		  portalServlet = MWSServiceHelper.lookupOSGIService(IPortalServlet.class);
	  }
	  return portalServlet;
  }
  
  /**
   * Preferences are looked up under the key "preferences" followed by the portlet URI. The context
   * is tried first, then the current thread's servlet request. The result is null when neither has
   * them or when no request is bound to the thread.
   */
  public Map<String, Object> getWiringPreferences( IContext ctx, IURI portlet ) {
    Map<String, Object> preferences;

    preferences = (Map<String, Object>)ctx.getAttribute( "preferences" + portlet.toString(), IContext.SCOPE_REQUEST );

    if ( preferences == null ) {
      HttpServletRequest request = null;
      IPortalServlet svc = getPortalServlet();
      if (svc != null) {
        request = svc.getCurrentRequestForThread();
      }
      if ( request != null ) {
        preferences = (Map<String, Object>)request.getAttribute( "preferences" + portlet.toString() );
      }
    }

    return preferences;
  }

  /**
   * Initialize runtime portlet properties.  
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param bean The bean to modify
   * @exception PortalException
   */
  public void initializeRuntimeProperties(IContext ctx, PortletData portlet, IPortletBean bean) throws PortalException {
    initializeRuntimeProperties(ctx, portlet.getUri(), bean);
  }

  /**
   * Create and initialize a portlet's bean.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @return The created IPortletBean instance
   * @exception PortalException
   */
  public IPortletBean getInitializedBean(IContext ctx, PortletData portlet) throws PortalException {
    return getInitializedBean(ctx, portlet, false);
  }

  /**
   * Create and initialize a portlet's bean.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param resolveWiring Whether to resolve wiring dependencies
   * @return The created IPortletBean instance
   * @exception PortalException
   */
  public IPortletBean getInitializedBean(IContext ctx, PortletData portlet, boolean resolveWiring) throws PortalException {
    m_circularStack.clear();
    return getInitializedBean(ctx, portlet, resolveWiring, m_circularStack);
  }

  /**
   * The bean cache is checked before anything else, so a portlet that was already built keeps its
   * first initialization. A later call with resolveWiring=true will not add wiring to a bean
   * cached without it.
   */
  protected IPortletBean getInitializedBean(IContext ctx, PortletData portlet, boolean resolveWiring, List<PortletData> circularWiringStack) 
    throws PortalException
  {
    IPortletBean bean = m_beans.get(portlet.getUri());

    if (bean == null) {
      bean = instantiateBean(ctx, portlet);
      initializePageProperties(ctx, portlet, bean);
      if (resolveWiring) {
        initializeWiredProperties(ctx, portlet, bean, circularWiringStack);
      }
      // The bean is cached only after wiring has resolved. A wiring cycle that re-enters for this
      // portlet therefore cannot see a half-initialized cached bean.
      m_beans.put(portlet.getUri(), bean);
    }

    return bean;
  }

  /**
   * Create, initialize and render a portlet.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @return The initialized portlet bean
   * @exception PortalException
   */
  public IPortletBean getFullyInitializedBean(IContext ctx, PortletData portlet) throws PortalException {
    m_circularStack.clear();
    return getFullyInitializedBean(ctx, portlet, m_circularStack, true);
  }

  /**
   * Create, initialize and render a portlet.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param circularWiringStack The circular dependency detection stack
   * @param resolveWiring Whether to resolve wiring dependencies
   * @return The initialized portlet bean
   * @exception PortalException
   */
  public IPortletBean getFullyInitializedBean(IContext ctx, PortletData portlet, List<PortletData> circularWiringStack, boolean resolveWiring) 
      throws PortalException
  {
    IPortletBean bean = getInitializedBean(ctx, portlet, resolveWiring, circularWiringStack);
    Reader content = m_contents.get(portlet.getUri());
    // Runtime initialization runs only when no content has been rendered yet for this portlet,
    // which avoids executing it twice.
    if (content == null) {
      initializeRuntimeProperties(ctx, portlet, bean);
    }
    return bean;
  }

  /**
   * Render the content of a portlet and get the content stream.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @param allowDirectOutput Whether to allow direct output to the servlet buffer
   * @return The portlet's content stream 
   * @exception PortalException
   */
  public Reader renderContent(IContext ctx, PortletData portlet, boolean allowDirectOutput) throws PortalException {
    IPortletBean bean = getInitializedBean(ctx, portlet, true);
    return renderContent(ctx, portlet.getUri(), bean, allowDirectOutput);
  }

  /**
   * Render the content of a portlet and get the content stream.
   * 
   * @param ctx The user context
   * @param portlet The portlet's URI
   * @param bean The initialized portlet bean
   * @param allowDirectOutput Whether to allow direct output to the servlet buffer
   * @return The portlet's content stream 
   * @exception PortalException
   */
  public Reader renderContent(IContext ctx, IURI portlet, IPortletBean bean, boolean allowDirectOutput) throws PortalException {
    Reader content = m_contents.get(portlet);
    if (content == null) {
      final IURI uri = portlet;
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(uri);
      IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(bean.getPortletThingID());

      bm.checkView(uri, ctx.getUserID(), null);
      vm.checkView(bean.getPortletThingID(), ctx.getUserID(), null);
    
      // Direct output is set on every render, so the previous caller's setting is never inherited.
      bean.setDirectContentOutputEnabled(allowDirectOutput);

      // Portlet mechanics render through their own path. Any other viewable mechanics is rendered
      // straight from the bean, which first needs the context.
      if (vm instanceof IPortletMechanics) { 
        IPortletMechanics pm = (IPortletMechanics)vm;
        content = pm.getPortletContent(bean, ctx);
      }
      else {
        bean.setPortletContext(ctx);
        try {
          content = bean.getContent();
        }
        catch (IOException x) { throw new PortalException(x); }
      }

      // The view event fires only on the first render of a portlet. Later calls return the cached
      // Reader.
      bm.fireViewEvent(uri, ctx.getUserID(), 0);
      m_contents.put(portlet, content);
    }

    return content;
  }

  /**
   * Get a configurable instance property filter that uses a cached instance.
   * Not thread-safe.
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @return The IPortletPropertyListFilter instance
   * @exception PortalException
   */
  public IPortletPropertyListFilter getConfigurableInstancePropertyFilter(IContext ctx, IURI portlet) throws PortalException {
    return getConfigurableInstancePropertyFilter(ctx, portlet, true);
  }

  /**
   * Get a configurable instance property filter that uses a cached instance.
   * Not thread-safe.
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @param checkAccess Explicitly enforce security if true
   * @return The IPortletPropertyListFilter instance
   * @exception PortalException
   */
  public IPortletPropertyListFilter getConfigurableInstancePropertyFilter(IContext ctx, IURI portlet, boolean checkAccess) throws PortalException {
    // A single filter instance is reused and reconfigured on every call, so an earlier returned
    // reference changes to match the latest portlet, context and access flag.
    if (m_instanceFilter == null) m_instanceFilter = new ConfigurableInstancePropertyFilter();
    m_instanceFilter.setContext(ctx);
    // The portlet URI must be an IThingID, or this cast throws ClassCastException.
    m_instanceFilter.setPortletId((IThingID)portlet);
    m_instanceFilter.setCheckAccess(checkAccess);
    return m_instanceFilter;
  }

  /**
   * Get a wireable property filter that uses a cached instance.
   * Not thread-safe.
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @return The IPortletPropertyListFilter instance
   * @exception PortalException
   */
  public IPortletPropertyListFilter getWireablePropertyFilter(IContext ctx, IURI portlet) throws PortalException {
    return getWireablePropertyFilter(ctx, portlet, true);
  }

  /**
   * Get a wireable property filter that uses a cached instance.
   * Not thread-safe.
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @param checkAccess Explicitly enforce security if true
   * @return The IPortletPropertyListFilter instance
   * @exception PortalException
   */
  public IPortletPropertyListFilter getWireablePropertyFilter(IContext ctx, IURI portlet, boolean checkAccess) throws PortalException {
    // This filter is reused in the same way as the instance filter, so results from two portlets
    // cannot be held at once.
    if (m_wireableFilter == null) m_wireableFilter = new WireablePropertyFilter();
    m_wireableFilter.setContext(ctx);
    m_wireableFilter.setPortletId((IThingID)portlet);
    m_wireableFilter.setCheckAccess(checkAccess);
    return m_wireableFilter;
  }

  /**
   * Get a list of group information objects and property information objects for
   * the specified portlet.  This method returns both types because it also preserves 
   * the group/item ordering.  It also filters out group/item's that are not wireable.
   * This produces those groupings that include wiring source properties.  
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @return The produced List instance
   * @exception PortalException
   */
  public List<Object> getWiringSourceGroupsAndProperties(IContext ctx, IURI portlet) throws PortalException {
    IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
    IPortletInfo info = pp.getPortletInfo(portlet);
    IPortletPropertyListFilter filter = getWireablePropertyFilter(ctx, portlet);
    IPortletPropertyGroupInfo group;
    IPortletPropertyInfo property;
    List<Object> result = new ArrayList<Object>(32);
    Iterator<IPortletPropertyGroupInfo> i = info.getPropertyGroupInfos();

    while (i.hasNext()) {
      group = i.next();
      result.add(group);
      // size marks the list length right after the group header. If no property was added, the
      // header is the last element, at size - 1, and is removed. This keeps groups with no visible
      // properties out of the result.
      int size = result.size();

      Iterator<IPortletPropertyInfo> j = group.getPropertyInfos();
      while (j.hasNext()) {
        property = j.next();
        if (!filter.isHidden(property))
          result.add(property);
      }

      //if there were no properties in the group, remove the group
      if (size == result.size()) result.remove(size - 1);
    }

    return result;
  }

  /**
   * Get a list of group information objects and property information objects for
   * the specified portlet.  This method returns both types because it also preserves 
   * the group/item ordering.  It also filters out group/item's that are not wireable.
   * This produces those groupings that include wiring target properties.  
   * 
   * @param ctx The user context
   * @param portlet The portlet URI in context
   * @return The produced List instance
   * @exception PortalException
   */
  public List<Object> getWiringDestinationGroupsAndProperties(IContext ctx, IURI portlet) throws PortalException {
    IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
    IPortletInfo info = pp.getPortletInfo(portlet);
    IPortletPropertyListFilter filter = getWireablePropertyFilter(ctx, portlet);
    IPortletPropertyGroupInfo group;
    IPortletPropertyInfo property;
    List<Object> result = new ArrayList<Object>(32);
    Iterator<IPortletPropertyGroupInfo> i = info.getPropertyGroupInfos();

    while (i.hasNext()) {
      group = i.next();
      result.add(group);
      int size = result.size();

      Iterator<IPortletPropertyInfo> j = group.getPropertyInfos();
      while (j.hasNext()) {
        property = j.next();
        // Wiring targets must be writable, so read-only properties are excluded here as well as
        // hidden ones.
        if (!filter.isHidden(property) && !filter.isReadonly(property))
          result.add(property);
      }

      //if there were no properties in the group, remove the group
      if (size == result.size()) result.remove(size - 1);
    }

    return result;
  }

  protected IThingID getPersonalProfileId() throws PortalException {
    if (m_ppid == null) {
      try {
        m_ppid = (IThingID)PortalSystem.getPortalSystem().acquireURI(PORTLET_PROFILE);
      } 
      catch (PortalException x) { }
    }
    return m_ppid;
  }

  /**
   * Get the personal profile portlet bean, loaded with the user's portlet data.
   * 
   * @param ctx The user context
   * @return The personal profile portlet bean instance
   * @exception PortalException
   */
  public IPortletBean getPersonalProfileBean(IContext ctx) throws PortalException {
    // The profile bean is loaded once per helper. Only its context is refreshed on later calls.
    if (m_pp == null) {
      IThingID ppid = getPersonalProfileId();
      if (ppid != null) {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(ppid);
        m_pp = pm.getPortletBean(ppid, ctx.getUserID());
        IUser user = (IUser)ctx.getUserID().getThing();

        String info = (String)user.getPortletData(ppid);
        try {
          m_pp.load(info);
        }
        catch (IOException x) { throw new PortalException(x); }
      }
    }
    if (m_pp != null) m_pp.setPortletContext(ctx);
    return m_pp;
  }

	public IPortletBean getErrorBean(IContext ctx) throws PortalException {

		if (m_error == null) {
			
		     //check and see if this particular system property is set, and if it is, override the default Error portlet
		    String uri = PortalSystem.getSystemProperty( CUSTOM_ERROR_REPORTER_ALIAS_PROPERTY, "portlet.errorReport" );	      
	      
			IURI errorPortletId = PortalSystem.getPortalSystem().acquireURI( uri );
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(errorPortletId);
			m_error = pm.getPortletBean(errorPortletId, ctx.getUserID());
			m_error.setProperty("noTitleBar", "true");
			m_error.setProperty("noSpan", "true");
			m_error.setProperty( "PortletReport", Boolean.TRUE );
		}

		// The cached error bean is rebound to the caller's context on every call.
		m_error.setPortletContext(ctx);

		return m_error;
	}

  /**
   * Get the pseudo portlet ID that is appropriate for an XType's representation.
   * 
   * @param ctx The user context
   * @param target The portlet URI in context
   * @return The pseudo portlet ID including inheritance
   * @exception PortalException
   */
  public IURI getPseudoId(IContext ctx, IURI target) throws PortalException {
    IURI pseudoPortletId = null;
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IMechanics tm = mm.getMechanics(target);
    if (tm instanceof IBasicMechanics && target instanceof IThingID) {
      IBasicMechanics bm = (IBasicMechanics)tm;
      IThingID targetId = (IThingID)target;
      // Lookup order: the target's own pseudo portlet relation, then its XType's, then the default
      // XType of its type (skipped when that is the same XType), and finally the global pseudo
      // portlet. The global lookup falls back to the misspelled alias when the correctly spelled
      // one is absent.
      pseudoPortletId = bm.getPrimaryRelatedChild(targetId, RELATION_PSEUDO_PORTLET);
      if (pseudoPortletId == null) {
        //walk the XType soup to find the most-specific XType's pseudo portlet
        IXType xtype = targetId.getMetaContext().getXTypeService().getXType(targetId.getXTypeID());
        bm = (IBasicMechanics)mm.getMechanics(xtype.getThingID());
        pseudoPortletId = bm.getPrimaryRelatedChild(xtype.getThingID(), RELATION_PSEUDO_PORTLET);
        if (pseudoPortletId == null) {
          //try the default XType of the thing's type
          int basextype = targetId.getMetaContext().getXTypeService().getDefaultXTypeIDForTypeID(targetId.getTypeID());
          // Comparing against the default XType avoids querying the same XType twice.
          if (basextype != xtype.getID()) {
            xtype = targetId.getMetaContext().getXTypeService().getXType(basextype);
            bm = (IBasicMechanics)mm.getMechanics(xtype.getThingID());
            pseudoPortletId = bm.getPrimaryRelatedChild(xtype.getThingID(), RELATION_PSEUDO_PORTLET);
          }
        }
      }
    }
    if (pseudoPortletId == null) {
      pseudoPortletId = PortalSystem.getPortalSystem().acquireURI(PORTLET_PSEUDO);
      if (pseudoPortletId == null) {
        pseudoPortletId = PortalSystem.getPortalSystem().acquireURI(PORTLET_PSEUDO_OLD);
      }
    }
    return pseudoPortletId;
  }
  
  /**
   * Get the portlet bean for "pseudo" portlet size portlet bean.
   * 
   * @param ctx The user context
   * @param target The portlet URI in context
   * @return The pseudo portlet bean instance
   * @exception PortalException
   */
  public IPortletBean getPseudoBean(IContext ctx, IURI target) throws PortalException {
    IURI pseudoPortletId = getPseudoId(ctx, target);
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IMechanics tm = mm.getMechanics(target);
    IMechanics ppm = mm.getMechanics(pseudoPortletId);
    IPortletMechanics pm = (IPortletMechanics)ppm;
    IPortletBean bean = pm.getPortletBean(pseudoPortletId, ctx.getUserID());

    // The target's controller properties are copied onto the pseudo portlet's controller, so the
    // pseudo portlet reflects the target's settings.
    if (bean instanceof IPortletBean) { 
      IPortletController targetPcb = pm.getPortletController(ctx, target);
      IPortletControllerBean pseudoPcb = bean.getControllerBean();

      if (targetPcb != null) {
        if (pseudoPcb != null) {
          pseudoPcb.setProperties(targetPcb.getProperties());
        }
      }
    }

    if (tm instanceof IViewableMechanics) {
      IViewableMechanics vm = (IViewableMechanics)tm;
      IView view = vm.view(target, ctx.getUserID());
      // View properties are applied after the controller copy, so they override it.
      if (view != null)
        bean.setProperties(view.getProperties());
    }
    
    // A proxy-capable bean is pointed at the target, so it represents the target rather than the
    // pseudo portlet itself.
    if (bean instanceof IProxyThingID && target instanceof IThingID)
      ((IProxyThingID)bean).setProxyThingID((IThingID)target);

    bean.setProperty("loaded", "true");
    bean.setProperty("noTitleBar", "true");
    bean.setProperty("noSpan", "true");
    bean.setPortletContext(ctx);
    return bean;
  }

  /**
   * Get the titlebar bean.
   * 
   * @param ctx The user context
   * @param portlet The portlet's PortletData for the page
   * @return The titlebar bean instance
   * @exception PortalException
   */
  public IPortletBean getTitlebar(IContext ctx, PortletData portlet) throws PortalException {
    // A cached bean is reused when present. A freshly built bean is not cached here and gets no
    // wiring or runtime initialization.
    IPortletBean bean = m_beans.get(portlet.getUri());

    if (bean == null) {
      bean = instantiateBean(ctx, portlet);
      initializePageProperties(ctx, portlet, bean);
    }

    IURI titlebarUri = null;

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IShellMechanics sm = (IShellMechanics)mm.getMechanics("wm_xt_shell");
    String layout = sm.getCurrentShellLayout(ctx, "titlebar");
    // A shell layout ending in ".jsp" is not a portlet alias, so it falls back to the default
    // titlebar portlet, as an empty or missing layout does.
    if (layout != null && layout.length() > 0 && !layout.endsWith(".jsp")) {
      titlebarUri = PortalSystem.getPortalSystem().acquireURI(layout);
    }
    
    if (titlebarUri == null) {
      titlebarUri = PortalSystem.getPortalSystem().acquireURI("portlet.titlebar");
    }
    IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(titlebarUri);
    IPortletBean titlebar = pm.getPortletBean(titlebarUri, ctx.getUserID());
    titlebar.setProperty("PortletData", portlet);
    titlebar.setPortletContext(ctx);

    if (titlebar instanceof IProxyThingID && portlet.getUri() instanceof IThingID)
      ((IProxyThingID)titlebar).setProxyThingID((IThingID)portlet.getUri());

    return titlebar;
  }

  /**
   * Get the page data context.
   * 
   * @return The PageData context
   */
  public PageData getPage() { return m_page; }

  /**
   * Set the page data context.
   * 
   * @param page The PageData context
   */
  public void setPage(PageData page) {
    // Changing the page discards every cached bean and rendered content, because they are keyed
    // only by portlet URI.
    m_page = page;
    m_beans.clear();
    m_contents.clear();
  }

}
