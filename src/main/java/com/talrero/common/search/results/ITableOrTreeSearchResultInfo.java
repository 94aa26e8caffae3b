package com.talrero.common.search.results;

/**
 * Tag Interface for sibling search result renderer infos
 * 
 */
public interface ITableOrTreeSearchResultInfo extends ITreeSearchResultInfo {
}
