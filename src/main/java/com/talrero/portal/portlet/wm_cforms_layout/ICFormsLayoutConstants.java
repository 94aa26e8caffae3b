/*
 * String keys shared by the composite form renderers, sub-renderer and layout portlet.
 */
package com.talrero.portal.portlet.wm_cforms_layout;

/**
 * Constants used by the cforms layout.
 *
 */
public interface ICFormsLayoutConstants
{

    String PORTLET_LAYOUT= "/portlet/wm_cforms_layout";
    String LAYOUT_CONTENT_START = "content_start.nbsp";
    String LAYOUT_CONTENT_END = "content_end.nbsp";
    String PROPERTY_FORM = "form";
    String PROPERTY_PAGE_STYLE = "pageStyle";
    /**
     * This value is the same as RENDERER_CFORMS and forms the prefix of every generated form key.
     */
    String PAGE_STYLE_COMPOSITEFORM = "compositeform";
    String RENDERER_CFORMS = "compositeform";
    String SUBRENDERER_CFORMS = "compositeformsub";
    String KEY_COMPOSITE_FORM = "CompositeForm";

}
