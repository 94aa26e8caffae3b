/*
 * Maps two calendar attribute keys to their display titles, corporate and personal, through
 * ListResourceBundle lookup.
 */
package com.talrero.portal.portlet.wm_xt_pap_calendar.resources;

import java.util.ListResourceBundle;

public class Pap_calendarResources extends ListResourceBundle {

    
    protected Object[][] getContents() {
        
        
        // A key missing from this array makes getString throw MissingResourceException.
        return new Object[][] {

            {
                "userCorporateCalendar.attr.title", "Corporate Calendar"
            }
            ,{
                "userPersonalCalendar.attr.title", "Personal Calendar"            
            }
            

        };

            
    }
}
