<%@ page import="java.util.Collection,java.util.Iterator,com.talrero.portal.portlet.wm_commonsearchresults.Commonsearchresults,com.talrero.portal.service.dir.IDirPrincipal,com.talrero.rtl.encode.HTMLEncoder" %><%
    // the results that the search context gives for the search query (wired from the search bar's
    // lastSearchState); a directory principal shows its name and directory service, anything else as text
    Commonsearchresults p = (Commonsearchresults) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    Collection<?> results = p.hasSearchQuery() ? p.getSearchResults() : null;
%><div class="portlet-commonsearchresults">
<% if (results == null) { %><p>No search yet.</p>
<% } else { %><p class="search-count"><%= results.size() %> found</p>
<ul>
<%   for (Iterator<?> it = results.iterator(); it.hasNext();) {
         Object row = it.next();
         if (row instanceof IDirPrincipal) { IDirPrincipal principal = (IDirPrincipal) row;
%><li class="search-result"><%= enc.encode(principal.getName()) %> (<%= enc.encode(String.valueOf(principal.getDirectoryServiceName())) %>)</li>
<%       } else { %><li class="search-result"><%= enc.encode(String.valueOf(row)) %></li>
<%       }
     } %></ul>
<%   String warning = p.getExceptions(); if (warning.length() > 0) { %><p class="portlet-msg-alert"><%= enc.encode(warning) %></p><% } %>
<% } %></div>
