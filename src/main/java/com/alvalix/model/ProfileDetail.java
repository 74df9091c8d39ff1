/*
 * Plain holder of the own profile's strings, one field per profile column, each with a setter and
 * most with a getter; fields stay null until set.
 */
package com.alvalix.model;

/**
 * The own profile as submitted from the settings screen, kept to update the local profile row.
 */
public class ProfileDetail {

    private String firstName;
    private String lastName;
    private String industry;
    /**
     * industry1 to industry3 are the interest slots. The signup screen fills them from the first
     * three comma-separated interests, so with one interest the second and third stay null.
     */
    private String industry1;
    private String industry2;
    private String industry3;
    /**
     * Latitude and longitude are strings; the signup screen gets them with String.valueOf from the
     * geocoded address of the zip code.
     */
    private String location_lat;
    private String location_lon;
    /**
     * The photo is carried as a string, not as a Bitmap.
     */
    private String userPhotoData;
    private String zipcode;
    /**
     * The user does not type city or countryCode in the signup screen: both come from the address
     * the geocoder returns for the zip code.
     */
    private String city;
    private String countryCode;
    private String department;
    /**
     * companySize has a setter and no getter; the signup screen stores and posts company size as
     * an empty string.
     */
    private String companySize;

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

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIndustry1() {
        return industry1;
    }

    public void setIndustry1(String industry1) {
        this.industry1 = industry1;
    }

    public String getIndustry2() {
        return industry2;
    }

    public void setIndustry2(String industry2) {
        this.industry2 = industry2;
    }

    public String getIndustry3() {
        return industry3;
    }

    public void setIndustry3(String industry3) {
        this.industry3 = industry3;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public String getLocation_lon() {
        return location_lon;
    }

    public void setLocation_lon(String location_lon) {
        this.location_lon = location_lon;
    }

    public String getUserPhotoData() {
        return userPhotoData;
    }

    public void setUserPhotoData(String userPhotoData) {
        this.userPhotoData = userPhotoData;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setCompanySize(String companySize) {
        this.companySize = companySize;
    }
}
