<%@ page import="com.talrero.rtl.encode.HTMLEncoder" %><%
    // the gadget definition as its web application's gadgetDefinition.xml registered it; read only
    com.talrero.portal.framework.portlet.beans.DBOPortletBean p = (com.talrero.portal.framework.portlet.beans.DBOPortletBean) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_gadget_definition.Gadget_definitionThing t = (com.talrero.portal.portlet.wm_xt_gadget_definition.Gadget_definitionThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_gadget_definition">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<p><%= enc.encode(orEmpty(t.getDescription())) %></p>
<pre><%= enc.encode(orEmpty(t.getGadgetDef())) %></pre>
</div>
