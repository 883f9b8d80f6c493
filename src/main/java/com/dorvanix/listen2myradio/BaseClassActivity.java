/*
 * Base activity that configures a shared action bar and a loading overlay for its subclasses.
 * initActionBar swaps the built-in title for a custom marquee view and fills it from
 * getActionBarTitle and getActionBarLeftIcon, which subclasses can override to change the text and
 * the back icon. It also builds the progress overlay, so it must run before startLoading or
 * endLoading are called.
 */
package com.dorvanix.listen2myradio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dorvanix.listen2myradio.utilities.Font;

public class BaseClassActivity extends AppCompatActivity {
    /**
     * Assigned only in initActionBar, so it stays null until that method runs.
     */
    private KProgressHUD progressHUD;
    public TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces light mode for every activity built on this class, whatever the system setting
        // is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }


    public void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);

            mActionBar.setCustomView(getLayoutInflater().inflate(
                    R.layout.action_bar_title, null, false),
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER));
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            // The custom view was inflated just above, so the marquee TextView is looked up inside
            // it rather than in the activity layout.
            actionBarTitle = mActionBar.getCustomView()
                    .findViewById(R.id.actionBarMarquerreTextView);
            int title = getActionBarTitle();
            // A zero or negative resource id from an override gives an empty title instead of a
            // failed string lookup.
            String actionBarTitleText = title > 0 ? getString(title) : "";
            actionBarTitle.setText(actionBarTitleText);
            CommonCode.setMarque(actionBarTitle);
            Font.applyFontOnNavigationTextView(actionBarTitle);

            mActionBar.setIcon(getActionBarLeftIcon());
            mActionBar.setHomeAsUpIndicator(getActionBarLeftIcon());

        }
        // The overlay cannot be cancelled by the user, so each startLoading must be paired with an
        // endLoading.
        progressHUD = KProgressHUD.create(BaseClassActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.loading)).setCancellable(false)
                .setAnimationSpeed(2).setDimAmount(0.5f);
    }

    /**
     * Subclasses return a string resource id here to set their own title.
     */
    public int getActionBarTitle() {
        return R.string.app_name;
    }

    public int getActionBarLeftIcon() {
        return R.drawable.ic_menu_back;
    }

    public void startLoading() {
        progressHUD.show();
    }

    public void endLoading() {
        progressHUD.dismiss();
    }

    public void noData() {
        Toast.makeText(BaseClassActivity.this, "No Data found!",
                Toast.LENGTH_SHORT).show();
    }

}
