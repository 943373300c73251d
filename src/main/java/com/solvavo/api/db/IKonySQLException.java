/*
 * Abstract unchecked exception base with an optional message; its three overrides only call
 * RuntimeException's own versions, so their behaviour is unchanged.
 */
package com.solvavo.api.db;

public abstract class IKonySQLException extends RuntimeException {
    /**
     * The no-argument form leaves the message null, so getMessage returns null.
     */
    public IKonySQLException(){}
    public IKonySQLException (String exceptionMessage){
        super(exceptionMessage);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
