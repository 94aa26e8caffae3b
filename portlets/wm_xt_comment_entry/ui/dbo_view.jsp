<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entry p = (com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entry) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_comment_entry">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("name", ""))) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>userDisplayName <input type="text" name="userDisplayName" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("userDisplayName", ""))) %>"></label>
<label>text <input type="text" name="text" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("text", ""))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
