<%@ page import="com.talrero.portal.portlet.wm_dbattributes.Dbattributes,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the principal attributes this database attribute provider offers: their names and titles
    // (comma separated lists); saving stores both lists as the portlet's properties
    Dbattributes p = (Dbattributes) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String attributes = p.getAttributes();
    String titles = p.getAttributeTitles();
%><div class="portlet-dbattributes">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Attributes <input type="text" name="attributes" value="<%= enc.encode(attributes == null ? "" : attributes) %>"></label>
<label>Attribute titles <input type="text" name="attributeTitles" value="<%= enc.encode(titles == null ? "" : titles) %>"></label>
<input type="submit" value="Save">
</form>
</div>
