/*
 * Plain holder of one participant's profile strings and a selection flag. Every field is set one
 * at a time through its setter and stays null, or false for the flag, until then.
 */
package com.alvalix.model;

/**
 * One matching connection offered as a participant of a new opinion.
 */
public class Participants {

    private String firstName;
    private String lastName;
    private String currentCompany;
    /**
     * Spelled currentposition, with a lowercase p, in the field and the setter alike, so callers
     * must use setCurrentposition.
     */
    private String currentposition;
    private String department;
    /**
     * Coordinates are kept as the strings given and are never parsed to numbers here.
     */
    private String latitude;
    private String longitude;
    /**
     * A picture address held as a string; nothing here checks or loads it.
     */
    private String pictureURL;
    private String profileId;
    private String industry;
    /**
     * The one field that isn't profile data: it records whether this participant is picked,
     * defaults to false and changes only through setSelected.
     */
    private boolean selected;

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

    public void setCurrentCompany(String currentCompany) {
        this.currentCompany = currentCompany;
    }

    public void setCurrentposition(String currentposition) {
        this.currentposition = currentposition;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
