package com.talrero.rtl.servlet;

import com.talrero.rtl.RtlException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/*
 * Custom BeansFilter can be used to control the storage and configuration of servlet beans.
 * By default:
 * 		the class used to create the bean instance is retrieved from 'servletBeanClassName' request/session scoped attribute;
 * 		reset, cleanup or setProperties methods are never invoked;
 * 		every request the filter takes the object from one of the request or session scopes and makes this object available as a request scoped attribute with a specified key. 
 * 		If the bean is not found in one of the scopes, it is created according to the configuration using create method and saved in one of the scopes.
 */
public interface IServletBean {

	/**
	 * Name of the request or session attribute holding the class used to create the bean instance.
	 */
	static final String SERVLET_BEAN_CLASS_ATTR_NAME = "servletBeanClassName";

	public static final int REQUEST_SCOPE = 0; //store the created instance in request scope
	/**
	 * Scopes are numbered consecutively from REQUEST_SCOPE, so the session scope is one above the
	 * request scope.
	 */
	public static final int SESSION_SCOPE = REQUEST_SCOPE + 1; //store the created instance in session scope
	
	public void setKey(String key);

	public String getKey();

	/**
	 * Returns one of REQUEST_SCOPE or SESSION_SCOPE, naming where the created instance is kept.
	 */
	public int getStorageType();

	/**
	 * Builds a new instance when none is found in either scope.
	 */
	public IServletBean create(HttpServletRequest request) throws RtlException;

	public boolean cleanup(HttpServletRequest request);

	public void reset();

	public void setProperties(HttpServletRequest request);
	
	public void setProperties(Map<String, ?> map);
	
	public Map<String, Object> getProperties();
}
