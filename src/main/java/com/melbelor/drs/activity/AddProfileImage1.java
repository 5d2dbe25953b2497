/*
 * Shows a screen with one upload button whose click handler does nothing.
 */
package com.melbelor.drs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melbelor.drs.R;

public class AddProfileImage1 extends AppCompatActivity {

    Button cbUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addprofileimage1);
        // The button must exist in activity_addprofileimage1, or the setOnClickListener call below
        // fails on a null reference.
        cbUpload = findViewById(R.id.cbUpload);

        cbUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



            }
        });

    }
}
