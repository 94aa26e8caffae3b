/*
 * Pairs a name with an arbitrary value; hashing and ordering look only at the name, so two entries
 * with the same name but different values hash alike.
 */
package com.talrero.rtl.util.obj.impl;

/**
 * NamedValue is a tuple grouping an object value with a name.
 */
public class NamedValue implements Comparable<Object>
{
	private String	m_Name		= null;
	private Object	m_Value		= null;
	
	public NamedValue ()
		{
		
		}

	public NamedValue( String name, Object value  )
		{
		m_Name	= name;
		m_Value = value;
			
		}

	
	public int hashCode() 
		{
		if ( m_Name != null )
		{
			return m_Name.hashCode();
		}
		
		return 0;
	} // hashCode().
	

	/**
	 * Orders by name ignoring case, so "Beta" sorts after "alpha"; against any object that is not
	 * a NamedValue this one always compares as smaller.
	 */
	public int compareTo( Object obj )
	{
		if ( obj instanceof NamedValue )
		{
			NamedValue another = ( NamedValue )obj;		
			return m_Name.compareToIgnoreCase( another.getName() );
		}
		
		return -1;
	} // compareTo().
	
	public String toString()
	{
		return (m_Name + m_Value);
	} // toString().
	

	protected void finalize() throws Throwable 
		{
		m_Name	= null;
		m_Value	= null;
		super.finalize ();
		}

	public void setName( String name )
	{
		m_Name = name;
	} // setName().

	public String getName( )
	{
		return m_Name;
	} // getName().

	
	public void setValue( Object value )
	{
		m_Value = value;
	} // setValue().

	public Object getValue( )
	{
		return m_Value;
	} // getValue().
	
} // class NamedValue.
