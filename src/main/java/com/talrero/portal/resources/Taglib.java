/*
 * Supplies the tag-library message table, keyed POP.006.NNNN, through
 * java.util.ListResourceBundle. It holds errors raised when portlet beans, property info, property
 * bags, XML DOM nodes or iteration containers cannot be found or created, plus short labels such
 * as enabled, Read-only and Hidden. Lookups by key resolve against the rows getContents returns,
 * and the class keeps no other state.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * Callers reach these texts only by key through ResourceBundle, whose base name for a class bundle
 * is the fully qualified class name. Renaming the class or moving the package therefore changes
 * the name that lookups must use.
 */
public class Taglib extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        // Under java.text.MessageFormat a single quote starts quoted text, so POP.006.0024, 0025
        // and 0027 print IterateTag and PerfStartTag without their quotes. Their {0} slots stay
        // outside the quoted part and are still filled. POP.006.0026 takes a tag name then an
        // attribute name: img and src give "img" requires "src" attribute.
        return new Object[][] {
        {"POP.006.0001",
         "enabled"},

        {"POP.006.0002",
         "disabled"},

        {"POP.006.0003",
         "portlet bean URI not specified"},

        {"POP.006.0004",
         "cannot create portlet bean for the URI \"{0}\""},

        {"POP.006.0005",
         "parent \"{0}\" not found"},

        {"POP.006.0006",
         "cannot find portlet bean named \"{0}\" in the current page context"},

        {"POP.006.0007",
         "cannot obtain portlet info"},

        {"POP.006.0008",
         "cannot find portlet info named \"{0}\" in the current page context"},

        {"POP.006.0009",
         "Instance"},

        {"POP.006.0010",
         "User"},

        {"POP.006.0011",
         "Class"},

        {"POP.006.0012",
         "Normal"},

        {"POP.006.0013",
         "Read-only"},

        {"POP.006.0014",
         "Hidden"},

        {"POP.006.0015",
         "cannot obtain portlet property info"},

        {"POP.006.0016",
         "cannot find portlet property info named \"{0}\" in the current page context"},

        {"POP.006.0017",
         "portlet property name not specified"},

        {"POP.006.0018",
         "cannot obtain portlet property bag"},

        {"POP.006.0019",
         "cannot find portlet property bag named \"{0}\" in the current page context"},

        {"POP.006.0020",
         "object named \"{0}\" in the current page context is not a portlet property bag"},

        {"POP.006.0021",
         "\"{0}\" requires body content"},

        {"POP.006.0022",
         "skin property not found"},

        {"POP.006.0023",
         "..."},

        {"POP.006.0024",
         "'IterateTag' container is null"},

        {"POP.006.0025",
         "\"{0}\" class not supported as an 'IterateTag' container"},

        {"POP.006.0026",
         "\"{0}\" requires \"{1}\" attribute"},

        {"POP.006.0027",
         "cannot find 'PerfStartTag' token named \"{0}\""},

        {"POP.006.0028",
         "cannot find XML DOM node named \"{0}\" in the current page context"},

        {"POP.006.0029",
         "cannot create XML DOM document from given XML stream"},

        {"POP.006.0030",
         "cannot load XML DOM document for the specified location \"{0}\""},

        {"POP.006.0031",
         "Required Property Editor parameter \"{0}\" not specified."},

        {"POP.006.0032",
         "Property Editor \"{0}\" not deployed."},

        {"POP.006.0033",
         "invalid portlet bean URI: {0}"},

        {"POP.006.0034",
         "Type Selection"},

        {"POP.006.0035",
         "Hidden Read-Only Selection"}
        };
    }

}
