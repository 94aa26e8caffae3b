<%@ page import="com.talrero.portal.portlet.wm_xt_dbrole.Dbrole,com.talrero.portal.portlet.wm_xt_dbrole.DbroleThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a database role provider: the datasource and the SQL queries for users and groups (the provider object,
    // xtypeBean); saving stores them on the object (updateProperties)
    Dbrole p = (Dbrole) request.getAttribute("portlet");
    DbroleThing t = (DbroleThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_dbrole">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Datasource <input type="text" name="datasource" value="<%= enc.encode(orEmpty(t.getDatasource())) %>"></label>
<label>User query <input type="text" name="queryUser" value="<%= enc.encode(orEmpty(t.getQueryUser())) %>"></label>
<label>Group query <input type="text" name="queryGroup" value="<%= enc.encode(orEmpty(t.getQueryGroup())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
