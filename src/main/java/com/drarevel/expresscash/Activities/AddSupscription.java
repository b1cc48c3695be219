package com.drarevel.expresscash.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_Add_subscription;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_speed;

/**
 * New subscription: the providers (frg_Add_subscription), then the packages of the chosen one
 * (frg_speed, argument "id_sub"), whose back returns to the providers.
 */
public class AddSupscription extends AppCompatActivity implements frg_speed.Interface_BackSpeed {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_supscription);
        show(new frg_Add_subscription());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.subscription_container, fragment).commit();
    }

    /**
     * Opens the packages of provider id_sub; called when a provider is chosen in the list.
     */
    public void openSpeed(String id_sub) {
        Bundle bundle = new Bundle();
        bundle.putString("id_sub", id_sub);
        frg_speed fragment = new frg_speed();
        fragment.setArguments(bundle);
        show(fragment);
    }

    @Override
    public void backSpeed() {
        show(new frg_Add_subscription());
    }
}
