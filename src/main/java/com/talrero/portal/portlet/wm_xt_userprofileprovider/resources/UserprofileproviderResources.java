/*
 * Default-locale resource bundle of English labels for the user profile screen. It covers the
 * title, the export, delete and shared-secret buttons, the delete and shared-secret confirmation
 * prompts, and the created and last-modified date captions.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider.resources;

import java.util.ListResourceBundle;

/* single class: resources in the default locale */

public class UserprofileproviderResources extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return new Object[][] {
                {"edit.user.profile.title", "User Profile Attributes"},
                {"user.profile.button.export", "Export user data"},
                {"user.profile.button.delete", "Delete user profile"},
				{"user.profile.message.confirm.delete", "Deleted user data cannot be restored!"},
				{"user.profile.message.date.crated", "Created Date"},
				{"user.profile.message.date.lastModified", "Last Modified Date"},
				{"user.profile.button.shared.secret", "Generate Shared Secret"},
				{"user.profile.message.confirm.shared.secret", "Generate a new shared secret?"},
        };
    }
}
