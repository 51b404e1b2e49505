/*
 * Holds one category as three strings (id, name, img) with plain accessors; each stays null until
 * it is set.
 */
package com.renbelio.renbelio.Frame;

public class F_Cat {
    String id, name, img;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
