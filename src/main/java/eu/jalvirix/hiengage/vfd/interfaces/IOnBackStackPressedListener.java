package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * Interface used to request the IOnBackPressed interception method for the backstack events
 */
public interface IOnBackStackPressedListener {
    /**
     * Registers a fragment class that implements the IOnBackPressed interface to receive
     * back pressed events
     * @param listener the fragment that requested to receive back pressed event intercepted
     */
    void	registerOnBackPressedListener(IOnBackPressed listener);

    /**
     * Unregister the given fragment listener for the back pressed event interception
     * @param listener the fragment that requested to stop receiving the back pressed event intercepted
     */
    void	unregisterOnBackPressedListener(IOnBackPressed listener);
}
