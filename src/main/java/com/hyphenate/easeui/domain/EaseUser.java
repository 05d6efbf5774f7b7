package com.hyphenate.easeui.domain;

/**
 * A contact in the contact list, known by its IM user name.
 */
public class EaseUser {

    private final String username;

    public EaseUser(String username) {
        // Stored as given; null is not checked.
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
