<%@ page import="com.talrero.portal.portlet.impl.wm_xt_installcomponentdata.InstallComponentData,com.talrero.portal.service.meta2.storage.impl.Content,com.talrero.rtl.encode.HTMLEncoder" %><%
    // an installed component's record (xtypeBean, the content thing the install service keeps in its folder): the
    // component file's name, its description, original file name and size, the "build,modified" times of the
    // install (the thing's info), and the version and build number of the bean
    InstallComponentData p = (InstallComponentData) request.getAttribute("portlet");
    Content t = (Content) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : String.valueOf(value); }
%><div class="portlet-wm_xt_installcomponentdata">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<dl>
<dt>description</dt><dd class="description"><%= enc.encode(orEmpty(t.getDescription())) %></dd>
<dt>origFileName</dt><dd class="origFileName"><%= enc.encode(orEmpty(t.getOrigFileName())) %></dd>
<dt>contentLength</dt><dd class="contentLength"><%= t.getContentLength() %></dd>
<dt>info</dt><dd class="info"><%= enc.encode(orEmpty(t.getInfo())) %></dd>
<dt>version</dt><dd class="version"><%= enc.encode(orEmpty(p.getVersion())) %></dd>
<dt>buildNumber</dt><dd class="buildNumber"><%= enc.encode(orEmpty(p.getBuildNumber())) %></dd>
</dl>
</div>
