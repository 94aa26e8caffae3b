/*
 * Creates one keyword through the socialKeywords mechanics and returns its ID. handle takes the
 * keyword from the bean and passes it to addKeyword, whose Integer result matches getReturnType.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddKeyword extends Command {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public static final String COMMAND_NAME = "addKeyword";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";
	
	public static class AddKeywordBean extends CommandBean {

        private static final long serialVersionUID = -4262701162566163324L;
        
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
        return AddKeywordBean.class.getName();
    }	
	
	@Override
    public Class<?> getReturnType() {
        return Integer.class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        AddKeywordBean bean = (AddKeywordBean) commandBean;
        return addKeyword(context, bean.getKeyword());
    }
	
	public Integer addKeyword(IContext context, Keyword keyword)
			throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            // The keyword is dereferenced here, so a null keyword fails with a
            // NullPointerException that is not converted into a BizException.
            logger.info("Creating new Keyword:" + keyword.getKeywordName());
            keywordMechanics.addKeyword(keyword);
            // The ID is read from the same object after addKeyword returns, so the result is
            // whatever ID that object holds once the mechanics has finished with it.
            return keyword.getKeywordID();
        }
        catch (PortalException e) {
            // Only PortalException is wrapped, and it is tagged with the operation name.
            throw new BizException(e, "addKeyword");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
