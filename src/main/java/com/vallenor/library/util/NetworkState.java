/*
 * Names the three states of a network load; the class itself cannot be created.
 */
package com.vallenor.library.util;

public final class NetworkState {
    public enum Status {RUNNING, SUCCESS, FAILED}

    private NetworkState() {
    }
}
