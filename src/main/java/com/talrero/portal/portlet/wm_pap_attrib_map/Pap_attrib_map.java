/*
 * Edits a per-principal set of typed attributes held by the attribute provider at alias
 * pap.role.attribmap, stored as four parallel list strings, nameList, displayList, typeList and
 * valueList, whose i-th entries together describe one attribute. EditPrincipal, AddAttribute,
 * ReorderAttributes and DeleteAttribute each rebuild or extend those lists, write them through a
 * ModifyPrincipal command for the current principal and flush that principal's role cache;
 * AddAttribute and DeleteAttribute also fire a refresh event. getProperty reads from the
 * principal's internal storage thing first, then the portlet controller, then the inherited
 * lookup. Edit permission and thing property names are cached until release.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.dir.impl.DirServicePortletBean;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

public class Pap_attrib_map extends DirServicePortletBean {

    private static final long serialVersionUID = -3504970197959461626L;

    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "pap" });

    /**
     * Placeholder that appendToListProperty and saveMap store in valueList instead of an empty
     * value, so such an attribute still gets a non-empty entry.
     */
    public static final String WEBM_ATTRIB_EMPTY_VAL = "-webm attrib empty value-"; 
    
    /**
     * Property names of Pap_attrib_mapThing, filled on first use by getThingPropertyList and
     * cleared by release; getProperty reads these names from the storage thing, not the
     * controller.
     */
    protected List<String> m_thingProperties = null;
    /**
     * Cached result of canEdit; null means not yet computed, and release resets it so the
     * mechanics are asked again.
     */
    protected Boolean m_canEdit = null;
    protected String m_dataTypeValues = null;
    protected String m_dataTypeTitles = null;

    /**
     * Properties named table.name.<row>, table.display.<row>, table.type.<row> and
     * table.value.<row> each describe one row; EditPrincipal groups them by these prefixes and
     * orders each group by full key, so rows line up across the four lists only when every group
     * uses the same row suffixes.
     */
    protected static String TABLE_PREFIX = "table.";
    protected static String TABLE_NAME_PREFIX = TABLE_PREFIX + "name.";
    protected static String TABLE_DISPLAY_PREFIX = TABLE_PREFIX + "display.";
    protected static String TABLE_TYPE_PREFIX = TABLE_PREFIX + "type.";
    protected static String TABLE_VALUE_PREFIX = TABLE_PREFIX + "value.";
    
    /**
     * DeleteAttribute takes any controller property whose name starts with this text and reads its
     * value as a list string of attribute names.
     */
    protected static String ATTRIB_DELETE_LIST = "deleteListCSV";
    
    public Pap_attrib_map() {
        super();
    }
    
    /**
     * Drops the cached edit permission and thing property names so a reused bean recomputes them;
     * the data type value string stays cached.
     */
    @Override
    public void release() {
        super.release();
        m_canEdit = null;
        m_thingProperties = null;
    }

    /**
     * Maps the current principal URI to the thing ID of its internal attribute storage through
     * Pap_attrib_mapHelper.
     */
    public IThingID getCurrentInternalUserProfileURI() throws PortalException {
        IURI principalURI = getCurrentPrincipalURI();
        return Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
    }

    /**
     * Returns null both when the storage ID has no thing and when the thing is of another type, so
     * callers must check.
     */
    public Pap_attrib_mapThing getCurrentInternalUserProfileThing() throws PortalException {
        IThing thing = getCurrentInternalUserProfileURI().getThing();
        if (thing != null && thing instanceof Pap_attrib_mapThing) {
            return (Pap_attrib_mapThing) thing;
        }
        return null;
    }
    
    /**
     * Returns null, not an empty list, for a null or empty map; otherwise the values in key
     * iteration order, which for the TreeMaps in EditPrincipal is ascending key order, null values
     * kept.
     */
    protected List<Object> mapValuesToArrayList(Map<String, Object> map) {
        List<Object> retList = null;
        
        if (map != null && map.size() > 0) {
            retList = new ArrayList<Object>(map.size());
            Iterator<String> keyIter = map.keySet().iterator();
            while (keyIter != null && keyIter.hasNext()) {
                Object value = map.get(keyIter.next());
                
                retList.add(value);
            }
        }
        
        return retList;
    }
    
    /**
     * Saves the whole edit form: every String-keyed controller property that is not a table field
     * is written straight to the provider during the scan, while table.* fields are collected and
     * written afterwards as the four list strings. Properties with non-String keys are ignored.
     * The role cache is flushed after all writes.
     */
    protected void EditPrincipal() throws PortalException {
        IURI principalUri = getCurrentPrincipalURI();

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(getPortletContext(), "modifyPrincipal", principalUri);

        TreeMap<String, Object> nameMap = new TreeMap<String, Object>();
        TreeMap<String, Object> displayMap = new TreeMap<String, Object>();
        TreeMap<String, Object> typeMap = new TreeMap<String, Object>();
        TreeMap<String, Object> valueMap = new TreeMap<String, Object>();
        
        // Same alias as Pap_attrib_mapConstants.ATTRIBUTE_PROVIDER_ALIAS; every write here targets
        // that provider for the current principal.
        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");

        Map<?, ?> properties = getControllerBean().getProperties();
        Iterator<?> i = properties.entrySet().iterator();
 
        while (i.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
            if (entry.getKey() instanceof String) {
                String attrName = (String) entry.getKey();
                Object value = entry.getValue();

                if (attrName.startsWith(TABLE_NAME_PREFIX)) {
                    nameMap.put(attrName, value);
                } else if (attrName.startsWith(TABLE_DISPLAY_PREFIX)) {
                    displayMap.put(attrName, value);
                } else if (attrName.startsWith(TABLE_TYPE_PREFIX)) {
                    typeMap.put(attrName, value);
                } else if (attrName.startsWith(TABLE_VALUE_PREFIX)) {
                    // A table.value key ending in _boolean adds nothing to valueList:
                    // table.value.3 is kept while table.value.3_boolean is ignored.
                    if (!attrName.endsWith("_boolean")) {
                        valueMap.put(attrName, value);
                    }
                } else {
                    //.. not a table field ...
                    mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, attrName, value);
                }
            }
        }

        // Order comes from string comparison of keys, not numbers: table.name.10 sorts before
        // table.name.2, so row 10 precedes row 2 in every list. An empty group gives null here.
        List<Object> nameList = mapValuesToArrayList(nameMap);
        List<Object> displayList = mapValuesToArrayList(displayMap);
        List<Object> typeList = mapValuesToArrayList(typeMap);
        List<Object> valueList = mapValuesToArrayList(valueMap);
        
        String nameListCSV = ListTools.listToString(nameList);
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "nameList", nameListCSV);

        String displayListCSV = ListTools.listToString(displayList);
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "displayList", displayListCSV);

        String typeListCSV = ListTools.listToString(typeList);
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "typeList", typeListCSV);

        String valueListCSV = ListTools.listToString(valueList);
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "valueList", valueListCSV);

        //..clear the cache ...
        Pap_attrib_mapHelper.flushRoleCache(principalUri);
    }

    /**
     * A name listed by Pap_attrib_mapThing is read from the principal's storage thing, and a
     * PortalException there leaves the value null without logging. Any other name comes from the
     * controller bean when the portlet uses one and is not pre-PCA, with failures logged as
     * warnings. A result still null, including a stored null, falls back to the inherited
     * getProperty.
     */
    public Object getProperty(String name) {
        Object value = null;

        List<String> thingPropNames = getThingPropertyList();

        if (thingPropNames.contains(name)) {
            try {
                IThingID storageThing = getCurrentInternalUserProfileURI();
                if (storageThing != null) {
                    value = ObjectUtil.getProperty(storageThing.getThing(), name);
                }
            } catch (PortalException e) {
            }
        } else if (usePortletController() && !isPrePCAPortlet()) {
            // Gets the properties defined in the controller first
            try {
                IPortletControllerBean portletControllerBean = getControllerBean();
                if (portletControllerBean != null) {
                    value = portletControllerBean.getProperty(name);
                }
            } catch (PortalException pe) {
                logger.warn(pe.getMessage(), pe);
            }
        }

        if (value == null)
            value = super.getProperty(name);
        
        return value;
    }
    
    /**
     * Gives null when the property is missing or holds a non-String value such as a String[];
     * other types are never converted to text.
     */
    public String getPropertyAsStringFromPap(String name) {
        String valueStr = null;
        
        Object obj = getProperty(name);
        if (obj != null && obj instanceof String) {
            valueStr = (String) obj;
        }
        
        return valueStr;
    }
    
    protected List<String> getThingPropertyList() {
        if (m_thingProperties == null) {
            m_thingProperties = Arrays.asList(Pap_attrib_mapThing.getPropertyKeys());
        }
        return m_thingProperties;
    }
    
    /**
     * Asks the mechanics once whether the portlet user may modify the current principal, passing
     * null as the third argument, and caches the answer, false included, until release.
     */
    public boolean canEdit() throws PortalException {
        if (m_canEdit == null) {
            IURI principalUri = getCurrentPrincipalURI();
    
            IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics();
            
            m_canEdit = pam.canModifyPrincipal(getPortletContext().getUserID(), principalUri, null);
        }
        return m_canEdit;
    }

    /**
     * Tries the principalattribute mechanics registered for this portlet's thing ID, then any
     * mechanics of that ID, then the general principalattribute mechanics, cast without a type
     * check. The lookup keys on the portlet thing ID, not on the pap.role.attribmap provider ID
     * used for writes.
     */
    public IPrincipalAttributeMechanics getPrincipalAttributeMechanics() throws PortalException {
        IThingID principalAttributeProviderID = getPortletThingID();
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
        if (mechanics instanceof IPrincipalAttributeMechanics) {
            return (IPrincipalAttributeMechanics) mechanics;
        }
        mechanics = mm.getMechanics(principalAttributeProviderID);
        if (mechanics instanceof IPrincipalAttributeMechanics) {
            return (IPrincipalAttributeMechanics) mechanics;
        }
        return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
    }

    public IThingID getAttributeProviderURI() throws PortalException {
        return (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
    }

    /**
     * Localizes the seven type names on every call, in the same order as getDataTypeValues, so the
     * title at position i describes the value at position i.
     */
    public String getDataTypeTitles() {
        List<String> titles = new ArrayList<String>(7);
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.string", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.integer", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.boolean", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.long", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.float", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.double", null, false));
        titles.add(PortalSystem.localizeMessage(Ui.class, "data.type.date", null, false));
        
        return m_dataTypeTitles = ListTools.listToString(titles);
    }

    /**
     * Built once and kept; its order must match getDataTypeTitles, and each value v has the title
     * key data.type.v used by getDataTypeDisplay.
     */
    public String getDataTypeValues() {
        if (m_dataTypeValues == null) {
            List<String> values = new ArrayList<String>(7);
            values.add("string");
            values.add("integer");
            values.add("boolean");
            values.add("long");
            values.add("float");
            values.add("double");
            values.add("date");

            m_dataTypeValues = ListTools.listToString(values);
        }
        return m_dataTypeValues;
    }
    
    /**
     * Adds newVal at the end of one list property and stores the result in the controller bean
     * and, through ModifyPrincipal, in the provider. The current list is read via
     * getPropertyAsStringFromPap, so the storage thing's copy wins over the controller's. No cache
     * flush here; AddAttribute flushes after all four appends.
     */
    protected void appendToListProperty(String propertyName, String newVal) throws PortalException {
        String csvString = getPropertyAsStringFromPap(propertyName);
        
        List<String> propList = ListTools.stringToList(csvString);
        // Any empty result, including the immutable Collections.EMPTY_LIST, is replaced by a new
        // ArrayList, because add on an immutable list throws UnsupportedOperationException.
        if (propList == null || propList.equals(Collections.EMPTY_LIST)) {
            propList = new ArrayList<String>();
        }

        // Only valueList swaps an empty value for the placeholder; an empty name, display name or
        // type is appended as is.
        if (propertyName.equals("valueList") && StringTools.isEmpty(newVal)) {
            newVal = WEBM_ATTRIB_EMPTY_VAL; 
        }
        
        propList.add(newVal);
        
        String newCsvString = ListTools.listToString(propList);
        
        getControllerBean().setProperty(propertyName, newCsvString);
        
        //.. save to store too!
        IURI principalUri = getCurrentPrincipalURI();

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(getPortletContext(), "modifyPrincipal", principalUri);

        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");

        String propListCSV = ListTools.listToString(propList);
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, propertyName, propListCSV);
    }
    
    /**
     * Appends one entry to each of the four lists in the same order, so the new attribute sits at
     * the same index in all of them; the cache flush and refresh event follow all four appends.
     */
    public void AddAttribute() throws PortalException { // add controller method
        // Name: add.name
        // Display Name: add.display.name
        // Data Type: add.data.type
        // Value: add.value.integer (etc)
        
        String newName = getPropertyAsString("add.name");
        String newDisplayName = getPropertyAsString("add.display.name");
        String newDataType = getPropertyAsString("add.data.type");
        // The value field depends on the chosen type: type integer reads add.value.integer, and a
        // null type gives the key add.value.null.
        String valueKey = "add.value." + newDataType;
        String newValue = getPropertyAsString(valueKey);
        
        appendToListProperty("nameList",newName);
        appendToListProperty("displayList",newDisplayName);
        appendToListProperty("typeList",newDataType);
        appendToListProperty("valueList",newValue);

        IURI principalUri = getCurrentPrincipalURI();

        // cause role reload 
        Pap_attrib_mapHelper.flushRoleCache(principalUri);
        
        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");

        IPrincipalAttributeMechanics mech = getPrincipalAttributeMechanics();
        ((PrincipalAttrProviderMechanics)mech).fireRefreshEvent(principalAttributeProviderID);
    }

    /**
     * Names in attribOrderList that are not in the current map are put in the ordered map with a
     * null attribute, which saveMap skips.
     * If either the map or the order list is empty, saveMap gets null and writes empty lists.
     */
    public void ReorderAttributes() throws PortalException {
        // - Get map
        // - Read orderlist property from controller, which is (trimmed) name list csv in new order
        // - Get each attrib from map and put into new map
        // - Re-save map (new list values)
        Map<String, TypedAttribute> orderedMap = null;
        
        IPrincipalAttributeMechanics mech = getPrincipalAttributeMechanics();
        Map<String, TypedAttribute> typedAttribMap = mech.getTypedAttributes(getCurrentPrincipalURI(),getAttributeProviderURI());
        
        if (typedAttribMap != null && typedAttribMap.size() != 0) {
            String attribNameOrder = getPropertyAsString("attribOrderList");
            if (attribNameOrder != null && attribNameOrder.length() > 0) {
                List<String> nameList = ListTools.stringToList(attribNameOrder);
                if (nameList != null && nameList.size() > 0) {
                    Iterator<String> nameIter = nameList.iterator();
                    
                    // LinkedHashMap keeps insertion order, which saveMap writes out. Attributes
                    // not named in the order list are dropped, and a repeated name keeps its first
                    // position: with attributes a, b, c and order c,a,c the saved lists hold c
                    // then a, and b is gone.
                    orderedMap = new LinkedHashMap<String, TypedAttribute>(nameList.size());
                    while (nameIter != null && nameIter.hasNext()) {
                        String attribName = nameIter.next();
                        TypedAttribute typedAttrib = typedAttribMap.get(attribName);
                     
                        orderedMap.put(attribName, typedAttrib);
                    }
                }
            }
        }
        saveMap(orderedMap);
    }
    
    /**
     * Names to delete come from the property whose name starts with deleteListCSV; if several
     * match, the last one iterated wins. A non-String value under any String key fails the cast
     * with ClassCastException. Names absent from the attribute map are ignored, and saveMap runs
     * even when nothing was removed.
     */
    public void DeleteAttribute() throws PortalException {
        List<String> deletedNameList = new ArrayList<String>();
        
        Map<?, ?> properties = getControllerBean().getProperties();
        Iterator<?> i = properties.entrySet().iterator();
 
        while (i.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
            if (entry.getKey() instanceof String) {
                String attrName = (String) entry.getKey();
                String value = (String) entry.getValue();

                if (attrName.startsWith(ATTRIB_DELETE_LIST) && value != null && value.length() > 0) {
                    deletedNameList = ListTools.stringToList(value);
                }
            }
        }
        
        IPrincipalAttributeMechanics mech = getPrincipalAttributeMechanics();
        Map<String, TypedAttribute> typedAttribMap = mech.getTypedAttributes(getCurrentPrincipalURI(),getAttributeProviderURI());
        
        if (typedAttribMap != null && typedAttribMap.size() > 0 && deletedNameList.size() > 0) {
            Iterator<String> nameIter = deletedNameList.iterator();
            while (nameIter != null && nameIter.hasNext()) {
                String attribName = nameIter.next();
                typedAttribMap.remove(attribName);
            }
        }

        saveMap(typedAttribMap);

        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
        ((PrincipalAttrProviderMechanics)mech).fireRefreshEvent(principalAttributeProviderID);
    }
    
    /**
     * Builds the four list strings in the map's iteration order, skipping null entries so all
     * lists keep equal length. Only an empty String value becomes the placeholder; a null value is
     * added as is. Lists go to the controller bean first, then to the provider, then the role
     * cache is flushed; a null map writes four empty lists.
     */
    protected void saveMap(Map<String, TypedAttribute> typedAttribMap) throws PortalException {
        List<String> nameList = new ArrayList<String>();
        List<String> displayList = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();
        List<Object> valueList = new ArrayList<Object>();
        
        if (typedAttribMap != null) {
            Iterator<TypedAttribute> attribIter = typedAttribMap.values().iterator();
            while (attribIter != null && attribIter.hasNext()) {
                TypedAttribute typedAttrib = attribIter.next();
                if (typedAttrib == null) {
                    continue;
                }
                
                nameList.add(typedAttrib.getName());
                displayList.add(typedAttrib.getDisplayName());
                typeList.add(typedAttrib.getDataType());
                if (typedAttrib == null || "".equals(typedAttrib.getValue())) {
                    valueList.add(WEBM_ATTRIB_EMPTY_VAL);
                } else {
                    valueList.add(typedAttrib.getValue());
                }
            }
        }
        
        String nameListCsv = ListTools.listToString(nameList);
        String displayListCsv = ListTools.listToString(displayList);
        String typeListCsv = ListTools.listToString(typeList);
        String valueListCsv = ListTools.listToString(valueList);
        
        getControllerBean().setProperty("nameList", nameListCsv);
        getControllerBean().setProperty("displayList", displayListCsv);
        getControllerBean().setProperty("typeList", typeListCsv);
        getControllerBean().setProperty("valueList", valueListCsv);
        
        //.. save to store too!
        IURI principalUri = getCurrentPrincipalURI();

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(getPortletContext(), "modifyPrincipal", principalUri);

        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");

        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "nameList", nameListCsv);

        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "displayList", displayListCsv);

        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "typeList", typeListCsv);

        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "valueList", valueListCsv);

        //..clear the cache ...
        Pap_attrib_mapHelper.flushRoleCache(principalUri);
    }
    
    /**
     * Read through getProperty, so the storage thing's nameList wins over the controller's; null
     * when missing or not a String.
     */
    public String getAttributeNamesCsv() {
        return getPropertyAsStringFromPap("nameList");
    }
    
    public String getAttributeDisplayCsv() {
        return getPropertyAsStringFromPap("displayList");
    }
    
    public String getDataTypeDisplay(String dataType) { 
        return PortalSystem.localizeMessage(Ui.class, "data.type." + dataType, null,false);
    }
}
