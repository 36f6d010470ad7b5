/*
 * Holds one blocked-user record as four mutable fields: a user id string, an int counter, a boxed
 * Long date and a boolean state, each read and written only through its own getter and setter.
 */
package com.solritec.www.avaz.models;

public class BlockedUsers {
    private String UserId;
    private int BlockNumber;
    private Long BlockedDate;
    private boolean BlockedState;

    /**
     * Leaves UserId and BlockedDate null, BlockNumber at 0 and BlockedState false until the
     * setters run.
     */
    public BlockedUsers() {
    }

    public BlockedUsers(String userId, int blockNumber, Long blockedDate, boolean blockedState) {
        UserId = userId;
        BlockNumber = blockNumber;
        BlockedDate = blockedDate;
        BlockedState = blockedState;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getBlockNumber() {
        return BlockNumber;
    }

    public void setBlockNumber(int blockNumber) {
        BlockNumber = blockNumber;
    }

    public Long getBlockedDate() {
        return BlockedDate;
    }

    public void setBlockedDate(Long blockedDate) {
        BlockedDate = blockedDate;
    }

    public boolean isBlockedState() {
        return BlockedState;
    }

    public void setBlockedState(boolean blockedState) {
        BlockedState = blockedState;
    }
}
