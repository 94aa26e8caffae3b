<%@ page import="com.talrero.portal.portlet.wm_xt_staticrole.Staticrole,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a static role provider, or a static role's member list: its name, linked to it; given the role being edited
    // (principalURI), that role's members (principals, read from its member list), which "Save" gives the role
    // through the portlet's EditRole method
    Staticrole p = (Staticrole) request.getAttribute("portlet");
    IThingID item = p.getPortletThingID();
    HTMLEncoder enc = HTMLEncoder.encoder();
    String principalURI = p.getPropertyAsString("principalURI", "");
%><div class="portlet-wm_xt_staticrole"><a href="<%= enc.encode(item.toString()) %>"><%= enc.encode(item.getThing().getName()) %></a></div>
<% if (principalURI != null && principalURI.length() > 0) {
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("EditRole");
    Object principals = p.getProperty("principals");
%><form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="principalURI" value="<%= enc.encode(principalURI) %>">
<label>principals <input type="text" name="principals" value="<%= enc.encode(principals == null ? "" : String.valueOf(principals)) %>"></label>
<input type="submit" value="Save">
</form>
<% } %>
