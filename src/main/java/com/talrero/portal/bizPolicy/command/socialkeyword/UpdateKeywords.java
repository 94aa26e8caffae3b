/*
 * Runs the "updateKeywords" command as a batch. handle takes an array of Keyword objects from its
 * bean and calls updateKeywords, which copies the array into a List and passes the whole list to
 * the "socialKeywords" mechanics in a single updateKeywords call. Nothing is returned to the
 * caller. A PortalException is rethrown as a BizException tagged with the command name.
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

/**
 * This class is responsible for Updating Keywords.
 */
public class UpdateKeywords extends Command {

    public static final String COMMAND_NAME = "updateKeywords";

    public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

    /**
     * Request bean for the batch; the array is stored through setKeyword and read back through
     * getKeywords.
     */
    public static class UpdateKeywordsBean extends CommandBean {

        private static final long serialVersionUID = -4003393392331867191L;

        protected Keyword[] keywords;

        public UpdateKeywordsBean() {
            super();
        }

        /**
         * @return Returns the keywords.
         */
        public Keyword[] getKeywords() {
            return keywords;
        }

        /**
         * @param keywords
         *            The keywords to set.
         */
        public void setKeyword(Keyword[] keywords) {
            this.keywords = keywords;
        }
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    protected String getCommandBeanClassName() {
        // Names the bean class that handle casts to; it must match UpdateKeywordsBean or the cast
        // in handle fails.
        return UpdateKeywordsBean.class.getName();
    }

    public Class<?> getReturnType() {
        // Void.class agrees with handle returning null whenever it completes.
        return Void.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        UpdateKeywordsBean bean = (UpdateKeywordsBean) commandBean;
        updateKeywords(context, bean.getKeywords());
        return null;
    }

    public void updateKeywords(IContext context, Keyword[] keywords) throws BizException {
        try {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            List<Keyword> keywordList = new ArrayList<Keyword>();
            // Collections.addAll keeps the array's order and any duplicates, so the mechanics
            // receive exactly the submitted sequence; a null array makes it throw
            // NullPointerException.
            Collections.addAll(keywordList, keywords);
            // One call covers the whole batch, unlike UpdateKeyword, which updates a single
            // keyword per command.
            keywordMechanics.updateKeywords(keywordList);
        }
        catch (PortalException e) {
            // The failure is wrapped with COMMAND_NAME so the caller can see which command it came
            // from.
            throw new BizException(e, COMMAND_NAME);
        }
    }
    
    public String getWebServiceName() throws PortalException
    {
        return COMMAND_NAME;
    }
}
