/*
 * Holds one order as plain text, set through setters with no checks or parsing. Amounts and dates
 * stay exactly as they were set. Implementing Serializable lets Frg_Order.newInstance put a whole
 * list of bookings into a fragment's argument Bundle and read it back in onCreateView. Because
 * every field is a String, the list serializes with no extra work. Frg_Order sorts each booking
 * into the new tab or the completed tab by getStatus, so status has to be set before a booking
 * reaches it.
 */
package com.renbelio.renbelio.Frame;

import java.io.Serializable;

public class F_Booking implements Serializable {
    /**
     * All sixteen fields are package-private Strings and start as null. id has a setter but no
     * getter, so code outside this package can write it but never read it back.
     */
    String id, order_id, items, grnd_amt, pay_type, cancel_reason, delivery_date, created, status, name, mo_no, address, d_name, d_mo_no, d_mail, d_img;

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getGrnd_amt() {
        return grnd_amt;
    }

    public void setGrnd_amt(String grnd_amt) {
        this.grnd_amt = grnd_amt;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Frg_Order calls equalsIgnoreCase on this value and compares it with "0" and "1". A booking
     * whose status is still null would throw there.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMo_no() {
        return mo_no;
    }

    public void setMo_no(String mo_no) {
        this.mo_no = mo_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getD_name() {
        return d_name;
    }

    public void setD_name(String d_name) {
        this.d_name = d_name;
    }

    public String getD_mo_no() {
        return d_mo_no;
    }

    public void setD_mo_no(String d_mo_no) {
        this.d_mo_no = d_mo_no;
    }

    public String getD_mail() {
        return d_mail;
    }

    public void setD_mail(String d_mail) {
        this.d_mail = d_mail;
    }

    public String getD_img() {
        return d_img;
    }

    public void setD_img(String d_img) {
        this.d_img = d_img;
    }
}
