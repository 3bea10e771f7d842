/*
 * Hands out distinct codes from one static counter shared by every caller in the process.
 */
package com.vallalia.wagon.wagoncore.tool;

/**
 * Codes start at 1000 and rise by one per call.
 */
public class GenerateRequestCode {
    private static final int RECEIVER_CODE_BASE = 1000;
    private static int count = RECEIVER_CODE_BASE;

    public static int getRequestCode() {
        return count++;
    }
}
