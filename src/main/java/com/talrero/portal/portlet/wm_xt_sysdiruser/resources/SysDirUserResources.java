package com.talrero.portal.portlet.wm_xt_sysdiruser.resources;

import java.util.ListResourceBundle;

/**
 * This class serves as a means to provide I18N String resources.
 */
public class SysDirUserResources extends ListResourceBundle {
    @Override
	protected Object[][] getContents() {
        return contents;
    }
    
    /**
     * The single entry is a two-argument MessageFormat pattern joining its arguments with one
     * space, for example "Ada" and "Lovelace" give "Ada Lovelace".
     */
    private static final Object[][] contents = {
    	{ "POP.012.0001.wm_xt_sysdiruser", "{0} {1}" }
    };
}
