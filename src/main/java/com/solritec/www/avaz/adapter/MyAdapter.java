/*
 * Shows board comments as cards in a RecyclerView and, from each card's popup menu, lets the
 * signed-in user delete their own comment or hide or report someone else's. Binding takes one
 * GetTheComments from the list, fills the holder's views and points the shared Firebase reference
 * fields at nodes under SocialSquare, which the click handlers then use. A report runs as two
 * chained one-time reads. The first checks the reporter's earlier complaints under BoardComplain
 * for a 24-hour wait, passing the result through the "value1" flag in the "Value" preferences. The
 * second raises the reported user's blockNumber under Users and copies it into BlockedUsers.
 */
package com.solritec.www.avaz.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.models.GetTheComments;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.cardviewholder> {

    private Context context;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdat3;
    private DatabaseReference mref3;
    private FirebaseDatabase mdat4;
    private DatabaseReference mref4;
    private FirebaseDatabase mdat;
    private DatabaseReference mref;
    private FirebaseDatabase mdat6;
    private DatabaseReference mref6;
    private FirebaseDatabase mdat7;
    private DatabaseReference mref7;
    /**
     * The caller's list is stored as given, not copied, so the caller must notify the adapter
     * after changing it.
     */
    private List<GetTheComments> CommentsList;

    public MyAdapter(Context context, List<GetTheComments> CommentsList) {
        this.context = context;
        this.CommentsList = CommentsList;
    }

    @NonNull
    @Override
    public cardviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same card layout; viewType is not used.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_of_inside_annon, parent, false);
        return new cardviewholder(v);
    }

    /**
     * All the Firebase fields are reassigned on every bind, always to the same paths, so the click
     * handlers read whatever the latest bind left in them.
     */
    @Override
    public void onBindViewHolder(@NonNull cardviewholder holder, int position) {
        final GetTheComments getTheComments = CommentsList.get(position);
        mAuth = FirebaseAuth.getInstance();
        // The editor and the preferences are captured by the block handler. Because commit()
        // writes synchronously, the read of "value1" further down sees the value written just
        // before it.
        final SharedPreferences sharedPrefs = context.getSharedPreferences("Value", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        mdat3 = FirebaseDatabase.getInstance();
        mref3 = mdat3.getReference("SocialSquare").child("Users");
        mdat4 = FirebaseDatabase.getInstance();
        mref4 = mdat4.getReference("SocialSquare").child("BlockedUsers");
        mdat6 = FirebaseDatabase.getInstance();
        mref6 = mdat6.getReference("SocialSquare").child("BoardComplain");
        mdat7 = FirebaseDatabase.getInstance();
        // Points at the signed-in user's own complaint records, keyed by reported user id. The
        // block flow reads these records and writes them through mref6 under the same path.
        mref7 = mdat7.getReference("SocialSquare").child("BoardComplain").child(mAuth.getUid());
        mdat = FirebaseDatabase.getInstance();
        mref = mdat.getReference("SocialSquare").child("BoardMessages");
        holder.CommentMessage.setText(getTheComments.getCommentUserMessage());
        holder.CommentUserName.setText(getTheComments.getCommentUserName());
        holder.CommentCard.setVisibility(View.VISIBLE); // a recycled row may be one that was hidden

        // Tries the image from Picasso's cache only, without touching the network.
        Picasso.get().load(getTheComments.getCommentUserImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.CommentUserImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // The cache-only load failed, so load again with the default policy, which
                        // may fetch over the network.
                        Picasso.get().load(getTheComments.getCommentUserImage()).into(holder.CommentUserImage);
                    }
                });

        // The popup offered depends on authorship. The author gets only delete, and everyone else
        // gets hide and block.
        holder.CardPopUpInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCommentUserId() must be non-null here because equals is called on it.
                if (getTheComments.getCommentUserId().equals(mAuth.getUid())) {
                    PopupMenu pum = new PopupMenu(context, holder.CardPopUpInner);
                    pum.getMenuInflater().inflate(R.menu.ownboardmenu, pum.getMenu());
                    pum.show();
                    pum.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_delete:
                                    // Removes BoardMessages/<boardId>/<commentId>. This handler
                                    // neither removes the item from CommentsList nor notifies the
                                    // adapter.
                                    mref.child(getTheComments.getBoardId())
                                            .child(getTheComments.getCommentId())
                                            .removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Both listeners sit on the same task. On failure
                                                    // onComplete sees isSuccessful() false and stays
                                                    // silent, and only the failure toast appears.
                                                    if (task.isSuccessful())
                                                    Toast.makeText(context, R.string.DeleteSucces, Toast.LENGTH_LONG).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(context, R.string.DeleteFailure, Toast.LENGTH_LONG).show();

                                        }
                                    });
                                    // True marks the click as handled; any other item id falls
                                    // through to false.
                                    return true;
                                default:
                                    return false;

                            }
                        }
                    });
                } else {

                    // Menu for comments written by someone else.
                    PopupMenu pum = new PopupMenu(context, holder.CardPopUpInner);
                    pum.getMenuInflater().inflate(R.menu.cardpopup, pum.getMenu());
                    pum.show();
                    //figure out what to do on menu item clicks
                    pum.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_hide:
                                    holder.CommentCard.setVisibility(View.GONE);
                                    SharedPreferences sharedPrefs3 = context.getSharedPreferences("HideComments", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor3 = sharedPrefs3.edit();
                                    // The comment id is stored as both key and value in the
                                    // "HideComments" preferences.
                                    editor3.putString(getTheComments.getCommentId(), getTheComments.getCommentId());
                                    editor3.commit();
                                    Toast.makeText(context, R.string.HideForYou, Toast.LENGTH_LONG).show();
                                    return true;
                                case R.id.action_block:
                                    // Taken at click time, before the read starts, and used as
                                    // "now" in the 24-hour test.
                                    final Date date = new Date();
                                    mref7.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // The flag starts as true so that a reporter with no
                                            // earlier complaint against this user may go ahead.
                                            // The loop can only change it for a record whose
                                            // complainId matches the comment's author.
                                            editor.putBoolean("value1", true);
                                            editor.commit();
                                            for (DataSnapshot dp1 : dataSnapshot.getChildren()) {
                                                if (dp1.child("complainId").getValue().toString().equals(getTheComments.getCommentUserId())) {

                                                    // The wait is 24*60*60*1000 = 86,400,000 ms. For a
                                                    // complaint stored at time T, a click at T+3h gives
                                                    // false and the Snackbar is shown. A click at T+25h
                                                    // gives true and the report goes ahead. Each
                                                    // matching record is expected to carry a
                                                    // complainTime.
                                                    if (date.getTime() > dp1.child("complainTime").getValue(Long.class) + (24 * 60 * 60 * 1000)) {
                                                        editor.putBoolean("value1", true);
                                                        editor.commit();
                                                    } else {
                                                        editor.putBoolean("value1", false);
                                                        editor.commit();
                                                    }
                                                }

                                            }
                                    // The Users read starts only when no recent complaint from
                                    // this reporter against this author was found.
                                    if (sharedPrefs.getBoolean("value1", true)) {
                                        // A fresh timestamp, stored as complainTime and, on the
                                        // ninth report, as blockedDate.
                                        final Date date1 = new Date();
                                        mref3.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                // Scans every user node to find the one whose key is
                                                // the comment's author id.
                                                for (DataSnapshot dp1 : dataSnapshot.getChildren()) {
                                                    if (dp1.getKey().equals(getTheComments.getCommentUserId())) {
                                                        if (dp1.child("blockNumber").exists()) {
                                                            int blockNumber;
                                                            // The stored count is parsed through toString(), so
                                                            // it works whether it was saved as a number or a
                                                            // string, and is then raised by one. For example, a
                                                            // stored 8 becomes 9 and takes the blocking branch.
                                                            blockNumber = Integer.valueOf(dp1.child("blockNumber").getValue().toString()) + 1;
                                                            mref3.removeEventListener(this);
                                                            // Only a new count of exactly 9 sets blockedState to
                                                            // true. A count of 10 or more writes nothing at all.
                                                            if (blockNumber == 9) {
                                                                // Records the complaint at BoardComplain/<reporter
                                                                // uid>/<reported id>. Each new report overwrites the
                                                                // previous record for that pair, which restarts the
                                                                // 24-hour window checked above.
                                                                mref6.child(mAuth.getUid())
                                                                        .child(getTheComments.getCommentUserId())
                                                                        .child("complainId")
                                                                        .setValue(getTheComments.getCommentUserId());
                                                                mref6.child(mAuth.getUid())
                                                                        .child(getTheComments.getCommentUserId())
                                                                        .child("complainTime")
                                                                        .setValue(date1.getTime());
                                                                mref3.child(getTheComments.getCommentUserId())
                                                                        .child("blockNumber")
                                                                        .setValue(blockNumber);
                                                                // BlockedUsers/<reported id> mirrors the count. Here
                                                                // it also records the time of blocking.
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("userId")
                                                                        .setValue(getTheComments.getCommentUserId());
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockNumber")
                                                                        .setValue(blockNumber);
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockedState")
                                                                        .setValue(true);
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockedDate")
                                                                        .setValue(date1.getTime());
                                                            } else if (blockNumber >= 10) {

                                                            } else {
                                                                // Any new count below 9 records the complaint and
                                                                // the count but leaves blockedState false.
                                                                // blockedDate is set to the fixed number 3935 rather
                                                                // than a timestamp.
                                                                mref6.child(mAuth.getUid())
                                                                        .child(getTheComments.getCommentUserId())
                                                                        .child("complainId")
                                                                        .setValue(getTheComments.getCommentUserId());
                                                                mref6.child(mAuth.getUid())
                                                                        .child(getTheComments.getCommentUserId())
                                                                        .child("complainTime")
                                                                        .setValue(date1.getTime());
                                                                mref3.child(getTheComments.getCommentUserId())
                                                                        .child("blockNumber")
                                                                        .setValue(blockNumber);
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("userId")
                                                                        .setValue(getTheComments.getCommentUserId());
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockNumber")
                                                                        .setValue(blockNumber);
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockedState")
                                                                        .setValue(false);
                                                                mref4.child(getTheComments.getCommentUserId())
                                                                        .child("blockedDate")
                                                                        .setValue(3935);
                                                            }
                                                        } else {
                                                            // There is no blockNumber yet, so this is the first
                                                            // report against the user and the count starts at 1
                                                            // in both Users and BlockedUsers.
                                                            mref6.child(mAuth.getUid())
                                                                    .child(getTheComments.getCommentUserId())
                                                                    .child("complainId")
                                                                    .setValue(getTheComments.getCommentUserId());
                                                            mref6.child(mAuth.getUid())
                                                                    .child(getTheComments.getCommentUserId())
                                                                    .child("complainTime")
                                                                    .setValue(date1.getTime());
                                                            mref3.child(getTheComments.getCommentUserId())
                                                                    .child("blockNumber")
                                                                    .setValue(1);
                                                            mref4.child(getTheComments.getCommentUserId())
                                                                    .child("userId")
                                                                    .setValue(getTheComments.getCommentUserId());
                                                            mref4.child(getTheComments.getCommentUserId())
                                                                    .child("blockNumber")
                                                                    .setValue(1);
                                                            mref4.child(getTheComments.getCommentUserId())
                                                                    .child("blockedState")
                                                                    .setValue(false);
                                                            mref4.child(getTheComments.getCommentUserId())
                                                                    .child("blockedDate")
                                                                    .setValue(3935);
                                                        }
                                                    }
                                                }
                                                // Shown after the scan even when no user node
                                                // matched the author id.
                                                Toast.makeText(context, R.string.BlockJust, Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                // The Users read was cancelled, so nothing is
                                                // written.
                                                Toast.makeText(context, R.string.TryAgain, Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    } else {
                                        // The reporter already complained about this author within
                                        // the last 24 hours.
                                        Snackbar.make(holder.CommentCard, R.string.ComplainWarning, Snackbar.LENGTH_LONG).show();
                                    }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // The complaint read was cancelled, so the flag is
                                            // left as it was and the Users read never starts.
                                            Toast.makeText(context, R.string.TryAgain, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    // Returns at once; both database reads finish later on their
                                    // own callbacks.
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so its size must match what the adapter was last
        // notified of.
        return CommentsList.size();
    }

    /**
     * Finds each child view once per inflated row, so that binding only fills them in.
     */
    public class cardviewholder extends RecyclerView.ViewHolder {

        private TextView CommentMessage;
        private CardView CommentCard;
        private TextView CommentUserName;
        private CircularImageView CommentUserImage;
        private ImageView CardPopUpInner;

        public cardviewholder(@NonNull View itemView) {
            super(itemView);
            CommentMessage = itemView.findViewById(R.id.Commentmessage);
            CommentCard = itemView.findViewById(R.id.CardInner);
            CommentUserName = itemView.findViewById(R.id.CommentUserName);
            CommentUserImage = itemView.findViewById(R.id.CommentUserImage);
            CardPopUpInner = itemView.findViewById(R.id.Cardpopupinner);
        }
    }
}
