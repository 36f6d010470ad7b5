/*
 * Shows the live list of boards, plus buttons for the menu, for creating a board and for opening
 * joined boards. A persistent listener on Boards rebuilds the whole list on every change. It skips
 * boards whose id is a key in HideBoards, stores the count of the user's own visible boards in
 * BoardLimit, sorts the list, and installs a fresh adapter. Joined boards are read once from the
 * user's node, only on demand, and handed to SavedAnnonPage. onDestroy removes the Boards listener
 * and detaches the adapter.
 */
package com.solritec.www.avaz.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.adapter.AdapterRecyclerView;
import com.solritec.www.avaz.models.GetTheBoard;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists every live board, newest first, less those hidden on this device, and keeps the count of
 * the user's own boards that CreateNewBoardActivity checks.
 */
public class MainActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * Both come from getInstance, so they are the same database. mref1 points at Boards and mref2
     * at the signed-in user's node.
     */
    private FirebaseDatabase mdat1,mdat2;
    private DatabaseReference mref1,mref2;
    private ImageView PopUpMenu,CreateNewAnnon;
    private Button JoinedBoards;
    private RecyclerView recyclerViewMain;
    private ArrayList<GetTheBoard> mList;
    AdapterRecyclerView adapterRecyclerView;
    private ProgressBar progressBar;
    private TextView WarningTextMain;
    private SharedPreferences HideBoards;
    private SharedPreferences BoardTimes;
    /**
     * Held so that onDestroy can remove exactly this listener.
     */
    private ValueEventListener boardsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PopUpMenu=findViewById(R.id.PopUpMenuMain);
        CreateNewAnnon=findViewById(R.id.CreateNewAnnonMain);
        JoinedBoards=findViewById(R.id.JoinedBoards);
        recyclerViewMain=findViewById(R.id.RecyclerMain);
        progressBar=findViewById(R.id.progressBarMain);
        WarningTextMain=findViewById(R.id.WarningTextMain);
        mAuth=FirebaseAuth.getInstance();
        HideBoards=getSharedPreferences("HideBoards",MODE_PRIVATE);
        BoardTimes=getSharedPreferences("BoardLimit",MODE_PRIVATE);
        // The spinner stays visible until the first Boards snapshot arrives.
        progressBar.setVisibility(View.VISIBLE);
        mdat1=FirebaseDatabase.getInstance();
        mref1=mdat1.getReference("SocialSquare").child("Boards");
        mdat2=FirebaseDatabase.getInstance();
        // The uid is captured once, at creation, for the joined-boards lookup.
        mref2=mdat2.getReference("SocialSquare").child("Users").child(mAuth.getUid());

        PopUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavedAnnonPage.showPopupMenu(MainActivity.this,PopUpMenu);
            }
        });

        CreateNewAnnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), CreateNewBoardActivity.class);
                startActivity(i);
            }
        });

        JoinedBoards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenJoinedBoards();
            }
        });

        recyclerViewMain.setHasFixedSize(true);
        recyclerViewMain.setLayoutManager(new LinearLayoutManager(this));
        mList= new ArrayList<>();
        // The listener fires once with the current data and again after any change under Boards,
        // so each call starts from an empty list.
        boardsListener = mref1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mList.clear();
                progressBar.setVisibility(View.GONE);
                int OwnBoards = 0;

                for(DataSnapshot dataSnapshot1: dataSnapshot.getChildren()){
                    GetTheBoard board=dataSnapshot1.getValue(GetTheBoard.class);
                    // HideBoards is used as a set: only the presence of a key equal to the board
                    // id matters, not its value.
                    if(!HideBoards.contains(board.getBoardId())){
                        mList.add(board);
                        // Only boards that pass the hide check are counted. For example, an own
                        // board hidden on this device does not count toward the limit.
                        if(mAuth.getUid().equals(board.getBoardOwnerId())){
                            OwnBoards++;
                        }
                    }
                }
                // CreateNewBoardActivity refuses a new board once this count reaches 3.
                SharedPreferences.Editor editor = BoardTimes.edit();
                editor.putInt("BoardNumberEx", OwnBoards);
                // commit writes synchronously, so the count is stored before this callback
                // returns.
                editor.commit();

                // The warning also appears when boards exist but every one of them is hidden.
                if(mList.size()==0){
                    WarningTextMain.setText(R.string.BoardWarning);
                    WarningTextMain.setVisibility(View.VISIBLE);
                }else{
                    WarningTextMain.setVisibility(View.GONE);
                }
                // Reverses the ordering defined by GetTheBoard's own compareTo.
                Collections.sort(mList, Collections.reverseOrder());
                // A new adapter replaces the old one instead of the old one being notified of
                // changes.
                adapterRecyclerView =new AdapterRecyclerView(MainActivity.this,mList);
                recyclerViewMain.setAdapter(adapterRecyclerView);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Opens SavedAnnonPage with the boards the user made or commented on and the user's location.
     */
    private void OpenJoinedBoards() {
        mref2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> BoardIds = new ArrayList<>();
                for(DataSnapshot joined: dataSnapshot.child("joinBoards").getChildren()){
                    // Each child's value, not its key, is taken as the board id; comment posting
                    // stores the id as both.
                    BoardIds.add(joined.getValue().toString());
                }
                Intent i = new Intent(getApplicationContext(), SavedAnnonPage.class);
                i.putStringArrayListExtra("BoardIds", BoardIds);
                Double LatitudeUser = dataSnapshot.child("userLatitude").getValue(Double.class);
                Double LongitudeUser = dataSnapshot.child("userLongitude").getValue(Double.class);
                // The location extras are added only when both coordinates are stored; otherwise
                // SavedAnnonPage receives neither.
                if(LatitudeUser!=null && LongitudeUser!=null){
                    i.putExtra("UserLatitude", LatitudeUser.doubleValue());
                    i.putExtra("UserLongitude", LongitudeUser.doubleValue());
                }
                startActivity(i);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops Boards changes from rebuilding a list that belongs to a
        // destroyed activity.
        mref1.removeEventListener(boardsListener);
        recyclerViewMain.setAdapter(null); // lets the cards stop their timers and listeners
    }
}
