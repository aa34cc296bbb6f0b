/*
 * Lets the signed-in user edit their profile: the form is filled from the session, the country
 * comes from a picker dialog, and the avatar comes from the camera or the gallery, is cropped and
 * is uploaded. A camera result (request code 1) and a gallery result (code 3) both go to
 * cropImage. cropImage calls prepareCropImage to decode, shrink and orient the picture into
 * selectedBitmap. The crop button calls saveCroppedImage, which writes a PNG and passes it to
 * ImageUploader. submitProfile reads the shared fields countryCode, avatarUrl and
 * isImageUploading, so all of them must be set before the form is sent. onCreateView must run
 * before anything that touches views.
 */
package app.live.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.EditProfileRequest;
import app.listener.Placeholder;
import app.util.AppUtils;
import app.util.ImageUploader;
import app.util.PermissionHelper;
import app.util.country.Country;
import app.util.country.CountryPickerDialog;
import app.util.country.OnCountrySelectedListener;


import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenchtose.nocropper.CropperView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditProfileFragment extends Fragment {
    /**
     * Labels for the avatar source chooser; optionsAdapter shows them in this order.
     */
    public String[] chooserOptions = new String[]{"Take from camera", "Select from gallery"};
    public EditProfileHolder views;
    public ArrayAdapter<String> optionsAdapter;
    public AlertDialog.Builder chooserDialogBuilder;
    public PermissionHelper permissionHelper;
    /**
     * Output Uri given to the camera app; the result handler rebuilds the same file from
     * tmpAvatarName instead of reading this field.
     */
    public Uri cameraImageUri;
    public File avatarFile;
    public Placeholder profileData;
    /**
     * Working bitmap behind the crop dialog; prepareCropImage and the rotate button replace it.
     */
    public Bitmap selectedBitmap;
    /**
     * Starts as the session country, which may be a full name or a short code (see the matching
     * loop); the picker replaces it with a code, and submitProfile sends it as it stands.
     */
    public String countryCode;
    /**
     * A field rather than a local, so the fit/crop toggle state carries over from one crop dialog
     * to the next.
     */
    public boolean fitMode = false;
    /**
     * Sent unchanged by submitProfile, so it stays empty unless something stores an uploaded
     * avatar's address here.
     */
    public String avatarUrl = "";
    /**
     * While true, submitProfile refuses to send and asks the user to wait.
     */
    public boolean isImageUploading = false;
    public CountryPickerDialog countryDialog;

    /**
     * One fixed file in the app's files directory, so each camera shot overwrites the last one.
     */
    public String tmpAvatarName = "tmp_avatar.jpg";

    @Override
    public void onDestroyView() {
        // Hides the keyboard while rootView still exists; after super.onDestroyView the view may
        // be gone.
        AppUtils.hideKeyboard(views.rootView);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder is built first because its constructor also wires the click handlers and
        // creates the country dialog.
        views = new EditProfileHolder(inflater.inflate(R.layout.editprofile, container, false));
        optionsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, chooserOptions);
        chooserDialogBuilder = new AlertDialog.Builder(getActivity());
        permissionHelper = new PermissionHelper(getActivity());
        // The placeholder shows while the session image loads or if it fails; fit plus centerCrop
        // waits for the view size and fills the circle without distortion.
        com.squareup.picasso.RequestCreator imageRequest = App.getImageLoader().load(App.getSession().getProfileImage());
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.into(views.avatarImage, null);
        String fName = App.getSession().getFirstname();
        String lName = App.getSession().getLastname();
        countryCode = App.getSession().getCountry();
        String state = App.getSession().getState();
        String uName = App.getSession().getUserName();
        views.firstNameInput.setText(AppUtils.capitalize(fName));
        views.lastNameInput.setText(AppUtils.capitalize(lName));
        views.userNameText.setText(uName);

        // Country and state are shown only when both are stored; otherwise both fields stay blank
        // and submitProfile asks for them. A stored value longer than two characters is compared
        // with country names, and any value is compared with codes, both ignoring case. For
        // example "in" matches by code and "India" by name. If nothing matches, the country field
        // is set to an empty string.
        if (!countryCode.isEmpty() && !state.isEmpty()) {
            String currentCountry = "";
            for (Country country : Country.getAllCountries()) {
                if ((countryCode.length() > 2 && country.name.equalsIgnoreCase(countryCode)) ||
                        country.getCode().equalsIgnoreCase(countryCode)) {
                    currentCountry = country.name;
                    break;
                }
            }
            views.countryText.setText(currentCountry);
            views.stateInput.setText(AppUtils.capitalize(state));
        }
        return views.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to the whole host activity's window: the keyboard starts hidden, and the window
        // pans to keep the focused field visible instead of resizing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 comes only from openGallery, so a grant reopens the gallery. Any other code is
        // handled as the camera flow. If permissionHelper reports every permission, the camera
        // launches with request code 1. If it reports only some, a toast is shown. If it reports
        // none, permissions are requested again.
        if (requestCode == 4) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else AppUtils.showToastRes(R.string.str_toast_permission_granted);
        } else {
            if (permissionHelper.hasAllPermissions()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo into this file; onActivityResult case 1
                // reads the same file by name.
                cameraImageUri = AppUtils.getFileUri(new File(App.getAppContext().getFilesDir(), tmpAvatarName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                try {
                    intent.putExtra("return-data", true);
                    // With no camera app installed, the exception is only printed and the user
                    // sees nothing.
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (permissionHelper.hasAnyPermission()) {
                AppUtils.showToastRes(R.string.str_toast_storage_permission);
            } else permissionHelper.requestPermissions();
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE, this requests it with code 4 and returns;
     * onRequestPermissionsResult calls back here once it is granted.
     */
    public final void openGallery() {
        boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 4);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 3);
    }

    public static void retryOpenGallery(EditProfileFragment editProfileFragment) {
        editProfileFragment.openGallery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed results are ignored. Case 1 passes a file Uri, so getPathFromUri
        // returns its path directly. Case 3 passes the picker's Uri, and a null intent is skipped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    cropImage(Uri.fromFile(new File(App.getAppContext().getFilesDir(), tmpAvatarName)));
                    break;
                case 3:
                    if (data != null) cropImage(data.getData());
                    break;
            }
        }
    }

    /**
     * Button handlers are attached before the picture is prepared. If prepareCropImage throws, the
     * dialog is never shown and the error is only printed.
     */
    public final void cropImage(final Uri selectedFileUri) {
        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_crop_layout);
        final CropperView cropper = dialog.findViewById(R.id.imageview);
        CompatImageView snapButton = dialog.findViewById(R.id.snap_button);
        Button cropButton = dialog.findViewById(R.id.crop_button);
        CompatImageView rotateButton = dialog.findViewById(R.id.rotate_button);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The spinner is shown before saving and hidden again if saving throws; on
                    // success, saveCroppedImage hides it after the file is written.
                    views.imageProgressLayout.setVisibility(View.VISIBLE);
                    saveCroppedImage(dialog, cropper);
                } catch (Exception e) {
                    views.imageProgressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // fitMode flips on every tap, so taps alternate between cropToCenter() and
                // fitToCenter().
                if (fitMode) {
                    cropper.cropToCenter();
                } else {
                    cropper.fitToCenter();
                }

                fitMode = !fitMode;
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the current bitmap 90 degrees clockwise and keeps the result, so
                // the turns add up: four taps bring the picture back to its start.
                Bitmap bitmap = selectedBitmap;
                if (bitmap != null) {
                    selectedBitmap = rotateBitmap(bitmap, 90.0F);
                    cropper.setImageBitmap(selectedBitmap);
                }
            }
        });
        try {
            prepareCropImage(selectedFileUri, cropper);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below or at API 26 the picture is decoded from a file path; above it, from the content
     * stream. If decoding gives null, getWidth throws and cropImage catches it. Width is always
     * set to 1280 and height keeps the ratio. A 4000x3000 photo has ratio 1.333 and becomes
     * 1280x960. A 3000x4000 photo becomes 1280x1706.
     */
    public final void prepareCropImage(final Uri selectedFileUri, final CropperView cropper) throws FileNotFoundException {
        final int max = 1280;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            selectedBitmap = BitmapFactory.decodeFile(getPathFromUri(App.getAppContext(), selectedFileUri));
        } else {
            java.io.InputStream in = App.getAppContext().getContentResolver().openInputStream(selectedFileUri);
            try {
                selectedBitmap = BitmapFactory.decodeStream(in);
            } finally {
                closeQuietly(in);
            }
        }
        int w = selectedBitmap.getWidth();
        int h = selectedBitmap.getHeight();
        boolean isLandscape = w > h;
        double aspectRatio;
        if (isLandscape) {
            aspectRatio = (double) w / h;
        } else {
            aspectRatio = (double) h / w;
        }

        int newWidth = max;
        int newHeight = isLandscape ? (int) Math.floor((max / aspectRatio)) : (int) Math.floor(max * aspectRatio);
        Bitmap targetBitmap = selectedBitmap;
        int width = targetBitmap.getWidth();
        int height = targetBitmap.getHeight();

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(((float) newWidth / width), ((float) newHeight / height));

        // "RECREATE" THE NEW BITMAP
        selectedBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, width, height, matrix, false);

        // The longer side divided by 1280: 1.0 for the landscape example, about 1.333 for the
        // portrait one.
        float scale = Math.max(selectedBitmap.getWidth(), selectedBitmap.getHeight()) / (float) max;

        // The dialog is not shown yet, so the cropper usually has width 0 here. The zoom limit is
        // then set on the first pre-draw, and the listener removes itself so it runs once. A
        // 1080-pixel-wide cropper gets a max zoom of 2160/1280 = 1.6875.
        if (cropper.getWidth() != 0) {
            cropper.setMaxZoom((cropper.getWidth() * 2) / (float) (max));
        } else {
            cropper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    cropper.getViewTreeObserver().removeOnPreDrawListener(this);
                    cropper.setMaxZoom((cropper.getWidth() * 2) / (float) (max));
                    return true;
                }
            });
        }

        ExifInterface ei = null;
        try {
            // From API 24, ExifInterface can read from a stream, which also works for content
            // Uris; try-with-resources closes that stream. Older versions need a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (java.io.InputStream exifIn = App.getAppContext().getContentResolver().openInputStream(selectedFileUri)) {
                    ei = new ExifInterface(exifIn);
                }
            } else {
                ei = new ExifInterface(getPathFromUri(App.getAppContext(), selectedFileUri));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing orientation tag counts as NORMAL. The three rotate cases turn the 1280-wide
        // bitmap without the second scaling.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Matrix matrix1 = new Matrix();
                matrix1.postRotate(90);
                Bitmap bitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix1, true);
                cropper.setImageBitmap(bitmap); // rotate 90 degrees
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                selectedBitmap = rotateBitmap(selectedBitmap, 180.0F);
                cropper.setImageBitmap(selectedBitmap);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                selectedBitmap = rotateBitmap(selectedBitmap, 270.0F);
                cropper.setImageBitmap(selectedBitmap);
                break;
            default:
                // Only unrotated pictures are divided by scale, so their longer side ends near
                // 1280. The portrait example becomes about 960x1280, and the landscape one stays
                // 1280x960.
                selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (int) (selectedBitmap.getWidth() / scale),
                        (int) (selectedBitmap.getHeight() / scale), true);
                cropper.setImageBitmap(selectedBitmap);
                break;
        }
    }

    public final void saveCroppedImage(Dialog dialog, CropperView view) {
        // The crop is taken before the dialog closes. A null crop only closes the dialog and
        // leaves the current avatar unchanged.
        Bitmap croppedBitmap = view.getCroppedBitmap().getBitmap();

        dialog.dismiss();
        if (croppedBitmap == null) return;
        // The new avatar shows at once, before the upload starts or finishes.
        views.avatarImage.setImageBitmap(croppedBitmap);
        String selectedImagePath = null;

        try {
            // getDir creates the private directory when needed. The fixed file name means each
            // save overwrites the previous crop. PNG is lossless, so the quality value 100 has no
            // effect.
            File directory = getActivity().getDir("GoLive", Context.MODE_PRIVATE);
            File mypath;
            try {
                directory.mkdir();
                mypath = new File(directory, "golive_img.png");
            } catch (Exception e) {
                mypath = null;
                e.printStackTrace();
            }

            FileOutputStream fos = new FileOutputStream(mypath);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            selectedImagePath = mypath.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        avatarFile = new File(selectedImagePath);
        views.imageProgressLayout.setVisibility(View.GONE);

        // The upload handler receives this fragment, so it can act on the fragment's state when
        // the upload responds.
        ImageUploader imageUploader = ImageUploader.create(new UploadResponseHandler(this));
        imageUploader.upload(avatarFile);
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. The country check is
     * not trimmed because the picker sets that text. The request sends the trimmed names and
     * state, countryCode rather than the displayed country name, and avatarUrl, which is empty if
     * no upload stored one.
     */
    public static void submitProfile(EditProfileFragment editProfileFragment) {
        if (editProfileFragment.views.firstNameInput.getText().toString().trim().isEmpty())
            AppUtils.showToastRes(R.string.str_toast_enter_first_name);
        else if (editProfileFragment.views.lastNameInput.getText().toString().trim().isEmpty())
            AppUtils.showToastRes(R.string.str_toast_enter_last_name);
        else if (editProfileFragment.views.countryText.getText().toString().isEmpty())
            AppUtils.showToastRes(R.string.str_toast_enter_country);
        else if (editProfileFragment.views.stateInput.getText().toString().trim().isEmpty())
            AppUtils.showToastRes(R.string.str_toast_enter_state);
        else if (editProfileFragment.isImageUploading)
            AppUtils.showToastRes(R.string.str_toast_wait_image_upload);
        else {
            EditProfileRequest editProfileRequest = new EditProfileRequest(App.getSession().getUserId(),
                    App.getSession().getAccessToken(), editProfileFragment.views.firstNameInput.getText().toString().trim(),
                    editProfileFragment.views.lastNameInput.getText().toString().trim(),
                    editProfileFragment.views.stateInput.getText().toString().trim(),
                    editProfileFragment.countryCode, editProfileFragment.avatarUrl);
            editProfileRequest.execute(new LoginResponseCallback(editProfileFragment));
        }
    }

    /**
     * Finds the form's views, routes four clicks to one onClick, and builds one country dialog for
     * each created view.
     */
    public class EditProfileHolder implements View.OnClickListener {
        public final View rootView;
        public CompatImageView backButton;
        public CircularImageView avatarImage;
        public CompatEditText firstNameInput;
        public CompatEditText lastNameInput;
        public CompatTextView countryText;
        public CompatEditText stateInput;
        public CompatTextView updateText;
        public RelativeLayout cameraLayout, progressLayout, imageProgressLayout;
        public CompatTextView userNameText;

        public EditProfileHolder(View root) {
            rootView = root;
            backButton = rootView.findViewById(R.id.ed_prof_back);
            avatarImage = rootView.findViewById(R.id.imguser);
            firstNameInput = rootView.findViewById(R.id.firstname);
            lastNameInput = rootView.findViewById(R.id.lastname);
            countryText = rootView.findViewById(R.id.country);
            stateInput = rootView.findViewById(R.id.state);
            updateText = rootView.findViewById(R.id.update_txt);
            cameraLayout = rootView.findViewById(R.id.camera_rela);
            progressLayout = rootView.findViewById(R.id.progress_lay);
            ProgressWheel progressWheel = rootView.findViewById(R.id.img_progress_wheel);
            imageProgressLayout = rootView.findViewById(R.id.img_progress_wheel_layout);
            userNameText = rootView.findViewById(R.id.txtUserName);

            backButton.setOnClickListener(this);
            countryText.setOnClickListener(this);
            updateText.setOnClickListener(this);
            cameraLayout.setOnClickListener(this);

            // The dialog reads its title from the "dialogTitle" argument.
            final CountryPickerDialog countryPickerDialog = new CountryPickerDialog();
            Bundle args = new Bundle();
            args.putString("dialogTitle", "Select Country");
            countryPickerDialog.setArguments(args);
            countryDialog = countryPickerDialog;

            ArrayList<Country> countries = new ArrayList<>();
            for (Country country : Country.getAllCountries()) {
                countries.add(country);
            }

            // Clearing first replaces any countries the dialog already holds instead of adding a
            // second copy.
            countryDialog.countries.clear();
            countryDialog.countries.addAll(countries);
            // Shows the picked name but keeps only the code in countryCode, which is the value
            // submitProfile sends.
            countryDialog.countrySelectedListener = new OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(String countryName, String code, String dialCode) {
                    countryText.setText(countryName);
                    countryCode = code;
                    countryDialog.dismiss();
                }
            };
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ed_prof_back:
                    // Hides the keyboard from whichever view has focus before leaving; with no
                    // focused view this is skipped.
                    View view = EditProfileFragment.this.getActivity().getCurrentFocus();
                    if (view != null) {
                        ((InputMethodManager) EditProfileFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.update_txt:
                    submitProfile(EditProfileFragment.this);
                    break;
                case R.id.camera_rela:
                    // The shared builder gets a new adapter listener on every tap, and a new
                    // dialog is created each time.
                    EditProfileFragment.this.chooserDialogBuilder.setAdapter(EditProfileFragment.this.optionsAdapter, new ImageSourceClickListener
                            (EditProfileFragment.this));
                    Dialog chooserDialog = EditProfileFragment.this.chooserDialogBuilder.create();
                    chooserDialog.show();
                    break;
                case R.id.country:
                    FragmentManager mgr = getActivity().getSupportFragmentManager();

                    countryDialog.show(mgr, "COUNTRY_PICKER");
                    break;

            }
        }
    }

    /**
     * Close errors are printed, not thrown, so a finally block that calls this cannot replace the
     * decode's own exception.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The bitmap turned by degrees (clockwise), as a new bitmap. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // With a 90 or 270 degree turn, width and height swap: 1280x960 becomes 960x1280.
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The file path behind a file or media-store content Uri, or null when none is known. */
    public static String getPathFromUri(Context context, Uri uri) {
        // The scheme is compared ignoring case. Other Uris are asked for the DATA column of their
        // first row. Any exception is printed, and the cursor is closed in every case.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
