/*
 * Type-safe enumeration base: each instance built with a string registers itself under its
 * concrete class and value. Lookups return the registered instance, readResolve maps a
 * deserialized copy back to it, and equality is identity.
 */
package com.talrero.rtl.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Enum implements Serializable
{
	private static final long serialVersionUID = -4599596679124031879L;


	private static Map<Class<?>, Map<String, Enum>> s_registry = new HashMap<Class<?>, Map<String, Enum>>();
    
	protected static void register(Enum value)
	{
		Map<String, Enum> entries = s_registry.get(value.getClass());
		if (entries == null)
		{
			entries = new HashMap<String, Enum>();
			s_registry.put(value.getClass(), entries);
		}
        
		// A later instance with the same class and value replaces the earlier one in the registry.
		entries.put(value.m_value, value);
	}
    
    private String m_value = null;
    
    /**
     * Registers nothing and leaves the value null.
     */
    protected Enum() {}
    
    public Enum(String value)
    {
        m_value = value;
    	register(this);
    }
    
    protected Object readResolve()
        throws ObjectStreamException
    {
        return getEnumInstance(getClass(), m_value);
    }

    public String toString()
    {
        return m_value;
    }

    public static Enum getEnumInstance(Class<?> clas, String value)
    {
        Map<?, ?> entries = s_registry.get(clas);
        if (entries == null)
            return null;

        return (Enum)entries.get(value);
    }
    
    public boolean equals(Object obj)
    {
        return this == obj;
    }
}
