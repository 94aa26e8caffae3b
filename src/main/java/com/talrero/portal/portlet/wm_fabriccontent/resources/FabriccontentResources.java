package com.talrero.portal.portlet.wm_fabriccontent.resources;

import java.util.ListResourceBundle;

public class FabriccontentResources extends ListResourceBundle
{
    /**
     * Every row pairs a key with its text. The help page body is written as literals joined with
     * +, which Java folds into one constant at compile time, so splitting it across lines changes
     * nothing at run time.
     */
    protected Object[][] getContents()
    {
        // Attributes are quoted with single quotes in some entries and with escaped double quotes
        // in others, and both give valid HTML. The help page body is a run of headings, paragraphs
        // and a list whose opening and closing tags sit in separate literals, such as the <p> and
        // </p> around the product support lines. Adding or removing a piece must keep each pair
        // intact.
        return new Object[][] { {"loginPage.title", ""}, {"loginPage.copyright", "<div class='login-copy caf-text-shadow'>Copyright &copy; 2006-2021 Acme Corp, Springfield and/or Acme Holdings Inc., Shelbyville, and/or its subsidiaries and/or its affiliates and/or their licensors.</div>"}, { "startPage.title", "<div class='portal-page-title'>My webMethods Home</div>" }, { "copyright.title", "Copyright &copy; 2006-2021 Acme Corp, Springfield and/or Acme Holdings Inc., Shelbyville, and/or its subsidiaries and/or its affiliates and/or their licensors.</div>" }, { "licensed.products.title", "<div class=\"portal-page-title\">Licensed Products</div>" }, {"startPage.portaladmin.users.msg", "<div class=\"portlet-msg-info\">The Portal Administrative accounts are reserved for troubleshooting your My webMethods Server installation. It should only be used in conjunction with technical support escalations where there may be a need to have webMethods Technical Services staff walk through specific troubleshooting and system level diagnostics tests for your My webMethods Server deployment. </div>"}, {"startPage.unknown.users.msg", "<div class=\"portlet-msg-info\">This account is not a recognized My webMethods Users account. </div>"},{ "helpPage.title", "<div class='portal-page-title'>webMethods Help</div>" }, {"helpPage.text", "<h1>Online Information</h1>"
                + "<br />"
                + "<h4>Acme Corp Documentation Website</h4>"
                + "<p>You can find documentation on the Acme Corp Documentation website at <a href='http://docs.acme.example'>http://docs.acme.example</a>. The site requires Empower credentials. If you do not have Empower credentials, you must use the TECHcommunity website.</p>"
                + "<br />"
                + "<h4>Acme Corp Empower Product Support Website</h4>"
                + "<p>"
                + "You can find product information on the Acme Corp Empower Product Support website at <a href='https://support.acme.example'>https://support.acme.example</a>."
                + "<br />"
                + "To submit feature/enhancement requests, get information about product availability, and download products, go to <a href='https://support.acme.example/Products/default.asp'>Products & Documentation</a>."
                + "<br />"
                + "To get information about fixes and to read early warnings, technical papers, and knowledge base articles, go to the <a href='https://support.acme.example/KnowledgeCenter/default.asp'>Knowledge Center</a>."
                + "</p>"
                + "<br />"
                + "<h4>Acme Corp TECHcommunity</h4>"
                + "<p>You can find documentation and other technical information on the Acme Corp TECHcommunity website at <a href='http://community.acme.example'>http://community.acme.example</a>. You can:</p>"
                + "<ul>"
                + "<li>Access product documentation, if you have TECHcommunity credentials. If you do not, you will need to register and specify \"Documentation\" as an area of interest.</li>"
                + "<li>Access articles, code samples, demos, and tutorials.</li>"
                + "<li>Use the online discussion forums, moderated by Acme Corp professionals, to ask questions, discuss best practices, and learn how other customers are using Acme Corp technology.</li>"
                + "<li>Link to external websites that discuss open standards and web technology.</li>"
                + "</ul>"
            },
            { "myProfile.Page.title", "<div class='portal-page-title'>My Profile</div>" }
        };
    }
}
