/*
 * Adds a batch of keywords with one call to the socialKeywords mechanics. handle passes the bean's
 * array to addKeywords and returns null, because the command declares Void as its return type.
 */
package com.talrero.portal.bizPolicy.command.socialkeyword;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddKeywords extends Command {
    public static final String COMMAND_NAME = "addKeywords";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

	public static class AddKeywordsBean extends CommandBean {

        private static final long serialVersionUID = 8959449791406624630L;
		protected Keyword[] keywords;

		public Keyword[] getKeywords() {
			return keywords;
		}

		public void setKeywords(Keyword[] keywords) {
			this.keywords = keywords;
		}
	}
    
	@Override
    protected String getCommandBeanClassName() {
        return AddKeywordsBean.class.getName();
    }

	@Override
    public Class<?> getReturnType() {
        return Void.class;
    }

	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        AddKeywordsBean bean = (AddKeywordsBean) commandBean;
        addKeywords(context, bean.getKeywords());
        return null;
    }


	public void addKeywords(IContext context, Keyword[] keywords)
			throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            List<Keyword> keywordList = new ArrayList<Keyword>();
            // The array is copied into a list because the mechanics takes a List. An empty array
            // still produces a call with an empty list; a null array makes Collections.addAll
            // throw a NullPointerException, which escapes uncaught.
            Collections.addAll(keywordList, keywords);
            keywordMechanics.addKeywords(keywordList);
        }
        catch (PortalException e) {
            // A PortalException from the lookup or the bulk add becomes a BizException tagged with
            // the operation name.
            throw new BizException(e, "addKeywords");
        }
	}

	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
