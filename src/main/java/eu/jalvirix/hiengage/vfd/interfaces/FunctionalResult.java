package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * An operation (method) that accepts a single argument, asynchronously calculates the 
 * result and "returns" that result via the method {@link Result#onResult(Exception, Object)}
 * of the passed callback
 *
 * @param <P> the type of the parameter of the operation
 * @param <R> the type of the result
 *
 */
public interface FunctionalResult<R,P> {


	/**
	 * Calculate the {@code R} value from the 
	 * given {@code P} and Asynchronously calls the onResultHandler callback with the result
	 * 
	 * @param t
	 *      the operation parameter
	 *      
	 *
	 * @param onResultHandler
	 *      Called on with the calculation result
	 *      
	 */
	public void apply(P t,Result<R> onResultHandler);
	
	
}
