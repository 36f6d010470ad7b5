/*
 * First onboarding step: it takes the name, image, phone and push token passed in the intent and
 * writes the user's profile under SocialSquare/Users/<uid> in Firebase as soon as the screen
 * opens. When the user continues, it forwards the same four extras to IntroActivity2. Back is
 * blocked with a message, so the flow can only move forward.
 */
package com.solritec.www.avaz.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.models.UserClass;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;

public class IntroActivity extends AppCompatActivity {


    private ConstraintLayout constraintLayout;
    private TextView info1;
    private TextView info2;
    private Button Continue;
    private String name;
    private String image;
    private String tel;
    private String token;

    //Firebase
    private DatabaseReference mref;
    private FirebaseDatabase mdat;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving_information_to_user);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        image = intent.getStringExtra("resim");
        tel = intent.getStringExtra("telefon");
        token = intent.getStringExtra("token");



        SharedPreferences sharedPreferences = getSharedPreferences("NotificationsDb",MODE_PRIVATE);

        Continue = findViewById(R.id.ContinueStep2);
        info1 = findViewById(R.id.textView7);
        info2 = findViewById(R.id.textView14);
        constraintLayout = findViewById(R.id.ConsStep1);

        mdat = FirebaseDatabase.getInstance();
        mref = mdat.getReference("SocialSquare").child("Users");

        mAuth = FirebaseAuth.getInstance();

        // Written first because setValue replaces the whole user node; the child writes that
        // follow must come after it or they would be wiped.
        UserClass user = new UserClass(
                name, mAuth.getUid(), image, 0.0, 0.0, tel);
        mref.child(mAuth.getUid()).setValue(user);

        // Stores the name of the device language as shown in the current locale, not a language
        // code.
        mref.child(mAuth.getUid()).child("UserLanguage").setValue(Locale.getDefault().getDisplayLanguage());
        // joinBoards gets a fixed entry; it is the same node CreateNewBoardActivity later adds
        // board ids to.
        mref.child(mAuth.getUid()).child("joinBoards").child("boardDeneme").setValue("boardTrial");

        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushToken").setValue(token);
        // New users start with the create-board flag on and the create-board-message flag off.
        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoard").setValue(true);
        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoardMessage").setValue(false);

        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing keeps this step off the back stack, and every extra is passed on so
                // the next step has the same data, which it writes again.
                IntroActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(), IntroActivity2.class);
                intent.putExtra("name",name);
                intent.putExtra("resim",image);
                intent.putExtra("telefon",tel);
                intent.putExtra("token",token);
                startActivity(intent);
            }
        });


    }
    /**
     * Back only shows a snackbar, so the step can be left only through Continue.
     */
    @Override
    public void onBackPressed() {

        Snackbar.make(constraintLayout, R.string.NotTheBack, Snackbar.LENGTH_LONG).show();
    }
}
