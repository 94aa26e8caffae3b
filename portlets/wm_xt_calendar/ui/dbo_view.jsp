<%@ page import="com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (its DBO columns); saving stores them on the object (updateProperties)
    com.talrero.portal.portlet.wm_xt_calendar.Calendar p = (com.talrero.portal.portlet.wm_xt_calendar.Calendar) request.getAttribute("portlet");
    com.talrero.portal.portlet.wm_xt_calendar.CalendarThing t = (com.talrero.portal.portlet.wm_xt_calendar.CalendarThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_calendar">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>lookupName <input type="text" name="lookupName" value="<%= enc.encode(orEmpty(t.getLookupName())) %>"></label>
<label>timeZone <input type="text" name="timeZone" value="<%= enc.encode(orEmpty(t.getTimeZone())) %>"></label>
<label>calendarType <input type="text" name="calendarType" value="<%= enc.encode(String.valueOf(t.getCalendarType())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
