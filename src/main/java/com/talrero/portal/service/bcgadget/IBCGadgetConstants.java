/*
 * Holds the string constants shared by the Business Console gadget code: a type-name delimiter,
 * the definition file name and its directory, storage and container aliases, a column name,
 * property keys, regex fragments and an error message.
 */
package com.talrero.portal.service.bcgadget;

public interface IBCGadgetConstants {
    public static final String GADGET_TYPE_NAME_DELIMITER = "_gadget___";
    public static final String GADGET_DEFINITION_FILE_NAME = "gadgetDefinition.xml";
    /**
     * Has no trailing slash, so joining it with the file name needs a separator, giving
     * /WEB-INF/gadgetDefinition.xml.
     */
    public static final String GADGET_DEFINITION_FILE_PARENT_DIR = "/WEB-INF";
    public static final String GADGET_DEFINITION_XTYPE_NAME = "wm_xt_gadget_definition";
    public static final String GADGET_DEFINITION_INSTANCE_KEY = "gadget_definition_instance";
    public static final String ROOT_STORAGE_FOLDER_ALIAS = "folder.custom.apps";
    public static final String GADGET_DEFINITION_CONTAINER_ALIAS = "gadget.definition.container";
    public static final String GADGET_DEFINITION_DBO_COLUMN = "gadgetDef";
    public static final String CONTAINER_PROPERTY_LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String GADGET_APP_NAME = "appName";
    public static final String GADGET_DEFINITION_CATEGORY_NAME = "Gadget Definition Container";
    /**
     * These four fragments are a regex start anchor, wildcard, end anchor and alternation;
     * concatenated they can form a pattern such as ^a.*$|^b.*$.
     */
    public static final String REG_EX_MATCH_BEGINING_OF_LINE = "^";
    public static final String REG_EX_ANY_CHAR = ".*";
    public static final String REG_EX_MATCH_END_OF_LINE = "$";
    public static final String REG_EX_OR_CONDITION = "|";
    public static final String BC_GADGET_DEF_CONTAINER_NOT_FOUND_ERROR_MSG = "Business Console Gadget Definition Container does not exist"; 
}
