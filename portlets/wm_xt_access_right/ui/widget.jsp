<%@ page import="com.talrero.portal.portlet.wm_xt_access_right.Access_right,com.talrero.portal.portlet.wm_xt_access_right.Access_rightThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (the object, xtypeBean: its name, description and DBO columns);
    // saving stores them on the object (updateProperties)
    Access_right p = (Access_right) request.getAttribute("portlet");
    Access_rightThing t = (Access_rightThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_access_right">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>accessRightID <input type="text" name="accessRightID" value="<%= t.getAccessRightID() %>"></label>
<label>description <input type="text" name="description" value="<%= enc.encode(orEmpty(t.getDescription())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
