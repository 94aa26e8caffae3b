/*
 * Collects name/value entries twice: in insertion order in a list, and in a map keyed by name.
 * Every add overload boxes its value into a NamedValue and funnels into add(NamedValue), which
 * writes both stores. The tab variants indent the name and append ": ", so toString prints one
 * indented "name: value" line per entry.
 */
package com.talrero.rtl.util.obj.impl;

import com.talrero.caf.common.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class NamedValueList
{
    private ArrayList<NamedValue>		m_arrayList	= null;
    private HashMap<String, Object>			m_hashMap	= null;
	
	/**
	 * Leaves both stores null; the lazy getters create them on the first add.
	 */
	public NamedValueList ()
		{
		}
	
	/**
	 * Contructor for {@link NamedValueList}.
	 * 
	 * @param count count
	 */
	public NamedValueList (int count)
		{
		m_arrayList = new ArrayList<NamedValue> (count);
		m_hashMap = new HashMap<String, Object> (count);
		}

	protected void finalize() throws Throwable
	{
		clear();
		super.finalize();
	}
	
	/**
	 * Drops both collections and nulls them, so a later add starts over with fresh default-sized
	 * stores from the lazy getters.
	 */
	public void clear()
	{
		if ( m_arrayList != null )
		{
			m_arrayList.clear();	
			m_arrayList = null;
		}
		
		if ( m_hashMap != null )
		{
			m_hashMap.clear();	
			m_hashMap = null;
		}
	} // clear().

    private ArrayList<NamedValue> getArrayList() 
    	{
        if (m_arrayList == null) {
            m_arrayList = new ArrayList<NamedValue>();
        }
        return m_arrayList;
    	}
    
	private HashMap<String, Object> getHashMap()
	{
		if ( m_hashMap == null )
		{
		    m_hashMap = new HashMap<String, Object>();
		}
		return m_hashMap;
	} // getHashMap().

	public void add( String name, Object value )
	{
		add( new NamedValue( name, value ) );			
	}
	
	public void add( String name, long value )
	{
		add( new NamedValue( name, new Long( value ) ) );			
	}
	
	public void add( String name, int value )
	{
		add( new NamedValue( name, new Integer( value ) ) );			
	}
	
	public void add( String name, boolean value )
	{
		add( new NamedValue( name, new Boolean( value ) ) );			
	}
	
	public void add( String name, double value )
	{
		add( new NamedValue( name, new Double( value ) ) );			
	}
	
	/**
	 * A repeated name appends a second list entry but overwrites the earlier value in the map, so
	 * the two stores can differ in size.
	 */
	public void add( NamedValue namedValue )
	{
		getArrayList().add( namedValue );
		getHashMap().put( namedValue.getName(), namedValue.getValue() );
	} // add().
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		NamedValue namedValue = null;
        Iterator<NamedValue> iterator = getArrayList().iterator();
		while ( iterator.hasNext() )
		{
			namedValue = iterator.next();
			buffer.append( namedValue );
			// The platform line separator goes only between entries, so the text has no trailing
			// newline and is empty for an empty list.
			if ( iterator.hasNext()) buffer.append( System.getProperty( "line.separator" ) );		
		}
		
		return buffer.toString();
	} // toString().
	
	public void tabAdd( String name, Object value )
	{
		// For name "size" and value 5 this stores the name "\t size: ", which toString prints as a
		// tab, a space and "size: 5".
		add( "\t " + name + ": ", value );
	} // tabAdd().

	public void tabAdd( String name, boolean value )
	{
		add( "\t " + name + ": ", value );
	} // tabAdd().

	public void tabAdd( String name, long value )
	{
		add( "\t " + name + ": ", value );
	} // tabAdd().

	public void tabAdd( String name, int value )
	{
		add( "\t " + name + ": ", value );
	} // tabAdd().

	public void tabAdd( String name, double value )
	{
		add( "\t " + name + ": ", value );
	} // tabAdd().

	public void tabsAdd( String name, Object value )
	{
		add( "\t\t " + name + ": ", value );
	} // tabsAdd().

	public void tabsAdd( String name, String itemName, Collection<?> collection )
	{
		tabsAdd( name, StringTools.toString( collection ) );
	} // tabsAdd().

	/**
	 * Sorts only the list, by case-insensitive name; the map is left as it was.
	 */
	public void sort()
	{
		Collections.sort( getArrayList() );
	} // sort().
	
} // class NamedValueList.
