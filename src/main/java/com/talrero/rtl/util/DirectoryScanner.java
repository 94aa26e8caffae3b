package com.talrero.rtl.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple directory scanner, similar to the Ant utility of the same name.  Scan
 * a directory for files with wildcard pattern matching.
 * 
 * You specify include and exclude strings.
 * <ul>
 * <li>include will cause matching files to be KEPT if they are NOT matched by exclude</li>
 * <li>exclude will prevent a matching file from being matched by include</li>
 * <li>neither is matching nothing is returned</li>
 * </ul>
 */
public class DirectoryScanner {
	private File rootDir = null;

	private WildcardMatcher matcher = null;
	
	public DirectoryScanner(File rootDir, String includesCsv, String excludesCsv)
	{
		this.rootDir = rootDir;
		this.matcher = new WildcardMatcher(includesCsv, excludesCsv);
	}
	
	public DirectoryScanner(File rootDir, String[] includes, String[] excludes)
	{
		this.rootDir = rootDir;
		this.matcher = new WildcardMatcher(includes, excludes);
	}
	
	/**
	 * Returns a fresh list each call, with paths relative to the root and forward slashes.
	 */
	public List<String> getIncludedFiles()
	{
		List<String> matchesList = new ArrayList<String>();
		// walk the directory for its subdirectories
		scan(rootDir, matcher, matchesList);
		return matchesList;
	}
		
	private void scan(File dir, WildcardMatcher matcher, List<String> matchesList)
	{
		// listFiles returns null for non-directories and unreadable ones, which are skipped
		// silently.
		File[] listFiles = dir.listFiles();
		// not a directory or not readable
		if (listFiles == null)
		{
			return;
		}
		for (File file : listFiles)
		{ 
			// Subdirectories are visited recursively; only files are matched, never directory
			// names.
			if (file.isDirectory())
			{
				scan(file, matcher, matchesList);
			}
			else
			{					
				String relativePath = PathUtil.ensureForwardSlashes(file.getPath());
				// Strips the root path and its separator so the match runs on a path relative to
				// the root, e.g. root a and file a/b/c.txt give b/c.txt.
				relativePath = relativePath.substring(rootDir.getPath().length() + 1);
				if (matcher.checkForMatch(relativePath))
				{
					matchesList.add(PathUtil.ensureForwardSlashes(relativePath));
				}
			}
		}		
	}
}
