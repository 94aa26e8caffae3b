<%@ page import="com.zallador.dir.extdirsvc.portlet.ExtDirSvcPortletBean,com.zallador.dir.extdirsvc.thing.ExtDirSvcThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // an external directory service: the data provider it uses and its settings; saving stores them on the service (updateProperties)
    com.zallador.dir.extdirsvc.portlet.ExtDirSvcPortletBean p = (com.zallador.dir.extdirsvc.portlet.ExtDirSvcPortletBean) request.getAttribute("portlet");
    ExtDirSvcThing t = (ExtDirSvcThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "description", "serviceEnabled", "dataProviderName", "configData", "cacheEnabled", "cacheTimeout" };
    Object[] values = { t.getDescription(), t.getServiceEnabled(), t.getDataProviderName(), t.getConfigData(), t.getCacheEnabled(), t.getCacheTimeout() };
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : String.valueOf(value); }
%><div class="portlet-wm_xt_extdirsvc">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
