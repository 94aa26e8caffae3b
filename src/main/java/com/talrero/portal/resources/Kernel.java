/*
 * Default-locale startup log texts for the kernel codes POP.001, served through ListResourceBundle
 * like the other bundles. POP.001.0007 and POP.001.0008 take an address as {0} and a port as {1},
 * and POP.001.0004 takes three values.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

public class Kernel extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] { 
            { "POP.001.0001", "The method \"{0}\" has not been implemented."},
            { "POP.001.0002", "A \"{0}\" occurred with the Message \"{1}\""},
            { "POP.001.0004", "My webMethods Server \"{0}\" Node \"{1}\" took {2} seconds to initialize" },
			{ "POP.001.0005", "role: {0}" },
			{ "POP.001.0007", "http listening at: {0}:{1}" },
			{ "POP.001.0008", "https listening at: {0}:{1}" },
			{ "POP.001.0011", "FrontEndUrl: {0}" },
			{ "POP.001.0012", "MWS root context path: {0}" }
        };
    }
}
