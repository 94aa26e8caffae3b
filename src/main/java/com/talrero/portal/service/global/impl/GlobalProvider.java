/*
 * OSGi component serving the portal's localization: it gathers a message formatter, resource
 * loader and language pack manager as named sub-components and uses them to localize messages and
 * dates for the current user's locale, the portal system locale or the default locale. The default
 * locale is read from the default.locale system property at init and kept in step with remote
 * changes to that property through a listener registered in init and removed in shutdown. Every
 * change of default locale also sets the JVM-wide default. Name order per locale is read through
 * an XmlDataAccessObject and cached in a map shared by all instances.
 */
package com.talrero.portal.service.global.impl;

import com.zallador.g11n.text.formatter.DefaultSetting;
import com.zallador.g11n.text.formatter.FormatLayout;
import com.zallador.g11n.text.formatter.FormatLayoutAttribute;
import com.zallador.g11n.text.formatter.XmlDataAccessObject;
import com.zallador.g11n.util.iContext;
import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.portal.event.impl.ComponentEvent;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.ILanguagePackManager;
import com.talrero.portal.service.global.IMessageFormatter;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.global.IResourceLoader;
import com.talrero.portal.service.meta2.thing.impl.ThingNameInfo;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=true,service={IGlobalProvider.class,IComponentProvider.class},
	property={"name:String=global","configFile:String=config:/global.xml"})
public class GlobalProvider 
	extends BaseProvider 
	implements IGlobalProvider, ISystemPropertyEvent.IListener
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	public static final String LOCALE_DEFAULT_KEY = "default.locale";
	// Returned by getComponentQueryString, so only component entries marked enabled='true' are
	// selected.
	protected final static String QUERY_STRING = "/components/component[@enabled='true']";
	
	public GlobalProvider()
	{
		super();
		initComponentsMap();
	}

	@Override
    public String getComponentQueryString()
    {
	    return QUERY_STRING;
    }

	// Name-order answers keyed by Locale.toString(); static so every instance shares them, and
	// wrapped so concurrent get and put calls do not corrupt the map.
	protected static Map<String, Boolean> s_nameorder	= 
		Collections.synchronizedMap(new HashMap<String, Boolean>(16));

	// Stays Locale.ENGLISH because nothing in this class assigns it; it is the fallback user
	// locale when no context exists.
	protected Locale m_systemLocale = Locale.ENGLISH;
	
	// Starts as English and changes only through _setDefaultLocale, from init, a remote property
	// event or setDefaultLocale.
	protected Locale m_defaultLocale = Locale.ENGLISH;
	
	// Optional and dynamic, so the formatter can come and go while the provider is active; it is
	// stored under its constructed key only when that key is non-null and isComponentEnabled
	// accepts it.
	@Reference(policy=ReferencePolicy.DYNAMIC,cardinality=ReferenceCardinality.OPTIONAL)
	@SuppressWarnings({"rawtypes","unchecked"})
	protected void bindMessageFormatter(IMessageFormatter svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Bound IMessageFormatter: {}", name);
	    if (name != null && isComponentEnabled(name))
	    {
	    	svc.setComponentProvider(this);
	    	((Map) m_components).put(name, svc);
	    }
    }
	
	// The two-argument remove deletes the entry only if the key still maps to this same instance,
	// so a replacement bound under that key survives; the provider link is cleared either way.
	@SuppressWarnings({"rawtypes"})
	protected void unbindMessageFormatter(IMessageFormatter svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Unbound IMessageFormatter: {}", name);
	    if (m_components != null)
	    {
		    m_components.remove(name, svc);
	    }
	    svc.setComponentProvider(null);
    }
	
	// A mandatory static reference, so the component is not activated until a resource loader is
	// present; all three localizeDate methods call it.
	@Reference
	@SuppressWarnings({"rawtypes","unchecked"})
	protected void bindResourceLoader(IResourceLoader svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Bound IResourceLoader: {}", name);
	    if (name != null && isComponentEnabled(name))
	    {
	    	svc.setComponentProvider(this);
	    	((Map) m_components).put(name, svc);
	    }
    }
	
	@SuppressWarnings({"rawtypes"})
	protected void unbindResourceLoader(IResourceLoader svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Unbound IResourceLoader: {}", name);
	    if (m_components != null)
	    {
		    m_components.remove(name, svc);
	    }
	    svc.setComponentProvider(null);
    }
	
	@Reference(policy=ReferencePolicy.DYNAMIC,cardinality=ReferenceCardinality.OPTIONAL)
	@SuppressWarnings({"rawtypes","unchecked"})
	protected void bindLanguagePackManager(ILanguagePackManager svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Bound ILanguagePackManager: {}", name);
	    if (name != null && isComponentEnabled(name))
	    {
	    	svc.setComponentProvider(this);
	    	((Map) m_components).put(name, svc);
	    }
    }
	
	@SuppressWarnings({"rawtypes"})
	protected void unbindLanguagePackManager(ILanguagePackManager svc, Map config)
    {
	    String name = ComponentUtil.constructComponentKey(config);
	    if (logger.isTraceEnabled()) logger.trace("Unbound ILanguagePackManager: {}", name);
	    if (m_components != null)
	    {
		    m_components.remove(name, svc);
	    }
	    svc.setComponentProvider(null);
    }

	// Nothing is stored; this mandatory reference only holds activation back until an event system
	// is available.
	@Reference
	protected void bindEventSystem(IEventContainerSupport svc)
    {
		if (logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
    }
	
	@Activate
	protected void activate(Map<String,Object> config)
		throws InitializationException
	{
		super.activate(config, true, false);
	}
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// The default locale is applied before super.init and without firing events, so startup
	// neither writes the property back nor raises a component event; the same locale also becomes
	// the resource bundle loader's fallback.
	@Override
    public void init(IComponentData config, String origin)
        throws InitializationException
    {
		String localeValue = System.getProperty(LOCALE_DEFAULT_KEY);
		if(StringTools.notEmpty(localeValue)) { 
			iContext icontext = new iContext(localeValue);
			_setDefaultLocale(icontext.getJavaLocale(false), false);
			wmResourceBundleLoader.setFallbackLocale(m_defaultLocale);
		}

		ISystemPropertyEvent.Listeners.add(this);
		
		super.init(config, origin);
    }
	
	@Override
    public void shutdown()
    {
		ISystemPropertyEvent.Listeners.remove(this);
		super.shutdown();
    }

	@Override
    public void onEvent(ISystemPropertyEvent ev)
    {
		// Local events are skipped and remote changes are applied without firing, so a change made
		// here by setDefaultLocale is not applied a second time and a remote change is not
		// published again.
		if (!ev.isLocalEvent() &&
			LOCALE_DEFAULT_KEY.equals(ev.getDifferenceEntry().getName())) {
			Locale locale = new iContext((String)ev.getDifferenceEntry().getNewValue()).getJavaLocale(false);
			_setDefaultLocale(locale, false);	
		}
    }

    public Locale getPortalSystemLocale()
    {
		return m_systemLocale;
    }
    
	public Locale getDefaultLocale()
	{
		return m_defaultLocale;
	}
	
	// Null throws NullPointerException before any state changes. With fireEvents the locale is
	// also saved as the default.locale system property in iContext form, where a failed save is
	// only logged, and a component event carrying the locale string is raised naming
	// languagePackManager.
	private void _setDefaultLocale(Locale locale, boolean fireEvents) {
		if (locale == null) { throw new NullPointerException(); }
		
		m_defaultLocale = locale;
		Locale.setDefault(m_defaultLocale);

		if (fireEvents) {
			try {
				iContext icontext = new iContext(locale);
				PortalSystem.setSystemProperty(LOCALE_DEFAULT_KEY, icontext.toString());
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			}
			
			(new ComponentEvent(2,
								locale.toString(),
								"languagePackManager")).raise();
		}
	}
	
	// Synchronized so concurrent public callers update the field, JVM default and system property
	// one at a time; the private path used by init and onEvent takes no lock.
	public synchronized void setDefaultLocale(Locale locale) {
		_setDefaultLocale(locale, true);
	}

    public Locale getUserLocale()
    {
    	return getUserLocale(getContext());
    }
    
    public DateFormat getUserDateTimeFormat()
    {
    	iContext con = this.getContext().getiContext();
     	return con.getDateFormatDateTimeInstance(0);
    }

    // With no context the portal system locale is used, which is English.
    public Locale getUserLocale(IContext context) {
        if(context == null) {
            return getPortalSystemLocale();
        }
        return context.getLocale();
    }

    public IMessageFormatter getMessageFormatter()
    {
        return (IMessageFormatter)getComponent("messageFormatter");
    }
    public IResourceLoader getResourceLoader()
    {
        return (IResourceLoader)getComponent("resourceLoader");
    }
    public ILanguagePackManager getLanguagePackManager()
    {
        return (ILanguagePackManager)getComponent("languagePackManager");
    }
    
    // Returns null both when no context provider is registered and when acquiring a context fails,
    // so a null result does not tell the two cases apart.
    protected IContext getContext()
    {
        try
        {
			IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
            return contextProvider == null ? null : contextProvider.acquireContext(true);
        }
        catch (PortalException ex)
        {
            return null;
        }
    }
    

    public IMessageInfo getMessageInfo(Class<? extends ResourceBundle> resourceBundleClass,
            String messageKey, Object[] messageArgs) {
    	return new MessageInfo(resourceBundleClass, messageKey, messageArgs);
    }

    // The three message methods build the same MessageInfo and differ only in asking for the
    // localized, system or default form of it.
    public String localizeMessage(Class<? extends ResourceBundle> resourceBundleClass,
            String messageKey, Object[] messageArgs) {
		IMessageInfo messageInfo = getMessageInfo(resourceBundleClass, messageKey,
				messageArgs);		
		return messageInfo.getLocalizedMessage(true);
	}

	public String localizeMessageForPortalSystem(
            Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
		IMessageInfo messageInfo = getMessageInfo(resourceBundleClass, messageKey,
				messageArgs);

		return messageInfo.getSystemMessage(true);
	}

	// Only this user variant passes false as the first formatDate argument; the system and default
	// variants pass true, and each loads the bundle for its own locale.
	public String localizeDate(Class<? extends ResourceBundle> resourceBundleClass,
            String messageKey,
 Date date) {
		ResourceBundle bndl = getResourceLoader().getResourceBundle(resourceBundleClass,
				getUserLocale());
		return getMessageFormatter().formatDate(false, bndl, messageKey, date,  true);
	}

	public String localizeDateForPortalSystem(
            Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Date date) {
		ResourceBundle bndl = getResourceLoader().getResourceBundle(resourceBundleClass,
				getPortalSystemLocale());
		return getMessageFormatter().formatDate(true, bndl, messageKey, date, true);
	}

	public String localizeMessageForDefault(
            Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
		IMessageInfo messageInfo = getMessageInfo(resourceBundleClass, messageKey,
				messageArgs);	
		return messageInfo.getDefaultMessage(true);
	}

	public String localizeDateForDefault(
            Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Date date) {
		ResourceBundle bndl = getResourceLoader().getResourceBundle(resourceBundleClass,
				getDefaultLocale());
		return getMessageFormatter().formatDate(true, bndl, messageKey, date, true);
	}


	public boolean isSirNameFirst()
	{
		Locale locale = getContext().getLocale();

		// A cached answer skips the XML lookup entirely; the cache is filled only after a
		// successful lookup.
		Boolean cachedValue = s_nameorder.get(locale.toString());
		if (cachedValue != null)
		{
			return cachedValue.booleanValue( );
		}

		Vector formatLayoutsAttrs = null;
		XmlDataAccessObject xDataAccObj = new XmlDataAccessObject();
		try
		{
			// Reads the NAME default setting, that style's format code for the current context,
			// then the first layout of that code; any exception on the way, an empty layout list
			// included, returns true without caching.
			DefaultSetting df = xDataAccObj.getDefaultSetting("NAME"); 
			String styleFormatCode = xDataAccObj.getStyleFormatCode(df.getDefaultStyle(), getContext().getiContext());
			Vector styleFormatLayouts = xDataAccObj.getFormatLayouts(styleFormatCode);
			FormatLayout formatLayout = (FormatLayout) styleFormatLayouts.get(0);
			formatLayoutsAttrs = formatLayout.getFormatLayoutAttributes();
		}
		catch ( Exception dbBad )
		{
			return true;
		}

		// A position stays -1 when its attribute is missing, and a later duplicate attribute
		// overwrites an earlier one.
		int	    posFirst	    = -1;
		int	    posLast		    = -1;
		Iterator it		    = formatLayoutsAttrs.iterator( );
		FormatLayoutAttribute flAttr	= null;
		while ( it.hasNext( ) )
		{
			flAttr = (FormatLayoutAttribute)it.next( );
			if ( "FIRSTNAME".equalsIgnoreCase(flAttr.getAttributeCode( )) )
				posFirst = flAttr.getPosition( );

			if ( "LASTNAME".equalsIgnoreCase(flAttr.getAttributeCode( )) )
				posLast = flAttr.getPosition( );
		}

    	// Ties count as last name first: FIRSTNAME at 2 and LASTNAME at 1 gives true, 1 and 2
    	// gives false, and neither present gives -1 >= -1, true.
    	boolean result = ( posFirst >= posLast ) ;
		s_nameorder.put( locale.toString(), result );
		return result;
	}
	
	@Override
	public String getLocaleLanguageWithCountry(Locale locale) {
		return ThingNameInfo.getLocaleLanguageWithCountry(locale);
	}
}
