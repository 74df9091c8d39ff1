/*
 * Holds one conversation's text, type, privacy flag, time window and owner details as plain values
 * behind getters and setters. Each setter stores its argument as given, with no checks, parsing or
 * defaults.
 */
package com.alvalix.model;

public class Conversation {

    private String id;
    private String convrsationText;
    /**
     * Kept as an int rather than a boolean; nothing here limits it to particular values.
     */
    private int isPrivate;
    private String ownerId;
    private String ownerFirstName;
    private String ownerLastName;
    /**
     * Stored as text; nothing here checks that it is a well-formed URL.
     */
    private String ownerDpUrl;
    private String convrsationType;
    /**
     * Both times are kept as strings, not parsed, so nothing here checks their format or that the
     * expiry comes after the start.
     */
    private String conversationStartTime;
    private String conversationExpiryTime;

    /**
     * The class does not override equals or hashCode, so two objects with the same id are still
     * unequal.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConvrsationText() {
        return convrsationText;
    }

    public void setConvrsationText(String convrsationText) {
        this.convrsationText = convrsationText;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public String getOwnerDpUrl() {
        return ownerDpUrl;
    }

    public void setOwnerDpUrl(String ownerDpUrl) {
        this.ownerDpUrl = ownerDpUrl;
    }

    public String getConvrsationType() {
        return convrsationType;
    }

    public void setConvrsationType(String convrsationType) {
        this.convrsationType = convrsationType;
    }

    public String getConversationStartTime() {
        return conversationStartTime;
    }

    public void setConversationStartTime(String conversationStartTime) {
        this.conversationStartTime = conversationStartTime;
    }

    public String getConversationExpiryTime() {
        return conversationExpiryTime;
    }

    public void setConversationExpiryTime(String conversationExpiryTime) {
        this.conversationExpiryTime = conversationExpiryTime;
    }
}
