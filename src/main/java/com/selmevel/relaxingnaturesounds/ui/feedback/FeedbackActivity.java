/*
 * Collects a feedback form (name, email, type, description), validates it, remembers name and
 * email in shared preferences, and posts the form with device details through ApiRequest. The
 * activity is both the success and the error listener for that request. onCreate fills the fields
 * from preferences and wires the send button, which runs validateInput, then
 * hasInternetConnection, and calls sendFeedback only if both pass. sendFeedback shows a progress
 * dialog that onResponse or onErrorResponse dismisses. Success closes the screen; failure keeps it
 * open with a toast so the user can retry.
 */
package com.selmevel.relaxingnaturesounds.ui.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.FileDownloader;
import app.util.ApiRequest;

import butterknife.ButterKnife;

import com.selmevel.beachsounds.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Bound in initViews, which must run after setContentView, or findViewById finds nothing and
     * returns null.
     */
    ImageView imageView_feedback_back;
    TextView textView_feedback_send;
    Spinner spinner_feedback_type;
    EditText editText_feedback_name, editText_feedback_email, editText_feedback_description;
    /**
     * Created anew on each send and read by both listener callbacks so they can close it.
     */
    ProgressDialog progressDialog;

    private void initViews() {
        spinner_feedback_type = findViewById(R.id.spinner_feedback_type);
        imageView_feedback_back = findViewById(R.id.imageView_feedback_back);
        textView_feedback_send = findViewById(R.id.textView_feedback_send);
        editText_feedback_name = findViewById(R.id.editText_feedback_name);
        editText_feedback_email = findViewById(R.id.editText_feedback_email);
        editText_feedback_description = findViewById(R.id.editText_feedback_description);
    }

    /**
     * Builds a FileDownloader only to ask about connectivity; on false it shows its own toast, so
     * callers need not report the failure.
     */
    private boolean hasInternetConnection() {
        if(new FileDownloader(FeedbackActivity.this).isInternetAvailable()) {
            return true;
        }else {
            Toast.makeText(FeedbackActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Reads the fields as they are; the trimming in validateInput applies only to the checks, so
     * untrimmed values are sent.
     */
    private void sendFeedback() {
        String name = String.valueOf(editText_feedback_name.getText());
        String email = String.valueOf(editText_feedback_email.getText());
        String description = String.valueOf(editText_feedback_description.getText());
        // Takes the text of the spinner's displayed row, and the cast assumes
        // template_spinner_item has a TextView as its root view.
        String feedback_type = ((TextView) spinner_feedback_type.getSelectedView()).getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("email", email);
        params.put("type", feedback_type);
        params.put("description", description);
        params.put("package", getApplication().getPackageName());
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        // Fixed literal rather than a value read from the package info.
        params.put("app_version", String.valueOf(122));
        params.put("device", Build.MODEL);

        ApiRequest apiRequest = new ApiRequest(FeedbackActivity.this);
        // The request goes out before the dialog appears; its result comes back through onResponse
        // or onErrorResponse of this activity.
        apiRequest.sendPostRequestWithParam("https://api.example/customer/addFeedback", params, FeedbackActivity.this);
        progressDialog = new ProgressDialog(FeedbackActivity.this, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the user cannot dismiss it and resubmit before a callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sending Feedback...");
        progressDialog.show();

    }

    /**
     * All three checks are computed, but only the first failing field, in the order name, email,
     * description, gets a toast.
     */
    private boolean validateInput() {
        boolean isValid = false;
        boolean isNameEntered = false;
        boolean isDescEntered = false;
        boolean isEmailEntered = false;
        //Checking content entered in name edit text
        if (!editText_feedback_name.getText().toString().trim().isEmpty() && editText_feedback_name.getText().toString().trim()
                .matches("[a-zA-Z '-]*") && (editText_feedback_name.getText().length() > 2 && editText_feedback_name.getText().length() < 30)) {
            isNameEntered = true;
        } else {
            isNameEntered = false;
        }

        if(!editText_feedback_description.getText().toString().trim().isEmpty()) {
            isDescEntered = true;
        }else {
            isDescEntered = false;
        }

        // The email is not trimmed, so a trailing space makes the full-pattern match fail.
        if (!editText_feedback_email.getText().toString().isEmpty()) {
            isEmailEntered = Patterns.EMAIL_ADDRESS.matcher(editText_feedback_email.getText().toString()).matches();
        } else {
            isEmailEntered = false;
        }
        if (!isNameEntered) {
            Toast.makeText(FeedbackActivity.this, "Please enter valid name", Toast.LENGTH_SHORT).show();
        }else if (!isEmailEntered) {
            Toast.makeText(FeedbackActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
        }else if (!isDescEntered) {
            Toast.makeText(FeedbackActivity.this, "Please enter valid description", Toast.LENGTH_SHORT).show();
        }

        if(isNameEntered && isEmailEntered && isDescEntered) {
            isValid = true;
        }

        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(FeedbackActivity.this);
        initViews();

        // An empty default means nothing is stored yet; both keys are written by the send handler
        // after validation.
        String name_old = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("NAME", "");
        String email_old = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("EMAIL", "");
        if (!name_old.equals("")) {
            editText_feedback_name.setText(name_old);
            editText_feedback_email.requestFocus();
        }
        // Runs after the name check, so when both values are stored, focus ends on the
        // description.
        if (!email_old.equals("")) {
            editText_feedback_email.setText(email_old);
            editText_feedback_description.requestFocus();
        }
        ArrayAdapter<String> adapter_feedback_type = new ArrayAdapter<String>(FeedbackActivity.this,
                R.layout.template_spinner_item, getResources().getStringArray(R.array.complaint_types));
        spinner_feedback_type.setAdapter(adapter_feedback_type);

        imageView_feedback_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView_feedback_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && short-circuits, so connectivity is checked, and its toast shown, only for
                // valid input. Name and email are saved before the request, so they are kept even
                // if sending then fails.
                if (validateInput() && hasInternetConnection()) {
                    FeedbackActivity.this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                            .edit().putString("NAME", editText_feedback_name.getText().toString())
                            .putString("EMAIL", editText_feedback_email.getText().toString()).apply();
                    sendFeedback();
                }
            }
        });
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Dismisses only a dialog that exists and is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e) {

        }

        // Success closes the feedback screen and returns to the previous one.
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        // The activity stays open with the fields intact, so the user can tap send again.
        Toast.makeText(FeedbackActivity.this, "Unable to send feedback, Please try again", Toast.LENGTH_SHORT).show();
    }
}
