/*
 * Default-locale text for the event error codes POP.008.0001 through POP.008.0003, served through
 * ListResourceBundle in the same way as the other bundles.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

public class Event extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] { 
            { "POP.008.0001", "The method \"{0}\" has not been implemented."},
              { "POP.008.0002", "Second Exception"},
              { "POP.008.0003", "Third Exception"} 
        };
    }
}
