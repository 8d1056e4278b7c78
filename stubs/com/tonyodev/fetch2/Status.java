package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 downloader's Status (com.tonyodev.fetch2, served by no registry here):
 * only the states and the value this project reads.
 */
public enum Status {
    QUEUED(1),
    DOWNLOADING(2),
    PAUSED(3),
    COMPLETED(4),
    FAILED(6);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
