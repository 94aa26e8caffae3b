package com.talrero.portal.service.portlet.info;

import java.lang.reflect.Method;

public interface IPortletMethodInfo
{
	/**
	 * Values of getImplementation that mean no real method: return to the previous view, cancel,
	 * or do nothing.
	 */
	public final static String METHOD_RETURN = "return";
	public final static String METHOD_CANCEL = "cancel";
	public final static String METHOD_VOID = "void";

	/**
	 * Values for setClearState; "both" sets clearStateBefore and clearStateAfter.
	 */
	public final static String CLEAR_STATE_BEFORE = "before";
	public final static String CLEAR_STATE_AFTER = "after";
 	public final static String CLEAR_STATE_BOTH = "both";
 	
	/**
		Returns the method name.

		@return the method name
	*/
	public String getName();
	/**
		Returns the method layout.

		@return the method layout
		@see #setLayout(String layout)
	*/
	public IPortletLayoutInfo getDefaultLayout();
	
	/**
	 * Call this before getDefaultLayout, since a method may have no layout of its own.
	 */
	public boolean hasDefaultLayout();
	/**
		Returns the method errorlayout.  

		@return the method errorlayout
	*/
	public IPortletLayoutInfo getDefaultErrorLayout();
	public boolean hasDefaultErrorLayout();

	public boolean clearStateBefore();
	public boolean clearStateAfter();

	/**
		Sets the method name.  

		@param name method name
	*/
	public void setName(String name);
	/**
		Sets the method layout.  

		@param group layout name
	*/
	public void setLayout(String group);

	
	/**
		Sets the method errorlayout.  

		@param group errorlayout name
	*/
	public void setErrorLayout(String group);

	
	/** 
		Sets the clearstate attribute of the method
		with specified return value
		
		@param clearState clearstate value
	*/
	public void setClearState(String clearState);
	
	/**
		Getting caption string. If no caption specified 
		method returns the same value as getName fucntion
		
		@return caption string
	*/
	public String getCaption();

	/**
		Setting caption string. If null string was given,
		then NULL caption will be setted.
		
		@param value new caption value.
	*/
	public void setCaption(String value);
	/**
	 * @deprecated 
	*/
	@Deprecated
	public IPortletMethodParamInfo[] getParams();
	/**
 	 * @deprecated 
	*/
	@Deprecated
	public String[] getParamNames();
	/**
	 * @deprecated 
	*/
	@Deprecated
	public Class<?>[] getParamTypes() throws ClassNotFoundException;
	
	/**
	 * returns implementation name. 
	 * If returned implementation name = METHOD_RETURN that means the action should return to previous view
	 * If returned implementation name = METHOD_VOID that means the action should do nothing
	 * @return implementation name
	 */
	public String getImplementation();
	
	/**
	 * sets implementation name. 
	 * If implementation name = METHOD_RETURN then action returns to previous view
	 * If implementation name = METHOD_VOID then action does nothing
	 * @param implementation name
	 */
	public void setImplementation(String implementation);
	
	/**
	 * When this is false getMethod has no implementation to look up.
	 */
	public boolean hasImplementation();
	
	/**
	 * Tells whether the action needs the axsrft check; it is set with setAxsrft.
	 */
	public boolean isAxsrft();
	
	public void setAxsrft(boolean isAxsrft);

	/**
	 * returns implementation in reflection method form
	 * method should has a parameter of type IContext and 
	 * should return IView object
	 * @return the implementation method
	 * @exception ClassNotFoundException exception if class lookup failed.
	 * @exception NoSuchMethodException  exception if method lookup failed.
	 */
	public java.lang.reflect.Method getMethod() throws ClassNotFoundException, NoSuchMethodException;
	
}
