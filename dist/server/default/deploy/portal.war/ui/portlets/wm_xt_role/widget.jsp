<%@ page import="com.talrero.portal.portlet.wm_xt_role.Role,com.talrero.portal.portlet.wm_xt_role.RoleThing,com.talrero.rtl.util.ObjectUtil,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a role: its name and its role provider (roleProviderURI), linked to it; saving stores the description on the
    // role (updateProperties)
    Role p = (Role) request.getAttribute("portlet");
    RoleThing role = (RoleThing) p.getPortletThingID().getThing();
    HTMLEncoder enc = HTMLEncoder.encoder();
    String provider = role.getRoleProviderURI();
    Object description = ObjectUtil.getProperty(role, "description");
%><div class="portlet-wm_xt_role">
<h3><%= enc.encode(String.valueOf(role.getName())) %></h3>
<p>Role provider <a class="roleProvider" href="<%= enc.encode(String.valueOf(provider)) %>"><%= enc.encode(String.valueOf(provider)) %></a></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>description <input type="text" name="description" value="<%= enc.encode(description == null ? "" : String.valueOf(description)) %>"></label>
<input type="submit" value="Save">
</form>
</div>
