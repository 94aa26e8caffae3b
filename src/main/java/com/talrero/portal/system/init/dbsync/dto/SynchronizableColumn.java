/*
 * Describes one table column for database synchronization: its name, an int data type code, and
 * flags for primary key, identity, insert use and update use. Instances are made through the
 * nested Builder, which copies its values into a new column through the setters. The update flag
 * is not part of the Builder, so it stays false until setForUpdate is called. Two columns are
 * equal, and hash alike, when their names match, whatever their type or flags.
 */
package com.talrero.portal.system.init.dbsync.dto;

import java.io.Serializable;
import java.util.Objects;

/*
 * Class represents a column of a table that should be synchronized.
 */
public class SynchronizableColumn implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// column name
	private String name;
	
	// column data type
	private int dataType;
	
	// is the column part of Primary Key?
	private boolean isPrimaryKey;
	
	// is column defined as Identity?
	private boolean isIdentity;
	
	// is the column used for insert?
	private boolean isForInsert;
	
	// is the column used for update?
	private boolean isForUpdate;
		
	/**
	 * Keeps its values in its own fields, so build can be called more than once and each call
	 * returns a new column with the same values.
	 */
	public static class Builder {
		
		private String name;
		private int dataType;
		private boolean isPrimaryKey;
		private boolean isIdentity;
		private boolean isForInsert;
		
		public Builder() {}
		
		public SynchronizableColumn build() {
			SynchronizableColumn result = new SynchronizableColumn();
			result.setName(name);
			result.setDataType(dataType);
			result.setPrimaryKey(isPrimaryKey);
			result.setIdentity(isIdentity);
			result.setForInsert(isForInsert);
			return result;
		}
		
		public Builder setDataType(int dataType) {
			this.dataType = dataType;
			return this;
		}
		
		public Builder setForInsert(boolean isForInsert) {
			this.isForInsert = isForInsert;
			return this;
		}
		
		public Builder setIdentity(boolean isIdentity) {
			this.isIdentity = isIdentity;
			return this;
		}
		
		public Builder setName(String name) {
			this.name = name;
			return this;
		}
		
		public Builder setPrimaryKey(boolean isPrimaryKey) {
			this.isPrimaryKey = isPrimaryKey;
			return this;
		}
		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares names only, so a set of columns keeps one entry per column name.
		SynchronizableColumn another = (SynchronizableColumn) obj;
		return Objects.equals(this.name, another.name);
	}

	public int getDataType() {
		return dataType;
	}

	public String getName() {
		return name;
	}
	
	@Override
	public int hashCode() {
		// Hashes the name alone to stay consistent with equals, including when the name is null.
		return Objects.hash(name);
	}

	public boolean isForInsert() {
		return isForInsert;
	}
	
	public boolean isForUpdate() {
		return isForUpdate;
	}

	public boolean isIdentity() {
		return isIdentity;
	}

	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}
	
	public void setForInsert(boolean isForInsert) {
		this.isForInsert = isForInsert;
	}
	
	public void setForUpdate(boolean isForUpdate) {
		this.isForUpdate = isForUpdate;
	}

	public void setIdentity(boolean isIdentity) {
		this.isIdentity = isIdentity;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	@Override
	public String toString() {
		return String.format(
			"SynchronizableColumn [name=%s, dataType=%s, isPrimaryKey=%s, isIdentity=%s, isForInsert=%s, isForUpdate=%s]",
			name,
			dataType,
			isPrimaryKey,
			isIdentity,
			isForInsert,
			isForUpdate
		);
	}

	/**
	 * Package-private, so code outside this package sets the data type only through the Builder.
	 */
	void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
