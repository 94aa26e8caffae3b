/*
 * Builds a task search from a JMS input map. Top-level user, searchUserTasks and includeTaskData
 * go directly onto the bean. The nested taskSearchQuery map is turned into a TaskSearchQuery with
 * its terms by prepareTaskSearchQuery, which calls prepareTaskSearchQueryTerm once per term. The
 * search runs through searchTasks_ws, and the resulting Task array is converted by TaskJMSUtils.
 * SearchTasksFieldsJMS reuses the two query builders.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksWS;
import com.talrero.portal.bizPolicy.command.task.webservice.Task;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;

import java.util.Map;
import java.util.Optional;

public class SearchTasksJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "searchTasks_jms";
    
    public Class<?> getReturnType() {
        return Task[].class;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        SearchTasksWS.SearchTasksCommandBean mybean = new SearchTasksWS.SearchTasksCommandBean();
        String user = (String) props.get("user");
        // The input key is "searchUserTasks", while the bean property it feeds is userTasks.
        Boolean userTasks = (Boolean) props.get("searchUserTasks");
        Boolean includeTaskData = (Boolean) props.get("includeTaskData");
        mybean.setUser(user);
        mybean.setUserTasks(userTasks);
        mybean.setIncludeTaskData(includeTaskData);

        // May be null, in which case the query gets only the default result limit.
        Map<?, ?> taskSearchQueryMap = (Map<?, ?>) props.get("taskSearchQuery");
        TaskSearchQuery query = new TaskSearchQuery();
        mybean.setTaskSearchQuery(prepareTaskSearchQuery(query, taskSearchQueryMap));
        return mybean;
    }
    
    /**
     * Fills the caller's query in place and returns that same object. Only entries present in the
     * map are applied, so absent flags keep whatever the query already holds.
     */
    public TaskSearchQuery prepareTaskSearchQuery (TaskSearchQuery query ,Map<?, ?> searchQuery ){

            // Default limit. For example, {"maxResults": 50} gives 50, while a null map or a map
            // without the key gives 200.
            int maxresults= 200;
            if(searchQuery != null) {
                // Must be an Integer; a Long or String throws ClassCastException.
                Integer maxResultsValue = (Integer) searchQuery.get("maxResults");
                if(maxResultsValue != null){
                    maxresults = maxResultsValue;
                }
                Boolean doNotShowAcceptedByOthers = (Boolean)searchQuery.get("doNotShowAcceptedByOthers");

                
                if(doNotShowAcceptedByOthers !=null){
                    query.setDoNotShowAcceptedByOthers(doNotShowAcceptedByOthers);
                }
                Boolean showNonActiveTasks =(Boolean)searchQuery.get("showNonActiveTasks"); 
                if(showNonActiveTasks !=null){
                    query.setShowNonActiveTasks(showNonActiveTasks);
                }
                // Any non-null value is accepted and stored as its toString form.
                Optional.ofNullable(searchQuery.get("searchEngineType")).
                ifPresent(e->query.setSearchEngineType(e.toString()));
                @SuppressWarnings({ "unchecked", "rawtypes" })
                Map<?,?>[] termMaps = (Map[])searchQuery.get("terms");
                if(termMaps != null) {
                    TaskSearchQueryTerm[] terms = new TaskSearchQueryTerm[termMaps.length];
                    for(int i=0;i<termMaps.length;i++){
                        Map<?, ?>termData = termMaps[i];
                        terms[i] = prepareTaskSearchQueryTerm(termData);            
                    }
                    query.setTerms(terms); 
                }
           }
           // Applied outside the null check, so every query leaves here with a limit set.
           query.setMaxResults(maxresults);
           return query; 
    }
    
    /**
     * Reads the keys "fields", "_operator" (with the leading underscore), "value" and
     * "caseInsensitive" from one term map.
     */
    public TaskSearchQueryTerm prepareTaskSearchQueryTerm(Map<?, ?> queryTerm) {

        TaskSearchQueryTerm term = new TaskSearchQueryTerm();            
        String[] fields = (String[]) queryTerm.get("fields");
        term.setFields(fields);
        String operator = (String)queryTerm.get("_operator");
        term.setOperator(operator);
        // The value is kept as a plain Object, with no type conversion.
        Object value = queryTerm.get("value");                  
        term.setValue(value);
        // A missing caseInsensitive entry becomes false, so such a term is case-sensitive.
        term.setCaseInsensitive(Optional.ofNullable((Boolean)queryTerm.get("caseInsensitive")).orElse(Boolean.FALSE));
        return term;
    }

    @Override
    public String getCommandName() {
        return "searchTasks_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        Task[] results = (Task[]) obj;
        // Throws ClassCastException unless the target returns a web service Task array. This
        // command's name is handed to the converter.
        return TaskJMSUtils.getPCTasks(COMMAND_NAME, results);
    }

}
