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
<%
    // the portlet's list (its "list" property, or what "listCommand" gives on "resource") as a paged calendar: one
    // table per grid, a cell per day with the entries of the row's slices that start on it; only when an entry start property is set
    if (!p.getPropertyAsString(com.talrero.portal.portlet.wm_calendar.Calendar.PROPERTY_ENTRY_START, "").isEmpty()) {
        com.talrero.portal.portlet.wm_dd.calendar.CalendarPage cp = p.getCalendarPage();
        java.text.DateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String prev = cp.getPrevUrl(p.createPagingUrl(), p.getStartPropertyName(), p.getPageSizePropertyName(), p.getUnitPropertyName());
        String next = cp.getNextUrl(p.createPagingUrl(), p.getStartPropertyName(), p.getPageSizePropertyName(), p.getUnitPropertyName());
%><p class="calendar-paging"><% if (!prev.isEmpty()) { %><a class="calendar-prev" href="<%= enc.encode(prev) %>">Previous</a> <% }
        if (!next.isEmpty()) { %><a class="calendar-next" href="<%= enc.encode(next) %>">Next</a><% } %></p>
<%
        for (int g = 0; g < cp.getGridCount(); g++) {
            com.talrero.portal.portlet.wm_dd.calendar.CalendarGrid grid = cp.getGrid(g);
%><table class="calendar-grid">
<%          for (int r = 0; r < grid.getRowCount(); r++) {
                com.talrero.portal.portlet.wm_dd.calendar.CalendarRow row = grid.getRow(r);
%><tr>
<%              for (int c = 0; c < grid.getColumnCount(); c++) {
                    com.talrero.portal.portlet.wm_dd.calendar.CalendarDay d = row.getDay(c);
%><td class="calendar-day<%= d.isOutside() ? " calendar-outside" : "" %>"><span class="calendar-date"><%= day.format(d.getDay()) %></span>
<%                  for (int s = 0; s < row.getSliceCount(); s++) {
                        com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry e = row.getSlice(s).getEntry(c);
                        if (e != null && e.startsOn(d)) {
%><div class="calendar-entry"><%= enc.encode(String.valueOf(e.getBody())) %></div>
<%                      }
                    }
%></td>
<%              }
%></tr>
<%          }
%></table>
<%      }
    }
%></div>
