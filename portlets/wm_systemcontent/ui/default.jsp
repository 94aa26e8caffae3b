<%@ page import="com.talrero.portal.portlet.wm_systemcontent.Systemcontent,com.talrero.portal.portlet.wm_systemcontent.resources.SystemcontentResources,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the system content: the restricted-page notice of its resources; saving stores its cache age
    Systemcontent p = (Systemcontent) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_systemcontent">
<%= PortalSystem.localizeMessage(SystemcontentResources.class, "POP.012.0001.wm_systemcontent", null, false) %>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Cache age <input type="text" name="cacheAge" value="<%= enc.encode(p.getPropertyAsString("cacheAge", "0")) %>"></label>
<input type="submit" value="Save">
</form>
</div>
