/*
 * Looks up a single keyword through the socialKeywords mechanics. The bean supplies a template
 * Keyword: its ID is used when set, otherwise its name and type are. handle returns the result as
 * a Keyword, matching getReturnType.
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

public class GetKeyword extends Command {
	public static final String COMMAND_NAME = "getKeyword";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";
	
	public static class GetKeywordBean extends CommandBean {

        private static final long serialVersionUID = 2388648169027518028L;
		protected Keyword keyword;

		public Keyword getKeyword() {
			return keyword;
		}

		public void setKeyword(Keyword keyword) {
			this.keyword = keyword;
		}
	}
	
	@Override
    protected String getCommandBeanClassName() {
        return GetKeywordBean.class.getName();
    }	

	@Override
    public Class<?> getReturnType() {
       return Keyword.class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetKeywordBean bean = (GetKeywordBean) commandBean;
        return getKeyword(context, bean.getKeyword());
    }
	
	public Keyword getKeyword(IContext context, Keyword keyword)
			throws BizException {
	    // A null template returns null without resolving the mechanics.
	    if (keyword == null) return null;
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            // The ID takes precedence. For example, a template with ID 7 and name "java" is looked
            // up by 7 alone, and the name and type are ignored.
            if (keyword.getKeywordID()!=null) {
            	return keywordMechanics.getKeyword(keyword.getKeywordID());
            }
            return keywordMechanics.getKeyword(keyword.getKeywordName(), keyword.getType());
        }
        catch (PortalException e) {
            // A PortalException from either lookup becomes a BizException tagged with the
            // operation name.
            throw new BizException(e, "getKeyword");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
