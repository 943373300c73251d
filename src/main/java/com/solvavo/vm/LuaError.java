package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import internal.StringCipher;

public class LuaError extends RuntimeException {
    private int errorCode;

    private String errorName;

    private String errorMessage;

    private StackTraceElement[] stackTrace = null;


    public LuaError(int errorCode, String errorName, String msg) {
        this.errorCode = errorCode;
        this.errorName = errorName;

        if (KonyMain.isDebugMode()) {
            msg+=buildDebugSuffix();
        }
        this.errorMessage = msg;
    }

    @Deprecated
    public LuaError(String errorMessage, int errorCode) {
        this.errorCode = errorCode;

        if (KonyMain.isDebugMode()) {
            errorMessage += buildDebugSuffix();
        }
        this.errorMessage = errorMessage;
    }


    // Describes the script location currently being executed, if known.
    private String buildDebugSuffix() {
        String debugSuffix = "";
        if (internal.DebugInfo.info != null) {
            debugSuffix = StringCipher.decode("", '\u00e4', '\u0004') + internal.DebugInfo.code;
            debugSuffix += StringCipher.decode("", '\u00d1', '\u0003') + internal.DebugInfo.info.tag;
        }
        return debugSuffix;
    }

    public void appendMessage(String errorMessage) {
        this.errorMessage += errorMessage;
    }

    public void setLuaStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String getMessage() {
        return StringCipher.decodeWithShift("", '\u00a5', '\u008f', '\u0002') + errorCode + StringCipher.decodeWithShift("", 'T', '\u00db', '\0') + errorName + StringCipher.decodeWithShift("", '\u00df', '\u0014', '\u0003') + errorMessage;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        if (stackTrace == null)
            return super.getStackTrace();
        else
            return stackTrace;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
