/*
 * Builds an in-memory description of one portlet type from the two descriptors that
 * PortletProvider.loadPortletDescriptor parses, and exposes it through the IPortletInfo and
 * property-bag interfaces. load() reads the first portlet entry of each descriptor and fills the
 * name, captions, category, property groups, preference-based properties, init-param attributes,
 * content types and xtype settings. Properties are kept both by name in m_props and in insertion
 * order in m_propList, with per-type counts in m_propertyCount; attributes live only in m_attrs.
 * The Reader constructor and setConfigStream both parse before calling load(), and save() writes
 * the wrapper back as text cached in m_configStream. Localized captions come from a descriptor
 * resource bundle resolved through the portlet application's class loader when one is found.
 */
package com.talrero.portal.service.portlet.impl;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.impl.JSR168PortletType;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterDescriptor;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.resources.Service;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.schema.portletapp.InitParamType;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.schema.wmportletapp.ComponentType;
import com.talrero.portal.schema.wmportletapp.IndexType;
import com.talrero.portal.schema.wmportletapp.PortletControllerType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceGroupType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceType;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.portlet.impl.PortletFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletConstants;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.service.portlet.info.IPortletXTypeInfo;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ArrayUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.IPropertyBag;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * getProperty and setProperty here resolve names against the descriptor-backed infos in m_props
 * and m_attrs, not against a plain map of values.
 */
public class PortletInfo extends MapPropertyBag implements IPortletInfo, IPropertyBag, Cloneable, IPortletConstants, IPortletSchemaConstants, Serializable {
    private static final long serialVersionUID = -8332439337995588352L;
    
    private Logger logger = LoggingUtils.getLogger("portlet", getClass());
    
    /**
     * The array index is the numeric status used everywhere in this class: 0 is enabled, 1 hidden,
     * 2 disabled. parseStatus and statusToString convert through these positions, so reordering
     * the entries changes the meaning of stored numbers.
     */
    public static final String[] STATUS_NAMES = new String[] { "enabled", "hidden", "disabled" };

    /**
     * XML text from the last save(). It is null until save or getConfigStream fills it, and
     * setConfigStream resets it to null so the next getConfigStream reserializes.
     */
    protected String m_configStream;
    /**
     * Holds both parsed descriptors. load() and setStatus read only the first portlet entry of
     * each, and save() serializes the whole wrapper.
     */
    protected PortletProvider.PortletDescriptorWrapper m_portletDescriptorWrapper;
    
    protected IComponentProvider m_componentProvider;
    /**
     * Resolved lazily by getComponent through m_componentProvider. Being transient, it comes back
     * null after deserialization and is then resolved again on first use.
     */
    protected transient IComponent m_component;
    protected boolean m_enabled = true;
    protected String m_name = null;
    /**
     * Cache for getTypeID; m_xtypeThingID below is the cache for getXTypeID.
     */
    protected IThingID m_typeID = null;
    protected int m_xtypeID = 0;
    protected IThingID m_xtypeThingID = null;


    /**
     * Attributes: init params plus the values load() derives and writes through setAttrValue. They
     * are not in m_propList, so getPropertyInfos never yields them and they are not counted in
     * m_propertyCount.
     */
    protected HashMap<String, IPortletPropertyInfo> m_attrs = new HashMap<String, IPortletPropertyInfo>();
    /**
     * Keyed by property name. If addProperty is called twice with the same name, this map keeps
     * the later info while m_propList holds both.
     */
    protected HashMap<String, IPortletPropertyInfo> m_props = new HashMap<String, IPortletPropertyInfo>();
    /**
     * Insertion order of properties; getPropertyInfos and the filtered iterators walk this list,
     * not the map.
     */
    protected List<IPortletPropertyInfo> m_propList = new ArrayList<IPortletPropertyInfo>();
    /**
     * MIME types from the portlet's supports elements; refilled on each load().
     */
    protected Set<String> m_contentTypes = new HashSet<String>();
    /**
     * Named groups in descriptor order, followed by the "_default" group that load() appends last.
     */
    protected List<IPortletPropertyGroupInfo> m_propGroups = new ArrayList<IPortletPropertyGroupInfo>();
    protected IPortletPropertyGroupInfo m_defaultPropertyGroup = null;
    protected String m_caption = null;
    protected String m_title = null;
    protected String m_category = null;
    protected String m_beanClassName = null;
    protected boolean m_hasBeanClass = true;
    /**
     * Index into STATUS_NAMES, so 0, 1 or 2.
     */
    protected int m_status = 0;
    protected String m_bundleName = null;
    protected String m_xtypeName = null;
    protected String m_xtypeFactoryName = null;
    protected String m_xtypeTableName = null;
    protected String m_xtypeBaseName = null;
    protected String m_xtypeDestroySP = null;
    /**
     * The xtype index elements as parsed; XTypeTableIndex reads them by position. Null when the
     * descriptor has no xtype.
     */
    protected List<IndexType> m_xtypeIndexes = null;
    protected String m_xtypeType = null;
    protected String m_alias = null;
    protected boolean m_aclFree = false;

    protected IPortletControllerInfo m_portletControllerInfo = null;

    /**
     * Resolved once by getResourceBundleClass; every lookup failure there leaves
     * EmptyPortletResourceBundle's class here instead of null.
     */
    protected Class<? extends ResourceBundle> m_resourceBundle = null;
    /**
     * One counter per bit position of a property type; getPropertyCountIndex maps a type to its
     * slot. The built-in properties use type 1 for status and 16 for finishUrl and cancelUrl.
     */
    protected int[] m_propertyCount = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * One "name.type" string per required component, in descriptor order; empty when none are
     * declared.
     */
    protected String[] m_required = new String[0];
    /**
     * Set at the end of load() when the componentClassName attribute equals JSR168PortletType's
     * class name; it changes how getPortletApplication and getResourceBundleClass locate classes.
     */
    protected boolean m_isJSR168 = false;

    /**
     * Parses the XML string and loads it through setConfigStream; the provider is kept for later
     * getComponent calls and for createCopy.
     */
    public PortletInfo(String config, IComponentProvider componentProvider) throws PortalException {
        m_componentProvider = componentProvider;
        setConfigStream(config);
    }
    
    /**
     * Parses the two descriptors from readers, then loads; an IOException from parsing is rethrown
     * as PortalException.
     */
    public PortletInfo(Reader portletXmlReader, Reader wmPortletXmlReader, IComponentProvider componentProvider) throws PortalException {
        m_componentProvider = componentProvider;
        try {
            m_portletDescriptorWrapper = PortletProvider.loadPortletDescriptor(portletXmlReader, wmPortletXmlReader);
            // load() reads m_portletDescriptorWrapper, so it must run only after the wrapper is
            // assigned.
            load();
            
        }catch (IOException ioe) {
            throw new PortalException(ioe);
        }
    }
    
    public PortletProvider.PortletDescriptorWrapper getPortletDescriptorWrapper() {
        return m_portletDescriptorWrapper;
    }

    /**
     * Resets every field to its initial value and also asks wmResourceBundleLoader to clean up its
     * cache. Afterwards the wrapper and component provider are null, so setStatus, and
     * getComponent with no component set, need a new setConfigStream or setComponent first.
     */
    public void clear() {
        wmResourceBundleLoader.cleanUpCache();
        m_configStream = null;
        m_portletDescriptorWrapper = null;
        m_componentProvider = null;
        m_component = null;
        m_enabled = true;
        m_name = null;
        m_typeID = null;
        m_xtypeID = 0;
        m_xtypeThingID = null;
        m_attrs.clear();
        m_props.clear();
        m_propList.clear();
        m_propGroups.clear();
        m_contentTypes.clear();
        m_defaultPropertyGroup = null;
        m_caption = null;
        m_title = null;
        m_category = null;
        m_beanClassName = null;
        m_hasBeanClass = true;
        m_status = 0;
        m_bundleName = null;
        m_xtypeName = null;
        m_xtypeFactoryName = null;
        m_xtypeTableName = null;
        m_xtypeBaseName = null;
        m_xtypeDestroySP = null;
        m_xtypeIndexes = null;
        m_xtypeType = null;
        m_alias = null;
        m_aclFree = false;
        m_portletControllerInfo = null;
        m_resourceBundle = null;
        // Fresh arrays are assigned, so any array handed out earlier by getRequiredComponents is
        // not altered.
        m_propertyCount = new int[]{0,0,0,0,0,0,0,0};
        m_required = new String[0];
        m_isJSR168 = false;
    }

    /**
     * load() already defaults m_xtypeName to m_name, so the fallback applies only when m_xtypeName
     * is null, for example after clear().
     */
    public String getTypeName() {
        return m_xtypeName != null ? m_xtypeName : m_name;
    }

    /**
     * Looks the type name up in the meta manager's default context and caches the thing ID of the
     * xtype. Only a found result is cached: when the name is not a valid xtype, or no xtype comes
     * back, null is returned and the lookup repeats on the next call.
     */
    public IThingID getXTypeID() {
        if(m_xtypeThingID == null) {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            IXTypeService xTypeService = metaContext.getXTypeService();
            if(xTypeService.isValidXType(getTypeName())) {
                IXType xtype = xTypeService.getXType(getTypeName());
                if(xtype != null) {
                    m_xtypeThingID = xtype.getThingID();
                }
            }
        }
        return m_xtypeThingID;
    }

    public void setTypeID(IThingID thingID) {
        m_typeID = thingID;
    }

    /**
     * First asks the portal system for the URI "/portlet/<type name>", for example
     * "/portlet/wm_foo". An IThingID result is used directly; any other result, including null,
     * falls back to getXTypeID. A PortalException leaves the cache null, so a later call tries
     * again.
     */
    public IThingID getTypeID() {
        if(m_typeID == null) {
            try{
                IURI uri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + getTypeName());
                if(uri != null && uri instanceof IThingID) {
                    m_typeID = (IThingID)uri;
                }
                else {
                    m_typeID = getXTypeID();
                }
                
            }
            catch(PortalException pe) {
                m_typeID = null;
            }
        }
        return m_typeID;
    }

    /**
     * Looks up the "javax.portlet.title" key in the descriptor bundle, falling back to the caption
     * read in load(); getTitle below uses "javax.portlet.short-title" instead.
     */
    public String getCaption() {
        return getLocalizedDescriptorString("javax.portlet.title", m_caption);
    }

    public String getCategory() {
        return getLocalizedDescriptorString("javax.portlet.category", m_category);
    }

    public String getTitle() {
        return getLocalizedDescriptorString("javax.portlet.short-title", m_title);
    }

    /**
     * A missing or empty version attribute reads as "1.0"; a value such as " 2.1 " comes back
     * trimmed as "2.1" through getAttrValue.
     */
    public String getVersion() {
        String version = getAttrValue("version");
        return StringTools.isEmpty(version) ? "1.0" : version;
    }

    public String getBeanClassName() {
        return m_beanClassName;
    }

    @Deprecated
    public String getTitleBarClassName() {
        return "none";
    }

    public boolean getTwoPassRenderingSupported() {
        return false;
    }

    public String getHelpPage() {
        return getAttrValue("helpPage");
    }

    public boolean isTemplateOnlyPortlet() {
        return false;
    }

    public boolean isSystemPortlet() {
        return false;
    }

    /**
     * Looks only at properties; attributes are reached through getAttributeInfo.
     */
    public IPortletPropertyInfo getPropertyInfo(String propertyName) {
        return m_props.get(propertyName);
    }

    /**
     * The unfiltered iterator runs straight over m_propList, so properties of every type,
     * including the "_hidden" URLs, are included.
     */
    public Iterator<IPortletPropertyInfo> getPropertyInfos() {
        if(m_props.isEmpty()) return Collections.emptyIterator();
        return m_propList.iterator();
    }

    /**
     * Keeps only properties whose type shares at least one bit with propertyType; for example, a
     * mask of 16 yields finishUrl and cancelUrl but not status, whose type is 1.
     */
    public Iterator<IPortletPropertyInfo> getPropertyInfos(int propertyType) {
        return getPropertyInfos(new PropertyListFilter(propertyType));
    }

    /**
     * Filtering happens lazily as the iterator advances; the filter's isHidden decides which
     * entries are skipped.
     */
    public Iterator<IPortletPropertyInfo> getPropertyInfos(IPortletPropertyListFilter filter) {
        return new PropertyListIterator(m_propList, filter);
    }

    /**
     * Reads only attributes, never properties. Null comes back both for an unknown name and for an
     * attribute whose default value is null; any other value is trimmed.
     */
    public String getAttrValue(String name) {
        IPortletPropertyInfo propInfo = getAttributeInfo(name);
        if (propInfo == null) return null;

        if(propInfo.getDefaultValue() == null)
        	return null;
        else
        	return propInfo.getDefaultValue().trim();
    }

    /**
     * Updates an existing attribute, or else an existing property of the same name, storing null
     * as "". Only when neither exists is a new attribute created, and that one receives the raw
     * value, which may be null. Because of the property fallback, writing an attribute whose name
     * matches a preference changes that preference's default instead.
     */
    public void setAttrValue(String name, String value) {
    	String newValue = ""; //$NON-NLS-1$
    	if(value != null){
    		newValue = value.toString();
    	}
        IPortletPropertyInfo propInfo = getAttributeInfo(name);
        if (propInfo == null) {
            propInfo = getPropertyInfo(name);
        }
        if (propInfo != null) {
            propInfo.setDefaultValue(newValue);
        }
        else {
            // New attributes get type 0 and no group; they go into m_attrs only, so property
            // counts and property iteration are unaffected.
            propInfo = new PortletPropertyInfo(m_portletDescriptorWrapper, name, name, value, 0, null, this);
            addAttribute(propInfo);
        }
    }

    @Deprecated
    public void load(Element storage) throws IOException {
    }

    /**
     * Serializes the current wrapper and refreshes the cached text, so later getConfigStream calls
     * return this output; setStatus changes are included because setStatus writes into the
     * wrapper.
     */
    public String save() throws IOException {
        StringWriter sw = new StringWriter();
        PortletProvider.savePortletDescriptor(m_portletDescriptorWrapper, sw);
        m_configStream = sw.toString();
        return m_configStream;
    }

    /**
     * Writes the same text that save() returns and caches.
     */
    public void save(Writer storage) throws IOException {
         storage.write(save());
    }

    /**
     * Attributes are added first and properties second, so when a name exists in both maps the
     * property's default values win. Values come from getDefaultValues, not the single
     * getDefaultValue.
     */
    public Map<String, Object> getProperties() {
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        String name;
        Object value;
        IPortletPropertyInfo propertyInfo = null;
        Iterator<IPortletPropertyInfo> propIter = m_attrs.values().iterator();
        while(propIter.hasNext()){
            propertyInfo = propIter.next();
            name = propertyInfo.getName();
            value = propertyInfo.getDefaultValues();
            propertyMap.put(name, value);
        }
        propIter = getPropertyInfos();
        while(propIter.hasNext()){
            propertyInfo = propIter.next();
            name = propertyInfo.getName();
            value = propertyInfo.getDefaultValues();
            propertyMap.put(name, value);
        }
        return propertyMap;
    }

    /**
     * Property names come before attribute names; a name present in both maps appears twice in the
     * list.
     */
    public Collection<String> getPropertyNames() throws PortalException {
    	List<String> list = new ArrayList<String>();
        list.addAll(m_props.keySet());
        list.addAll(m_attrs.keySet());
        return list;
    }

    /**
     * Properties win over attributes here. A property's default value is returned as stored, while
     * the attribute fallback goes through getAttrValue and is therefore trimmed.
     */
    public Object getProperty(String name) {
        IPortletPropertyInfo propInfo = getPropertyInfo(name);
        if (propInfo != null) {
            return propInfo.getDefaultValue();
        }
        else {
            Object o = getAttrValue(name);
            if (o != null) return o;
        }
        return null;
    }

    /**
     * Looks up properties before attributes, the reverse of setAttrValue, and never creates an
     * entry: an unknown name only logs a warning. A String[] value is joined through List.toString
     * with the brackets stripped, so {"a","b"} becomes "a, b" before setPropertyAsArray decides
     * what to store.
     */
    public void setProperty(String name, Object value) {
    	String newValue = ""; //$NON-NLS-1$
    	if(value != null){
    		newValue = value.toString();
    	}
        IPortletPropertyInfo propInfo = getPropertyInfo(name);
        if (propInfo == null) {
            propInfo = getAttributeInfo(name);
        }
        if (propInfo != null) {
            if(value instanceof String[]){
                String defaultVal = Arrays.asList((String[])value).toString();
                setPropertyAsArray(value, defaultVal.substring(1,defaultVal.length()-1), propInfo);
            }
            else{
                propInfo.setDefaultValue(newValue);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("PortletInfo: Set prop name = " + name + " value = " + newValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // Writing "status" also updates the numeric status and the wrapper; "2" gives
            // setStatus(2), and text parseIntDef cannot read falls back to the current status.
            if (name.equals("status")) { //$NON-NLS-1$
                setStatus(StringTools.parseIntDef(newValue, getStatus()));
            }
        }
        else {
            if(logger.isWarnEnabled()) logger.warn("setProperty:: Property is not available: " + name); //$NON-NLS-1$
        }
    }
    
    /**
     * Acts only on a PortletPropertyInfo whose preference entry declares a type. Type "String[]"
     * stores the array itself through setDefaultValues; any other declared type stores the joined
     * text such as "a, b". When no type is declared, nothing is stored.
     */
    private void setPropertyAsArray(Object value, String defaultValue, IPortletPropertyInfo propInfo){
        if (propInfo instanceof PortletPropertyInfo){
            PortletPropertyInfo pInfo = (PortletPropertyInfo)propInfo;
            if((pInfo.m_wmPrefType != null) && (pInfo.m_wmPrefType.getType()!=null)){
                if(pInfo.m_wmPrefType.getType().equals("String[]")){ //$NON-NLS-1$
                    pInfo.setDefaultValues(value);
                }
                else{
                    propInfo.setDefaultValue(defaultValue);
                }
            }
        }
    }

    /**
     * Requires m_portletDescriptorWrapper to be set and, when called again, the property and
     * attribute collections to be cleared beforehand, as setConfigStream does. Only the first
     * portlet of each descriptor is read.
     */
    protected void load() throws PortalException {
        com.talrero.portal.schema.portletapp.PortletType portlet = m_portletDescriptorWrapper.getPortletApp().getPortlets().get(0);
        com.talrero.portal.schema.wmportletapp.PortletType wmPortlet = m_portletDescriptorWrapper.getWmPortletApp().getWmPortlet().get(0);
        m_name = wmPortlet.getPortletName();
        // A portlet without a name in the second descriptor aborts loading with the message key
        // POP.004.0107.
        if (StringTools.isEmpty(m_name)) {
            throw new PortalException(Service.class, "POP.004.0107"); //$NON-NLS-1$
        }
        PortletInfoType portletInfo = portlet.getPortletInfo();
        if(portletInfo!=null &&  portletInfo.getTitle()!=null){
        	m_caption = portletInfo.getTitle().getValue();
        }
        // Caption falls back to the portlet name and category to "Default". The title copies the
        // caption only when the short-title element is absent; a present element with empty text
        // leaves an empty title.
        if (StringTools.isEmpty(m_caption)) {
            m_caption = m_name;
        }
        m_category = wmPortlet.getCategory();
        if (StringTools.isEmpty(m_category)) {
            m_category = "Default"; //$NON-NLS-1$
        }
        if(portletInfo!=null && portletInfo.getShortTitle()!=null){
        	m_title = portletInfo.getShortTitle().getValue();
        }else{
            m_title = m_caption;
        }
        //are there any preference groups or we should create a default one?
        if(wmPortlet.getPortletPreferenceGroups()!=null){
	        List<PortletPreferenceGroupType> groups = wmPortlet.getPortletPreferenceGroups().getGroup();
	        for (int i = 0; i < groups.size(); i++) {
	        	IPortletPropertyGroupInfo groupInfo = null;
	        	PortletPreferenceGroupType group = groups.get(i);
	            String name = group.getName();
				String caption = group.getDisplayName();
	            if (StringTools.isEmpty(name)) {
	                logger.warn("PortletType: " + m_name + ". Name of the property group is not defined"); //$NON-NLS-1$ //$NON-NLS-2$
	            }
	            else {
	                if (StringTools.isEmpty(caption)) {
	                	caption = name;
	                }
	                groupInfo = new PortletPropertyGroupInfo(this, name, caption);
	                m_propGroups.add(groupInfo);
	            }
	        }
        }
        // The default group is always added, last, with internal name "_default" and a caption
        // localized from message POP.004.0108.
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "POP.004.0108", null); //$NON-NLS-1$
        String defGroupName = messageInfo.getLocalizedMessage(false);
        m_defaultPropertyGroup = new PortletPropertyGroupInfo(this, "_default", defGroupName); //$NON-NLS-1$
        m_propGroups.add(m_defaultPropertyGroup);
        //load props
        IPortletPropertyInfo propInfo = null;
        // Maps the second descriptor's preferences by name so each standard preference can be
        // paired with its extra settings; preferences present only in the second descriptor do not
        // become properties.
        Map<String,PortletPreferenceType> portletPrefMap = new HashMap<String,PortletPreferenceType>();
        if(wmPortlet.getPortletPreferences()!=null){
        	Iterator<PortletPreferenceType> it= wmPortlet.getPortletPreferences().getPreference().iterator();
        	while(it.hasNext()) {
        		PortletPreferenceType prefType = it.next();
        		portletPrefMap.put(prefType.getName(), prefType);
        	}
        }
        if(portlet.getPortletPreferences()!=null){
	        Iterator<PreferenceType> it= portlet.getPortletPreferences().getPreferences().iterator();
	        while(it.hasNext()) {
	            //process properties
	            PreferenceType prefType = it.next();
	            String name = prefType.getName().getValue();
	            if (StringTools.isEmpty(name)) {
	                logger.warn("PortletType: " + m_name + ". Name of the property/attribute is not defined"); //$NON-NLS-1$ //$NON-NLS-2$
	                continue;
	            }
	            // The map lookup yields null when no matching entry exists, and the property info
	            // is built with that null.
	            propInfo = new PortletPropertyInfo(prefType, portletPrefMap.get(name), this);
	            addProperty(propInfo);
	        }
        }
        // Init params become attributes. If an init param shares its name with a preference loaded
        // above, setAttrValue updates that property instead of creating an attribute.
        Iterator<InitParamType> initParamIterator = portlet.getInitParams().iterator();
        while(initParamIterator.hasNext()) {
        	InitParamType initParam = initParamIterator.next();
        	setAttrValue(initParam.getName().getValue(),initParam.getValue().getValue());
        }
        // A missing status reads as "enabled"; an unrecognized text also parses to 0 through
        // parseStatus.
        m_status = parseStatus(wmPortlet.getStatus() != null?wmPortlet.getStatus():STATUS_NAMES[0]);
        // A "status" property of type 1 in group "_system" is created when the descriptor does not
        // declare one. Its default is then overwritten with the number, so a hidden portlet ends
        // up with "1" rather than a status name.
        IPortletPropertyInfo pInfo = getPropertyInfo("status"); //$NON-NLS-1$
        if (pInfo == null) {
            pInfo = new PortletPropertyInfo(m_portletDescriptorWrapper, "status", "status", statusToString(0), 1, "_system", this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            addProperty(pInfo);
        }
        pInfo.setDefaultValue(String.valueOf(m_status));
        // add finish url property
        pInfo = getPropertyInfo("finishUrl"); //$NON-NLS-1$
        if (pInfo == null) {
            // finishUrl and cancelUrl get type 16, group "_hidden" and an empty default only if
            // the descriptor has not declared them already.
            pInfo = new PortletPropertyInfo(m_portletDescriptorWrapper, "finishUrl", "finishUrl", "", 16, "_hidden", this); //$NON-NLS-1$
            addProperty(pInfo);
        }
        // add cancel url property
        pInfo = getPropertyInfo("cancelUrl"); //$NON-NLS-1$
        if (pInfo == null) {
            pInfo = new PortletPropertyInfo(m_portletDescriptorWrapper, "cancelUrl", "cancelUrl", "", 16, "_hidden", this); //$NON-NLS-1$
            addProperty(pInfo);
        }
        // setConfigStream does not clear this set itself, so this clear keeps MIME types from a
        // previous load out of the new one.
        m_contentTypes.clear();
        Iterator<SupportsType> supportsIt = portlet.getSupports().iterator();
        while(supportsIt.hasNext()) {
        	SupportsType supportsType = supportsIt.next();
            m_contentTypes.add(supportsType.getMimeType().getValue());
        }
        // When no portlet class is given, BasePortletBean is used and recorded as the
        // widgetClassName attribute; a declared class leaves that attribute untouched.
        m_beanClassName = portlet.getPortletClass();
        if (StringTools.isEmpty(m_beanClassName)) {
            m_beanClassName = BasePortletBean.class.getName();
            setAttrValue("widgetClassName", m_beanClassName); //$NON-NLS-1$
        }
        m_hasBeanClass = true;
        // A missing aclfree flag counts as false; the flag is mirrored as the attribute text
        // "true" or "false".
        Boolean aclfree = wmPortlet.isAclfree();
        m_aclFree = aclfree == null ? false : aclfree.booleanValue(); 
        setAttrValue("isAclFree", String.valueOf(m_aclFree)); //$NON-NLS-1$
        
        // Each xtype setting is mirrored into an attribute. The name defaults to the portlet name,
        // the factory to PortletFactory, the base type to "portlet", while the table name and type
        // stay null when absent.
        m_xtypeName = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getXtypeName();
        if (StringTools.isEmpty(m_xtypeName)) {
            m_xtypeName = m_name;
        }
        setAttrValue("xtypeName", m_xtypeName); //$NON-NLS-1$
        
         m_xtypeFactoryName = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getFactoryClass();
        if (StringTools.isEmpty(m_xtypeFactoryName)) {
            m_xtypeFactoryName = PortletFactory.class.getName();
        }
        setAttrValue("xtypeFactoryClassName", m_xtypeFactoryName); //$NON-NLS-1$
        
        m_xtypeTableName = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getTableName();
        setAttrValue("xtypeTablename", m_xtypeTableName); //$NON-NLS-1$
        
        m_xtypeType = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getType();
        setAttrValue("xtypeType", m_xtypeType); //$NON-NLS-1$

        m_xtypeBaseName = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getBaseType();
        if (StringTools.isEmpty(m_xtypeBaseName)) {
            m_xtypeBaseName = "portlet"; //$NON-NLS-1$
        }
        setAttrValue("xtypeBaseType", m_xtypeBaseName); //$NON-NLS-1$

        // Null when the portlet has no xtype element; PortletXTypeInfo then reports no table
        // indexes.
        m_xtypeIndexes = wmPortlet.getXtype()==null?null:wmPortlet.getXtype().getIndex();
        
        // Only an init param processed above can have set this attribute, so the stored procedure
        // name comes from the init params or stays null.
        m_xtypeDestroySP = getAttrValue("xtypeDestroyStoredProcedure"); //$NON-NLS-1$
        // Aliases are joined into one comma-separated string and kept as an attribute too.
        m_alias = StringTools.getCsvFromList(wmPortlet.getAlias()); 
        setAttrValue("alias", m_alias); //$NON-NLS-1$

        //portlet controller
        PortletControllerType controller = wmPortlet.getPortletController();
        // The controller element may be absent; PortletControllerInfo receives it as is, possibly
        // null.
        m_portletControllerInfo = new PortletControllerInfo(this, controller);
        
        //portal wrapper properties
        setAttrValue("title", m_title); //$NON-NLS-1$
        setAttrValue("caption", m_caption); //$NON-NLS-1$
        setAttrValue("category", m_category); //$NON-NLS-1$
        setAttrValue("version", wmPortlet.getVersion()); //$NON-NLS-1$
        setAttrValue("requiredServerVersion", wmPortlet.getMinServerVersion()); //$NON-NLS-1$
        setAttrValue("min-server-version", wmPortlet.getMinServerVersion()); //$NON-NLS-1$
        setAttrValue("max-server-version", wmPortlet.getMaxServerVersion()); //$NON-NLS-1$
        //portal wrapper properties
        
        if((portlet.getResourceBundle()!=null)&&(!StringTools.isEmpty(portlet.getResourceBundle().getValue()))){
        	setAttrValue("descriptorResourceBundle", portlet.getResourceBundle().getValue()); //$NON-NLS-1$
        }
        if((wmPortlet.getPortletResourceBundle()!=null)&&(!StringTools.isEmpty(wmPortlet.getPortletResourceBundle()))){
            setAttrValue("resourceBundle", wmPortlet.getPortletResourceBundle()); //$NON-NLS-1$
        }
    	// Each required component is stored as name and type joined by a dot, for example a
    	// component "core" of type "jar" gives "core.jar".
    	if(wmPortlet.getRequiredComponent()!=null){
    		List<ComponentType> components = wmPortlet.getRequiredComponent();
    		m_required = new String[components.size()];
            for (int i = 0; i < components.size(); i++) {
            	ComponentType component = components.get(i);
            	m_required[i] = component.getName()+"."+component.getType();
            }
    	}
        // JSR 168
        m_isJSR168 = JSR168PortletType.class.getName().equals(getAttrValue("componentClassName")); //$NON-NLS-1$
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getRequiredComponents() {
        return m_required;
    }

    /**
     * The name set comes from one of the implemented constants interfaces.
     */
    protected boolean isEditableAttribute(IPortletPropertyInfo propertyInfo) {
        return EDITABLE_ATTRIBUTES_SET.contains(propertyInfo.getName());
    }

    /**
     * Builds the copy by reparsing the serialized descriptor with the same component provider. Any
     * failure is logged and null is returned rather than thrown.
     */
    public IPropertyBag createCopy() {
        try {
            return new PortletInfo(getConfigStream(), m_componentProvider);
        }
        catch (Exception exc) {
            logger.error("Error cloning portlet info instance", exc); //$NON-NLS-1$
            return null;
        }
    }

    public boolean hasBeanClass() {
        return m_hasBeanClass;
    }

    public int getStatus() {
        return m_status;
    }

    /**
     * Writes the status name into the second descriptor before updating the field. A value outside
     * 0 to 2 fails in statusToString before anything changes. The "status" property's default
     * value is not touched here.
     */
    public void setStatus(int status) {
    	com.talrero.portal.schema.wmportletapp.PortletType wmPortlet = m_portletDescriptorWrapper.getWmPortletApp().getWmPortlet().get(0);
    	wmPortlet.setStatus(statusToString(status));
        m_status = status;
    }

    /**
     * Returns the live set; load() clears and refills it.
     */
    public Set<String> getContentTypes() {
        return m_contentTypes;
    }

    public boolean isPublishableInVE() {
        return true;
    }

    public boolean isPublishableInFBE() {
        return true;
    }

    /**
     * Any value other than exactly "false", including a missing property, counts as publishable.
     */
    public boolean isPublishableAsStandalone() {
        return !"false".equals(getProperty("isPublishableAsStandalone")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Iterator<IPortletPropertyGroupInfo> getPropertyGroupInfos() {
        return m_propGroups.iterator();
    }

    /**
     * Linear search that returns the first group with an equal name; a null name matches nothing
     * and yields null.
     */
    public IPortletPropertyGroupInfo getPropertyGroupInfo(String name) {
        Iterator<IPortletPropertyGroupInfo> it = m_propGroups.iterator();
        while (it.hasNext()) {
            IPortletPropertyGroupInfo info = it.next();
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    public IPortletPropertyGroupInfo getDefaultPropertyGroupInfo() {
        return m_defaultPropertyGroup;
    }

    /**
     * Resolved once: the bundleName attribute, or the portlet name when it is empty. The result
     * stays cached until clear(), even across setConfigStream.
     */
    public String getBundleName() {
        if (m_bundleName == null) {
            m_bundleName = getAttrValue("bundleName"); //$NON-NLS-1$
            if (StringTools.isEmpty(m_bundleName)) {
                m_bundleName = m_name;
            }
        }
        return m_bundleName;
    }

    public boolean isTwoPassModeSwitchDisabled() {
        return true;
    }

    public IPortletControllerInfo getControllerInfo() {
        return m_portletControllerInfo;
    }

    /**
     * Reads the counter slot for the given type's bit index, as maintained by updatePropertyCount.
     */
    public int getPropertyCount(int propertyType) {
        return m_propertyCount[getPropertyCountIndex(propertyType)];
    }

    protected int getPropertyCountIndex(int propertyType) {
        return ArrayUtil.getBitIndex(propertyType);
    }

    protected void updatePropertyCount() {
        // recount from scratch so repeated calls don't accumulate
        Arrays.fill(m_propertyCount, 0);
        Iterator<IPortletPropertyInfo> it = getPropertyInfos();
        while (it.hasNext()) {
            IPortletPropertyInfo propInfo = it.next();
            m_propertyCount[getPropertyCountIndex(propInfo.getType())]++;
        }
    }

    /**
     * Matches case-insensitively against STATUS_NAMES, so "Hidden" gives 1; null, empty or unknown
     * text gives 0.
     */
    public static int parseStatus(String status) {
        if (!StringTools.isEmpty(status)) {
            for (int i = 0; i < STATUS_NAMES.length; i++) {
                if (status.equalsIgnoreCase(STATUS_NAMES[i])) return i;
            }
        }
        return 0;
    }

    /**
     * Expects 0, 1 or 2; other values throw from the array access.
     */
    public static String statusToString(int status) {
        return STATUS_NAMES[status];
    }

    protected void addProperty(IPortletPropertyInfo propInfo) {
        m_props.put(propInfo.getName(), propInfo);
        m_propList.add(propInfo);
        // The counts are recomputed after every insertion, so getPropertyCount(int) stays current.
        updatePropertyCount();
    }

    /**
     * A second attribute with the same name replaces the first.
     */
    protected void addAttribute(IPortletPropertyInfo propInfo) {
        m_attrs.put(propInfo.getName(), propInfo);
    }

    public IPortletPropertyInfo getAttributeInfo(String name) {
        return m_attrs.get(name);
    }

    /**
     * Hides a property when its type shares no bit with the mask. The default mask of
     * Integer.MAX_VALUE shows every positive type, while a type of 0, as given to attributes
     * created in setAttrValue, is hidden under every mask.
     */
    static class PropertyListFilter implements IPortletPropertyListFilter {
        protected int m_propertyType = Integer.MAX_VALUE;

        public PropertyListFilter() {
        }

        public PropertyListFilter(int propertyType) {
            m_propertyType = propertyType;
        }

        public boolean isHidden(IPortletPropertyInfo propertyInfo) {
            return (propertyInfo.getType() & m_propertyType) == 0;
        }

        public boolean isReadonly(IPortletPropertyInfo propertyInfo) {
            return propertyInfo.isReadOnly();
        }
    }

    /**
     * Look-ahead iterator over a list. The size is captured at construction, so properties added
     * afterwards are not visited.
     */
    static class PropertyListIterator implements Iterator<IPortletPropertyInfo> {
        protected List<IPortletPropertyInfo> m_list = null;
        protected IPortletPropertyListFilter m_filter = null;

        protected int m_index = 0;
        protected int m_size = 0;

        protected IPortletPropertyInfo m_nextObject = null;

        public PropertyListIterator(List<IPortletPropertyInfo> list, IPortletPropertyListFilter filter) {
            m_list = list;
            m_size = (list != null) ? list.size() : 0;
            m_filter = filter;
        }

        /**
         * Advances past hidden entries and caches the next match, so repeated hasNext calls do not
         * skip elements.
         */
        public boolean hasNext() {
            return (getNextObject() != null);
        }

        /**
         * Clears the cached look-ahead so the following call searches further; when the list is
         * exhausted it returns null.
         */
        public IPortletPropertyInfo next() {
            IPortletPropertyInfo result = getNextObject();
            m_nextObject = null;
            return result;
        }

        public void remove() {
            throw PortalRuntimeException.notImplemented("PropertyListIterator.remove"); //$NON-NLS-1$
        }

        /**
         * Resumes at m_index and stops at the first entry the filter does not hide, leaving
         * m_index just past it.
         */
        protected IPortletPropertyInfo getNextObject() {
            if (m_nextObject == null) {
                while (true) {
                    if (m_index >= m_size) break;
                    IPortletPropertyInfo propInfo = m_list.get(m_index++);
                    if (m_filter.isHidden(propInfo)) continue;
                    m_nextObject = propInfo;
                    break;
                }
            }

            return m_nextObject;
        }
    }

    public boolean isPublishRequired() {
        return false;
    }

    public String getAlias() {
        return m_alias;
    }

    public String[] getPropertyNames(int propertyType) {
        // The filter keeps every property whose type shares any bit with propertyType, so the
        // names are collected first and the array is sized from the result.
        List<String> names = new ArrayList<String>();
        Iterator<IPortletPropertyInfo> it = getPropertyInfos(propertyType);
        while (it.hasNext()) {
            IPortletPropertyInfo propertyInfo = it.next();
            names.add(propertyInfo.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    public String getBaseTypeName() {
        return m_xtypeBaseName;
    }

    public String getThingFactoryClassName() {
        return m_xtypeFactoryName;
    }

    public String getDestroySP() {
        return m_xtypeDestroySP;
    }

    public boolean isAclFree() {
        return m_aclFree;
    }

    public boolean isResizable() {
        return false;
    }

    /**
     * Same as getTypeID, so it can return null when neither the URI nor the xtype lookup succeeds.
     */
    public IURI getURI() throws PortalException {
        return getTypeID();
    }

    /**
     * Falls back to PortletType only when the attribute is missing or null; a present empty
     * attribute is returned as an empty string.
     */
    public String getComponentClassName() throws PortalException {
        String componentClassName = getAttrValue("componentClassName"); //$NON-NLS-1$
        if (componentClassName == null) {
        	return PortletType.class.getName();
        }
        return componentClassName;
    }

    /**
     * Does nothing; the component class name is read only from the componentClassName attribute.
     */
    public void setComponentClassName(String className) throws PortalException {
    }

    public boolean getEnabled() throws PortalException {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) throws PortalException {
        m_enabled = enabled;
    }

    public Element getConfig() throws PortalException {
        return null;
    }

    public void setConfig(Element configElement) throws PortalException {
    }

    /**
     * Serializes on first use and then returns the cached text until setConfigStream resets it; an
     * IOException from saving is rethrown as PortalException.
     */
    public String getConfigStream() throws PortalException {
        try {
            if (m_configStream == null) {
                m_configStream = save();
            }
            return m_configStream;
        }
        catch (IOException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Parses first, so a parse failure leaves the object unchanged. Afterwards the cached text and
     * the property, attribute and group collections are reset before load() refills them. Lazily
     * cached values such as m_typeID, m_bundleName and m_resourceBundle keep their earlier values.
     */
    public void setConfigStream(String config) throws PortalException {
        try {
            m_portletDescriptorWrapper = PortletProvider.loadPortletDescriptor(new StringReader(config));
            m_configStream = null;
            m_attrs.clear();
            m_props.clear();
            m_propList.clear();
            m_propGroups.clear();
            load();
        }
        catch (IOException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Asked of the component provider once and then cached; setComponent replaces the cached
     * value.
     */
    public IComponent getComponent() throws PortalException {
        if(m_component == null) {
            m_component = m_componentProvider.getComponent(this);
        }
        return m_component;
    }

    public void setComponent(IComponent component) {
        m_component = component;
    }

    public String getConfigFile() throws PortalException {
        return null;
    }

    public void setConfigFile(String configFile) throws PortalException {
    }

    /**
     * Takes the text after the first underscore and upper-cases its first letter, so "wm_foo"
     * gives "Foo". A name without an underscore is used whole ("foo" gives "Foo"); a name ending
     * in an underscore makes substring throw.
     */
    public String getShortName() {
        int index = m_name.indexOf('_');
        String shortName = m_name.substring(index + 1);
        shortName = shortName.substring(0, 1).toUpperCase() + shortName.substring(1);
        return shortName;
    }

    /**
     * Resolves the bundle class once. JSR 168 portlets load it through their portlet application's
     * class loader, and a missing application or loader or a PortalException yields the empty
     * bundle's class. Other portlets load it through ObjectUtil.getClass. A ClassNotFoundException
     * on either path also yields the empty bundle's class.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends ResourceBundle> getResourceBundleClass() {
        if (m_resourceBundle == null) {
            try {
                String resourceBundleClassName = getAttrValue("resourceBundle"); //$NON-NLS-1$
                if (StringTools.isEmpty(resourceBundleClassName)) {
                    // The default bundle class is built from the portlet name and its short name.
                    // For example, "wm_foo" gives
                    // com.talrero.portal.portlet.wm_foo.resources.FooResources.
                    resourceBundleClassName = MessageFormat.format("com.talrero.portal.portlet.{0}.resources.{1}Resources", m_name, getShortName()); //$NON-NLS-1$
                }
                if (isJSR168()) {
                    try {
                        IPortletApplication portletApplication = getPortletApplication();
                        if (portletApplication != null) {
                            ClassLoader classLoader = portletApplication.getClassLoader();
                            if (classLoader != null) {
                                Class<? extends ResourceBundle> clazz = (Class<? extends ResourceBundle>) classLoader
                                        .loadClass(resourceBundleClassName);
                                m_resourceBundle = clazz;
                            }
                        }
                        if (m_resourceBundle == null) {
                            m_resourceBundle = (Class<? extends ResourceBundle>) EmptyPortletResourceBundle.getInstance()
                                    .getClass();
                            logger.debug("resource bundle not found: " + resourceBundleClassName);
                        }
                    } catch (PortalException e) {
                        m_resourceBundle = (Class<? extends ResourceBundle>) EmptyPortletResourceBundle.getInstance()
                                .getClass();
                        logger.debug("resource bundle not found: " + e.getMessage());
                    }
                } else {
                    m_resourceBundle = (Class<? extends ResourceBundle>) ObjectUtil.getClass(resourceBundleClassName);
                }

            }
            catch (ClassNotFoundException e) {
                m_resourceBundle = (Class<? extends ResourceBundle>) EmptyPortletResourceBundle.getInstance().getClass();
                logger.debug("resource bundle not found: " + e.getMessage());

            }
        }
        return m_resourceBundle;
    }

    /**
     * Has no keys and returns null for every lookup, so ResourceBundle.getObject on it throws
     * MissingResourceException for any key.
     */
    public static class EmptyPortletResourceBundle extends ResourceBundle {
        static final ResourceBundle m_instance = new EmptyPortletResourceBundle();

        static ResourceBundle getInstance() {
            return m_instance;
        }

        protected Object handleGetObject(String key) {
            return null;
        }

        public Enumeration<String> getKeys() {
            return Collections.emptyEnumeration();
        }
    }

    /**
     * Uses the descriptorResourceBundle attribute when set, otherwise a name built like the one in
     * getResourceBundleClass but ending in "DescriptorResources", for example
     * "FooDescriptorResources" for "wm_foo".
     */
    public String getDescriptorResourceBundleName() {
        String resourceBundleClassName = getAttrValue("descriptorResourceBundle"); //$NON-NLS-1$
        if (StringTools.isEmpty(resourceBundleClassName)) {
            resourceBundleClassName = MessageFormat.format("com.talrero.portal.portlet.{0}.resources.{1}DescriptorResources", m_name, getShortName()); //$NON-NLS-1$
        }
        return resourceBundleClassName;
    }

    /**
     * Looks the application up in the "jsr168" container. For JSR 168 portlets the type name is
     * cut at the first "___", so "app___view" looks up "app"; such a name needs to contain "___"
     * or substring throws.
     */
    public IPortletApplication getPortletApplication() throws PortalException {
        IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
        IPortletContainer portletContainer = webApp.getPortletWebManager().getPortletContainer("jsr168"); //$NON-NLS-1$
        String portletAppName = getTypeName();
        if (isJSR168()) {
            int i = portletAppName.indexOf("___"); //$NON-NLS-1$
            portletAppName = portletAppName.substring(0, i);
        }
        return portletContainer.getPortletApplication(portletAppName);
    }

    /**
     * Trims the found value; null comes back only when nothing was found and the default is null.
     */
    public String getLocalizedDescriptorString(String key, String _default) {
        Object r = getLocalizedDescriptorObject(key, _default);
        if (r != null) {
            return r.toString().trim();
        }
        return null;
    }

    /**
     * Looks the key up in the descriptor bundle for the user's locale, using the portlet
     * application's class loader or, without an application, ObjectUtil's. A missing bundle, a
     * missing key or a blank string value all give the default, so a bundle value of "  " for
     * "javax.portlet.title" yields the caption from load(). A PortalException is logged as a
     * warning and also gives the default.
     */
    public Object getLocalizedDescriptorObject(String key, Object _default) {
        try {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            Locale locale = gp.getUserLocale();
            String resourceBundleClass = getDescriptorResourceBundleName();
            // portlet application could be null
            IPortletApplication portletApp = getPortletApplication();
            ClassLoader cl = portletApp == null ? ObjectUtil.getClassLoader() : getPortletApplication().getClassLoader();
            ResourceBundle resourceBundle;

            resourceBundle = null;
            Object result = null;
            try {
                resourceBundle = wmResourceBundleLoader.getBundle(resourceBundleClass, locale, cl);
            } catch (RuntimeException e1) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Could not find resource bundle [" + resourceBundleClass + "] for " + getTypeID());
                }
                return _default;
            }

            try {
                result = resourceBundle.getObject(key);
            } catch (RuntimeException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Cound not find resource key [" + key + "] in the [" + resourceBundleClass
                            + "] resource bundle");
                }
            }

            if (result == null) {
                result = _default;
            } else if (result instanceof String) {
                // check if empty string is returned
                String resultStr = (String) result;
                if (resultStr.trim().length() < 1) {
                    result = _default;
                }
            }
            return result;
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
        return _default;
    }

    public boolean isJSR168() {
        return m_isJSR168;
    }

    /**
     * Shared by all instances, keyed by pattern text; access below is synchronized on this map.
     */
    protected static Map<String, DateFormat> dateTimeFormatterCache = new WeakHashMap<String, DateFormat>();

    /**
     * Name of the property editor parameter that holds a date pattern.
     */
    protected static final String DATE_PATTERN_PROPERTY_EDITOR_PARAM = "pattern"; //$NON-NLS-1$
    
    /**
     * Finds the pattern in three steps: the property's own editor parameter, then the default that
     * the property editor's descriptor declares for that parameter, then the localized message
     * POP.013.0093. An unknown property name goes straight to the last step.
     */
    public DateFormat getDateFormatForProperty(IContext context, String propertyName) throws PortalException {
        IPortletPropertyInfo propInfo = getPropertyInfo(propertyName);
        String pattern = null;
        if (propInfo != null) {
            String patternValue = null;
            if (propInfo instanceof PortletPropertyInfo) {
                patternValue = (String)((PortletPropertyInfo)propInfo).getPropertyEditorParam(DATE_PATTERN_PROPERTY_EDITOR_PARAM);
            } else {
                patternValue = (String)propInfo.getPropertyEditorParams().get(DATE_PATTERN_PROPERTY_EDITOR_PARAM);
            }
            if (!StringTools.isEmpty(patternValue)) {
                pattern = patternValue;
            } else {
                IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
                IPropertyEditorManager manager = webApp.getPropertyEditorManager();
                IPropertyEditor propEditor = manager.getPropertyEditor(propInfo.getPropertyEditorType());
                if (propEditor != null) {
                    IPropertyEditorDescriptor descriptor = propEditor.getDescriptor(context);
                    IPropertyEditorParameterDescriptor[] paramDescs = descriptor.getParameters();
                    for (int i=0; i<paramDescs.length; i++) {
                        if (DATE_PATTERN_PROPERTY_EDITOR_PARAM.equals(paramDescs[i].getName())) {
                            pattern = paramDescs[i].getDefault();
                            break;
                        }
                    }
                }
            }
        }
        if (StringTools.isEmpty(pattern)) {
            pattern = PortalSystem.localizeMessage(Ui.class, "POP.013.0093", null, false);
        }
        // Formatters are cached per pattern string in a static WeakHashMap that every instance
        // shares. SimpleDateFormat holds mutable state, so each caller receives its own copy.
        synchronized (dateTimeFormatterCache) {
            DateFormat dateFormat =  dateTimeFormatterCache.get(pattern);
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(pattern);
                dateTimeFormatterCache.put(pattern, dateFormat);
            }
            return (DateFormat)dateFormat.clone();
        }
    }

    /**
     * Inner class that reads the outer fields at call time, so an instance reflects whatever the
     * latest load() set.
     */
    class PortletXTypeInfo implements IPortletXTypeInfo {
        public String getName() {
            return m_xtypeName;
        }
        public String getBaseName() {
            return m_xtypeBaseName;
        }
        public String getFactoryName() {
            return m_xtypeFactoryName;
        }
        public String getTableName() {
            return m_xtypeTableName;
        }
        /**
         * The comparison is case-sensitive, unlike isUnique on table indexes.
         */
        public boolean isManaged() {
            return "managed".equals(m_xtypeType); //$NON-NLS-1$
        }
        /**
         * Builds one view per index element, identified only by its position in m_xtypeIndexes.
         */
        public List<IXTypeTableIndex> getTableIndexes() {
            List<IXTypeTableIndex> result = new ArrayList<IXTypeTableIndex>();
            if (m_xtypeIndexes != null) {
                for (int i=0; i<m_xtypeIndexes.size(); i++) {
                    result.add(new XTypeTableIndex(i));
                }
            }
            return result;
        }
    }

    /**
     * Reads the index element at m_index each time it is asked, so it depends on m_xtypeIndexes
     * still holding that position. isUnique compares "unique" case-insensitively, and getFields
     * splits the properties text through ListTools.stringToList.
     */
    class XTypeTableIndex implements IPortletXTypeInfo.IXTypeTableIndex {
        int m_index = 0;
        public XTypeTableIndex(int index) {
            m_index = index;
        }
        public String getName() {
            return m_xtypeIndexes.get(m_index).getName();
        }
        public boolean isUnique() {
            return "unique".equalsIgnoreCase(m_xtypeIndexes.get(m_index).getType()); //$NON-NLS-1$
        }
        public List<String> getFields() {
            return ListTools.stringToList(m_xtypeIndexes.get(m_index).getProperties());
        }
    }

    /**
     * Returns a new view on each call; the views share this object's fields rather than copying
     * them.
     */
    public IPortletXTypeInfo getXTypeInfo() {
        return new PortletXTypeInfo();
    }
}
