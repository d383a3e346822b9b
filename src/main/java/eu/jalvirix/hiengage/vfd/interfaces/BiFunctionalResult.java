package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * An operation that accepts two input arguments and "returns" its result
 * via the {@link Result} callback.
 *
 *
 * @param <P> the type of the first argument to operation
 * @param <P2> the type of the second argument to operation
 * @param <R> the type of the result
 *
 */
public interface BiFunctionalResult<R,P,P2> {


	/**
	 * Calculate the {@code R} value from the 
	 * given {@code P} and the give {@code P2}
	 * 
	 * @param p
	 *      the operation input
	 *      
	 * @param p2
	 * 		the operation second input
	 *      
	 *
	 * @param onResultHandler
	 *      Called on with the calculation result
	 *      
	 */
	public void apply(P p,P2 p2,Result<R> onResultHandler);
	
	
}
