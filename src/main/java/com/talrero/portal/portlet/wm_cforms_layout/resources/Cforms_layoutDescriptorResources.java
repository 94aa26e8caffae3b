/*
 * Resource bundle with the portlet descriptor texts for the composite forms layout portlet. It
 * supplies the title, short title, category and description, plus the label, description and
 * default value of the proxyThingID preference. That preference's property editor is limited to
 * the folder base type, and the bundle also names the Properties group.
 */
package com.talrero.portal.portlet.wm_cforms_layout.resources;

import java.util.ListResourceBundle;

public class Cforms_layoutDescriptorResources extends ListResourceBundle
{

    protected Object[][] getContents()
    {
        return new Object[][] {
            {"javax.portlet.title",     "Displays a folder as a composite form."},
            {"javax.portlet.short-title",   "Composite Forms Layout"},
            {"javax.portlet.category",      "Composite Forms"},
            {"javax.portlet.description",   "Composite Forms Layout: Displays a folder as a composite form."},
            {"javax.portlet.preference.name.proxyThingID"                            , "File"},
            {"javax.portlet.preference.description.proxyThingID"                     , ""},
            {"javax.portlet.preference.value.proxyThingID"                           , ""},
            {"javax.portlet.preference.propertyeditor.param.proxyThingID.basetypes"  , "folder"},
            {"javax.portlet.group.name.properties"                                   ,  "Properties"},
        };
    }
}
