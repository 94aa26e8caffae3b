<%@ page import="java.util.List,com.talrero.portal.portlet.wm_commonsearchbar.Commonsearchbar,com.talrero.common.search.form.IRefineableFieldInfo,com.talrero.portal.framework.propertyeditor.impl.ListTools,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the simple search of the search bar: its keywords and, when refining, the refine fields of its search
    // context (select editors list their values); "Search" runs doSearch, which stores the search as the bar's
    // lastSearchState, that the results portlet is wired to; the fields the form posts are taken out of the
    // action URL, which carries the controller's state, so a new search does not add to the last one; nor
    // does it carry the last search's lastSearchState, which its return URL would set again over the new one
    Commonsearchbar p = (Commonsearchbar) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String keywords = p.getKeywords();
    IRefineableFieldInfo[] refine = p.getRefiningSearch() ? p.getSearchContext().getRefineableFields() : new IRefineableFieldInfo[0];
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("doSearch");
    action.removeParameter("keywords");
    action.removeParameter(Commonsearchbar.PROPERTY_LASTSEARCHSTATE);
    for (int f = 0; f < refine.length; f++) action.removeParameter("refine_" + refine[f].getFieldName());
%><div class="portlet-commonsearchbar">
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Keywords <input type="text" name="keywords" value="<%= enc.encode(keywords == null ? "" : keywords) %>"></label>
<% for (int f = 0; f < refine.length; f++) {
       String name = "refine_" + refine[f].getFieldName();
       String current = p.getPropertyAsString(name, "");
       List<String> values = ListTools.stringToList(refine[f].getPropertyEditorParameters().get("values"));
       List<String> titles = ListTools.stringToList(refine[f].getPropertyEditorParameters().get("titles"));
%><label><%= enc.encode(refine[f].getDisplayName()) %> <select name="<%= name %>">
<%     for (int v = 0; v < values.size(); v++) { %><option value="<%= enc.encode(values.get(v)) %>"<%= values.get(v).equals(current) ? " selected" : "" %>><%= enc.encode(v < titles.size() ? titles.get(v) : values.get(v)) %></option>
<%     } %></select></label>
<% } %><input type="submit" value="Search">
</form>
<p class="search-state"><%= enc.encode(p.getLastSearchState() == null ? "" : p.getLastSearchState()) %></p>
</div>
