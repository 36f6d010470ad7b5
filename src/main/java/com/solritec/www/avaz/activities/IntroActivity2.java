/*
 * Second onboarding step: it reads the same four extras as IntroActivity and writes the same
 * profile and push-token data to SocialSquare/Users/<uid> when it opens. It writes all of it again
 * when the user taps continue, then moves on to MainActivity. Back is blocked here too, so
 * MainActivity is reached only through the button.
 */
package com.solritec.www.avaz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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

public class IntroActivity2 extends AppCompatActivity {


    private ConstraintLayout constraintLayout;
    private TextView info3;
    private TextView info4;
    private Button ContinueArrow2;
    private ProgressBar PreAnnon;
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
        setContentView(R.layout.activity_giving_informtion_step2);


        mAuth = FirebaseAuth.getInstance();
        constraintLayout = findViewById(R.id.ConsStep2);
        info3 = findViewById(R.id.textView7);
        info4 = findViewById(R.id.textView14);
        ContinueArrow2 = findViewById(R.id.ContinueStep2);
        PreAnnon = findViewById(R.id.progresbarPreAnnon);
        // The extra keys must match those IntroActivity puts, "resim" for the image and "telefon"
        // for the phone.
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        image = intent.getStringExtra("resim");
        tel = intent.getStringExtra("telefon");
        token = intent.getStringExtra("token");

        mdat = FirebaseDatabase.getInstance();
        mref = mdat.getReference("SocialSquare").child("Users");

        mAuth = FirebaseAuth.getInstance();

        // Replaces the whole user node, so it must run before the child writes below; the order is
        // the same as in IntroActivity.
        UserClass user = new UserClass(
                name, mAuth.getUid(), image,0.0,0.0,tel);
        mref.child(mAuth.getUid()).setValue(user);

        mref.child(mAuth.getUid()).child("UserLanguage").setValue(Locale.getDefault().getDisplayLanguage());
        mref.child(mAuth.getUid()).child("joinBoards").child("boardDeneme").setValue("boardTrial");

        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushToken").setValue(token);
        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoard").setValue(true);
        mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoardMessage").setValue(false);


        // The tap rewrites the node from the values held in the fields, in the same order: profile
        // first, then language, the joinBoards entry and the push-token settings.
        ContinueArrow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                UserClass user = new UserClass(
                        name, mAuth.getUid(), image,0.0,0.0,tel);
                mref.child(mAuth.getUid()).setValue(user);

                mref.child(mAuth.getUid()).child("UserLanguage").setValue(Locale.getDefault().getDisplayLanguage());
                mref.child(mAuth.getUid()).child("joinBoards").child("boardDeneme").setValue("boardTrial");


                mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushToken").setValue(token);
                mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoard").setValue(true);
                mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoardMessage").setValue(false);



                // The texts and the button are hidden and a progress bar is shown while the switch
                // to MainActivity starts.
                info3.setVisibility(View.INVISIBLE);
                info4.setVisibility(View.INVISIBLE);
                ContinueArrow2.setVisibility(View.INVISIBLE);
                PreAnnon.setVisibility(View.VISIBLE);

                // Finishing before MainActivity starts keeps this step off the back stack.
                IntroActivity2.this.finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);



            }
        });

    }

    /**
     * Back only shows a message; this step is left through the continue button.
     */
    @Override
    public void onBackPressed() {

        Snackbar.make(constraintLayout, R.string.NotTheBack, Snackbar.LENGTH_LONG).show();
    }
}
