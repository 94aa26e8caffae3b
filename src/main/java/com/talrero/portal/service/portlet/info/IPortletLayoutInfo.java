package com.talrero.portal.service.portlet.info;

public interface IPortletLayoutInfo
{
	String getName();
	@Deprecated
	boolean isPopup();
	/**
	 * Of all the flags, this is the only read-only one that is not deprecated; note that
	 * setReadonly is deprecated.
	 */
	boolean isReadonly();
	@Deprecated
	boolean isAlone();
	@Deprecated
	boolean hasTitlebar();
	@Deprecated
	String getOuterLayout();

	@Deprecated
	int getWidth();
	@Deprecated
	int getHeight();
	/**
	 * The position of this layout, as used by IPortletControllerInfo.getLayout(int).
	 */
	int getIndex();
	String getImplementation();

	void setName(String name);
	@Deprecated
	void setPopup(boolean b);
	@Deprecated
	void setReadonly(boolean b);
	@Deprecated
	void setAlone(boolean b);
	@Deprecated
	void setTitlebar(boolean b);
	@Deprecated
	void setOuterLayout(String value);
	
	@Deprecated
	void setWidth(int value);
	@Deprecated
	void setHeight(int value);

	void setImplementation(String layoutImplementationName);
	
	/**
	 * Only one layout is expected to be the default that getDefaultLayout returns.
	 */
	boolean isDefault();
	void setDefault(boolean value);
	
	/**
	 * Getting caption string. If no caption specified 
	 * method returns the same value as getName fucntion
	 * @return caption string
	 */
	String getCaption();
	
	/**
	 * Setting caption string. If null string was given,
	 * then NULL caption will be setted.
	 * @param value new caption value.
	 */
	void setCaption(String value);
}
