<%@ page import="com.talrero.portal.portlet.wm_pap_role_member.Pap_role_member,com.talrero.portal.portlet.wm_pap_role_member.Pap_role_memberThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a role member attribute store: the list of roles and the list of attributes; saving (updateProperties)
    // stores them as the portlet's properties, not in the object's own columns, so they are read back from there
    Pap_role_member p = (Pap_role_member) request.getAttribute("portlet");
    Pap_role_memberThing t = (Pap_role_memberThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : value.toString(); }
%><div class="portlet-wm_pap_role_member">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Roles <input type="text" name="roleList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("roleList"))) %>"></label>
<label>Attributes <input type="text" name="attribList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("attribList"))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
