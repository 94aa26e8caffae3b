<%@ page import="com.talrero.portal.service.dir.impl.DirServicePortletBean,com.talrero.portal.service.meta2.storage.impl.Form,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the system directory service's settings: its description (read from the service object, xtypeBean), cache and password
    // complexity policy (the portlet's preferences); saving posts them to the service (updateProperties)
    com.talrero.portal.service.dir.impl.DirServicePortletBean p = (com.talrero.portal.service.dir.impl.DirServicePortletBean) request.getAttribute("portlet");
    Form t = (Form) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "description", "cacheEnabled", "cacheCapacity", "cacheTimeout", "passwordComplexity" };
    String[] values = { t.getDescription(), p.getPropertyAsString("cacheEnabled", ""), p.getPropertyAsString("cacheCapacity", ""), p.getPropertyAsString("cacheTimeout", ""), p.getPropertyAsString("passwordComplexity", "") };
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_sysdirsvc">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<p class="layouts"><% String[] layouts = { "edit", "create_user", "create_group" }; for (int i = 0; i < layouts.length; i++) { com.talrero.portal.service.portlet.IPortletURL u = p.createRenderUrl(); u.setPortletLayout(layouts[i]); %><a href="<%= enc.encode(u.toString()) %>"><%= layouts[i] %></a> <% } %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
