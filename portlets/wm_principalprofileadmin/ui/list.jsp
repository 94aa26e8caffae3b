<%@ page import="com.talrero.portal.portlet.wm_principalprofileadmin.Principalprofileadmin,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the attribute providers shown on user, group and role profiles; "Save" runs the
    // portlet's updateConfig method, which stores the posted properties
    Principalprofileadmin p = (Principalprofileadmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("updateConfig");
%><div class="portlet-principalprofileadmin">
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>User attribute providers <input type="text" name="userAttributeProviders" value="<%= enc.encode(String.valueOf(p.getUserAttributeProviders())) %>"></label>
<label>Group attribute providers <input type="text" name="groupAttributeProviders" value="<%= enc.encode(String.valueOf(p.getGroupAttributeProviders())) %>"></label>
<label>Role attribute providers <input type="text" name="roleAttributeProviders" value="<%= enc.encode(String.valueOf(p.getRoleAttributeProviders())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
