package com.belrorix.soundboard;

import com.belrorix.stream.StreamException;

/**
 * SoundboardListener
 *
 * An interface class for fielding the result of async callbacks.
 */
public interface SoundboardListener<Result> {
	/**
	 * Invoked on the successful completion of the operation.
	 * @param result The result of the async operation.
	 */
	public void onSuccess(final Result result);
	/**
	 * If the operation fails during the call, this method is invoked.
	 * @param errorType The type of error that occurred.
	 * @param exception The StreamException from the operation.
	 */
	public void onFailure(final String errorType, final StreamException exception);
}
