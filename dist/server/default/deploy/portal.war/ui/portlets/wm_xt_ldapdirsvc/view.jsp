<%@ page import="com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc,com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // an LDAP directory service: where it connects and how it maps users and groups; saving stores them on the service (updateProperties)
    com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc p = (com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc) request.getAttribute("portlet");
    LdapdirsvcThing t = (LdapdirsvcThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "providerURL", "failoverURL", "baseDN", "securityPrincipal", "userDN", "groupDN", "userObjectClass", "userObjectClassFilter", "userID", "firstName", "lastName", "fullName", "userEmail", "groupObjectClass", "groupObjectClassFilter", "groupID", "groupName", "members", "groupEmail" };
    Object[] values = { t.getProviderURL(), t.getFailoverURL(), t.getBaseDN(), t.getSecurityPrincipal(), t.getUserDN(), t.getGroupDN(), t.getUserObjectClass(), t.getUserObjectClassFilter(), t.getUserID(), t.getFirstName(), t.getLastName(), t.getFullName(), t.getUserEmail(), t.getGroupObjectClass(), t.getGroupObjectClassFilter(), t.getGroupID(), t.getGroupName(), t.getMembers(), t.getGroupEmail() };
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : String.valueOf(value); }
%><div class="portlet-wm_xt_ldapdirsvc">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<p class="layouts"><% String[] layouts = { "view", "edit", "create_user", "create_group" }; for (int i = 0; i < layouts.length; i++) { com.talrero.portal.service.portlet.IPortletURL u = p.createRenderUrl(); u.setPortletLayout(layouts[i]); %><a href="<%= enc.encode(u.toString()) %>"><%= layouts[i] %></a> <% } %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
