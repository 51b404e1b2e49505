/*
 * Holds one product, or one cart line, as strings plus an int quantity. Serializable lets it be
 * stored whole as an Intent or Bundle extra. Prices and discounts stay text, so any arithmetic
 * must parse them. offer_enable is the only String with a default, "0", so getOffer_enable never
 * returns null unless null is set explicitly.
 */
package com.renbelio.renbelio.Frame;

import java.io.Serializable;

public class F_Product implements Serializable {
    /**
     * These sixteen fields start as null. offer_type and created have setters but no getters, so
     * outside this package they can be written but not read.
     */
    String id, cat_id, dist_id, name, mrp, selling_price, offers, pack, unit, description, image, offer_desc, offer_type, offer_discount, created, total_price;
    // a line read back from the cart holds its price in selling_price, with no offer on top
    String offer_enable = "0";
    /**
     * Quantity is a plain int that is 0 until set. setQty accepts any value, including negative
     * ones, with no check.
     */
    int qty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getDist_id() {
        return dist_id;
    }

    public void setDist_id(String dist_id) {
        this.dist_id = dist_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getOffer_desc() {
        return offer_desc;
    }

    public void setOffer_desc(String offer_desc) {
        this.offer_desc = offer_desc;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public String getOffer_discount() {
        return offer_discount;
    }

    public void setOffer_discount(String offer_discount) {
        this.offer_discount = offer_discount;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * total_price is set on its own. Nothing here recomputes it when qty or selling_price changes,
     * so a caller that changes either must also set this to keep them consistent.
     */
    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }
}
