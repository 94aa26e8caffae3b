/*
 * Language pack component whose locale is parsed from its own component name and cached on first
 * use, and whose target component name is read from the type property of its component data.
 */
package com.talrero.portal.service.global.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.ILanguagePack;
import com.talrero.portal.system.BaseComponent;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagePack
	extends BaseComponent
	implements ILanguagePack
{
	/**
	 * Transient, so after deserialization it is rebuilt from the component name on the next call.
	 */
	protected transient Locale m_locale;
	public Locale getLocale() throws PortalException
	{
		if (m_locale == null)
		{
			String componentName = getComponentName();
			if (StringTools.isEmpty(componentName))
		    {
		        throw new PortalException(Service.class,
		        	"POP.004.0158",
		        	new Object[] { componentName});
		    }
			
			// Underscore-separated parts map to language, country and variant, so de_CH gives new
			// Locale("de", "CH"); an empty name, no parts or more than three parts all throw the
			// same POP.004.0158 exception.
			ArrayList <String>list = StringTools.getDelimitedList(componentName, "_");
			if (list == null || list.size() < 1)
			{
				throw new PortalException(Service.class,
					"POP.004.0158",
					new Object[] { componentName});
			}
			
			int length = list.size();
			switch (length) {
			case 1:
				m_locale = new Locale(list.get(0));
				break;
			case 2:
				m_locale = new Locale(list.get(0), list.get(1));
				break;
			case 3:
				m_locale = new Locale(list.get(0), list.get(1), list.get(2));
				break;
			default:
				throw new PortalException(Service.class,
						"POP.004.0158",
						new Object[] { componentName});
			}
		}
		return m_locale;
	}
	
	public String getTargetComponentName() throws PortalException
	{
		return (String) getComponentData().getProperties().get("type");
	}
}
