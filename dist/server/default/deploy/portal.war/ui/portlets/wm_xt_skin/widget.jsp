<%@ page import="com.talrero.portal.portlet.impl.wm_xt_skin.Skin,com.talrero.portal.portlet.impl.wm_xt_skin.SkinThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a skin (xtypeBean, its columns of T_WM_XT_SKIN): the stored resource paths and the CSS preview; saving stores
    // them on the skin (updateProperties of wm_xt_skin, which reloads the skin)
    Skin p = (Skin) request.getAttribute("portlet");
    SkinThing t = (SkinThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String serverside = t.getServersideResourcePath();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_skin">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>serversideResourcePath <input type="text" name="serversideResourcePath" value="<%= enc.encode(orEmpty(serverside)) %>"></label>
<label>clientsideResourcePath <input type="text" name="clientsideResourcePath" value="<%= enc.encode(orEmpty(t.getClientsideResourcePathValue())) %>"></label>
<label>cssPreview <input type="text" name="cssPreview" value="<%= enc.encode(orEmpty(t.getCssPreview())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
