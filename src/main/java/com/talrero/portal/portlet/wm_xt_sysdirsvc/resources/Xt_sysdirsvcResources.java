/*
 * Supplies the English strings for a form that imports an LDIF file into the system directory: its
 * heading and sample file, the labels and required-field messages for each attribute-name field,
 * the import button text, the password complexity selector, and the error texts under the POP.012
 * keys. Every value here is a String, so getString works for all keys. Messages containing {0}
 * carry a placeholder for a value supplied at display time, such as the principal that could not
 * be found or the rejected class name.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.resources;

import java.util.ListResourceBundle;

/**
 * Its keys are plain dotted names rather than the javax.portlet keys of the descriptor bundle in
 * the same package, so the two sets cannot collide.
 */
public class Xt_sysdirsvcResources extends ListResourceBundle
{
	/**
	 * Public and parameterless so that ResourceBundle.getBundle can instantiate it.
	 */
	public Xt_sysdirsvcResources()
	{
	}

	/**
	 * Returns a new key/value array on each call; ListResourceBundle reads it once to build its
	 * lookup table.
	 */
	protected Object[][] getContents()
	{
		// paragraph.text holds HTML markup, so it has to be written into the page unescaped for
		// its pre block to render; inside pre, the \n escapes put each sample attribute on its own
		// line. The 255 and 500 character limits named in the dn messages are only text here;
		// nothing in this bundle checks them.
		return new Object[][]
		{
				{ "title.text", "Use this form to import an ldif file into the System Directory Service." },
				{ "paragraph.text", "The following is an example of a valid ldif file.         <code>         <pre>\n        dn: cn=Engineering,ou=Groups,o=company.example \n        description: A collection of geeks \n        objectclass: top \n        objectclass: groupofuniquenames \n        cn: Engineering \n        uniquemember: uid=jdoe, ou=People, o=company.example \n        dn: uid=jdoe, ou=People, o=company.example \n        cn: Jane Doe \n        sn: Doe \n        givenname: Jane \n        objectclass: top \n        objectclass: person \n        objectclass: organizationalPerson \n        objectclass: inetOrgPerson \n        uid: jdoe \n        mail: jdoe@mail.example \n        title: Online Marketing Manager \n        telephonenumber: 555 010-0100 \n        facsimiletelephonenumber: 555 010-0199 \n        userpassword: password \n        </pre>        </code>" },

				{ "prop.group.title", "LDIF information" }, { "ldif.file", "LdifFile" },
				{ "ldif.file.validation.msg", "Please select a file to import" },

				{ "user.object", "User object class attribute name" },
				{ "user.object.validation.msg", "Please specify a User object class attribute name. (eg 'person')" },

				{ "group.object", "Group object class attribute name" },
				{ "group.object.validation.msg",
						"Please specify a Group object class attribute name. (eg 'groupofuniquenames')" },

				{ "user.id", "User ID attribute name" },
				{ "user.id.validation.msg", "Please specify a User ID attribute name. (eg 'uid')" },

				{ "group.id", "Group ID attribute name" },
				{ "group.id.validation.msg", "Please specify a Group ID attribute name. (eg 'uid')" },

				{ "user.firstName", "User First name attribute name" },
				{ "user.firstName.validation.msg", "Please specify a User First name attribute name. (eg 'givenname')" },

				{ "user.lastName", "User Last name attribute name" },
				{ "user.lastName.validation.msg", "Please specify a User First name attribute name. (eg 'sn')" },

				{ "user.email", "User e-mail attribute name" },
				{ "user.email.validation.msg", "Please specify an e-mail attribute name. (eg 'mail')" },

				{ "user.password", "User password attribute name" },
				{ "user.password.validation.msg", "Please specify a User password attribute name. (eg 'userpassword')" },

				{ "POP.012.0001.wm_sysdirsvc", "Unable to locate principal: {0}" },
				{ "POP.012.0002.wm_sysdirsvc", "Password attribute is missing" },
				{ "POP.012.0003.wm_sysdirsvc", "Distinguished Names (dn) attribute exceeded maximum length of 255 characters. Please correct User ID length." },
				{ "POP.012.0004.wm_sysdirsvc", "Distinguished Names (dn) attribute exceeded maximum length of 500 characters. Please correct Group ID length." },
				{ "POP.012.0005.wm_sysdirsvc", "User ID can not contain non alphanumeric characters." },
				
				
				{ "form.import", "  Import " }, 
				
				{ "system-pwd-complexity-select.title", "Select Password Complexity Handler" },
				{ "system-pwd-complexity-select.description", "Choose which password complexity handler to use" },
				{ "system-pwd-complexity-select.parameter.other.title", "Show Other..." },
				{ "system-pwd-complexity-select.parameter.other.description", "True to allow users to enter custom option value." },
				{ "POP.012.0006.wm_sysdirsvc", "The specified password complexity class \"{0}\"  is not available or cannot be accessed." },
				
				{ "POP.012.0007.wm_sysdirsvc", "Please enter a valid Group ID (alphanumeric characters only)." },

		};
	}
}
