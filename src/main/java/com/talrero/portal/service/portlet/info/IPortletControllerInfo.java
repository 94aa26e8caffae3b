package com.talrero.portal.service.portlet.info;

/**
 * The TYPE_* codes match the PCA_TYPE_* codes in IPortletInfo (0 none, 1 session, 2 restful), so
 * the two sets must stay in step.
 */
public interface IPortletControllerInfo
{
	/**
	 * No portlet controller
	*/
	public final static int TYPE_NONE = 0;
	public final static String TYPE_NONE_NAME = "none";
	/**
	 * Session linked
	*/
	public final static int TYPE_SESSION = 1;
	public final static String TYPE_SESSION_NAME = "session";
    /**
     * RESTful portlet controller
    */
    public final static int TYPE_RESTFUL = 2;
    public final static String TYPE_RESTFUL_NAME = "restful";
    
	public String getBeanClassName();
	public void setBeanClassName(String hndlClassName);
	public int getBeanSelfDestructLimit();
	/**
	 * The limit is given in seconds.
	 */
	public void setBeanSelfDestructLimit(int seconds);

	/**
	 * Returns one of TYPE_NONE, TYPE_SESSION or TYPE_RESTFUL.
	 */
	public int getType();

	public IPortletLayoutInfo[] getLayouts();
	/**
		Returns the portlet method groups collection.

		@return portlet method groups collection
	*/
	@Deprecated
	public IPortletMethodGroupInfo[] getMethodGroups();
	
	/**
		Checks whether the layout with the specified name exists. 
		
		@param name layout name
		@return <code>true<code/> if the layout with specified name exists;
		<code>false<code/> otherwise
	*/
	public boolean hasLayout(String name);
	
	/**
		Returns the layout with the specified name. 
		
		@param name layout name
		@return layout with the specified name
	*/
	public IPortletLayoutInfo getLayout(String name);
	/**
	 * Finds a layout by its position; getIndex on the layout holds that position.
	 */
	public IPortletLayoutInfo getLayout(int pos);
	/**
		Returns the default layout. 

		@return the default layout
	*/
	public IPortletLayoutInfo getDefaultLayout();

	
	/**
		Returns the method group with the specified name.  

		@param name method group name
		
		@return the method group with the specified name
	*/
	@Deprecated
	public IPortletMethodGroupInfo getMethodGroup(String name);
	
	/**
		Returns the portlet method with the specified name.  

		@param name method name
		
		@return the portlet method with the specified name
	*/
	public IPortletMethodInfo getMethod(String name);

	/**
		Returns the portlet method in the specified group with the specified name.  

		@param groupName method group name
		@param name method name
		
		@return the portlet method in the specified group with the specified name
	*/
	@Deprecated
	public IPortletMethodInfo getMethod(String groupName, String name);
}
