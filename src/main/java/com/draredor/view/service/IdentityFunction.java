/*
 * Supplies a Function that returns its argument unchanged.
 */
package com.draredor.view.service;

import jennifer.util.Function;

class IdentityFunction {

	static<T> Function<T, T> create() {
		return new Function<T, T>() {
			@Override
			public T get(T v) {
				return v;
			}
		};
	}
}
