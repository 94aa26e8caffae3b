<%@ page import="com.talrero.portal.portlet.wm_groupmembership.Groupmembership,com.talrero.portal.service.dir.IDirPrincipal,com.talrero.portal.service.dir.IDirPrincipalList,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.IURI,java.util.List,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the groups the user or group named by the portlet's principalURI belongs to; "Set Membership"
    // runs SetMembership, which makes its groups the posted list (group URIs, comma separated)
    Groupmembership p = (Groupmembership) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IURI principal = p.getPrincipalURI();
%><div class="portlet-groupmembership">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>User or group <input type="text" name="principalURI" value="<%= enc.encode(principal == null ? "" : principal.toString()) %>"></label>
<input type="submit" value="Save">
</form>
<% if (principal != null) {
       List<IURI> ids = p.getGroupMembershipIDs();
       IDirPrincipalList groups = p.getGroupMembership();
       StringBuilder csv = new StringBuilder();
       for (int i = 0; i < ids.size(); i++) csv.append(i == 0 ? "" : ",").append(ids.get(i));
%><p class="warning"><%= enc.encode(p.getExceptions()) %></p>
<ul class="membership">
<%     for (int i = 0; i < groups.size(); i++) { IDirPrincipal g = (IDirPrincipal) groups.get(i); %><li><%= enc.encode(g.getName()) %> (<%= enc.encode(String.valueOf(g.getDirectoryURI())) %>)</li>
<%     } %></ul>
<%     if (p.getCanEdit()) {
           IPortletURL action = p.createActionUrl();
           action.setPortletMethod("SetMembership");
           action.removeParameter("membership");
%><form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Groups <textarea name="membership"><%= enc.encode(csv.toString()) %></textarea></label>
<input type="submit" value="Set Membership">
</form>
<%     }
   } %></div>
