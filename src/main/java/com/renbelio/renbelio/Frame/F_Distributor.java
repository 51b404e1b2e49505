/*
 * Holds one distributor as strings and supplies kmComparator, which orders distributors by the
 * numeric value of km. Distances stay text until the comparator parses them on each comparison, so
 * sorting with it needs every km set to text that Double.parseDouble accepts. Landmark, latitude,
 * longitude and created have setters but no getters.
 */
package com.renbelio.renbelio.Frame;

import java.util.Comparator;

public class F_Distributor {
    String id, name, email, mo_no, landmark, latitude, longitude, km, address, image, offer_enable, created;

    // nearest first
    public static Comparator<F_Distributor> kmComparator = new Comparator<F_Distributor>() {
        @Override
        public int compare(F_Distributor d1, F_Distributor d2) {
            // Both km strings are parsed on every call. A null km throws NullPointerException and
            // a non-numeric one throws NumberFormatException, which ends the sort. Example: "2.5"
            // against "10" gives a negative result, so 2.5 sorts first, where comparing the
            // strings would put "10" first.
            return Double.compare(Double.parseDouble(d1.getKm()), Double.parseDouble(d2.getKm()));
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMo_no() {
        return mo_no;
    }

    public void setMo_no(String mo_no) {
        this.mo_no = mo_no;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOffer_enable() {
        return offer_enable;
    }

    public void setOffer_enable(String offer_enable) {
        this.offer_enable = offer_enable;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
