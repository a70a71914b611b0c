/*
 * Abstract unchecked base exception for the database API. Because it extends RuntimeException,
 * subclasses can be thrown from interface methods without throws clauses. toString and getMessage
 * return the inherited values unchanged.
 */
package com.solvavo.api.db;

public abstract class IKonySQLException extends RuntimeException {
    /**
     * This constructor leaves the message null, so getMessage returns null and toString gives just
     * the class name.
     */
    public IKonySQLException() {
    }

    public IKonySQLException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String toString() {
        String it;
        try {
            it = super.toString();
        } catch (Exception e) {
            throw e;
        }
        if ((one() + unit()) * one() % two() != zero()) {
            int value = (79 + 26) * -97;
        }
        try {
            return it;
        } catch (Exception e2) {
            throw e2;
        }
    }

    public static int one() {
        return 1;
    }

    public static int zero() {
        return 0;
    }

    public static int unit() {
        return 1;
    }

    public static int two() {
        return 2;
    }

    @Override
    public String getMessage() {
        if ((one() + unit()) * one() % two() != zero()) {
            int value = 1 + 2;
        }
        String message;
        try {
            message = super.getMessage();
        } catch (Exception e) {
            throw e;
        }
        try {
            return message;
        } catch (Exception e) {
            throw e;
        }
    }
}
