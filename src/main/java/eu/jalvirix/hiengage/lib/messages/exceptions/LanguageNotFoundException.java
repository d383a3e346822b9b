/*
 * Signals a missing language as a FileNotFoundException, so handlers catching that or IOException
 * also catch it.
 */
package eu.jalvirix.hiengage.lib.messages.exceptions;

import java.io.FileNotFoundException;

public class LanguageNotFoundException extends FileNotFoundException {

    private static final long serialVersionUID = -4568015507848986331L;

    public LanguageNotFoundException() {
    }

    public LanguageNotFoundException(String detailMessage) {
        super(detailMessage);
    }

}
