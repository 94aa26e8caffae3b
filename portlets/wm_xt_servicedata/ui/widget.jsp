<%@ page import="com.talrero.portal.portlet.wm_xt_servicedata.Servicedata,com.talrero.portal.portlet.wm_xt_servicedata.ServicedataThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (the object, xtypeBean: its DBO columns); saving stores them on the object (updateProperties)
    Servicedata p = (Servicedata) request.getAttribute("portlet");
    ServicedataThing t = (ServicedataThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_servicedata">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>componentClassName <input type="text" name="componentClassName" value="<%= enc.encode(orEmpty(t.getComponentClassName())) %>"></label>
<label>serviceType <input type="text" name="serviceType" value="<%= enc.encode(orEmpty(t.getServiceType())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
