<%@ page import="com.talrero.portal.portlet.wm_securityrealm.Securityrealm,com.talrero.portal.service.view.IView,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a security realm: its name, description, policy provider and its config, extended type, and the objects in the
    // realm (listSecurityRealmObjects); saving stores the properties on the realm (updateProperties)
    Securityrealm p = (Securityrealm) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[][] fields = {
        { "name", p.getName() }, { "description", p.getDescription() },
        { "policyProviderID", p.getPolicyProviderID() }, { "policyProviderConfigID", p.getPolicyProviderConfigID() },
        { "xtypeID", p.getXtypeID() } };
%><div class="portlet-wm_securityrealm">
<h3><%= enc.encode(String.valueOf(p.getPortletThingID().getThing().getName())) %></h3>
<ul class="realmObjects">
<% for (IView view : p.listSecurityRealmObjects()) { %><li><%= enc.encode(String.valueOf(view.getURI())) %></li>
<% } %></ul>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<% for (String[] field : fields) { %><label><%= field[0] %> <input type="text" name="<%= field[0] %>" value="<%= enc.encode(field[1] == null ? "" : field[1]) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
