package com.talrero.rtl.script.jsp.tagext;

import com.talrero.rtl.util.obj.impl.IteratorEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.tagext.TagData;

/**
 * Deferred Class Loading implementation of TagData.
 */
public class DCTagData extends TagData {
	protected Map<String,Object> m_attrs=null;
	protected String m_name=null;
	protected String m_mangledName=null;

	/**
	 * Construct empty tags.
	 */
	public DCTagData() {
		this((Map<String,?>)null);
	}

	/**
	 * Construct tags for given data.
	 * 
	 * @param attrs
	 *            Attributes.
	 */
	public DCTagData(Map<String,?> attrs) {
		// The superclass gets an empty attribute table. All attributes live in m_attrs, and every
		// accessor below is overridden to use it.
		super(new Object[][] {});
		if (m_attrs==null) {
			m_attrs=new HashMap<String,Object>(16);
		}
		if (attrs!=null) {
			// Entries are copied, so later changes to the caller's map do not reach this tag.
			m_attrs.putAll(attrs);
		}
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagData#getId()
	 */
	public String getId() {
		return(getAttributeString("id"));
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagData#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name) {
		Object value=m_attrs.get(name);
		if (value!=null) {
			String strValue=value.toString();
			// A value whose text starts with a request-time expression opener is reported as
			// REQUEST_TIME_VALUE, never as its raw text. getAttributeString and getId then return
			// that marker's string form.
			if (strValue!=null&&strValue.startsWith("<%=")) {
				value=REQUEST_TIME_VALUE;
			}
		}
		return(value);
	}
	
	/**
	 * Set attribute value.
	 * 
	 * @param name
	 *            Attribute name.
	 * @param value
	 *            Value.
	 */
	public void setAttribute(String name,Object value) {
		m_attrs.put(name,value);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagData#getAttributeString(java.lang.String)
	 */
	public String getAttributeString(String name) {
		Object value=getAttribute(name);
		String strValue=null;
		if (value!=null) {
			strValue=value.toString();
		}
		return(strValue);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagData#getAttributes()
	 */
	public Enumeration<String> getAttributes() {
		return new IteratorEnumeration<String>(getAttributeNames());
	}
	
	/**
	 * Get attribute names.
	 * 
	 * @return Attribute names.
	 */
	public Iterator<String> getAttributeNames() {
		// Iterates the live key set of a HashMap. Calling setAttribute with a new name during
		// iteration makes the iterator fail on its next step.
		return(m_attrs.keySet().iterator());
	}
	
	/**
	 * Get tag short name.
	 * 
	 * @return Name.
	 */
	public String getName() {
		return(m_name);
	}
	
	/**
	 * Set tag short name.
	 * 
	 * @param name
	 *            Name.
	 */
	public void setName(String name) {
		m_name=name;
	}
	
	/**
	 * Get mangled (namespaced) name.
	 * 
	 * @return Name.
	 */
	public String getMangledName() {
		return(m_mangledName);
	}
	
	/**
	 * Set mangled (namespaced) name.
	 * 
	 * @param name
	 *            Name.
	 */
	public void setMangledName(String name) {
		m_mangledName=name;
	}
}
