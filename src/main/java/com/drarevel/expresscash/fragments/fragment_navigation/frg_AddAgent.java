/*
 * Collects a new agent's details in a form, checks them on the device, and posts them as JSON
 * through a custom SSL socket factory to an agent-creation endpoint, then reports the outcome with
 * toasts. onCreateView applies the stored language first. init binds the views, loads the caller's
 * id and token from preferences and fills the language spinner, and onClick wires up the back and
 * add buttons. Tapping add calls add() only when AppStatus reports the device online. The caller's
 * user id is also sent as the center id, and the token as the secret key. onActivityResult
 * separately turns a picked image into a Base64 JPEG string and logs it.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_AddAgent extends Fragment {
    Toolbar toolbar;
    private EditText Agent_Name, Agent_center_Name,Agent_full_Name,
            Agent_Mobile,Agent_NationalIdNumber,city,gov,village;
    /**
     * Filled from the form on each add() call. CenterID and SecretKey are copies of userID and
     * token, set in init.
     */
    private String token,userID,SecretKey,CenterID,AgentName,
            AgentPassword,AgentCenterName,AgentFullName,AgentEmail,
            AgentMobile,AgentNationalIDNumber,Language,City
            ,Governate,Village;
    Button add;
    /**
     * Display labels for the spinner. add() maps "English" to "en" and "Arabic" to "ar" for the
     * request.
     */
    ArrayList<String> lang;
    ProgressDialog progressDialog;
    Locale myLocale;
    private Spinner lang_Spinner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();

        View rootView = inflater.inflate(R.layout.frg_add_agent, container, false);
        init(rootView);
        onClick();

        return rootView;
    }

    private void init(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar_addAgent);
        Agent_Name = rootView.findViewById(R.id.Agent_Name);
        Agent_center_Name = rootView.findViewById(R.id.Agent_center_Name);
        Agent_full_Name = rootView.findViewById(R.id.Agent_full_Name);
        Agent_Mobile = rootView.findViewById(R.id.Agent_Mobile);
        Agent_NationalIdNumber = rootView.findViewById(R.id.Agent_NationalIdNumber);
        add = rootView.findViewById(R.id.Add_Agent_Button);
        lang_Spinner = rootView.findViewById(R.id.lang_Spinner);
        city = rootView.findViewById(R.id.city);
        gov = rootView.findViewById(R.id.gov);
        village = rootView.findViewById(R.id.village);

        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        // Absent entries default to "0", and these same values go into the request body as
        // CenterId and SecretKey.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        CenterID = userID;
        SecretKey = token;

        // Only "en" and "ar" set an icon. Any other stored code keeps whatever icon the toolbar
        // already has.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        progressDialog = new ProgressDialog(getActivity());

        lang = new ArrayList<>();
        lang.add("English");
        lang.add("Arabic");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, lang);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lang_Spinner.setAdapter(dataAdapter);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to ResellerServices and clears the activities above it in the task.
                startActivity(new Intent(getActivity(), ResellerServices.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before add() shows the progress dialog, so an offline
                // tap produces only a toast.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    add();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The dialog is shown first, and every branch below dismisses it: validation failures, the
     * JSON catch, both Volley callbacks, and the outer catch. A reply that comes after the
     * screen was left is dropped.
     */
    private void add() {
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        try {
            AgentName=Agent_Name.getText().toString();
            // A fresh random password is generated on every attempt, including attempts that then
            // fail validation.
            AgentPassword=generateRandomPassword();
            AgentCenterName=Agent_center_Name.getText().toString();
            AgentFullName=Agent_full_Name.getText().toString();
            AgentEmail=( AgentName+"@"+AgentName+".com");
            AgentMobile=Agent_Mobile.getText().toString();
            AgentNationalIDNumber=Agent_NationalIdNumber.getText().toString();
            City=city.getText().toString();
            Governate=gov.getText().toString();
            Village=village.getText().toString();

            // If the selection matches neither label, Language keeps its earlier value, which is
            // null on the first attempt.
            if (lang_Spinner.getSelectedItem().toString().equals("English")){
                Language="en";
            }else if (lang_Spinner.getSelectedItem().toString().equals("Arabic")){
                Language="ar";

            }

            // City, governorate and village may be empty. Every other field must be non-empty.
            if (AgentName.equals("")
                    || AgentPassword.equals("")
                    || AgentFullName.equals("")
                    || AgentEmail.equals("")
                    || AgentMobile.equals("")
                    || AgentNationalIDNumber.equals("")
                    || AgentCenterName.equals("")
            ) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            }

            else if (AgentMobile.length() != 11) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
            } else if (AgentNationalIDNumber.length() != 14) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.num_14), Toast.LENGTH_LONG).show();
            }

            else {
                // A new queue is built for each submission and stopped in whichever callback runs,
                // so each queue serves only its one request.
                RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack
                        (null, SecureConnection.createSslSocketFactory()));
                // Despite its name, this object is the POST body. Its keys are sent exactly as
                // written and must match the server's field names.
                final JSONObject jobjParamsHeader = new JSONObject();
                try {
                    jobjParamsHeader.put("UserName",AgentName);
                    jobjParamsHeader.put("Password", AgentPassword);
                    jobjParamsHeader.put("CeneterName", AgentCenterName);
                    jobjParamsHeader.put("FullName", AgentFullName);
                    jobjParamsHeader.put("EmailAddress", AgentEmail);
                    jobjParamsHeader.put("Mobile", AgentMobile);
                    jobjParamsHeader.put("NationalIdNumber",AgentNationalIDNumber );
                    jobjParamsHeader.put("Language", Language);
                    jobjParamsHeader.put("CenterId", userID);
                    jobjParamsHeader.put("SecretKey",token);
                    jobjParamsHeader.put("City",City);
                    jobjParamsHeader.put("Governorate",Governate);
                    jobjParamsHeader.put("Village",Village);



                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/Agents/Create", jobjParamsHeader, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is stopped before the isAdded check, so it is released even
                        // when the fragment has been detached and the reply is dropped.
                        requestQueue.stop();
                        if (!isAdded()) return;
                        try {
                            String res = response.getString("Response");

                            Log.e("** response", response.toString());

                            // On "Success", a toast is shown and Home is started. The dialog is
                            // then closed by the dismiss after the try block.
                            if (res.equals("Success")) {


                                Toast.makeText(getActivity(), getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();
                                Intent i=new Intent(getActivity(), Home.class);
                                startActivity(i);


                            } else if (res.equals("Error")) {
                                // For "Error", two known messages map to localized strings, and
                                // any other message is shown as the server sent it.
                                String mess = response.getString("Message");

                                if (mess.equals("Duplicate Phone Number")) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.phoneExist), Toast.LENGTH_SHORT).show();
                                } else if (mess.equals("Duplicate NationalId Number")) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.nationalidExist), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.dismiss();

                            } else {
                                // Any other Response value is shown as raw text.
                                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            // Reached when the reply lacks Response, or when an Error reply lacks
                            // Message.
                            e.printStackTrace();
                            progressDialog.dismiss();

                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        if (!isAdded()) return;

                        // Compares exact classes, so subclasses of TimeoutError or ServerError
                        // fall through to the generic message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                });

                // Caching is off, so each POST goes to the server.
                jsonObjectRequest.setShouldCache(false);
                // The timeout is 10000 ms. With a negative retry count, the first failure already
                // exceeds the allowed retries, so it goes straight to the error listener with no
                // retry.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
                requestQueue.add(jsonObjectRequest);

            }
        } catch (Exception e) {
            // Anything thrown while reading the form or building the request, such as a null
            // spinner selection, closes the dialog and shows the fill-all-fields message.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLanguage() {

        // Sets both the JVM default locale and the resources configuration before inflation, so
        // the form's strings come out in the stored language.
        myLocale = new Locale(getLangCode());
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Reads the language code from the "lang" preferences and defaults to "ar" when none is
     * stored.
     */
    private String getLangCode(){
        return getActivity().getSharedPreferences("lang",getActivity().MODE_PRIVATE)
                   .getString("key_lang","ar");

    }

    /**
     * Builds a 12-character password: one uppercase letter, one lowercase letter, one digit and
     * one symbol in that fixed order, then filler drawn from all 68 characters (26 + 26 + 10 + 6).
     */
    public String generateRandomPassword() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(12);
        String capitalCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String smallCaseLetters = "abcdefghijklmnopqrstuvwxyz";
        String numbers = "0123456789";
        String specialChar = "@#$%&*";
        String totalChars =  capitalCaseLetters + smallCaseLetters + numbers + specialChar;

        // One character from each group first, then fill up to 12 from all groups
        int randomIndex = random.nextInt(capitalCaseLetters.length() - 1);
        sb.append(capitalCaseLetters.charAt(randomIndex));
        randomIndex = random.nextInt(smallCaseLetters.length() - 1);
        sb.append(smallCaseLetters.charAt(randomIndex));
        randomIndex = random.nextInt(numbers.length() - 1);
        sb.append(numbers.charAt(randomIndex));
        randomIndex = random.nextInt(specialChar.length() - 1);
        sb.append(specialChar.charAt(randomIndex));


        // Starts at sb.length(), which is 4 after the group picks, so the loop appends exactly 8
        // more characters.
        for (int i = sb.length(); i < 12; i++) {
            int rndCharAt = random.nextInt(totalChars.length());
            char rndChar = totalChars.charAt(rndCharAt);
            sb.append(rndChar);
        }
        return sb.toString();
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which inserts line breaks
     * into long output.
     */
    private String imageToString(@NonNull Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Bitmap imgBitmap;
        // Handles only request code 1 with RESULT_OK and non-null data. The picked URI is read
        // into a bitmap, encoded and logged, and a failed read is only printed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri imgUri = data.getData();
                try {
                    imgBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
                    String test0 = imageToString(imgBitmap);
                    Log.e("TAG", "image :  " + test0);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
