<%@ page import="com.talrero.portal.portlet.wm_ldapattributes.Ldapattributes,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the principal attributes this LDAP attribute provider offers: their LDAP names and titles
    // (comma separated lists); saving stores both lists as the portlet's properties
    Ldapattributes p = (Ldapattributes) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String attributes = p.getLdapAttributes();
    String titles = p.getLdapAttributeTitles();
%><div class="portlet-ldapattributes">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>LDAP attributes <input type="text" name="ldapAttributes" value="<%= enc.encode(attributes == null ? "" : attributes) %>"></label>
<label>Attribute titles <input type="text" name="ldapAttributeTitles" value="<%= enc.encode(titles == null ? "" : titles) %>"></label>
<input type="submit" value="Save">
</form>
</div>
