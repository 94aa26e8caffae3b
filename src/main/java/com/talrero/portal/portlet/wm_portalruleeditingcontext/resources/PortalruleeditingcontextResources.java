/*
 * Display strings for the rule editor, returned as the resource bundle class by
 * PortalEditingContext. They label the current user, request and portal resource objects, the rule
 * condition and result, and the default name of a new rule. They also show method signatures as
 * descriptions and give text for the portalResourceRDFI and portalPrincipalRDFI keys.
 */
package com.talrero.portal.portlet.wm_portalruleeditingcontext.resources;

import java.util.ListResourceBundle;

public class PortalruleeditingcontextResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        // The trailing comma after the last row is legal in a Java array initializer and adds no
        // empty entry.
        return new Object[][]
            {
                {"object.user", "The Current User"},
                {"object.request", "The Current HTTP Request"},
                {"object.portalResource", "The Current Requested Portal Resource"},
                
                {"rule.condition.display", "Rule Condition"},
                {"rule.result.display", "Rule Result"},

                {"default.new.rule", "New Rule"},

                {"getDomain.description", "getDomain(): String"},
                {"getGroupMembershipDNs.description", "getGroupMembershipDNs(): String"},
                {"getRoleMembershipDNs.description", "getRoleMembershipDNs(): String"},
                {"getAttribute.description", "getAttribute(String): Object"},
                {"getXTypeName.description", "getXTypeName(): String"},
                {"getView.description", "getView(): IView"},
                {"portalResourceRDFI", "Portal Resources"},
                {"portalPrincipalRDFI", "Portal Principal"},
            };
    }
}
