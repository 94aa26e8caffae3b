/*
 * Deletes a batch of keywords with one call to the socialKeywords mechanics. handle passes the
 * bean's array to this class's deleteKeyword method, which copies the array into a list for the
 * mechanics, and then returns null to match the declared Void return type.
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

public class DeleteKeywords extends Command {
    public static final String COMMAND_NAME = "deleteKeywords";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

	public static class DeleteKeywordsBean extends CommandBean {

        private static final long serialVersionUID = -770311513860154210L;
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
        return DeleteKeywordsBean.class.getName();
    }	

	@Override
    public Class<?> getReturnType() {
        return Void.class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        DeleteKeywordsBean bean = (DeleteKeywordsBean) commandBean;
        deleteKeyword(context, bean.getKeywords());
        return null;
    }


	public void deleteKeyword(IContext context, Keyword[] keywords)
			throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            List<Keyword> keywordList = new ArrayList<Keyword>();
            // An empty array still produces a call with an empty list. A null array makes
            // Collections.addAll throw a NullPointerException, which escapes uncaught.
            Collections.addAll(keywordList, keywords);
            keywordMechanics.deleteKeywords(keywordList);
        }
        catch (PortalException e) {
            // The tag is "deleteKeywords", matching the command name rather than this method's
            // name.
            throw new BizException(e, "deleteKeywords");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
