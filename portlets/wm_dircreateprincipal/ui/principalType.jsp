<%@ page import="com.talrero.portal.portlet.wm_dircreateprincipal.Dircreateprincipal,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the wizard's first page: the kind of principal to create; "Next" runs next, which goes on to the
    // directory page (user, group) or the role type page (role)
    Dircreateprincipal p = (Dircreateprincipal) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    IPortletURL next = p.createActionUrl();
    next.setPortletMethod("next");
    next.removeParameter("principalType");
    String pt = p.getPrincipalType();
    String[] types = { "user", "group", "role" };
%><div class="portlet-dircreateprincipal">
<form method="post" action="<%= next %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<% for (int i = 0; i < types.length; i++) { %><label><input type="radio" name="principalType" value="<%= types[i] %>"<%= types[i].equals(pt) ? " checked" : "" %>> <%= types[i] %></label>
<% } %><input type="submit" value="Next">
</form>
</div>
