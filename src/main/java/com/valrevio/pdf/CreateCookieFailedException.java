/*
 * A checked exception with an optional detail message and no state of its own.
 */
package com.valrevio.pdf;

public class CreateCookieFailedException extends Exception {

    public CreateCookieFailedException() {

    }

    public CreateCookieFailedException(String detailMessage) {
        super(detailMessage);
    }
}
