<%@ page import="com.talrero.portal.portlet.wm_dircreateprincipal.Dircreateprincipal,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,com.talrero.portal.service.dir.IDirSystem,com.talrero.portal.service.meta2.thing.IThingIDList,com.talrero.portal.system.PortalSystem" %><%
    // the directory service the new user or group goes into (those the current user may edit);
    // "Next" runs next, which goes on to the user or group properties page
    Dircreateprincipal p = (Dircreateprincipal) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
    IThingIDList directories = dirSystem.getDirectoryServices(p.getPortletContext().getUserID(), true);
    String current = p.getDirectory();
    IPortletURL next = p.createActionUrl();
    next.setPortletMethod("next");
    next.removeParameter("directory");
    IPortletURL prev = p.createActionUrl();
    prev.setPortletMethod("prev");
    IPortletURL cancel = p.createActionUrl();
    cancel.setPortletMethod("cancel");
%><div class="portlet-dircreateprincipal">
<p>New <%= enc.encode(String.valueOf(p.getPrincipalType())) %></p>
<form method="post" action="<%= next %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Directory <select name="directory">
<% for (int i = 0; directories != null && i < directories.size(); i++) { String id = directories.getThingID(i).toString(); %><option value="<%= enc.encode(id) %>"<%= id.equals(current) ? " selected" : "" %>><%= enc.encode(directories.getThingID(i).getThing().getName()) %></option>
<% } %></select></label>
<input type="submit" value="Next">
</form>
<% if (p.hasPrev()) { %><form method="post" action="<%= prev %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="Back"></form>
<% } if (p.hasCancel()) { %><form method="post" action="<%= cancel %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(p.getCancelCaption()) %>"></form>
<% } %></div>
