<%@ page import="com.talrero.portal.framework.portlet.beans.JspPortletBean,com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder,com.talrero.portal.service.view.IView,com.talrero.portal.system.IURI,java.util.List,com.talrero.rtl.encode.HTMLEncoder,com.talrero.rtl.encode.URLEncoder" %><%
    // the tab strip a tabbing portlet (its "portlet" property) draws above its selected child: one tab per
    // entry of "list", titled by "titles" and valued by "values" ({name} and {uri} of the entry); a tab links
    // to the page with the value as the tabbing portlet's "selection"
    JspPortletBean p = (JspPortletBean) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    List list = (List) p.getProperty("list");
    IURI owner = (IURI) p.getProperty("portlet");
    Object selected = p.getProperty("selection");
    String titles = p.getPropertyAsString("titles", "{name}");
    String values = p.getPropertyAsString("values", "{uri}");
    String param = owner == null ? "selection" : RestfulURLBuilder.getPortletNamespace(owner) + "selection";
%><ul class="portlet-tabs">
<% for (int i = 0; list != null && i < list.size(); i++) {
       IView view = (IView) list.get(i);
       String value = values.replace("{uri}", String.valueOf(view.getURI()));
       String title = titles.replace("{name}", String.valueOf(view.getProperty("name")));
%><li<%= value.equals(String.valueOf(selected)) ? " class=\"selected\"" : "" %>><a href="?<%= param %>=<%= URLEncoder.encoder().encode(value) %>"><%= enc.encode(title) %></a></li>
<% } %></ul>
