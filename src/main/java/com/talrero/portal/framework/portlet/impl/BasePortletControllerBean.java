package com.talrero.portal.framework.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portlet Controller Bean holds state information about a portlet and manages
 * that state. It keeps the current and the previous layout of the portlet and
 * identifies which method of the portlet an action requests.
 */
public class BasePortletControllerBean extends MapPropertyBag implements IPortletControllerBean, IPortletController
{

    /**
     * SVUID
     */
    private static final long serialVersionUID = 577430024808779807L;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * URI of the portlet.
     */
    private IURI                    m_portletUri          = null;

    /**
     * Portlet Control Info interface. This instance is retrieved and cached
     * during the first time it is managed by a portlet controller bean.
     */
    private IPortletControllerInfo  m_controllerInfo      = null;

    /**
     * Action indicator. True if this particular data represents an action.
     */
    private boolean                 m_isAction            = false;

    /**
     * True when inside an action method.
     */
    private boolean                 m_insideActionMethod  = false;

    /**
     * Redirect URL based on an action.
     */
    private String                  m_returnUrl           = null;

    /**
     * Exception raised by the last action, if any.
     */
    private Throwable               m_exception           = null;

    /**
     * True if a layout change occured, indicating that previous layout and
     * current layout differ.
     */
    private boolean                 m_layoutWasSet        = false;

    /**
     * Name of the method to invoke.
     * It is the value of @pca_m within the portlet properties. This field
     * is valid during actions only.
     */
    private String                  m_method              = null;

    /**
     * Name of the layout in effect when the action started, prior to a
     * "setLayout()" command. This field is valid during actions, only.
     */
    private String                  m_currentLayout       = null;

    /**
     * Name of the success layout. It is the value of @pca_l within the portlet
     * properties. This field is valid during actions only.
     */
    private String                  m_successLayout      = null;

    /**
     * Name of the error layout. It is the value of @pca_e within the portlet
     * properties. This field is valid during actions only.
     */
    private String                  m_errorLayout         = null;

    /**
     * Self destructing limit. When count is equal to or larger than this limit,
     * then the bean self destructs. If the limit is -1, then no self
     * destruction occurs.
     */
    private int                     m_selfDestructLimit   = 0;

    /**
     * Current self destruction count. Increments whenever cleanup is called,
     * when neither of the other self-destructing conditions are met.
     */
    private int                     m_selfDestruct        = 0;


    /**
     * Store for non-string properties, which are not kept as render parameters.
     */
    private Map<String, Object> m_sessionProperties = new HashMap<String, Object>();


    // ----------------------------------------------------------------------------
    // P U B L I C   M E T H O D S
    // ----------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public void setPortletMode(PortletMode portletMode)
    {
        setProperty("wmp_pm", portletMode.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void setWindowState(WindowState windowState)
    {
        setProperty("wmp_ws", windowState.toString());
    }

    /**
     * {@inheritDoc}
     */
    public PortletMode getPortletMode()
    {
        // Reads the "wmp_pm" render parameter. A missing value or an empty array gives VIEW.
        return new PortletMode(getParam(m_props, "wmp_pm", PortletMode.VIEW.toString()));
    }

    /**
     * {@inheritDoc}
     */
    public WindowState getWindowState()
    {
        return new WindowState(getParam(m_props, "wmp_ws", WindowState.NORMAL.toString()));
    }

    /**
     * Return the name of the requested method.
     *
     * @return the method name, valid during actions only.
     */
    public String getMethod()
    {
        return m_method;
    }

    /**
     * {@inheritDoc}
     */
    public void setNavigationalState(Map<String, Object> parameters)
    {
        // Replaces every render parameter. Session properties are left untouched.
        m_props.clear();
        m_props.putAll(parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getNavigationalState()
    {
        Map<String, Object> navState = new HashMap<String, Object>(m_props);
        // The requested method name ("pca_m") is never part of the returned state.
        navState.remove("pca_m");

        Iterator<Map.Entry<String, Object>> it = navState.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // Null values are dropped and other non-string values become their toString() form.
            // The result therefore holds only String or String[] values.
            if (entry.getValue() == null) {
                it.remove();
            } else if (entry.getValue() instanceof String || entry.getValue() instanceof String[]) {
                // This is what is expected
            } else {
                entry.setValue(entry.getValue().toString());
            }
        }

        return Collections.unmodifiableMap(navState);
    }

    /**
     * {@inheritDoc}
     */
    public void setProperty(String name, Object value)
    {
        // A null value removes the name from both stores. String and String[] values become render
        // parameters, and anything else becomes a session property. One name can end up in both
        // stores.
        if (value == null) {
            // This is a remove
            m_props.remove(name);
            m_sessionProperties.remove(name);
        } else if (value instanceof String[]) {
            // This is a render parameter
            setRenderParameter(name, value);
        } else if (value instanceof String) {
            // This is a render parameter
            setRenderParameter(name, value);
        } else {
            setSessionProperty(name, value);
        }

    }

    /**
     * Store a property that is not a render parameter.
     *
     * @param name the name.
     * @param value the value.
     */
    public void setSessionProperty(String name, Object value) 
    {
        m_sessionProperties.put(name, value);        
    }

    /**
     * Store a render parameter.
     *
     * @param name the name.
     * @param value the value.
     */
    public void setRenderParameter(String name, Object value)
    {
        m_props.put(name, value);
    }
    
    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getProperties()
    {
        Map<String, Object> result = m_props;
        
        // A copy is made only when session properties exist. They are added second, so they win
        // when a name is also a render parameter.
        if ( m_sessionProperties.size() > 0 ) {
            Map<String, Object> temp = new HashMap<String, Object>(result.size() + m_sessionProperties.size());
            
            temp.putAll(result);
            temp.putAll(m_sessionProperties);
            
            result = temp;
        }
        
        return Collections.unmodifiableMap(result);
    }

    /**
     * {@inheritDoc}
     */
    public Object getProperty(String name)
    {
        Object v = m_props.get(name);

        // Lookup order here is the reverse of getProperties(): a render parameter shadows a
        // session property with the same name.
        if (v == null) {
            // Not in render parameters, check in session properties
            v = m_sessionProperties.get(name);
        }
        
        // A one-element array is unwrapped to its string. Empty and longer arrays are returned as
        // they are.
        if (v instanceof String[]) {
            if (((String[])v).length == 1) {
                v = ((String[])v)[0];
            }
        } 

        return v;
    }

    /**
     * Return the properties that are not render parameters.
     *
     * @return the session properties.
     */
    public Map<String, Object> getSessionProperties()
    {
        // Returns the live map, so changes made through it affect this bean.
        return m_sessionProperties;
    }
    
    /**
     * Retrieve the string value of the param from the value map.
     *
     * @param params the parameter map.
     * @param name the name.
     * @param defaultValue the default value.
     * @return the parameter value.
     *
     */
    private String getParam(Map<?, ?> params, String name, String defaultValue)
    {
        Object v = params.get(name);

        if (v == null) {
            return defaultValue;
        } else if (v instanceof String) {
            return (String) v;
        } else if (v instanceof String[] && ((String[]) v).length > 0) {
            return ((String[]) v)[0];
        }

        return defaultValue;
    }

    /**
     * Set controller info interface.
     *
     * @param controllerInfo the portlet controller info object.
     */
    public void setControllerInfo(IPortletControllerInfo controllerInfo)
    {
        m_controllerInfo = controllerInfo;
    }

    /**
     * Retrieve information about the portlet from the controller bean. These
     * information are cached when the portlet controller bean is first
     * created within a portlet request. If no information is currently available,
     * then it is retrieved from the portlet provider.
     *
     * @return the controller info, or null.
     */
    protected IPortletControllerInfo getControllerInfo()
    {
        // Lazy lookup by m_portletUri. On any failure the error is logged, the field stays null,
        // and the lookup is retried on the next call.
        if (m_controllerInfo == null) {
            try {

                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                IPortletInfo portletInfo = pp.getPortletInfo(m_portletUri);

                if (portletInfo != null) {
                    m_controllerInfo = portletInfo.getControllerInfo();
                }

            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
        }
        return m_controllerInfo;
    }

    /**
     * {@inheritDoc}
     */
    public boolean cleanup(IContext context)
    {
        // If the portlet has been deleted, then unconditionally
        // remove this bean.
        if (m_portletUri == null) {
            // A null URI means the portlet was deleted, so the bean is removed without checking
            // the other conditions.
            return true;
        }
        // Reset the control info
        m_controllerInfo = null;

        // If self destructing is switched off, then never self destruct.
        if (m_selfDestructLimit == -1) {
            // -1 disables self destruction, whatever the count.
            return false;
        }

        // If this is a hidden Request, then never self destruct.
        if ("true".equals(context.getAttribute("hiddenRequest", IContext.SCOPE_REQUEST))) {
            return false;
        }

        // If Portlet Controller Bean exists in current request, then never self destruct.
        String key = IPortletControllerBean.PCB_KEY + m_portletUri.toString();
        // A bean present in the current request counts as in use, and the counter is not advanced.
        if (context.getAttribute(key, IContext.SCOPE_REQUEST) != null) {
            return false;
        }

        // Handle self destructs.
        if (++m_selfDestruct >= m_selfDestructLimit) {
        	logger.debug("Self Destructing BasePortletControllerBean: " + key);
        	// clear() also resets the counter to 0.
        	clear();
        	return true;
        }

        // Not been used for long enough to self destruct.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void setThingID(IThingID portletThingID) throws PortalException
    {
        // The URI must be set first, since getControllerInfo() looks up the portlet by it. The
        // self-destruct count restarts for the new portlet.
        m_portletUri = portletThingID;
        setLayout(getControllerInfo().getDefaultLayout().getName());
        m_selfDestructLimit = getControllerInfo().getBeanSelfDestructLimit();
        m_selfDestruct = 0;
    }

    /**
     * {@inheritDoc}
     */
    public IThingID getThingID()
    {
        return (IThingID) m_portletUri;
    }

    /**
     * {@inheritDoc}
     */
    public void release()
    {
        super.release();
    }

    /**
     * {@inheritDoc}
     */
    public void clear()
    {
        // Set the current layout to the default layout if it exists
        // (it may be null during setThingID)
        if (getControllerInfo() != null) {
            setLayout(getControllerInfo().getDefaultLayout().getName());
        }

        // Reset everything else
        m_exception = null;
        // Clears both stores, including any "pca_p" and "pca_l" that the setLayout() call above
        // just wrote.
        m_props.clear();
        m_sessionProperties.clear();
        m_selfDestruct = 0;
        m_isAction = false;
        m_returnUrl = null;
        m_layoutWasSet = false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMethodRequested()
    {
        // Outside an action m_method is null, so this returns true there.
        return !"void".equals(getMethod());
    }

    /**
     * {@inheritDoc}
     */
    public IPortletMethodInfo getMethodInfo() throws PortalException
    {
        return getControllerInfo().getMethod(getMethod());
    }

    /**
     * Return the current portlet layout information.
     *
     * @return the current portlet layout information.
     * @throws PortalException When the layout definition is not found.
     */
    public IPortletLayoutInfo getLayoutInfo() throws PortalException
    {
        return getControllerInfo().getLayout(getLayout());
    }

    /**
     * Set the layout shown when the action fails.
     *
     * @param layout the error layout name.
     */
    public void setErrorLayout(String layout)
    {
        if (m_insideActionMethod) {
            m_errorLayout = layout;
        } else {
            setProperty("pca_e", layout);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getSuccessLayout()
    {
        return m_successLayout;
    }

    /**
     * Return the layout shown when the action fails.
     *
     * @return the error layout name, valid during actions only.
     */
    public String getErrorLayout()
    {
        return m_errorLayout;
    }

    /**
     * {@inheritDoc}
     */
    public void setException(Throwable e)
    {
        m_exception = e;
        
        // Passing null only resets the stored exception. A non-null exception is logged at warn
        // level with its innermost cause.
        if ( hasException() ) {
            Throwable rootCause = getRootCause(e);
            logger.warn(rootCause.getMessage(), rootCause);
        }
    }

    /**
     * Follows getCause() down to the innermost throwable.
     */
    private Throwable getRootCause(Throwable t)
    {
        Throwable c = t.getCause();
        
        if ( c != null) {
            return getRootCause(c);
        }
        
        return t;
    }

    /**
     * Return the exception raised by the last action.
     *
     * @return the exception, or null.
     */
    public Throwable getException()
    {
        return m_exception;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasException()
    {
        return (m_exception != null);
    }

    /**
     * {@inheritDoc}
     */
    public String getReturnUrl()
    {
        return m_returnUrl;
    }

    /**
     * {@inheritDoc}
     */
    public void setReturnUrl(String returnUrl)
    {
        // The return URL is accepted only while an action is in progress, and an empty string is
        // stored as null. Outside an action the value is ignored and only a debug message is
        // logged.
        if (m_isAction) {
            logger.debug("Setting returnUrl to " + returnUrl);
            if (returnUrl == null || "".equals(returnUrl)) {
                m_returnUrl = null;
            } else {
                m_returnUrl = returnUrl;
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("WARNING: Setting returnUrl inside render method is not "
                    + "permitted. (portlet URI = " + m_portletUri + "). Please update "
                    + "your portlet code");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void preRender(HttpServletRequest request) throws PortalException
    {
    }

    /**
     * {@inheritDoc}
     */
    public void postRender(HttpServletRequest request) throws PortalException
    {
        setException(null);
    }

    /**
     * {@inheritDoc}
     */
    public void preAction(HttpServletRequest request) throws PortalException
    {
        m_isAction = true;
        m_layoutWasSet = false;

        // The "pca_" values are read before the optional state clear below, so they survive it.
        m_method = getParam(m_props, "pca_m", "void");
        m_successLayout = getParam(m_props, "pca_l", null);
        m_errorLayout = getParam(m_props, "pca_e", null);
        // The layout in effect when the action starts is taken from "pca_p", with the controller's
        // default layout as the fallback.
        m_currentLayout = getPrevLayout();

        if (getMethodInfo().clearStateBefore()) {
            m_props.clear();
            m_sessionProperties.clear();
        }

        // Reset Return Url and Exception
        setException(null);
        // This resets the URL only because m_isAction was set above; otherwise the call would be
        // ignored.
        setReturnUrl(null);

        // Set default layout values (if any)
        if (m_successLayout == null) {
            if (getMethodInfo().hasDefaultLayout()) {
                m_successLayout = getMethodInfo().getDefaultLayout().getName();
            } else {
                m_successLayout = m_currentLayout;
            }
        }

        if (m_errorLayout == null) {
            if (getMethodInfo().hasDefaultErrorLayout()) {
                m_errorLayout = getMethodInfo().getDefaultErrorLayout().getName();
            } else {
                m_errorLayout = m_currentLayout;
            }
        }

        // Set last. From here on, setLayout() and setErrorLayout() change only the action fields,
        // not the render parameters.
        m_insideActionMethod = true;
    }

    /**
     * {@inheritDoc}
     */
    public void postAction(HttpServletRequest request, final boolean success, Throwable e) throws PortalException
    {
        // Both flags are cleared first so that setLayout() below writes "pca_p" and "pca_l" as
        // render parameters.
        m_insideActionMethod = false;
        m_isAction = false;

        if (success) {
            // State is cleared before the layout is set, so the new layout survives the clear.
            if (getMethodInfo().clearStateAfter()) {
                m_props.clear();
                m_sessionProperties.clear();
            }
            setLayout(getSuccessLayout());
        } else {
            setLayout(getErrorLayout());
            setException(e);
            IContext context = ContextFactory.acquireContext(request);
            if (ReportSummaryBean.hasReportSummaryBean(context)) {
                IReportSummaryBean reportSummaryBean = ReportSummaryBean.getReportSummaryBean(context);
                // The summary bean is not a string, so it is stored as a session property.
                setProperty(ReportSummaryBean.ID, reportSummaryBean);
            }
        }

        // Clear temporary variables
        m_currentLayout = null;
        m_successLayout = null;
        m_errorLayout = null;
        m_method = null;
        m_layoutWasSet = false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAction()
    {
        return m_isAction;
    }

    /**
     * {@inheritDoc}
     */
    public void setAction(boolean action)
    {
        m_isAction = action;
    }


    /**
     * {@inheritDoc}
     */
    public String getLayout()
    {
        // During an action, the success layout is reported only after setLayout() has been called;
        // until then the starting layout is reported. Outside an action, "pca_l" or the default
        // layout is used.
        if (m_insideActionMethod) {
            if (m_layoutWasSet) {
                return m_successLayout;
            } else {
                return m_currentLayout;
            }
        } else {
            return getParam(m_props, "pca_l", getControllerInfo().getDefaultLayout().getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setLayout(String layout)
    {
        if (m_insideActionMethod) {
            m_layoutWasSet = true;
            m_successLayout = layout;
        } else {
            String currentLayout = getLayout();
            // Render parameters are written only on a real change. For example, moving from "list"
            // to "detail" sets "pca_p" to "list" and "pca_l" to "detail".
            m_layoutWasSet = !currentLayout.equals(layout);
            if (m_layoutWasSet) {
                setProperty("pca_p", currentLayout);
                setProperty("pca_l", layout);
            }
        }
    }

    /**
     * Return the previous layout, or the default layout if none is stored.
     *
     * @return the previous layout name.
     */
    public String getPrevLayout()
    {
        return getParam(m_props, "pca_p", getControllerInfo().getDefaultLayout().getName());
    }

    /** {@inheritDoc}
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer(1024);

        buf.append("ControllerBean ->");
        buf.append("\nportlet  uri: ").append(getThingID());
        buf.append("\nportlet  method: ").append(getMethod());
        buf.append("\nportlet  layout: ").append(getLayout());
        buf.append("\nportlet  errorLayout: ").append(getErrorLayout());
        buf.append("\nportlet  hasException: ").append(hasException());

        // Display all properties
        Iterator<String> names = m_props.keySet().iterator();
        // Only render parameters are listed; session properties are not shown.
        while (names.hasNext()) {
            String name = names.next();
            Object value = getProperty(name);
            buf.append("\nproperty ").append(name).append(": ").append(value);
        }

        return buf.toString();
    }

    /**
     * Debug portlet controller.
     */
    public void debug()
    {
        if (logger.isDebugEnabled()) {
            logger.debug(toString());
        }
    }

}
