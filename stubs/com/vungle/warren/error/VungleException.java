package com.vungle.warren.error;

/**
 * Stand-in for the Vungle SDK's error: a code and the message that goes with it.
 */
public class VungleException extends Exception {
    /**
     * No getter here, unlike the SDK's getExceptionCode.
     */
    private final int code;

    public VungleException(int code) {
        super(messageFor(code));
        this.code = code;
    }

    private static String messageFor(int code) {
        switch (code) {
            case 9:
                return "Vungle is not initialized";
            case 10:
                return "The placement has no ad ready to play";
            case 28:
                return "The ad size is not supported";
            default:
                return "Vungle error " + code;
        }
    }
}
