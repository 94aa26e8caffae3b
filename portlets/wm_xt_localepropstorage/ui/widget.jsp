<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // one localized value of another portlet's property: its locale, property name and value;
    // saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_localepropstorage.Localepropstorage p = (com.talrero.portal.portlet.wm_xt_localepropstorage.Localepropstorage) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_localepropstorage">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("localePropName", ""))) %> (<%= enc.encode(String.valueOf(p.getPropertyAsString("localeLang", ""))) %>)</h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>localePropVal <input type="text" name="localePropVal" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("localePropVal", ""))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
