package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.http.ParametersUtil;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This defines a complex portlet on a page.
 */
public class PortletControllerBean extends MapPropertyBag implements IPortletControllerBean, IPortletController {

	/**
	 * Fixed so serialized beans stay readable. The transient controller info and portlet bean are
	 * not serialized; the controller info is looked up again on demand.
	 */
	private static final long serialVersionUID = 6988482114251933916L;

	/** The logger. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The parameter holding the name of the error layout to render in the
	 * portlet.
	 */
	public static final String ERROR_LAYOUT_PARAM = "portleterrorlayout";

	/**
	 * The parameter for passing what outer layout is rendered around the main
	 * layout. This is appended as a query parameter to the return url.
	 */
	public static final String OUTERLAYOUT_PARAM = "outerLayout";
	
	/**
	 * This parameter, the popup flag and the readonly flag are stripped from m_defaultParams in
	 * updateContextUrls.
	 */
	public static final String TIME_PARAM = "time";
	
	/**
	 * The parameter for indicating whether portlet will be rendered inside a
	 * popup.
	 */
	public static final String POPUPLAYOUT_PARAM = "__isPcaPopup";
	
	/**
	 * The parameter for indicating whether popup should be readonly.
	 */
	public static final String READONLYLAYOUT_PARAM = "__isPcaReadonly";
	
	/**
	 * Parameter indicating current portlet parameters.
	 */
	public static final String CURRENTPARAMS_PARAM = "__currentParams";
	
	/** The name of the returnUrl query parameter. */
	public static final String RETURNURL_PARAM = "returnUrl";

	/** This method doesn't exist, it is only used from the browser. */
	public static final String METHOD_CLEARPOPUPSTATE = "clearPopupState";

	/** The name of the portlet controller dispatch handler method. */
	public static final String PORTLET_CONTROLLER_METHOD_NAME = "portletcontroller";

	protected IThingID m_thingID = null;
	protected IThingID m_resourceID = null;
	protected String m_method = null;
	protected String m_layout = null;
	protected String m_errorLayout = null;
	protected String m_prevLayout = null;
	protected String m_lastNonPopupLayout = null;
	protected String m_readonlyLayout = null;
	protected Throwable m_exception = null;
	protected List<Object> m_errorMessageList = null;

	/**
	 * When true, a layout that is neither standalone nor following a standalone one returns to
	 * m_pageUrl instead of m_defaultUrl.
	 */
	protected boolean m_inPage = false;

	/**
	 * The minimum url to get to this portlet controller: the server url
	 * followed by the canonical servlet path.
	 */
	protected String m_baseUrl = null;

	/**
	 * The url to get to the owner/home page of this portlet controller.
	 */
	protected String m_defaultUrl = null;

	/**
	 * The extra params from the current request to propagate to all sub-portlet
	 * url requests.
	 */
	protected String m_defaultParams = null;

	/**
	 * The url used when a layout is rendered standalone.
	 */
	protected String m_standaloneUrl = null;
	
	/**
	 * The url used when a layout is rendered in the page.
	 */
	protected String m_pageUrl = null;

	/**
	 * The url to show for the back button.
	 */
	protected String m_returnUrl = null;

	/** The url used to close any popups. */
	protected String m_closeUrl = null;
	
	/** The number of cleanup calls after which the bean is cleared; -1 for never. */
	protected int m_selfDestructLimit = 0;
	
	/** See {@link #cleanup(IContext)}. */
	protected int m_selfDestruct = 0;
	
	protected boolean m_restoreState = false;

	/**
	 * The portlet controller descriptor. This is looked up on demand and is not
	 * serialized.
	 */
	transient protected IPortletControllerInfo m_controllerInfo = null;

	/**
	 * The portlet bean controlled by this bean.
	 */
	transient protected IPortletBean m_portletBean = null;

	/**
	 * Simple no-argument constructor.
	 */
	public PortletControllerBean() {
		// empty
	}

	/**
	 * Creates a new portlet controller bean.
	 * 
	 * @param portletThingID
	 *            The url of the portlet.
	 */
	public PortletControllerBean(IThingID portletThingID) {
		// Setting the thing ID also resets the layout, the urls and the self destruct limit.
		setThingID(portletThingID);
	}

	/**
	 * Sets the thingID and URI.
	 * 
	 * @param portletThingID
	 *            The portlet path.
	 */
	@Override
	public void setThingID(IThingID portletThingID) {
		m_thingID = portletThingID;

		// The resource ID equals the thing ID, so the standalone and page urls start out equal.
		m_resourceID = m_thingID;

		// A lookup failure is only logged. The IDs are kept, but urls set after the failing call
		// stay null, and the limit keeps its old value.
		try {
			IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
			IPortletInfo portletInfo = pp.getPortletInfo(m_thingID);

			// Now init to default values.
			setLayout(null);
			// setLayout(null) above returns before building a return url, so it does not matter
			// that these urls are still unset at that point.
			m_standaloneUrl = m_thingID.toString();
			m_pageUrl = m_resourceID.toString();
			m_defaultUrl = m_pageUrl;
			m_returnUrl = m_pageUrl;
			
			// -1 disables self destruction. With 0 or 1, the first counted cleanup clears the
			// bean.
			m_selfDestructLimit = portletInfo.getControllerInfo().getBeanSelfDestructLimit();

		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	@Override
	public IThingID getThingID() {
		return m_thingID;
	}

	/**
	 * Stores the portlet mode, but only while a method is requested.
	 */
	@Override
	public void setPortletMode(PortletMode portletMode) {
		// Mode and window state are kept as strings in the properties, so they are part of the
		// navigational state. They are stored only while a method is pending.
		if (isAction()) {
			setProperty("wmp_pm", portletMode.toString());
		}
	}

	/**
	 * Stores the window state, but only while a method is requested.
	 */
	@Override
	public void setWindowState(WindowState windowState) {
		if (isAction()) {
			setProperty("wmp_ws", windowState.toString());
		}
	}

	@Override
	public PortletMode getPortletMode() {
		// No stored mode means VIEW.
		Object s = getProperty("wmp_pm");
		if (s == null) {
			return PortletMode.VIEW;
		}
		return new PortletMode(s.toString());
	}

	@Override
	public WindowState getWindowState() {
		Object s = getProperty("wmp_ws");
		// No stored window state means NORMAL.
		if (s == null) {
			return WindowState.NORMAL;
		}
		return new WindowState(s.toString());
	}

	@Override
	public boolean isAction() {
		// "Action" means a method is pending, so setAction has no effect.
		return isMethodRequested();
	}

	@Override
	public void setAction(boolean action) {
		// do nothing
	}

	/**
	 * This gets the navigational state for this bean. Null values are removed
	 * and values that are neither String nor String[] are converted to
	 * strings.
	 * 
	 * @return The unmodifiable navigational state.
	 */
	@Override
	public Map<String, Object> getNavigationalState() {
		// A copy, so removing nulls and converting values leaves the bean untouched. For example,
		// an Integer 5 becomes "5".
		Map<String, Object> state = new HashMap<String,Object>(m_props);

		Iterator<Map.Entry<String, Object>> it = state.entrySet().iterator();
		Map.Entry<String, Object> entry;

		while (it.hasNext()) {
			entry = it.next();

			if (entry.getValue() == null) {
				it.remove();

			} else if (!(entry.getValue() instanceof String || entry
					.getValue() instanceof String[])) {
				entry.setValue(entry.getValue().toString());
			}
		}

		return Collections.unmodifiableMap(state);
	}

	/**
	 * Restores the given navigational state information into this portlet.
	 *
	 * @param state
	 *            the navigational state information
	 */
	@Override
	public void setNavigationalState(Map<String, Object> state) {
		// Replaces the properties; it does not merge them.
		m_props.clear();
		m_props.putAll(state);
	}

	/**
	 * Updates the context urls before rendering.
	 * 
	 * @param request
	 *            The current HTTP request.
	 */
	@Override
	public void preRender(HttpServletRequest request) {
		updateContextUrls(request);
	}

	@Override
	public void postRender(HttpServletRequest request) {
		// do nothing
	}

	/**
	 * Sets the requested portlet method name.
	 * 
	 * @param method
	 *            The method or function name to invoke.
	 * @throws PortalException
	 */
	public void setMethod(String method) throws PortalException {
		m_method = method;
	}

	/**
	 * Initializes portlet controller properties based on the given request.
	 * 
	 * @param request The current HTTP request.
	 */
	public Map<String, Object> processParameters(HttpServletRequest request) {
		Map<String, Object> requestParams = null;

		// With no request parameters, nothing on the bean changes.
		requestParams = ParametersUtil.getRequestParameters(request);

		// Nothing to process.
		if (requestParams.size() == 0) {
			return requestParams;
		}

		String layout = (String) requestParams.get("portletlayout");
		String errorLayout = (String) requestParams.get(ERROR_LAYOUT_PARAM);
		String method = (String) requestParams.get("portletmethod");
		
		// If this callback was from clearPopupState then the url is going to
		// be the same as the previous page. We'll redirect back to the last
		// non popup layout.
		boolean dontNeedRedirectToReturnUrl = false;
		// clearPopupState is never dispatched as a method. It becomes a render of the last
		// non-popup layout, and the return url is dropped further down.
		if (METHOD_CLEARPOPUPSTATE.equals(method)) {
			layout = m_lastNonPopupLayout;
			method = null;
			dontNeedRedirectToReturnUrl = true;
		}

		if (method != null) {
			IPortletMethodInfo methodInfo = getControllerInfo().getMethod(
					method);

			// Clean up any old layout info so that the PCB can be reused.
			if (methodInfo.clearStateBefore()) {
				// Clearing happens before the error layout and layout are set, so those survive
				// it. m_method is set again below.
				clear();
			}

			// Initialize the error layout.
			if (StringTools.isEmpty(errorLayout) && methodInfo.hasDefaultErrorLayout()) {
				errorLayout = methodInfo.getDefaultErrorLayout().getName();
			}
			// An empty error layout falls back to the current m_layout, which after clear() is the
			// default layout.
			setErrorLayout(errorLayout);

			// Initialize the success layout.
			if (StringTools.isEmpty(layout) && methodInfo.hasDefaultLayout()) {
				layout = methodInfo.getDefaultLayout().getName();
			}

			m_method = method;

		} else {
			// Initialize the layout to a default value.
			if (StringTools.isEmpty(layout)) {
				// With no method and no layout, the controller's default layout is used.
				layout = getControllerInfo().getDefaultLayout().getName();
			}

			m_method = method;
		}

		// The layout is null only when a method has no layout given and no default; the current
		// layout then stays.
		if (layout != null) {
			setLayout(layout);
		}

		// Done after setLayout, because setLayout rebuilds m_returnUrl.
		if (dontNeedRedirectToReturnUrl) {
			m_returnUrl = null;
		}

		// All request parameters become properties. The ones already handled are removed at the
		// end.
		m_props.putAll(requestParams);
		// Clears a previous error; with null, the layout is not changed.
		setException(null);

		// Initialize return url by explicit parameter.
		String returnUrl = (String) requestParams.get(RETURNURL_PARAM);

		// An explicit returnUrl overrides the url built by setLayout.
		if (!StringTools.isEmpty(returnUrl)) {
			setReturnUrl(returnUrl);
		}

		// Now clean up portlet method and layout parameters, since we processed
		// them already.
		m_props.remove("portletmethod");
		m_props.remove("portletlayout");
		// "method" is the dispatch parameter (see updateContextUrls) and is not kept as a
		// property.
		m_props.remove("method");
		
		return requestParams;
	}

	/**
	 * This method will update this PCB with the url values needed in the PCB.
	 * This should be executed prior to every render call.
	 * 
	 * @param request
	 *            The current HTTP request.
	 */
	void updateContextUrls(HttpServletRequest request) {
		boolean insidePCDispatchHandler = PORTLET_CONTROLLER_METHOD_NAME
				.equals(request.getParameter("method"));

		// If this is the inside the dispatch handler, then there is nothing
		// to update.
		if (insidePCDispatchHandler) {
			return;
		}

		// process params is used to replace the previous parameters from the
		// last request
		boolean processParams = !insidePCDispatchHandler;

		IPortletLayoutInfo layoutInfo = getControllerInfo()
				.getLayout(getLayout());

		// If the current layout is popup, then do nothing, the context
		// variables are already initialized.
		if (layoutInfo.isPopup()) {
			// A popup keeps the urls captured when it was opened.
			return;
		}

		IPresentationData pd = PresentationData.getPresentationData(request);

		// It is possible we may not have any presentation data. If pd is null
		// it is hard to proceed without it.
		if (pd == null) {
			return;
		}

		// The close and base urls are computed once per bean. The default url is refreshed on
		// every render.
		if (m_closeUrl == null) {
			if (pd.getApplication()!=null) {
				// For example, application "/portal/" gives "/portal/close.html?returnUrl=", and
				// setLayout prefixes this to the return url when a popup closes.
				m_closeUrl = pd.getApplication() + "close.html?" + RETURNURL_PARAM + "=";
			}
		}

		if (m_baseUrl == null) {
			if (pd.getServerURL()!=null && pd.getCanonicalServletPath()!=null) {
				m_baseUrl = pd.getServerURL() + pd.getCanonicalServletPath();
			}
		}
		if (pd.getResourceURI()!=null) {
			m_defaultUrl = PathUtil.ensureStartingSlash(pd.getResourceURI().toString());
		}

		if (processParams) {
			// May be null when the request has no query string.
			m_defaultParams = request.getQueryString();
		}

		// Only the first occurrence of each name is removed.
		if (m_defaultParams != null) {
			// Remove query parameters that would trickle into all subsequent
			// portlet action calls:
			StringBuffer sb = new StringBuffer(m_defaultParams);
			removeParam(sb, TIME_PARAM);
			removeParam(sb, POPUPLAYOUT_PARAM);
			removeParam(sb, READONLYLAYOUT_PARAM);
			m_defaultParams = sb.toString();
		}

		// Set cancel and finish urls to the previous request url if not
		// explicity set by some other means.
		if (!insidePCDispatchHandler) {
			// Cancel and finish urls are set only when absent, so they keep the first previous
			// request url until the properties are cleared.
			if (getProperty("cancelUrl") == null) {
				setProperty("cancelUrl",
						pd.getPreviousRequestURL());
			}

			if (getProperty("finishUrl") == null) {
				setProperty("finishUrl",
						pd.getPreviousRequestURL());
			}
		}
	}

	/** Resets the properties, exception, method and layout of this bean. */
	@Override
	public void clear() {
		// The urls, the thing ID and the cached controller info are kept.
		m_props.clear();
		setException(null);
		m_method = null;
		setLayout(null);
		m_selfDestruct = 0;
	}

	/**
	 * This causes the controller information to be looked up again on next
	 * use.
	 */
	public void flushCache() {
		m_controllerInfo = null;
	}

	/**
	 * 
	 * @return PortletBean The portlet bean being controlled.
	 * @throws PortalException
	 */
	public IPortletBean getPortletBean() throws PortalException {
		// Also drops the cached controller info, so the next use reloads it.
		flushCache();
		return m_portletBean;
	}

	/**
	 * Returns true if a portlet method has been requested and needs to be
	 * executed.
	 * 
	 * @return boolean If the controller needs to take action.
	 */
	@Override
	public boolean isMethodRequested() {
		return m_method != null;
	}

	/**
	 * This returns the current methodInfo for the current method requested.
	 * 
	 * @return IPortletMethodInfo The method to invoke.
	 * @throws PortalException
	 */
	@Override
	public IPortletMethodInfo getMethodInfo() throws PortalException {
		return getControllerInfo().getMethod(m_method);
	}

	/**
	 * Returns the current layout info.
	 * 
	 * @return IPortletLayoutInfo The current layout info.
	 */
	public IPortletLayoutInfo getLayoutInfo() {
		return getControllerInfo().getLayout(m_layout);
	}

	/**
	 * Returns the fully-qualified name of the current layout to process with
	 * the portlet.
	 * 
	 * @return String The fully-qualified name of the layout.
	 */
	@Override
	public String getLayout() {
		// A readonly layout, when set, takes precedence over m_layout.
		return m_readonlyLayout == null ? m_layout : m_readonlyLayout;
	}

	/**
	 * Returns the fully-qualified name of the current error layout to process
	 * with the portlet.
	 * 
	 * @return String The fully-qualified name of the layout.
	 */
	public String getErrorLayout() {
		return m_errorLayout;
	}

	/**
	 * Sets the fully qualified name of the layout to process with the portlet.
	 * 
	 * @param layout
	 *            The fully-qualified name of the layout.
	 */
	@Override
	public void setLayout(String layout) {
		// If the layout is null reset to the default layout.
		if (layout == null) {
			// The null path resets all layout tracking to the default and leaves m_returnUrl
			// unchanged.
			m_layout = getControllerInfo().getDefaultLayout().getName();
			m_prevLayout = m_layout;
			m_lastNonPopupLayout = m_layout;
			m_readonlyLayout = null;
			return;
		}
		
		// Kept so a readonly popup can restore the previous layout below.
		String prevPrevLayout = m_prevLayout;
		
		// Get the the layout info for the new layout.
		IPortletLayoutInfo layoutInfo = getControllerInfo().getLayout(layout);

		if (m_layout != null) {
			m_prevLayout = m_layout;

		} else {
			// On the first layout, the previous layout is the new one itself.
			m_prevLayout = layout;
		}

		// The canonical name from the layout info is stored, not the name passed in.
		m_layout = layoutInfo.getName();

		// Get the previous layout info.
		IPortletLayoutInfo prevLayoutInfo = null;

		if (m_prevLayout != null) {
			prevLayoutInfo = getControllerInfo().getLayout(m_prevLayout);
		}

		// Build the return url from the new and the previous layout.
		StringBuffer sb = new StringBuffer(512);
		// The base of the return url is the standalone url for a standalone layout. After a
		// standalone layout, or when in the page, it is the page url; otherwise it is the default
		// url.
		if (layoutInfo.isAlone()) {
			sb.append(m_standaloneUrl);

		} else if (prevLayoutInfo != null) {
			if (prevLayoutInfo.isAlone()) {
				sb.append(m_pageUrl);

			} else if (m_inPage) {
				sb.append(m_pageUrl);

			} else {
				sb.append(m_defaultUrl);
			}

		} else {
			sb.append(m_defaultUrl);
		}

		// Default params follow a '?', so addParam then appends with '&'.
		if (m_defaultParams != null) {
			sb.append('?').append(m_defaultParams);
		}

		if (!StringTools.isEmpty(layoutInfo.getOuterLayout())) {
			addParam(sb, OUTERLAYOUT_PARAM, layoutInfo.getOuterLayout(), false);
		}

		if (prevLayoutInfo != null) {
			if (layoutInfo.isPopup() && !prevLayoutInfo.isPopup()) {
				addParam(sb, POPUPLAYOUT_PARAM, "true", true);
				
				// Remembered so clearPopupState can go back to the layout the popup was opened
				// from.
				m_lastNonPopupLayout = m_prevLayout;
				
				if (layoutInfo.isReadonly()) {
					addParam(sb, READONLYLAYOUT_PARAM, "true", true);
					// marshalState still sees the popup as m_layout, so the popup layout goes into
					// the url. The parameter name is the thing's database ID followed by
					// "portletlayout".
					marshalState(sb);
	
					// Set layout to previous layout, so true navigation state
					// is correct.
					m_layout = m_prevLayout;
					m_prevLayout = prevPrevLayout;
				}
				
			} else if (!layoutInfo.isPopup() && prevLayoutInfo.isPopup()) {
				// Leaving a popup goes through the close page. For example,
				// "/portal/close.html?returnUrl=" is prefixed to the page url.
				sb.insert(0, m_closeUrl);

			} else if (layoutInfo.isPopup() && prevLayoutInfo.isPopup()) {
				addParam(sb, POPUPLAYOUT_PARAM, "true", true);
			}
		}

		m_returnUrl = sb.toString();
	}

	/**
	 * Utility method to append a parameter as a query parameter on a given URL.
	 * 
	 * @param sb
	 *            The string buffer containing the URL
	 * @param paramName
	 *            The query parameter name
	 * @param paramValue
	 *            The query parameter value
	 * @param doReplace
	 *            True to always replace the paramater value, if the URL already
	 *            contains it.
	 */
	private static void addParam(StringBuffer sb, String paramName,
			String paramValue, boolean doReplace) {
		String s = sb.toString();
		// For example, "/p" with x=1 gives "/p?x=1", and "/p?a=2" gives "/p?a=2&x=1".
		boolean hasParams = s.indexOf('?') != -1;
		// A plain substring search; the first match wins.
		int index = s.indexOf(paramName + "=");
		boolean hasThisParam = index != -1;

		if (!hasThisParam) {
			sb.append(hasParams ? "&" : "?").append(paramName).append("=")
					.append(paramValue);

		} else if (doReplace) {
			// The value is replaced up to the next '&'. For example, "/p?x=1&y=2" with x=3 gives
			// "/p?x=3&y=2". Without doReplace, the existing value stays.
			int start = index + paramName.length() + 1;
			int end = s.indexOf('&', start);

			if (end == -1) {
				end = s.length();
			}

			sb.delete(start, end);
			sb.insert(start, paramValue);
		}
	}

	/**
	 * Utility method to remove a query parameter from a URL.
	 * 
	 * @param sb
	 *            The string buffer containing the url.
	 * @param paramName
	 *            The query parameter name
	 */
	private static void removeParam(StringBuffer sb, String paramName) {
		String s = sb.toString();
		int index = s.indexOf(paramName + "=");
		boolean hasThisParam = index != -1;

		if (hasThisParam) {
			int start = index + paramName.length() + 1;
			int end = s.indexOf('&', start);

			if (end == -1) {
				end = s.length();
			}

			// Deletes the name, '=' and value of the first occurrence.
			sb.delete(index, end);
		}
	}

	/**
	 * Appends the marshalled state to the current URL.
	 * 
	 * @param sb
	 *            The string buffer containing the URL
	 */
	protected void marshalState(StringBuffer sb) {
		addParam(sb, m_thingID.getDbID() + "portletlayout", getLayoutInfo()
				.getName(), true);
	}

	/**
	 * Returns the fully qualified name of the previously set layout for this
	 * instance.
	 * 
	 * @return String The name of the IPortletBean layout previously rendered.
	 */
	public String getPrevLayout() {
		return m_prevLayout;
	}

	/**
	 * Sets the fully qualified name of a previously registered error layout.
	 * 
	 * @param layout
	 *            The fully qualified name of an error layout for this portlet.
	 */
	public void setErrorLayout(String layout) {
		if (StringTools.isEmpty(layout)) {
			// With no error layout given, the current layout doubles as the error layout.
			m_errorLayout = m_layout;

		} else {
			IPortletLayoutInfo layoutInfo = getControllerInfo().getLayout(
					layout);
			m_errorLayout = layoutInfo.getName();
		}
	}

	/**
	 * Set the exception for this portlet, or null to clear it.
	 * 
	 * @param e
	 *            The exception that occurred.
	 */
	@Override
	public void setException(Throwable e) {
		// Always set the exception, even if we are clearing it below.
		m_exception = e;

		// If we have an exception then set the error layout.
		if (hasException()) {
			// Only the cause is logged. m_exception keeps the outer exception, and the error list
			// comes from it.
			if (e.getCause() != null) {
				e = e.getCause();
			}

			logger.warn(e.getMessage(), e);

			if (m_exception instanceof PortalException) {
				m_errorMessageList = new ArrayList<Object>(((PortalException) m_exception).getErrorList());
			}

			// A null error layout makes setLayout reset to the default layout.
			setLayout(m_errorLayout);

		} else { // Otherwise, we are clearing the exception, so clear our
					// other data.
			m_errorMessageList = null;
		}
	}

	/**
	 * Gets the exception that occurred in the portlet, if any.
	 * 
	 * @return Throwable The exception object.
	 */
	public Throwable getException() {
		// The first call after an error moves the messages into the PortalException details and
		// drops the list, so each message is added once.
		if (hasException() && m_errorMessageList != null) {
			for (int i = 0; i < m_errorMessageList.size(); i++) {
				Object msg = m_errorMessageList.get(i);
				
				if (msg instanceof IMessageInfo) {
					PortalException.addDetailsMesasge((IMessageInfo) msg);
				} 
				else {
					PortalException.addDetailsMessage(msg.toString());
				}
			}

			m_errorMessageList.clear();
			m_errorMessageList = null;
		}

		return m_exception;
	}

	@Override
	public boolean hasException() {
		return m_exception != null;
	}

	/**
	 * Returns a URL that users can invoke to go back to the parent portlet.
	 * 
	 * @return Returns a URL that users can invoke to go back to the parent
	 *         portlet.
	 */
	@Override
	public String getReturnUrl() {
		return m_returnUrl;
	}

	/**
	 * Sets the URL that users can invoke to go back to the parent portlet.
	 * 
	 * @param returnUrl
	 *            The new return URL.
	 */
	@Override
	public void setReturnUrl(String returnUrl) {
		m_returnUrl = returnUrl;
	}

	/**
	 * Returns a string representation of this controller and all of its
	 * attributes.
	 * 
	 * @return Returns a string representation of this controller and all of its
	 *         attributes.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(1024);
		buf.append("PortletControllerBean ->");
		buf.append("\nportlet  uri: ").append(m_thingID);
		buf.append("\nportlet  method: ").append(m_method);
		buf.append("\nportlet  layout: ").append(m_layout);
		buf.append("\nportlet  errorLayout: ").append(m_errorLayout);
		buf.append("\nportlet  hasException: ").append(hasException());

		Iterator<String> names = m_props.keySet().iterator();
		while (names.hasNext()) {
			String name = names.next();
			Object value = getProperty(name);

			buf.append("\nproperty ").append(name).append(": ").append(value);
		}

		return buf.toString();
	}

	/**
	 * If debug level is enabled, this will push the values in this bean to the
	 * log. If debug is not enabled, then nothing will happen.
	 */
	public void debug() {
		if (logger.isDebugEnabled()) {
			logger.debug(toString());
		}
	}

	/**
	 * Set the transient controller info. This allows the caller to set the
	 * controller info used by the methods returning information about the
	 * controller.
	 * 
	 * @param controllerInfo
	 *            The IPortletControllerInfo to set into the controller.
	 */
	public void setControllerInfo(IPortletControllerInfo controllerInfo) {
		m_controllerInfo = controllerInfo;
	}

	/**
	 * Get the transient controler info.
	 * 
	 * @return IPortletControllerInfo The controller info bean for the portlet
	 *         controller.
	 */
	protected IPortletControllerInfo getControllerInfo() {
		// On failure, the error is logged and null is returned; the lookup is tried again on the
		// next call.
		if (m_controllerInfo == null) {
			try {
				// Get the portlets info bean.
				IPortletProvider pp = PortalSystem
						.getComponentProvider(IPortletProvider.class);
				IPortletInfo portletInfo = pp.getPortletInfo(m_thingID);

				// Now save the controller info in the bean.
				m_controllerInfo = portletInfo.getControllerInfo();

			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		}

		return m_controllerInfo;
	}

	/**
	 * Set the transient portlet bean controlled by this bean.
	 * 
	 * @param portletBean
	 *            The IPortletBean to use as a source of data.
	 */
	protected void setPortletBean(IPortletBean portletBean) {
		m_portletBean = portletBean;
	}
	
	/**
	 * Counts cleanup calls and clears this bean once the self destruct limit
	 * is reached.
	 * 
	 * @return true if the bean was cleared.
	 */
	@Override
	public boolean cleanup(IContext context) {
		// A limit of -1 means the bean is never cleared here.
		if(m_selfDestructLimit == -1)
			return false;
		
		// Don't destroy a PCB if it originated on a hidden request.
		Object hiddenRequest = context.getAttribute("hiddenRequest", IContext.SCOPE_REQUEST);
		// The attribute is compared as the string "true".
		if("true".equals(hiddenRequest)) return false;
		
		// Don't destroy a PCB that is marked in the current context.
		String key = PCB_KEY + getThingID().toString();
		// A bean marked for this request under PCB_KEY plus its thing ID is kept.
		if(context.getAttribute(key, IContext.SCOPE_REQUEST) != null) return false;
		
		// With a limit of 3, the first two counted calls return false and the third clears.
		// clear() resets the counter to 0.
		if(++m_selfDestruct < m_selfDestructLimit) return false;
		
		clear();
		
		return true;	
	}
	
	/**
	 * Empty hooks around an action; subclasses may override them.
	 */
	@Override
	public void preAction(HttpServletRequest request) throws PortalException {		
	}

	@Override
	public void postAction(HttpServletRequest request, boolean success, Throwable t) throws PortalException {		
	}

	@Override
	public String getSuccessLayout() {
		// The success layout is the current layout, including a readonly one.
		return getLayout();
	}
}
