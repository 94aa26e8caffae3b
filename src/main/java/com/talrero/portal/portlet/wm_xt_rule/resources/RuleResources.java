/*
 * Holds the display strings for a rule portlet: a message under a coded key, the title and
 * description of a name/value picker and of a rule target picker, entry prompts and hints, and
 * labels for the rule's match criteria fields.
 */
package com.talrero.portal.portlet.wm_xt_rule.resources;

import java.util.ListResourceBundle;

public class RuleResources
    extends ListResourceBundle
{
    /**
     * Every key and every value here is a String, so each entry can be read with getString. Keys
     * containing "/" or ".jsp" are matched as plain text.
     */
    protected Object[][] getContents()
    {
        return new Object[][]
            {
                { "POP.012.0001.wm_xt_rule", "The current IDirectoryUser is null." },

                { "picker_namevaluepairs.jsp.title", "Name/Value Pairs" },
                { "picker_namevaluepairs.jsp.description", "Name/Value Pairs" },

				{ "EnterName", "Please enter a name." },
        		{ "EnterValue", "Please enter a value." },

        		{ "Name", "Name:" },
        		{ "Value", "Value:" },
				{ "Remove", "Remove" },

        		{ "Target", "Target" },
    			{ "MatchCriteria", "Match Criteria" },
    			{ "UserDNExpression", "User DN Expression" },
    			{ "DomainNameExpression", "Domain Name Expression" },
    			{ "GroupDNExpression", "Group DN Expression" },
    			{ "UserAttributes", "User Attributes" },
    			{ "RequestHeaders", "Request Headers" },
    			{ "ParentResource", "Parent Resource" },
    			{ "ResourceType", "Resource Type" },
    			{ "ResourceProperty", "Resource Property" },

                { "wm_xt_rule/targetPicker.title", "Rule Target" },
                { "wm_xt_rule/targetPicker.description", "Target Resource for a Rule" },
            };
    }
}
