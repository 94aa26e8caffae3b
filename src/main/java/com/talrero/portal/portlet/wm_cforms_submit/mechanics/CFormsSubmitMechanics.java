/*
 * Registers the form-submit portlet's mechanics as an immediate OSGi component and decides whether
 * its locale-specific button names can be edited. Localized editing covers finishName and
 * cancelName, but it is switched off when a resource bundle class and at least one bundle key are
 * configured. Otherwise the superclass decides.
 */
package com.talrero.portal.portlet.wm_cforms_submit.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.LocalePortletMechanics;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The component publishes wm_cforms_submit as both its name and its category, alongside its two
 * service interfaces.
 */
@Component(
	service = {IMechanics.class, IPortletMechanics.class},
	immediate = true,
	property = {"name:String=wm_cforms_submit", "category:String=wm_cforms_submit"}
)
public class CFormsSubmitMechanics extends LocalePortletMechanics
{
	
	@Override
	@Activate
	protected void activate(Map<String, Object> properties)
		throws InitializationException
	{
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// These are the same names as the finishName and cancelName preferences in the descriptor
	// bundle.
	public static final String [] PROP_NAMES = { "finishName", "cancelName" };

	public String [] getLocalePropertyNames()
	{
		return PROP_NAMES;
	}

	@Override
	public boolean isLocalePropertyEnabled(IPortletBean portletBean)
		throws PortalException
	{
		String rbClass = (String)portletBean.getProperty("resourceBundleClass");		
		String finishRbKey = (String)portletBean.getProperty("finishResourceBundleKey");
		String cancelRbKey = (String)portletBean.getProperty("cancelResourceBundleKey");
		// Example: with the class set, the finish key empty and the cancel key set, this is true,
		// so false is returned. An empty class always defers to super.
		boolean notEnabled = ((!StringTools.isEmpty(rbClass)) && 
							  ((!StringTools.isEmpty(finishRbKey)) || (!StringTools.isEmpty(cancelRbKey))));
		return (notEnabled) ? (false) : (super.isLocalePropertyEnabled(portletBean));
	}
}
