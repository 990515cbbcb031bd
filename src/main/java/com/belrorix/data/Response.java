/*
 * Asynchronous result callback: a value on success, or the failing exception.
 */
package com.belrorix.data;

public interface Response<T> {
	public void onSuccess(T pValue);
	public void onFailure(Exception pException);
}
