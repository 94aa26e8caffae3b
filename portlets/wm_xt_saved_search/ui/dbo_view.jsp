<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_saved_search.Saved_search p = (com.talrero.portal.portlet.wm_xt_saved_search.Saved_search) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_saved_search.Saved_searchThing t = (com.talrero.portal.portlet.wm_xt_saved_search.Saved_searchThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_saved_search">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>searchTerms <input type="text" name="searchTerms" value="<%= enc.encode(orEmpty(t.getSearchTerms())) %>"></label>
<label>global <input type="text" name="global" value="<%= enc.encode(orEmpty(t.getGlobal())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
