package eu.jalvirix.hiengage.vfd.interfaces;

import android.support.annotation.Nullable;

/**
 * The result handler, called by an 
 * asynchronous functional interface on completion
 * of its {@code apply} operation
 */
public interface Result<T> {

	/**
	 * @param value
	 * 		The calculated value
	 */
	public void onResult(@Nullable Exception error,@Nullable T value);
	
}
