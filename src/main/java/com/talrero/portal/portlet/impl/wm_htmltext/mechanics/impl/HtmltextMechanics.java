/*
 * Supplies the mechanics for the "wm_htmltext" portlet, whose content is held in the single
 * localizable property HTMLText. Per-locale editing of that property is turned off when a resource
 * bundle class and key are both set, and its text is HTML-encoded before translation. An inner
 * content source serves the stored text as an HTML byte stream. Property updates run meta
 * properties first and then the base portlet update, and both results are merged into one
 * difference map.
 */
package com.talrero.portal.portlet.impl.wm_htmltext.mechanics.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.impl.LocalePortletMechanics;
import com.talrero.portal.portlet.impl.wm_htmltext.mechanics.IHtmltextMechanics;
import com.talrero.portal.service.content.IContentSource;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the html portlet mechanics interface
 */

@Component(service = { IHtmltextMechanics.class,
        IMechanics.class }, property = { "name:String=wm_htmltext", "category:String=wm_htmltext" }, immediate = true)

public class HtmltextMechanics extends LocalePortletMechanics implements IHtmltextMechanics {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public HtmltextMechanics() {
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);

    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // HTMLText is also the property read by the inner content source, so the two names must stay
    // in step.
    public String[] getLocalePropertyNames() {
        return new String[]{"HTMLText"};
    }

    @Override
    public boolean isLocalePropertyEnabled(IPortletBean pb) throws PortalException {
        // We only enable the locale property
        // if the resource bundle is not in use.
        String rbClass = (String) pb.getProperty("resourceBundleClass");
        String rbKey = (String) pb.getProperty("resourceBundleKey");
        // True only when both the bundle class and key are non-empty; for example, a class set
        // with an empty key leaves this false and the decision falls to the base class.
        boolean not = !StringTools.isEmpty(rbClass) && !StringTools.isEmpty(rbKey);

        if (not) {
            return false;
        }

        // With no complete resource bundle setting, the base mechanics decides.
        return super.isLocalePropertyEnabled(pb);
    }

    //
    // If the locale property is ever enabled,
    // its text is HTML-encoded before translation.
    //
    public Object preEncodeLocalizedPropertyForTranslation(IPortletBean pb, String name, Object value) throws PortalException {
        // String.valueOf turns a null value into the text "null", so that word is what gets
        // encoded and translated.
        String string = String.valueOf(value);
        return HTMLEncoder.encoder().encode(string);
    }

    public IContentSource getContentSource(IURI uri) throws PortalException {
        // The source keeps the bean and reads HTMLText only when a stream is requested, so it
        // returns the value current at that time.
        return new HtmlTextContentSource(getPortletBean(uri, null));
    }

    //
    // Updates the meta properties first, then the portlet properties.
    //
    @Override
    public DifferenceMap updateProperties(IThingID item, IThingID user, Map properties, Locale locale) throws PortalException

    {
        // Collects the changes from both update steps into one result.
        DifferenceMap diff = new DifferenceMap();

        // Always make a copy of the user's proposed properties.
        properties = new HashMap(properties);

        // Both update calls receive the same local copy, so neither one changes the caller's map.
        DifferenceMap meta = updateMetaProperties(item, user, properties, locale);
        if (meta != null) {
            diff.putAll(meta);
        }

        // A key reported by both steps ends with this second value, since putAll overwrites the
        // earlier entry.
        DifferenceMap insert = super.updateProperties(item, user, properties, locale);
        if (insert != null) {
            diff.putAll(insert);
        }

        return diff;
    }

    // A non-static inner class, so it can use the enclosing mechanics' logger.
    class HtmlTextContentSource implements IContentSource {
        IPortletBean m_portletBean;

        public HtmlTextContentSource(IPortletBean pb) {
            m_portletBean = pb;
        }

        public InputStream getInputStream(boolean encode) {
            try {
                String content = (String) m_portletBean.getProperty("HTMLText");
                // A missing property yields an empty stream rather than no stream.
                if (content == null) {
                    content = "";
                }

                // Bytes are produced in StringTools.SYSTEM_ENCODING; a failure here is caught
                // below.
                byte[] bytes = content.getBytes(StringTools.SYSTEM_ENCODING);
                return new ByteArrayInputStream(bytes);
            } catch (Exception e) {
                // On any failure the error is logged as a warning and null is returned, so callers
                // must be ready for a null stream.
                logger.warn(e.getMessage(), e);
            }
            return null;
        }

        public void release() {
        }

        public String getMimeType() {
            // Reports text/html whatever the stored text contains.
            return "text/html";
        }
    }
}
