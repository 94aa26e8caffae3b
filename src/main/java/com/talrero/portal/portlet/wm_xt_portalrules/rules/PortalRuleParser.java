/*
 * Times each term parse under one shared performance action while the base RuleParser does the
 * parsing; the constructor just hands the rule builder to it.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.impl.RuleParser;
import com.talrero.rtl.util.PerfUtil;

public class PortalRuleParser extends RuleParser {

	protected static final Object PARSE_TERM_PERF_TOKEN = PerfUtil
	    .actionInit("/MWSInternal/rules", "parseTerm");

	public PortalRuleParser(IRuleBuilder ruleBuilder) {
		super(ruleBuilder);
	}

	@Override
	public ITerm parseTerm(String term) throws RuleParseException, RuleException {
		try {

			PerfUtil.actionStart(PARSE_TERM_PERF_TOKEN);
			return super.parseTerm(term);
		} finally {
			// Runs in finally so the action ends even when parsing throws.
			PerfUtil.actionEnd(PARSE_TERM_PERF_TOKEN);
		}
	}
}
