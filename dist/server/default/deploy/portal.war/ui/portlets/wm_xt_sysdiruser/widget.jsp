<%@ page import="com.talrero.portal.framework.portlet.beans.DBOPortletBean,com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a system directory user's own properties (its DBO columns, read from the user object, xtypeBean); saving stores them on the user (updateProperties)
    com.talrero.portal.framework.portlet.beans.DBOPortletBean p = (com.talrero.portal.framework.portlet.beans.DBOPortletBean) request.getAttribute("portlet");
    SysdiruserThing t = (SysdiruserThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "firstName", "lastName", "email", "dn" };
    String[] values = { t.getFirstName(), t.getLastName(), t.getEmail(), t.getDn() };
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_sysdiruser">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
