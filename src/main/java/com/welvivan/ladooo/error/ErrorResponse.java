/*
 * Error body shape, with the display text nested at error.data.message.
 */
package com.welvivan.ladooo.error;

public class ErrorResponse {

    Error error;

    public static class Error {
        Data data;

        public static class Data {
            String message;
        }
    }
}
