package com.talrero.portal.portlet.impl.wm_htmltext.mechanics;

import com.talrero.portal.mech.portlet.IPortletMechanics;

/**
 * HTML Portlet mechanics.
 */
public interface IHtmltextMechanics extends IPortletMechanics
{

}
