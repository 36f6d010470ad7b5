/*
 * Binds a list of GetTheBoard items to card rows and drives each card's countdown, menus and
 * navigation through Firebase Realtime Database nodes under SocialSquare. On every bind the
 * adapter stamps the board's Time entry with the server timestamp. It then listens to the whole
 * Time node to learn the server's current time and so the board's age. That age sets a per-row
 * CountDownTimer that fills the progress bar and, when it runs out, deletes the board and its
 * messages. The popup lets the owner delete the board, and lets anyone else hide it locally or
 * file a complaint that raises the owner's blockNumber, at most once per owner per 24 hours.
 */
package com.solritec.www.avaz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.activities.BoardDetailActivity;
import com.solritec.www.avaz.models.GetTheBoard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterRecyclerView extends RecyclerView.Adapter<AdapterRecyclerView.cardviewholder> {

    /**
     * Reset from FirebaseAuth.getInstance() on every bind; its getUid() keys the complainant's
     * entries and decides which popup menu a row shows.
     */
    private FirebaseAuth mAuth;

    /**
     * Set again on each bind, each from FirebaseDatabase.getInstance().
     */
    private FirebaseDatabase mdat, mdat2,mdat3,mdat4,mdat5,mdat6,mdat7,mdattime;
    /**
     * Child paths under SocialSquare: mref Boards, mref2 BoardMessages, mref3 Users, mref4
     * BlockedUsers, mref5 BoardTime, mref6 BoardComplain, mref7 the current user's BoardComplain
     * entries, mreftime Time. They are fields, so callbacks read whatever the latest bind
     * assigned.
     */
    private DatabaseReference mref,mref2,mref3,mref4,mref5,mref6,mref7,mreftime;

    private SharedPreferences spBoardComplains;

    private ArrayList<Boolean> Changes = new ArrayList<>();
    /**
     * The boards shown, indexed by adapter position; getItemCount reports its size, so changes to
     * it need a notify call on the adapter before rows reflect them.
     */
    private List<GetTheBoard> BoardList;
    private Context mContext;
    private  ProgressBar progressBar;
    /**
     * Remaining lifetime in milliseconds; one field shared by all rows, overwritten each time any
     * row's Time listener fires, just before that row's timer is built from it.
     */
    private  Long starttime;
    private boolean deger;




    /**
     * Stores the caller's list reference rather than a copy; mContext is used for preferences,
     * menus, toasts and starting the detail screen.
     */
    public AdapterRecyclerView(Context mContext, List<GetTheBoard> BoardList) {
        this.mContext = mContext;
        this.BoardList = BoardList;
    }

    @NonNull
    @Override
    public cardviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_of_recyclerview,parent,false);
        return new cardviewholder(row);

    }

    /**
     * Runs for each position shown, including when a recycled holder is rebound, so the Time
     * write, the Time listener and all click handlers are set up again every time.
     */
    @Override
    public void onBindViewHolder(@NonNull final cardviewholder holder, final int position) {

        final GetTheBoard getTheBoard = BoardList.get(position);

        // The Value preferences carry the complaint check's result, under key value1, from the
        // loop over earlier complaints to the decision after it.
        final SharedPreferences s = mContext.getSharedPreferences("Value", 0);
        final SharedPreferences.Editor editor = s.edit();


        mAuth = FirebaseAuth.getInstance();

        mdat = FirebaseDatabase.getInstance();
        mref = mdat.getReference("SocialSquare").child("Boards");

        mdat2 = FirebaseDatabase.getInstance();
        mref2 = mdat2.getReference("SocialSquare").child("BoardMessages");

        mdat3 = FirebaseDatabase.getInstance();
        mref3 = mdat3.getReference("SocialSquare").child("Users");

        mdat4 = FirebaseDatabase.getInstance();
        mref4 = mdat4.getReference("SocialSquare").child("BlockedUsers");

        mdattime = FirebaseDatabase.getInstance();
        mreftime = mdattime.getReference("SocialSquare").child("Time");



        mdat5 = FirebaseDatabase.getInstance();
        mref5 = mdat5.getReference("SocialSquare").child("BoardTime");

        //Complain
        mdat6 = FirebaseDatabase.getInstance();
        mref6 = mdat6.getReference("SocialSquare").child("BoardComplain");

        mdat7 = FirebaseDatabase.getInstance();
        // Keyed by the signed-in user's uid, so it holds only complaints this user has made; a
        // user must be signed in when the row binds.
        mref7 = mdat7.getReference("SocialSquare").child("BoardComplain").child(mAuth.getUid());



        // Write the server time for this board so the remaining lifetime can be computed
        Map<String,Object> timeData = new HashMap<>();
        timeData.put("boardDate", ServerValue.TIMESTAMP);
        timeData.put("boardId",getTheBoard.getBoardId());

        // Overwrites boardDate with the server's time at each bind, so the listener below reads
        // the server's notion of now rather than the device clock.
        mreftime.child(getTheBoard.getBoardId()).setValue(timeData);



        // Rotates the bar half a turn, so it is drawn mirrored from its layout direction.
        holder.CardProgres.setRotation(180);
        holder.AnnonText.setText(getTheBoard.getBoardText());
        holder.AnnonCard.setVisibility(View.VISIBLE); // a recycled row may be one that was hidden
        // Clears the listener and timer left on this holder by the board it showed before; without
        // this the old timer would keep setting this row's progress and listeners would pile up on
        // Time.
        onViewRecycled(holder);
        // Listens to the whole Time node, so it fires for a change to any board's entry and scans
        // every child for this board's key; each firing that finds it rebuilds the timer from the
        // newest value.
        holder.timeListener = mreftime.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    if (snapshot1.getKey().equals(getTheBoard.getBoardId())) {
                        // A board lives for 90 minutes after creation
                        Long serverTime = Long.parseLong(snapshot1.child("boardDate").getValue().toString());
                        // Board age in milliseconds, which only makes sense if getBoardDate is on
                        // the same clock as the server timestamp.
                        Long boardAge = serverTime-getTheBoard.getBoardDate();
                        // For a board created 30 minutes ago, age 1,800,000 gives starttime
                        // 3,600,000. A board older than 90 minutes gets zero or less, and the
                        // timer finishes at once, deleting it.
                        starttime = 5400000-boardAge;

                        // Every listener firing makes a new timer, so the previous one for this
                        // row is cancelled first.
                        if (holder.timer != null) holder.timer.cancel();
                        holder.timer = new CountDownTimer(starttime, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // 54,000 ms is one hundredth of 90 minutes, so this is the percent
                                // of lifetime left: 3,600,000 ms left gives 66.
                                int percentLeft = (int) (millisUntilFinished/54000);

                                // Below 17 percent, that is under 918,000 ms or about 15 minutes,
                                // the bar is tinted red.
                                if (percentLeft<17){
                                    holder.CardProgres.getProgressDrawable().setColorFilter(
                                            Color.RED, PorterDuff.Mode.SRC_IN);
                                    holder.CardProgres.setProgress(percentLeft);

                                }else {
                                    holder.CardProgres.setProgress(percentLeft);
                                }


                            }

                            public void onFinish() {
                                // On expiry the board and its message thread are both removed by
                                // board id.
                                mref.child(getTheBoard.getBoardId()).removeValue();
                                mref2.child(getTheBoard.getBoardId()).removeValue();

                            }
                        }.start();

                    }
                }
            }


            // Errors are ignored, so the bar keeps whatever progress it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        // Captured once at bind, so the 24-hour complaint check below measures from when the row
        // was bound, not from the tap.
        final Date date = new Date();


        holder.CardPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner gets ownboardmenu with delete; anyone else gets cardpopup with block
                // and hide.
                if (mAuth.getUid().equals(getTheBoard.getBoardOwnerId())){
                    PopupMenu popup = new PopupMenu(mContext, holder.CardPopUp);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.ownboardmenu, popup.getMenu());

                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()){
                                case R.id.action_delete:
                                    // Removes only the board node; the failure listener and the
                                    // successful completion each show their own toast.
                                    mref.child(getTheBoard.getBoardId()).removeValue().addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(mContext,R.string.DeleteFailure,Toast.LENGTH_SHORT).show();
                                        }
                                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful())
                                            Toast.makeText(mContext,R.string.DeleteSucces,Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    // Returning true marks the item handled; any other item falls
                                    // through to false.
                                    return true;


                            }
                            return false;
                        }
                    });
                }else{
                    PopupMenu popup = new PopupMenu(mContext, holder.CardPopUp);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.cardpopup, popup.getMenu());

                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()){
                                case R.id.action_block:

                                    // Allow a new complaint about the same owner only after 24 hours
                                    mref7.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // Starts as allowed, so a user with no earlier
                                            // complaint against this owner may complain.
                                            editor.putBoolean("value1", true);
                                            editor.commit();
                                            for (DataSnapshot snapshot1 :  snapshot.getChildren()){
                                                // Only an earlier complaint against this board's
                                                // owner decides; e.g. a complaint at time T with the
                                                // row bound at T plus 10 hours is within 86,400,000
                                                // ms, so value1 becomes false.
                                                if (snapshot1.child("complainId").getValue().toString().equals(getTheBoard.getBoardOwnerId())){
                                                    if (date.getTime() > snapshot1.child("complainTime").getValue(Long.class)+86400000){
                                                        editor.putBoolean("value1", true);
                                                        editor.commit();
                                                    }
                                                    else {
                                                        editor.putBoolean("value1",false);
                                                        editor.commit();
                                                    }


                                                }
                                            }

                                    // Read after the loop inside the same callback; commit writes
                                    // synchronously, so it sees the result just stored.
                                    if (s.getBoolean("value1", true)) {
                                        // Shadows the bind-time date, so the complaint and block
                                        // times stored below are taken when the check passes.
                                        final Date date = new Date();

                                        mref3.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                                    // Only the owner's record matters; if the owner has
                                                    // no entry in Users nothing is written, yet the
                                                    // toast below still shows.
                                                    if (snapshot1.getKey().equals(getTheBoard.getBoardOwnerId())) {

                                                        if (snapshot1.child("blockNumber").exists()) {
                                                            // The stored count of complaints so far; this
                                                            // complaint adds one.
                                                            int blockNumber = Integer.valueOf(snapshot1.child("blockNumber").getValue().toString());
                                                            blockNumber++;
                                                            mref3.removeEventListener(this);
                                                            // The ninth complaint blocks the owner: blockedState
                                                            // true with the current time as blockedDate.
                                                            if (blockNumber == 9) {

                                                                //Complain
                                                                mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainId").setValue(getTheBoard.getBoardOwnerId());
                                                                mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainTime").setValue(date.getTime());

                                                                //User Database
                                                                mref3.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(blockNumber);

                                                                //Block Database
                                                                mref4.child(getTheBoard.getBoardOwnerId()).child("userId").setValue(getTheBoard.getBoardOwnerId());

                                                                mref4.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(blockNumber);
                                                                mref4.child(getTheBoard.getBoardOwnerId()).child("blockedState").setValue(true);
                                                                mref4.child(getTheBoard.getBoardOwnerId()).child("blockedDate").setValue(date.getTime());


                                                            } else {

                                                                // Counts of ten or more write nothing, so this path
                                                                // never stores a count above nine.
                                                                if (blockNumber >= 10) {


                                                                } else {
                                                                    // Counts two to eight record the complaint and the
                                                                    // new count while leaving blockedState false.
                                                                    mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainId").setValue(getTheBoard.getBoardOwnerId());
                                                                    mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainTime").setValue(date.getTime());

                                                                    //User Database
                                                                    mref3.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(blockNumber);

                                                                    //Block Database
                                                                    mref4.child(getTheBoard.getBoardOwnerId()).child("userId").setValue(getTheBoard.getBoardOwnerId());

                                                                    mref4.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(blockNumber);
                                                                    mref4.child(getTheBoard.getBoardOwnerId()).child("blockedState").setValue(false);
                                                                    mref4.child(getTheBoard.getBoardOwnerId()).child("blockedDate").setValue(3935);
                                                                }
                                                            }


                                                        } else {

                                                            //Complain
                                                            mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainId").setValue(getTheBoard.getBoardOwnerId());
                                                            mref6.child(mAuth.getUid()).child(getTheBoard.getBoardOwnerId()).child("complainTime").setValue(date.getTime());

                                                            //User Database
                                                            mref3.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(1);


                                                            //Block Database
                                                            mref4.child(getTheBoard.getBoardOwnerId()).child("userId").setValue(getTheBoard.getBoardOwnerId());
                                                            mref4.child(getTheBoard.getBoardOwnerId()).child("blockNumber").setValue(1);
                                                            mref4.child(getTheBoard.getBoardOwnerId()).child("blockedState").setValue(false);
                                                            mref4.child(getTheBoard.getBoardOwnerId()).child("blockedDate").setValue(3935);
                                                        }
                                                    }
                                                }
                                                // Shown once the Users read completes, whether or
                                                // not anything was written.
                                                Toast.makeText(mContext,R.string.BlockJust, Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                Toast.makeText(mContext,R.string.TryAgain, Toast.LENGTH_LONG).show();
                                            }
                                        });


                                    }
                                    else
                                    {
                                        // Reached when this user's earlier complaint against the
                                        // same owner is under 24 hours old.
                                        Snackbar.make(holder.AnnonCard,R.string.ComplainWarning, Snackbar.LENGTH_SHORT).show();
                                        }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            Toast.makeText(mContext, R.string.TryAgain, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return true;

                                case R.id.action_hide:
                                    // Stores the board id as both key and value in HideBoards;
                                    // this editor shadows the Value editor above.
                                    SharedPreferences sharedPt = mContext.getSharedPreferences("HideBoards", 0);
                                    SharedPreferences.Editor editor = sharedPt.edit();
                                    editor.putString(getTheBoard.getBoardId(),getTheBoard.getBoardId());
                                    editor.commit();
                                    Toast.makeText(mContext,R.string.HideForYou,Toast.LENGTH_LONG).show();
                                    // Hides only this card; the board stays in BoardList and in
                                    // the database, and the visibility reset at bind shows it
                                    // again if the row is rebound.
                                    holder.AnnonCard.setVisibility(View.GONE);

                                    return true;


                            }
                            return false;
                        }
                    });
                }
            }
        });

        holder.AnnonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the board's id, owner id and creation time as extras BoardId,
                // BoardOwnerId and BoardDate.
                Intent intent = new Intent(mContext,BoardDetailActivity.class);
                intent.putExtra("BoardId",getTheBoard.getBoardId());
                intent.putExtra("BoardOwnerId",getTheBoard.getBoardOwnerId());
                intent.putExtra("BoardDate",getTheBoard.getBoardDate());
                mContext.startActivity(intent);
            }
        });


    }

    /** Stops the row's timer and Time listener: the row is bound to another board or let go. */
    @Override
    public void onViewRecycled(@NonNull cardviewholder holder) {
        // mreftime is re-pointed at the same Time path on each bind, matching where the listener
        // was added.
        if (holder.timeListener != null) mreftime.removeEventListener(holder.timeListener);
        // Nulled so a later call does not try to remove it again; cancelling an already cancelled
        // timer does nothing.
        holder.timeListener = null;
        if (holder.timer != null) holder.timer.cancel();
    }

    @Override
    public int getItemCount() {
        // One row per board in BoardList, hidden ones included.
        return BoardList.size();
    }

    /**
     * Holds a row's views plus the listener and timer that belong to it, so they can be stopped
     * when the row is reused.
     */
    public class cardviewholder extends RecyclerView.ViewHolder{
        private ImageView CardPopUp;
        private CardView AnnonCard;
        private TextView AnnonText;
        private ProgressBar CardProgres;
        private ValueEventListener timeListener;
        private CountDownTimer timer;


        /**
         * Looks up the four views once per inflated row; the ids come from
         * cardview_of_recyclerview.
         */
        public cardviewholder(@NonNull View itemView) {
            super(itemView);

            AnnonText = itemView.findViewById(R.id.mainannon);
            CardPopUp = itemView.findViewById(R.id.cardpopup);
            CardProgres = itemView.findViewById(R.id.boardtime);

            AnnonCard = itemView.findViewById(R.id.annon_card);
        }
    }

}
