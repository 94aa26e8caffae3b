/*
 * Finds experts for a set of keyword names. handle reads a comma-separated tags string from the
 * bean and returns the result as a Guidance array, matching getReturnType, while the biz policy
 * calls getTaskExpertList directly and gets a list. getTaskExpertList splits the string into
 * names, looks up each name through the keyword mechanics, gathers the IDs of every keyword found
 * and asks the guidance mechanics for the expert list over those IDs with the literal "ALL".
 * PortalException from the mechanics is rethrown as BizException.
 */
package com.talrero.portal.bizPolicy.command.socialappendorsement;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Class : GetTaskExpertList
 * Command Name  : getTaskExpertList
 * 
 */
public class GetTaskExpertList extends Command {


   private Logger logger = LoggerFactory.getLogger(getClass());
   
   public static final String COMMAND_NAME = "getTaskExpertList";
   /**
    * Names passed to getMechanics; the results are cast to IGuidanceMechanics and
    * IKeywordMechanics respectively.
    */
   public static final String GUIDANCE_MECHANICS_NAME = "socialGuidance";
   public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

	public static class GetTaskExpertListBean extends CommandBean {

		private static final long serialVersionUID = 227800339261789395L;

		protected String tags;

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
            
		}

	}

	@Override
	protected String getCommandBeanClassName() {
		return GetTaskExpertListBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Guidance[].class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {

		GetTaskExpertListBean bean = (GetTaskExpertListBean) commandBean;
        logger.debug("GetTaskExpertListBean Data : taskURI : " + bean.getTags());
		List<Guidance> list = getTaskExpertList(context, bean.getTags());
		// Converted to an array so the value matches the Guidance[] type declared by
		// getReturnType.
		return list.toArray(new Guidance[list.size()]);
	}

	public List<Guidance> getTaskExpertList(IContext context, String tags)
			throws BizException {
		try {
			IMechanicsManager mm = PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			IGuidanceMechanics guidancemechanics = (IGuidanceMechanics) mm
					.getMechanics(GUIDANCE_MECHANICS_NAME);

            
            logger.debug("Getting expertList for Tags : " + tags);
			String[] keywordNames = null;
			// Same split rule as AddTagsToTask: "a,b" gives two names, while ",a" or "a" is kept
			// whole as a single name, and pieces are not trimmed.
			if (!StringTools.isEmpty(tags) && tags.indexOf(",") > 0) {
				keywordNames = tags.split(",");
			} else {
				keywordNames = new String[] { tags };
			}

			IKeywordMechanics keywordmechanics = (IKeywordMechanics) mm
					.getMechanics(KEYWORD_MECHANICS_NAME);
			List<Keyword> keywordsList = new ArrayList<Keyword>();
			// A name may match several keywords and all matches are added, so two names that both
			// match one keyword contribute its ID twice.
			for (String keywordName : keywordNames) {
				List<Keyword> keyword = keywordmechanics.listKeywordsByName(keywordName);
                keywordsList.addAll(keyword);
			}
			List<Integer> keywordIdList = new ArrayList<Integer>();
			// If no name matched, the ID list stays empty and is still passed to the guidance
			// mechanics.
			if (keywordsList != null && keywordsList.size() > 0) {
				for (Keyword keyword : keywordsList) {
					keywordIdList.add(keyword.getKeywordID());
				}
			}
			return guidancemechanics.getTaskExpertList(keywordIdList, "ALL");
		} catch (PortalException e) {
			throw new BizException(e, "getTaskExpertList");
		}
	}

	@Override
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
    
    /**
     * Converts a numeric ID to a thing ID without the type check the tag commands apply; a
     * non-numeric ID is logged as a warning and yields null.
     */
    protected IURI getURI (String id) {
        try {
            int intID = Integer.parseInt(id);

            IMetaManager mm = PortalSystem
                    .getComponentProvider(IMetaManager.class);
            IThingIDService thingIDService = (mm.getDefaultContext())
                    .getThingIDService();
            return thingIDService.convertToCurrentFormat(intID);
        } catch (NumberFormatException nfe) {
            logger.warn(" NumberFormatException : " + nfe.getMessage());
            return null;
        }
    }
}
