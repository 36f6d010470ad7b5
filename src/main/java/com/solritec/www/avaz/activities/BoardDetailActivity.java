/*
 * Shows one board's detail screen: the owner's name and photo, the board text, a live comment
 * list, a bar for the board's remaining life and a box for posting a comment. onCreate takes the
 * board id, owner id and creation time from the launching intent, then attaches Firebase Realtime
 * Database listeners under SocialSquare to Users, Boards, BoardMessages and Time2. It also
 * attaches a root listener that leaves the screen once the board is gone. Posting reads the
 * current user's profile once, then writes the comment and a push-token entry. When the countdown
 * ends, the board and its messages are deleted. Listener handles are kept in fields so the
 * lifecycle methods can detach or reattach them.
 */
package com.solritec.www.avaz.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.adapter.MyAdapter;
import com.solritec.www.avaz.models.GetTheComments;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BoardDetailActivity extends AppCompatActivity {

private RecyclerView recyclerViewComments;
private ProgressBar progressBar,boardTimeBar;
/**
 * Rebuilt from scratch on every change under this board's messages; the adapter is handed this
 * same list.
 */
private ArrayList<GetTheComments> CommentList;
private GetTheComments getTheComments;

SharedPreferences pushTokenPreferences;
/**
 * Maps a comment id to itself for each comment the user chose to hide; GetComments filters on it.
 */
private SharedPreferences hiddenComments;
private String UserId,UserCommentName,UserCommentImage,BoardId;
/**
 * Board creation time in milliseconds from the "BoardDate" extra, or 0 when the extra is absent;
 * the countdown measures elapsed time against it.
 */
private Long BoardDateComment;

private FirebaseDatabase mdat,mdat2,mdat3,mdat4;
private DatabaseReference mref,mref2,mref3,mref4;
private FirebaseDatabase mdattime;
private DatabaseReference mreftime;
private FirebaseAuth mAuth;


private TextView UserName,LockedText,MaxRange,RealText2;

private ImageView UserPhoto,SendComment,CreateNewAnnon,backButton,AppLogo;
private EditText CommentMessage;
private MyAdapter myAdapter;
private ConstraintLayout constraintLayout;
private AdView BannerComments;
private LocationManager locationManager;
private String KonumSaglayici = LocationManager.GPS_PROVIDER;
private Double LatitudeUser = 0.0,LongitudeUser = 0.0;
private TextView MainMinute,MainSeconds;
private int izinKontrol;
DatabaseReference rootRef;
ValueEventListener valueEventListener;
/**
 * Kept so onDestroy can detach exactly the listeners this screen added.
 */
private ValueEventListener lockedListener,userListener,commentsListener,timeListener;
/**
 * Held so a new server time can cancel the running timer before starting another.
 */
private CountDownTimer boardTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_comment_to_annon);

        // Read when posting, to register this device's token as a receiver for the board.
        pushTokenPreferences=this.getSharedPreferences("PushToken", Context.MODE_PRIVATE);
        hiddenComments = this.getSharedPreferences("HideComments", Context.MODE_PRIVATE);

        progressBar=findViewById(R.id.progressBarLoadTheComment);
        LockedText=findViewById(R.id.LockedMessage);
        UserName=findViewById(R.id.UserNameInner);
        MaxRange=findViewById(R.id.MaxRange);
        UserPhoto=findViewById(R.id.UserPhotoInner);
        boardTimeBar=findViewById(R.id.progresBarComment);
        // Turned half a circle, so the shrinking progress empties from the opposite end.
        boardTimeBar.setRotation(180);
        RealText2=findViewById(R.id.RealText2);
        CommentMessage=findViewById(R.id.CommentMessage);
        SendComment=findViewById(R.id.SendTheComment);
        constraintLayout=findViewById(R.id.constra1);
        recyclerViewComments=findViewById(R.id.Rv1);
        AppLogo=findViewById(R.id.AppLogo2_1);
        CreateNewAnnon=findViewById(R.id.CreateTheNewAnnon2);
        backButton=findViewById(R.id.back_button);


        mAuth = FirebaseAuth.getInstance();
        Intent intent=getIntent();
        // BoardId must be present here: every database path below and every listener keys on it.
        BoardId=intent.getStringExtra("BoardId");
        UserId = intent.getStringExtra("BoardOwnerId");
        BoardDateComment= intent.getLongExtra("BoardDate",0);


        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        BannerComments=findViewById(R.id.bannerComments);
        AdRequest adRequest=new AdRequest.Builder().build();
        BannerComments.loadAd(adRequest);

        BannerComments.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });








        mdat=FirebaseDatabase.getInstance();
        mref=mdat.getReference("SocialSquare").child("Boards");

        mdat2=FirebaseDatabase.getInstance();
        mref2=mdat2.getReference("SocialSquare").child("BoardMessages");

        mdat3=FirebaseDatabase.getInstance();
        mref3=mdat3.getReference("SocialSquare").child("Users");

        mdat4=FirebaseDatabase.getInstance();
        // Narrower than mref2: only this board's messages, so comment updates don't pull other
        // boards.
        mref4=mdat4.getReference("SocialSquare").child("BoardMessages").child(BoardId);

        System.out.println("BoardId"+BoardId);
        progressBar.setVisibility(View.VISIBLE);

        // Each call below attaches a listener that keeps firing on every later change, not just
        // once.
        GetTheUser();
        GetTheLockedValue();
        new CountDown().execute();
        new GetComments().execute();
        boardControl();
        CommentMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters, not lines; the counter stays hidden up to 90 characters.
                int len = CommentMessage.getText().toString().length();

                if(len>90){
                    MaxRange.setVisibility(View.VISIBLE);
                    RealText2.setVisibility(View.VISIBLE);
                    // From 91 to 100 characters the count shows in white; at 101 or more it turns
                    // to the warning colour, matching the send limit.
                    if(len>100)
                        RealText2.setTextColor(getResources().getColor(R.color.WarningText));
                    else
                        RealText2.setTextColor(getResources().getColor(R.color.colorWhite));
                    RealText2.setText(String.valueOf(len));
                }else{
                    MaxRange.setVisibility(View.GONE);
                    RealText2.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });





        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HideKeyboard(constraintLayout);
            }
        });

        CreateNewAnnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),CreateNewBoardActivity.class);
                startActivity(intent);
            }
        });

        AppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("timeTime","0---"+ System.currentTimeMillis());

                HideKeyboard(constraintLayout);
                // Checks run in order: empty text, then over 100 characters, then text made only
                // of whitespace, such as "   ", which counts as empty.
                if(CommentMessage.getText().toString().length()==0){
                    Snackbar snackbar=Snackbar.make(constraintLayout,R.string.FillTheComment,Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                else if(CommentMessage.length()>100){
                    Snackbar snackbar=Snackbar.make(constraintLayout,R.string.MaxCommentLines,Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                else if(CommentMessage.getText().toString().length()>0 && CommentMessage.getText().toString().trim().length()==0){
                    Snackbar snackbar=Snackbar.make(constraintLayout,R.string.FillTheComment,Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else{
                    // Re-enabled in controlComments after the write is issued, or in its
                    // onCancelled when the read fails.
                    SendComment.setEnabled(false); //Spam engellemek için yorum yazılana kadar kapalı.
                    controlComments();
                    Log.i("timeTime","1---"+ System.currentTimeMillis());

                }
            }
        });




    }




    private void boardControl(){

        // The listener watches the whole SocialSquare node, so any change anywhere under it reruns
        // the check.
        rootRef = FirebaseDatabase.getInstance().getReference("SocialSquare");

        valueEventListener = new ValueEventListener() {


            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Nothing is done while the board exists; once it has been removed (for example by
                // the countdown's onFinish), the user is told and sent to MainActivity.
                if(snapshot.child("Boards").hasChild(BoardId)){
                }
                else{
                    Toast.makeText(BoardDetailActivity.this,getString(R.string.BoardRemoved),Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        // Detached in onStop and reattached in onRestart, so rootRef and valueEventListener must
        // be set before the activity first stops.
        rootRef.addValueEventListener(valueEventListener);

    }

    public void GetTheLockedValue(){

        lockedListener = mref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Receives every board under Boards and keeps only the one whose key matches
                // BoardId; boardText is read without a null check, so a matching board needs that
                // field.
                for(DataSnapshot ds: dataSnapshot.getChildren()){

                    if(ds.getKey().equals(BoardId)){

                        LockedText.setText(ds.child("boardText").getValue().toString());

                    }



                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    public void GetTheUser(){


        // Same scan as the board text, over all users; name and photo are each set only when the
        // field exists, so a missing one leaves the view as it was.
        userListener = mref3.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot ds: dataSnapshot.getChildren()){

                    if(ds.getKey().equals(UserId)){

                        if(ds.child("userName").getValue()!=null)
                        UserName.setText(ds.child("userName").getValue().toString());
                        if(ds.child("imageUrl").getValue()!=null)
                        Picasso.get().load( ds.child("imageUrl").getValue().toString()).into(UserPhoto);

                    }



                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    /**
     * Uses the given view's window token, so any view attached to this window works.
     */
    public void HideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Hide:
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    private void controlComments() {

        // Random id used both as the comment's key under the board and as its stored commentId;
        // hiding a comment later relies on the two matching.
        final String SpesificCommentId=UUID.randomUUID().toString();

        // Records the board under the current user's joinBoards before the comment itself is
        // written.
        mref3.child(mAuth.getUid()).child("joinBoards").child(BoardId).setValue(BoardId);

        // Reads the user's record a single time so the comment carries the name and photo current
        // at posting time.
        mref3.child(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot ds) {


                    if(ds.getKey().equals(mAuth.getUid())){

                        // When a field is missing, the value left from an earlier post, or null,
                        // is written instead.
                        if(ds.child("userName").getValue()!=null)
                            UserCommentName=ds.child("userName").getValue().toString();
                        if(ds.child("imageUrl").getValue()!=null)
                            UserCommentImage=ds.child("imageUrl").getValue().toString();




                        Log.i("timeTime","2---"+ System.currentTimeMillis());


                        Map<String, Object> map = new HashMap<>();


                            map.put("commentUserId", mAuth.getUid());
                            map.put("userOwnerId", UserId);
                            map.put("boardId", BoardId);
                            map.put("commentUserMessage", CommentMessage.getText().toString().toLowerCase());
                            map.put("commentUserName", UserCommentName);
                            map.put("commentUserImage", UserCommentImage);
                            // Filled in by the database server, so ordering doesn't depend on the
                            // device clock.
                            map.put("commentDate", ServerValue.TIMESTAMP);
                            map.put("commentDateComparator", 123456789);
                            map.put("commentId", SpesificCommentId);



                            CommentMessage.setText("");
                                // Falls back to "nopush" when no token was stored, so the receiver
                                // entry is still written under that key.
                                String push_token=pushTokenPreferences.getString("PushToken","nopush");
                                // Stores the board owner's id under this device's token, marking
                                // the device as a receiver for this board.
                                mref.child(BoardId).child("PushTokensReceivers").child(push_token).setValue(UserId);

                                // Written under BoardMessages, the node mref4 listens on, so the
                                // new comment reaches the list through GetComments' listener.
                                mref2.child(BoardId).child(SpesificCommentId).setValue(map);
                                SendComment.setEnabled(true);


                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    SendComment.setEnabled(true);
                    Snackbar.make(constraintLayout,R.string.TryAgain,Snackbar.LENGTH_LONG).show();
                }
            });

    }



    /**
     * Only attaches the comments listener; the list is filled later inside the listener's
     * callbacks, not when doInBackground returns.
     */
    public class GetComments extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are set up here, on the main thread; doInBackground runs on another one.
            recyclerViewComments.setHasFixedSize(true);
            recyclerViewComments.setItemViewCacheSize(50);

            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(BoardDetailActivity.this);
            recyclerViewComments.setLayoutManager(linearLayoutManager);

            // Combined with the reverse-order sort below, the list shows in the order
            // GetTheComments' own comparison gives, starting from the top.
            linearLayoutManager.setReverseLayout(true); //Layout i Tersine cevırıp DA bütün listeyi cekiyorum
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);



        }
        @Override
        protected Void doInBackground(Void... voids) {

            CommentList=new ArrayList<>();

            commentsListener = mref4.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {


                    Log.i("timeTime","3---"+ System.currentTimeMillis());


                    // Cleared first because each event delivers the board's full set of comments,
                    // not just the new ones.
                    CommentList.clear();


                        for (DataSnapshot dataSnapshot2: ds.getChildren()){

                            // Each child must map to GetTheComments with a non-null commentId,
                            // which the filter below dereferences.
                            getTheComments=dataSnapshot2.getValue(GetTheComments.class);

                           // Gizlenen yorumlar listeye eklenmez
                           if(!getTheComments.getCommentId().equals(hiddenComments.getString(getTheComments.getCommentId()," "))) {


                            CommentList.add(getTheComments);

                           }
                        }



                       Collections.sort(CommentList, Collections.<GetTheComments>reverseOrder()); //Sıralamayı Tersine creviriyoruz ki yukarıdan asagı dogru comment pıktırsın
                       // A new adapter is made on every change, which resets the RecyclerView to
                       // the fresh list.
                       myAdapter = new MyAdapter(BoardDetailActivity.this,CommentList);
                       recyclerViewComments.setAdapter(myAdapter);
                       // Hidden after the first delivery; later deliveries leave it hidden.
                       progressBar.setVisibility(View.GONE);
                       // Keeps this board's messages cached and synced locally while the app runs.
                       mref4.keepSynced(true);


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });



            return null;
        }


    }




    /**
     * Asks the server for its current time, then derives the board's remaining life from it rather
     * than from the device clock.
     */
    public class CountDown extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);



        }
        @Override
        protected Void doInBackground(Void... voids) {

            mdattime=FirebaseDatabase.getInstance();
            mreftime=mdattime.getReference("SocialSquare").child("Time2");

            Map<String, Object> timeData = new HashMap<>();
            timeData.put("boardDate", ServerValue.TIMESTAMP);
            timeData.put("boardId", BoardId);

            // Overwrites this board's Time2 entry with the server's timestamp; the listener below
            // reads it back.
            mreftime.child(BoardId).setValue(timeData);

            // Listens on all of Time2, so any board's entry change reruns the loop, but only this
            // board's entry restarts the timer.
            timeListener = mreftime.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {

                    for (DataSnapshot dataSnapshot: ds.getChildren()){
                        if (dataSnapshot.getKey().equals(BoardId)) {
                            Long serverTime = Long.parseLong(dataSnapshot.child("boardDate").getValue().toString());

                            // Board lifetime of 5,400,000 ms, which is 90 minutes.
                            Long boardLifetime = 5400000L;

                            // Example: a board created 1,800,000 ms (30 min) before serverTime has
                            // 3,600,000 ms left. A board older than 90 minutes gets zero or less,
                            // and CountDownTimer then runs onFinish right away.
                            Long timeLeft = boardLifetime - (serverTime - BoardDateComment);

                            // Stops the earlier timer so that two timers never tick or finish for
                            // the same board.
                            if (boardTimer != null) boardTimer.cancel();
                            boardTimer = new CountDownTimer(timeLeft, 1000) {

                                public void onTick(long millisUntilFinished) {
                                      // Kalan süreyi 0-100 arası ilerlemeye çeviriyoruz
                                      int percentLeft = (int) (millisUntilFinished/54000);

                                      boardTimeBar.setProgress(percentLeft);
                                    }


                                public void onFinish() {
                                    // Deletes the board and its messages; the root listener in
                                    // boardControl then sees the board gone as well.
                                    mref.child(BoardId).removeValue();
                                    mref2.child(BoardId).removeValue(); //Yorumları silecezzz

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                }
                            }.start();


                        }




                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            return null;
        }


    }
    @Override
    protected void onStop() {
        super.onStop();

        // Only the root listener is detached here; the others stay attached until onDestroy.
        rootRef.removeEventListener(valueEventListener);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Watches the board again after onStop: a board removed meanwhile is reported now.
        rootRef.addValueEventListener(valueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No null checks needed for these two, since onCreate always assigns them; the next two
        // are set inside background tasks and may still be null.
        mref.removeEventListener(lockedListener);
        mref3.removeEventListener(userListener);
        if (commentsListener != null) mref4.removeEventListener(commentsListener);
        if (timeListener != null) mreftime.removeEventListener(timeListener);
        // Cancelled so onFinish can't delete the board or open MainActivity after this screen is
        // gone.
        if (boardTimer != null) boardTimer.cancel();
    }

}
