/*
 * Supplies the display text of the tech support portlet: two headings and one body entry.
 */
package com.talrero.portal.portlet.wm_fabric_tech_support_text.resources;

import java.util.ListResourceBundle;

public class Fabric_tech_support_textResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        // The web.support.text value is an HTML fragment with paragraph tags, an &nbsp; entity and
        // links whose attribute quotes are escaped for Java. Edits must keep that markup well
        // formed.
        return new Object[][] { { "support.title", "Global Support" }, { "web.support.title", "Web-Based Support" }, { "web.support.text", "<p>Support is available through Empower, Acme Corp's web-based Product Support System. </p><p>Empower is designed to proactively assist customers by providing timely information and problem solutions.</p><p>&nbsp;</p><p>Visit Empower at: <a href=\"http://support.acme.example\">http://support.acme.example</a></p><p>Information on contacting Acme Corp Global Support is available at: <a href=\"https://support.acme.example/ContactSupport/default.asp\">https://support.acme.example/ContactSupport/default.asp</a></p>" } };
    }
}
