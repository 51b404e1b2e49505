/*
 * Shows the signed-in user's account menu. Name and profile photo come from the "pref" shared
 * preferences, the bottom bar marks the account tab as current, and each menu row opens another
 * screen or the store listing. Logging out blanks the stored user fields and returns to Login with
 * the task's activities finished. The photo and name views are held in static fields so other
 * screens can reach them while this one is alive, and onDestroy releases them only when they still
 * belong to this instance.
 */
package com.renbelio.renbelio.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.SFApplication;
import com.renbelio.renbelio.Support.Utilities;

public class Account extends AppCompatActivity {

    Utilities utilities;
    /**
     * Reassigned in each onCreate and reachable from other classes without a reference to this
     * activity.
     */
    public static ImageView ivProfilePhoto;
    public static TextView tvUsername;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        utilities = new Utilities(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivProfilePhoto = (ImageView) findViewById(R.id.ivProfilePhoto);
        // A blank stored file name skips loading and leaves the layout's default image. Otherwise
        // the URL is the Db.profile_img prefix plus that name.
        if(getpreferences("image").trim().length()!=0){
            // The loader must be initialized before displayImage is called on it.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            ImageLoader.getInstance().displayImage(Db.profile_img + getpreferences("image"), ivProfilePhoto, SFApplication.Imageoptions, null);
        }

        tvUsername = (TextView) findViewById(R.id.tvUsername);
        tvUsername.setText(getpreferences("name"));

        // Marks Account as the current tab in the bottom bar by changing its background, icon,
        // label colour and label size.
        findViewById(R.id.llAccount).setBackgroundColor(getResources().getColor(R.color.light_gray));
        ((ImageView) findViewById(R.id.ivAccount)).setImageDrawable(getResources().getDrawable(R.drawable.nav_profile_green));
        ((TextView) findViewById(R.id.tvAccount)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) findViewById(R.id.tvAccount)).setTextSize(13);
        // Each bottom-bar tap starts a new activity without finishing this one.
        findViewById(R.id.llHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this,Home.class));
            }
        });

        findViewById(R.id.llNearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Nearby.class));
            }
        });
        findViewById(R.id.llOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Orders.class));
            }
        });

        findViewById(R.id.llProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Profile.class));
            }
        });

        findViewById(R.id.llAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.llWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.llChangPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Change_Password.class));
            }
        });

        findViewById(R.id.llAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, About.class));
            }
        });

        findViewById(R.id.llContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, ContactUs.class));

            }
        });

        findViewById(R.id.llFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Feedback.class));
            }
        });

        findViewById(R.id.llRateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page in whichever app the system picks for this URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renbelio.renbelio&hl=en"));
                startActivity(i);
            }
        });


        findViewById(R.id.llTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Terms.class));

            }
        });


        findViewById(R.id.llLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are overwritten with empty strings instead of being removed. Since
                // getpreferences defaults to "", readers see the same value either way.
                SavePreferences("user_id", "");
                SavePreferences("name", "");
                SavePreferences("email", "");
                SavePreferences("mo_no", "");
                SavePreferences("address", "");
                SavePreferences("image", "");
                SavePreferences("password", "");
                SavePreferences("city_id", "");
                SavePreferences("city_name", "");
                utilities.showToast("Logout success");
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back from Login does not return to signed-in screens.
                startActivity(new Intent(Account.this, Login.class));
                finish();
                finishAffinity();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Profile renames through these views: let go of them once this screen is gone
        if (tvUsername == findViewById(R.id.tvUsername)) {
            ivProfilePhoto = null;
            tvUsername = null;
        }
        super.onDestroy();
    }

    /**
     * Each call opens its own editor and commits synchronously, so logging out performs nine
     * separate disk writes in sequence.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        // A missing key returns "" and never null, so callers can trim and compare without a null
        // check.
        return sharedPreferences.getString(key, "");
    }

}
