/*
 * Signs a user in with a Google account, then with Firebase, and sends them to the next screen. A
 * click checks connectivity and launches the Google sign-in intent. onActivityResult turns the
 * returned account into a Firebase credential. After a successful Firebase sign-in,
 * checkBlockedState reads BlockedUsers/<uid> and either signs both clients out or calls
 * openNextScreen, which chooses the next activity by whether Users/<uid>/userName exists. Each
 * step starts the next one from an asynchronous callback, so the order is fixed. The progress bar
 * is shown when the Firebase sign-in starts and is hidden again on the failure and blocked paths.
 */
package com.solritec.www.avaz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.models.BlockedUsers;
import com.solritec.www.avaz.utils.NetworkDetector;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Launcher screen: Google sign-in, then FirebaseAuth with the account's credential. A blocked
 * account is signed out again; a user with a name goes to MainActivity, any other to
 * ChooseProfileNameAndImage.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Ties onActivityResult back to the Google sign-in launch; results for any other request code
     * are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private ConstraintLayout constraintLayout;
    private Button SignInButton;
    private ProgressBar progressBar;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdat;
    private DatabaseReference mref;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        constraintLayout = findViewById(R.id.consLogin);
        SignInButton = findViewById(R.id.GoogleSignInButton);
        progressBar = findViewById(R.id.progressBarLogin);

        mAuth = FirebaseAuth.getInstance();
        mdat = FirebaseDatabase.getInstance();
        // Kept at the SocialSquare root so that both BlockedUsers and Users can be reached from
        // it.
        mref = mdat.getReference("SocialSquare");

        // requestIdToken asks Google for an ID token for this web client ID;
        // firebaseAuthWithGoogle needs that token to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the sign-in intent is never launched and only the snackbar
                // appears.
                if (!new NetworkDetector(LoginActivity.this).isConnected()) {
                    Snackbar.make(constraintLayout, R.string.NoConnection, Snackbar.LENGTH_LONG).show();
                } else {
                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult(ApiException.class) rethrows a failed or cancelled Google sign-in as that
            // checked exception, so both cases end in the catch.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Snackbar.make(constraintLayout, R.string.SignInFailed, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        progressBar.setVisibility(View.VISIBLE);
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Firebase sign-in has succeeded at this point, so mAuth.getUid() has a user
                    // to return for the lookups that follow.
                    checkBlockedState();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Snackbar.make(constraintLayout, R.string.SignInFailed, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The complaint flow of both adapters writes BlockedUsers/<uid>; a blocked account may not
     * sign in.
     */
    private void checkBlockedState() {
        mref.child("BlockedUsers").child(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing BlockedUsers node maps to null and is treated the same as an account
                // that is not blocked.
                BlockedUsers blockedUser = dataSnapshot.getValue(BlockedUsers.class);
                if (blockedUser != null && blockedUser.isBlockedState()) {
                    // Both clients are signed out, so the next attempt goes through Google sign-in
                    // again instead of reusing the account.
                    mAuth.signOut();
                    mGoogleSignInClient.signOut();
                    progressBar.setVisibility(View.GONE);
                    Snackbar.make(constraintLayout, R.string.BlockedAccount, Snackbar.LENGTH_LONG).show();
                } else {
                    openNextScreen();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void openNextScreen() {
        mref.child("Users").child(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intent intent;
                // A stored userName marks a finished profile. Any user without one is sent to
                // profile setup with UserType "GoogleUser".
                if (dataSnapshot.child("userName").getValue() != null) {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ChooseProfileNameAndImage.class);
                    intent.putExtra("UserType", "GoogleUser");
                }
                // Finishing before starting the next screen takes the login screen off the back
                // stack, so Back does not return to it.
                finish();
                startActivity(intent);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
