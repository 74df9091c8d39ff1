/*
 * Holds one chat message as plain strings (text, author, sender profile id, timestamp and an
 * optional image URL), in the form that ChatListAdapter reads row by row.
 */
package com.alvalix.conversation;

public class Chat {

    private String message;
    private String author;
    private String profileId;
    private String timestamp;
    /**
     * Only ever set through setImageUrl, so it stays null unless a caller sets it.
     */
    private String imageUrl;

    // Required default constructor for Firebase object mapping
    @SuppressWarnings("unused")
    private Chat() {

    }

    /**
     * The image URL is not a parameter here; callers that have one must call setImageUrl
     * afterwards.
     */
    Chat(String message, String author, String timeStamp, String profileId) {
        this.message = message;
        this.author = author;
        this.timestamp = timeStamp;
        this.profileId = profileId;

    }

    public String getMessage() {
        return message;
    }

    public String getAuthor() {
        return author;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getprofileId() {
        return profileId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
