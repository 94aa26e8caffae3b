/*
 * Records an endorsement of a user for named keywords, with a rating and an endorser. endorseUser
 * falls back to the context's user name when endorsedBy is null. It then looks up each keyword
 * name through the keyword mechanics and collects the IDs of every keyword found, noting the names
 * that found nothing. If no name matched, it throws POP.021.0010 and endorses nothing. Otherwise
 * it endorses with all collected IDs and afterwards throws POP.021.0011 if any names were
 * unmatched. Any PortalException is rethrown as BizException.
 */
package com.talrero.portal.bizPolicy.command.socialendorsement;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialendorsement.IEndorsementMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.resources.socialendorsement.EndorsementResources;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndorseUser extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "endorseUser";
    public static final String ENDORSE_MECHANICS_NAME = "socialEndorsement";	
    /**
     * Key for the keyword mechanics used to turn keyword names into keyword IDs.
     */
    public static final String KEYWORD_MECHANICS_NAME = "socialKeywords";	
	
	public static class EndorseUserBean extends CommandBean {
		
		private static final long serialVersionUID = 4358045707027337919L;
		protected String    userID;	
		/**
		 * Names, not IDs; they are resolved to IDs in endorseUser.
		 */
		protected List<String> keywordNames;
		/**
		 * Optional; when null, the calling context's user name is used.
		 */
		protected String endorsedBy;	
		protected double rating;

		public EndorseUserBean() {
			super();					
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}
		
		public String getEndorsedBy() {
			return endorsedBy;
		}

		public void setEndorsedBy(String endorsedBy) {
			this.endorsedBy = endorsedBy;
		}

		public List<String> getKeywordNames() {
			return keywordNames;
		}

		public void setKeywordNames(List<String> keywordNames) {
			this.keywordNames = keywordNames;
		}

		public double getRating() {
			return rating;
		}

		public void setRating(double rating) {
			this.rating = rating;
		}		
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return EndorseUserBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		EndorseUserBean bean = (EndorseUserBean)commandBean;
		endorseUser(context,bean.getUserID(),bean.getKeywordNames(),bean.getEndorsedBy(),bean.getRating());
		return null;
	}
	
	public void endorseUser(IContext context, String userId, List<String> keywordNames, String endorsedBy, double rating)throws BizException {
		try {
			
			if(endorsedBy == null){
				// Only null triggers the fallback; an empty string is kept as the endorser.
				endorsedBy = context.getUserName();
			}			
			
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    		IEndorsementMechanics mechanics  = (IEndorsementMechanics)mm.getMechanics(ENDORSE_MECHANICS_NAME);
			logger.debug("Performing Endorsement for userId : "+ userId+" and for keywords : "+keywordNames+" endorsedBy :"+endorsedBy);
			IKeywordMechanics keywordmechanics  = (IKeywordMechanics)mm.getMechanics(KEYWORD_MECHANICS_NAME);

			List<String> unregisteredKeyword = new  ArrayList<String>();
			
			List<Keyword> keywordsList = new ArrayList<Keyword>();
			
			for(String keywordName: keywordNames){
				// One name can return several Keyword objects, and the IDs of all of them are
				// later sent to the mechanics.
				List<Keyword> keyword  = keywordmechanics.listKeywordsByName(keywordName);
				// A null or empty lookup counts as unregistered and the name is skipped, not
				// treated as an error yet.
				if(keyword == null ||  keyword.size() <= 0){
					logger.warn("Skipping EndorseUser for keyword "+keywordName+" as it is not yet registered");
					unregisteredKeyword.add(keywordName);			
					continue;
				}
				keywordsList.addAll(keyword);				
			}
			
			List<Integer> keywordIdList =  new ArrayList<Integer>();
			
			// Reached with an empty list when every name failed or when keywordNames was empty.
			// The error then lists all the requested names, not just the unregistered ones.
			if(keywordsList ==null || keywordsList.size() <= 0){			
				String keywords = StringTools.toString(keywordNames, ",");
				logger.warn("Unable to endorse user. The following keywords are not yet registered : "+keywords);
				throw new BizException(EndorsementResources.class, "POP.021.0010", new Object[]{keywords});				
			}else{
				for(Keyword keyword: keywordsList){
					keywordIdList.add(keyword.getKeywordID());
				}				
				// Runs before the unregistered check below, so a partial match is endorsed even
				// though the call still ends in an exception.
				mechanics.endorseUser(userId, endorsedBy, rating, keywordIdList );				
			}
			
			// Example: for names ["java","foo"] where only "java" is registered, the user is
			// endorsed for java's IDs first, then POP.021.0011 is thrown carrying "foo". Callers
			// must not take this exception to mean nothing was saved.
			if(unregisteredKeyword !=null && unregisteredKeyword.size() > 0){
				String keywords = StringTools.toString(unregisteredKeyword, ",");
				throw new BizException(EndorsementResources.class, "POP.021.0011", new Object[]{keywords});
			}			
		}
		catch (PortalException e) {    			
			throw new BizException(e, "endorseUser");
		}
	}
		
	@Override
	public String getWebServiceName() throws PortalException  {
		return "endorseUser";
	}
}
