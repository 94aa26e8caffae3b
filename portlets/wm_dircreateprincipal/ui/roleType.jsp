<%@ page import="com.talrero.portal.portlet.wm_dircreateprincipal.Dircreateprincipal,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,com.talrero.portal.service.dir.IDirSystem,com.talrero.portal.service.meta2.thing.IThingIDList,com.talrero.portal.system.PortalSystem" %><%
    // the new role's name and its role provider; "Next" runs next, which creates the role (createRole)
    // and goes on to its properties page, or finishes at once for a static role
    Dircreateprincipal p = (Dircreateprincipal) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
    IThingIDList providers = dirSystem.getRoleSystem().getRoleProviders(p.getPortletContext().getUserID());
    String current = p.getRoleProvider();
    String name = p.getRoleName();
    IPortletURL next = p.createActionUrl();
    next.setPortletMethod("next");
    next.removeParameter("roleName");
    next.removeParameter("roleProvider");
    IPortletURL prev = p.createActionUrl();
    prev.setPortletMethod("prev");
    IPortletURL cancel = p.createActionUrl();
    cancel.setPortletMethod("cancel");
%><div class="portlet-dircreateprincipal">
<form method="post" action="<%= next %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Role name <input type="text" name="roleName" value="<%= enc.encode(name == null ? "" : name) %>"></label>
<label>Role provider <select name="roleProvider">
<% for (int i = 0; providers != null && i < providers.size(); i++) { String id = providers.getThingID(i).toString(); %><option value="<%= enc.encode(id) %>"<%= id.equals(current) ? " selected" : "" %>><%= enc.encode(providers.getThingID(i).getThing().getName()) %></option>
<% } %></select></label>
<input type="submit" value="Next">
</form>
<% if (p.hasPrev()) { %><form method="post" action="<%= prev %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="Back"></form>
<% } if (p.hasCancel()) { %><form method="post" action="<%= cancel %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(p.getCancelCaption()) %>"></form>
<% } %></div>
