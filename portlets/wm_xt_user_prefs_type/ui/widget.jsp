<%@ page import="com.talrero.portal.portlet.wm_xt_user_prefs_type.User_prefs_type,com.talrero.portal.portlet.wm_xt_user_prefs_type.User_prefs_typeThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a preference definition: its default value and preference type (the object's own columns, read from the
    // object, xtypeBean); saving stores them on the object (updateProperties)
    User_prefs_type p = (User_prefs_type) request.getAttribute("portlet");
    User_prefs_typeThing t = (User_prefs_typeThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_user_prefs_type">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Default value <input type="text" name="defaultValue" value="<%= enc.encode(orEmpty(t.getDefaultValue())) %>"></label>
<label>Preference type <input type="text" name="preferenceType" value="<%= enc.encode(orEmpty(t.getPreferenceType())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
