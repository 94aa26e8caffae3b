package com.talrero.portal.portlet.wm_commonsearchbar;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.IActiveSearchFormStateListener;
import com.talrero.common.search.ISearchContext;
import com.talrero.common.search.form.IRefineableFieldGroupInfo;
import com.talrero.common.search.form.IRefineableFieldInfo;
import com.talrero.common.search.form.impl.ActiveSearchFormState;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commonsearchbar extends JspPortletBean
{

  private static final long serialVersionUID = 1L;

  private Logger logger = LoggerFactory.getLogger(getClass());

  public static final String PROPERTY_CANREFINESEARCH = "canRefineSearch";
  public static final String PROPERTY_SEARCHCONTEXTPORTLET = "searchContextPortlet";

  // Cache loaded portlet to reduce lookup cost
  private ISearchContext searchContext = null;

  // Invocation ID generator to create semi-unique IDs
  private SecureRandom fInvocationIDGenerator = new SecureRandom();

  public static final String PROPERTY_REFININGSEARCH = "refiningSearch";
  public static final String PROPERTY_FILTER_NAMES = "filter_names";
  public static final String PROPERTY_FILTER_OPERATORS = "filter_operators";
  public static final String PROPERTY_FILTER_VALUES = "filter_values";
  public static final String PROPERTY_DELETEFILTERROWINDEX = "deleteFilterRowIndex";
  public static final String PROPERTY_SAVESEARCHSTATE = "saveSearchState";
  public static final String PROPERTY_SAVESEARCHNAME = "saveSearchName";
  public static final String PROPERTY_SAVEDSEARCHESMAP = "savedSearchMap";
  public static final String PROPERTY_DETAILSVISIBLE = "detailsVisible";
  public static final String PROPERTY_CURRENTSAVEDSEARCHNAME = "currentSavedSearchName";
  public static final String PROPERTY_KEYWORDS = "keywords";
  public static final String PROPERTY_USEORCONDITION = "useOrCondition";
  public static final String PROPERTY_LASTSEARCHSTATE = "lastSearchState";
  public static final String PROPERTY_SHOWADVANCEDOPTIONS = "showAdvancedOptions";
  public static final String PROPERTY_SHOWSAVESEARCHOPTIONS = "showSaveSearchOptions";
  public static final String PROPERTY_SHOWSIMPLESEARCHOPTIONS = "showSimpleSearchOptions";
  public static final String PROPERTY_SHOWORCONDITIONCHECKBOX = "showOrConditionCheckbox";
  public static final String PROPERTY_SHOWKEYWORDSEARCHFIELD = "showKeywordSearchField";
  public static final String PROPERTY_SINGLEKEYWORDSEARCH = "singleKeywordSearch";
  public static final String PROPERTY_SHOWCLEARBUTTON = "showClearButton";
  public static final String PROPERTY_SHOWOPTIONSTAB = "showOptionsTab";
  public static final String PROPERTY_INITIALSEARCHTAB = "initialSearchTab";
  public static final String PROPERTY_RUNSEARCHONDISPLAY = "runSearchOnDisplay";
  public static final String PROPERTY_INITIALSELECTEDSAVEDSEARCH = "initialSelectedSavedSearch";
  public static final String PROPERTY_MAXRESULTS = "maxResults";
  public static final String PROPERTY_SHOWMAXRESULTSFIELD = "showMaxResultsField";
  public static final String PROPERTY_NOMAXRESULTS = "noMaxResults";
  public static final String PROPERTY_DEFAULTRUNSEARCHONDISPLAY = "defaultRunSearchOnDisplay";
  public static final String PROPERTY_MAXRESULTSFIELDMAXIMUMVALUE = "maxResultsFieldMaximumValue";

  /**
   * Release resources used by this portlet.
   */
  public void release()
  {

    super.release();
    this.searchContext = null;

  }

  /**
   * This method is hooked at point where the portlet content is generated.
   */
  protected Reader generateContent() throws IOException, PortalException
  {

    IPortletControllerBean controllerBean = getControllerBean();

    // If the user has just updated the search options, apply them for display now.
    // doUpdateUserSearchOptions() flags this with a controller bean property.
    if (Boolean.TRUE.equals(controllerBean.getProperty("needsUserOptionsApplied")))
    {
      String initialSearchTab = getInitialSearchTab();
      if (StringTools.isEmpty(initialSearchTab))
      {
        // Test for needing to move to the next tab in the chain
        if (!getShowSimpleSearchOptions())
        {
          if (getShowAdvancedOptions())
          {
            controllerBean.setLayout("advancedSearch");
          }
          else if (getShowSaveSearchOptions())
          {
            controllerBean.setLayout("savedSearches");
          }
          else
          {
            controllerBean.setLayout("noVisibleLayouts");
          }
        }
      }
      else
      {
        List<?> segmentList = StringTools.getDelimitedList(initialSearchTab, "/");

        // The first "/"-separated segment is the layout name; a value like "simpleSearch/refined"
        // or "savedSearches/details" also switches on refining or the details view through its
        // second segment. Only exactly two segments are inspected; any further segments are
        // ignored.
        controllerBean.setLayout((String) segmentList.get(0));
        if (segmentList.size() == 2)
        {
          if ("refined".equals(segmentList.get(1)))
          {
            setServerSideProperty(PROPERTY_REFININGSEARCH, "true");
          }
          else if ("details".equals(segmentList.get(1)))
          {
            setServerSideProperty(PROPERTY_DETAILSVISIBLE, "true");
          }
        }
      }

      String state = null;

      // If there is an "initial selected saved search", prefill from that search's
      // configuration. Otherwise, assume the user wants to run the search they just
      // saw pre-filled.
      String savedSearchName = getInitialSelectedSavedSearch();
      if (!StringTools.isEmpty(savedSearchName))
      {
        // If the named search is not in the map, state is null and the loop below applies nothing,
        // assuming stringToMap yields an empty map for null.
        Map<String, String> savedSearchesMap = ListTools.stringToMap(getSavedSearchesMap());
        state = savedSearchesMap.get(savedSearchName);

        Map<String, String> stateMap = ListTools.stringToMap(state);

        // Apply the saved search's values, except for max results
        Iterator<Map.Entry<String, String>> it = stateMap.entrySet().iterator();
        while (it.hasNext())
        {
          Map.Entry<String, String> entry = it.next();

          // Max results is skipped here because the block below decides on its own whether the
          // current field value or none is used.
          if (PROPERTY_MAXRESULTS.equals(entry.getKey()))
          {
            continue;
          }

          setServerSideProperty(entry.getKey(), entry.getValue());

        }

        // Server-side only properties, no real side effects in the search state
        setServerSideProperty(PROPERTY_DETAILSVISIBLE, String.valueOf(getDetailsVisible()));
        setServerSideProperty(PROPERTY_CURRENTSAVEDSEARCHNAME, savedSearchName);
        // The state is only rewritten and stored as the last search state when the search runs on
        // display and the saved search has values; otherwise the form is just prefilled.
        if (calcRunSearchOnDisplay() && stateMap != null && !stateMap.isEmpty())
        {
          if (getShowMaxResultsField() && !getNoMaxResults())
          {
            // Adjust the state map to use the "current value" before running
            // the search.
            stateMap.put("maxResults", getMaxResults());
          }
          else
          {
            // We may have a value in the state map, but since either we are doing no
            // max results, or the user isn't allowed to change the max results,
            // remove the value to prevent any unexpected behavior.
            stateMap.remove("maxResults");
          }

          state = ListTools.mapToString(stateMap);
          setServerSideProperty(PROPERTY_LASTSEARCHSTATE, state);
        }
      }
      else if (calcRunSearchOnDisplay())
      {
        // Now, store this to be the last search state.
        boolean useAdvanced = !getShowSimpleSearchOptions();
        // Advanced mode always includes refine fields, because the advanced tab shows them whether
        // or not refining is switched on.
        boolean useRefined = useAdvanced || getRefiningSearch();
        setServerSideProperty(PROPERTY_LASTSEARCHSTATE,
              getStateForSavedSearch(useRefined, useAdvanced, true));
      }

      // The flag is cleared so the options are applied only on the first render after
      // doUpdateUserSearchOptions(), and later renders keep what the user changes.
      controllerBean.setProperty("needsUserOptionsApplied", null);
    }

    return super.generateContent();
  }

  public boolean calcRunSearchOnDisplay() throws PortalException
  {
    // An empty or missing user value means "no preference", so the admin default applies. Any
    // value other than exactly "true" counts as false.
    String userPref = getPropertyAsString(PROPERTY_RUNSEARCHONDISPLAY, null);
    if (StringTools.isEmpty(userPref))
    {
      // User has not specified any preference. Apply the default that the admin has
      // set.
      return getDefaultRunSearchOnDisplay();
    }

    return "true".equals(userPref);
  }

  /**
   * Sets the property to the given value and also stores it on the controller bean wrapped in a
   * ServerSideStringHolder whose toString() returns the value. These holders are removed again by
   * clearServerSideStringHolders().
   * 
   * @param propName
   *          The property name to make server-only.
   * @param propValue
   *          The value to be set.
   */
  protected void setServerSideProperty(String propName, String propValue) throws PortalException
  {
    // Update the property
    setProperty(propName, propValue);

    // and make server only
    getControllerBean().setProperty(propName, new ServerSideStringHolder(propValue));
  }

  protected void clearServerSideStringHolders() throws PortalException
  {
    // Only values wrapped by setServerSideProperty() are removed, so other controller bean
    // properties survive.
    Iterator<?> it = getControllerBean().getProperties().entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
      if (entry.getValue() instanceof ServerSideStringHolder)
      {
        // This sets the property to null while iterating over the same property map; it only works
        // if getProperties() returns a copy or a map that allows this change.
        getControllerBean().setProperty((String) entry.getKey(), null);
      }
    }
  }

  /**
   * Informs the active ISearchContext provider of state changes
   * 
   * @throws PortalException
   */
  @SuppressWarnings("unchecked")
  public void notifyActiveSearchFormStateListener() throws PortalException
  {

    ISearchContext searchContext = getSearchContext();
    if (searchContext instanceof IActiveSearchFormStateListener)
    {
      // Create an active search form state object and populate
      Map<String, Object> formStateMap = new HashMap<String, Object>();

      // Populate form state
      formStateMap.put(PROPERTY_KEYWORDS, getKeywords());

      // Populate refinement
      Map<String, Object> refineMap = MapUtils.getSubMapForPrefixedKeys("refine_", getProperties(), false);
      formStateMap.putAll(refineMap);

      // Populate filters
      formStateMap.put(PROPERTY_FILTER_NAMES, getFilter_names());
      formStateMap.put(PROPERTY_FILTER_OPERATORS, getFilter_operators());
      formStateMap.put(PROPERTY_FILTER_VALUES, getFilter_values());
      formStateMap.put(PROPERTY_USEORCONDITION, getUseOrCondition());

      ((IActiveSearchFormStateListener) searchContext).activeSearchFormStateChange(new ActiveSearchFormState(
            formStateMap));
    }
  }

  /**
   * Event handler to save a search under a new name.
   */
  public void doSaveSearch() throws PortalException
  {
    _addOrUpdateSavedSearch(false);

    // Close, and don't refresh anything.
    IPortletURL renderURL = createRenderUrl();

    renderURL.setBaseURL(getPresentationData().getRequestedServerURL()
          + getPresentationData().getContextPath() + "/ui/app/close.html?closeKey=noRedirect");

    getControllerBean().setReturnUrl(renderURL.toString());
  }

  protected void _addOrUpdateSavedSearch(boolean allowOverwrite) throws PortalException
  {
    validateProperty(PROPERTY_SAVESEARCHNAME);

    Map<String, String> savedSearchesMap = new HashMap<String, String>(
          ListTools.stringToMap(getSavedSearchesMap()));

    // The name is trimmed both for the duplicate check and for the key below, so " a" and "a"
    // count as the same search. With a null save name trim() throws, so validateProperty() has to
    // reject an empty name first.
    if (!allowOverwrite && savedSearchesMap.containsKey((getSaveSearchName().trim())))
    {
      // Duplicate name.
      PortalException e =
            new PortalException(getPortletInfo().getResourceBundleClass(),
                  "POP.012.0004.wm_commonsearchbar", null);
      // Marked as expected, so the duplicate name is reported to the user as a normal error rather
      // than as a failure.
      e.setExpected(true);
      throw e;
    }

    savedSearchesMap.put(getSaveSearchName().trim(), getSaveSearchState());
    setSavedSearchesMap(ListTools.mapToString(savedSearchesMap));
    persistSavedSearches();
  }

  /**
   * Event handler to add a search filter row in advanced mode.
   */
  public void doAddFilterRow() throws PortalException
  {
    List<String> filterNames = new ArrayList<String>(ListTools.stringToList(getFilter_names()));
    // An empty list still stands for one visible blank row, so a blank entry is added first;
    // adding a row to an empty form therefore yields two blank rows.
    if (filterNames.size() == 0)
    {
      filterNames.add("");
    }
    filterNames.add("");

    List<String> filterOperators =
          new ArrayList<String>(ListTools.stringToList(getFilter_operators()));
    if (filterOperators.size() == 0)
    {
      filterOperators.add("");
    }
    filterOperators.add("");

    List<String> filterValues = new ArrayList<String>(ListTools.stringToList(getFilter_values()));
    if (filterValues.size() == 0)
    {
      filterValues.add("");
    }
    filterValues.add("");

    IPortletURL portletUrl = createRenderUrl();

    portletUrl.setParameter(PROPERTY_FILTER_NAMES,
          filterNames.toArray(new String[filterNames.size()]));
    portletUrl.setParameter(PROPERTY_FILTER_OPERATORS,
          filterOperators.toArray(new String[filterOperators.size()]));
    portletUrl.setParameter(PROPERTY_FILTER_VALUES,
          filterValues.toArray(new String[filterValues.size()]));

    getControllerBean().setReturnUrl(portletUrl.toString());
  }

  /**
   * Event handler to delete a search filter row.
   */
  public void doDeleteFilterRow() throws PortalException
  {
    int index = getDeleteFilterRowIndex();

    List<String> filterNames = new ArrayList<String>(ListTools.stringToList(getFilter_names()));
    // The same index is removed from all three lists, so they have to be the same length and
    // aligned row by row. The default index of -1, or an index past the end, throws
    // IndexOutOfBoundsException.
    filterNames.remove(index);

    List<String> filterOperators =
          new ArrayList<String>(ListTools.stringToList(getFilter_operators()));
    filterOperators.remove(index);

    List<String> filterValues = new ArrayList<String>(ListTools.stringToList(getFilter_values()));
    filterValues.remove(index);

    IPortletURL portletUrl = createRenderUrl();

    portletUrl.setParameter(PROPERTY_FILTER_NAMES,
          filterNames.toArray(new String[filterNames.size()]));
    portletUrl.setParameter(PROPERTY_FILTER_OPERATORS,
          filterOperators.toArray(new String[filterOperators.size()]));
    portletUrl.setParameter(PROPERTY_FILTER_VALUES,
          filterValues.toArray(new String[filterValues.size()]));

    getControllerBean().setReturnUrl(portletUrl.toString());
  }

  /**
   * Event handler to prepare a popup URL that renders this portlet in a blank shell.
   */
  public void doPreparePopupURL() throws PortalException
  {
    IPortletURL renderURL = createRenderUrl();
    IPortletURL baseURL = renderURL.addPortletURL(new URI(""));
    baseURL.setParameter("shell", "shell.blank");

    renderURL.setBaseURL(getPresentationData().getRequestedServerURL()
          + getPresentationData().getContextPath() + getPortletThingID());

    getControllerBean().setReturnUrl(renderURL.toString());
  }

  /**
   * Event handler to delete a "saved search".
   */
  public void doDeleteSavedSearch() throws PortalException
  {
    Map<String, String> savedSearchesMap = new HashMap<String, String>(
          ListTools.stringToMap(getSavedSearchesMap()));
    // Removing a name that is not in the map, or a null name, leaves the map unchanged, but it is
    // still written back and persisted.
    savedSearchesMap.remove(getCurrentSavedSearchName());

    setSavedSearchesMap(ListTools.mapToString(savedSearchesMap));
    persistSavedSearches();

    // Stay on the manage saved searches page
    doLoadSavedSearch();
  }

  /**
   * Event handler to load a "saved search"
   */
  public void doLoadSavedSearch() throws PortalException
  {

    Map<String, String> savedSearchesMap = ListTools.stringToMap(getSavedSearchesMap());

    IPortletURL url = createRenderUrl();

    // Load the selected search
    if (!savedSearchesMap.isEmpty())
    {

      // All parameters are cleared so nothing from the previous search leaks into the loaded one;
      // only the saved state and the few values set below are carried over.
      url.clearParameters();

      String state = null;

      // 1. Look by property value. The selection list might be refreshed -- especially for
      // thin clients. The property will be the current selection that stays selected.
      String savedSearchName = getCurrentSavedSearchName();
      // The selection is resolved in three steps, each used only when the step before finds no
      // match in the map: the current property, then the configured initial search, then the
      // alphabetically first name.
      if (StringTools.isEmpty(savedSearchName) || !savedSearchesMap.containsKey(savedSearchName))
      {
        // 2. If no match, consult the initial value, if there is one...
        String userSpecifiedSavedSearch = getInitialSelectedSavedSearch();
        if (savedSearchesMap.containsKey(userSpecifiedSavedSearch))
        {
          savedSearchName = userSpecifiedSavedSearch;
        }
        else
        {
          // 3. Otherwise fall back to the first one in the list.
          SortedSet<String> sorted = new TreeSet<String>(savedSearchesMap.keySet());
          savedSearchName = sorted.first();
        }
      }

      state = savedSearchesMap.get(savedSearchName);

      Map<String, String> stateMap = ListTools.stringToMap(state);

      url.setParameters(stateMap);

      // And update the current saved search name & details visible states
      url.setParameter(PROPERTY_DETAILSVISIBLE, String.valueOf(getDetailsVisible()));
      url.setParameter(PROPERTY_CURRENTSAVEDSEARCHNAME, savedSearchName);

      String lastSearchState = getLastSearchState();
      if (lastSearchState != null)
      {
        url.setParameter(PROPERTY_LASTSEARCHSTATE, lastSearchState);
      }
    }

    getControllerBean().setReturnUrl(url.toString());
  }

  protected void persistSavedSearches() throws PortalException
  {
    IContext context = getPortletContext();
    ITraits oldTraits = context.getTraits();

    // The system traits are only for the property update; finally puts the caller's traits back
    // even when the command fails.
    try
    {
      // Elevate against a system trait to perform the processing
      context.setTraits(Traits.ACCESS_FREE_TRAITS);

      ICommandManager commandManager =
            PortalSystem.getComponentProvider(ICommandManager.class);

      UpdateProperties command =
            (UpdateProperties) commandManager.getCommand(getPortletContext(),
                  "updateProperties", getURI());

      Map<String, Object> propMap = new HashMap<String, Object>();

      // Only the saved searches map is written; all other properties are left as stored.
      propMap.put(PROPERTY_SAVEDSEARCHESMAP, getSavedSearchesMap());

      command.updateProperties(getPortletContext(), getURI(), propMap);

    }
    finally
    {
      context.setTraits(oldTraits);
    }
  }

  /**
   * Event handler to launch the advanced search view.
   */
  public void doAdvancedSearch() throws PortalException
  {

    IPortletURL url = createCleanSearchUrl();
    url.setParameter(PROPERTY_LASTSEARCHSTATE, getStateForSavedSearch(true, true, true));
    getControllerBean().setReturnUrl(url.toString());

  }

  /**
   * Event handler to search saved search (with or without modifications).
   */
  public void doSearchSaved() throws PortalException
  {

    IPortletURL url = createCleanSearchUrl();

    url.setParameter(PROPERTY_LASTSEARCHSTATE,
          getStateForSavedSearch(/* refine */true, /* advanced */getShowAdvancedOptions(), true));

    getControllerBean().setReturnUrl(url.toString());

  }

  /**
   * Event handler to search
   */
  public void doSearch() throws PortalException
  {

    IPortletURL url = createCleanSearchUrl();

    url.setParameter(PROPERTY_LASTSEARCHSTATE,
          getStateForSavedSearch(getRefiningSearch(), false, true));

    getControllerBean().setReturnUrl(url.toString());

  }

  /**
   * Create a render URL with the paging, sorting and selection parameters of the search context
   * portlet removed.
   * 
   * @return the cleaned URL
   */
  @SuppressWarnings("deprecation")
  protected IPortletURL createCleanSearchUrl() throws PortalException
  {
    IPortletURL url = createRenderUrl();

    IPortletURL searchContextPortlet =
          url.addPortletURL(PortalSystem.getPortalSystem().acquireURI(getSearchContextPortlet()));

    // Paging, sorting and selection of the previous results are dropped, so a new search starts on
    // the first page with nothing selected.
    searchContextPortlet.removeParameter("start");
    searchContextPortlet.removeParameter("pageSize");
    searchContextPortlet.removeParameter("order");
    searchContextPortlet.removeParameter("sort");
    searchContextPortlet.removeParameter("selectedRows");

    return url;
  }

  public void doShowSavedSearches() throws PortalException
  {

    IPortletURL url = createRenderUrl();
    // Get rid of current state first. This means all properties -- not just those specific
    // to the search portlet.
    url.clearParameters();
    url.setPortletLayout("savedSearches");

    url.setParameter(PROPERTY_LASTSEARCHSTATE, getLastSearchState());

    getControllerBean().setReturnUrl(url.toString());

  }

  public String getStateForSavedSearch(boolean refine, boolean advanced, boolean randomId)
        throws PortalException
  {
    Map<String, Object> propertyMap = getStateMapForSavedSearch(refine, advanced);

    // Max results is only kept when the user may edit it and a limit is in force. Otherwise it is
    // removed, so no stale value from the state reaches the search.
    if (getShowMaxResultsField() && !getNoMaxResults())
    {
      propertyMap.put(PROPERTY_MAXRESULTS, getMaxResults());
    }
    else
    {
      // We may have a value in the state map, but since either we are doing no max results, or
      // the user isn't allowed to change the max results, remove the value to prevent any
      // unexpected behavior.
      propertyMap.remove(PROPERTY_MAXRESULTS);
    }

    // The ID makes each run produce a different state string, so two otherwise identical searches
    // are still told apart.
    if (randomId)
    {
      // Insert an invocation ID, so that two otherwise identical requests can still be
      // told apart
      fInvocationIDGenerator.setSeed(System.currentTimeMillis());
      propertyMap.put("id", String.valueOf(fInvocationIDGenerator.nextInt(Integer.MAX_VALUE)));
    }

    return ListTools.mapToString(propertyMap);
  }

  public String getStateForSaveSearchForm() throws PortalException
  {
    boolean refine = getRefiningSearch();
    boolean advanced = true;

    // The form is built from the tab the user came from: the simple tab saves without advanced
    // filters, the advanced tab always includes refine fields, and the saved searches tab follows
    // the advanced-options setting.
    if ("simpleSearch".equals(getControllerBean().getPrevLayout()))
    {
      advanced = false;
    }
    else if ("advancedSearch".equals(getControllerBean().getPrevLayout()))
    {
      refine = true;
    }
    else if ("savedSearches".equals(getControllerBean().getPrevLayout()))
    {
      advanced = getShowAdvancedOptions();
      refine = true;
    }

    return getStateForSavedSearch(refine, advanced, false);

  }

  @SuppressWarnings("unchecked")
  protected Map<String, Object> getStateMapForSavedSearch(boolean refine, boolean advanced)
        throws PortalException
  {
    // The listener is told about the current form values before the state is built from them.
    notifyActiveSearchFormStateListener();

    Map<String, Object> propertyMap = new HashMap<String, Object>();
    String fieldName;
    String value;

    propertyMap.put(PROPERTY_KEYWORDS, getKeywords());

    if (refine)
    {
      IRefineableFieldInfo[] refineFields = null;
      if (advanced)
      {
        refineFields = getSearchContext().getAdvancedRefineableFields();
      }
      else
      {
        refineFields = getSearchContext().getRefineableFields();
      }
      if (refineFields != null)
      {
        for (int f = 0; f < refineFields.length; f++)
        {
          // Null entries in the field list are logged and skipped so that one bad entry does not
          // break the whole state.
          if (refineFields[f] == null)
          {
            logger.warn("Commonsearchbar.getStateMapForSavedSearch: "
                  + "Refine field #" + f + " was null");
            continue;
          }
          fieldName = refineFields[f].getFieldName();
          value = getPropertyAsString("refine_" + fieldName);

          // An empty choice field whose option list has no blank entry defaults to its first
          // option, because that is what the field shows as selected.
          if (StringTools.isEmpty(value) && ("single-select".equals(refineFields[f].getPropertyEditor())
                || "select".equals(refineFields[f].getPropertyEditor())
                || "radio-multiple".equals(refineFields[f].getPropertyEditor())))
          {
            // A specific item can be selected. We'll take the first one.
            Object values = ((refineFields[f].getPropertyEditorParameters()).get("values"));
            if (values != null)
            {
              List<?> list = ListTools.objectToList(values);
              if (list.size() > 0 && !list.contains(""))
              {

                // N.B., in a "normal" property editor, the parameter has a blank entry
                // automatically inserted. In these custom ones, it does not. Therefore the
                // rules around this.

                // This is a single-select.
                value = (String) list.get(0);
              }
            }
          }

          propertyMap.put("refine_" + fieldName, value); // Save state
          // A field group also saves each child field's value under its own "refine_" key; unlike
          // top-level fields, children get neither the null check nor the first-option default.
          if (refineFields[f] instanceof IRefineableFieldGroupInfo)
          {
            IRefineableFieldInfo[] childFields =
                  ((IRefineableFieldGroupInfo) refineFields[f]).getChildRefineFields();
            for (int c = 0; c < childFields.length; c++)
            {
              fieldName = childFields[c].getFieldName();
              value = getPropertyAsString("refine_" + fieldName);
              propertyMap.put("refine_" + fieldName, value); // Save state
            }
          }
        }
      }
    }

    // Filter rows and the OR flag are only part of the state in advanced mode.
    if (advanced)
    {
      propertyMap.put(PROPERTY_FILTER_NAMES, getFilter_names());
      propertyMap.put(PROPERTY_FILTER_OPERATORS, getFilter_operators());
      propertyMap.put(PROPERTY_FILTER_VALUES, getFilter_values());
      propertyMap.put(PROPERTY_USEORCONDITION, getUseOrCondition());
    }

    return propertyMap;
  }

  /**
   * Validate the search context property.
   * 
   * @throws PortalException
   *           if validation fails
   */
  public void validateConfiguration() throws PortalException
  {

    // Try to find the search context portlet
    validateProperty(PROPERTY_SEARCHCONTEXTPORTLET);

    String searchContextPortlet = getSearchContextPortlet();
    // A missing or unresolvable portlet reference is reported with its value in the message.
    IURI portletURI = PortalSystem.getPortalSystem().acquireURI(searchContextPortlet);
    if (portletURI == null)
    {
      throw new PortalException(getPortletInfo().getResourceBundleClass(),
            "POP.012.0001.wm_commonsearchbar", new Object[] { searchContextPortlet });
    }

    // Retrieve bean associated with search context portlet
    IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
    IPortletBean portletBean = pp.getPortletBean(portletURI, this.getPortletContext().getUserID());

    // Ensure that the portlet is a ISearchContext
    if (!(portletBean instanceof ISearchContext))
    {
      throw new PortalException(getPortletInfo().getResourceBundleClass(),
            "POP.012.0002.wm_commonsearchbar");
    }

  }

  /**
   * Acquires the search context object if not already done so and returns it.
   * 
   * @return The search context object hosted by the portlet that is specified in the
   *         PROPERTY_SEARCHCONTEXTPORTLET property, or null if that portlet is not a search context.
   * @throws PortalException
   *           if the lookup fails
   */
  public ISearchContext getSearchContext() throws PortalException
  {

    // If the cached search context portlet hasn't been acquired yet,
    // acquire it.
    if (this.searchContext == null)
    {

      // Acquire the search context portlet & bean
      String searchContextPortlet = getSearchContextPortlet();
      IURI portletURI = PortalSystem.getPortalSystem().acquireURI(searchContextPortlet);

      // Acquire portlet provider mechanics
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IPortletMechanics portletMechanics = (IPortletMechanics) mm.getMechanics(portletURI);

      // Acquire the portlet bean
      IPortletBean portletBean = portletMechanics.getPortletBean(portletURI, // The portlet uri
            this.getPortletContext().getUserID()); // The user id

      if (portletBean instanceof ISearchContext)
      {

        // Resolve injections - required for all configurable services
        portletMechanics.resolveWiring(this.getPortletContext(), portletBean);

        // Cache the portlet bean
        this.searchContext = (ISearchContext) portletBean;
      }

    }

    // Return the search context object
    return this.searchContext;

  }

  // Property accessors

  /**
   * Sets the string (boolean) that states whether or not portlet is being used in a refine search context.
   * 
   * @param value
   *          String that represents a boolean state
   */
  public void setCanRefineSearch(String value)
  {
    setProperty(PROPERTY_CANREFINESEARCH, value);
  }

  /**
   * Gets the string (boolean) that states whether or not the portlet is being used in a refine search
   * context.
   * 
   * @return String that represents a boolean state, or null if empty.
   */
  public String getCanRefineSearch() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_CANREFINESEARCH, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;

  }

  /**
   * Return boolean whether or not the portlet is being used in a refine search context.
   * 
   * @return boolean representing state of (can refine search).
   */
  public boolean canRefineSearch() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_CANREFINESEARCH);
  }

  /**
   * Sets the search context portlet URL.
   * 
   * @param value
   *          String hosting the portlet URL.
   */
  public void setSearchContextPortlet(String value)
  {
    setProperty(PROPERTY_SEARCHCONTEXTPORTLET, value);
  }

  /**
   * Gets the search context portlet URL.
   * 
   * @return String hosting the portlet URL, or null if empty.
   */
  public String getSearchContextPortlet() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_SEARCHCONTEXTPORTLET, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the refining search string (boolean) value.
   * 
   * @param value
   *          String representing refining search (boolean). True or False
   */
  public void setRefiningSearch(String value)
  {
    setProperty(PROPERTY_REFININGSEARCH, value);
  }

  /**
   * Gets the refining search value.
   * 
   * @return boolean representing refining search, false by default.
   */
  public boolean getRefiningSearch() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_REFININGSEARCH, false);
  }

  /**
   * Returns a collection object which represents saved search names.
   * 
   * @return Collection<String> object of saved search names
   */
  public Collection<String> getSavedSearchNames() throws PortalException
  {
    Map<String, String> savedSearchesMap = ListTools.stringToMap(getSavedSearchesMap());
    return new TreeSet<String>(savedSearchesMap.keySet());
  }

  /**
   * Sets the filter names (refined search).
   * 
   * @param value
   *          String representing filter names.
   */
  public void setFilter_names(String value)
  {
    setProperty(PROPERTY_FILTER_NAMES, value);
  }

  /**
   * Gets the filter names (refined search).
   * 
   * @return String representing filter names.
   */
  public String getFilter_names() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_FILTER_NAMES, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the filter operators (refined search).
   * 
   * @param value
   *          String representing filter operators.
   */
  public void setFilter_operators(String value)
  {
    setProperty(PROPERTY_FILTER_OPERATORS, value);
  }

  /**
   * Gets the filter operators (refined search).
   * 
   * @return String representing filter operators.
   */
  public String getFilter_operators() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_FILTER_OPERATORS, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the filter values (refined search).
   * 
   * @param value
   *          String representing filter values.
   */
  public void setFilter_values(String value)
  {
    setProperty(PROPERTY_FILTER_VALUES, value);
  }

  /**
   * Gets the filter values (refined search).
   * 
   * @return String representing filter values.
   */
  public String getFilter_values() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_FILTER_VALUES, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the row index to delete
   * 
   * @param value
   *          String representing the delete filter row int value
   */
  public void setDeleteFilterRowIndex(String value)
  {
    setProperty(PROPERTY_DELETEFILTERROWINDEX, value);
  }

  /**
   * Gets the row index to delete
   * 
   * @return the delete filter row index, -1 by default
   */
  public int getDeleteFilterRowIndex() throws PortalException
  {
    return getPropertyAsInt(PROPERTY_DELETEFILTERROWINDEX, -1);
  }

  /**
   * Sets the save search state
   * 
   * @param value
   *          String representing the save search state
   */
  public void setSaveSearchState(String value)
  {
    setProperty(PROPERTY_SAVESEARCHSTATE, value);
  }

  /**
   * Gets the save search state
   * 
   * @return String representing the save search state
   */
  public String getSaveSearchState() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_SAVESEARCHSTATE, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the save search name
   * 
   * @param value
   *          String representing the save search name
   */
  public void setSaveSearchName(String value)
  {
    setProperty(PROPERTY_SAVESEARCHNAME, value);
  }

  /**
   * Gets the save search name
   * 
   * @return String representing the save search name
   */
  public String getSaveSearchName() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_SAVESEARCHNAME, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the saved searches map
   * 
   * @param value
   *          String representing the saved searches map
   */
  public void setSavedSearchesMap(String value)
  {
    setProperty(PROPERTY_SAVEDSEARCHESMAP, value);
  }

  /**
   * Gets the saved searches map
   * 
   * @return String representing the saved searches map
   */
  public String getSavedSearchesMap() throws PortalException
  {
    // Defaults to an empty string rather than null, so callers can parse the map without a null
    // check.
    String strValue = getPropertyAsString(PROPERTY_SAVEDSEARCHESMAP, "");

    return strValue;
  }

  /**
   * Sets the details visible property (used for both simple and advanced searching).
   * 
   * @param value
   *          String representing the details visible property
   */
  public void setDetailsVisible(String value)
  {
    setProperty(PROPERTY_DETAILSVISIBLE, value);
  }

  /**
   * Gets the details visible property (used for both simple and advanced searching).
   * 
   * @return boolean representing the details visible property
   */
  public boolean getDetailsVisible() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_DETAILSVISIBLE, false);
  }

  /**
   * Sets the current saved search name
   * 
   * @param value
   *          String representing the current saved search name
   */
  public void setCurrentSavedSearchName(String value)
  {
    setProperty(PROPERTY_CURRENTSAVEDSEARCHNAME, value);
  }

  /**
   * Gets the current save search name
   * 
   * @return String representing the current save search name
   */
  public String getCurrentSavedSearchName() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_CURRENTSAVEDSEARCHNAME, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the keywords
   * 
   * @param value
   *          String representing the keywords
   */
  public void setKeywords(String value)
  {
    setProperty(PROPERTY_KEYWORDS, value);
  }

  /**
   * Gets the keywords
   * 
   * @return String representing the keywords
   */
  public String getKeywords() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_KEYWORDS, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the useOrCondition
   * 
   * @param value
   *          String representing the useOrCondition
   */
  public void setUseOrCondition(String value)
  {
    setProperty(PROPERTY_USEORCONDITION, value);
  }

  /**
   * Gets the useOrCondition
   * 
   * @return String representing the useOrCondition
   */
  public String getUseOrCondition() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_USEORCONDITION, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the last search state (for the purposes of saving a search)
   * 
   * @param value
   *          String representing the last search state.
   */
  public void setLastSearchState(String value)
  {
    setProperty(PROPERTY_LASTSEARCHSTATE, value);
  }

  /**
   * Gets the last search state (for the purposes of saving a search)
   * 
   * @return String representing the last search state.
   */
  public String getLastSearchState() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_LASTSEARCHSTATE, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the show advanced options property
   * 
   * @param value
   *          String representing the show advanced options property
   */
  public void setShowAdvancedOptions(String value)
  {
    setProperty(PROPERTY_SHOWADVANCEDOPTIONS, value);
  }

  /**
   * Gets the show advanced options property
   * 
   * @return boolean representing the show advanced options property
   */
  public boolean getShowAdvancedOptions() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWADVANCEDOPTIONS, true);
  }

  /**
   * Sets the show save search options property
   * 
   * @param value
   *          String representing the show save search options property
   */
  public void setShowSaveSearchOptions(String value)
  {
    setProperty(PROPERTY_SHOWSAVESEARCHOPTIONS, value);
  }

  /**
   * Gets the show save search options property
   * 
   * @return boolean representing the show save search options property
   */
  public boolean getShowSaveSearchOptions() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWSAVESEARCHOPTIONS, true);
  }

  /**
   * Sets the show simple search options property
   * 
   * @param value
   *          String representing the show simple search options property
   */
  public void setShowSimpleSearchOptions(String value)
  {
    setProperty(PROPERTY_SHOWSIMPLESEARCHOPTIONS, value);
  }

  /**
   * Gets the show simple search options property
   * 
   * @return boolean representing the show simple search options property
   */
  public boolean getShowSimpleSearchOptions() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWSIMPLESEARCHOPTIONS, true);
  }

  /**
   * Sets the show OR groups checkbox (Use "Or" condition Checkbox) property
   * 
   * @param value
   *          String representing the show OR groups checkbox option (Use "Or" condition Checkbox)
   */
  public void setShowOrConditionCheckbox(String value)
  {
    setProperty(PROPERTY_SHOWORCONDITIONCHECKBOX, value);
  }

  /**
   * Gets the show OR groups checkbox (Use "Or" condition Checkbox) property
   * 
   * @return boolean representing the show OR groups checkbox (Use "Or" condition Checkbox) option
   */
  public boolean getShowOrConditionCheckbox() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWORCONDITIONCHECKBOX, true);
  }

  /**
   * Sets the show keyword field in the search options tab property
   * 
   * @param value
   *          String representing the show keyword field option
   */
  public void setShowKeywordSearchField(String value)
  {
    setProperty(PROPERTY_SHOWKEYWORDSEARCHFIELD, value);
  }

  /**
   * Gets the show keyword field in the search options tab property
   * 
   * @return boolean representing the show keyword field option
   */
  public boolean getShowKeywordSearchField() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWKEYWORDSEARCHFIELD, true);
  }

  /**
   * Sets the show reset button
   * 
   * @param value
   *          String representing the show reset button option
   */
  public void setShowResetButtons(String value)
  {
    setProperty(PROPERTY_SHOWCLEARBUTTON, value);
  }

  /**
   * Gets the show clear button property
   * 
   * @return boolean representing the clear button property
   */
  public boolean getShowClearButton() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWCLEARBUTTON, true);
  }

  /**
   * Gets the path to the icon to be shown when saving a search
   * 
   * @return String representing the path to the icon
   */
  public String getSaveIconPath() throws PortalException
  {
    String result;

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");

    // The icon comes from the current skin first and falls back to the portlet's own resource.
    result = sm.getCurrentClientProperty(getPortletContext(), "images/Icon_Save.gif");

    if (result == null)
    {
      // Not found in the skin. Look for simple.
      result = getResourceLocation("images/Icon_Save.gif", false);
    }

    return result;
  }

  /**
   * Get the refine fields of the search context arranged by row and column.
   * 
   * @param forAdvanced
   *          whether to use the advanced refine fields
   * @return a grid of refine fields
   * @throws PortalException
   */
  public IRefineableFieldInfo[][] getStructuredRefineFields(boolean forAdvanced) throws PortalException
  {

    IRefineableFieldInfo[] refineFields = null;
    // Get the refine properties from the ISearchContext provider
    if (forAdvanced)
    {
      refineFields = getSearchContext().getAdvancedRefineableFields();
    }
    else
    {
      refineFields = getSearchContext().getRefineableFields();
    }

    return getStructuredRefineFields(refineFields);
  }

  /**
   * Arrange the given refine fields by row and column. Fields without a valid position are placed in
   * the first column of extra rows at the end.
   * 
   * @param refineFields
   *          the refine fields
   * @return a grid of refine fields
   * @throws PortalException
   */
  public IRefineableFieldInfo[][] getStructuredRefineFields(IRefineableFieldInfo[] refineFields)
        throws PortalException
  {

    if (refineFields == null)
    {
      return new IRefineableFieldInfo[0][0];
    }

    int realRowsCount = 0;
    int realColumnCount = 0;

    int unbucketedCount = 0;

    for (int i = 0; i < refineFields.length; i++)
    {
      if (refineFields[i] == null)
      {
        logger.warn("Commonsearchbar.getStructuredRefineFields: " + "Refine field #" + i + " was null");
        continue;
      }

      // A field whose row or column is below 1 has no position; it is counted here and gets a row
      // of its own after the positioned rows instead of widening the grid.
      if (refineFields[i].getRowNumber() < 1 || refineFields[i].getColumnNumber() < 1)
      {
        unbucketedCount++;
        // Make sure at least one column is used.
        realColumnCount = Math.max(realColumnCount, 1);

        // Do not increment the rowcount. For columns, it isn't counted in this conditional,
        // because for unbucketed fields the number is just increasing and irrelevant.
      }
      else
      {
        realRowsCount = Math.max(realRowsCount, refineFields[i].getRowNumber());
        realColumnCount = Math.max(realColumnCount, refineFields[i].getColumnNumber());
      }
    }

    // Positioned fields use rows 1..realRowsCount, so one extra row per unbucketed field is
    // appended after them. Example: positioned rows up to 3 plus 2 unbucketed fields give 5 rows.
    realRowsCount += unbucketedCount;

    // Any cell without a field stays null, so callers must handle null cells when walking the
    // grid.
    IRefineableFieldInfo[][] normalized = new IRefineableFieldInfo[realRowsCount][realColumnCount];

    for (int i = 0; i < refineFields.length; i++)
    {
      if (refineFields[i] != null)
      {
        if (refineFields[i].getRowNumber() < 1 || refineFields[i].getColumnNumber() < 1)
        {
          // Unbucketed
          normalized[realRowsCount - unbucketedCount][0] = refineFields[i];
          unbucketedCount--;
        }
        else
        {
          // Row and column numbers are 1-based, hence the minus one. Two fields with the same
          // position overwrite each other, and the later one in the array wins.
          normalized[refineFields[i].getRowNumber() - 1][refineFields[i].getColumnNumber() - 1] =
                refineFields[i];
        }
      }
    }

    return normalized;
  }

  /**
   * Event handler to update the currently-defined saved search
   */
  public void doUpdateSavedSearch() throws PortalException
  {
    setSaveSearchName(getCurrentSavedSearchName());
    setSaveSearchState(getStateForSavedSearch(/* refine */true, getShowAdvancedOptions(), false));
    _addOrUpdateSavedSearch(true);
    doLoadSavedSearch();
  }

  public void doRefresh() throws PortalException
  {
    // Does nothing on purpose
    logger.debug("commonsearchbar: doRefresh called");
  }
  
  /**
   * Sets the single keyword search property
   */
  public void setSingleKeywordSearch(String value)
  {
    setProperty(PROPERTY_SINGLEKEYWORDSEARCH, value);
  }
  
  /**
   * Gets the single keyword search property
   */
  public String getSingleKeywordSearch() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_SINGLEKEYWORDSEARCH, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }
  
  /**
   * Gets the single keyword search property as a boolean.
   */
  public boolean getSingleKeywordSearchAsBoolean() throws PortalException
  {
    boolean bRetVal = false;

    String strValue = getPropertyAsString(PROPERTY_SINGLEKEYWORDSEARCH, null);

    // Default to false if not set
    if (strValue != null)
    {
      bRetVal = StringTools.parseBooleanDef(strValue, false);
    }

    return bRetVal;
  }
  
  /**
   * Sets the show options tab property
   */
  public void setShowOptionsTab(String value)
  {
    setProperty(PROPERTY_SHOWOPTIONSTAB, value);
  }
  
  /**
   * Gets the show options tab property
   */
  public boolean getShowOptionsTab() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWOPTIONSTAB, false);
  }
  
  /**
   * Sets the initial search tab property
   */
  public void setInitialSearchTab(String value)
  {
    setProperty(PROPERTY_INITIALSEARCHTAB, value);
  }
  
  /**
   * Gets the initial search tab property
   */
  public String getInitialSearchTab() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_INITIALSEARCHTAB, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }
  
  /**
   * Sets the run search on display property
   */
  public void setRunSearchOnDisplay(String value)
  {
    setProperty(PROPERTY_RUNSEARCHONDISPLAY, value);
  }
  
  /**
   * Gets the run search on display property
   */
  public boolean getRunSearchOnDisplay() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_RUNSEARCHONDISPLAY, false);
  }
  
  /**
   * Sets the initial selected saved search name to run or to prefill the form from, if runSearchOnDisplay if false.
   */
  public void setInitialSelectedSavedSearch(String value)
  {
    setProperty(PROPERTY_INITIALSELECTEDSAVEDSEARCH, value);
  }

  /**
   * Gets the initial selected saved search name to run, and/or to prefill the form from.
   */
  public String getInitialSelectedSavedSearch() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_INITIALSELECTEDSAVEDSEARCH, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }
  
  public void doUpdateUserSearchOptions() throws PortalException
  {
    ICommandManager commandManager =
      PortalSystem.getComponentProvider(ICommandManager.class);
      
    IContext context = getPortletContext();
    ITraits oldTraits = context.getTraits();

    try
    {
      context.setTraits(Traits.ACCESS_FREE_TRAITS);

      ICommand updatePropertiesCommand = commandManager.getCommand(getPortletContext(), 
        "updateProperties",
        getURI());

      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put("resourceURI", getURI());

      // Only properties in the "optionsTabDefaults" group are saved, each with its current value.
      IPortletPropertyGroupInfo groupInfo = getPortletInfo().getPropertyGroupInfo("optionsTabDefaults");
      
      if (groupInfo != null)
      {
        Iterator<?> it = groupInfo.getPropertyInfos();
        while (it.hasNext())
        {
          IPortletPropertyInfo propInfo = (IPortletPropertyInfo) it.next();
          properties.put(propInfo.getName(), getPropertyAsString(propInfo.getName()));      
        }
      }
      
      ICommandBean commandBean = updatePropertiesCommand.createBean(getPortletContext(), properties);
  
      updatePropertiesCommand.handle(getPortletContext(), commandBean);
      
      // Remove the server-side values so the updated options take effect.
      clearServerSideStringHolders();
      
      // Tell the generateContent call that it really needs to pull in server-side properties.
      getControllerBean().setProperty("needsUserOptionsApplied", new Boolean(true));

      IPortletURL renderURL = createRenderUrl();
      // Make sure nothing else is hanging around.
      renderURL.clearState();
      getControllerBean().setReturnUrl(renderURL.toString());

    }
    finally
    {
      context.setTraits(oldTraits);
    }
    
  }
  
  /**
   * Each entry is a layout value, optionally with "/refined" or "/details", and lines up by index
   * with getVisibleTabTitles(). Both methods have to check the same conditions in the same order.
   */
  public List<String> getVisibleTabValues() throws PortalException
  {
    List<String> tabValues = new ArrayList<String>();
    if (getShowSimpleSearchOptions())
    {
      tabValues.add("simpleSearch");
      if (canRefineSearch())
        tabValues.add("simpleSearch/refined");
    }
    if (getShowAdvancedOptions())
    {
      tabValues.add("advancedSearch");
    }
    if (getShowSaveSearchOptions())
    {
      tabValues.add("savedSearches");  
      tabValues.add("savedSearches/details");
    }
    return tabValues;
  }
  
  public List<String> getVisibleTabTitles() throws PortalException
  {
    List<String> tabTitles = new ArrayList<String>();
    if (getShowSimpleSearchOptions())
    {
      tabTitles.add(getSimpleSearchTabText());
      if (canRefineSearch())
        tabTitles.add(getSimpleSearchRefinedTabText());
    }
    if (getShowAdvancedOptions())
    {
      tabTitles.add(getPortletInfo().getControllerInfo().getLayout("advancedSearch").getCaption());
    }
    if (getShowSaveSearchOptions())
    {
      tabTitles.add(getPortletInfo().getControllerInfo().getLayout("savedSearches").getCaption());  
      tabTitles.add( localizeMessage("initial.layout.saved.details", null, false));
    }
    
    return tabTitles;
  }
  
  public void doClearForm() throws PortalException
  {
    IPortletURL portletURL = createRenderUrl();
    portletURL.clearParameters();

    // Keep the display state across the clear.
    portletURL.setParameter(PROPERTY_DETAILSVISIBLE, String.valueOf(getDetailsVisible()));
    portletURL.setParameter(PROPERTY_REFININGSEARCH, String.valueOf(getRefiningSearch()));

    String currentSavedSearchName = getCurrentSavedSearchName();
    
    if (currentSavedSearchName != null)
    {
      portletURL.setParameter(PROPERTY_CURRENTSAVEDSEARCHNAME, currentSavedSearchName);
    }
    
    String lastSearchState = getLastSearchState();
    if (lastSearchState != null)
    {
      portletURL.setParameter(PROPERTY_LASTSEARCHSTATE, lastSearchState);
    }

    // Re-wipe out the state, in case it was just loaded.
    clearServerSideStringHolders();

    getControllerBean().setReturnUrl(portletURL.toString());
  }

  /**
   * Sets the Max Results property
   */
  public void setMaxResults(String value)
  {
    setProperty(PROPERTY_MAXRESULTS, value);
  }

  /**
   * Gets the Max Results property, or null if empty
   */
  public String getMaxResults() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_MAXRESULTS, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * Sets the Show Max Results Field property
   */
  public void setShowMaxResultsField(String value)
  {
    setProperty(PROPERTY_SHOWMAXRESULTSFIELD, value);
  }

  /**
   * Gets the Show Max Results Field property
   */
  public boolean getShowMaxResultsField() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_SHOWMAXRESULTSFIELD, true);
  }

  /**
   * Sets the No Max Results property.
   */
  public void setNoMaxResults(String value)
  {
    setProperty(PROPERTY_NOMAXRESULTS, value);
  }

  /**
   * Gets the No Max Results property
   */
  public boolean getNoMaxResults() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_NOMAXRESULTS, false);
  }

  /**
   * Sets the defaultRunSearchOnDisplay property
   */
  public void setDefaultRunSearchOnDisplay(String value)
  {
    setProperty(PROPERTY_DEFAULTRUNSEARCHONDISPLAY, value);
  }

  /**
   * Gets the defaultRunSearchOnDisplay property
   */
  public boolean getDefaultRunSearchOnDisplay() throws PortalException
  {
    return getPropertyAsBoolean(PROPERTY_DEFAULTRUNSEARCHONDISPLAY, false);
  }

  /**
   * Sets the maxResultsFieldMaximumValue property
   */
  public void setMaxResultsFieldMaximumValue(String value)
  {
    setProperty(PROPERTY_MAXRESULTSFIELDMAXIMUMVALUE, value);
  }

  /**
   * Gets the maxResultsFieldMaximumValue property
   */
  public String getMaxResultsFieldMaximumValue() throws PortalException
  {
    String strValue = getPropertyAsString(PROPERTY_MAXRESULTSFIELDMAXIMUMVALUE, null);

    if (StringTools.isEmpty(strValue))
    {
      return null;
    }

    return strValue;
  }

  /**
   * This wrapper marks controller bean values set by setServerSideProperty(), so that
   * clearServerSideStringHolders() can find them by type and remove them; toString() returns the
   * wrapped value.
   */
  private final class ServerSideStringHolder
  {

    private final String value;

    private ServerSideStringHolder(String value)
    {
      this.value = value;
    }

    public String toString()
    {
      return this.value;
    }

  }

  public String getSimpleSearchTabText() throws PortalException
  {
    if (getShowKeywordSearchField())
      return localizeMessage("tab.keyword", null, false);
    else
      return localizeMessage("tab.basic", null, false);

  }

  public String getSimpleSearchRefinedTabText() throws PortalException
  {
    if (getShowKeywordSearchField())
      return localizeMessage("initial.layout.search.refined.keyword", null, false);
    else
      return localizeMessage("initial.layout.search.refined.basic", null, false);
  }
  
}
