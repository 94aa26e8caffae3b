<%@ page import="com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data.Webapp_runtime_config_data,com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data.Webapp_runtime_config_dataThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a web application's runtime configuration data: its name and its DBO columns (the object, xtypeBean);
    // saving stores them on the object (updateProperties)
    Webapp_runtime_config_data p = (Webapp_runtime_config_data) request.getAttribute("portlet");
    Webapp_runtime_config_dataThing t = (Webapp_runtime_config_dataThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_webapp_runtime_config_data">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>componentClassName <input type="text" name="componentClassName" value="<%= enc.encode(orEmpty(t.getComponentClassName())) %>"></label>
<label>enabled <input type="text" name="enabled" value="<%= String.valueOf(t.getEnabled()) %>"></label>
<label>configFile <input type="text" name="configFile" value="<%= enc.encode(orEmpty(t.getConfigFile())) %>"></label>
<label>fileContentSource <input type="text" name="fileContentSource" value="<%= enc.encode(orEmpty(t.getFileContentSource())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
