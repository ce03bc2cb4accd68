package com.tools.unicomsdk.entity;

/**
 * Common part of every backend reply.
 */
public class BaseRes {
    private String message;

    public String getMessage() {
        return message;
    }
}
