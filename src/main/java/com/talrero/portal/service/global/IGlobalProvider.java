package com.talrero.portal.service.global;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponentProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Locale resolution and message and date localization for the portal.
 */
public interface IGlobalProvider extends IComponentProvider {

  /**
   * The system locale is what non-request processing runs under; the default locale can be changed
   * through setDefaultLocale.
   */
  public Locale getPortalSystemLocale();
  public Locale getDefaultLocale();
  public void setDefaultLocale(Locale locale);
  
  /**
   * Returns the current user's current locale. <br>
   * <br>
   * This method should only be used if you expect the component to be running within a web request thread or a portlet request thread (realtime processing). 
   * Otherwise, in non-realtime queue processing, for example, it really does not make sense to try to use the user's locale - which gets forcibly executed as
   * the portal system locale (which should be the portal default locale).
   * 
   * @return the current user's current locale
   */
  public Locale getUserLocale();
  
  /**
   * Returns a DateFormat instance for the current user using this GlobalProvider. It will be based on the locale of the user.
   * 
   * @return A DateFormat instance based on the locale of the user using this GlobalProvider
   */
  public DateFormat getUserDateTimeFormat();
    
    /**
     * Returns the current user's current locale. <br>
     * <br> 
     *  - If the PortalUser implements Locale, then it will be used as locale for user 
     *  - Else, if portletRequest object is not null
     *      - If null OR returned locale does not exist in implemented locale list available in JSP box in profile then Locale from portletRequest will be used
     *  - else
     *      - Call getUserLocale() as described above
     * @return the current user's current locale
     */
    public Locale getUserLocale(IContext bizPolicyContext);

  /**
   * These return the components named in IGlobalNames.
   */
  public IMessageFormatter getMessageFormatter();
  public IResourceLoader getResourceLoader();
  public ILanguagePackManager getLanguagePackManager();
  
	/**
	 * Gathers the bundle class, key and arguments so the message can be rendered later in the
	 * user, system or default locale.
	 */
	public IMessageInfo getMessageInfo(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] msgArgs);

	/**
	 * The three variants differ only in locale: the user's, the portal system locale and the
	 * default locale.
	 */
	public String localizeMessage(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] msgArgs);
	public String localizeMessageForPortalSystem(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] msgArgs);
	public String localizeMessageForDefault(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] msgArgs);

	/**
	 * dateKey selects a format pattern from the bundle, which is applied to date in the chosen
	 * locale.
	 */
	public String localizeDate(Class<? extends ResourceBundle> resourceBundleClass, String dateKey, Date date);
	public String localizeDateForPortalSystem(Class<? extends ResourceBundle> resourceBundleClass, String dateKey, Date date);
	public String localizeDateForDefault(Class<? extends ResourceBundle> resourceBundleClass, String dateKey, Date date);

	
	/**
	 * Utility method to uniformly determine whether the user name is SirNameFirst or not (FirstNameFirst) - localization
	 * dependent.
	 * 
	 * @return whether user is SirNameFirst or not in localization
	 */
	public boolean isSirNameFirst();
	
	/**
	 * Returns a String (of a locale) in the format: language (<2 letter ISO code) _ country (<2 letter ISO code) (ex: en_US
	 * 
	 * @param locale
	 * @return the locale string in the format: language (<2 letter ISO code) _ country (<2 letter ISO code) (ex: en_US
	 */
	public String getLocaleLanguageWithCountry(Locale locale);
}
