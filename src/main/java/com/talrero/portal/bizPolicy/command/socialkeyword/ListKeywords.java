/*
 * Lists keywords of one type through the socialKeywords mechanics. handle reads the type from the
 * bean, calls listKeywords and copies the returned list into a Keyword array, matching
 * getReturnType.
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

import java.util.List;

public class ListKeywords extends Command {
	public static final String COMMAND_NAME = "listKeywords";
	public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";
	
	public static class ListKeywordsBean extends CommandBean {

        private static final long serialVersionUID = -1813032181875404560L;
		
		protected String keyWordType;

		public String getKeyWordType() {
			return keyWordType;
		}

		public void setKeyWordType(String keyWordType) {
			this.keyWordType = keyWordType;
		}
	}
	
	@Override
    protected String getCommandBeanClassName() {
        return ListKeywordsBean.class.getName();
    }	

	@Override
    public Class<?> getReturnType() {
       return Keyword[].class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        ListKeywordsBean bean = (ListKeywordsBean) commandBean;
        List<Keyword> list = listKeywords(context, bean.getKeyWordType());
        // The list is converted to an array because getReturnType declares Keyword[]. An array
        // sized to the list is filled in place.
        return list.toArray(new Keyword[list.size()]);
    }

	public List<Keyword> listKeywords(IContext context, String type)
			throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IKeywordMechanics keywordMechanics = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            // The type string goes to the mechanics unchanged, including null; this class does no
            // filtering or validation.
            return keywordMechanics.listKeywordsByType(type);
        }
        catch (PortalException e) {
            // A PortalException from the lookup or the listing becomes a BizException tagged with
            // the operation name.
            throw new BizException(e, "listKeywords");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
