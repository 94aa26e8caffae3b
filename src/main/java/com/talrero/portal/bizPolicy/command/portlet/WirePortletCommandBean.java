/*
 * Carries the arguments of a portlet wiring command: a resource ID and a map from a name to a
 * WiredProperty, which pairs a portlet with a property. The map is filled in one of two ways.
 * setSpecialProperties collects flat fields such as portlet_x and property_x into pairs, while
 * convertPropertyValue turns a JSON string or nested map given for the wiring property into
 * WiredProperty values. A null value in the map marks a name whose wiring is to be removed.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WirePortletCommandBean extends CommandBean
{
   private static final long serialVersionUID = 6885617482929889874L;
   
   /**
    * A form value that, in either a portlet_ or a property_ field, marks the name for removal.
    */
   public static final String NONE = "NONE";
   
	protected IThingID m_resourceURI = null;
   /**
    * Created lazily by setSpecialProperties. Names that method handles are overwritten, and other
    * existing keys are kept.
    */
   protected Map<String, WiredProperty> m_wiring = null;
   
   protected static final String PREFIX_PORTLET = "portlet_";
   protected static final String PREFIX_PROPERTY = "property_";

   public IThingID getResourceURI()
   {
      return m_resourceURI;
   }

   public void setResourceURI(IThingID resourceURI)
   {
      m_resourceURI = resourceURI;
   }

   public Map<String, WiredProperty> getWiring()
   {
      return m_wiring;
   }

   public void setWiring(Map<String, WiredProperty> wiring)
   {
      m_wiring = wiring;
   }
   
   @SuppressWarnings("unchecked")
   public void setSpecialProperties(Map<String, ?> properties) throws PortalException
   {
      if (m_wiring == null)
         m_wiring = new HashMap<String, WiredProperty>(32); 
      
      if (properties != null)
      {
         // we gotta do this a little gross, using intermediate maps, because
         // we cant be sure the wired portlet given first... 
         Map<String, WiredProperty> temp = new HashMap<String, WiredProperty>(32);
         Iterator<?> i = properties.entrySet().iterator();
         while (i.hasNext())
         {
            Map.Entry<String, ?> entry = (Map.Entry<String, ?>)i.next();
            Object v = entry.getValue();
            // Null and empty-string values are ignored, so a blank field leaves that name
            // unchanged rather than clearing it.
            if (v == null || (v instanceof String && ((String)v).length() < 1))
               continue;                  
         
            if (entry.getKey() instanceof String)
            {
               String token = entry.getKey();
               
               // indexOf finds the prefix anywhere in the key. The portlet prefix is tested first,
               // so a key containing both prefixes is treated as a portlet field.
               int isPortlet = token.indexOf(PREFIX_PORTLET);
               if (isPortlet != -1)
               {
                  // The name is the key with the prefix length cut off. For example, portlet_title
                  // gives title, the same name that property_title gives, which joins the two
                  // halves.
                  String name = token.substring(PREFIX_PORTLET.length());
                  String portlet = (String)v;
                  if (NONE.equals(portlet))
                  {
                     // null means that this should be removed
                     temp.put(name, null);
                     continue;
                  }
                  
                  WiredProperty wp = temp.get(name);
                  if (wp == null)
                  {
                     wp = new WiredProperty();
                     temp.put(name, wp);
                  }
                  // The value is turned into an IURI through the portal system before it is
                  // stored. A property field for the same name fills the other half of this
                  // object.
                  IURI portletId = PortalSystem.getPortalSystem().acquireURI(portlet);
                  wp.setPortlet(portletId);
                  continue;
               }
               int isProperty = token.indexOf(PREFIX_PROPERTY);
               if (isProperty != -1)
               {
                  String name = token.substring(PREFIX_PROPERTY.length());
                  String property = (String)v;
                  if (NONE.equals(property))
                  {
                     // null means that this should be removed
                     temp.put(name, null);
                     continue;
                  }
                  WiredProperty wp = temp.get(name);
                  if (wp == null)
                  {
                     wp = new WiredProperty();
                     temp.put(name, wp);
                  }
                  wp.setProperty(property);
                  continue;
               }
            }
         }
         
         // now run through temp and add it to the wired property map
         Iterator<Map.Entry<String, WiredProperty>> i1 = temp.entrySet().iterator();
         // Example: portlet_a=X together with property_a=Y yields a full pair under a, while
         // portlet_b=X alone, or a NONE value, puts null under b.
         while (i1.hasNext())
         {
            Map.Entry<String, WiredProperty> entry = i1.next();
            WiredProperty wp = entry.getValue();
            // Only complete pairs survive; half-filled or NONE entries are written as null, which
            // execute passes on as null to remove the wiring.
            if (wp != null && wp.getPortlet() != null && wp.getProperty() != null)
            {
               // valid
               m_wiring.put(entry.getKey(), wp);
            }
            else
            {
               // null out entry to possibly remove it.
               m_wiring.put(entry.getKey(), null);
            }
         }
      }
   }
   
   @Override
   protected Object convertPropertyValue(String propertyName, Object propertyValue) throws PortalException
   {
      // Only the wiring property is converted here. Every other property, and a wiring value that
      // is neither a String nor a Map, goes to the superclass conversion.
      if ("wiring".equals(propertyName))
      {
         Map<String, Object> map = null;
         
         // Converting jsonstring to map
         if (propertyValue instanceof String)
         {
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>(){};

            try
            {
               // JSON that is malformed or not an object fails to parse, and the error is rethrown
               // as a PortalException.
               map = mapper.readValue((String)propertyValue, typeRef);
            }
            catch (IOException e1)
            {
               throw new PortalException(e1);
            }
         }
         else if (propertyValue instanceof Map)
         {
            // A map value is used as is, so the caller's own map has its entries replaced in place
            // below.
            Map<String, Object> val = (Map<String, Object>)propertyValue;
            map = val;
         }
         
         // Converting each map entry to WiredProperty
         if (map != null)
         {
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet)
            {
               Object value2 = entry.getValue();
               // Nested maps become WiredProperty objects built from their portlet and property
               // keys. For example, {"portlet":"p","property":"q"} gives
               // WiredProperty(acquireURI("p"), "q"). Values that are not maps, including null,
               // are left unchanged.
               if (value2 instanceof Map)
               {
                  Map<String,String> valueMap = (Map<String,String>)value2;
                  IURI portlet = PortalSystem.getPortalSystem().acquireURI(valueMap.get("portlet"));
                  String property = valueMap.get("property");
                  WiredProperty wiredProp = new WiredProperty(portlet, property);
                  entry.setValue(wiredProp);
               }
            }
            // The returned map can mix WiredProperty values with entries left in their original
            // form.
            return map;
         }
      }
      
      return super.convertPropertyValue(propertyName, propertyValue);
   }
}
