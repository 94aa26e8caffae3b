<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.impl.wm_xt_relativelink.Relativelink p = (com.talrero.portal.portlet.impl.wm_xt_relativelink.Relativelink) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_relativelink">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("name", ""))) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>URL <input type="text" name="URL" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("URL", ""))) %>"></label>
<label>linkTarget <input type="text" name="linkTarget" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("linkTarget", ""))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
