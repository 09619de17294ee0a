/*
 * Walks the user through the attachments of one form request, identified by the "fuid" extra.
 * onCreate reads the id, binds the views and calls requestUploadStep, which stores the server's
 * current step in uploadItem, stepCount and stepIndex. showStep then renders that step. The user
 * can take a photo (request code 3), pick an image (request code 4) or skip when the step allows
 * it. uploadImage then sends either the image bytes or a "skip" marker. The server status in each
 * reply decides whether to show the next step, show an error, open the completed screen or leave.
 * The step and request id are saved to and restored from the instance state Bundle.
 */
package com.pelterix.hyprapro.form;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.CameraLauncher;
import app.core.LoginPrefs;
import app.core.MediaFiles;
import app.core.MessageDisplay;
import app.core.VolleyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.PagedPayload;
import com.pelterix.common.types.TicketDraft;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Attachment upload screen
 * 
 */
public class FormUploadActivity extends FormBaseActivity implements
		View.OnClickListener {

	/**
	 * All three are requested together whenever WRITE_EXTERNAL_STORAGE is missing.
	 * onRequestPermissionsResult closes the screen if any of them is denied.
	 */
	static final String[] requiredPermissions = new String[] {
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	TextView titleLabel;
	TextView label;
	TextView descriptionLabel;

	Button captureButton;
	Button pickButton;
	Button skipButton;

	/**
	 * The current step from the server. Its title is both the camera file key passed to
	 * CameraLauncher and the name MediaFiles reads back in uploadImage.
	 */
	TicketDraft uploadItem;

	/**
	 * stepCount is filled from the payload's offset and stepIndex from its limit, and both appear
	 * in the title as "(index / count)".
	 */
	int stepCount;
	int stepIndex;

	/**
	 * Both are set by onClick and onActivityResult before uploadImage runs. A null imageUri means
	 * the camera file is read instead of a picked URI.
	 */
	boolean skipImage = false;
	Uri imageUri = null;
	/**
	 * Comes from the "fuid" extra and is kept across recreation under the "ruid" key.
	 */
	String requestUid = null;

	// ////////////// ////////////////////
	// App Flow
	// ////////////// ////////////////////

	public static void start(Context context, String fuid) {
		Intent intent = new Intent(context, FormUploadActivity.class);
		intent.putExtra("fuid", fuid);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	// ////////////// ////////////////////
	// Backend
	// ////////////// ////////////////////

	private void requestUploadStep() {

		LoginPrefs prefs = LoginPrefs.getInstance(this);
		Session loginResponse = prefs.getLoginResponse();

		// A missing session logs the user out before any progress is shown or request is sent.
		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		showProgress();

		String lang = AppSettings.getInstance(this).getServiceUrl();
		OrderService.fetchNextFormAttachment(getApplicationContext(),
				loginResponse.host, requestUid, lang,
				new Response.Listener<PagedPayload>() {

					@Override
					public void onResponse(PagedPayload r) {

						try {

							// Status 1 loads the step and status 0 reports the error and closes.
							// Status 2 opens the completed screen and status -3 returns to the
							// form list. Other values only dismiss the progress.
							switch (r.status) {
							case 1:

								uploadItem = r.data;

								// For example, an offset of 4 and a limit of 2 give a title ending
								// in " (2 / 4)".
								stepCount = r.offset;
								stepIndex = r.limit;

								showStep();

								break;

							case 0:

								String error = (r.message != null && !r.message.isEmpty()) ? r.message
										: getResources().getString(R.string.generic_error);

								MessageDisplay.showErrorMessage(FormUploadActivity.this, error);

								finish();

								break;

							case 2:

								FormCompletedActivity.start(FormUploadActivity.this);
								finish();

								break;

							case -3:

								FormListActivity.start(FormUploadActivity.this);
								finish();

								break;

							default:
								break;
							}

						} finally {
							dismissProgress();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							String tryAgainMessage = VolleyManager
									.errorMessage(error, getApplicationContext());
							showRetryDialog(tryAgainMessage);

						} finally {
							dismissProgress();
						}
					}
				});
	}

	/**
	 * Assumes uploadItem is set. Both success paths assign it before calling this method.
	 */
	private void showStep() {

		label.setText(uploadItem.notes);

		// The text is cleared as well as hidden, so a description from an earlier step is not
		// kept.
		if (uploadItem.venue == null || uploadItem.venue.isEmpty()) {
			descriptionLabel.setVisibility(View.GONE);
			descriptionLabel.setText("");
		} else {
			descriptionLabel.setVisibility(View.VISIBLE);
			descriptionLabel.setText(uploadItem.venue);
		}

		int visibility;

		// When paid is true the skip button is hidden and its listener removed. Otherwise the
		// button is shown and routed to onClick.
		if (uploadItem.paid) {

			visibility = View.GONE;
			skipButton.setOnClickListener(null);

		} else {

			visibility = View.VISIBLE;
			skipButton.setOnClickListener(this);
		}

		skipButton.setVisibility(visibility);

		// The title is only updated when stepCount is positive. Otherwise the label keeps whatever
		// text it had.
		if (stepCount > 0) {
			String title = getResources().getString(
					R.string.registration_step5_caption)
					+ " (" + stepIndex + " / " + stepCount + ")";

			titleLabel.setText(title);
		}
	}

	private void pickImage() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 4 is matched in onActivityResult.
		startActivityForResult(
				Intent.createChooser(intent, getResources().getString(R.string.pick_image)),
				4);
	}

	private void uploadImage() {

		LoginPrefs prefs = LoginPrefs.getInstance(this);
		Session loginResponse = prefs.getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		showProgress();

		byte[] data = null;
		// On a skip, the request goes out with the "skip" extension and null data.
		String imageExtension = "skip";

		if (!skipImage) {

			InputStream inputStream = null;

			try {
				// A null imageUri means the photo saved by the camera under uploadItem.title.
				// Otherwise the content URI returned by the picker is opened.
				if (imageUri == null) {
					File imageFile = MediaFiles.getIncidentFile(uploadItem.title);
					inputStream = new FileInputStream(imageFile);
				} else {
					inputStream = getContentResolver().openInputStream(imageUri);
				}
				// Set to jpg whenever a stream opened, for picked images as well as camera photos.
				imageExtension = "jpg";

				// Read the whole image into memory
				BufferedInputStream bs = new BufferedInputStream(inputStream);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The image is copied in 8192-byte chunks until read returns -1. For example, a
				// 20000-byte file is read as 8192, 8192 and 3616 bytes.
				byte[] chunk = new byte[8192];
				int count;
				while ((count = bs.read(chunk)) != -1) {
					out.write(chunk, 0, count);
				}

				bs.close();
				data = out.toByteArray();

			} catch (FileNotFoundException e) {

				// The request is not sent on this path, so the progress shown above has to be
				// dismissed here.
				dismissProgress();
				MessageDisplay.showErrorResource(this, R.string.error_file_not_found);

				return;

			} catch (IOException e) {

				dismissProgress();
				MessageDisplay.showErrorResource(this, R.string.generic_error);

				return;

			} finally {
				// The finally block closes the stream on the error paths, where bs.close was not
				// reached.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		String lang = AppSettings.getInstance(this).getServiceUrl();
		OrderService.uploadFormAttachment(getApplicationContext(), loginResponse.host, requestUid,
				uploadItem.title, imageExtension, data, lang,
				new Response.Listener<NetworkResponse>() {

					@Override
					public void onResponse(NetworkResponse response) {

						PagedPayload pagedPayload = null;

						try {
							// The body is decoded with the charset from the response headers. A
							// decoding or JSON failure is logged, reported and leaves the current step
							// unchanged.
							String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
							pagedPayload = new Gson().fromJson(json, PagedPayload.class);

						} catch (UnsupportedEncodingException e) {

							Log.e("HypraPro", null, e);
							dismissProgress();
							MessageDisplay.showErrorResource(FormUploadActivity.this, R.string.generic_error);
							return;

						} catch (JsonSyntaxException e) {

							Log.e("HypraPro", null, e);
							dismissProgress();
							MessageDisplay.showErrorResource(FormUploadActivity.this, R.string.generic_error);
							return;

						}

						// This status handling differs from requestUploadStep in two cases. Status
						// 0 shows the error but stays on the step so the user can try again, and
						// -3 only finishes without opening the form list.
						try {

							switch (pagedPayload.status) {
							case 1:

								uploadItem = pagedPayload.data;

								stepCount = pagedPayload.offset;
								stepIndex = pagedPayload.limit;

								showStep();

								break;

							case 0:

								String error = (pagedPayload.message != null && !pagedPayload.message.isEmpty()) ? pagedPayload.message
										: getResources().getString(R.string.generic_error);

								MessageDisplay.showErrorMessage(FormUploadActivity.this, error);

								break;

							case 2:

								FormCompletedActivity.start(FormUploadActivity.this);
								finish();

								break;

							case -3:

								finish();

								break;

							default:
								break;
							}

						} finally {
							dismissProgress();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							String tryAgainMessage = VolleyManager
									.errorMessage(error, getApplicationContext());
							showRetryDialog(tryAgainMessage);

						} finally {
							dismissProgress();
						}
					}
				});
	}

	// ////////////// ////////////////////
	// Views
	// ////////////// ////////////////////

	private void bindViews() {

		// title
		titleLabel = (TextView) findViewById(R.id.lbl_title);

		// Label
		label = (TextView) findViewById(R.id.lbl);
		descriptionLabel = (TextView) findViewById(R.id.desc);

		// camera and pick image
		captureButton = (Button) findViewById(R.id.btn_capture);
		int cameraVisibility;
		// The capture button is only wired up and shown when the device reports a camera.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			captureButton.setOnClickListener(this);
			cameraVisibility = View.VISIBLE;
		} else {
			cameraVisibility = View.GONE;
		}
		captureButton.setVisibility(cameraVisibility);

		pickButton = (Button) findViewById(R.id.btn_pick);
		pickButton.setOnClickListener(this);

		// skip
		skipButton = (Button) findViewById(R.id.btn_skip);
	}

	private void startCamera() {

		// Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, all three permissions are
		// requested with code 1, and a full grant calls startCamera again.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, requiredPermissions,
					1);
			return;
		}

		// Request code 3 is matched in onActivityResult, which then uploads the file stored under
		// this title.
		CameraLauncher.launchCamera(this, uploadItem.title, 3);
	}

	private void submitSelectedImage() {
		uploadImage();
	}

	// ////////////// ////////////////////
	// Life Cycle
	// ////////////// ////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form_upload);
		super.setupToolbar();

		super.refreshStatusInfo();

		try {
			// A missing extras bundle throws here and sends the user back to the form list. A
			// bundle without "fuid" returns null without throwing.
			requestUid = getIntent().getExtras().getString("fuid");
		} catch (Exception e) {
			FormListActivity.start(this);
			finish();
			return;
		}

		bindViews();

		// The step is always fetched from the server on creation. Its reply replaces any step
		// fields restored from saved state.
		requestUploadStep();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 3
				&& resultCode == RESULT_OK) {

			// Cleared so that uploadImage reads the camera file rather than an earlier picked URI.
			imageUri = null;
			submitSelectedImage();

		} else if (requestCode == 4
				&& resultCode == RESULT_OK) {

			// A non-null URI is uploaded, while null data or a null URI shows generic_error.
			// Results that are not RESULT_OK are ignored for both request codes.
			if (data != null) {
				imageUri = data.getData();

				if (imageUri != null) {
					submitSelectedImage();
					return;
				}

			} else {
				imageUri = null;
			}

			MessageDisplay.showErrorResource(this, R.string.generic_error);

		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.btn_capture) { // capture

			// Each button sets skipImage before acting, so the next upload knows whether to read
			// an image.
			skipImage = false;
			startCamera();

		} else if (id == R.id.btn_pick) { // pick

			skipImage = false;
			pickImage();

		} else if (id == R.id.btn_skip) { // skip

			skipImage = true;
			submitSelectedImage();

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		switch (requestCode) {
		case 1: {

			// Any denied permission closes the screen. Otherwise startCamera checks again and
			// launches the camera or requests the permissions once more.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					finish();
					return;
				}
			}

			startCamera();

			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// The step is restored only when a non-empty "id" was saved. The keys match those written
		// in onSaveInstanceState.
		String id = savedInstanceState.getString("id");

		if (id != null && !id.isEmpty()) {

			int type = savedInstanceState.getInt("type");
			// The "type" key holds the quantity that onSaveInstanceState wrote.
			uploadItem = new TicketDraft(type);

			uploadItem.title = id;
			uploadItem.notes = savedInstanceState.getString("lbl");
			uploadItem.venue = savedInstanceState.getString("desc");
			uploadItem.paid = savedInstanceState.getBoolean("req");
			uploadItem.seat = savedInstanceState.getString("val");

			stepCount = savedInstanceState.getInt("count");
			stepIndex = savedInstanceState.getInt("current");
		}

		requestUid = savedInstanceState.getString("ruid");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Step fields are saved only when a step exists. For example, a screen recreated before
		// the first reply saves only "ruid".
		if (uploadItem != null) {

			outState.putString("id", uploadItem.title);
			outState.putString("lbl", uploadItem.notes);
			outState.putString("desc", uploadItem.venue);
			outState.putInt("type", uploadItem.quantity);
			outState.putBoolean("req", uploadItem.paid);
			outState.putString("val", uploadItem.seat);

			outState.putInt("count", stepCount);
			outState.putInt("current", stepIndex);
		}

		if (requestUid != null) {
			outState.putString("ruid", requestUid);
		}
	}
}
