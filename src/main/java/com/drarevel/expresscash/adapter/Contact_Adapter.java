/*
 * A ListView adapter over the caller's own list of Contact_Model entries, kept by reference rather
 * than copied. getView reuses or inflates a row, fills its photo and text, and attaches a click
 * listener. That listener reads the saved charge key at tap time and starts the matching screen.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevel.expresscash.Activities.AirCharge.AirCharge;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeOrangeAhsnNas;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.Contact_Model;

import java.util.ArrayList;

/**
 * The phone's contacts: photo, name and number. A tap opens the charge screen that opened the
 * list, with the number in "phoneN": AirCharge for the network key 1 to 4 that add_contact kept
 * in "pref_type_charge", ChargeOrangeAhsnNas otherwise.
 */
public class Contact_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<Contact_Model> contacts;

    public Contact_Adapter(Context context, ArrayList<Contact_Model> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all index this same list, so a position at or past its
        // size throws IndexOutOfBoundsException.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids shift whenever entries are inserted,
        // removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row the ListView hands back for reuse. Inflate only when none is
        // offered; every field below is then reset so nothing shows from the row's earlier
        // contact.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        final Contact_Model contact = contacts.get(position);
        ImageView image = convertView.findViewById(R.id.imgContact);
        // A contact without a photo carries the default drawable's numeric id instead of a path.
        if (TextUtils.isDigitsOnly(contact.getImgPath())) {
            // parseInt reads the whole digit string as a drawable resource id; a file path
            // contains non-digits and goes to decodeFile instead.
            image.setImageResource(Integer.parseInt(contact.getImgPath()));
        } else {
            // decodeFile returns null when the file can't be decoded, and a null bitmap leaves the
            // image view empty.
            image.setImageBitmap(BitmapFactory.decodeFile(contact.getImgPath()));
        }
        ((TextView) convertView.findViewById(R.id.txtNameContact)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.txtNumberContact)).setText(contact.getNumber());
        // The listener is set anew on each bind so it captures this row's contact, not the one a
        // reused row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read on each tap, not at bind time, so it reflects the preference as
                // it stands then. A missing value reads as 0 and takes the else branch.
                int key = context.getSharedPreferences("pref_type_charge", Context.MODE_PRIVATE).getInt("key", 0);
                Intent intent;
                // Example: key 3 opens AirCharge with extra "key" set to 3, while key 0 or 5 opens
                // ChargeOrangeAhsnNas without that extra.
                if (key >= 1 && key <= 4) {
                    intent = new Intent(context, AirCharge.class);
                    intent.putExtra("key", key);
                } else {
                    intent = new Intent(context, ChargeOrangeAhsnNas.class);
                }
                // CLEAR_TOP returns to an existing instance of the target screen in the task and
                // closes the screens above it, such as this list, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Both targets receive the number under the same extra name, "phoneN".
                intent.putExtra("phoneN", contact.getNumber());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
