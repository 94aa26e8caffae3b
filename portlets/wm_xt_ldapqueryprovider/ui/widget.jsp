<%@ page import="com.talrero.portal.portlet.wm_xt_ldapqueryprovider.Ldapqueryprovider,com.talrero.portal.portlet.wm_xt_ldapqueryprovider.LdapqueryproviderThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // an LDAP query role provider: the LDAP query, whether it is a simple query, the directory service and the
    // principal type (the provider object, xtypeBean); saving stores them on the object (updateProperties)
    Ldapqueryprovider p = (Ldapqueryprovider) request.getAttribute("portlet");
    LdapqueryproviderThing t = (LdapqueryproviderThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_ldapqueryprovider">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>LDAP query <input type="text" name="ldapQuery" value="<%= enc.encode(orEmpty(t.getLdapQuery())) %>"></label>
<label>Simple query (true/false) <input type="text" name="isSimpleQuery" value="<%= t.getIsSimpleQuery() %>"></label>
<label>Directory service ID <input type="text" name="ldapDirServiceID" value="<%= enc.encode(orEmpty(t.getLdapDirServiceID())) %>"></label>
<label>Principal type <input type="text" name="principalType" value="<%= enc.encode(orEmpty(t.getPrincipalType())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
