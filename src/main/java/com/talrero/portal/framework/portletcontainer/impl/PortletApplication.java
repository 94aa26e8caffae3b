/*
 * Loads a portlet web application's deployment descriptors (portlet.xml, an optional
 * wm-portlet.xml and web.xml) from its servlet context, creates one PortletData child component
 * per declared portlet, and answers the container's questions about those portlets, their modes,
 * window states, bundles and preferences. init must run first because it captures the class loader
 * and descriptors that every later step reads. initComponents then walks the declared portlets in
 * order, registering each under its lowercased, trimmed name before loading and initializing its
 * Portlet class. Per-portlet lookups go through getPortletData, which strips an application-name
 * prefix and lowercases the name to match those keys.
 */
package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.portlet.impl.LegacyPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletConfigImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletContextImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletResourceBundle;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletWindow;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.ResourceBundleType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.schema.wmportletapp.PortletAppType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.config.WebDescriptorAdapter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletApplication extends BaseProvider implements IPortletApplication
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    //
    // Instance Variables
    //
    private String              m_name;
    private PortletApp          m_portletApp; // the parsed deployment descriptor that contains the data
    private PortletAppType      m_wmPortletApp; // the parsed deployment descriptor that contains the wm specific data
    private WebDescriptorAdapter m_webApp; // the parsed deployment descriptor that contains the data
    private ClassLoader         m_classLoader; // the loader to use for loading the portlet class
    /**
     * Servlet context of the portlet web application; it supplies the descriptor streams and backs
     * each portlet's PortletContextImpl.
     */
    private ServletContext      m_servletContext;

    /**
     * Initialize the component. The init data must be of type PortletAppInitData
     */
    @Override
    public void init(IComponentData data, String phase) throws InitializationException
    {
        // The thread context class loader is captured before anything else; portlet classes,
        // validator classes and resource bundles are all loaded through it later, so init must run
        // on a thread whose context loader sees the web application's classes.
        m_classLoader = Thread.currentThread().getContextClassLoader();
        // Any init data of another type is rejected before the name, context or descriptors are
        // set.
        if (!(data instanceof PortletAppInitData))
        {
            throw new InitializationException(1);
        }

          PortletAppInitData portletAppInitData = (PortletAppInitData) data;
          // The lowercased name is both this provider's component name and the prefix that
          // getPortletData strips from qualified portlet names.
          m_name = portletAppInitData.getName().toLowerCase();
        m_servletContext          = portletAppInitData.getServletContext();
        try
        {
            // portlet.xml is required: if the resource is absent, getResourceAsStream returns
            // null, the InputStreamReader constructor throws NullPointerException, and the catch
            // below turns that into an InitializationException.
            Reader portletAppDescriptorReader   = new InputStreamReader(m_servletContext.getResourceAsStream("/WEB-INF/portlet.xml"));
            InputStream wmPortletAppDescriptorInputStream = m_servletContext.getResourceAsStream("/WEB-INF/wm-portlet.xml");
            // wm-portlet.xml is optional; when it is absent a null reader is passed and
            // getWmPortletApp is expected to come back null, which PortletData.init checks for.
            Reader wmPortletAppDescriptorReader = wmPortletAppDescriptorInputStream != null ? new InputStreamReader(wmPortletAppDescriptorInputStream) : null;
            PortletProvider.PortletDescriptorWrapper wrapper    = PortletProvider.loadPortletDescriptor(portletAppDescriptorReader, wmPortletAppDescriptorReader);
            m_portletApp        = wrapper.getPortletApp();
            m_wmPortletApp      = wrapper.getWmPortletApp();
            m_webApp            = new WebDescriptorAdapter(m_servletContext.getResourceAsStream("/WEB-INF/web.xml"));
        }
        catch (Exception e)
        {
            // Any descriptor failure aborts init here, so super.init is never reached and the
            // descriptor fields may stay null.
            throw new InitializationException(e, 1);
        }

        // Base initialization runs only after all three descriptors are loaded, so any base-class
        // step that reaches getPortletApp sees a parsed descriptor.
        super.init(data, phase);
    }

    /**
     * Holds one portlet's descriptor entries, its instantiated Portlet, context, config and
     * optional preferences validator. As a non-static inner class it reads the enclosing
     * application's class loader, servlet context and descriptors, so it can only be built after
     * the outer init has run.
     */
    public class PortletData extends BaseComponent
    {
        PortletType                 m_portletType;
        com.talrero.portal.schema.wmportletapp.PortletType m_wmPortletType;
        Portlet                     m_portlet;
        PortletContext              m_portletContext;
        PortletConfig               m_portletConfig;
        PreferencesValidator        m_validator;

        /**
         * This overload only delegates to the base component; the portlet is actually set up by
         * the PortletType overload below.
         */
        public void init(IComponentData componentData, String phase) throws InitializationException
        {
            super.init(componentData, phase);
        }

        public void init(PortletType portletData) throws InitializationException
        {
            // The initialized flag is set before any check, so it stays true even when a later
            // step throws; shutdown then still calls destroy if a Portlet instance was created.
            m_isInitialized = true;
            m_portletType = portletData;

            if (null == m_portletType)
            {
                throw new InitializationException(1);
            }

            //
            // Assign WM specific data
            //
            if (PortletApplication.this.m_wmPortletApp != null)
            {
                // The first wm portlet entry whose name exactly equals the trimmed portlet-name
                // wins; the comparison is case-sensitive, so " Weather " matches "Weather" but not
                // "weather". With no match m_wmPortletType stays null.
                for (com.talrero.portal.schema.wmportletapp.PortletType wmPortletType : PortletApplication.this.m_wmPortletApp.getWmPortlet())
                {
                    if (wmPortletType.getPortletName().equals(m_portletType.getPortletName().getValue().trim()))
                    {
                        m_wmPortletType = wmPortletType;
                        break;
                    }
                }
            }

            //
            // Load the specialized Portlet
            //
            try
            {
                // The class name is trimmed and loaded through the application's class loader;
                // newInstance needs an accessible no-argument constructor, otherwise one of the
                // catches below wraps the failure.
                Class<?> portletClass   = m_classLoader.loadClass(portletData.getPortletClass().trim());
                Object portletInstance  = portletClass.newInstance();
                // A class that loads but is not a javax.portlet.Portlet fails initialization
                // rather than being cast.
                if (!(portletInstance instanceof Portlet))
                {
                    throw new InitializationException(1);
                }
                m_portlet       = (Portlet)portletInstance;
                PortletPreferencesType defaultPrefs = portletData.getPortletPreferences();
                if (null != defaultPrefs)
                {
                    String validatorClassName = defaultPrefs.getPreferencesValidator();
                    if (null != validatorClassName)
                    {
                        // The validator class name is used untrimmed, unlike the portlet class
                        // name above. A missing validator entry simply leaves m_validator null.
                        Class<?> validatorClass = m_classLoader.loadClass(defaultPrefs.getPreferencesValidator());
                        Object validatorInstance = validatorClass.newInstance();
                        if (!(validatorInstance instanceof PreferencesValidator))
                        {
                            throw new InitializationException(1);
                        }
                        m_validator     = (PreferencesValidator)validatorInstance;
                    }
                }
            }
            catch (ClassNotFoundException e)
            {
                throw new InitializationException(e, 1);
            }
            catch (InstantiationException e)
            {
                throw new InitializationException(e, 1);
            }
            catch (IllegalAccessException e)
            {
                throw new InitializationException(e, 1);
            }

            //
            // Loaded specialized portlet. Now create contexts and config.
            //
            m_portletContext    = new PortletContextImpl(m_servletContext);
            // The config combines this portlet's own entry with application-wide security
            // constraints, user attributes, custom portlet modes and custom window states.
            m_portletConfig     = new PortletConfigImpl(m_portletType, m_portletContext, getPortletApp().getSecurityConstraints(), getPortletApp().getUserAttributes(), getPortletApp().getCustomPortletModes(), getPortletApp().getCustomWindowStates());

            //
            // Initialize the portlet
            //
            try
            {
                // Portlet.init runs last, only after the context and config exist; a
                // PortletException from it becomes an InitializationException.
                m_portlet.init(m_portletConfig);
            }
            catch (PortletException e)
            {
                throw new InitializationException(e, 1);
            }
        }

        @Override
        public void shutdown()
        {
            // destroy is attempted only when a Portlet instance exists and the component reports
            // itself initialized; any Throwable from destroy is logged at debug level and
            // swallowed so super.shutdown always runs.
            if (m_portlet != null && isInitialized(-1))
            {
                try
                {
                    m_portlet.destroy();
                }
                catch(Throwable t)
                {
                	PortletApplication.this.logger.debug(t.getMessage(), t);
                }
            }
            super.shutdown();
        }

        @Override
        public String getComponentName()
        {
            // Lowercased and trimmed exactly as initComponent builds the map key, so the component
            // name and its registry key agree.
            return m_portletType.getPortletName().getValue().toLowerCase().trim();
        }

        public Portlet getPortlet()
        {
            return m_portlet;
        }

        public PortletConfig getPortletConfig()
        {
            return m_portletConfig;
        }

        public PortletContext getPortletContext()
        {
            return m_portletContext;
        }

        public PreferencesValidator getPreferencesValidator()
        {
            return m_validator;
        }

        public ResourceBundle getResourceBundle(Locale locale)
        {
            // Without a resource-bundle entry, or with an empty one, the bundle is built from
            // portlet-info alone; otherwise the named bundle is loaded for the locale through the
            // application's class loader and wrapped with the portlet-info data. A named bundle
            // that cannot be found makes ResourceBundle.getBundle throw MissingResourceException
            // to the caller.
            ResourceBundleType bundleType       = m_portletType.getResourceBundle();
            PortletInfoType portletInfoType     = m_portletType.getPortletInfo();
            if (bundleType == null || bundleType.getValue().equals(""))
            {
                return new PortletResourceBundle(portletInfoType, locale);
            }

            ResourceBundle rb = ResourceBundle.getBundle(bundleType.getValue(), locale, m_classLoader);
            return new PortletResourceBundle(portletInfoType, rb);
        }

        public PortletType getPortletType()
        {
            return m_portletType;
        }
        
        public com.talrero.portal.schema.wmportletapp.PortletType getWmPortletType()
        {
            return m_wmPortletType;
        }
    }

    public void initComponent(PortletType portletType) throws InitializationException
    {
        // Example: portlet-name " MyPortlet " becomes key "myportlet".
        String componentName = portletType.getPortletName().getValue().toLowerCase().trim();

        if(logger.isDebugEnabled()) logger.debug("Initializing Component: " + componentName);

        PortletData component = new PortletData();

        // The component is registered before it is initialized, so it stays in the map even when
        // init below throws. A second portlet with the same normalized name replaces the earlier
        // entry.
        m_components.put(componentName, component);

        component.init(portletType);
    }

    @Override
    protected void initComponents(String phase) throws InitializationException
    {
        logger.info("Initializing components of: "+getComponentName());
        try
        {
            // Portlets are initialized in declaration order. A failing portlet is logged and
            // skipped, except that an InitializationException reporting canRecover() as false is
            // rethrown and stops the remaining portlets.
            List<PortletType> portletTypes = getPortletApp().getPortlets();
            for (int i = 0; i < portletTypes.size(); i++)
            {
                PortletType portletType = portletTypes.get(i);
                try
                {
                    initComponent(portletType);
                }
                catch (Throwable e)
                {
                    if (e instanceof InitializationException && !((InitializationException)e).canRecover())
                    {
                        throw (InitializationException)e;
                    }

                    String name = null;
                    // The assignment inside the condition captures the raw portlet name for the
                    // log message; "unknown" is used when the entry, its name element or the name
                    // value is null.
                    if (null == portletType || null == portletType.getPortletName() || null == (name=portletType.getPortletName().getValue()))
                    {
                        name="unknown";
                    }
                    logger.warn("Error initializing component [" + name + "] for provider [" + (getComponentName() == null ? "unknown" : getComponentName()) + "]", e);
                }
            }
        }
        catch (PortalException e)
        {
            // A PortalException that is also an InitializationException is rethrown unchanged; any
            // other is wrapped so this method only ever throws InitializationException.
            if ((Object)e instanceof InitializationException)
            {
                throw (InitializationException)(Object)e;
            }
            else
            {
                throw new InitializationException(e, 1);
            }
        }
    }

    @Override
    public void shutdown()
    {
    	super.shutdown();
    }

    @Override
    public String getComponentName()
    {
        return m_name;
    }


    // IPortletApplication
    //
    //

    private PortletData getPortletData(String portletName)
    {
        // Example: with application name "news", "news___Headlines" becomes "Headlines" and is
        // then looked up as "headlines". The prefix test is case-sensitive, so "News___Headlines"
        // is not stripped. Callers below treat a null result as an unknown portlet.
        String appNamePrefix = m_name.concat("___");

        if (portletName.startsWith(appNamePrefix))
        {
            portletName = portletName.substring(appNamePrefix.length());
        }
        return (PortletData)getComponent(portletName.toLowerCase());
    }

    public boolean isModeSuported(String portletName, String markup, PortletMode mode) {
    	// VIEW is accepted by reference without consulting the descriptor; any other mode is
    	// searched for by equals in the list that getPortletModes builds for this markup.
    	if (PortletMode.VIEW==mode){
    		return true;
    	}
        Collection<PortletMode> modesSupported = getPortletModes(portletName.toLowerCase(), markup);
        
        
        
		Iterator<PortletMode> iterator = modesSupported.iterator();		
		while (iterator.hasNext()) {
			PortletMode portletMode = iterator.next();
			
			if (portletMode.equals(mode)){
				return true;
			}	
		}
		return false;
        
    }

    
    public Collection<WindowState> getWindowStates()
    {
    	// A new list is built on each call: the three standard states always come first, followed
    	// by each application-wide custom state that the container reports as supported.
    	Collection<WindowState> states = new ArrayList<WindowState>();
    	states.add(WindowState.MINIMIZED);
    	states.add(WindowState.NORMAL);
    	states.add(WindowState.MAXIMIZED);
        
    	List<CustomWindowStateType> customStates = getPortletApp().getCustomWindowStates();
    	for (Iterator<CustomWindowStateType> iterator = customStates.iterator(); iterator.hasNext();) {
			CustomWindowStateType customWindowState = iterator.next();
			WindowState state = new WindowState(customWindowState.getWindowState().getValue());
			if(getPortletContainer().isWindowStateSupported(state)){
				states.add(state);
			}
		}
    	
        return states;
    }
    
    
    public boolean isStateSupported(WindowState state)
{
        Collection<WindowState> c = getWindowStates();
        for (Iterator<WindowState> iterator = c.iterator(); iterator.hasNext();)
        {
            WindowState windowState = iterator.next();
            
            // Matching is by string form, so a separately constructed WindowState with the same
            // name counts as supported.
            if(windowState.toString().equals(state.toString()))
            {
                return true;
            }
            
        }
        return false;
		
	}
    
    public Collection<PortletMode> getPortletModes(String portletName, String markup)
    {
        // VIEW is always first. For the portlet whose trimmed name matches ignoring case, every
        // supports entry whose mime type equals markup exactly (case-sensitive) contributes each
        // of its declared modes that the container supports. Example: supports text/html with edit
        // and help, markup "text/html", both supported by the container: [view, edit, help]. No
        // duplicate check is made, so a declared view mode appears twice.
        Collection<PortletMode> modes = new ArrayList<PortletMode>();
        modes.add(PortletMode.VIEW);
        List<PortletType> portlets = getPortletApp().getPortlets();
        for (PortletType portlet : portlets)
        {
            if (portlet.getPortletName().getValue().trim().equalsIgnoreCase(portletName))
            {
                List<SupportsType> l = portlet.getSupports();
                PortletMode tmpMode = null;
                for (SupportsType supports : l)
                {
                    String mimeType = supports.getMimeType().getValue();
                    if (mimeType.equals(markup))
                    {
                        List<PortletModeType> modesR= supports.getPortletModes();
                        for (PortletModeType portletModeType : modesR)
                        {
                            String s = portletModeType.getValue();
                            tmpMode = new PortletMode(s);
                            if (getPortletContainer().isPortletModeSupported(tmpMode)){
                                modes.add(tmpMode);
                        }
                    }
                }
            }
        }
        }
        return modes;
    }

    private IPortletContainer getPortletContainer(){
    	// The provider that owns this application is taken to be the portlet container; the cast
    	// throws ClassCastException if it is not one.
    	return (IPortletContainer)getComponentProvider();    	
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletWindow(com.talrero.portal.framework.portletcontainer.IPortletRequestData)
     */
    public IPortletWindow getPortletWindow(IPortletRequestData portletRequestData)
    {
        // The window and user ids must be IThingID instances. The portlet name must resolve
        // through getPortletData to a registered portlet, because its validator and descriptor
        // defaults are read directly.
        IThingID windowId   = (IThingID)portletRequestData.getPortletWindow();
        IThingID userId     = (IThingID)portletRequestData.getUser();
        String portletAppName       = portletRequestData.getPortletApp();
        String portletName  = portletRequestData.getPortletName();

        PortletData portletData = getPortletData(portletName);
        PreferencesValidator validator = portletData.getPreferencesValidator();

        // With server-side state, preferences start from the descriptor defaults for this window
        // and user and are then loaded from the request's bean properties.
        if (!portletRequestData.isStateSaveOnClient())
        {
            PortletPreferencesImpl preferences = new PortletPreferencesImpl(validator, portletData.getPortletType().getPortletPreferences(), windowId, userId);
            preferences.load(portletRequestData.getPortletBeanProperties());
            return new PortletWindow(windowId, portletAppName, portletName, preferences);
        }
        PortletPreferences preferences = null;
        // With client-side state, preferences are restored from the serialized state bytes; when
        // there are no bytes or nothing is restored, descriptor defaults are used without loading
        // any stored values.
        byte[] portletState = portletRequestData.getPortletState();
        if (null != portletState)
        {
            preferences = LegacyPortletApplication.loadPreferences(portletState);
        }

        if (null == preferences)
        {
            preferences = new PortletPreferencesImpl(validator, portletData.getPortletType().getPortletPreferences(), windowId, userId);
        }
        return new PortletWindow(windowId, portletAppName, portletName, preferences);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortlet(java.lang.String)
     */
    public Portlet getPortlet(String portletName) throws PortletException
    {
        // Like the per-portlet getters below, this resolves the name through getPortletData and
        // returns null for a portlet that is not registered.
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getPortlet();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getRoles()
     */
    public Collection<String> getRoles()
    {
        // No security roles are reported; the result is always an empty list.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletApp()
     */
    public PortletApp getPortletApp()
    {
        return m_portletApp;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getWmPortletApp()
     */ 
    public PortletAppType getWmPortletApp()
    {
        return m_wmPortletApp;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getWebApp()
     */
    public WebDescriptorAdapter getWebApp()
    {
        return m_webApp;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletConfig(java.lang.String)
     */
    public PortletConfig getPortletConfig(String portletName)
    {
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getPortletConfig();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletContext(java.lang.String)
     */
    public PortletContext getPortletContext(String portletName)
    {
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getPortletContext();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getResourceBundle(java.lang.String, java.util.Locale)
     */
    public ResourceBundle getResourceBundle(String portletName, Locale l)
    {
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getResourceBundle(l);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletType(java.lang.String)
     */
    public PortletType getPortletType(String portletName)
    {
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getPortletType();
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getWmPortletType(java.lang.String)
     */
    public com.talrero.portal.schema.wmportletapp.PortletType getWmPortletType(String portletName)
    {
        PortletData portletData = getPortletData(portletName);
        if (portletData == null) return null;
        return portletData.getWmPortletType();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getPortletNames()
     */
    public String[] getPortletNames()
    {
        List<PortletType> portletMetaDataList = getPortletApp().getPortlets();
        String[] portletNames = new String[portletMetaDataList.size()];
        int i = 0;
        for (PortletType portletType : portletMetaDataList)
        {
            // Names are returned in declaration order and normalized the same way as the component
            // keys.
            portletNames[i++] = portletType.getPortletName().getValue().toLowerCase().trim();
        }

        return portletNames;
    }

    public String[] getValidatorClassNames()
    {
        List<PortletType> portletMetaDataList = getPortletApp().getPortlets();

        // A descriptor with no portlets yields null rather than an empty array. Otherwise each
        // slot lines up with the same index in getPortlets and is null where the portlet declares
        // no preferences or no validator.
        if (portletMetaDataList.size() == 0) return null;
        String[] validatorNames = new String[portletMetaDataList.size()];
        int i = 0;
        for (PortletType portletType : portletMetaDataList)
        {
            PortletPreferencesType preferences = portletType.getPortletPreferences();
            if (null != preferences)
            {
                validatorNames[i] = preferences.getPreferencesValidator();
            }
            i++;
        }

        return validatorNames;
    }

    public void setApplicationName(String servletContextName)
    {
        // The name is stored as given, without the lowercasing init applies, and it changes both
        // the component name and the prefix getPortletData strips.
        this.m_name = servletContextName;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getClassLoader()
     */
    public ClassLoader getClassLoader()
    {
        // This is the context class loader captured in init; it is null until init has run.
        return m_classLoader;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portletcontainer.IPortletApplication#getServletContext()
     */
    public ServletContext getServletContext()
    {
        return m_servletContext;
    }
}
