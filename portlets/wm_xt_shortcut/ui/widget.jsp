<%@ page import="com.talrero.portal.portlet.impl.wm_xt_shortcut.Shortcut,com.talrero.portal.portlet.impl.wm_xt_shortcut.ShortcutThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (the shortcut object, xtypeBean); saving stores them on the object (updateProperties)
    Shortcut p = (Shortcut) request.getAttribute("portlet");
    ShortcutThing t = (ShortcutThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_shortcut">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>URL <input type="text" name="URL" value="<%= enc.encode(orEmpty(t.getURL())) %>"></label>
<label>linkTarget <input type="text" name="linkTarget" value="<%= enc.encode(orEmpty(t.getLinkTarget())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
