package com.evvonor.byzxy.entity;

/**
 * The birth-eight service's answer: error_code 0 means result holds the reading.
 */
public class BirthEight {
    /**
     * A missing error_code key leaves 0, which reads as success.
     */
    private int error_code;
    private Result result;

    public int getError_code() { return error_code; }

    public Result getResult() { return result; }
}
