/*
 * Immutable: all four fields are final and set once by the constructor, so a new login means a new
 * UserModel.
 */
package com.aldetia.artplatform.ui.model;

/** The logged-in user as stored in the "userData" preferences; id is "" when logged out. */
public class UserModel {
    private final String id;
    private final String token;
    private final String account;
    private final String secretKey;

    public UserModel(String id, String token, String account, String secretKey) {
        this.id = id;
        this.token = token;
        this.account = account;
        this.secretKey = secretKey;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Prints only id and account; token and secretKey never appear in its output.
     */
    @Override
    public String toString() {
        return "UserModel{id=" + id + ", account=" + account + "}";
    }
}
