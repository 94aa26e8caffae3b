<%@ page import="com.talrero.portal.portlet.wm_xt_dbdirsvc.Dbdirsvc,com.talrero.portal.portlet.wm_xt_dbdirsvc.DbdirsvcThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a database directory service: its datasource, the attribute names and the SQL it runs for users and groups; saving stores them on the service (updateProperties)
    com.talrero.portal.portlet.wm_xt_dbdirsvc.Dbdirsvc p = (com.talrero.portal.portlet.wm_xt_dbdirsvc.Dbdirsvc) request.getAttribute("portlet");
    DbdirsvcThing t = (DbdirsvcThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String[] names = { "description", "serviceEnabled", "datasource", "authHandler", "cacheEnabled", "cacheCapacity", "cacheTimeout", "attributeUserID", "attributeUserDN", "attributeUserFirstName", "attributeUserLastName", "attributeUserFullName", "attributeUserEmail", "attributeUserDisabled", "userDisabledRegex", "attributeGroupID", "attributeGroupDN", "attributeGroupName", "attributeGroupEmail", "lookUserByID", "lookUserByDN", "searchUsers", "authenticate", "lookGroupByID", "lookGroupByDN", "searchGroups", "usrMembership", "grpMembership", "membersGroup", "membersUser" };
    Object[] values = { t.getDescription(), t.getServiceEnabled(), t.getDatasource(), t.getAuthHandler(), t.getCacheEnabled(), t.getCacheCapacity(), t.getCacheTimeout(), t.getAttributeUserID(), t.getAttributeUserDN(), t.getAttributeUserFirstName(), t.getAttributeUserLastName(), t.getAttributeUserFullName(), t.getAttributeUserEmail(), t.getAttributeUserDisabled(), t.getUserDisabledRegex(), t.getAttributeGroupID(), t.getAttributeGroupDN(), t.getAttributeGroupName(), t.getAttributeGroupEmail(), t.getLookUserByID(), t.getLookUserByDN(), t.getSearchUsers(), t.getAuthenticate(), t.getLookGroupByID(), t.getLookGroupByDN(), t.getSearchGroups(), t.getUsrMembership(), t.getGrpMembership(), t.getMembersGroup(), t.getMembersUser() };
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : String.valueOf(value); }
%><div class="portlet-wm_xt_dbdirsvc">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="layout" value="portlet">
<% for (int i = 0; i < names.length; i++) { %><label><%= names[i] %> <input type="text" name="<%= names[i] %>" value="<%= enc.encode(orEmpty(values[i])) %>"></label>
<% } %><input type="submit" value="Save">
</form>
</div>
