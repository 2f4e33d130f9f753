package com.lidroid.xutils.db.sqlite;

/**
 * Replacement of xUtils 2 Selector for this build: selects all rows of a bean's table.
 */
public class Selector {

	private final Class<?> entityType;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
