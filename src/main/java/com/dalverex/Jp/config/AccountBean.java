/*
 * Holds a phone and password pair as mutable strings; both start empty, so getters return non-null
 * until a setter stores null.
 */
package com.dalverex.Jp.config;

public class AccountBean {
    private String phone = "";
    private String password = "";

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
