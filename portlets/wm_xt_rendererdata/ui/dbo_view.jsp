<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_rendererdata.Rendererdata p = (com.talrero.portal.portlet.wm_xt_rendererdata.Rendererdata) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_rendererdata.RendererdataThing t = (com.talrero.portal.portlet.wm_xt_rendererdata.RendererdataThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_rendererdata">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>description <input type="text" name="description" value="<%= enc.encode(orEmpty(t.getDescription())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
