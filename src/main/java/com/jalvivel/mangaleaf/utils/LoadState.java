/*
 * Four loading states; declaration order fixes each ordinal and the order of values().
 */
package com.jalvivel.mangaleaf.utils;

public enum LoadState {
	DONE,
	LOADING,
	FAILED,
	NO_DATA;

	private LoadState() {
	}
}
