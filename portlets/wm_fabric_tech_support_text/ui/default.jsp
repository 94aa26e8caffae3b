<%@ page import="com.talrero.portal.portlet.wm_fabric_tech_support_text.Fabric_tech_support_text,com.talrero.portal.portlet.wm_fabric_tech_support_text.resources.Fabric_tech_support_textResources,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the technical support text of its resources; saving stores its help page
    Fabric_tech_support_text p = (Fabric_tech_support_text) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_fabric_tech_support_text">
<h3><%= enc.encode(PortalSystem.localizeMessage(Fabric_tech_support_textResources.class, "support.title", null, false)) %></h3>
<h4><%= enc.encode(PortalSystem.localizeMessage(Fabric_tech_support_textResources.class, "web.support.title", null, false)) %></h4>
<%= PortalSystem.localizeMessage(Fabric_tech_support_textResources.class, "web.support.text", null, false) %>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Help page <input type="text" name="helpPage" value="<%= enc.encode(p.getPropertyAsString("helpPage", "")) %>"></label>
<input type="submit" value="Save">
</form>
</div>
