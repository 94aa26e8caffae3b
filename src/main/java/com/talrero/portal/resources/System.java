package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * Within com.talrero.portal.resources the simple name System resolves to this class rather than
 * java.lang.System, because a type in the same package shadows the implicit java.lang import. Code
 * in this package that needs the standard class must therefore write java.lang.System in full. The
 * class is not final, so a subclass may override getContents. ResourceBundle also matches locale
 * variants by appending a suffix such as _fr to this base name.
 */
public class System extends ListResourceBundle {

    /**
     * ListResourceBundle calls this on the first key lookup for a bundle instance and copies the
     * rows into a hash map, which then answers every later getString or getObject. The returned
     * array is not read again. Each row must be a two-element pair of a String key and a non-null
     * value, since a null in either position makes that load throw NullPointerException. A key
     * absent here and from any parent bundle makes getString throw MissingResourceException. Every
     * value in this table is a String, so the cast inside getString cannot fail.
     */
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
        {"POP.005.0001",
         "The method \"{0}\" has not been implemented."},

        {"POP.005.0002",
         "Can Not Re-initialize CDS library"},

        {"POP.005.0003",
         "Error parsing segment urls: \"{0}\""},

        {"POP.005.0004",
         "Unable to register component: \"{0}\" due to \"{1}\""},

        {"POP.005.0005",
         "Unable to reload component: \"{0}\" due to \"{1}\""},

        {"POP.005.0006",
         "This server node is not defined in the MWS cluster configuration:  \"{0}\""},

        {"POP.005.0007",
         "Front End URL is not specified in the MWS cluster configuration"},

        {"POP.005.0008",
         "internal cache error"},

        {"POP.005.0009",
         "Unable to loadComponent: \"{0}\""},

        {"POP.005.0010",
         "Unknown object: \"{0}\""},

        {"POP.005.0011",
         "Illegal \"{0}\" property value: \"{1}\"."},

        {"POP.005.0012",
         "One of the following properties must be specified: \"{0}\""},

        {"POP.005.0013",
         "Command not found: \"{0}\""},

        {"POP.005.0014",
         "Unbalanced \"{1}\" in value expression: \"{0}\""},

        {"POP.005.0015",
         "Can display icon only for IView instances with IViewableMechanics."},

        {"POP.005.0016",
         "Can display menu only for IView instances with IViewableMechanics."},

        {"POP.005.0017",
         "Can display link only for IView instances with IViewableMechanics."},

        {"POP.005.0018",
         "Initialization COMPLETE, My webMethods Server will now shutdown..."},

        {"POP.005.0019",
         "Must specify image source for $portlet-img expression."},

        {"POP.005.0020",
         "Missing \"/\" in value expression regexp: \"{0}\""},

        {"POP.005.0021",
         "Attempting to use non empty My webMethods Server database for fresh deployment. Please make sure to create new empty My webMethods Server database"},

        {"POP.005.0022",
         "Wrong version of My webMethods Server database: {0} but expected: {1}"},

        {"POP.005.0023",
         "Must specify image source for $skin-img expression."},

        {"POP.005.0024",
         "Search role cannot be assigned to more than one server node: \"{0}\""},

        {"POP.005.0025",
         "Autodeploy role cannot be assigned to more than one server node: \"{0}\""},

        {"POP.005.0026",
         "Must have at least one server node defined"},

        {"POP.005.0027",
         "\"{0}\" server node http listener is disabled. In MWS clustered environment all servers must have http listner enabled"},

        {"POP.005.0028",
         "\"{0}\" server node must have at least one web stack listener enabled"},

        {"POP.005.0029",
         "server node name must not be empty"},

        {"POP.005.0030",
         "Credentials required."},

        {"POP.005.0031",
         "Credentials should be String[]."},

        {"POP.005.0032",
         "Credentials should have 2 elements."},

        {"POP.005.0033",
         "JMX Authentication failed!"},

        {"POP.005.0034",
         "JMX Authorization failed!"},

        {"POP.005.0035",
         "Insufficient privileges for establishing JMX communication!"},

        {"POP.005.0036",
         "JMX Server Port number cannot be parsed. Port parameter value \"{0}\"."},

        {"POP.005.0037",
         "JDK 1.6 or higher is required to run JMX over SSL."},

        {"POP.005.0038",
         "MWS is currently initializing."},

        {"POP.005.0039",
         "Cannot start CDS library because MWS did not initialize yet"},

        {"POP.005.0040",
         "Cannot start common directory service because IS was started before MWS. Complete the MWS upgrade, which includes starting MWS, before performing the IS upgrade, which includes starting IS. See the upgrade guide for correct order."},

        {"POP.005.0041",
         "Unable to start server at port number {0} on host {1} (for: {2}) , reason : {3}.  Perhaps another MWS process is already running?"},

        {"POP.005.0042",
         "Unable to start.  The server name {0} could not be found in the cluster definition"},

        {"text.copyright.default",
            "<table cellspacing=\"3\" cellpadding=\"3\" border=\"0\" width=\"100%\">\n" +
            "<tbody><tr><td><b>Software AG Copyright</b></td></tr>\n" +
            "<tr><td>\n" +
            "<p>\n" +
            "Copyright &copy; 2006-2021 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n" +
            "</p>\n" +
            "</td></tr>\n" +
            "<tr><td>\n" +
            "The name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n" +
            "Detailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at <a href=\"http://zallador.com/licenses\">http://zallador.com/licenses.\n" +
            "</td></tr>\n" +
            "<tr><td> </td></tr>\n" +
            "<tr><td>\n" +
            "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Software AG Products / Copyright and Trademark Notices of Software AG Products\". These documents are part of the product documentation, located at <a href=\"http://zallador.com/licenses\">http://zallador.com/licenses</a> and/or in the root installation directory of the licensed product(s).\n" +
            "</td></tr>\n" +
            "<tr><td> </td></tr>\n" +
            "<tr><td>\n" +
            "Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Software AG.\n" +
            "</td></tr>\n" +
            "</tbody></table>\n"},

        {"text.copyright.custom.year",
            "<table cellspacing=\"3\" cellpadding=\"3\" border=\"0\" width=\"100%\">\n" +
            "<tbody><tr><td><b>Software AG Copyright</b></td></tr>\n" +
            "<tr><td>\n" +
            "<p>\n" +
            "Copyright &copy; {0}-{1} Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n" +
            "</p>\n" +
            "</td></tr>\n" +
            "<tr><td>\n" +
            "The name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n" +
            "Detailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at <a href=\"http://zallador.com/licenses\">http://zallador.com/licenses.\n" +
            "</td></tr>\n" +
            "<tr><td> </td></tr>\n" +
            "<tr><td>\n" +
            "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Software AG Products / Copyright and Trademark Notices of Software AG Products\". These documents are part of the product documentation, located at <a href=\"http://zallador.com/licenses\">http://zallador.com/licenses</a> and/or in the root installation directory of the licensed product(s).\n" +
            "</td></tr>\n" +
            "<tr><td> </td></tr>\n" +
            "<tr><td>\n" +
            "Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Software AG.\n" +
            "</td></tr>\n" +
            "</tbody></table>\n"},
        {"POP.005.0043",
         "The JMS communication layer for common directory services (CDS) failed to initialize, which causes CDS assets to be out of sync. To enable JMS communication, specify a valid JNDI Provider URL on the Cluster Administration page in My webMethods and restart Integration Server."},
        {"POP.005.0044",
            "Cannot start common directory service because either database is not initalized OR interoperability mode is not enabled"},
        {"POP.005.0045",
            "Expected DB component level not found.  Found {0}, but expected {1}.  Update DB component level."},
        {"POP.005.0046",
            "The InteropMode configured in cluster.xml is not supported by this version of My webMethods Server. Found DB component level {0}, but expected {1} and higher."}
        };
    }

}
