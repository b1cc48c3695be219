/*
 * Lists the device's contacts so one can be picked for an airtime charge. onCreate applies the
 * stored language, then init reads the key extra, sets the back arrow and saves the key under
 * pref_type_charge before LoadContacts starts. LoadContacts shows a progress dialog and runs
 * readContacts off the main thread, which walks every contact and its data rows to collect a
 * display name, a mobile number and a cached photo path. It then binds the results to
 * Contact_Adapter or shows a no-contacts toast. The back arrow reopens AirCharge with the same
 * key.
 */
package com.drarevel.expresscash.Activities.AirCharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.adapter.Contact_Adapter;
import com.drarevel.expresscash.model.Contact_Model;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class add_contact extends AppCompatActivity {

    /**
     * These fields belong to this instance and are released with the activity. A later load
     * overwrites what an earlier one stored.
     */
    private ListView contact_listview;
    private ArrayList<Contact_Model> arrayList;
    private Contact_Adapter adapter;
    private ProgressDialog pd;
    Toolbar toolbar;
    /**
     * Identifies which charge screen opened this one; it is carried back to AirCharge on Back and
     * saved to preferences.
     */
    int key;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_add_contact);
        init();
        // Started after init so the toolbar and key are ready; pd is created in onPreExecute on
        // the main thread before the background work begins.
        new LoadContacts().execute();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(add_contact.this, AirCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key", key);
                startActivity(intent);
            }
        });
    }

    // initialization function
    private void init() {
        toolbar = findViewById(R.id.toolbar_contact);
        // Defaults to 0 when the caller sent no key.
        key = getIntent().getIntExtra("key", 0);
        if (this.getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // apply writes to disk asynchronously, but readers in this process see the new key at
        // once.
        getSharedPreferences("pref_type_charge", MODE_PRIVATE).edit().putInt("key", key).apply();
    }

    // language
    private void loadLanguage() {
        locale = new Locale(this.getLangCode());
        Locale.setDefault(this.locale);
        Configuration configuration = new Configuration();
        configuration.locale = this.locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferencesLanguage = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferencesLanguage.getString("key_lang", "ar");
    }

    // get all contacts from mobile number saved
    private ArrayList<Contact_Model> readContacts() {


        ArrayList<Contact_Model> contactlist = new ArrayList<Contact_Model>();

        Cursor cursor = null;


        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
        // querying contact data store
        cursor = getContentResolver().query(contentUri, null, null, null, "display_name ASC ");

        // iterate every contact in the phone
        if (cursor.moveToFirst()) {
            do {
                // The contact id links to the Data table rows queried next and names the cached
                // photo file.
                long contact_id = cursor.getLong(cursor.getColumnIndex("_ID"));

                Uri dataUri = ContactsContract.Data.CONTENT_URI;
                // Returns every data row of one contact, such as names, phones and photos, which
                // are told apart by MIMETYPE below.
                Cursor rawCursor = getContentResolver().query(dataUri, null, ContactsContract.Data.CONTACT_ID + " = " + contact_id, null, null);
                if (rawCursor.moveToFirst()) {
                    //get name
                    String disp_name = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // The name is taken from the first data row only.
                    String name = disp_name;
                    // get number
                    String number = "";
                    // get image, default picture resource id
                    String img_path = "2131165436";
                    do {
                        String mime = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            int type = rawCursor.getInt(rawCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    number = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;

                            }
                        }
                        // Photo rows are decoded and rewritten as a PNG in the cache directory,
                        // one file per contact id, so the model holds a file path instead of raw
                        // bytes.
                        if (rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

                            byte[] photoByte = rawCursor.getBlob(rawCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if (photoByte != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);

                                File path = getBaseContext().getCacheDir();
                                File mFile = new File(path.getPath() + "/_androhub" + contact_id + ".png");

                                try (FileOutputStream out = new FileOutputStream(mFile)) {
                                    // PNG is lossless, so compress ignores the quality value 100.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                img_path = mFile.getPath();
                            }
                        }
                    } while (rawCursor.moveToNext());

                    // One model is built per contact that has at least one data row; contacts with
                    // none are left out.
                    Contact_Model temp = new Contact_Model(Long.toString(contact_id), name, number, "", img_path, "");
                    contactlist.add(temp);

                }
                // Each per-contact cursor is closed before moving on, so only one data cursor is
                // open at a time.
                rawCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactlist;
    }

    // an AsyncTask that runs in background drawing all contacts on the list
    private class LoadContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a worker thread; the result reaches onPostExecute through the arrayList
            // field.
            arrayList = readContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty result, such as on a phone with no contacts, shows the noContact toast and
            // leaves the list without an adapter.
            if (arrayList != null && arrayList.size() > 0) {
                contact_listview = (ListView) findViewById(R.id.contact_listview);
                adapter = new Contact_Adapter(add_contact.this, arrayList);
                contact_listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(add_contact.this, getResources().getString(R.string.noContact), Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed in both branches once loading has finished.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground, with the loadNum title and the
            // waitmoment message.
            pd = ProgressDialog.show(add_contact.this, getResources().getString(R.string.loadNum), getResources().getString(R.string.waitmoment));
        }
    }

}
