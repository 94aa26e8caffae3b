<%@ page import="com.talrero.portal.service.dir.impl.DirServicePortletBean,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the system directory service's settings (cache, password complexity policy); saving stores them on the service (updateProperties)
    com.talrero.portal.service.dir.impl.DirServicePortletBean p = (com.talrero.portal.service.dir.impl.DirServicePortletBean) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "description", "cacheEnabled", "cacheCapacity", "cacheTimeout", "passwordComplexity" };
%><div class="portlet-wm_xt_sysdirsvc">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("name", ""))) %></h3>
<p class="layouts"><% String[] layouts = { "edit", "create_user", "create_group" }; for (int i = 0; i < layouts.length; i++) { com.talrero.portal.service.portlet.IPortletURL u = p.createRenderUrl(); u.setPortletLayout(layouts[i]); %><a href="<%= enc.encode(u.toString()) %>"><%= layouts[i] %></a> <% } %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(String.valueOf(p.getPropertyAsString(names[i], ""))) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
