<%@ page import="com.talrero.rtl.encode.HTMLEncoder" %><%
    // the gadget definition as its web application's gadgetDefinition.xml registered it; read only
    com.talrero.portal.framework.portlet.beans.DBOPortletBean p = (com.talrero.portal.framework.portlet.beans.DBOPortletBean) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_gadget_definition">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("name", ""))) %></h3>
<p><%= enc.encode(String.valueOf(p.getPropertyAsString("description", ""))) %></p>
<pre><%= enc.encode(String.valueOf(p.getPropertyAsString("gadgetDef", ""))) %></pre>
</div>
