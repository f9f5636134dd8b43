/*
 * Stand-in for the OpenKey SDK's session answer, with the fields that the app reads.
 */
package com.miviza.sdk.api.response.session;

public class SessionResponse {

    public Data data;

    public static class Data {
        public int hotelId;
        public int guestId;
        public Integer mobileKeyStatusId;
        public Hotel hotel;
        public Guest guest;
    }

    public static class Hotel {
        public int id;
        public String name;
        public String phone;
        public String reviewUrl;
    }

    public static class Guest {
        public String firstName;
        public String lastName;
        public String email;
    }
}
