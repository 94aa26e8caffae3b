/*
 * Serves per-user portal preferences as directory principal attributes. onInitialize fills
 * prefDefs from a definitions folder: each child of that folder is a category, and each child of a
 * category is one preference definition, keyed by its name in the portal system language. Reads
 * and writes of startPage, portalSkin and pageSize go to user mechanics. Other names are resolved
 * in order from global configured preferences, a per-principal preferences container that is
 * created with defaults on first access, and the definition's default value. prefDefs must be
 * built by onInitialize before any attribute method runs, and flushPreferencesCache rebuilds it on
 * the registered instance.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider.provider;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_xt_user_prefs_provider.User_prefs_providerThing;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

/**
 * PreferencesAttributeProvider (provider)
 * DirPrincipalAttributeProvider for portal preferences. Uses an initialization procedure
 * to lookup preference definitions. These definitions will contain enough information
 * to look up/change/manage attribute values for users.
 *
 */
public class PreferencesAttributeProvider extends DirPrincipalAttributeProvider {
  /**
   * Used only where a failure is logged instead of thrown: in getAttribute, which then returns
   * null, and in getAttributes, which keeps the defaults loaded so far.
   */
  private Logger logger = LoggingUtils.getLogger(
      this.getClass(), new String[] { "directory", "pap" });

  /**
   * Alias resolved through acquireURI in onInitialize to the folder whose children are the
   * preference categories.
   */
  public static final String ATTRS_DEFS_FOLDERS = "pap.user.prefs.defs.folder";
  /**
   * Alias resolved in flushPreferencesCache to the ID under which this provider is registered with
   * the directory system.
   */
  public static final String PROVIDER_ALIAS = "pap.user.prefs";

  /**
   * START_PAGE, PORTAL_SKIN and PAGE_SIZE are matched case-insensitively in getAttribute and
   * setAttribute and never go through prefDefs or the preferences container.
   */
  public final static String START_PAGE = "startPage";
  public final static String PORTAL_SKIN = "portalSkin";
  public final static String PAGE_SIZE = "pageSize";
  public final static String START_PAGE_LAYOUT = "startPageLayout";
  public final static String IMAGEMODELPREF = "imageModelPref";
  /**
   * getAttribute answers this name with the string "false" before it checks global or stored
   * values, although setAttribute still stores it when it has a definition.
   */
  public final static String LOAD_PAGES_ASYNC = "mws.loadPagesAsynchronously";

  /**
   * Reloads the preference definitions of the registered provider.
   */
  public static void flushPreferencesCache() throws PortalException {
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    IThingID papID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
        PreferencesAttributeProvider.PROVIDER_ALIAS);
    IPrincipalAttributeProvider pap = dirSystem.getPrincipalAttributeProvider(papID);
    // If the alias resolves to a provider of another class, the call does nothing.
    if (pap instanceof PreferencesAttributeProvider) {
      PreferencesAttributeProvider prefs = (PreferencesAttributeProvider) pap;
      // onInitialize swaps in a new map, so definitions that were removed from the folder are
      // dropped, not just added to.
      prefs.onInitialize();
    }
  }

  public PreferencesAttributeProvider(IThingID principalAttributeProviderID) {
    super(principalAttributeProviderID);
  }

  /**
   * Keeps only the two IDs, so each getter resolves its thing again on every call, reflects the
   * current stored data and may throw.
   */
  public static class PreferenceDefinition {
    IThingID objectID;
    IThingID categoryID;

    public PreferenceDefinition(IThingID categoryID, IThingID objectID) {
      this.categoryID = categoryID;
      this.objectID = objectID;
    }

    /**
     * The name in the portal system language is the key used in prefDefs and in each principal's
     * stored Properties.
     */
    public String getID() throws Exception {
      IThing thing = objectID.getThing();
      return thing.getName(PreferencesAttributeProvider.getLocaleLanguage(null));
    }

    /**
     * A null locale gives the default-language description. Otherwise the language-with-country
     * description is used, and the default is used when that one is empty.
     */
    public String getDisplayName(Locale locale) throws Exception {
      IThing thing = objectID.getThing();
      if (locale == null)
        return thing.getDescription(); // default language
      else {
        String description = thing
            .getDescription(PreferencesAttributeProvider.getLocaleLanguage(locale));
        if (StringTools.isEmpty(description))
          description = thing.getDescription();
        return description;
      }
    }

    public String getType() throws Exception {
      IThing thing = objectID.getThing();
      return (String) ObjectUtil.getPropertyValue(thing, "preferenceType");
    }

    public String getCategoryID() throws Exception {
      IThing thing = categoryID.getThing();
      return thing.getName(PreferencesAttributeProvider.getLocaleLanguage(null));
    }

    /**
     * Unlike getDisplayName, there is no fallback to the default description, so the result can be
     * null or empty.
     */
    public String getCategoryDisplayName(Locale locale) throws Exception {
      IThing thing = categoryID.getThing();
      return thing.getDescription(PreferencesAttributeProvider
          .getLocaleLanguage(locale));
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getChoices(Locale locale) throws Exception {
      Map<String, String> choices = new LinkedHashMap<String, String>();
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(objectID);
      IThingIDList children = cm.listChildren(objectID);
      for (int i = 0; i < children.size(); i++) {
        IThingID childID = children.getThingID(i);
        IThing child = childID.getThing();
        String name = child.getName(PreferencesAttributeProvider.getLocaleLanguage(null));
        String displayName = child
            .getDescription(PreferencesAttributeProvider.getLocaleLanguage(locale));
        if (displayName == null)
          displayName = child.getDescription(PreferencesAttributeProvider
              .getLocaleLanguage(null));
        choices.put(displayName, name);
      }
      return choices;
    }

    /**
     * Read from the definition's "defaultValue" property and may be null, which callers handle
     * separately.
     */
    public String getDefaultValue() throws Exception {
      IThing thing = objectID.getThing();
      return (String) ObjectUtil.getPropertyValue(thing, "defaultValue");
    }
  }

  /**
   * Stays null until onInitialize runs. Most attribute methods dereference it without a check.
   */
  Map<String, PreferenceDefinition> prefDefs = null;
  /**
   * Used both as the name of the per-principal container and as the xtype used to find and create
   * it.
   */
  protected final static String USER_PREFERENCES_XTYPE = "wm_xt_user_prefs_provider";

  @SuppressWarnings("unchecked")
  protected void onInitialize() throws PortalException {
    // The map is built before the categories are walked because loadPrefsCategory adds entries to
    // this field. If two categories define the same ID, the later category's definition replaces
    // the earlier one but keeps the first insertion position.
    prefDefs = new LinkedHashMap<String, PreferenceDefinition>();
    IThingID defsFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(PreferencesAttributeProvider.ATTRS_DEFS_FOLDERS);
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(defsFolderID);
    IThingIDList attrdefs = cm.listChildren(defsFolderID);
    for (int i = 0; i < attrdefs.size(); i++) {
      IThingID catID = attrdefs.getThingID(i);
      loadPrefsCategory(catID);
    }
  }

  @SuppressWarnings("unchecked")
  protected void loadPrefsCategory(IThingID catID) throws PortalException {
    try {
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(catID);
      IThingIDList attrdefs = cm.listChildren(catID);
      for (int i = 0; i < attrdefs.size(); i++) {
        IThingID defID = attrdefs.getThingID(i);
        PreferenceDefinition definition = new PreferenceDefinition(catID, defID);
        prefDefs.put(definition.getID(), definition);
      }
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  protected void onShutdown() {
  }

  /** @see IPrincipalAttributeProvider#getTypedAttribute(com.talrero.portal.system.IURI, String) */
  public TypedAttribute getTypedAttribute(IURI principalURI, String attrName)
      throws PortalException {
    try {
      // Each part of the result uses the user locale from the global provider, not the locale of
      // the principal being read.
      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
      Object value = getAttribute(principalURI, attrName);
      // A name without a definition fails here, because getAttributeTitle dereferences a null
      // definition. The error reaches the caller as PortalException, so built-in names work only
      // if they also have a definition.
      String title = this.getAttributeTitle(0, attrName, principalURI, gp
          .getUserLocale());
      PreferenceDefinition prefDef = prefDefs.get(attrName);
      Map<String, Object> extendedAttrInfo = new HashMap<String, Object>();
      extendedAttrInfo.put("choices", prefDef.getChoices(gp.getUserLocale()));
      extendedAttrInfo.put("defaultValue", prefDef.getDefaultValue());
      extendedAttrInfo.put("type", prefDef.getType());
      extendedAttrInfo.put("id", prefDef.getID());
      extendedAttrInfo.put("displayName", prefDef.getDisplayName(gp
          .getUserLocale()));
      extendedAttrInfo.put("categoryID", prefDef.getCategoryID());
      extendedAttrInfo.put("categoryDisplayName", prefDef
          .getCategoryDisplayName(gp.getUserLocale()));
      // The declared type is always "string", even for pageSize, whose value getAttribute returns
      // as an Integer.
      TypedAttribute ta = new TypedAttribute(attrName, title, "string",
          value, extendedAttrInfo);
      return ta;
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /** @see IPrincipalAttributeProvider#getTypedAttributes(com.talrero.portal.system.IURI) */
  public Map<String, TypedAttribute> getTypedAttributes(IURI principalURI) throws PortalException {
    try {
      Map<String, TypedAttribute> result = new LinkedHashMap<String, TypedAttribute>();
      // Only defined names appear, in load order. One failing attribute aborts the whole map.
      Iterator<Map.Entry<String, PreferenceDefinition>> it = prefDefs.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, PreferenceDefinition> entry = it.next();
        String name = entry.getKey();
        TypedAttribute ta = getTypedAttribute(principalURI, name);
        result.put(name, ta);
      }
      return result;
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /** @see IPrincipalAttributeProvider#getAttributeTitle(int, String, com.talrero.portal.system.IURI, java.util.Locale) */
  public String getAttributeTitle(int principalType, String attributeName, IURI principalURI,
      Locale currentLocale) throws PortalException {
    try {
      // principalType and principalURI are ignored, and the title depends only on the definition
      // and the locale.
      PreferenceDefinition prefDef = prefDefs.get(attributeName);
      return prefDef.getDisplayName(currentLocale);
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /**
   * Gets the internal container id for the preferences assigned to a principal.
   * It's possible that the container doesn't exist in the database yet, in which
   * case it is created and filled with the default preference values. Null is
   * returned if the principal is not initialized.
   *
   * @param principalURI
   *          An identifier for the principal.
   * @return The object id for the preferences container or null.
   */
  public IThingID getInternalStorageForPrincipal(IURI principalURI)
      throws PortalException {
    IThingID retThingID = null;
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
    // A null return means "no storage" to callers: getAttribute and getAttributes read empty
    // Properties, and setAttribute skips the write.
    if (!dirPrincipal.isInitialized())
      return null;

    // lookup the folder assigned to this principal where we store our tuples.
    IThingID containerID = dirPrincipal.getDirectoryPrincipalID();
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    // The container mechanics are looked up by the type name "folder", not by the principal's ID.
    IContainerMechanics containerMechanics = (IContainerMechanics) mm
        .getMechanics("folder");
    // The container is found by xtype under the principal's directory entry. Defaults are seeded
    // only when it is created, so definitions added later are never written into existing
    // containers and are covered by getAttribute's fallback to the definition default instead.
    retThingID = containerMechanics.getPrimaryChild(containerID,
        USER_PREFERENCES_XTYPE);
    if (retThingID == null) {
      // create the container for the attribute tuples.
      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put("name", USER_PREFERENCES_XTYPE);
      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
      IThingID currentUserThingID = dirPrincipal.getDirectoryPrincipalID();
      // The numeric xtype ID is resolved through the meta context of the principal's ID.
      int userProfileXType = containerID.getMetaContext().getXTypeService().getXTypeID(USER_PREFERENCES_XTYPE);
      // The principal's own directory ID is passed both as the parent and as the second argument,
      // and the object is created in the portal system locale.
      IThingID newThingID = containerMechanics.createChild(containerID, currentUserThingID, userProfileXType, properties,
          gp.getPortalSystemLocale());

      // initialize the user's preferences with default values
      Properties preferences = new Properties();
      Iterator<PreferenceDefinition> it = prefDefs.values().iterator();
      try {
        while (it.hasNext()) {
          PreferenceDefinition prefDef = it.next();
          // Properties rejects null values, so a definition with no default value is skipped.
          String defaultValue = prefDef.getDefaultValue();
          // For example, if one definition has default "10" and another has none, only the first
          // gets a stored entry, so getAttribute later falls through to the global value or the
          // definition default for the second.
          if (defaultValue != null)
            preferences.setProperty(prefDef.getID(), defaultValue);
        }
      } catch (Exception e) {
        throw new PortalException(e);
      }

      // Get our type...
      User_prefs_providerThing userPrefsThing = (User_prefs_providerThing) newThingID.getThing();
      userPrefsThing.setPreferences(preferences);
      retThingID = newThingID;
    }
    return retThingID;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getAttribute(IURI principalURI, String attrName) throws PortalException {
    IUserMechanics userMechanics = getUserMechanics();
    IThingID userID = userMechanics.getPrincipalThingID(principalURI);
    if (PreferencesAttributeProvider.START_PAGE.equalsIgnoreCase(attrName)) {
      return userMechanics.getUserStartPage(userID);
    } else if (PreferencesAttributeProvider.PORTAL_SKIN.equalsIgnoreCase(attrName)) {
      return userMechanics.getUserSkin(userID);
    } else if (PreferencesAttributeProvider.PAGE_SIZE.equalsIgnoreCase(attrName)) {
      // Returned as an Integer, while every other name gives a String or null.
      return new Integer(userMechanics.getPageSize(userID));
    } else {
      try {
    	if (PreferencesAttributeProvider.LOAD_PAGES_ASYNC.equalsIgnoreCase(attrName)) {
        	return Boolean.FALSE.toString();
        }

        // The value is trimmed. It is null when no configuration was loaded or the key is absent.
        String globalUserPreference = UserPreferences.getUserPreference(attrName);
        // isOverride is true unless the configured "override" value is "false" in any letter case.
        if (!StringTools.isEmpty(globalUserPreference) && UserPreferences.isOverride()) {
    	  return globalUserPreference;
    	}

        // get preferences from the directory
        IThingID prefsObjectID = this.getInternalStorageForPrincipal(principalURI);
        // An uninitialized principal reads as empty Properties, so lookup falls through to the
        // global value and then to the default.
        Properties preferences = (prefsObjectID != null) ? ((User_prefs_providerThing) prefsObjectID.getThing()).getPreferences() : new Properties();

        // containsKey is used, so a stored empty string, which setAttribute writes for a null
        // value, is returned and hides both the global value and the definition default.
        if (preferences.containsKey(attrName)) {
          return preferences.getProperty(attrName);
        }

        // With override off, the global value acts as a default for users who have nothing stored.
        if (!StringTools.isEmpty(globalUserPreference)) {
          return globalUserPreference;
        }

        // Stored values for undefined names were already returned above. Only names that are
        // neither stored nor defined end up here.
        if (!prefDefs.containsKey(attrName)) {
          return null;
        }

        PreferenceDefinition prefDef = prefDefs.get(attrName);
        return prefDef.getDefaultValue();
      } catch (Exception e) {
        // Failures here are logged and turned into null, not thrown as they are in the other
        // getters.
        logger.warn(e.getMessage(), e);
        return null;
      }
    }
  }

  @SuppressWarnings("unchecked")
  public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException {
    // Only principal type 0 has attributes, listed in definition load order.
    if (principalType == 0) {
      return new ArrayList<String>(prefDefs.keySet());
    } else {
      return Collections.<String>emptyList();
    }
  }

  @SuppressWarnings("unchecked")
  public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale locale)
      throws PortalException {
    try {
      if (principalType == 0) {
        // Titles line up by position with getAttributeNames because both iterate the same ordered
        // map. One failing title aborts the whole list.
        Iterator<PreferenceDefinition> it = prefDefs.values().iterator();
        List<String> result = new ArrayList<String>(prefDefs.size());
        while (it.hasNext()) {
          PreferenceDefinition prefDef = it.next();
          result.add(prefDef.getDisplayName(locale));
        }
        return result;
      } else {
        return Collections.<String>emptyList();
      }
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /** @see IPrincipalAttributeProvider#getAttributes(com.talrero.portal.system.IURI) */
  public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
    // Unlike getAttribute, this method does not consult the global configured preferences or the
    // rule for LOAD_PAGES_ASYNC.
    IThingID prefsObjectID = this.getInternalStorageForPrincipal(principalURI);
    Properties preferences = (prefsObjectID != null) ? ((User_prefs_providerThing) prefsObjectID.getThing()).getPreferences() : new Properties();
    // A HashMap, so the order of entries is not kept.
    HashMap<String, Object> result = new HashMap<String, Object>(prefDefs.size());
    try {
      // load defaults
      Iterator<PreferenceDefinition> pit = prefDefs.values().iterator();
      while (pit.hasNext()) {
        PreferenceDefinition prefDef = pit.next();
        result.put(prefDef.getID(), prefDef.getDefaultValue());
      }
    } catch (Exception e) {
      // A failure keeps the defaults loaded before it, and stored values are still applied below.
      logger.warn(e.getMessage(), e);
    }

    // load user's preferences
    Iterator<Object> it = preferences.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      result.put((String) key, preferences.getProperty(key.toString()));
    }

    // The built-ins are written last, so they replace any stored entries with exactly these names.
    result.put(PreferencesAttributeProvider.START_PAGE, this.getAttribute(principalURI, PreferencesAttributeProvider.START_PAGE));
    result.put(PreferencesAttributeProvider.PORTAL_SKIN, this.getAttribute(principalURI, PreferencesAttributeProvider.PORTAL_SKIN));
    result.put(PreferencesAttributeProvider.PAGE_SIZE, this.getAttribute(principalURI, PreferencesAttributeProvider.PAGE_SIZE));
    return result;
  }

  public void setAttribute(IURI principalURI, String attrName, Object value) throws PortalException {
    IUserMechanics userMechanics = getUserMechanics();
    IThingID userID = userMechanics.getPrincipalThingID(principalURI);
    // Example: setAttribute(uri, "PAGESIZE", "25") matches PAGE_SIZE regardless of case and stores
    // 25 through user mechanics.
    if (PreferencesAttributeProvider.START_PAGE.equalsIgnoreCase(attrName)) {
      // A null value becomes a null ID, which is passed on to setUserStartPage.
      IThingID startPageID = getThingIDFromAttrValue(value);
      userMechanics.setUserStartPage(userID, startPageID);
      return;
    }
    if (PreferencesAttributeProvider.PORTAL_SKIN.equalsIgnoreCase(attrName)) {
      IThingID skinID = getThingIDFromAttrValue(value);
      userMechanics.setUserSkin(userID, skinID);
      return;
    }
    if (PreferencesAttributeProvider.PAGE_SIZE.equalsIgnoreCase(attrName)) {
      // A null value throws NullPointerException and a non-numeric string throws
      // NumberFormatException.
      userMechanics.setPageSize(userID, getIntFromAttrValue(value));
      return;
    }
    // This lookup is exact-case, unlike the built-in names. Undefined names, like principals
    // without storage, are ignored without an error.
    if (prefDefs.containsKey(attrName)) {
      IThingID prefsObjectID = this.getInternalStorageForPrincipal(principalURI);
      if (prefsObjectID != null) {
        User_prefs_providerThing userPrefsThing = (User_prefs_providerThing) prefsObjectID.getThing();
        Properties preferences = userPrefsThing.getPreferences();
        // Null is stored as an empty string because Properties rejects null. getAttribute then
        // returns that empty string.
        preferences.setProperty(attrName, value != null ? value.toString() : "");
        userPrefsThing.setPreferences(preferences);
      }
    }
  }

  private IUserMechanics getUserMechanics() throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    // The mechanics are looked up by the type name "user".
    return (IUserMechanics) mm.getMechanics("user");
  }

  private IThingID getThingIDFromAttrValue(Object attrValue) throws PortalException {
    if (attrValue == null)
      return null;
    if (attrValue instanceof IThingID)
      return (IThingID) attrValue;
    // Any other value is converted to a string and resolved as a URI. A result that is not an
    // IThingID fails the cast with ClassCastException.
    return (IThingID) PortalSystem.getPortalSystem().acquireURI(attrValue.toString());
  }

  private int getIntFromAttrValue(Object attrValue) {
    if (attrValue instanceof java.lang.Integer) {
      return ((Integer) attrValue).intValue();
    } else {
      // Non-Integer values are parsed from toString, so "25" and Long 25 both give 25.
      return Integer.parseInt(attrValue.toString());
    }
  }

  protected static String getLocaleLanguage(Locale locale) {
    String localeWithRegion = null;
    IGlobalProvider gp = PortalSystem
        .getComponentProvider(IGlobalProvider.class);
    // A null locale means the portal system locale reduced to its language only. A non-null locale
    // is formatted with its country by the global provider.
    if (locale == null) {
      locale = gp.getPortalSystemLocale();
      localeWithRegion = locale.getLanguage();
    } else {
      localeWithRegion = gp.getLocaleLanguageWithCountry(locale);
    }

    return localeWithRegion;
  }

  protected Object lookupSerlvetContextInitParam(String key, Object defaultValue) {
    // This needs a current request with a session. The result is the init parameter as a String,
    // or defaultValue when the parameter is not set.
    ServletContext servletContext = PortalServlet.getCurrentRequest().getSession().getServletContext();
    String result = servletContext.getInitParameter(key);
    if (result == null)
      return defaultValue;
    return result;
  }
}
