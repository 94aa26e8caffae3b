<%@ page import="com.talrero.portal.portlet.wm_xt_sysdirgroup.Sysdirgroup,com.talrero.portal.portlet.wm_xt_sysdirgroup.SysdirgroupThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a system directory group's own properties (its DBO columns, read from the group object, xtypeBean); saving stores them on the group (updateProperties)
    com.talrero.portal.portlet.wm_xt_sysdirgroup.Sysdirgroup p = (com.talrero.portal.portlet.wm_xt_sysdirgroup.Sysdirgroup) request.getAttribute("portlet");
    SysdirgroupThing t = (SysdirgroupThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "groupName", "email", "dn" };
    String[] values = { t.getGroupName(), t.getEmail(), t.getDn() };
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_sysdirgroup">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
