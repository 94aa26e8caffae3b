<%@ page import="com.talrero.portal.system.PortalSystem,com.talrero.portal.bizPolicy.IContext,com.talrero.portal.bizPolicy.impl.ContextFactory,com.talrero.portal.framework.IWebApplication,com.talrero.rtl.encode.HTMLEncoder" %><%
    // the header of the base shell: who is signed in, and the way in or out; after a failed sign-in
    // the message of it with the login form again
    IContext context = ContextFactory.acquireContext(request);
    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
    String message = null;
    if (context.isAnonymous() && webApplication.getSessionManager().hasLoginError(request)
            && webApplication.getErrorManager().hasExceptionBean(context)) {
        message = webApplication.getErrorManager().getExceptionBean(context).getErrorMessage();
    }
%><div class="shell-head">
<% if (message != null) { %><p class="portlet-msg-error"><%= HTMLEncoder.encoder().encode(message) %></p>
<form method="post" action="">
<label>User name <input type="text" name="username"></label>
<label>Password <input type="password" name="password"></label>
<input type="submit" value="Log In">
</form>
<% } else if (context.isAnonymous()) { %><a href="/?method=authenticateuser">Log In</a>
<% } else { %><span class="shell-user"><%= HTMLEncoder.encoder().encode(context.getUserName()) %></span> <a href="/?method=logout">Log Out</a>
<% } %></div>
