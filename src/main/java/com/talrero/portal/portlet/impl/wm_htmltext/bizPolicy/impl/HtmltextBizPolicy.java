/*
 * Registers the business policy for the "wm_htmltext" portlet type as an OSGi component, published
 * under both its own policy interface and the general policy interface, with name and category
 * both "wm_htmltext". Activation, deactivation and the web-service command lookup each pass
 * straight to the inherited portlet policy, so its behaviour is that of the base policy.
 */
package com.talrero.portal.portlet.impl.wm_htmltext.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.portlet.impl.PortletPolicy;
import com.talrero.portal.portlet.impl.wm_htmltext.bizPolicy.IHtmltextBizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Because of immediate = true, the component is activated as soon as its references are satisfied
 * rather than on its first lookup.
 */
@Component(service = { IHtmltextBizPolicy.class,
        IBizPolicy.class }, property = { "name:String=wm_htmltext",
                "category:String=wm_htmltext" }, immediate = true)
public class HtmltextBizPolicy extends PortletPolicy implements IHtmltextBizPolicy {

    protected static final String PORTLET_TYPE = "wm_htmltext";

    @Override
	@Activate
    protected void activate(Map<String, Object> properties) throws InitializationException
    {
        // The parent's setup from the component properties happens in this call, so it must stay.
        super.activate(properties);
    }

    @Override
	@Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public Collection getWebServiceCommands(IContext context) throws PortalException
    {
        // Returns whatever command collection the base policy builds for the given context,
        // unchanged.
        return super.getWebServiceCommands(context);
    }
}
