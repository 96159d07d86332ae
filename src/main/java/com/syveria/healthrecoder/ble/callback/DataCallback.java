package com.syveria.healthrecoder.ble.callback;

/** One-shot answer of a band request (version, reset). */
public interface DataCallback<T> {
	void onFailure();

	void onSuccess(Object... results);
}
