package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.service.meta2.storage.impl.Link;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Link mechanics store a URL and serve it as the link's "content" link type.
 */
@Component(service = {ILinkMechanics.class,IMechanics.class},property={"name:String=link","category:String=storage"},immediate=true)
public class LinkMechanics extends BasicMechanics implements ILinkMechanics {

   public static final String PROP_URL = "URL";
   public static final String DEFAULT_PROTOCOL = "http://";
   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // only when all required dependencies are resolved.
   @Activate
   @Override
   protected void activate(Map<String,Object> config) throws InitializationException {
      super.activate(config);
   }

   // OSGi container controls lifecycles through the activate() method and this method will gets called
   // whenever any required dependencies are going to be unbound by the OSGi container.
   @Deactivate
   @Override
   protected void deactivate(){
      super.deactivate();
   }
	
   @Override   
   public String getURL(final IThingID linkID, final IThingID userID) throws PortalException {
      final Link link = (Link)linkID.getThing();
      return link.getURL();
   }
    
   @Override
   public String getDefaultLinkType(final IURI itemId) {
      return "content";
   }
    
   /**
    * Returns the value of a link of the given type for an object
    * @param itemId the object whose link is requested
    * @param linkType the type of the link
    * @throws PortalException for any error condition
    * @return String the link
    */
   @Override
   public String getLink(final IURI itemId, final String linkType) throws PortalException {
      if ("content".equals(linkType)) {
         // The link ID is assumed to be an IThingID; the user argument is not used by getURL here.
         return getURL((IThingID)itemId,null);
      }
      return super.getLink(itemId, linkType);
   }
  
   /**
    * Sets the value of the properties of an object.
    *
    * @param itemId the object for which the properties update is requested
    * @param userId the user who is requesting that operation
    * @param properties the actual properties to apply, The keys are the actual names of the properties,
    *                   the values are the actual property values
    * @param locale the locale of the update
    * @throws PortalException for any error condition
    */
   @Override
   public DifferenceMap updateProperties(final IThingID itemId, final IThingID userId, final Map<String,? extends Object> properties, final Locale locale)
           throws PortalException {
       // Make sure the URL field carries a protocol, prepending the default one if it is missing.
       final String url = (String)properties.get(PROP_URL);
       // The caller's map is never changed; a copy carries the normalized URL, and an empty or
       // missing URL is passed through untouched.
       if (!StringTools.isEmpty(url)) {
          final Map<String,Object> updatedProperties = new HashMap<String,Object>(properties);
          updatedProperties.put(PROP_URL, ensureProtocol(url, DEFAULT_PROTOCOL));
          // The updated copy is applied in place of the original properties map.
          return super.updateProperties(itemId, userId, updatedProperties, locale);
       }
       return super.updateProperties(itemId, userId, properties, locale);
    }

    protected String ensureProtocol(final String uri, final String defaultProtocol) {
       if (StringTools.isEmpty(uri)) {
          return uri;
       }
       final int size = uri.length();
       boolean hasProtocol = false;
       for (int i = 0; i < size; i++) {
          final char ch = uri.charAt(i);
          if (ch == ':') {
             hasProtocol = true;
             break;
          }
          // Only ASCII letters and digits may come before the ':'; the first other character ends
          // the scan with no protocol found.
          if (ch < 'a') {
             if (ch > 'Z' || ch < 'A') {
                if (ch > '9' || ch < '0') {
                   // Not a letter
                   break;
                }
             }
          }
          else if (ch > 'z') {
             // Not a ':' and a letter
             break;
          }
       }
       return hasProtocol ? uri : defaultProtocol + uri;
    }

}
