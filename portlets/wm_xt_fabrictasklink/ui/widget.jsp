<%@ page import="com.talrero.portal.portlet.wm_xt_fabrictasklink.Fabrictasklink,com.talrero.portal.portlet.wm_xt_fabrictasklink.FabrictasklinkThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a task link: its name and the URL of the link (the link object, xtypeBean; the folder whose first task
    // folder it opens); saving stores it on the link (updateProperties)
    Fabrictasklink p = (Fabrictasklink) request.getAttribute("portlet");
    FabrictasklinkThing t = (FabrictasklinkThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_fabrictasklink">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>URL <input type="text" name="URL" value="<%= enc.encode(orEmpty(t.getURL())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
