<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the calendar's first date (ISO 8601) and page size as the bean reads them; saving stores
    // them as the portlet's properties
    com.talrero.portal.portlet.wm_calendar.Calendar p = (com.talrero.portal.portlet.wm_calendar.Calendar) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String start = p.getPropertyAsString(p.getStartPropertyName(), "");
    String pageSize = p.getPropertyAsString(p.getPageSizePropertyName(), "");
%><div class="portlet-calendar">
<p>First date: <%= enc.encode(String.valueOf(p.getStart())) %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>First date <input type="text" name="start" value="<%= enc.encode(start == null ? "" : start) %>"></label>
<label>Page size <input type="text" name="pageSize" value="<%= enc.encode(pageSize == null ? "" : pageSize) %>"></label>
<input type="submit" value="Save">
</form>
</div>
