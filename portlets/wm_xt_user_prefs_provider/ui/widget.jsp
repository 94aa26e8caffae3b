<%@ page import="com.talrero.portal.portlet.wm_xt_user_prefs_provider.User_prefs_provider,com.talrero.portal.portlet.wm_xt_user_prefs_provider.User_prefs_providerThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a preferences provider: its preference store (preferences as XML properties); saving (updateProperties)
    // stores it as the portlet's property, not in the object's own column, so it is read back from there
    User_prefs_provider p = (User_prefs_provider) request.getAttribute("portlet");
    User_prefs_providerThing t = (User_prefs_providerThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : value.toString(); }
%><div class="portlet-wm_xt_user_prefs_provider">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Preference store <textarea name="prefStore"><%= enc.encode(orEmpty(p.getPersitedProperty("prefStore"))) %></textarea></label>
<input type="submit" value="Save">
</form>
</div>
