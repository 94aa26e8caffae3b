package com.talrero.portal.bizPolicy.impl;

import com.zallador.g11n.util.DateFormatContext;
import com.zallador.g11n.util.NumberFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ILocaleInfo;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.rtl.util.PerfUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides user Locale based on user preferences
 * and tracks the preferences involved in selecting them.
 */ 
public class LocaleInfo implements ILocaleInfo
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    public static final String BROWSER_TIMEZONE = "wm_timezone.BROWSER_TIMEZONE";
    public static final String HAS_PREFERRED_TIMEZONE = "wm_timezone.HAS_PREFERRED_TIMEZONE";
	
	// locales that are skipped when taken from the browser preferences
	protected static final Set<Locale> BAD_LOCALES = new HashSet<>(Arrays.asList(new Locale[] 
	{
			new Locale("hi"), // hindi?
			new Locale("nb"), // Norwegian Bokmal?
			new Locale("nn"), // Norwegian Nynorsk?
	}));

	protected IContext m_context;
	protected Locale m_locale;
	protected Locale m_prevLocale;
	protected iContext m_iContext;
	
	private boolean m_isEvaluating = false;
	
	// =======================================================================
	// Constants
	// =======================================================================	  
	
	private static final String LOCALE_RULES_FOLDER = "locale.rule.folder";
	private static final String USER_PREF_LOCALE_ATTRIBUTE = "locale";
	private static final String BROWSER_LOCALE_PREF_HEADER = "Accept-Language";

	private static final String LOCALE_EVAL = "Locale Evaluation";
	private static Object m_localeEvalToken = null;

	// =======================================================================
	// Constructors
	// =======================================================================	  

	/**
	 * @param context
	 */
	LocaleInfo(IContext context)
	{
		m_context = context;
        
		// define new protocol in the RTL DefaultAgent
		if (m_localeEvalToken == null)
			m_localeEvalToken = PerfUtil.actionInit("RTL/UI", LOCALE_EVAL);		
	}
	
	// =======================================================================
	// Public Methods
	// =======================================================================	  
	  
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.ILocaleInfo#getLocale()
	 */
	@Override
	public Locale getLocale()
	{
		// Once a locale has been set it is returned as is; evaluation runs again only through an
		// explicit evaluateLocale() call.
		if (m_locale != null)
		{
			return m_locale;
		}
			
		// Evaluation needs a logged-in user with attributes present, and is skipped while an
		// evaluation is already running (its own lookups may call back into getLocale) or during
		// an upgrade; otherwise the portal system locale is returned without being cached.
		if ((m_context.getUserID() != null) && //  Need the conditions in the for a 
			!m_context.getAttributes(IContext.SCOPE_REQUEST).isEmpty() && // case that we need locale during first user login. 
			!m_isEvaluating &&
            !BuildVersion.isUpgrade()) // can't pick up user prefs before upgrade
		{
			evaluateLocale();
			return m_locale;
		}
		
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		// system default
		return gp.getPortalSystemLocale();
	}

	/**
	 * Internal method that does the locale calculation 
	 * This method is synchronized, the synchronization not necessary during login when there is no m_context
	 * Synchronization here will help in multi-threaded situations where two or more thread will calculate the Locale while one is already doing it.
	 */
	@Override
    public synchronized void evaluateLocale()
	{
		// This flag blocks getLocale() from starting a nested evaluation until the finally block
		// clears it.
		m_isEvaluating = true;
		// track previous value to flush cache only if it changes
		m_prevLocale = m_locale;
		_setLocale((Locale) null);
		PerfUtil.actionStart(m_localeEvalToken);
		
		// The sources are tried in order and each runs only while m_locale is still null: user
		// profile attribute, locale rules, browser Accept-Language, then the global default.
		try
		{
			// user preference
			if (m_locale == null && m_context.isAuthenticated())
			{
				try
				{
					IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
					IDirSystemBizPolicy sp = (IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem");
	
					IPrincipalAttributeBizPolicy pp = (IPrincipalAttributeBizPolicy) bpm.getBizPolicy("principalAttribute");
					IURI principalURI = m_context.getUserDirectoryURI();
					IThingIDList papIDList = sp.listPrincipalAttributeProviders(m_context, 0);
					// The first provider that has a non-empty "locale" attribute wins; later
					// providers are not consulted.
					for (int i = 0; i < papIDList.size(); i++)
					{
						IThingID papID = papIDList.getThingID(i);
						
						List<?> papNames = pp.getAttributeNames(m_context, principalURI, papID);
						
						if (papNames.contains(USER_PREF_LOCALE_ATTRIBUTE))
						{
							// user locale as defined in user profile
							String locale = (String) pp.getAttribute(m_context, principalURI, papID, USER_PREF_LOCALE_ATTRIBUTE);
							
							if (!StringTools.isEmpty(locale))
							{
								_setLocale(locale);
								break;
							}
						}
					}
				} 
				catch (Exception e)
				{
					// A failure in the profile lookup is logged and the code falls through to the
					// rule and browser sources.
					logger.warn(e.getMessage(), e);
				}
			}
			
			// The rule lookup is skipped when running as the TE library.
			if (m_locale == null && !PortalSystem.isTELibrary())  // Avoid searching in the RTL. We don't have access to the rule in the RTL 
			{
				// try the PortalRulesMechanics rules
				try
				{
					IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
					IMechanics m = mm.getMechanics("wm_xt_portalrules");
					if (m instanceof IRuleMechanics)
					{
						IRuleMechanics rulesMech = (IRuleMechanics) m;
						IThingID ruleID = rulesMech.getRuleForUser(
								(IThingID) PortalSystem.getPortalSystem().acquireURI(LOCALE_RULES_FOLDER),
								m_context.getUserID());
						
						if (ruleID != null)
						{
							IRule rule = (IRule) ruleID.getThing();
							// The rule's target URI string is used as the locale string.
							_setLocale(rule.getTargetURI());
						}
					}
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}
			
			if (m_locale == null)
			{
				String acceptLanguageRaw = (String) m_context.getAttribute(BROWSER_LOCALE_PREF_HEADER, IContext.SCOPE_REQUEST);
				
				if (!StringTools.isEmpty(acceptLanguageRaw))
				{
					// process the string using the token at ", \t"
					// sort on "quality" then choose the first locale that is not a bad locale

					HttpFields _fields = new HttpFields();
					_fields.put(HttpHeader.ACCEPT_LANGUAGE, acceptLanguageRaw);
					// The header is split on comma, space and tab; qualityList then orders the
					// entries by their q values, highest first.
					Enumeration<String> enm = _fields.getValues(HttpHeader.ACCEPT_LANGUAGE.toString(), ", \t");

					if (enm != null && enm.hasMoreElements())
					{
						List<String> acceptLanguage = HttpFields.qualityList(enm);

						if (acceptLanguage.size() > 0)
						{
							// assumes the special syntax removed already by the HttpFields.qualityList()
							for(String language: acceptLanguage)
							{
								// strip off the qualifier part and extract the language and country
								language = HttpFields.valueParameters(language, null);
								String country = "";
								// For a tag such as "en-US" the result is language "en" and
								// country "US"; a tag with no dash gives an empty country.
								int dash = language.indexOf('-');
								if ( dash > -1 )
								{
									country = language.substring( dash + 1 ).trim();
									language = language.substring( 0, dash ).trim();
								}
	
								// create the locale
								Locale locale = new Locale( language, country );
	
								// Locales in BAD_LOCALES are passed over, and the next-preferred
								// language is tried.
								if (!BAD_LOCALES.contains(locale))
								{
									_setLocale(locale);
									break;
								}
							}
						}
					}
				}
			}
			
			if (m_locale == null)
			{
				// system default
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
				// After this step m_locale is non-null unless the default locale has an empty
				// language, in which case _setLocale ignores it.
				_setLocale(gp.getDefaultLocale());
			}
			
			// No flush happens on the first evaluation, because m_prevLocale is null then.
			boolean changed = ((m_prevLocale != null) && !m_prevLocale.equals(m_locale));
			if (changed)
			{		
				flushUserUICache();
			}
			// for tracking again -- mark it as last evaluated
			m_context.setAttribute(LocaleInfo.class.getName(), m_prevLocale, IContext.SCOPE_REQUEST);
		}
		finally
		{
			// Cleared in finally so that an exception cannot leave getLocale() permanently unable
			// to evaluate.
			m_isEvaluating = false;
			PerfUtil.actionEnd(m_localeEvalToken);
		}
	}
	
	private void flushUserUICache()
	{
        // Cache not used in Meta2.
	}

	private void _setLocale(String locale)
	{
		if (!StringTools.isEmpty(locale))
		{
			// The G11N context is only used to parse the locale; it is dropped so that
			// getiContext() rebuilds it with the user preferences.
			m_iContext = new iContext(locale);
			m_locale = m_iContext.getJavaLocale(false);
			m_iContext = null;
		}
	}
		
	/**
	 * A null locale is accepted and clears m_locale, which lets getLocale() run evaluation again;
	 * a non-null locale with an empty language is ignored.
	 */
	private void _setLocale(Locale locale)
	{
		// G11N doesn't like locales w/o a language
		if (locale != null && StringTools.isEmpty(locale.getLanguage()))
			return;
		
		m_locale = locale;
		// Drops the cached G11N context so that getiContext() rebuilds it from the new locale.
		m_iContext = null;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.ILocaleInfo#setLocale(java.util.Locale)
	 */
	@Override
    public synchronized void setLocale(Locale locale)
	{
		// compare locales in case valid change 
		boolean changed = (locale != null && m_locale != null && !locale.equals(m_locale));
		_setLocale(locale);
		if (changed)
		{
			flushUserUICache();
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.ILocaleInfo#setLocale(java.lang.String)
	 */
	@Override
    public void setLocale(String localeString)
	{
        // to quiet down the G11N logger warnings that an empty string isn't a locale
        if (localeString == null || localeString.length() == 0)
        {
            setLocale ((Locale) null);
        }
        else
        {
    		iContext context = new iContext(localeString);
    		Locale locale = context.getJavaLocale(false);
    		setLocale(locale);
        }
	}

	@Override
	public synchronized iContext getiContext()  
	{
		// ensure it is evaluated
		if (m_iContext == null) 
		{
			// Building the context runs getLocale(), which may trigger an evaluation, and then
			// applies the user's time zone and format preferences.
			m_iContext = new iContext(getLocale());
			loadUserPreferences();
		}
		return m_iContext;
	}
		
    protected void loadUserPreferences()
    {
		try
		{
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IPrincipalAttributeBizPolicy ipa = (IPrincipalAttributeBizPolicy)bpm.getBizPolicy("principalAttribute");                        
			
			IURI user = m_context.getUserDirectoryURI();
			IThingID userPrefs = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
            String sZone = (String) ipa.getAttribute( m_context, user, userPrefs, "time_zone" );
            
			// set the browser timezone if the user has not set a timezone
            if( StringTools.isEmpty( sZone ) )
            {	
        	    // Used only when the profile has no time zone; an Etc zone or a missing one falls
        	    // back to the JVM default zone.
        	    TimeZone timeZone = (TimeZone) m_context.getAttribute(BROWSER_TIMEZONE, IContext.SCOPE_SESSION);
        		// An Etc/GMTZZZZZ time zone is not used as the time zone; the default one is taken instead.
        	    if( timeZone != null && !timeZone.getID().startsWith("Etc") )
        	    {
        	    	sZone = timeZone.getID();
        	    }
                else
        	    {
        	    	sZone = TimeZone.getDefault().getID();
        	    }
            }
            else
            {
            	// we found the preferred timezone set by the user.
            	m_context.setAttribute(HAS_PREFERRED_TIMEZONE, Boolean.TRUE, IContext.SCOPE_SESSION);
            }
        	
            m_iContext.setTimeZone( sZone );
            
			DateFormatContext dfc = m_iContext.getDateFormatContext();
            if( !StringTools.isEmpty( sZone ) )
            {			                     
                dfc.setTimeZone( TimeZone.getTimeZone( sZone ) );                
            }                     
            
            String sTime = (String) ipa.getAttribute( m_context, user,  userPrefs, "time_format" );
            if( !StringTools.isEmpty( sTime ) )
            {
                // Pattern slot 3 receives the profile's time format; the date format below uses
                // the same slot.
                dfc.setTimePattern( 3, sTime );                
            }            
            
            String sDate = (String) ipa.getAttribute( m_context, user, userPrefs, "date_format" );
            if( !StringTools.isEmpty( sDate ) )
            {
                dfc.setDatePattern( 3, sDate );
            }            
                  
            // Call getNumberFormatContext before trying to apply the attribute based pattern.
            // If the pattern was specifically set earlier then we can reuse it. 
            String sNumber = NumberFormatContext.getNumberFormatContext( m_context.getLocale() ).getPattern( 0 );            
            if( !StringTools.isEmpty( sNumber ) )
            {
                // The number pattern comes from the context locale's NumberFormatContext, not from
                // a profile attribute.
                m_iContext.getNumberFormatContext().setPattern( 0, sNumber );                
            }            
            
            String sCurrency = (String) ipa.getAttribute(m_context, user, userPrefs, "currency_format" );
            if( !StringTools.isEmpty( sCurrency ) )
            {
                // Slot 1 holds the currency pattern; slot 0 holds the number pattern.
                m_iContext.getNumberFormatContext().setPattern( 1, sCurrency );
            }
		}
		catch (PortalException e)
		{
			// no reason to openly report this
		}
    }
}
