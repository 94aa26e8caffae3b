/*
 * Supplies the descriptor text and editor settings for a rule portlet as a list resource bundle.
 * For each preference it gives a display name, a description, a default value and, except for
 * keywords, a validation pattern and message; the visualStyle and doAndQuery preferences also list
 * their choices. Those preferences cover the visual style, name, description and keywords, the
 * parent folder and target, the match mode, and expressions over user DN, domain name, group DN,
 * user attributes, request headers and resource data. getContents returns all the pairs in one
 * array, which ListResourceBundle reads on the first lookup, and the class keeps no fields of its
 * own.
 */
package com.talrero.portal.portlet.wm_xt_rule.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this bundle by its fully qualified class name, so renaming or
 * moving the class changes the base name that callers must pass. Locale variants would be sibling
 * classes with a locale suffix added to this name.
 */
public class Xt_ruleDescriptorResources
    extends ListResourceBundle
{
    /**
     * Keys and values must be non-null, because ListResourceBundle throws NullPointerException
     * when it loads a null, and a repeated key keeps only the later value. The titles and values
     * entries of visualStyle and doAndQuery hold String[] and must be read with getStringArray or
     * getObject, since getString on them throws ClassCastException. An empty validationRegexp or
     * message is stored as an empty string, so a lookup finds the key instead of throwing
     * MissingResourceException. The name rule [^\s][^\v]{0,99} needs a non-whitespace first
     * character and allows 1 to 100 characters without line breaks in all.
     */
    protected Object[][] getContents()
    {
        // The doAndQuery rule (^true$)|(^false$) accepts only the exact strings "true" or "false",
        // so "True" or "yes" fails while the default "true" passes. Its titles pair with its
        // values by index: "Match All Criteria Below" stores "true" and "Match Any Criteria Below"
        // stores "false", so the two arrays must keep the same length and order. The expression
        // rules ^.{0,255}$ allow 0 to 255 characters, and because the dot does not match a line
        // terminator, any value with a line break fails. A 255-character value passes and a
        // 256-character one fails.
        return new Object[][]
            {
                ////global portlet info
                { "javax.portlet.title", "Rule" },
                { "javax.portlet.short-title", "Rule" },
                { "javax.portlet.category", "Dynamic Business Objects" },
                { "javax.portlet.description", "Rule: Rule" },

                // visual style
                { "javax.portlet.preference.name.visualStyle", "Visual Style" },
                { "javax.portlet.preference.description.visualStyle", "" },
                { "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", 
            		new String[] {
            			"Detailed Standard View",
    					"Custom view"
    					} 
                },
                { "javax.portlet.preference.propertyeditor.param.visualStyle.values",
                    new String[] {
                		"dbo_view.jsp",
                		"dbo_custom_view.jsp"
                		}
	            },

                //General preferences
                { "javax.portlet.preference.name.name", "Name" },
                { "javax.portlet.preference.description.name", "" },
                { "javax.portlet.preference.value.name", "" },
                { "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
                { "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },

                { "javax.portlet.preference.name.description", "Description" },
                { "javax.portlet.preference.description.description", "" },
                { "javax.portlet.preference.value.description", "" },
    	        { "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
                { "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },

                { "javax.portlet.preference.name.keywords", "Keywords" },
                { "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
                { "javax.portlet.preference.value.keywords", "" },

    	        //Rule preferences
                { "javax.portlet.preference.name.parentID", "Parent Folder" },
                { "javax.portlet.preference.description.parentID", "" },
                { "javax.portlet.preference.value.parentID", "" },
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },

                { "javax.portlet.preference.name.targetURI", "Target" },
                { "javax.portlet.preference.description.targetURI", "" },
                { "javax.portlet.preference.value.targetURI", "" },
                { "javax.portlet.preference.propertyeditor.param.targetURI.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.targetURI.validationRegexpMsg", "" },

                { "javax.portlet.preference.name.doAndQuery", "Match Criteria" },
                { "javax.portlet.preference.description.doAndQuery", "" },
                { "javax.portlet.preference.value.doAndQuery", "true" },
                { "javax.portlet.preference.propertyeditor.param.doAndQuery.validationRegexp", "(^true$)|(^false$)" },
                { "javax.portlet.preference.propertyeditor.param.doAndQuery.validationRegexpMsg", "Match Criteria must be specified." },
                { "javax.portlet.preference.propertyeditor.param.doAndQuery.titles",
            		new String[] {
            			"Match All Criteria Below",
    					"Match Any Criteria Below"
    					} 
                },
                { "javax.portlet.preference.propertyeditor.param.doAndQuery.values", new String[] { "true", "false" } },

                { "javax.portlet.preference.name.userDnExpression", "User DN Value(s)" },
                { "javax.portlet.preference.description.userDnExpression", "" },
                { "javax.portlet.preference.value.userDnExpression", "" },
                { "javax.portlet.preference.propertyeditor.param.userDnExpression.validationRegexp", "^.{0,255}$" },
                { "javax.portlet.preference.propertyeditor.param.userDnExpression.validationRegexpMsg", "Must be less than 255 characters." },

                { "javax.portlet.preference.name.domainNameExpression", "Domain Name Expression" },
                { "javax.portlet.preference.description.domainNameExpression", "" },
                { "javax.portlet.preference.value.domainNameExpression", "" },
                { "javax.portlet.preference.propertyeditor.param.domainNameExpression.validationRegexp", "^.{0,255}$" },
                { "javax.portlet.preference.propertyeditor.param.domainNameExpression.validationRegexpMsg", "Must be less than 255 characters." },

                { "javax.portlet.preference.name.groupDnExpression", "Group DN and Role DN Expression" },
                { "javax.portlet.preference.description.groupDnExpression", "" },
                { "javax.portlet.preference.value.groupDnExpression", "" },
                { "javax.portlet.preference.propertyeditor.param.groupDnExpression.validationRegexp", "^.{0,255}$" },
                { "javax.portlet.preference.propertyeditor.param.groupDnExpression.validationRegexpMsg", "Must be less than 255 characters." },

                { "javax.portlet.preference.name.userAttributeExpressions", "User Attributes" },
                { "javax.portlet.preference.description.userAttributeExpressions", "" },
                { "javax.portlet.preference.value.userAttributeExpressions", "" },
                { "javax.portlet.preference.propertyeditor.param.userAttributeExpressions.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.userAttributeExpressions.validationRegexpMsg", "" },

                { "javax.portlet.preference.name.requestHeaderExpressions", "Request Headers" },
                { "javax.portlet.preference.description.requestHeaderExpressions", "" },
                { "javax.portlet.preference.value.requestHeaderExpressions", "" },
                { "javax.portlet.preference.propertyeditor.param.requestHeaderExpressions.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.requestHeaderExpressions.validationRegexpMsg", "" },

                { "javax.portlet.preference.name.parentResourceID", "Parent Resource" },
                { "javax.portlet.preference.description.parentResourceID", "" },
                { "javax.portlet.preference.value.parentResourceID", "" },
                { "javax.portlet.preference.propertyeditor.param.parentResourceID.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.parentResourceID.validationRegexpMsg", "" },

                { "javax.portlet.preference.name.resourceType", "Resource Type" },
                { "javax.portlet.preference.description.resourceType", "" },
                { "javax.portlet.preference.value.resourceType", "" },
                { "javax.portlet.preference.propertyeditor.param.resourceType.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.resourceType.validationRegexpMsg", "" },

                { "javax.portlet.preference.name.resourceProperty", "Resource Property" },
                { "javax.portlet.preference.description.resourceProperty", "" },
                { "javax.portlet.preference.value.resourceProperty", "" },
                { "javax.portlet.preference.propertyeditor.param.resourceProperty.validationRegexp", "" },
                { "javax.portlet.preference.propertyeditor.param.resourceProperty.validationRegexpMsg", "" },

                // group names
    			{ "javax.portlet.group.name.general", "General" },
            	{ "javax.portlet.group.name.location", "Location" },
            	{ "javax.portlet.group.name.evalCriteria", "Role Membership" },
            };
    }                                           
}
