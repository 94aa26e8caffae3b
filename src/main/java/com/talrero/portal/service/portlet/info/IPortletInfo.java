/*
 * Exposes a portlet type's metadata: identifiers, display text, status, property definitions and
 * groups, free-form string attributes, controller settings and an extended type description.
 * Because it extends both IComponentData and IView, one object can be handled either as component
 * data or as a view.
 */
package com.talrero.portal.service.portlet.info;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public interface IPortletInfo extends IComponentData, IView
{
	/**
	 * Status codes for getStatus and setStatus; 0, 1 and 2 are plain sequential values, not bit
	 * flags, so a status holds exactly one of them.
	 */
	int STATUS_ENABLED = 0;
	int STATUS_HIDDEN = 1;
	int STATUS_DISABLED = 2;

	/**
	 * Controller type codes whose values equal TYPE_NONE, TYPE_SESSION and TYPE_RESTFUL in
	 * IPortletControllerInfo (0, 1, 2).
	 */
	int PCA_TYPE_NONE = 0;
	int PCA_TYPE_SESSION = 1;
	int PCA_TYPE_RESTFUL = 2;

	String getTypeName();
	IThingID getTypeID();
    IThingID getXTypeID();

	String getCaption();
	String getTitle();
	String getCategory();
	String getVersion();
	String getBeanClassName();
	@Deprecated
	boolean hasBeanClass();
	@Deprecated
	String getTitleBarClassName();
	@Deprecated
	boolean getTwoPassRenderingSupported();
	@Deprecated
	boolean isTwoPassModeSwitchDisabled();
	@Deprecated
	String getHelpPage();
	@Deprecated
	boolean isTemplateOnlyPortlet();
	@Deprecated
	boolean isSystemPortlet();
	@Deprecated
	boolean isPublishableInVE();
	@Deprecated
	boolean isPublishableInFBE();
	boolean isPublishableAsStandalone();
	@Deprecated
	boolean isPublishRequired();
	
	// Property holder methods
	Iterator<IPortletPropertyInfo> getPropertyInfos();
	/**
	 * The int is a PROPERTY_TYPE code from IPortletPropertyInfo; the codes above zero are distinct
	 * bit values, so one argument can combine several, such as 4|8 for config and user.
	 */
	Iterator<IPortletPropertyInfo> getPropertyInfos(int type);
	int getPropertyCount(int type);
	Iterator<IPortletPropertyInfo> getPropertyInfos(IPortletPropertyListFilter filter);
    Iterator<IPortletPropertyGroupInfo> getPropertyGroupInfos();
    
	IPortletPropertyGroupInfo getPropertyGroupInfo(String groupName);
	IPortletPropertyInfo getPropertyInfo(String name);
	
	/**
	 * Attributes are read and written by name as strings, apart from the typed getters above.
	 */
	String getAttrValue(String attr);
	void setAttrValue(String attr, String value);
	
	int getStatus(); 
	void setStatus(int status);
	Set<String> getContentTypes();
	String getBundleName();
		
	IPortletControllerInfo getControllerInfo();
	
	String getBaseTypeName();
	String getThingFactoryClassName();
	boolean isAclFree();
	@Deprecated
	String getDestroySP();
	@Deprecated
	boolean isResizable();
	String getAlias();
	Class<? extends ResourceBundle> getResourceBundleClass();
	
	String[] getRequiredComponents();
	boolean isJSR168();
	/**
	 * Takes the caller's context together with the property name, so the returned format may
	 * differ per request.
	 */
	DateFormat getDateFormatForProperty(IContext context, String propertyName) 	throws PortalException;
    IPortletXTypeInfo getXTypeInfo();
	void clear();
	
}
