package com.vallalia.wagon.wagoncore.receiver;

/**
 * Codes start at 1000 and rise by one per call.
 */
public class GenerateReceiverCode {
    private static final int RECEIVER_CODE_BASE = 1000;
    private static int count = RECEIVER_CODE_BASE;

    public static int getReceiverCode() {
        return count++;
    }
}
