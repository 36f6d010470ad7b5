/*
 * Lists the boards whose ids arrive in the BoardIds intent extra, reading the user's coordinates
 * from the same intent and showing a banner ad. onCreate wires the header buttons and then starts
 * GetTheSavedBoards, which registers a live listener on SocialSquare/Boards. Each snapshot
 * rebuilds mList from the matching boards, sorts it in reverse natural order, and installs a new
 * adapter. onDestroy removes that listener and detaches the adapter. showPopupMenu is a static
 * helper that other activities call with their own anchor view.
 */
package com.solritec.www.avaz.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.adapter.AdapterRecyclerView;
import com.solritec.www.avaz.models.GetTheBoard;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class SavedAnnonPage extends AppCompatActivity {
    private TextView konusmalarid;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdat1,mdat2,mdat3;
    private DatabaseReference mref1,mref2,mref3;
    private ImageView PopUpMenu,AppLogo,CreateNewAnnon;
    private RecyclerView recyclerViewSavedPart;
    private ArrayList<GetTheBoard> mList;
    AdapterRecyclerView adapterRecyclerView;
    private ArrayList<String> BoardIds= new ArrayList<>();
    private ProgressBar progressBar;
    private AdView BannerSaved;
    private TextView WarningTextAnoon;
    private String LanguageChoosen;
    private Double LatitudeUser,LongitudeUser;
    /**
     * Kept so onDestroy can unregister the exact listener added in GetTheSavedBoards.
     */
    private ValueEventListener boardsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_annon_page);
        getSharedPreferences("NotificationsDb",MODE_PRIVATE);
        konusmalarid=findViewById(R.id.panokonusmalar);
        PopUpMenu=findViewById(R.id.PopUpMenu7);
        AppLogo=findViewById(R.id.AppLogo7);
        AppLogo.setImageDrawable(getResources().getDrawable(R.drawable.blueikon));
        CreateNewAnnon=findViewById(R.id.CreateNewAnnon7);
        recyclerViewSavedPart=findViewById(R.id.RecyclerSavedAnnon);
        progressBar=findViewById(R.id.progressBarSaved);
        WarningTextAnoon=findViewById(R.id.WarningTextSaved);
        mAuth=FirebaseAuth.getInstance();
        // The spinner stays up until the first snapshot or a cancellation hides it.
        progressBar.setVisibility(View.VISIBLE);
        Intent intent= getIntent();

        // When the coordinate extras are missing, both default to 100.
        LatitudeUser=intent.getDoubleExtra("UserLatitude",100);
        LongitudeUser=intent.getDoubleExtra("UserLongitude",100);
        // If the extra is missing, BoardIds is null and the contains call in onDataChange throws.
        BoardIds= intent.getStringArrayListExtra("BoardIds");
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        BannerSaved= findViewById(R.id.bannerSaved);
        AdRequest BannerAdRequest= new AdRequest.Builder().build();
        BannerSaved.loadAd(BannerAdRequest);
        BannerSaved.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
        mdat2 = FirebaseDatabase.getInstance();
        // Points at this user's joinBoards list. The board filter below uses the BoardIds extra
        // instead.
        mref2=mdat2.getReference("SocialSquare").child("Users").child(mAuth.getUid()).child("joinBoards");
        mdat3= FirebaseDatabase.getInstance();
        mref3=mdat3.getReference();
        mdat1=FirebaseDatabase.getInstance();
        // All boards live under SocialSquare/Boards, and the listener below reads that whole node.
        mref1=mdat1.getReference("SocialSquare").child("Boards");
        PopUpMenu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupMenu(SavedAnnonPage.this,PopUpMenu);
        }
    });
        AppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });


        CreateNewAnnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), CreateNewBoardActivity.class);
                startActivity(i);
            }
        });
        // Fixed size tells the RecyclerView that item changes do not resize the list view itself.
        recyclerViewSavedPart.setHasFixedSize(true);
        recyclerViewSavedPart.setLayoutManager(new LinearLayoutManager(this));
        mList= new ArrayList<>();
        // The task only registers the database listener, so it finishes almost at once and the
        // data arrives later through the callbacks.
        GetTheSavedBoards getTheBoards= new GetTheSavedBoards();
        getTheBoards.execute();



    }

    /**
     * The header's popup menu, shared with MainActivity: the profile or the language settings.
     */
    static void showPopupMenu(final AppCompatActivity activity,View anchor){
        PopupMenu pop= new PopupMenu(activity,anchor);
        pop.getMenuInflater().inflate(R.menu.popup,pop.getMenu());
        // The listener is attached after show(), which still works because no item can be clicked
        // before this method returns.
        pop.show();
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning true marks the click as handled. Unknown items return false so the
                // default handling can run.
                switch(menuItem.getItemId()){
                    case R.id.action_profil:
                        Intent j=new Intent(activity.getApplicationContext(),ProfileActivity.class);
                        activity.startActivity(j);
                        return true;
                    case R.id.action_settings:
                        Intent prefs=new Intent(activity.getApplicationContext(),LanguageSettingsInterface.class);
                        activity.startActivity(prefs);
                        return true;
                    default:
                        return false;
                }

            }
        });
    }

    /**
     * doInBackground only adds a listener and returns. Firebase delivers its callbacks on the main
     * thread, so the view updates inside them run there.
     */
    public  class GetTheSavedBoards extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // addValueEventListener stays registered until onDestroy, so the list is rebuilt on
            // every change anywhere under Boards. Each rebuild downloads all boards and filters
            // them on the client.
            boardsListener = mref1.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first keeps boards from being duplicated when the listener fires
                    // again after a change.
                    mList.clear();
                    progressBar.setVisibility(View.GONE);
                    konusmalarid.setVisibility(View.VISIBLE);

                    for(DataSnapshot dataSnapshot1: dataSnapshot.getChildren()){
                        GetTheBoard saveBoard;
                        // Maps each board child onto GetTheBoard by its field names. The id match
                        // below reads getBoardId from the result.
                        saveBoard=dataSnapshot1.getValue(GetTheBoard.class);

                        // Keeps only the boards listed in BoardIds, e.g. ids [a, c] out of boards
                        // a, b, c leave two entries.
                        if(BoardIds.contains(saveBoard.getBoardId())){

                            mList.add(saveBoard);
                        }


                    }
                    // An empty result shows the BoardWarning text in place of the list.
                    if(mList.size()==0){
                        WarningTextAnoon.setText(R.string.BoardWarning);
                        WarningTextAnoon.setVisibility(View.VISIBLE);
                    }else{
                        WarningTextAnoon.setVisibility(View.GONE);
                    }
                    // Relies on GetTheBoard's natural ordering, reversed, so the largest element
                    // comes first.
                    Collections.sort(mList, Collections.reverseOrder());

                    // A new adapter is built on every snapshot, which replaces the old one and its
                    // views.
                    adapterRecyclerView =new AdapterRecyclerView(SavedAnnonPage.this,mList);

                    recyclerViewSavedPart.setAdapter(adapterRecyclerView);
                    adapterRecyclerView.notifyDataSetChanged();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read, such as one denied by database rules, hides the spinner
                    // and asks the user to try again.
                    progressBar.setVisibility(View.GONE);
                    WarningTextAnoon.setText(R.string.TryAgain);
                    WarningTextAnoon.setVisibility(View.VISIBLE);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null if the task has not run yet, and in that case there is nothing to
        // remove.
        if (boardsListener != null) mref1.removeEventListener(boardsListener);
        recyclerViewSavedPart.setAdapter(null); // lets the cards stop their timers and listeners
    }

    // Haversine distance between two lat/lon points, in km
    public Double getDistanceFromLatLonInKm(Double userLatitude, Double userLongitude, Double boardLatitude, Double boardLongitude) {
        // Mean Earth radius in kilometres, so the result comes out in km.
        Double R = 6371.0;
        Double deltaLatRadians= (boardLatitude-userLatitude)*(Math.PI/180.0);
        Double deltaLonRadians= (boardLongitude-userLongitude)*(Math.PI/180.0);
        Double userLatRadians= userLatitude*(Math.PI/180.0);
        Double boardLatRadians= boardLatitude*(Math.PI/180.0);
        // The expression equals sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), and asin of its
        // square root gives half the central angle. For points 1° of latitude apart this is 0.5° ≈
        // 0.0087266 rad, and 2 × 6371 × 0.0087266 ≈ 111.19 km. Identical points give 0.
        Double ResultDistance=(Math.asin(Math.sqrt(0.5-Math.cos(deltaLatRadians)/2.0+Math.cos(userLatRadians)*Math.cos(boardLatRadians)*(1.0-Math.cos(deltaLonRadians))/2.0)));
        return 2*R*ResultDistance;

    }



}
