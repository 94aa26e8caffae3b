<%@ page import="com.talrero.portal.framework.portlet.beans.JspTitleBar,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.rtl.encode.HTMLEncoder" %><%
    // the title bar of the base shell (portlet.titlebar, drawn over each portlet of a page): the name of the
    // thing that the portlet shows, linked to it
    JspTitleBar titlebar = (JspTitleBar) request.getAttribute("portlet");
    IThingID item = titlebar.getProxyThingID();
    HTMLEncoder enc = HTMLEncoder.encoder();
%><span class="portlet-title"><% if (item != null) { %><a href="<%= enc.encode(item.toString()) %>"><%= enc.encode(item.getThing().getName()) %></a><% } %></span>
