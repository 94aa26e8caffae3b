package com.talrero.portal.portlet.wm_pap_attrib_map;

/**
 * Aliases the portlet resolves through the portal system.
 */
public class Pap_attrib_mapConstants {

    /**
     * alias for the attribute provider
     */
    public static final String ATTRIBUTE_PROVIDER_ALIAS = "pap.role.attribmap";

    /**
     * alias for storage folder
     */
    public static final String STORAGE_FOLDER_ALIAS = "folder.attribute.storage.attribmap";

}
