package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.impl.LocalePortletMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.CharRefEncoder;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

/**
 * Import handler that sets one localized property on the parent item. It acts only when the item's
 * mechanics are LocalePortletMechanics.
 */
@Component(
        service = ICommand.class,
        property = {
                "name:String=xmlImport",
                "type:String=localizedproperty",
                "category:String=system",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"
        },
        immediate = true
)
public class XMLImportLocalizedProperty extends XMLImport 
{
  
  protected static final String PROP_LOCALE = "locale";
  protected static final String PROP_NAME = "name";

  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
      super.activate(config);
  }

  @Override
  @Deactivate
  protected void deactivate() {
      super.deactivate();
  }
  
  protected IURI importNode
  (
      IContext          context,        
      Element           configElem, 
      IURI              parent,
      List<IURI>        uriList
  ) throws BizException, PortalException, PortalAccessException
	{
		Map<String,String> properties = XMLUtil.getMapFromElementAttributes(configElem);
		String localeName = properties.get(PROP_LOCALE);
		String name = properties.get(PROP_NAME);
		// The property value is taken from the element's text, not from an attribute, and
		// character references are decoded.
		String propVal = configElem.getTextContent();
		if (propVal != null)
		  propVal = CharRefEncoder.encoder().decode(propVal);
		
		// The parent must be an IThingID, or the cast throws.
		IThingID itemID = (IThingID)parent;
		
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics mech = mm.getMechanics( itemID );
		// With any other mechanics the element is ignored without a message, and the parent is
		// returned unchanged.
		if ( mech instanceof LocalePortletMechanics )
		{
		   LocalePortletMechanics localeMech = (LocalePortletMechanics) mech;
       Locale locale = localeMech.stringToLocale(localeName);
			 // Exactly one entry is written, keyed by the name attribute, in the locale parsed
			 // from the locale attribute.
			 Map <String, Object> props = new HashMap<String, Object>();
			 props.put(name, propVal);
			 localeMech.updateProperties(itemID, null, props, locale);
		}	
		return parent;
  }
}
