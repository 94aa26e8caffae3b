<%@ page import="com.talrero.portal.portlet.wm_xt_localepropstorage.Localepropstorage,com.talrero.portal.portlet.wm_xt_localepropstorage.LocalepropstorageThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // one localized value of another portlet's property (the object, xtypeBean): its locale, property name and value;
    // saving stores them on the object (updateProperties)
    Localepropstorage p = (Localepropstorage) request.getAttribute("portlet");
    LocalepropstorageThing t = (LocalepropstorageThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_localepropstorage">
<h3><%= enc.encode(orEmpty(t.getLocalePropName())) %> (<%= enc.encode(orEmpty(t.getLocaleLang())) %>)</h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>localePropVal <input type="text" name="localePropVal" value="<%= enc.encode(orEmpty(t.getLocalePropVal())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
