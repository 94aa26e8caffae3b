/*
 * Supplies the English text shown by the rule administration screens, keyed so that one bundle
 * serves several kinds of rule. Each kind has a family text.<kind>rule.<page>, with the pages
 * viewrules, evalorder, addrule, modifyrule and clonerule, covering shell, start page, skin,
 * renderer, locale, task, response header and login page rules; every clonerule entry is an empty
 * string. Shared labels follow: tab and column titles, buttons, menu items, list messages, the
 * delete confirmation, and the name validation pattern with its message. The descriptor bundle in
 * this package names this class as the default rule text bundle, and its text-key preferences
 * default to text.taskrule.viewrules.default.message.
 */
package com.talrero.portal.portlet.wm_ruleadmin.resources;

import java.util.ListResourceBundle;

/**
 * Resources file for the Portal Rule Administration Portlet
 *
 */
public class RuleadminResources extends ListResourceBundle {
	
    /**
     * Keys are matched exactly, so a lookup of text.<kind>rule.<page> finds a value only for the
     * eight kinds and five pages listed here, plus the extra
     * text.taskrule.viewrules.default.message. Any other combination throws
     * MissingResourceException unless a parent bundle supplies it. The order of the pairs has no
     * effect on lookup, which is why delete.confirm can sit between the response header and login
     * page groups. A new array is built on each call, so no contents are shared between bundle
     * instances.
     */
    protected Object[][] getContents() {
        // valid.exp.nameNXL holds the Java literal for [^\s][^\v]{1,99}: one character that is not
        // whitespace, then 1 to 99 characters outside \v, which is Java's vertical-whitespace
        // class covering line breaks and similar characters. Matched against a whole name, this
        // allows 2 to 100 characters with no line breaks. ' rule' fails on the leading space, 'ab'
        // passes, and a 101-character name fails because the repeat stops at 99. The button labels
        // carry two spaces on each side, and that padding is part of each value. The empty
        // clonerule values still resolve, returning an empty string rather than throwing.
        return new Object[][]{
			// Shell Rule Administration messages
			{"text.shellrule.viewrules",
				"The following is a list of shell rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new shell rule, select the 'Create New Rule' link above."}
			,{"text.shellrule.evalorder",
				"The following is a list of shell rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.shellrule.addrule",
				"Use this page to create a new shell rule and set the evaluation criteria that will determine when it is used."}
			,{"text.shellrule.modifyrule",
				"Use this page to modify a shell rule and set the evaluation criteria that will determine when it is used."}
			,{"text.shellrule.clonerule",""}
			
			// Start Page Rule Administration messages
			,{"text.startpagerule.viewrules",
				"The following is a list of start page rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new start page rule, select the 'Create New Rule' link above."}
			,{"text.startpagerule.evalorder",
				"The following is a list of start page rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.startpagerule.addrule",
				"Use this page to create a new start page rule and set the evaluation criteria that will determine when it is used."}
			,{"text.startpagerule.modifyrule",
				"Use this page to modify a start page rule and set the evaluation criteria that will determine when it is used."}
			,{"text.startpagerule.clonerule",""}

			// Skin Rule Administration messages
			,{"text.skinrule.viewrules",
				"The following is a list of skin rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new skin rule, select the 'Create New Rule' link above."}
			,{"text.skinrule.evalorder",
				"The following is a list of skin rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.skinrule.addrule",
				"Use this page to create a new skin rule and set the evaluation criteria that will determine when it is used."}
			,{"text.skinrule.modifyrule",
				"Use this page to modify a skin rule and set the evaluation criteria that will determine when it is used."}
			,{"text.skinrule.clonerule",""}

			// Renderer Rule Administration messages
			,{"text.rendererrule.viewrules",
				"The following is a list of renderer rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new renderer rule, select the 'Create New Rule' link above."}
			,{"text.rendererrule.evalorder",
				"The following is a list of renderer rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.rendererrule.addrule",
				"Use this page to create a new renderer rule and set the evaluation criteria that will determine when it is used."}
			,{"text.rendererrule.modifyrule",
				"Use this page to modify a renderer rule and set the evaluation criteria that will determine when it is used."}
			,{"text.rendererrule.clonerule",""}

			// Locale Rule Administration messages
			,{"text.localerule.viewrules",
				"The following is a list of locale rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new locale rule, select the 'Create New Rule' link above."}
			,{"text.localerule.evalorder",
				"The following is a list of locale rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.localerule.addrule",
				"Use this page to create a new locale rule and set the evaluation criteria that will determine when it is used."}
			,{"text.localerule.modifyrule",
				"Use this page to modify a locale rule and set the evaluation criteria that will determine when it is used."}
			,{"text.localerule.clonerule",""}
			
			// Task Rule Administration messages
			,{"text.taskrule.viewrules.default.message","This portlet is basic portlet which other portlets extends and it is not meant to be used as stand alone portlet."}
			,{"text.taskrule.viewrules",
				"The following is a list of task rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new task rule, select the 'Create New Rule' link above."}
			,{"text.taskrule.evalorder",
				"The following is a list of task rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.taskrule.addrule",
				"Use this page to create a new task rule and set the evaluation criteria that will determine when it is used."}
			,{"text.taskrule.modifyrule",
				"Use this page to modify a task rule and set the evaluation criteria that will determine when it is used."}
			,{"text.taskrule.clonerule",""}

			 // Response Headers Rule Administration messages
			,{"text.responseheadersrule.viewrules",
				"The following is a list of response header rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new response header rule, select the 'Create New Rule' link above."}
			,{"text.responseheadersrule.evalorder",
				"The following is a list of response header rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.responseheadersrule.addrule",
				"Use this page to create a new response header rule and set the evaluation criteria that will determine when it is used."}
			,{"text.responseheadersrule.modifyrule",
				"Use this page to modify a response header rule and set the evaluation criteria that will determine when it is used."}
			,{"text.responseheadersrule.clonerule",""}

			, {"delete.confirm", "Warning: Selecting 'OK' will permanently remove the rule from the system."}
			
			// Login Page Rule Administration messages
			,{"text.loginpagerule.viewrules",
				"The following is a list of login page rules evaluated in the order displayed. To modify an existing rule, "
				+ "select the rule name from the list below. To change the evaluation order of the rules, click the 'Change Evaluation Order' link above. "
				+ "To create a new login page rule, select the 'Create New Rule' link above."}
			,{"text.loginpagerule.evalorder",
				"The following is a list of login page rules evaluated in the order displayed. Select a rule name from the list below and use the arrow buttons to "
				+ "the right to move the selected rule up or down in the evaluation order."}
			,{"text.loginpagerule.addrule",
				"Use this page to create a new login page rule and set the evaluation criteria that will determine when it is used."}
			,{"text.loginpagerule.modifyrule",
				"Use this page to modify a login page rule and set the evaluation criteria that will determine when it is used."}
			,{"text.loginpagerule.clonerule",""}
			
			
			
			// General Rule Administration messages
			,{"button.createrule", "  Create Rule  "}
			,{"title.sourcerule", "Source Rule"}
			,{"title.name", "Name"}
			,{"valid.exp.nameNXL","[^\\s][^\\v]{1,99}"}
			,{"valid.msg.name","Name cannot be empty or longer than 100 characters."}
			,{"title.description", "Description"}
			,{"button.clonerule", "  Copy the Rule  "}
			,{"button.updaterule", "  Update Rule  "}
			
			,{"tab.title.viewrules", "View Rules"}
			,{"tab.title.changeruleorder", "Change Rule Evaluation Order"}
			,{"tab.title.evalorder", "Evaluation Order"}
			,{"tab.title.createrule", "Create New Rule"}
			,{"tab.title.modifyrule", "Modify Rule"}
			,{"tab.title.clonerule", "Copy Rule"}
			
			,{"hdr.title.rulename", "Rule Name"}
			,{"hdr.title.description", "Description"}
			,{"hdr.title.enabled", "Enabled"}
			,{"hdr.title.tools", "Tools"}
			
			,{"msg.norules", "No rules have been defined."}
			,{"msg.topoflist", "Selected Object is already at the top of the list"}
			,{"msg.endoflist", "Selected Object is already at the end of the list"}
			,{"picker.value.default","Default"}
			
			,{"menu.modifyrule", "Modify Rule"}
			,{"menu.clonerule", "Copy Rule"}
			,{"menu.removerule", "Remove Rule"}
			
			,{"evalOrder.moveUp", "Move Up"}
			,{"evalOrder.moveDown", "Move Down"}
			
			,{"enabled.yes", "Yes"}
			,{"enabled.no", "No"}
			,{"ruleOrderList.tooltip", "Rule Order List"}
			
        };
    }
}
