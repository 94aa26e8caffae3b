<%@ page import="com.talrero.portal.portlet.wm_dircreateprincipal.Dircreateprincipal,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,com.talrero.portal.service.dir.IDirRole" %><%
    // the role createRole made: its name and URI; "Finish" ends the wizard, "Cancel" deletes the role
    // again (cancelCreateRole)
    Dircreateprincipal p = (Dircreateprincipal) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IDirRole role = p.getRoleID() == null ? null : p.getCurrentRole();
    IPortletURL finish = p.createActionUrl();
    finish.setPortletMethod("finish");
    IPortletURL cancel = p.createActionUrl();
    cancel.setPortletMethod("cancelCreateRole");
%><div class="portlet-dircreateprincipal">
<% if (role != null) { %><p class="role"><%= enc.encode(role.getName()) %> (<%= enc.encode(String.valueOf(role.getDirectoryURI())) %>)</p>
<% } %><form method="post" action="<%= finish %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(p.getFinishCaption()) %>"></form>
<% if (role != null) { %><form method="post" action="<%= cancel %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(p.getCancelCaption()) %>"></form>
<% } %></div>
