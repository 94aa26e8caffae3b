<%@ page import="com.talrero.portal.portlet.wm_fabriccontent.Fabriccontent,com.talrero.portal.portlet.wm_fabriccontent.resources.FabriccontentResources,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the default content: the start page title and the copyright of its resources; saving stores its help page
    Fabriccontent p = (Fabriccontent) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_fabriccontent">
<%= PortalSystem.localizeMessage(FabriccontentResources.class, "startPage.title", null, false) %>
<div class="portlet-copyright"><%= PortalSystem.localizeMessage(FabriccontentResources.class, "copyright.title", null, false) %></div>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Help page <input type="text" name="helpPage" value="<%= enc.encode(p.getPropertyAsString("helpPage", "")) %>"></label>
<input type="submit" value="Save">
</form>
</div>
