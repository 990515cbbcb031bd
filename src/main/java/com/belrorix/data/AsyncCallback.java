/*
 * Generic single-method callback that receives one result of type T.
 */
package com.belrorix.data;

public interface AsyncCallback<T> {

  /**
   * Receives the finished result.
   */
  void onReady(T result);
}
