<%@ page import="com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc,com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a new group made in this directory service through the command createPrincipal
    // (type 1; the fields beside uid are the principal's properties)
    com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc p = (com.talrero.portal.portlet.wm_xt_ldapdirsvc.Ldapdirsvc) request.getAttribute("portlet");
    LdapdirsvcThing t = (LdapdirsvcThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    IThingID service = p.getPortletThingID();
    String[] names = { "email" };
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_ldapdirsvc">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<p class="layouts"><% String[] layouts = { "view", "edit", "create_user", "create_group" }; for (int i = 0; i < layouts.length; i++) { com.talrero.portal.service.portlet.IPortletURL u = p.createRenderUrl(); u.setPortletLayout(layouts[i]); %><a href="<%= enc.encode(u.toString()) %>"><%= layouts[i] %></a> <% } %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="createPrincipal">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<% Object finish = p.getProperty("finishUrl"); if (finish != null && finish.toString().length() > 0) { %><input type="hidden" name="returnUrl" value="<%= enc.encode(finish.toString()) %>">
<% } else { %><input type="hidden" name="layout" value="portlet">
<% } %><input type="hidden" name="dirServiceID" value="<%= enc.encode(service.toString()) %>">
<input type="hidden" name="type" value="1">
<input type="hidden" name="principalProps" value="{}">
<label>uid <input type="text" name="uid" value=""></label>
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value=""></label>
<% } %><input type="submit" value="Create">
</form>
</div>
