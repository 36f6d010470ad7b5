/*
 * Collects a display name and a profile picture for a newly signed-in user, then creates that
 * user's record in Firebase. A picked image is decoded in onActivityResult, shown, and compressed
 * to JPEG bytes kept in mUploadBytes. The continue button needs both a name and those bytes. It
 * then uploads the bytes to Firebase Storage, resolves the download URL, and writes the user node
 * under SocialSquare/Users/<uid> with language, board and push-token children. It then opens
 * IntroActivity. The push token is fetched asynchronously in onCreate and shared through the token
 * field with the later writes and intent extras.
 */
package com.solritec.www.avaz.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solritec.www.avaz.R;
import com.solritec.www.avaz.models.UserClass;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class ChooseProfileNameAndImage extends AppCompatActivity {
    private FirebaseDatabase mdat;
    /**
     * Points at SocialSquare/Users; every profile write below goes to the child named by the
     * signed-in user's uid.
     */
    private DatabaseReference mref;
    private ImageView ProfileImage;
    private TextView NameText;
    private TextView ProfilImageText;
    private Button ContinueArrowProfileImage;
    private ConstraintLayout constraintLayout;
    private FirebaseAuth mAuth;
    private Uri selectedImage;
    private Uri selectedimage2;
    private ProgressBar progressBar;
    private EditText UserName;
    private String ImageUrl;
    private StorageReference storageReference;
    private Uri urinew;
    private String UserNameString;
    /**
     * Either the phone number passed in by the caller or the fixed marker "GoogleUser", stored in
     * the user record and passed to IntroActivity.
     */
    private String PhoneNumber;
    private String UserType;
    /**
     * Filled in by the instance-id callback in onCreate; if that lookup fails or has not finished,
     * the later database write and intent extra carry null.
     */
    private String token;
    SharedPreferences BoardTimes;
    SharedPreferences sharedPreferences;


    /**
     * Compressed JPEG of the last successfully decoded pick; null until then, and replaced on
     * every later successful pick.
     */
    private byte[] mUploadBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile_image);
        ProfileImage = findViewById(R.id.ProfileImage);
        ContinueArrowProfileImage = findViewById(R.id.ContinueArrowProfileImage);
        UserName = findViewById(R.id.UserNameTake);
        NameText = findViewById(R.id.textView8);

        constraintLayout = findViewById(R.id.cons6);
        ProfilImageText = findViewById(R.id.textView5);
        progressBar = findViewById(R.id.progressBar2);

        mdat = FirebaseDatabase.getInstance();
        // Child writes use mAuth.getUid(), so a user must already be signed in when this screen
        // opens.
        mref = mdat.getReference("SocialSquare").child("Users");
        mAuth = FirebaseAuth.getInstance();

        // Lets Firebase Messaging create its token automatically, so the instance-id request just
        // below can return one.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The request runs asynchronously, so onCreate continues before the token arrives;
        // failures are dropped silently and leave token unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();

                        // Keeps a local copy of the token in the "PushToken" preferences file
                        // under the same key; commit writes synchronously on the main thread.
                        SharedPreferences preferences =getSharedPreferences("PushToken",MODE_PRIVATE);
                        SharedPreferences.Editor editor =  preferences.edit();
                        editor.putString("PushToken",token);
                        editor.commit();
                    }
                });

        storageReference = FirebaseStorage.getInstance().getReference();
        Intent gellen = getIntent();
        // The caller must supply the "UserType" extra; only the exact value "PhoneUser" makes the
        // screen read the "PhoneNumber" extra, any other value records "GoogleUser" instead.
        UserType = gellen.getStringExtra("UserType");

        if (UserType.equals("PhoneUser")) {
            PhoneNumber = gellen.getStringExtra("PhoneNumber");
        } else {
            PhoneNumber = "GoogleUser";
        }



        // Tapping empty space in the root layout dismisses the soft keyboard opened by the name
        // field.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(constraintLayout);
            }
        });


        ContinueArrowProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a completely empty field is rejected; a name made only of spaces passes
                // this check.
                if (UserName.getText().toString().equals("")) {
                    HideKeyboard(constraintLayout);
                    Snackbar.make(constraintLayout, R.string.FillTheName, Snackbar.LENGTH_LONG).show();

                } else {
                    // A new random object name is built on every tap, so a retry after a failure
                    // uploads to a fresh path, e.g. images/<random-uuid>.jpeg.
                    String imageName = "images/" + UUID.randomUUID() + ".jpeg";

                    StorageReference imageReference = storageReference.child(imageName);


                    // mUploadBytes is set only in onActivityResult after a picked image decodes and
                    // compresses. Until then the user has to pick a picture before continuing.
                    if (mUploadBytes == null) {
                        Snackbar.make(constraintLayout, R.string.FillTheImage, Snackbar.LENGTH_LONG).show();
                    } else {

                        // The whole form is hidden while the upload runs so the button cannot be
                        // tapped twice; uploadFailed makes the same six views visible again.
                        progressBar.setVisibility(View.VISIBLE);
                        ContinueArrowProfileImage.setVisibility(View.INVISIBLE);
                        ProfileImage.setVisibility(View.INVISIBLE);
                        UserName.setVisibility(View.INVISIBLE);
                        NameText.setVisibility(View.INVISIBLE);
                        ProfilImageText.setVisibility(View.INVISIBLE);


                        // Uploads the already compressed JPEG bytes. The listeners are not bound to
                        // this activity, so the profile is saved even if the user switches away.
                        imageReference.putBytes(mUploadBytes).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                // The download URL is looked up through a fresh root reference
                                // with the same imageName path, so the two names must stay
                                // identical. This listener is not bound to the activity either.
                                FirebaseStorage.getInstance().getReference(imageName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<android.net.Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // The download URL string becomes the image field of the
                                        // user record and the "resim" extra.
                                        ImageUrl = uri.toString();
                                        UserNameString = UserName.getText().toString();
                                        // The user's name as typed, not lowercased, is saved
                                        // locally in "UserPreferences" under "UserRealName" before
                                        // the database writes.
                                        SharedPreferences preferences =getSharedPreferences("UserPreferences",MODE_PRIVATE);
                                        SharedPreferences.Editor editor =  preferences.edit();
                                        editor.putString("UserRealName",UserNameString );
                                        editor.commit();

                                        if(mUploadBytes==null) {

                                            // No image chosen: fall back to the default profile picture
                                            UserClass users = new UserClass(UserNameString.toLowerCase(), mAuth.getUid(),"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fndiconmavi.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",0.0,0.0, PhoneNumber);
                                            mref.child(mAuth.getUid()).setValue(users);
                                            mref.child(mAuth.getUid()).child("UserLanguage").setValue(Locale.getDefault().getDisplayLanguage());
                                            mref.child(mAuth.getUid()).child("joinBoards").child("boardDeneme").setValue("boardTrial");
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushToken").setValue(token);
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoard").setValue(true);
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoardMessage").setValue(true);


                                            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                                            progressBar.setVisibility(View.GONE);
                                            intent.putExtra("name", UserName.getText().toString().toLowerCase());
                                            intent.putExtra("resim", ImageUrl);
                                            intent.putExtra("telefon", PhoneNumber);
                                            intent.putExtra("token",token);

                                            startActivity(intent);


                                        }else{
                                            // The record stores the name lowercased, the uid, the
                                            // download URL, two numeric fields starting at 0.0 and
                                            // the phone value.
                                            UserClass users = new UserClass(UserNameString.toLowerCase(), mAuth.getUid(),ImageUrl,0.0,0.0, PhoneNumber);
                                            // setValue replaces the whole user node, so it must
                                            // run before the child writes below; writes from one
                                            // client are applied in order, so those children
                                            // survive.
                                            mref.child(mAuth.getUid()).setValue(users);
                                            // Saves the device locale's language name as shown in
                                            // that locale's default display, for example "English"
                                            // on an English device.
                                            mref.child(mAuth.getUid()).child("UserLanguage").setValue(Locale.getDefault().getDisplayLanguage());
                                            // Seeds joinBoards with one fixed entry so the node
                                            // exists for the new user.
                                            mref.child(mAuth.getUid()).child("joinBoards").child("boardDeneme").setValue("boardTrial");
                                            // Writes whatever token holds at this moment; the two
                                            // flags after it start with both notification kinds
                                            // switched on.
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushToken").setValue(token);
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoard").setValue(true);
                                            mref.child(mAuth.getUid()).child("PushTokenInfo").child("pushTokenIsReceiveCreateBoardMessage").setValue(true);


                                            // Finishing first removes this screen from the back
                                            // stack, so going back from IntroActivity does not
                                            // return here.
                                            finish();
                                            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                                            progressBar.setVisibility(View.GONE);
                                            // IntroActivity receives the lowercased name, image
                                            // URL, phone value and push token under the keys
                                            // "name", "resim", "telefon" and "token".
                                            intent.putExtra("name", UserName.getText().toString().toLowerCase());
                                            intent.putExtra("resim", ImageUrl);
                                            intent.putExtra("telefon", PhoneNumber);
                                            intent.putExtra("token",token);

                                            startActivity(intent);


                                        }


                                    }

                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failed URL lookup is handled like a failed upload,
                                        // even though the bytes were already stored.
                                        uploadFailed();
                                    }
                                });

                            }



                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Reached when putBytes itself fails; the form comes back and no
                                // database write happens.
                                uploadFailed();
                            }


                        });
                    }
                }
            }
        });

        ProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ChooseProfileNameAndImage.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(ChooseProfileNameAndImage.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                } else {
                    Intent startIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 is the one onActivityResult checks before reading the chosen
                    // image.
                    startActivityForResult(startIntent, 2);
                }


            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for request code 1 opens the gallery picker; a denial or empty result does
        // nothing, and the user can tap the image again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent startIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(startIntent, 2);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or missing data leaves the preview and
        // mUploadBytes as they were.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            selectedImage = data.getData();


            try {
                if (Build.VERSION.SDK_INT > 28) {
                    // Decodes the full-size image through the content resolver; the same bitmap is
                    // both shown as the preview and compressed for upload.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    ProfileImage.setImageBitmap(bitmap);

                    // Bitmap is ready to be used.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Quality 30 on the 0 to 100 JPEG scale trades detail for a small upload; the
                    // bytes, not the Uri, are what the continue button sends.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream);
                    mUploadBytes = outputStream.toByteArray();


                } else {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);

                    ProfileImage.setImageBitmap(bitmap);

                    // Bitmap is ready to be used.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream);
                    mUploadBytes = outputStream.toByteArray();


                }
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(constraintLayout, R.string.ImageNotRead, Snackbar.LENGTH_LONG).show();


            }
        }


        // Calling super lets fragments or other handlers of this activity receive their own
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** After a failed upload: the form comes back with a notice, so that the user can try again. */
    private void uploadFailed() {
        // The views shown here must match those hidden before the upload, or part of the form
        // stays invisible after a failure.
        progressBar.setVisibility(View.GONE);
        ContinueArrowProfileImage.setVisibility(View.VISIBLE);
        ProfileImage.setVisibility(View.VISIBLE);
        UserName.setVisibility(View.VISIBLE);
        NameText.setVisibility(View.VISIBLE);
        ProfilImageText.setVisibility(View.VISIBLE);
        Snackbar.make(constraintLayout, R.string.UploadFailed, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Any view of this window works, since only its window token is used; flag 0 hides the
     * keyboard however it was opened.
     */
    public void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onBackPressed() {


        // Without a call to super the back key never leaves this screen; it only shows this
        // notice.
        Snackbar.make(constraintLayout, "bu sayfadan geri gelinemez.", Snackbar.LENGTH_LONG).show();


    }


}
