/*
 * Holds one city as an id and a name, both strings that stay null until set.
 */
package com.renbelio.renbelio.Frame;

public class F_City {
    String id, city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
