<%@ page import="com.talrero.portal.portlet.impl.wm_listoflinks.ListOfLinks,com.talrero.portal.bizPolicy.command.ICommandManager,com.talrero.portal.bizPolicy.command.meta.ListChildren,com.talrero.portal.mech.IMechanicsManager,com.talrero.portal.mech.storage.IBasicMechanics,com.talrero.portal.service.meta2.access.RightSet,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.meta2.view.IThingView,com.talrero.portal.service.view.IListView,com.talrero.portal.service.view.IView,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ArrayList,java.util.List" %><%
    // subtabs: the links of the links container (rootFolder) as the portlet's
    // properties select them (link types, filter keyword, page size, sort, names truncated), the selected link
    // marked (none when the container does not resolve); the container and the visual style are saved as properties
    ListOfLinks p = (ListOfLinks) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    Object rootURI = PortalSystem.getPortalSystem().acquireURI(p.getRootFolder());
    IThingID root = rootURI instanceof IThingID ? (IThingID) rootURI : null;
    IThingID selected = p.getSelectedItemID();
    ICommandManager cmdm = (ICommandManager) PortalSystem.getComponentProvider(ICommandManager.class);
    IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
    ListChildren lc = root == null ? null : (ListChildren) cmdm.getCommand(p.getPortletContext(), "listChildren", root);
    IListView<? extends IView> children = lc == null ? null : lc.listChildren(p.getPortletContext(), root, 1, p.getPageSize(10), p.getSort(), p.getOrder(), new RightSet(new int[] { 0 }), 1, true, false);
    String linkType = p.getLinkType();
    List<IThingID> ids = new ArrayList<IThingID>();
    List<String> names = new ArrayList<String>();
    boolean selectedListed = false;
    for (int i = 0; children != null && i < children.size(); i++) {
        IThingView v = (IThingView) children.get(i);
        IThingID id = v.getThingID();
        boolean kind = "basic".equals(linkType)
            || ("container".equals(linkType) ? ((IBasicMechanics) mm.getMechanics(id)).isContainer(id) : linkType.equals(v.getTypeName()));
        if (!kind || p.shouldFilter(id))
            continue;
        String name = id.getThing().getName();
        ids.add(id);
        names.add(name.length() > p.getTruncate() ? name.substring(0, p.getTruncate()) + "..." : name);
        selectedListed = selectedListed || id.equals(selected);
    }
    if (p.getShowSelectedItem() && selected != null && !selectedListed) {
        ids.add(selected);
        names.add(selected.getThing().getName());
    }
    String target = p.getNewWindow() ? (p.getReuseWindow() ? "listoflinks" : "_blank") : "_self";
%><div class="portlet-wm_listoflinks">
<ul class="listoflinks-subtabs">
<% for (int i = 0; i < ids.size(); i++) { %><li<%= ids.get(i).equals(selected) ? " class=\"selected\"" : "" %>><a href="<%= enc.encode(ids.get(i).toString()) %>" target="<%= target %>"><%= enc.encode(names.get(i)) %></a></li>
<% } %></ul>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Links container <input type="text" name="rootFolder" value="<%= enc.encode(p.getPropertyAsString("rootFolder", "")) %>"></label>
<label>Visual style <input type="text" name="visualStyle" value="<%= p.getVisualStyle() %>"></label>
<input type="submit" value="Save">
</form>
</div>
