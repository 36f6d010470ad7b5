/*
 * Lets a signed-in user write a short text and publish it as a new board record under
 * SocialSquare/Boards in Firebase, tagged with the user's last known coordinates. onCreate binds
 * the views, starts a location lookup and sets up input checks. A tap on the create image checks
 * the text length and a locally stored board count, then runs CreateAnnon, which writes the board,
 * links it to the user's node and returns to MainActivity. The location code fills LatitudeUser
 * and LongitudeUser, which the board write reads, so a board created before any fix arrives
 * carries 0.0 for both.
 */
package com.solritec.www.avaz.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.solritec.www.avaz.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CreateNewBoardActivity extends AppCompatActivity {

    //UI

    private EditText NewAnnonTextBox;
    private ImageView CreateImage;
    private ConstraintLayout constraintLayout;
    private TextView RealText;
    private TextView EnterTheBoardText;
    private ImageView backButton;
    private ImageView AppLogo;

    //Firebase

    private DatabaseReference mref;
    private FirebaseDatabase mdat;
    /**
     * Node SocialSquare/Users/<uid>, fixed in onCreate from the user signed in at that moment; the
     * board links and the user's coordinates are all written under it.
     */
    private DatabaseReference mrefUser;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdatUser;
    private DatabaseReference mrefUser1;
    private FirebaseDatabase mdatUser1;


    //shared
    private SharedPreferences pushTokenPreferences;
    SharedPreferences userPreferences;
    SharedPreferences BoardTimes;


    //Location
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed to requestPermissions and compared again in onRequestPermissionsResult;
     * both places must use this same field.
     */
    private int PERMISSION_ID = 44;
    /**
     * Read by CreateAnnon when the board map is built, so a board stores whatever coordinates are
     * known at that moment; they stay 0.0 until a location result arrives.
     */
    private Double LatitudeUser = 0.0;
    private Double LongitudeUser = 0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_the_new_annon);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The lookup completes asynchronously, so the coordinate fields are set some time after
        // onCreate returns, not before the views are bound.
        getLastLocation();


        SharedPreferences sharedPreferences = getSharedPreferences("NotificationsDb", MODE_PRIVATE);


        userPreferences = getSharedPreferences("UserPreferences", MODE_PRIVATE);

        //Variable syntaxes
        NewAnnonTextBox = findViewById(R.id.NewAnnonMessage);
        CreateImage = findViewById(R.id.CreateTheNewAnnon);
        constraintLayout = findViewById(R.id.cons5);
        RealText = findViewById(R.id.RealText);
        EnterTheBoardText = findViewById(R.id.textView3);
        backButton = findViewById(R.id.back_button);
        AppLogo = findViewById(R.id.AppLogo5);


        mdat = FirebaseDatabase.getInstance();
        mref = mdat.getReference("SocialSquare").child("Boards");

        mAuth = FirebaseAuth.getInstance();
        mdatUser = FirebaseDatabase.getInstance();
        mrefUser = mdatUser.getReference("SocialSquare").child("Users").child(mAuth.getUid());

        mdatUser1 = FirebaseDatabase.getInstance();
        mrefUser1 = mdatUser.getReference("SocialSquare").child("BoardMessages");

        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                HideKeyboard(constraintLayout);

            }
        });

        NewAnnonTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length counts every character, spaces and newlines included; 100 characters
                // keeps the counter white, 101 turns it to the warning colour.
                int CommentLength = NewAnnonTextBox.getText().toString().length();


                // White is set again on every change so the counter goes back to normal once the
                // text is cut back to 100 characters or fewer.
                RealText.setTextColor(getResources().getColor(R.color.colorWhite));
                RealText.setText(String.valueOf(CommentLength));

                if (CommentLength > 100) {

                    RealText.setTextColor(getResources().getColor(R.color.WarningText));
                    RealText.setText(String.valueOf(CommentLength));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        AppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen is not finished here, unlike the path taken after a board is
                // created.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });


        CreateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                HideKeyboard(constraintLayout);


                // Three outcomes: empty text, more than 100 characters, or a valid text that must
                // still pass the board limit; exactly 100 characters is accepted.
                if (NewAnnonTextBox.getText().toString().equals("") || NewAnnonTextBox.length() < 1) {

                    Snackbar.make(constraintLayout, R.string.FillTheComment, Snackbar.LENGTH_LONG).show();
                } else if (NewAnnonTextBox.length() > 100) {

                    Snackbar.make(constraintLayout, R.string.MaxCommentLines, Snackbar.LENGTH_LONG).show();
                } else {

                    // The limit counter lives in local preferences, so it is per install, not per
                    // account; a missing key reads as 0 and passes.
                    BoardTimes = getSharedPreferences("BoardLimit", MODE_PRIVATE);
                    int BoardNumber = BoardTimes.getInt("BoardNumberEx", 0);

                    // A stored count of 3 or more blocks creation; for example, 3 shows the limit
                    // toast and leaves the button enabled for another try.
                    if (BoardNumber >= 3) {

                        Toast.makeText(CreateNewBoardActivity.this, R.string.MaxBoardNumbers, Toast.LENGTH_LONG).show();
                    } else {

                        CreateImage.setEnabled(false); // one board per tap
                        new CreateAnnon().execute();

                    }
                }


            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds v; any view in that window works, which is
     * why the root layout is passed.
     */
    public void HideKeyboard(View v) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Runs the board writes off the main thread; the text is read and the next screen started on
     * the main thread. The Firebase setValue calls are asynchronous and queued, so this returns
     * before the server confirms anything.
     */
    public class CreateAnnon extends AsyncTask<Void, Void, Void> {
        /**
         * Lowercased before it is stored, so "Hello World" is saved as "hello world".
         */
        private String boardText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            boardText = NewAnnonTextBox.getText().toString().toLowerCase();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs once doInBackground returns, which is before Firebase confirms the writes;
            // finishAffinity closes this screen and those below it in the task, so back does not
            // lead to the form again.
            Intent intent = new Intent(CreateNewBoardActivity.this, MainActivity.class);
            startActivity(intent);
            finishAffinity();
        }

        @Override
        protected Void doInBackground(Void... values) {

            // Unique id for the new board
            String boardId = UUID.randomUUID().toString();

            // Both links use the id prefixed with "Board" as the key, once directly under the user
            // and once under joinBoards; the value is the bare id.
            mrefUser.child("Board" + boardId).setValue(boardId);
            mrefUser.child("joinBoards").child("Board" + boardId).setValue(boardId);

            // Falls back to the literal string "null" when no name was saved, and the board is
            // still written with that text as userName.
            String BoardOwnerName = userPreferences.getString("UserRealName", "null");


            Map<String, Object> map = new HashMap<String, Object>();

            // ServerValue.TIMESTAMP is a placeholder the server replaces with its own time in
            // milliseconds, so boardDate and createdDate do not depend on the device clock.
            map.put("boardDate", ServerValue.TIMESTAMP);
            map.put("boardId", boardId);
            map.put("boardLiveUser", 0);
            map.put("boardOwnerId", mAuth.getUid());
            map.put("boardText", boardText);
            map.put("boardLatitude", LatitudeUser);
            map.put("boardLongitude", LongitudeUser);
            map.put("boardDateComparator", 123456789);
            map.put("userName", BoardOwnerName);
            map.put("FinishedDate", 123456789);
            map.put("createdDate", ServerValue.TIMESTAMP);


            // The creator's push token becomes a key under PushTokensReceivers with the uid as its
            // value; with no saved token the key is the default "nopush".
            pushTokenPreferences = getSharedPreferences("PushToken", MODE_PRIVATE);
            String pushToken = pushTokenPreferences.getString("PushToken", "nopush");

            // The full map goes first and the receivers child after it, because setValue on the
            // board node replaces all its children; in the reverse order PushTokensReceivers would
            // be wiped.
            mref.child(boardId).setValue(map);
            mref.child(boardId).child("PushTokensReceivers").child(pushToken).setValue(mAuth.getUid());

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    /**
     * Three paths: without permission it asks and waits for onRequestPermissionsResult; with
     * permission but no provider on it opens the location settings; otherwise it reads the cached
     * fix and falls back to one fresh update.
     */
    private void getLastLocation() {

        if (checkPermissions()) {

            if (isLocationEnabled()) {

                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {

                        // A failed task is treated like an empty result, so both end in
                        // requestNewLocationData.
                        Location location = task.isSuccessful() ? task.getResult() : null;

                        if (location == null) {
                            // A null last location is normal after a reboot or with no recent fix,
                            // and the lookup may fail. Then a single fresh update is requested.
                            requestNewLocationData();

                        } else {

                            // Kept in the fields for the board write and also stored on the user's
                            // node, replacing any earlier coordinates there.
                            LatitudeUser = location.getLatitude();
                            LongitudeUser = location.getLongitude();

                            mrefUser.child("userLatitude").setValue(location.getLatitude());
                            mrefUser.child("userLongitude").setValue(location.getLongitude());


                        }
                    }
                });
            } else {

                Toast.makeText(this, R.string.TurnLocation, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        } else {

            requestPermissions();

        }
    }

    private void requestNewLocationData() {

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        // One high-accuracy update with no interval is enough here. The request ends after it, or
        // in onDestroy if the screen closes first.
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Every caller runs on the main thread, so Looper.myLooper() is the main looper and the
        // callback updates the fields on that thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,mLocationCallback, Looper.myLooper());
    }

    /**
     * Receives the single fresh fix and does the same field and database updates as the cached-fix
     * path in getLastLocation.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {



            Location mLastLocation = locationResult.getLastLocation();

            LatitudeUser = mLastLocation.getLatitude();
            LongitudeUser = mLastLocation.getLongitude();

            mrefUser.child("userLatitude").setValue(mLastLocation.getLatitude());
            mrefUser.child("userLongitude").setValue(mLastLocation.getLongitude());

        }
    };

    private boolean checkPermissions() {

        // Either is enough: with only coarse (approximate) location the fix is approximate.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            return true;

        }

        return false;
    }

    /**
     * Both permissions are asked in one dialog; the answer comes back to
     * onRequestPermissionsResult tagged with PERMISSION_ID.
     */
    private void requestPermissions() {

        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                PERMISSION_ID
        );
    }

    /**
     * Only the GPS and network providers are checked; location counts as enabled if either one is
     * on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ID) {
            // Only the first result is checked, which is the coarse permission in the request
            // order. getLastLocation then re-checks the permissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getLastLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (checkPermissions() && isLocationEnabled()) {
            // Refreshes the position each time the screen returns, for example after the settings
            // screen or a permission grant. With location still off, getLastLocation has already
            // sent the user to the settings once, and they are not sent there again.
            getLastLocation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending single-update request so the callback cannot write to the user's node
        // after the screen is gone.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }


}
