/*
 * Supplies the English display strings and default settings that a portal reads for the rule
 * administration portlet's descriptor: title and category, the labels, defaults and
 * property-editor parameters of each preference, the properties group, and the names of the
 * layouts and methods. Entries are flat key/value pairs whose keys follow
 * javax.portlet.preference.<kind>.<preference> or
 * javax.portlet.preference.propertyeditor.param.<preference>.<param>, so renaming a preference
 * means changing every key that embeds it. The ruleTextResourceBundle default names the companion
 * RuleadminResources class, and the defaults of the text-key preferences, such as
 * viewRulesTextKey, are keys defined in that bundle.
 */
package com.talrero.portal.portlet.wm_ruleadmin.resources;

import java.util.ListResourceBundle;

/**
 * Portlet.xml resources file for the Portal Rule administration Portlet 
 */
public class RuleadminDescriptorResources extends ListResourceBundle {
	
    /**
     * ListResourceBundle calls this on the first key lookup and copies the pairs into its own
     * lookup map, so the array is read once per bundle instance rather than on every getString
     * call. Every first element must be a String key, and no key or value may be null; otherwise
     * loading fails with a ClassCastException or NullPointerException. If a key appeared twice,
     * the later pair would replace the earlier one in that map. A key not listed here falls
     * through to the parent bundle if one is set, and otherwise the lookup throws
     * MissingResourceException.
     */
    protected Object[][] getContents() {
        // The two validationRegexp values are the Java string literal for \s*\S.*, which, matched
        // against a whole value, accepts only text with at least one non-whitespace character: two
        // spaces fail at \S, while ' a' passes via \s*, then \S, then .* matching nothing. The
        // targetPicker inputType of select and the ruleEditingContextURI roots value of
        // folder.rule.contexts are editor parameters carried as plain strings. Entries whose key
        // suffix and value are identical, such as the layout and method names, still have to be
        // listed, because a lookup of a key absent from this array does not fall back to the key
        // itself.
        return new Object[][]{
            {"javax.portlet.title", "Rule Administration"}
            ,{"javax.portlet.short-title", "Rule Administration"}
            ,{"javax.portlet.category", "Administration"}
            ,{"javax.portlet.description", "Rule Administration: Rule Administration"}
			,{"javax.portlet.preference.name.ruleFolderURI","Rule Folder"}
			,{"javax.portlet.preference.description.ruleFolderURI",""}
			,{"javax.portlet.preference.value.ruleFolderURI",""}
			,{"javax.portlet.preference.propertyeditor.param.ruleFolderURI.validationRegexp","\\s*\\S.*"}
			,{"javax.portlet.preference.propertyeditor.param.ruleFolderURI.validationRegexpMsg","Field can not be empty"}
            ,{"javax.portlet.preference.name.targetPicker","Target Picker"}
            ,{"javax.portlet.preference.description.targetPicker",""}
            ,{"javax.portlet.preference.value.targetPicker","/ui/include/picker_item.jsp"}
            ,{"javax.portlet.preference.propertyeditor.param.targetPicker.validationRegexp","\\s*\\S.*"}
            ,{"javax.portlet.preference.propertyeditor.param.targetPicker.validationRegexpMsg","Field can not be empty"}
            ,{"javax.portlet.preference.propertyeditor.param.targetPicker.inputType","select"}
            ,{"javax.portlet.preference.name.helpPage","Help Page"}
            ,{"javax.portlet.preference.description.helpPage",""}
            ,{"javax.portlet.preference.value.helpPage",""}
            ,{"javax.portlet.preference.propertyeditor.param.helpPage.dhtml","true"}
            ,{"javax.portlet.preference.name.ruleTextResourceBundle","Rule Text Resource Bundle"}
            ,{"javax.portlet.preference.description.ruleTextResourceBundle",""}
            ,{"javax.portlet.preference.value.ruleTextResourceBundle","com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleTextResourceBundle.onchange",""}
            ,{"javax.portlet.preference.name.viewRulesTextKey","View Rules Text Key"}
            ,{"javax.portlet.preference.description.viewRulesTextKey",""}
            ,{"javax.portlet.preference.value.viewRulesTextKey","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.viewRulesTextKey.onchange",""}
            ,{"javax.portlet.preference.name.evalOrderTextKey","Eval Order Text Key"}
            ,{"javax.portlet.preference.description.evalOrderTextKey",""}
            ,{"javax.portlet.preference.value.evalOrderTextKey","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.evalOrderTextKey.onchange",""}
            ,{"javax.portlet.preference.name.addRuleTextKey","Add Rule Text Key"}
            ,{"javax.portlet.preference.description.addRuleTextKey",""}
            ,{"javax.portlet.preference.value.addRuleTextKey","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.addRuleTextKey.onchange",""}
            ,{"javax.portlet.preference.name.modifyRuleTextKey","Modify Rule Text Key"}
            ,{"javax.portlet.preference.description.modifyRuleTextKey",""}
            ,{"javax.portlet.preference.value.modifyRuleTextKey","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.modifyRuleTextKey.onchange",""}
            ,{"javax.portlet.preference.name.cloneRuleTextKey","Clone Rule Text Key"}
            ,{"javax.portlet.preference.description.cloneRuleTextKey",""}
            ,{"javax.portlet.preference.value.cloneRuleTextKey","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onkeypress",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onselect",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onfocus",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.style","medium"}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onenter",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onblur",""}
            ,{"javax.portlet.preference.propertyeditor.param.cloneRuleTextKey.onchange",""}
            ,{"javax.portlet.preference.name.ruleEditingContextURI","Rule Editing Context"}
            ,{"javax.portlet.preference.description.ruleEditingContextURI",""}
            ,{"javax.portlet.preference.value.ruleEditingContextURI","text.taskrule.viewrules.default.message"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.validationRegexp",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.displayAliasButton","true"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.xtypes",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.multiple","false"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.availableStart",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.disabled","false"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.onchange",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.selectable",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.validationRegexpMsg",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.basetypes",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.roots","folder.rule.contexts"}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.unselectable",""}
            ,{"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.style","medium"}
            ,{"javax.portlet.group.name.properties","Properties"}
            ,{"javax.portlet.layout.name.viewRules","viewRules"}
            ,{"javax.portlet.layout.name.addRule","addRule"}
            ,{"javax.portlet.layout.name.modifyRule","modifyRule"}
            ,{"javax.portlet.layout.name.evalOrder","evalOrder"}
            ,{"javax.portlet.layout.name.cloneRule","cloneRule"}
            ,{"javax.portlet.method.name.cloneRule","cloneRule"}
            ,{"javax.portlet.method.name.evalOrder","evalOrder"}
            ,{"javax.portlet.method.name.removeRule","removeRule"}
            ,{"javax.portlet.method.name.addRule","addRule"}
            ,{"javax.portlet.method.name.modifyRule","modifyRule"}
            
            
        };
    }
}
