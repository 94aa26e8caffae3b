/*
 * Holds the English base text for the login portlet's login and change-password forms, buttons and
 * status messages, and the POP.012 error texts keyed by code.
 */
package com.talrero.portal.portlet.wm_login.resources;

import java.util.ListResourceBundle;

/**
 * English language resources for the Login portlet.
 *
 *
 */
public class LoginResources extends ListResourceBundle
{

    /**
     *
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents()
    {
        // The {0} in the logged-in and unexpected-character messages marks where a caller-supplied
        // argument goes. The spaces around Log In and Submit are part of the values and pad the
        // button labels.
        return new Object[][] {
            {"ui.title.change.password", "Change your password"},
            {"ui.field.username", "Username"},
            {"ui.field.password", "Password"},
            {"ui.field.new.password", "New Password"},
            {"ui.field.confirm.password", "Confirm Password"},
            {"ui.field.totp" , "One-time password"},
            {"ui.button.login", " Log In "},
            {"ui.button.change.password", " Submit "},
            {"ui.title.login", "Log In"},
            {"ui.checkbox.remember", "Remember me"},
            {"ui.message.loggedin", "Logged in as {0}"},
            {"ui.message.change.password.success", "Password changed"},
            {"error.unknown", "An unknown exception occurred."},
            {"POP.012.0001.wm_login", "No current servlet request."},
            {"POP.012.0002.wm_login", "No secret configured."},
            {"POP.012.0003.wm_login", "Unexpected character: {0}."},
            {"POP.012.0004.wm_login", "Please enter a username."},
            {"POP.012.0005.wm_login", "Please enter a password."},
            {"POP.012.0006.wm_login", "Please enter a new password."},
            {"POP.012.0007.wm_login", "Please confirm the new password."},
            {"POP.012.0008.wm_login", "Passwords do not match."}
        };
    }

}
