<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_x509_cert.X509_cert p = (com.talrero.portal.portlet.wm_xt_x509_cert.X509_cert) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_x509_cert">
<h3><%= enc.encode(String.valueOf(p.getPropertyAsString("name", ""))) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>subjectDN <input type="text" name="subjectDN" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("subjectDN", ""))) %>"></label>
<label>issuerDN <input type="text" name="issuerDN" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("issuerDN", ""))) %>"></label>
<label>serialNumber <input type="text" name="serialNumber" value="<%= enc.encode(String.valueOf(p.getPropertyAsString("serialNumber", ""))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
