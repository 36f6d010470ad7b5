/*
 * Shows a list of languages and saves the one the user taps to the signed-in user's UserLanguage
 * node, then confirms with a snackbar. The back button closes the screen. The database path is
 * built once in onCreate from the current uid, so a user must already be signed in when this
 * screen opens.
 */
package com.solritec.www.avaz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solritec.www.avaz.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Lets the user pick the language kept in SocialSquare/Users/<uid>/UserLanguage, as a display
 * name like the one the onboarding screens write.
 */
public class LanguageSettingsInterface extends AppCompatActivity {

    private LinearLayout linearLayout;
    private ImageView backButton;
    private ListView LanguageList;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdat;
    private DatabaseReference mref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        linearLayout = findViewById(R.id.consLanguage);
        backButton = findViewById(R.id.back_button);
        LanguageList = findViewById(R.id.LanguageList);

        mAuth = FirebaseAuth.getInstance();
        mdat = FirebaseDatabase.getInstance();
        // The uid is read only once, here, so every save goes to the user who was signed in when
        // the screen was created.
        mref = mdat.getReference("SocialSquare").child("Users").child(mAuth.getUid());

        LanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's toString is what gets stored, so other screens read back whatever
                // text the list holds. The write is not awaited, so the snackbar shows before the
                // save is confirmed.
                mref.child("UserLanguage").setValue(parent.getItemAtPosition(position).toString());
                Snackbar.make(linearLayout, R.string.SavedChanges, Snackbar.LENGTH_LONG).show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is left to save on exit, because each tap has already written its
                // choice.
                finish();
            }
        });
    }
}
