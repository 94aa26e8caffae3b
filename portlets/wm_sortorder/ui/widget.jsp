<%@ page import="com.talrero.portal.portlet.wm_sortorder.SortOrder,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.List" %><%
    // the children of the target folder in their sort order; "Set Order" runs the portlet's SetOrder method with
    // the order (the children's URIs, comma separated) posted back; the target folder is saved as a property
    SortOrder p = (SortOrder) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    String target = p.getPropertyAsString("target", "");
    List<IThingID> values = "".equals(target) ? null : p.getValues();
    List<String> titles = "".equals(target) ? null : p.getTitles();
    StringBuilder order = new StringBuilder();
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("SetOrder");
%><div class="portlet-wm_sortorder">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Target folder <input type="text" name="target" value="<%= enc.encode(target) %>"></label>
<input type="submit" value="Save">
</form>
<% if (values != null) { %><ol class="sortorder-items">
<%     for (int i = 0; i < values.size(); i++) {
           order.append(i > 0 ? "," : "").append(values.get(i).toString()); %><li><%= enc.encode(titles.get(i)) %></li>
<%     } %></ol>
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Order <input type="text" name="order" value="<%= enc.encode(order.toString()) %>"></label>
<input type="submit" value="Set Order">
</form>
<% } %></div>
