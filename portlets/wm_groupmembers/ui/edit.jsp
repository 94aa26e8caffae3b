<%@ page import="com.talrero.portal.portlet.wm_groupmembers.Groupmembers,com.talrero.portal.service.dir.IDirPrincipal,com.talrero.portal.service.dir.IDirPrincipalList,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.IURI,java.util.List,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the members of the group named by the portlet's principalURI; "Set Members" runs SetMembers,
    // which makes the group's members the posted list (member URIs, comma separated)
    Groupmembers p = (Groupmembers) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IURI group = p.getPrincipalURI();
%><div class="portlet-groupmembers">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Group <input type="text" name="principalURI" value="<%= enc.encode(group == null ? "" : group.toString()) %>"></label>
<input type="submit" value="Save">
</form>
<% if (group != null) {
       IDirPrincipalList members = p.getGroupMembers();
       List<IURI> ids = p.getGroupMemberIDs();
       StringBuilder csv = new StringBuilder();
       for (int i = 0; i < ids.size(); i++) csv.append(i == 0 ? "" : ",").append(ids.get(i));
%><ul class="members">
<%     for (int i = 0; i < members.size(); i++) { IDirPrincipal m = (IDirPrincipal) members.get(i); %><li><%= enc.encode(m.getName()) %> (<%= enc.encode(String.valueOf(ids.get(i))) %>)</li>
<%     } %></ul>
<%     if (p.getCanEdit()) {
           IPortletURL action = p.createActionUrl();
           action.setPortletMethod("SetMembers");
           action.removeParameter("members");
%><form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Members <textarea name="members"><%= enc.encode(csv.toString()) %></textarea></label>
<input type="submit" value="Set Members">
</form>
<%     }
   } %></div>
