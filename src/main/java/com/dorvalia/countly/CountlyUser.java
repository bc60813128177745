/*
 * User profile record. The int age always appears in the JSON, as 0 when never set, while string
 * fields and the map are dropped by Gson while they are null.
 */
package com.dorvalia.countly;

import java.util.Map;

/**
 * User record. Its type is fixed to USERINFO in the constructor; a new instance has the userId "".
 */
public class CountlyUser extends CountlyBase {
    private String userName;
    private int age;
    private String gender; // m或者f
    private Map other;

    protected CountlyUser() {
        setType(NetworksCountly.USERINFO);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setOther(Map other) {
        this.other = other;
    }
}
