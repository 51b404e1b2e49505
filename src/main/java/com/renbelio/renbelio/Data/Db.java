/*
 * Holds shared static configuration: base addresses for the backend API, image folders and an SMS
 * endpoint, plus one process-wide list of F_Cat objects.
 */
package com.renbelio.renbelio.Data;

import com.renbelio.renbelio.Frame.F_Cat;

import java.util.ArrayList;

public class Db {
    /**
     * The trailing '?' means a query string can be appended directly to form a request address.
     */
    public static String ip = "http://backend.example/AndroidClass/api.php?";
    public static String cat_img = "http://backend.example/admin/image/category/";
    public static String product_img= "http://backend.example/admin/image/product/";
    public static String profile_img = "http://backend.example/AndroidClass/Images/Profile/";
    public static String distributor_img= "http://backend.example/admin/image/distributor_logo/";
    public static String path = "http://backend.example/AndroidClass/";
    public static String sms = "http://sms.gateway.example/vendorsms/pushsms.aspx?";


    /**
     * Starts empty and is mutable and static, so every user of this class sees the same list.
     */
    public static ArrayList<F_Cat> al_cat = new ArrayList<>();
}
