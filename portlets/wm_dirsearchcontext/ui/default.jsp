<%@ page import="com.talrero.portal.portlet.wm_dirsearchcontext.Dirsearchcontext,com.talrero.rtl.encode.HTMLEncoder" %><%
    // the directory search context: what it searches (its searchType) and in which directory services;
    // the search bar and the results portlet use it through their searchContextPortlet
    Dirsearchcontext p = (Dirsearchcontext) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-dirsearchcontext">
<p>Searches: <%= enc.encode(p.getSearchTypeName()) %></p>
<ul>
<% for (int i = 0; p.getDirectoryServices() != null && i < p.getDirectoryServices().size(); i++) { %><li><%= enc.encode(p.getDirectoryServices().getThingID(i).getThing().getName()) %></li>
<% } %></ul>
</div>
