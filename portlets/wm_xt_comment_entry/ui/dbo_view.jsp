<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entry p = (com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entry) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entryThing t = (com.talrero.portal.portlet.wm_xt_comment_entry.Comment_entryThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_comment_entry">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<p class="comment-user"><%= enc.encode(orEmpty(t.getUserDisplayName())) %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>text <input type="text" name="text" value="<%= enc.encode(orEmpty(t.getText())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
