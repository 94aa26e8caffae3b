/*
 * Holds the metadata of one portlet preference. It is read from a standard preference entry and an
 * optional vendor-specific preference entry, and setters write changes back into those descriptor
 * objects. The first constructor reads existing entries. The second builds new entries and appends
 * the vendor entry to the first vendor portlet's preference list. Scope names map to power-of-two
 * type codes through parseType and typeToName. Titles, descriptions, validation settings and
 * editor params are resolved through the owning PortletInfo's localized descriptor strings, with
 * the declared values as fallbacks.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.schema.portletapp.ObjectFactory;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.ReadOnlyType;
import com.talrero.portal.schema.portletapp.ValueType;
import com.talrero.portal.schema.wmportletapp.DboDataType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceType;
import com.talrero.portal.schema.wmportletapp.PortletPreferencesType;
import com.talrero.portal.schema.wmportletapp.PropertyEditorParamType;
import com.talrero.portal.service.portlet.IPortletConstants;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletPropertyInfo implements IPortletPropertyInfo,
		IPortletConstants, IPortletSchemaConstants, Serializable {
	private Logger logger = LoggingUtils.getLogger("portlet", getClass());
    private static final long serialVersionUID = 1L;

    /**
     * Code 2 is the content scope, the same value parseType returns for null or unknown names.
     */
    public static final int PROPERTY_TYPE_DEFAULT = 2;
    @Deprecated
    public static final int SUBTYPE_DEFAULT = 0;
    @Deprecated
    public static final int EDITOR_TYPE_DEFAULT = 0;
    public static final String PROPERTY_TYPE_NAME_ATTR = "attr";
    public static final String PROPERTY_TYPE_NAME_SYSTEM = "system";
    public static final String PROPERTY_TYPE_NAME_CONTENT = "content";
    public static final String PROPERTY_TYPE_NAME_CONFIG = "config";
    public static final String PROPERTY_TYPE_NAME_USER = "user";
    public static final String PROPERTY_TYPE_NAME_SESSION = "session";
    public static final String PROPERTY_TYPE_NAME_RELATED_CHILDREN = "relatedChildren";
    public static final String PROPERTY_TYPE_NAME_RELATED_CONTAINERS = "relatedContainers";
    /**
     * Lists the scope names parseType recognizes; attr is not included, although typeToName maps
     * code 0 to it.
     */
    public static final String[] PROPERTY_TYPE_NAMES = { PROPERTY_TYPE_NAME_SYSTEM,
            PROPERTY_TYPE_NAME_CONTENT, PROPERTY_TYPE_NAME_CONFIG,
            PROPERTY_TYPE_NAME_USER, PROPERTY_TYPE_NAME_SESSION,
            PROPERTY_TYPE_NAME_RELATED_CHILDREN, PROPERTY_TYPE_NAME_RELATED_CONTAINERS };
    public static final String SUBTYPE_NAME_SIMPLE = "simple";
    public static final String SUBTYPE_NAME_THINGID = "thingid";


    /**
     * Owner used for localized descriptor lookups; it is told to recount properties when the type
     * code changes.
     */
    protected PortletInfo m_portletInfo   = null;
    /**
     * Setters write through to this entry and to m_wmPrefType so the descriptor stays in step with
     * the fields; m_wmPrefType is null when the first constructor receives no vendor entry.
     */
    protected PreferenceType m_prefType   = null;
    protected PortletPreferenceType m_wmPrefType   = null;


    protected String m_name               = null;
    /**
     * A single String when exactly one default is declared, a String[] for several, and null for
     * none; setDefaultValues may store any other object.
     */
    protected Object m_defaultValues      = null;
    protected int m_type                  = PROPERTY_TYPE_DEFAULT;
    @Deprecated
    protected int m_subtype               = SUBTYPE_DEFAULT;
    protected String  m_propertyEditorType       = "text";
    /**
     * Declared editor params by name. It stays null when no property editor is declared, and
     * getPropertyEditorParams then returns null rather than an empty map.
     */
    protected Map<String, Object> m_propertyEditorParamsMap;
    protected boolean m_required          = false;
    protected String m_editorTitle        = null;
    protected String m_editorDescription  = null;
    protected boolean m_readOnly       = false;
    protected boolean m_hidden         = false;
    /**
     * The first constructor may overwrite this with a null group from the vendor entry;
     * getGroupName restores _default in that case.
     */
    protected String  m_groupName         = "_default";
    /**
     * -1 in this field and the next means the vendor entry declared no DBO data length or type.
     */
    protected int m_dboDataLength         = -1;
    protected int m_dboDataType           = -1;
    protected String m_dboFieldName = null;

    /**
     * Name and defaults come from the standard entry. Scope, required, title, description, group,
     * hidden, editor settings and even read-only are read only when a vendor entry is given;
     * otherwise they keep their field initializers.
     */
    public PortletPropertyInfo(PreferenceType prefType, PortletPreferenceType wmPrefType, PortletInfo portletInfo){
        this.m_prefType = prefType;
        this.m_wmPrefType = wmPrefType;
        this.m_portletInfo = portletInfo;
        this.m_name = prefType.getName().getValue();
        if (prefType.getValues().size() > 0){
            List<String> valuesList = new ArrayList<String>(16);
            for (Iterator<ValueType> it=prefType.getValues().iterator();it.hasNext();){
                ValueType valType = it.next();
                valuesList.add(valType.getValue());
            }
            // One value is stored as a plain String and several as an array; for example, a lone
            // value a is stored as "a", while values a and b become {"a","b"}.
            if (valuesList.size()==1) this.m_defaultValues = valuesList.get(0);
            else this.m_defaultValues = valuesList.toArray(new String[0]);
        }

        if (wmPrefType!=null){
            m_type = parseType(wmPrefType.getScope());
            DboDataType dboType = wmPrefType.getDboType();
            if (dboType!=null){
                this.m_dboDataType = dboType.getDataType();
                // The data length is optional in the descriptor, so -1 stays when it is absent.
                if (dboType.getDataLength()!=null)
                    this.m_dboDataLength = dboType.getDataLength().intValue();
                this.m_dboFieldName = dboType.getFieldName();
            }

            Boolean required = wmPrefType.isRequired();
            // A missing required attribute counts as false; hidden below follows the same rule.
            m_required = required==null?false:required.booleanValue();

            this.m_editorTitle = wmPrefType.getDisplayName();
            this.m_editorDescription = wmPrefType.getDescription();
            this.m_groupName = wmPrefType.getGroup();

            ReadOnlyType readOnly = prefType.getReadOnly();
            // Read-only only when the attribute is present and its value is exactly true; a
            // missing attribute gives false.
            this.m_readOnly = "true".equals(readOnly == null ? null : readOnly.value());

            Boolean hidden = wmPrefType.isHidden();
            m_hidden = hidden==null?false:hidden.booleanValue();
        	// Editor settings are filled only when the vendor entry declares a property editor;
        	// otherwise the type stays text and the params map stays null.
        	createPropertyEditorInfo(wmPrefType);
        }
    }
    /**
     * Adds the given values to the preference.
     *
     * @param prefType preference the values are added to
     * @param values a String, a String[] or any other object (added by its toString())
     * @throws JAXBException
     */
    protected void setPreferenceValues(PreferenceType prefType, Object values) throws JAXBException{
        // Values are appended to whatever the entry already holds, so callers that replace
        // defaults must clear the list first, as setDefaultValues does. Null adds nothing.
        ObjectFactory objectFactory = new ObjectFactory();
        if (values!=null){
            if (values instanceof String){
                ValueType prefValue = objectFactory.createValueType();
                prefValue.setValue((String)values);
                prefType.getValues().add(prefValue);
            } else if (values instanceof String[]){
                String[] valuesArray = (String[])values;
                for (int ix=0;ix<valuesArray.length;ix++){
                    ValueType prefValue = objectFactory.createValueType();
                    prefValue.setValue(valuesArray[ix]);
                    prefType.getValues().add(prefValue);
                }
            } else {
                ValueType prefValue = objectFactory.createValueType();
                prefValue.setValue(values.toString());
                prefType.getValues().add(prefValue);
            }
        }
    }
    /**
     * Builds fresh descriptor entries instead of reading them. The standard entry receives the
     * defaults; the vendor entry receives name, scope, group, title and a text editor with no
     * params, so m_propertyEditorParamsMap stays null here.
     */
    public PortletPropertyInfo(PortletProvider.PortletDescriptorWrapper portletDescriptorWrapper, String name, String editorTitle, Object defaultValues, int type, String groupName, PortletInfo portletInfo){
        m_portletInfo = portletInfo;
        m_name = name;
        m_defaultValues = defaultValues;
        m_type = type;
        m_editorTitle = editorTitle;
        m_groupName = groupName;

        try {
        	// re-create preference type
            com.talrero.portal.schema.portletapp.ObjectFactory objectFactory = new com.talrero.portal.schema.portletapp.ObjectFactory();
            m_prefType = objectFactory.createPreferenceType();
        	setPreferenceValues(m_prefType, m_defaultValues);
        	
            // re-create wm-preference
            com.talrero.portal.schema.wmportletapp.ObjectFactory wmObjectFactory = new com.talrero.portal.schema.wmportletapp.ObjectFactory();
        	m_wmPrefType = wmObjectFactory.createPortletPreferenceType();
        	m_wmPrefType.setName(name);
        	// A type code that typeToName does not know passes a null scope.
        	m_wmPrefType.setScope(typeToName(type));
        	m_wmPrefType.setGroup(groupName);
        	m_wmPrefType.setDisplayName(editorTitle);
        	m_wmPrefType.setPropertyEditor(wmObjectFactory.createPropertyEditorType());
        	m_wmPrefType.getPropertyEditor().setType("text");
        	
        	// add the preference to the preferences of the first wm portlet
            com.talrero.portal.schema.wmportletapp.PortletType wmPortletType =
					portletDescriptorWrapper.getWmPortletApp().getWmPortlet().get(0);
            PortletPreferencesType portletPreferences = wmPortletType.getPortletPreferences();
            // The preferences container is created on first use so the add below has a list to
            // append to.
            if (portletPreferences==null){ 
            	portletPreferences = wmObjectFactory.createPortletPreferencesType();
            	wmPortletType.setPortletPreferences(portletPreferences);
            }
            // finally, add property info to collection of preferences
            portletPreferences.getPreference().add(m_wmPrefType); 
			
		} catch (JAXBException e) {
			// The failure is logged and not rethrown, so construction completes with whatever
			// descriptor objects were built before it.
			logger.error(e.getMessage(), e);
		}
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getName(){
        return this.m_name;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public int getType(){
        return this.m_type;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public void setType(int value){
        // The owner recounts only when the code really changes; for example, setting 8 on a
        // property already typed 8 leaves the count alone.
        int oldType = m_type;
        m_type = value;
        if (m_wmPrefType!=null) m_wmPrefType.setScope(typeToName(value));
        if (oldType!=m_type) this.m_portletInfo.updatePropertyCount();
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getDefaultValue(){
        // Returns the first element of an array, the String itself, or the toString of any other
        // object; no defaults or an empty array give null.
        String defaultValue = null;
        Object vals = getDefaultValues();
        if (vals!=null){
            if (vals instanceof String[]){
                String[] valsArray = (String[])vals;
                if (valsArray.length>0) defaultValue = valsArray[0];
            } else if (vals instanceof String)
                defaultValue = (String)vals;
            else
                defaultValue = vals.toString();
        }
        return defaultValue;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public Object getDefaultValues(){
        return m_defaultValues;
    }
    public boolean hasDefaultValue(){
        // Tests the raw stored value, which may be a String, an array or another object.
        return !StringTools.isEmptyString(this.m_defaultValues);
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public void setDefaultValue(String value){
        this.setDefaultValues(value);
    }
    /**
     * {@inheritDoc}
     */
    public void setDefaultValues(Object values){
        // The field is replaced first and the standard entry's values are cleared, so the
        // descriptor ends up with only the new values. The vendor entry is not touched.
        this.m_defaultValues = values;
        m_prefType.getValues().clear();
        try {
			setPreferenceValues(m_prefType, this.m_defaultValues);
		} catch (JAXBException e) {
			// On failure the field already holds the new values while the descriptor list may be
			// empty.
			logger.warn(e.getMessage(), e);
		}
    }
    /**
     * {@inheritDoc}
     */
    public boolean isRequired(){
        return this.m_required;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getEditorTitle(){
        // Looks up a localized name keyed by the preference name, for example
        // javax.portlet.preference.name.pageSize. It falls back to the declared title, or to the
        // name itself when the title is empty.
        return this.m_portletInfo.getLocalizedDescriptorString("javax.portlet.preference.name." + this.m_name,
                !StringTools.isEmpty(this.m_editorTitle)?this.m_editorTitle:this.m_name);
    }
    /**
     * {@inheritDoc}
     */
    public String getEditorDescription(){
        // Falls back to the declared description, which may be null.
        return this.m_portletInfo.getLocalizedDescriptorString("javax.portlet.preference.description." + this.m_name, this.m_editorDescription);
    }
    /**
     * {@inheritDoc}
     */
    public int getEditorType() {
        return EDITOR_TYPE_DEFAULT;
    }
    /**
     * {@inheritDoc}
     */
    public void setEditorType(int type) {
    }
    /**
     * {@inheritDoc}
     */
    public Object getEditorInfo() {
        // Returns the localized params map, or null when no editor is declared.
        return getPropertyEditorParams();
    }
    /**
     * {@inheritDoc}
     */
    public void setEditorInfo(Object info) {
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getValidateExpression() {
    	// Null unless a validationRegexp param is declared. Otherwise it tries the localized param
    	// key, then the validate.regext key, then the param value resolved by
    	// getPropertyEditorParam. For a preference named email, the first key is
    	// javax.portlet.preference.propertyeditor.param.email.validationRegexp.
    	if (m_propertyEditorParamsMap == null || 
    			!m_propertyEditorParamsMap.containsKey("validationRegexp"))
    		return null;
        String validateexpr = (String)getPropertyEditorParam("validationRegexp");
        String key = MessageFormat.format("javax.portlet.preference.propertyeditor.param.{0}.validationRegexp", m_name);
        String value = this.m_portletInfo.getLocalizedDescriptorString(key, null);
        if (value == null) {
        	String fallbackKey = "javax.portlet.preference.validate.regext." + m_name;
        	value = this.m_portletInfo.getLocalizedDescriptorString(fallbackKey, validateexpr);
        }
        return value;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getValidateErrorMessage() {
    	// Same order as getValidateExpression, but for the validationRegexpMsg param and the
    	// validate.error fallback key.
    	if (m_propertyEditorParamsMap == null || 
    			!m_propertyEditorParamsMap.containsKey("validationRegexpMsg"))
    		return null;
        String validatemsg = (String)getPropertyEditorParam("validationRegexpMsg");
        String key = MessageFormat.format("javax.portlet.preference.propertyeditor.param.{0}.validationRegexpMsg", m_name);
        String value = this.m_portletInfo.getLocalizedDescriptorString(key, null);
        if (value == null){
    	    String fallbackKey = "javax.portlet.preference.validate.error." + m_name;
    	    value = this.m_portletInfo.getLocalizedDescriptorString(fallbackKey, validatemsg);
        }
        return value;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public boolean isReadOnly(){
        return this.m_readOnly;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public boolean isHidden(){
        return this.m_hidden;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public void setReadOnly(boolean value){
        this.m_readOnly = value;
        // Writes TRUE or FALSE explicitly, so the attribute is present in the standard entry even
        // when false.
        m_prefType.setReadOnly(value?ReadOnlyType.TRUE:ReadOnlyType.FALSE);
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public void setHidden(boolean value){
        this.m_hidden = value;
        // Hidden exists only on the vendor entry, so without one only the field changes.
        if (m_wmPrefType!=null) m_wmPrefType.setHidden(Boolean.valueOf(value));
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public String getGroupName(){
        // An empty group is replaced by _default and stored, so later calls and the field agree.
        if (StringTools.isEmpty(m_groupName)) m_groupName = "_default";
        return m_groupName;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int getSubtype(){
        return m_subtype;
    }
    /**
     * {@inheritDoc}
     */
    @Deprecated
    public void setSubtype(int value){
        m_subtype = value;
    }

    /**
     * Matching ignores case. Null, attr and unknown names all give 2; for example, USER gives 8
     * and relatedContainers gives 64. Each known name maps to a distinct power of two that
     * typeToName maps back.
     */
    public static int parseType(String type){
        if (type!=null){
            try {
                if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_SYSTEM))
                    return 1;
                else
                if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_CONTENT))
                    return 2;
                else
                    if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_CONFIG))
                        return 4;
                    else
                        if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_USER))
                            return 8;
                        else
                            if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_SESSION))
                                return 16;
                            else
                                if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_RELATED_CHILDREN))
                                    return 32;
                                else
                                    if (type.equalsIgnoreCase(PROPERTY_TYPE_NAME_RELATED_CONTAINERS))
                                        return 64;
                                    else
                                        return 2;
            } catch (Exception ex){
                return 2;
            }
        }
        return 2;
    }
    /**
     * Returns the scope name of a property type, or null for an unknown type.
     *
     * @param type property type
     * @return scope name
     */
    public static String typeToName(int type){
        String result = null;
        switch (type){
            case 0:    result = PROPERTY_TYPE_NAME_ATTR;    break;
            case 1:    result = PROPERTY_TYPE_NAME_SYSTEM;  break;
            case 2:    result = PROPERTY_TYPE_NAME_CONTENT; break;
            case 4:    result = PROPERTY_TYPE_NAME_CONFIG;  break;
            case 8:    result = PROPERTY_TYPE_NAME_USER;    break;
            case 16:   result = PROPERTY_TYPE_NAME_SESSION; break;
            case 32:   result = PROPERTY_TYPE_NAME_RELATED_CHILDREN; break;
            case 64:   result = PROPERTY_TYPE_NAME_RELATED_CONTAINERS; break;
            // Any unlisted code, including sums such as 3 (system plus content), logs an error and
            // leaves the result null.
            default:
            	org.slf4j.Logger logger = LoggerFactory.getLogger(PortletPropertyInfo.class);
                logger.error("typeToName: error converting property type ");
        }
        return result;
    }
 
	/**
	 * Copies the declared params into a new map; if a param name repeats, the later value wins.
	 * Returns early, leaving the map null, when no editor is declared.
	 */
	private void createPropertyEditorInfo(PortletPreferenceType wmPrefType) {
		if (wmPrefType.getPropertyEditor() == null) {
			return;
		}

		m_propertyEditorType = wmPrefType.getPropertyEditor().getType();
		m_propertyEditorParamsMap = new HashMap<String, Object>();
		for (Iterator<PropertyEditorParamType> paramIt = 
					wmPrefType.getPropertyEditor().getParam().iterator(); paramIt.hasNext();){
			PropertyEditorParamType editorParamType = 
				paramIt.next();
			m_propertyEditorParamsMap.put(
					editorParamType.getName(), 
					editorParamType.getValue());	
		}
	}
	/**
	 * Alias that returns the editor type.
	 */
	public String getPropertyLineType() {
		return getPropertyEditorType();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPropertyEditorType() {
		return m_propertyEditorType;
	}
	
	/**
	 * Undeclared params give null. A declared param is resolved in this order: a localized object
	 * under javax.portlet.preference.propertyeditor.param.<name>.<param>, then the special cases
	 * for titles and the two validation params, then the declared value. Declared values are cast
	 * to String.
	 */
	public Object getPropertyEditorParam(String paramName) { 
		if (m_propertyEditorParamsMap == null ||
				!m_propertyEditorParamsMap.containsKey(paramName))
			return null;
		String defaultParamValue = (String) m_propertyEditorParamsMap.get(paramName);
		String key = MessageFormat.format("javax.portlet.preference.propertyeditor.param.{0}.{1}", m_name, paramName);
		Object value = m_portletInfo.getLocalizedDescriptorObject(key, null);
		// For "titles" each option is localized by its value under the "select" key, falling back
		// to the declared title at the same position. The value list is parsed from the "values"
		// param and the title list from the "titles" param.
		if (value == null && "titles".equals(paramName)) {
			// Each value needs a title at the same position; fewer titles than values throws
			// IndexOutOfBoundsException. For example, values a,b with titles A,B look up
			// select.<name>.a and select.<name>.b, with A and B as fallbacks.
			List<String> valuesList = StringTools.getListFromCsv((String)m_propertyEditorParamsMap.get("values"));
		    List<String> titlesList = StringTools.getListFromCsv((String)m_propertyEditorParamsMap.get("titles"));
			String[] localizedValues = new String[valuesList.size()];
			for (int i = 0; i < localizedValues.length; i++) {
				String selectKey = "javax.portlet.preference.select." + m_name + "." + valuesList.get(i);
				localizedValues[i] = this.m_portletInfo.getLocalizedDescriptorString(selectKey, titlesList.get(i));
			}
			value = localizedValues;
		} 
		else if (value == null && "validationRegexpMsg".equals(paramName)) {
			// Tries the param key, then the validate.error key, then the declared value.
			String fallbackKey = "javax.portlet.preference.validate.error." + m_name;
			value = this.m_portletInfo.getLocalizedDescriptorString(key, 
					this.m_portletInfo.getLocalizedDescriptorString(fallbackKey, defaultParamValue));
		}
		else if (value == null && "validationRegexp".equals(paramName)) {
			// Same chain as above, but with the validate.regext key.
			String fallbackKey = "javax.portlet.preference.validate.regext." + m_name;
			value = this.m_portletInfo.getLocalizedDescriptorString(key, 
					this.m_portletInfo.getLocalizedDescriptorString(fallbackKey, defaultParamValue));
		}
		// The declared string is used when no localized form was found.
		if (value == null) 
			value = defaultParamValue;
		// a list of string values is converted to a single string
		if (value instanceof String[])
			value =  ListTools.objectToString(value);
		return value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> getPropertyEditorParams() { 
		// A new map is built on each call, so callers cannot change the stored params through it;
		// every value goes through getPropertyEditorParam.
		if (m_propertyEditorParamsMap == null) 
			return null;
		Map<String, Object> localizedMap = new HashMap<String, Object>();
		for (Iterator<String> paramIt = m_propertyEditorParamsMap.keySet().iterator();paramIt.hasNext();){
			String paramName = 
				paramIt.next();
			Object value = getPropertyEditorParam(paramName);
			localizedMap.put(paramName, value);
		}
		return localizedMap;
	}
    /**
     * {@inheritDoc}
     */
    @Override
	public int getDBODataType(){
        // This getter and the one for the data length return -1 when the vendor entry declared no
        // DBO type.
        return this.m_dboDataType;
    }
    /**
     * {@inheritDoc}
     */
    @Override
	public int getDBODataLength(){
        return this.m_dboDataLength;
    }
    /**
     * {@inheritDoc}
     */
    public String getDBOFieldName(){
        return this.m_dboFieldName;
    }

}
