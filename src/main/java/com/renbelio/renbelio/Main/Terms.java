package com.renbelio.renbelio.Main;

// The About screen showing the terms and conditions
public class Terms extends About {
    {
        request_for = "get_terms";
    }
}
