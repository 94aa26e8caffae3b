/*
 * Deletes one keyword through the socialKeywords mechanics. handle takes the keyword from the
 * bean, passes it to deleteKeyword and returns null, matching the declared Void return type.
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

public class DeleteKeyword extends Command {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public static final String COMMAND_NAME = "deleteKeyword";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";
	
	public static class DeleteKeywordBean extends CommandBean {

        private static final long serialVersionUID = 631352189576246347L;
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
        return DeleteKeywordBean.class.getName();
    }	
	
	@Override
    public Class<?> getReturnType() {
        return Void.class;
    }
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        DeleteKeywordBean bean = (DeleteKeywordBean) commandBean;
        deleteKeyword(context, bean.getKeyword());
        return null;
    }
	
	public void deleteKeyword(IContext context, Keyword keyword)
			throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            // The keyword is logged through string concatenation, so a null keyword logs as "null"
            // and is still handed to the mechanics; this class does not check for it.
            logger.info("Deleting Keyword:" + keyword);
            keywordMechanics.deleteKeyword(keyword);
        }
        catch (PortalException e) {
            // A PortalException from the lookup or the delete becomes a BizException tagged with
            // the operation name.
            throw new BizException(e, "deleteKeyword");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
