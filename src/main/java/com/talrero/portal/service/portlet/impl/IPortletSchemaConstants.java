package com.talrero.portal.service.portlet.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This interface will be used by classes involved 
 * in parsing and creating the portlet descriptor (portlet.xml) 
 * It provides the xpath queries of the corresponding element or attribute.
 * It has the names of the elements too.
 */
public interface IPortletSchemaConstants  
{

	//portlet descriptor Elements, Attributes and XPath queries
	
	// Attributes
	/** Widget's class name XML attribute */
	public static final String WIDGET_CLASS_NAME_ATTRIBUTE = "widgetClassName";
	
	/** Widget's version XML attribute */
	public static final String WIDGET_VERSION_ATTRIBUTE = "version";
	
	/** The widget's resource bundle XML attribute */
	public static final String RESOURCE_BUNDLE_ATTRIBUTE = "resourceBundle";
	
	/** The widget's descriptor resource bundle XML attribute */
	public static final String DESCR_RESOURCE_BUNDLE_ATTRIBUTE = "descriptorResourceBundle";

	/** the title bar class name attribute of the widget tag */
	public static final String TITLEBAR_CLASS_NAME = "titleBarClassName";
	
	/** The help page URI attribute */
	public static final String HELP_PAGE = "helpPage";

	/** The IE Stylesheet attribute */
	public static final String IE_STYLE_SHEET = "ieStyleSheet";

	/** Netscape Stylesheet attribute */
	public static final String NS_STYLE_SHEET = "nsStyleSheet";
	
	/** The widget's content types (text/html, etc.)*/
	public static final String CONTENT_TYPES = "contentTypes";
	
	/** The widget's criterionOptions*/
	public static final String CRITERION_OPTIONS = "criterionOptions";
	
	/** Whether or not  Acl is free or not */
	public static final String IS_ACL_FREE = "isAclFree";

	/** Required server version */
	public static final String REQUIRED_SERVER_VERSION = "requiredServerVersion";

	/** Minimum required server version */
	public static final String MIN_REQUIRED_SERVER_VERSION = "min-server-version";

	/** Maximum required server version */
	public static final String MAX_REQUIRED_SERVER_VERSION = "max-server-version";
	
	/** The class name of the widget's Xtype Factory */
	public static final String XTYPE_FACTORY_CLASS_NAME = "xtypeFactoryClassName";
	
	/** The table name of the widget's Xtype Factory */
	public static final String XTYPE_TABLE_NAME = "xtypeTablename";

	/** The base type of the widget's Xtype Factory */
	public static final String XTYPE_BASE_TYPE = "xtypeBaseType";

	/** The name of the widget's Xtype Factory */
	public static final String XTYPE_NAME = "xtypeName";

	/** The type of the widget's Xtype Factory */
	public static final String XTYPE_TYPE = "xtypeType";

	/** The destroy stored procedure of the widget's Xtype */
	public static final String XTYPE_DESTROY_SP = "xtypeDestroyStoredProcedure";
	
	/**
	 * Unlike the neighbouring attributes, this one carries no description, and nothing else in
	 * this file refers to it.
	 */
	public static final String XTYPE_INDEXES = "xtypeIndexes";
	
	// Bundle Attributes
	/** Bundle's name Xml attribute */
	public static final String BUNDLE_NAME = "bundleName";
	
	/** Bundle's alias attribute */
	public static final String ALIAS = "alias";
	
	/** Status attribute */
	public static final String STATUS = "status";

	/** Title (Legacy) attribute */
	public static final String TITLE = "title";

	/** Caption (Legacy) attribute */
	public static final String CAPTION = "caption";

	/** Category (Legacy) attribute */
	public static final String CATEGORY = "category";	
	
	/** Allow system to identify Pre PCA Portlet*/
	public static final String PRE_PCA_PORTLET = "isPrePcaPortlet";	
	
	/** portlet type managed */
	public final static String XTYPE_TYPE_MANAGED = "managed";
	
	// All attributes of the portlet descriptor file that are editable
	public static final Set<String> EDITABLE_ATTRIBUTES_SET = 
						new HashSet<String>(Arrays.asList(new String[] 
										  { CRITERION_OPTIONS, STATUS }));
		
	// All attributes of the portlet descriptor file that will be set on upgrade
	public static final Set<String> UPGRADABLE_ATTRIBUTES_SET = 
						new HashSet<String>(Arrays.asList(new String[] 
						   { WIDGET_CLASS_NAME_ATTRIBUTE,
							 WIDGET_VERSION_ATTRIBUTE,
							 HELP_PAGE, 
							 IE_STYLE_SHEET,
							 NS_STYLE_SHEET,
							 CONTENT_TYPES,
							 IS_ACL_FREE,
							 BUNDLE_NAME,
							 ALIAS 
						   }));
    
	// Sub-Elements
	public static final String XPATH_WIDGET_NAME = "./name";
	/**
	 * Paths beginning "./" are relative, so they must be evaluated against the widget element
	 * rather than the document root.
	 */
	public static final String XPATH_WIDGET_ATTRIBUTES = "./attribute";
	/**
	 * Selects "attr" entries, which differ from the "attribute" elements selected by the path
	 * above.
	 */
	public static final String XPATH_ENTRY_IS_ATTRIBUTE = "./attr";
	/**
	 * Nested path: each "group" element sits under a "groups" wrapper.
	 */
	public static final String XPATH_WIDGET_PROPERTY_GROUPS = "./groups/group";
	public static final String XPATH_EDITOR = "./editor";
	
	public static final String XPATH_WIDGET_STATUS = XPATH_EDITOR + "/@" + STATUS;
	
	/**
	 * Same string as STATUS, kept under its own name for use as the XML attribute when writing.
	 */
	public static final String XML_ATTR_STATUS = STATUS;

	//Attribute paths
	public static final String XPATH_ATTR_NAME = "./name";
	public static final String XPATH_ATTR_DEFAULT = "./default";
	public static final String XPATH_ATTR_TYPE = "./type";
	public static final String XPATH_ATTR_SUBTYPE = "./subtype";
	public static final String XPATH_ATTR_REQUIRED = "./required";
	/**
	 * Evaluates to "./caption", following any change to CAPTION.
	 */
	public static final String XPATH_ATTR_CAPTION = "./" + CAPTION;

	//Attribute paths under editor
	public static final String XPATH_ATTR_EDITOR_TITLE = "./editor/displayName";
	/**
	 * The editor paths below all reach into the nested "editor" element of an attribute entry.
	 */
	public static final String XPATH_ATTR_EDITOR_VALUE = "./editor/select";
	public static final String XPATH_ATTR_EDITOR_DYNAMIC = "./editor/dynamicCreate";
	public static final String XPATH_ATTR_EDITOR_VALIDATE = "./editor/validate";
	public static final String XPATH_ATTR_EDITOR_VALIDATEERRORMSG = "./editor/validateerrormsg";
	public static final String XPATH_ATTR_EDITOR_READONLY = "./editor/readonly";
	public static final String XPATH_ATTR_EDITOR_HIDDEN = "./editor/hidden";
	public static final String XPATH_ATTR_EDITOR_GROUP = "./editor/group";
	/**
	 * Reads "./editor/type", which differs from XPATH_ATTR_TYPE, the "./type" child of the
	 * attribute itself.
	 */
	public static final String XPATH_ATTR_PROPERTYLINETYPE = "./editor/type";

	// Widget Definition tag XPath Queries
	public static final String XPATH_WIDGET_NAME_DESC = "/tag/name/text()";
	/**
	 * Absolute path from the "tag" root; it picks the default text of the attribute whose name
	 * child equals "version".
	 */
	public static final String XPATH_WIDGET_VERSION_DESC = "/tag/attribute[name='version']/default/text()";
	// Common XPath Queries to obtain values
	
	/** All attributes with a name of xtypeName*/
	public static final String XPATH_XTYPE_NAME = "/tag/attribute[name='" + XTYPE_NAME + "']/default/text()";
	
	// Widget element tags

	//Common
	public static final String ATTRIBUTE_ELEMENT = "attribute";
	/**
	 * NAME_ELEMENT through ATTR_ELEMENT are bare element names, used as tag names rather than
	 * XPath expressions.
	 */
	public static final String NAME_ELEMENT = "name";
	public static final String DEFAULT_ELEMENT = "default";
	public static final String ATTR_ELEMENT = "attr";

	/**
	 * TYPE_ELEMENT matches both "./type" and the editor's "type" child; which one is meant depends
	 * on the parent element.
	 */
	public static final String TYPE_ELEMENT = "type";
	public static final String SUBTYPE_ELEMENT = "subtype";

	// Editor Element tags
	public static final String EDITOR_ELEMENT = "editor";
	/**
	 * Matches the last step of XPATH_ATTR_EDITOR_TITLE.
	 */
	public static final String DISPLAY_NAME_ELEMENT = "displayName";

	/**
	 * Also the element selected by XPATH_WIDGET_PROPERTY_GROUPS and XPATH_ATTR_EDITOR_GROUP.
	 */
	public static final String GROUP_ELEMENT = "group";
	public static final String READONLY_ELEMENT = "readonly";
	public static final String HIDDEN_ELEMENT = "hidden";
}
