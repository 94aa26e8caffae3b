<%@ page import="com.talrero.portal.portlet.wm_ruleroleprovider.Ruleroleprovider,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a rule role provider: its cache age, which saving stores as the portlet's property (updateProperties);
    // when the portlet is opened for a role (principalURI), also the rule's properties as the bean reads them
    // from the role's rule
    Ruleroleprovider p = (Ruleroleprovider) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    boolean hasRole = p.getDirRole() != null;
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-ruleroleprovider">
<% if (hasRole) { %><dl>
<dt>Target URI</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("targetURI"))) %></dd>
<dt>Match all rules</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("doAndQuery"))) %></dd>
<dt>User DN expression</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("userDnExpression"))) %></dd>
<dt>Domain name expression</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("domainNameExpression"))) %></dd>
<dt>Group DN expression</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("groupDnExpression"))) %></dd>
<dt>User attribute expressions</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("userAttributeExpressions"))) %></dd>
<dt>Request header expressions</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("requestHeaderExpressions"))) %></dd>
<dt>Parent resource ID</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("parentResourceID"))) %></dd>
<dt>Resource type</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("resourceType"))) %></dd>
<dt>Resource property</dt><dd><%= enc.encode(orEmpty(p.getPropertyAsString("resourceProperty"))) %></dd>
</dl>
<% } %><form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Cache age <input type="text" name="cacheAge" value="<%= enc.encode(orEmpty(p.getPropertyAsString("cacheAge"))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
