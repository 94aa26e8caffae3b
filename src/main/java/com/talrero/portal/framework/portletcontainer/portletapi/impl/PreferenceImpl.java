package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.rtl.encode.BASE64Encoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;

/**
 * This class represents the preferences of a <code>Portlet</code>.<br>
 * Preferences are characterised by their <br>
 * - name (String)<br>
 * - values (String[])<br>
 * - read-only flag<br>
 * 
 */
public class PreferenceImpl implements Serializable
{
   private static final long serialVersionUID = -1944726664131782308L;

   private String m_name;

   private Collection<String> m_values = null;

   private boolean m_readOnly = false;

   /**
    * Accessor to get the name of this preference
    * @return the name of this preference
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * Accessor to set the name of this preference
    * @param name the name of this preference.
    */
   public void setName(String name)
   {
      m_name = name;
   }

   /**
    * Accessor to get a <code> Collection String </code> representing the set of values.
    * @return a <code> Collection String </code> representing the set of values.
    */
   public Collection<String> getValues()
   {
      return m_values;
   }

   /**
    * Accessor to set a <code> Collection String </code> representing the set of values.
    * @param values a <code> Collection String </code> representing the set of values.
    */
   public void setValues(Collection<String> values)
   {
      m_values = values;
   }

   /**
    * Method called to add a value to the array of values.
    * @param value the value to add.
    */
   public void addValue(String value)
   {
      if (m_values == null)
         m_values = new ArrayList<String>();
      // Duplicates and nulls are kept in order.
      m_values.add(value);
   }

   /**
    * Accessor to know if this preference is readOnly or not.
    * @return true if this preference is readOnly, false else.
    */
   public boolean isReadOnly()
   {
      return m_readOnly;
   }

   /**
    * Method called to set a readOnly value of this preference.
    * @param readOnly true if this preference is readOnly, false else.
    */
   public void setReadOnly(boolean readOnly)
   {
      m_readOnly = readOnly;
   }

   /**
    * Accessor to get the values as a String array.
    * @return an array of string representing the set of values.
    */
   public String[] getValuesAsArray()
   {
      if (m_values == null)
         return null;

      // An empty collection gives an empty array, not null.
      return m_values.toArray(new String[0]);
   }

   /**
    * Accessor to set the set of values of this preference
    * @param values the set of values that this preference is made of.
    */
   public void setValues(String[] values)
   {
      if (values == null)
      {
         m_values = null;
         return;
      }

      // Reuses the existing collection, so a collection passed to setValues(Collection) earlier is
      // cleared in place.
      if (m_values != null)
         m_values.clear();

      int len = values.length;
      for (int i = 0; i < len; i++)
      {
         addValue(values[i]);
      }
   }

   /**
    * Accessor to set a unique value.
    * @param value the single value of this preference.
    */
   public void setValue(String value)
   {
      if (value == null)
      {
         m_values = null;
         return;
      }

      if (m_values != null)
         m_values.clear();
      else
         m_values = new ArrayList<String>();

      // A bracketed string is read as the multi-value form that getValue produces.
      if (value.startsWith("[") && value.endsWith("]"))
      {
         final String originalValue = value;

         value = value.substring(1, value.length() - 1);
         // The trailing comma from getValue leaves no empty last element because split drops
         // trailing empties. For example, "[a,b,]" gives {"a","b"}.
         final String[] values = value.split(",");

         boolean isBase64Values = true;
         // Every element is tested for Base64 before any of them is decoded.
         for (int i = 0; i < values.length; i++)
            if (!Base64.isBase64(values[i]))
               isBase64Values = false;

         if (isBase64Values)
         {
            final int len = values.length;
            for (int i = 0; i < len; i++)
            {
               addValue(BASE64Encoder.encoder().decode(values[i]));
            }
         } else
         {
            // Any non-Base64 element keeps the whole string, brackets included, as one value.
            addValue(originalValue);
         }
      } else
      {
         addValue(value);
      }
   }

   /**
    * Method called to get the single value of this preference.
    * @return if this preference is multivalued, this method will return a string <br>
    * in brackets holding all the values Base64-encoded, each followed by a comma.
    */
   public String getValue()
   {
      if (m_values == null)
         return null;
      // An empty collection reads as null, the same as no values.
      if (m_values.size() == 0)
         return null;
      // A single value is returned raw and not encoded, so a value that is itself bracketed Base64
      // reads back differently through setValue.
      if (m_values.size() == 1)
         return m_values.iterator().next();

      StringBuffer sb = new StringBuffer();
      sb.append('[');
      Iterator<String> it = m_values.iterator();

      while (it.hasNext())
         sb.append(BASE64Encoder.encoder().encode(it.next())).append(',');

      sb.append(']');
      return sb.toString();
   }

   /**
    * Method called to know if this preference is multi-valued.
    * @return true if this preference has multivalues.
    */
   public boolean isMultivalued()
   {
      // A single value is not multivalued, which matches getValue returning it without brackets.
      return m_values != null && m_values.size() > 1;
   }
}
