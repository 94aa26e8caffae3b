package com.talrero.portal.service.socialkeyword.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.socialkeyword.KeywordResources;
import com.talrero.portal.service.socialkeyword.IKeywordService;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeywordService provides API for performing CRUD (create, update, delete) operations on Keyword.
 *
 */
public class KeywordService implements IKeywordService
{
	/** SLF4J logger instance */
	private Logger logger = LoggerFactory.getLogger (getClass ());

	/** Singleton instance */
	private static IKeywordService instance = new KeywordService ();

	/**
	 * Constructor is marked private to allow only a single instance of this class.
	 */
	private KeywordService()
	{
	}

	/**
	 * Get singleton instance of this class.
	 *
	 * @return singleton instance of this class
	 */
	public static IKeywordService getInstance()
	{
		return instance;
	}

	/**
	 * Adds the given Keyword object.
	 *
	 * @param keyword Keyword to be added
	 * @throws PortalException
	 */
	public void addKeyword (Keyword keyword) throws PortalException
	{
		// A null keyword is only logged; callers get no error and nothing is written.
		if (keyword == null)
		{
			logger.info("Can not add keyword as keyword is null");
			return;
		}
		// try-with-resources closes the worker; no explicit transaction is opened here, so this
		// single call runs on its own.
		try (ISqlWorker worker = DataManager.createWorker())
		{
			Object[] args = new Object[]
			{
				keyword.getKeywordName (), keyword.getType (), keyword.getKeywordID ()
			};

			// Add and update both go through the same add/update procedure with args in name,
			// type, ID order; changing this order breaks every caller.
			addKeyword (args, worker);
		}
		catch (SQLIntegrityConstraintViolationException sqlEx)
		{
			logger.warn(sqlEx.getMessage());
			throw new PortalException(KeywordResources.class, "POP.019.0014", new Object[]
				{
					keyword.getKeywordName(), KeywordHelper.getStringType(String.valueOf(keyword.getType()))
				});
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException(e);
		}
	}

	/**
	 * Adds the Keywords in the provided list.
	 *
	 * @param keywordList List of Keyword objects which have to be added
	 * @throws PortalException
	 */
	public void addKeywords (List<Keyword> keywordList) throws PortalException
	{
		// An empty or null list is a no-op, so no worker or transaction is opened.
		if (keywordList == null || keywordList.isEmpty ())
		{
			logger.info("Can not add keywords as list is empty or null");
			return;
		}
		Object[] args = null;
		ISqlWorker worker = null;
		// These hold the last keyword processed so the duplicate message can name the entry that
		// hit the constraint.
		String keywordName = "", keywordType="";
		try
		{
			worker = DataManager.createWorker ();
			// All inserts share one transaction: either every keyword in the list is stored or
			// none is.
			worker.beginTran ();

			for (Keyword keyword: keywordList)
			{
				keywordName = keyword.getKeywordName();
				// The type is converted before the insert so the message value is ready even if
				// the insert fails.
				keywordType = KeywordHelper.getStringType(String.valueOf(keyword.getType()));
				args = new Object[]
				{
					keyword.getKeywordName (), keyword.getType (), keyword.getKeywordID ()
				};
				addKeyword (args, worker);
			}
			worker.commitTran ();
		}
		catch (SQLIntegrityConstraintViolationException sqlEx)
		{
			logger.warn(sqlEx.getMessage());
			try
			{
				if (worker != null)
					worker.rollbackTran ();
			}
			catch (SQLException e)
			{
				e.printStackTrace ();
			}
			throw new PortalException(KeywordResources.class, "POP.019.0014", new Object[]{keywordName, keywordType});
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			try
			{
				if (worker != null)
					worker.rollbackTran ();
			}
			catch (SQLException sqlEx)
			{
				sqlEx.printStackTrace ();
			}
			throw new PortalException (e);
		}
		finally
		{
			if (worker != null)
			{
				worker.close ();
			}
		}
	}

	/**
	 * Executes the spAddUpdateKeyword stored procedure using the provided SqlWorker.
	 *
	 * @param args parameters passed to the spAddUpdateKeyword stored procedure
	 * @param worker SqlWorker object
	 * @throws Exception
	 */
	protected void addKeyword (Object[] args, ISqlWorker worker) throws Exception
	{
		worker.executeUpdateProc ("spAddUpdateKeyword", args);
	}

	/**
	 * Updates the Keyword Name for the provided Keyword object.
	 *
	 * @param keyword Keyword to be updated
	 * @throws PortalException
	 */
	public void updateKeyword (Keyword keyword)throws PortalException
	{
		if (keyword == null)
		{
			logger.info("Can not update keyword as keyword is null");
			return;
		}
		try (ISqlWorker worker = DataManager.createWorker())
		{
			Integer keywordId = keyword.getKeywordID ();
			String keywordName = keyword.getKeywordName ();
			String keywordType = keyword.getType ();

			Object[] args = new Object[]
			{
				keywordName, keywordType, keywordId
			};
			// Same procedure as add; only the error key differs, so a duplicate name on update
			// reports the update message.
			addKeyword (args, worker);
		}
		catch (SQLIntegrityConstraintViolationException sqlEx)
		{
			logger.warn(sqlEx.getMessage());
			throw new PortalException(KeywordResources.class, "POP.019.0015", new Object[]{keyword.getKeywordName(), KeywordHelper.getStringType(String.valueOf(keyword.getType()))});
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}
	}

	/**
	 * Updates the Name for the Keywords in the provided list.
	 *
	 * @param keywordList List of Keyword objects which have to be updated
	 * @throws PortalException
	 */
	public void updateKeywords (List<Keyword> keywordList) throws PortalException
	{
		if (keywordList == null || keywordList.isEmpty ())
		{
			logger.info("Can not update keywords as keywordList is empty or null");
			return;
		}
		String keywordName = null;
		String keywordType = null;
		ISqlWorker worker = null;

		try
		{
			worker = DataManager.createWorker();
			// One transaction for the whole list, so a failure on any entry undoes all earlier
			// updates.
			worker.beginTran();
			Object[] args = null;

			for (Keyword keyword: keywordList)
			{
				Integer keywordId = keyword.getKeywordID ();
				keywordName = keyword.getKeywordName ();
				keywordType = keyword.getType ();

				args = new Object[]
						 {
							 keywordName, keywordType, keywordId
						 };
				addKeyword (args, worker);
			}
			worker.commitTran();
		}
		catch (SQLIntegrityConstraintViolationException sqlEx)
		{
			logger.warn(sqlEx.getMessage());
			try
			{
				if (worker != null)
					worker.rollbackTran ();
			}
			catch (SQLException e)
			{
				e.printStackTrace ();
			}
			// Unlike updateKeyword, the raw type from the Keyword is converted here, so both paths
			// format the type the same way.
			throw new PortalException(KeywordResources.class, "POP.019.0015", new Object[]{keywordName, KeywordHelper.getStringType(String.valueOf(keywordType))});
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			try
			{
				if (worker != null)
					worker.rollbackTran ();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace ();
			}
			throw new PortalException (e);
		}
		finally
		{
			if (worker != null)
			{
				worker.close ();
			}
		}
	}

	public int deleteKeyword (Keyword keyword) throws PortalException
	{
		int deleted = 0;
		// A keyword without an ID returns 0 just like a null keyword, with no database call.
		if (keyword == null || keyword.getKeywordID () == null)
		{
			logger.info("Can not delete keyword as keyword is null");
			return deleted;
		}
		try (ISqlWorker worker = DataManager.createWorker())
		{
			// Deletion is refused while any mapping exists; the PortalException thrown here is
			// caught below and wrapped again, so callers receive it as the cause of another
			// PortalException.
			int countMapping = getKeywordMappingCount(new Object[]{keyword.getKeywordID()}, worker);
			if(countMapping > 0)
				throw new PortalException(KeywordResources.class, "POP.019.0013", new Object[]
						{
							keyword.getKeywordID(), keyword.getKeywordName(), keyword.getType()
						});
			
			Object[] args = new Object[]
			{
				keyword.getKeywordID ()
			};
			// Returns the affected-row count reported by the procedure, so 0 can mean the ID did
			// not exist.
			deleted = worker.executeUpdateProc ("spDeleteKeyword", args);
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}
		return deleted;
	}

	/**
	 * Deletes the Keywords in the provided list.
	 *
	 * @param keywordList List of Keyword objects which have to be deleted
	 * @return List of keywordIDs which are deleted
	 * @throws PortalException
	 */
	public List<Integer> deleteKeywords (List<Keyword> keywordList) throws PortalException
	{
		if (keywordList == null || keywordList.isEmpty ())
		{
			logger.info("Can not delete keywords as keywordList is empty or null");
			// The returned empty list is immutable, unlike the list returned on the normal path.
			return Collections.emptyList ();
		}

		ISqlWorker worker = null;
		List<Integer> keywordIDList = new ArrayList<Integer>();
		try
		{
			worker = DataManager.createWorker ();
			worker.beginTran ();

			for (Keyword keyword: keywordList)
			{
				// Null entries and entries without an ID are skipped silently and do not appear in
				// the returned ID list.
				if (keyword != null && keyword.getKeywordID () != null)
				{
					// A mapped keyword anywhere in the list aborts the whole batch and rolls back
					// deletes already run for earlier entries.
					int countMapping = getKeywordMappingCount(new Object[]{keyword.getKeywordID()}, worker);
					if(countMapping > 0)
						throw new PortalException(KeywordResources.class, "POP.019.0013", new Object[]
								{
									keyword.getKeywordID(), keyword.getKeywordName(), keyword.getType()
								});
					
					Object[] args = new Object[] { keyword.getKeywordID ()};
					worker.executeUpdateProc ("spDeleteKeyword", args);
					// The ID is recorded only after its delete call returned, so the list reflects
					// attempted deletes, not rows affected.
					keywordIDList.add (keyword.getKeywordID ());
				}
			}
			worker.commitTran ();
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			try
			{
				if (worker != null)
					worker.rollbackTran ();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace ();
			}
			throw new PortalException (e);
		}
		finally
		{
			if (worker != null)
			{
				worker.close ();
			}
		}

		return keywordIDList;
	}

	public List<Keyword> listKeywords () throws PortalException
	{
		// An empty type string is passed to mean no type filter, as the listKeywordsByType
		// contract describes.
		return listKeywordsByType ("");
	}

	/**
	 * Lists all keywords which are of provided type. If keywordType is blank then lists all available keywords.
	 *
	 * @param keywordType String parameter containing the type of keywords to be fetched
	 * @return List of Keyword objects which are of the provided type
	 * @throws PortalException
	 */
	public List<Keyword> listKeywordsByType (String keywordType) throws PortalException
	{
		List<Keyword> keywordList = new ArrayList<Keyword>();
		Object[] args = new Object[]
		{
			keywordType
		};

		try (ISqlWorker worker = DataManager.createWorker())
		{
			// Column 3 may come back as a non-string object, hence String.valueOf before the type
			// lookup; a null becomes the text "null".
			ResultSet rs = worker.executeQueryProcResult("spGetKeyword", args);
			while (rs.next())
			{
				// KEYWORD_ID is Integer type
				// KEYWORD_NAME is String type
				keywordList.add (new Keyword (new Integer(rs.getInt(1)), new String(rs.getString(2)), KeywordHelper.getStringType(String.valueOf(rs.getObject(3)))));
			}
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}

		return keywordList;
	}

	/**
	 * Lists all keywords for provided name.
	 *
	 * @param keywordName string representing keyword name
	 * @return list of keywords for given name
	 * @throws PortalException
	 */
	public List<Keyword> listKeywordsByName (String keywordName) throws PortalException
	{
		List<Keyword> keywordList = new ArrayList<Keyword>();
		// Names are compared in upper case, so lookups are case-insensitive only if stored names
		// are upper case too; a null name throws here before any database call.
		keywordName = keywordName.toUpperCase();

		// The empty first argument leaves the type unfiltered while the second filters by name.
		Object[] args = new Object[]
		{
			"", keywordName
		};

		try (ISqlWorker worker = DataManager.createWorker())
		{
			ResultSet rs = worker.executeQueryProcResult("spGetKeyword", args);
			while (rs.next())
			{
				// KEYWORD_ID is Integer type
				// KEYWORD_NAME is String type
				keywordList.add (new Keyword (new Integer(rs.getInt(1)), new String(rs.getString(2)), KeywordHelper.getStringType(String.valueOf(rs.getObject(3)))));
			}
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}

		return keywordList;
	}

	/**
	 * Get the Keyword object for provided keywordName and keywordType
	 *
	 * @param keywordName String parameter containing the name of keyword
	 * @param keywordType String parameter containing the type of keyword
	 * @return Keyword object
	 * @throws PortalException
	 */
	public Keyword getKeyword (String keywordName, String keywordType) throws PortalException
	{
		if (StringTools.isEmpty (keywordName) || StringTools.isEmpty (keywordType))
		{
			logger.info("Can not get keyword as name and type required");
			return null;
		}

		Keyword keyword = null;
		// Upper-casing matches how listKeywordsByName searches, keeping both lookups consistent.
		keywordName = keywordName.toUpperCase();
		Object[] args = new Object[]
		{
			keywordType,keywordName
		};

		try (ISqlWorker worker = DataManager.createWorker())
		{
			ResultSet rs = worker.executeQueryProcResult("spGetKeyword", args);
			// If several rows match, the last one read wins; no row leaves null as the result.
			while (rs.next())
			{
				// KEYWORD_ID is Integer type
				// KEYWORD_NAME is String type
				keyword = new Keyword (new Integer(rs.getInt(1)), new String(rs.getString(2)), KeywordHelper.getStringType(String.valueOf(rs.getObject(3))));
			}
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}

		return keyword;
	}

	/**
	 * Get the Keyword object for provided keywordId
	 *
	 * @param keywordId Integer parameter containing the ID of keyword to be fetched
	 * @return Keyword object
	 */
	public Keyword getKeyword (Integer keywordId) throws PortalException
	{
		if(keywordId == null)
		{
			logger.info("Can not get keyword as keyword ID required");
			return null;
		}

		Keyword keyword = null;
		// Empty name and type leave only the ID as the filter, in the third procedure parameter.
		Object[] args = new Object[]
		{
			"","", keywordId
		};

		try (ISqlWorker worker = DataManager.createWorker())
		{
			ResultSet rs = worker.executeQueryProcResult("spGetKeyword", args);
			// Returns null when no row matches the ID; with several rows the last one wins.
			while (rs.next())
			{
				// KEYWORD_ID is Integer type
				// KEYWORD_NAME is String type
				keyword = new Keyword (new Integer(rs.getInt(1)), new String(rs.getString(2)), KeywordHelper.getStringType(String.valueOf(rs.getObject(3))));
			}
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}

		return keyword;
	}
	
	/**
	 * Counts the mappings of the keyword whose ID is args[0], checking mapping kind 0 first and kind 1 only
	 * when no kind 0 mappings exist. Returns 1 when the first query yields no rows.
	 */
	protected int getKeywordMappingCount(Object[] args, ISqlWorker worker) throws PortalException 
	{
		// Starts at 1, so if the first count query returns no row the keyword is reported as
		// mapped and 0 is never the default; a second query returning no row keeps the first
		// query's value.
		int countMapping = 1;
		// Only args[0] is read; the caller's array is replaced below, so the caller's array is
		// never changed by this method.
		Integer keywordID = (Integer) args[0];
		try
		{
			args = new Object[]
			{
				keywordID,0
			};
			ResultSet rs = worker.executeQueryProcResult("spGetKeywordMappingCount", args);
			while (rs.next())
			{
				countMapping = rs.getInt(1);
			}
			// A positive kind 0 count short-circuits, so the kind 1 query only runs when kind 0
			// reports zero mappings.
			if(countMapping > 0)
				return countMapping;
			
			args = new Object[]
			{
				keywordID,1
			};
			rs = worker.executeQueryProcResult("spGetKeywordMappingCount", args);
			while (rs.next())
			{
				countMapping = rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			logger.warn(e.getMessage());
			throw new PortalException (e);
		}
		return countMapping;
	}
}
