/*
 * Holds one user's profile values: a name, the UserUnicId string, an image URL string, a location
 * as two boxed Doubles and a phone number string. It has only the six-argument constructor and no
 * no-argument one, so each instance is built with every value given at once and may be changed
 * later through the setters.
 */
package com.solritec.www.avaz.models;

public class UserClass {
    private String UserName;
    private String UserUnicId;
    private String ImageUrl;
    /**
     * Boxed Doubles, so latitude and longitude may be null; unboxing a null one to double throws
     * NullPointerException.
     */
    private Double UserLatitude;
    private Double UserLongitude;
    private String PhoneNumber;

    public UserClass(String userName, String userUnicId, String imageUrl, Double userLatitude, Double userLongitude, String phoneNumber) {
        UserName = userName;
        UserUnicId = userUnicId;
        ImageUrl = imageUrl;
        UserLatitude = userLatitude;
        UserLongitude = userLongitude;
        PhoneNumber = phoneNumber;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserUnicId() {
        return UserUnicId;
    }

    public void setUserUnicId(String userUnicId) {
        UserUnicId = userUnicId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public Double getUserLatitude() {
        return UserLatitude;
    }

    public void setUserLatitude(Double userLatitude) {
        UserLatitude = userLatitude;
    }

    public Double getUserLongitude() {
        return UserLongitude;
    }

    public void setUserLongitude(Double userLongitude) {
        UserLongitude = userLongitude;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }
}
