<%@ page import="com.talrero.portal.portlet.wm_dircreateprincipal.Dircreateprincipal,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,com.talrero.portal.mech.storage.page.PortletData,com.talrero.portal.mech.storage.page.PortletHelper,com.talrero.portal.system.PortalSystem,java.io.Reader" %><%
    // the new user's properties: the principal attributes portlet in create_user mode shows the form of
    // the chosen directory service, which creates the user and returns to updateUser (with newPrincipalURI),
    // which finishes the wizard and adds the user to the automatic roles
    Dircreateprincipal p = (Dircreateprincipal) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IPortletURL update = p.createActionUrl();
    update.setPortletMethod("updateUser");
    IPortletURL prev = p.createActionUrl();
    prev.setPortletMethod("prev");
    IPortletURL cancel = p.createActionUrl();
    cancel.setPortletMethod("cancel");
    PortletData attributes = new PortletData(PortalSystem.getPortalSystem().acquireURI("portlet.principalattributes"));
    attributes.addProperty("mode", "create_user");
    attributes.addProperty("dirServiceID", p.getDirectory());
    attributes.addProperty("finishUrl", update.toString());
    attributes.addProperty("cancelUrl", cancel.toString());
%><div class="portlet-dircreateprincipal">
<p>New user in <%= enc.encode(p.getDirServiceID() == null ? "" : p.getDirServiceID().getThing().getName()) %></p>
<div class="principal-attributes"><%
    Reader content = new PortletHelper().renderContent(p.getPortletContext(), attributes, false);
    if (content != null) {
        char[] buf = new char[4096];
        for (int n = content.read(buf); n > 0; n = content.read(buf)) out.write(buf, 0, n);
    }
%></div>
<% if (p.hasPrev()) { %><form method="post" action="<%= prev %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="Back"></form>
<% } if (p.hasCancel()) { %><form method="post" action="<%= cancel %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(p.getCancelCaption()) %>"></form>
<% } %></div>
