/*
 * Mutable bean for the signed-in account. It is filled through setters from a login reply, or
 * built directly as the profile test does, and then saved and read through the app component.
 * Every field is a String that starts as null.
 */
package com.my.tv.startfmmobile.model;

public class User {

    private String id;
    private String appType;
    private String privateAccess;
    /**
     * isLoginShown, like appType, privateAccess and showInstructionDialog, is text rather than a
     * boolean. Callers therefore compare strings, and nothing here converts the value or limits it
     * to fixed values.
     */
    private String isLoginShown;
    private String showInstructionDialog;
    private String username;
    private String name;
    private String email;
    /**
     * Held in memory like every other field. The sign-in test expects the token from the login
     * reply's data object to end up here.
     */
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPrivateAccess() {
        return privateAccess;
    }

    public void setPrivateAccess(String privateAccess) {
        this.privateAccess = privateAccess;
    }

    public String getIsLoginShown() {
        return isLoginShown;
    }

    public void setIsLoginShown(String isLoginShown) {
        this.isLoginShown = isLoginShown;
    }

    public String getShowInstructionDialog() {
        return showInstructionDialog;
    }

    public void setShowInstructionDialog(String showInstructionDialog) {
        this.showInstructionDialog = showInstructionDialog;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
