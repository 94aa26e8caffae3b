/*
 * Runs the "updateKeyword" command. handle unpacks one Keyword from its bean and passes it to
 * updateKeyword. updateKeyword looks up the keyword mechanics registered under "socialKeywords",
 * asks them to update the keyword, and returns the keyword's ID as an Integer. Any PortalException
 * on the way is rethrown as a BizException tagged with the command name.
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

/**
 * This class is responsible for Updating Keyword.
 */
public class UpdateKeyword extends Command {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public static final String COMMAND_NAME = "updateKeyword";

    public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

    /**
     * Request bean holding the single Keyword to update; handle reads it back through getKeyword.
     */
    public static class UpdateKeywordBean extends CommandBean {

        private static final long serialVersionUID = 7607686224889518163L;

        protected Keyword keyword;

        public UpdateKeywordBean() {
            super();
        }

        /**
         * @return Returns the keyword.
         */
        public Keyword getKeyword() {
            return keyword;
        }

        /**
         * @param keyword
         *            The keyword to set.
         */
        public void setKeyword(Keyword keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    protected String getCommandBeanClassName() {
        // Names the bean class that handle casts its commandBean to, so the two must stay in step
        // or the cast fails.
        return UpdateKeywordBean.class.getName();
    }

    public Class<?> getReturnType() {
        // Matches the Integer keyword ID that updateKeyword hands back through handle.
        return Integer.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        UpdateKeywordBean bean = (UpdateKeywordBean) commandBean;
        return updateKeyword(context, bean.getKeyword());
    }

    public Integer updateKeyword(IContext context, Keyword keyword) throws BizException {
        try {
            // The mechanics are fetched on every call, using the same registered name that
            // UpdateKeywords uses.
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            logger.info("Updating the Keyword");
            keywordMechanics.updateKeyword(keyword);
            // The ID is read from the same Keyword object after the update, so it is whatever
            // value the object holds once updateKeyword returns.
            return keyword.getKeywordID();
        }
        catch (PortalException e) {
            // Wrapping with COMMAND_NAME lets callers tell which command failed, while the
            // original PortalException is kept as the cause.
            throw new BizException(e, COMMAND_NAME);
        }
    }
    
    public String getWebServiceName() throws PortalException
    {
        return COMMAND_NAME;
    }
}
