package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils 2 DbException for this build: a failed DbUtils operation.
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
