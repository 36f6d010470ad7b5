/*
 * Shows the signed-in user's profile from the SocialSquare/Users/<uid> database node and lets the
 * user rename themselves, replace their photo, or sign out. onCreate reads that node once to fill
 * the name and picture, then wires every button. The photo path runs from changephoto through a
 * permission request (code 1) to the gallery picker (code 2) and then onActivityResult, which
 * keeps JPEG bytes in mUploadBytes. The Check button later uploads those bytes to Firebase Storage
 * and writes the download URL back to imageUrl. The name path swaps the name label for an edit
 * field, and confirming swaps it back after writing the lowercased text to userName.
 */
package com.solritec.www.avaz.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solritec.www.avaz.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Holds the view references and Firebase handles that the click listeners set up in onCreate
 * share.
 */
public class ProfileActivity extends AppCompatActivity {
    private ImageView AppLogo,CreateNewAnnon,changephoto,UserImageProfile;
    private  TextView UserProfileName;
    private ImageView backButton,changeName;
    private Button exitButton,checkthename;
    private Button Check;
    private EditText ReName;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdat;
    private DatabaseReference mref;
    /**
     * Set only after a successful upload's download URL arrives, just before it is written to the
     * database.
     */
    private String ImageUrl;
    private StorageReference storageReference;
    /**
     * JPEG bytes of the last picked image, replaced on each successful pick and read by the Check
     * button.
     */
    private byte[] mUploadBytes;
    private ConstraintLayout constraintLayout;
    /**
     * The content URI returned by the gallery picker, kept from the latest successful pick.
     */
    private Uri selectedImage;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_interface);
        constraintLayout=findViewById(R.id.conssprofile);
        backButton=findViewById(R.id.back_button);
        ReName=findViewById(R.id.NewNameEdit);
        checkthename=findViewById(R.id.CheckTheNewName);
        Check=findViewById(R.id.pleaseCheck);
        AppLogo=findViewById(R.id.AppLogo3);
        CreateNewAnnon=findViewById(R.id.CreateNewAnnon3);
        changephoto=findViewById(R.id.changeThePhoto);
        changeName=findViewById(R.id.changeTheName);
        UserProfileName=findViewById(R.id.UserProfileName);
        UserImageProfile=findViewById(R.id.ProfileImageProfile);
        exitButton=findViewById(R.id.exitButton);
        mdat=FirebaseDatabase.getInstance();
        mref=mdat.getReference("SocialSquare").child("Users");
        mAuth=FirebaseAuth.getInstance();
        storageReference=FirebaseStorage.getInstance().getReference();
        // A single-value read: later changes to the user node, including the ones this screen
        // writes, do not refresh the label or picture.
        mref.child(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child is checked for null, so a user node without userName or imageUrl
                // leaves that view as the layout defined it.
                if(dataSnapshot.child("userName").getValue()!=null){
                    UserProfileName.setText(dataSnapshot.child("userName").getValue().toString());}
                if( dataSnapshot.child("imageUrl").getValue()!=null){
                    Picasso.get().load(dataSnapshot.child("imageUrl").getValue().toString()).into(UserImageProfile);}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sign-out goes through this dialog. Only the positive button does any
                // work, and the negative one just closes it.
                AlertDialog.Builder builder= new AlertDialog.Builder(ProfileActivity.this);
                builder.setCancelable(false);
                builder.setTitle(R.string.Exit);
                builder.setMessage(R.string.ExitQuestions);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleSignInOptions gso=new GoogleSignInOptions
                                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        // Firebase is signed out first, and then the Google client, so that the
                        // next login shows the account chooser again.
                        mAuth.signOut();
                        GoogleSignIn.getClient(ProfileActivity.this, gso).signOut()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The login screen opens only if the Google sign-out
                                        // succeeds. On failure Firebase is already signed out but
                                        // this screen stays open.
                                        if(task.isSuccessful()){
                                            // finishAffinity closes this activity and the ones
                                            // below it in the task, so Back from the login screen
                                            // cannot return to a signed-in page.
                                            finishAffinity();
                                            Intent i=new Intent(ProfileActivity.this,LoginActivity.class);
                                            startActivity(i);
                                        }
                                    }
                                });


                    }
                });
                builder.setNegativeButton(R.string.RejectExit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dia=builder.create();
                dia.show();
            }
        });



        changeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to edit mode: the label and pencil hide, and the text field and its
                // confirm button take their place. checkthename reverses this.
                UserProfileName.setVisibility(View.INVISIBLE);
                changeName.setVisibility(View.INVISIBLE);
                checkthename.setVisibility(View.VISIBLE);
                ReName.setVisibility(View.VISIBLE);

            }
        });

        changephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ContextCompat.checkSelfPermission(ProfileActivity.this
                        ,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_DENIED){
                    // Request code 1 is the value onRequestPermissionsResult checks, and code 2
                    // below is the value onActivityResult checks.
                    ActivityCompat.requestPermissions(ProfileActivity.this
                            ,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1);
                }else{
                    Intent press = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(press,2);


                }

            }
        });
        // mUploadBytes is filled only by onActivityResult after a picked image decodes. Until then, the
        // button only shows an error toast.
        Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mUploadBytes!=null){
                    // A random UUID gives each press its own object, so pressing Check twice
                    // uploads two separate files, e.g. images/<uuid>.jpeg.
                    final String imageName="images/"+ UUID.randomUUID()+".jpeg";
                    // These listeners are not bound to the activity, so the database URL is written
                    // even if the user switches away before the upload finishes.
                    storageReference.child(imageName).putBytes(mUploadBytes).addOnSuccessListener(
                            new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // getReference(imageName) points at the same path just
                                    // uploaded. Its download URL is what gets stored, not the
                                    // storage path.
                                    FirebaseStorage.getInstance().getReference(imageName).getDownloadUrl()
                                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    ImageUrl=uri.toString();
                                                    // Overwrites the user's imageUrl. The next onCreate
                                                    // read then loads the new picture through Picasso.
                                                    mref.child(mAuth.getUid()).child("imageUrl").setValue(ImageUrl);
                                                    Snackbar.make(constraintLayout,R.string.SavedChanges,Snackbar.LENGTH_LONG).show();


                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Snackbar.make(constraintLayout,R.string.UploadFailed,Snackbar.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Snackbar.make(constraintLayout,R.string.UploadFailed,Snackbar.LENGTH_LONG).show();
                        }
                    });

                }else{
                    Toast.makeText(ProfileActivity.this,R.string.image_update_error,Toast.LENGTH_LONG).show();

                }

            }
        });
        checkthename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The name is lowercased before saving, e.g. "Ada Lovelace" becomes "ada
                    // lovelace". The label keeps its old text until the screen is reopened,
                    // because the read in onCreate runs only once.
                    String NewName=ReName.getText().toString().toLowerCase();
                    mref.child(mAuth.getUid()).child("userName").setValue(NewName);
                    UserProfileName.setVisibility(View.VISIBLE);
                    changeName.setVisibility(View.VISIBLE);
                    checkthename.setVisibility(View.INVISIBLE);
                    ReName.setVisibility(View.INVISIBLE);

            }
        });
        // Tapping empty space on the root layout closes the soft keyboard opened by the name
        // field.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(constraintLayout);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to whichever activity opened it.
                finish();
            }
        });
        AppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(),MainActivity.class);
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
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
        // The grant array is empty when the permission dialog is interrupted. The length check
        // keeps index 0 from throwing in that case.
        if(requestCode==1){
            if(grantResult.length>0&& grantResult[0]==PackageManager.PERMISSION_GRANTED){
                // Once the permission is granted, the picker opens straight away, so the user does
                // not have to tap changephoto again.
                Intent press = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(press,2);

            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResult);
    }


    @Override
    protected  void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only a completed pick from this screen's picker (code 2) with returned data is handled.
        // A cancelled pick leaves mUploadBytes as it was.
        if(requestCode==2 && resultCode== Activity.RESULT_OK && data!=null){
            selectedImage= data.getData();
            try{
                // Both branches do the same work: decode the picked URI to a Bitmap, preview it,
                // and compress it into mUploadBytes.
                if(Build.VERSION.SDK_INT>28){
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),selectedImage);
                    UserImageProfile.setImageBitmap(bitmap);

                    ByteArrayOutputStream os= new ByteArrayOutputStream();
                    // Quality 30 on the 0–100 JPEG scale keeps the upload small at the cost of
                    // visible compression.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,30,os);
                    mUploadBytes=os.toByteArray();

                }else{
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),selectedImage);
                    UserImageProfile.setImageBitmap(bitmap);

                    ByteArrayOutputStream os= new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG,30,os);
                    mUploadBytes=os.toByteArray();

                }
            }catch(IOException e){
                // If decoding fails, the user is told. mUploadBytes keeps any earlier pick, which the
                // image view still shows, so pressing Check uploads that earlier image.
                e.printStackTrace();
                Snackbar.make(constraintLayout,R.string.ImageNotRead,Snackbar.LENGTH_LONG).show();
            }
        }

        // super is called for every result, handled or not, so fragments can still receive their
        // own results.
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Hides the soft keyboard using the window token of the given view. Flag 0 means no special
     * hide conditions apply.
     */
    public void HideKeyboard(View view){
        InputMethodManager manager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(),0);


    }

}
