/*
 * Unchecked exception that pads its message with blank lines and dashed rules so it stands out in
 * logs.
 */
package eu.jalvirix.hiengage.vfd.exception;

public class DbgEx extends RuntimeException {
    private static final boolean DEBUG = false;

    public DbgEx(String msg) {
        super("\n\n\n-----------------------------------*  "+msg+"-----------------------------------\n\n\n");
    }
}
