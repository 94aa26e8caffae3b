/*
 * Supplies the web-service message table, keyed POP.009.NNNN, through
 * java.util.ListResourceBundle. It holds errors for disabled invocation, missing type mappings or
 * marshalling factories, service description setup, SAML authentication and client start timeouts.
 * Lookups by key resolve against the rows getContents returns.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

public class Webservices extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        // POP.009.0102 takes two arguments and POP.009.0009 takes one. Under MessageFormat an
        // Integer timeout of 30000 passed as {0} prints as 30,000 milliseconds in an English
        // locale.
        return new Object[][] {
        {"POP.009.0001",
         "WebService invocation is disabled for the requested command"},

        {"POP.009.0002",
         "No WebService type mapping found for java class: {0}"},

        {"POP.009.0003",
         "The CommandBean must implement ISoapComplexTypeBean to be used as a WebService"},

        {"POP.009.0004",
         "Error initializing ServiceDesc for WebService: {0}"},

        {"POP.009.0005",
         "No WebService marshalling factories are defined for type {0}, and the type can not be treated as a javabean because it does not contain a public no-arg constructor"},

        {"POP.009.0006",
         "SAML or Hybrid authentication can not be used. Please deploy SAML Security Service component or use Basic authentication instead"},

        {"POP.009.0007",
         "Could not find a user context."},

        {"POP.009.0008",
         "The SAML service you are trying to access is not available right now."},

        {"POP.009.0009",
         "Failed to initialize WS-Stack clients within {0} milliseconds. They will be disabled."},

        {"POP.009.0010",
         "The supplied SAML artifact {0} is invalid."},

        {"POP.009.0102",
         "{0}:  {1} is not a IThingIDList"}
        };
    }

}
