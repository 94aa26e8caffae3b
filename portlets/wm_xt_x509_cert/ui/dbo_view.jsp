<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_x509_cert.X509_cert p = (com.talrero.portal.portlet.wm_xt_x509_cert.X509_cert) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_x509_cert.X509_certThing t = (com.talrero.portal.portlet.wm_xt_x509_cert.X509_certThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_x509_cert">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>subjectDN <input type="text" name="subjectDN" value="<%= enc.encode(orEmpty(t.getSubjectDN())) %>"></label>
<label>issuerDN <input type="text" name="issuerDN" value="<%= enc.encode(orEmpty(t.getIssuerDN())) %>"></label>
<label>serialNumber <input type="text" name="serialNumber" value="<%= enc.encode(orEmpty(t.getSerialNumber())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
