/*
 * Plain holder of five session strings, each with a getter and a setter; every field stays null
 * until its setter runs.
 */
package com.alvalix.model;

/**
 * Session values of the signed-in user, as SessionManager stores them.
 */
public class LoginDetail {

    private String userId;
    /**
     * The signup profile post sends this value as auth_token alongside the profile fields.
     */
    private String authToken;
    private String firstName;
    private String lastName;
    /**
     * The signup screen copies this back unchanged when it rewrites the session with the new
     * names.
     */
    private String imageURL;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
