/*
 * Stores a principal's attributes on an internal storage thing reached through
 * Pap_attrib_mapHelper, in two forms: fixed properties named by Pap_attrib_mapThing's property
 * keys, and dynamic attributes kept as four parallel list strings (nameList, displayList,
 * valueList, typeList), where the same index describes one attribute. onInitialize loads the fixed
 * names, and every lookup depends on it having run. getDynamicAttributeMap decodes the four lists
 * into TypedAttribute objects and caches the map in the role cache, while setDynamicAttributeMap
 * encodes a map back into the lists and refreshes that cache. setAttribute flushes the role cache
 * after changing a fixed property, so the next read rebuilds the map from storage.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map.provider;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.portlet.wm_pap_attrib_map.Pap_attrib_mapHelper;
import com.talrero.portal.portlet.wm_pap_attrib_map.Pap_attrib_mapThing;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public class Pap_attrib_mapAttributeProvider extends DirPrincipalAttributeProvider
{
	private Logger logger = LoggingUtils.getLogger(getClass(),"directory","pap");

	/**
	 * Holds the property keys of Pap_attrib_mapThing. It is null before onInitialize and after
	 * onShutdown, so onInitialize must run before any lookup.
	 */
	private List<String> m_attributeNames = null;
    
    public Pap_attrib_mapAttributeProvider(IThingID principalAttributeProviderID)
    {
        super(principalAttributeProviderID);
    }

    protected void onShutdown()
    {
        if (m_attributeNames != null)
        {
            m_attributeNames = null;
        }
    }
    
	protected void onInitialize() throws PortalException {
		// Arrays.asList gives a fixed-size list backed by the key array; it is only read here.
		m_attributeNames = Arrays.asList(Pap_attrib_mapThing.getPropertyKeys());
	}    
    
	
	/*
	 * (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider#getAttribute(com.talrero.portal.system.IURI, java.lang.String)
	 */
    @Override
    public Object getAttribute(IURI principalURI, String attrName) throws PortalException
    {
    	Object returnObject = null;
        
    	// A fixed property name is read straight from the storage thing; any other name is looked
    	// up in the parallel name and value lists.
    	if (m_attributeNames.contains(attrName)) {
        	IThingID thingID = Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
        	returnObject = ObjectUtil.getProperty(thingID.getThing(), attrName);
    	} else {
    		List<String> nameList = null;
    		List<String> valueList = null;
        	IThingID thingID = Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
            Object nameListObj = ObjectUtil.getProperty(thingID.getThing(), "nameList");
            if (nameListObj != null && nameListObj instanceof String) {
                nameList = ListTools.stringToList((String)nameListObj);
            }
            Object valueListobj = ObjectUtil.getProperty(thingID.getThing(), "valueList");
            if (valueListobj != null && valueListobj instanceof String) {
                valueList = ListTools.stringToList((String)valueListobj);
            }

            if (nameList != null && valueList != null) {
            	// Example: with names [color, size] and values [red], color returns "red", but
            	// size has index 1, which is not below the value count of 1, so null is returned.
            	// A duplicated name resolves to its first match.
            	int nameIx = nameList.indexOf(attrName);
            	if (nameIx >= 0 && nameIx < valueList.size()) {
            		returnObject = valueList.get(nameIx);
            	}
            }
    	}
        
        return returnObject;
    }    
    
    /*
     * (non-Javadoc)
     * @see com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider#setAttribute(com.talrero.portal.system.IURI, java.lang.String, java.lang.Object)
     */
    public void setAttribute(IURI principalURI, String attrName, Object attrValue) throws PortalException
    {     	
    	// Only fixed properties are written to the thing directly. The flush makes the next
    	// getDynamicAttributeMap rebuild from storage, which matters when one of the list
    	// properties was set.
    	if (m_attributeNames.contains(attrName)) {
        	IThingID thingID = Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
        	ObjectUtil.setProperty(thingID.getThing(), attrName, attrValue);
        	Pap_attrib_mapHelper.flushRoleCache(principalURI);
    	} else if (attrValue instanceof TypedAttribute) {
    		setTypedAttrib(principalURI, (TypedAttribute)attrValue);
    	}
    }

    protected void setTypedAttrib(IURI principalURI, TypedAttribute typedAttrib) throws PortalException
    {     	
    	// Adds the attribute, or replaces the one with the same name; a replaced entry keeps its
    	// place in the LinkedHashMap, so the list indexes stay stable. The whole map is then
    	// written back.
    	Map<String, TypedAttribute> attribMap = getTypedAttributes(principalURI);
    	attribMap.put(typedAttrib.getName(), typedAttrib);
    	setDynamicAttributeMap(principalURI, attribMap);
    }

    public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException
    {
    	List<String> retList = null;
    	
    	// A null URI, or a missing dynamic map, gives an immutable empty list; otherwise the names
    	// come in the dynamic map's order.
    	if (principalURI != null) {
	        Map<String,TypedAttribute> dynamicAttrMap = getDynamicAttributeMap(principalURI);
	        if (dynamicAttrMap != null) {
	        	retList = new ArrayList<String>(dynamicAttrMap.keySet());
	        }
    	}
        if (retList == null) {
        	retList = Collections.emptyList();
        }
        return retList;
    }
 
    public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException
    {
    	List<String> retList = null;
        Map<String,TypedAttribute> dynamicAttrMap = getDynamicAttributeMap(principalURI);
        if (dynamicAttrMap != null) {
        	retList = new ArrayList<String>(dynamicAttrMap.size());
        	// Titles follow the map's order, as in getAttributeNames, except that null entries are
        	// skipped, which would shift later titles against the names.
        	Iterator<TypedAttribute> mapIter = dynamicAttrMap.values().iterator();
        	while (mapIter != null && mapIter.hasNext()) {
        		TypedAttribute attr = mapIter.next();
        		if (attr != null) {
        			retList.add(attr.getDisplayName());
        		}
        	}
        }
        if (retList == null) {
        	retList = Collections.emptyList();
        }
        return retList;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider#getAttributes(com.talrero.portal.system.IURI)
     */
    public Map<String,Object> getAttributes(IURI principalURI) throws PortalException
    {
    	// The LinkedHashMap keeps fixed keys and expanded dynamic names in iteration order; a
    	// later put with the same name replaces the earlier value.
    	Map<String,Object> retMap = new LinkedHashMap<String,Object>(37);
    	Iterator<String> it = m_attributeNames.iterator();
    	while (it.hasNext()) {
    		String attrName = it.next();
	        // nameList stands in for the whole dynamic set, and each dynamic attribute becomes its
	        // own name-to-value entry. The other three list properties are left out because their
	        // content is carried by those entries.
	        if ("nameList".equalsIgnoreCase(attrName)) {
		        Map<String,TypedAttribute> dynamicAttrMap = getDynamicAttributeMap(principalURI);
		        if (dynamicAttrMap != null) {
		        	Iterator<TypedAttribute> mapIter = dynamicAttrMap.values().iterator();
		        	while (mapIter != null && mapIter.hasNext()) {
		        		TypedAttribute attr = mapIter.next();
		        		if (attr != null) {
		        			retMap.put(attr.getName(), attr.getValue());
		        		}
		        	}
		        }	        	
	        } else if (!attrName.equalsIgnoreCase("valueList")
	        		&& !attrName.equalsIgnoreCase("displayList")
	        		&& !attrName.equalsIgnoreCase("typeList")) {
	        	retMap.put(attrName, getAttribute(principalURI, attrName));
	        }
    	}
        return retMap;
    }

    public TypedAttribute getTypedAttribute(IURI principalURI, String attrName) throws PortalException
    {
    	TypedAttribute typedAttr = null;
        Map<String,TypedAttribute> dynamicMap = getDynamicAttributeMap(principalURI);
    	if (dynamicMap != null) {
			Object obj = dynamicMap.get(attrName);
	        // Returns null when the map is missing or has no entry for attrName.
	        if (obj != null && obj instanceof TypedAttribute) {
	        	typedAttr = (TypedAttribute) obj;
	        }
    	}
        return typedAttr;
    }

    public Map<String,TypedAttribute> getTypedAttributes(IURI principalURI) throws PortalException
    {
        return getDynamicAttributeMap(principalURI);
    }
    
    /**
     * Returns the RoleCache from the cache manager.
     * @return RoleCache instance.
     */
    protected RoleCache getRoleCache () {
		ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
		// The cast requires the cache registered as "RoleCache" to be a RoleCache; any other type
		// throws ClassCastException.
		return (RoleCache) cacheManager.getCache("RoleCache");
    }
    
	/**
	 * Retrieves the dynamic attribute map for the specified principal.
	 * @return Map of TypedAttribute objects. (Key = name).
	 * @throws PortalException if an error occurs.
	 */
	@SuppressWarnings("unchecked")
    public Map<String,TypedAttribute> getDynamicAttributeMap(IURI principalURI) throws PortalException {
    	
    	Map<String,TypedAttribute> retMap = null;
    	// A cached map is used only if its entry is valid and not expired at the current time.
    	// Otherwise the map is rebuilt from storage and cached with the cache's default timeout.
    	RoleCache cache = Pap_attrib_mapHelper.getRoleCache();
    	ICacheKey cacheKey = Pap_attrib_mapHelper.getRoleCacheKey(principalURI);
    	ICacheEntry cacheEntry = null;
		if (cache != null && cacheKey != null) {
			cacheEntry = cache.getEntry(cacheKey);
		}
		if (cacheEntry != null 
				&& cacheEntry.getIsValid() 
				&& !cacheEntry.isExpired(System.currentTimeMillis())) {
    		retMap = (Map<String,TypedAttribute>) cacheEntry.getValue();
    	} else {
    		// With no cache hit and a null URI, null is returned and nothing is cached.
    		if (principalURI == null) {
    			return retMap;
    		}
	        List<String> namesList = null;
	        List<String> valuesList = null;
	        List<String> displayNameList = null;
	        List<String> dataTypeList = null;
	
	        retMap = new LinkedHashMap<String,TypedAttribute>();
	    	Object nameListObj = this.getAttribute(principalURI, "nameList");
	    	if (nameListObj!=null && nameListObj instanceof String) {
	    		namesList = ListTools.stringToList((String)nameListObj);
	    	}
	    	Object displayListObj = this.getAttribute(principalURI, "displayList");
	    	if (displayListObj!=null && displayListObj instanceof String) {
	    		displayNameList = ListTools.stringToList((String)displayListObj);
	    	}
	    	Object valueListObj = this.getAttribute(principalURI, "valueList");
	    	if (valueListObj!=null && valueListObj instanceof String) {
	    		valuesList = ListTools.stringToList((String)valueListObj);
	    	}
	    	Object typeListObj = this.getAttribute(principalURI, "typeList");
	    	if (typeListObj!=null && typeListObj instanceof String) {
	    		dataTypeList = ListTools.stringToList((String)typeListObj);
	    	}
	    	// Without both a name list and a value list, the map stays empty, and that empty map
	    	// is still cached.
	    	if (namesList != null && valuesList != null) {
	    		for (int ix=0; ix<namesList.size(); ix++) {
		    		try {
		    			String name = namesList.get(ix);
		    			String displayName = null;
		    			String dataType = null;
		    			Object value = null;
		                // Missing positions fall back to defaults: for names [color, size], values
		                // [red] and no display or type lists, size gets a null value, the display
		                // name "size" and the type "string".
		                if (valuesList != null && valuesList.size() > ix) {
		                	value = valuesList.get(ix);
		                	// The marker string stored for an empty value is turned back into ""
		                	// here.
		                	if (value.equals("-webm attrib empty value-")) {
		                		value = "";
		                	}
		                }
		                displayName = name;
		                if (displayNameList != null && displayNameList.size() > ix) {
		                	Object  obj = displayNameList.get(ix);
		                	if (obj != null && obj instanceof String) {
		                		displayName =(String) obj;
		                	}
		                }
		                dataType = "string";
		                if (dataTypeList != null && dataTypeList.size() > ix) {
		                	Object  obj = dataTypeList.get(ix);
		                	if (obj != null && obj instanceof String) {
		                		dataType =(String) obj;
		                	}
		                }
	
		                TypedAttribute typedAttr = new TypedAttribute(name, displayName, dataType, value);
		                // A repeated name replaces the earlier attribute but keeps its first
		                // position.
		                retMap.put(name, typedAttr);
		    		} catch (Throwable t) {
		    			logger.warn("Failed to retrieve dynamic attributes",t);
		    		}
	    		}
	    	}
		    if (cache != null) {
		    	cache.put(cacheKey, cache.getDefaultCacheTimeout(), retMap);
		    }
    	}
        return retMap;
    }
	
	public void setDynamicAttributeMap(IURI principalURI, Map<String,TypedAttribute> attribMap) throws PortalException
    {
    	Pap_attrib_mapHelper.getInternalStorageForPrincipal(principalURI);
        // All four lists are filled in the map's iteration order, so index i in each string
        // describes the same attribute, as getDynamicAttributeMap expects.
        List<String> namesList = new ArrayList<String>(attribMap.size());
        List<Object> valuesList = new ArrayList<Object>(attribMap.size());
        List<String> displayNameList = new ArrayList<String>(attribMap.size());
        List<String> dataTypeList = new ArrayList<String>(attribMap.size());
        
        Iterator<String> keyIter = attribMap.keySet().iterator();
        while (keyIter != null && keyIter.hasNext()) {
        	String key = keyIter.next();
        	TypedAttribute attrib = attribMap.get(key);
            namesList.add(attrib.getName());
            valuesList.add(attrib.getValue());
            displayNameList.add(attrib.getDisplayName());
            dataTypeList.add(attrib.getDataType());
        }
        
        String namesString = ListTools.listToString(namesList);
        String valuesString = ListTools.listToString(valuesList);
        String displayNameString = ListTools.listToString(displayNameList);
        String dataTypeString = ListTools.listToString(dataTypeList);

        // Each list is written to its own property; readers rebuild the map from these four
        // strings whenever the cache has no valid entry.
        Pap_attrib_mapHelper.modifyInternalStorageForPrincipal(principalURI, "nameList", namesString);
        Pap_attrib_mapHelper.modifyInternalStorageForPrincipal(principalURI, "displayList", displayNameString);
        Pap_attrib_mapHelper.modifyInternalStorageForPrincipal(principalURI, "valueList", valuesString);
        Pap_attrib_mapHelper.modifyInternalStorageForPrincipal(principalURI, "typeList", dataTypeString);
        
        RoleCache cache = Pap_attrib_mapHelper.getRoleCache();
        if (cache != null) {
        	ICacheKey cacheKey = Pap_attrib_mapHelper.getRoleCacheKey(principalURI);
        	// The cache gets the map just written, so the next read returns it without decoding
        	// the strings.
        	cache.put(cacheKey, cache.getDefaultCacheTimeout(), attribMap);
        }
    }

}
