package com.zallador.caf.shared.task.core.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The voting settings of a votable task: the name of the voting strategy and the value passed to
 * it, stored as "strategy=..." and "value=..." lines.
 */
public class TaskVotingTable {

	public static final String STRATEGY = "strategy";
	public static final String VALUE = "value";

	private final String strategy;
	private final String value;

	/**
	 * @throws IllegalArgumentException when the table is empty or names no strategy
	 */
	public TaskVotingTable(String table) {
		// Blank text is rejected before loading, because it would load as an empty table.
		if (table == null || table.trim().isEmpty())
			throw new IllegalArgumentException("Empty task voting table");
		Properties props = new Properties();
		try {
			props.load(new StringReader(table));
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalArgumentException("Invalid task voting table: " + table, e);
		}
		strategy = props.getProperty(STRATEGY);
		value = props.getProperty(VALUE);
		// A table with only a value line fails here, so getStrategy never sees null.
		if (strategy == null || strategy.trim().isEmpty())
			throw new IllegalArgumentException("Task voting table names no strategy: " + table);
	}

	public String getStrategy() {
		// Never null, because the constructor rejected a missing or blank strategy.
		return strategy.trim();
	}

	public String getValue() {
		// The value line is optional. Properties.load keeps trailing blanks, which is why the
		// value is trimmed.
		return value != null ? value.trim() : null;
	}
}
