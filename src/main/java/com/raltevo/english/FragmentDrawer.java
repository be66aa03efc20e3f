/*
 * Builds the navigation drawer: it inflates the drawer layout, binds a switch that starts or stops
 * ClipboadListenerService, and wires rows that open store, share, history and privacy pages. The
 * host activity calls setUpDrawer to attach an ActionBarDrawerToggle to its DrawerLayout and
 * toolbar. The switch state lives in the default SharedPreferences under
 * AppConstants.clipboardOnKey, written by the switch listener and read back in initClipboardSwitch
 * and onResume.
 */
package com.raltevo.english;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;

public class FragmentDrawer extends Fragment {
    private static String[] menuTitles = null;
    private static String TAG = FragmentDrawer.class.getSimpleName();
    private DrawerCallbacks callbacks;
    private View drawerContainer;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Drawer switch mirroring AppConstants.clipboardOnKey; found in initClipboardSwitch and
     * resynced in onResume.
     */
    SwitchCompat clipboardSwitch;
    SharedPreferences preferences;

    private void initClipboardSwitch(View v) {

        clipboardSwitch = v.findViewById(R.id.tv_clipboard);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor serves every toggle; each change is written with commit, synchronously,
        // before the service is started or stopped.
        final SharedPreferences.Editor editor = preferences.edit();
        boolean isClipboardOn = preferences.getBoolean(AppConstants.clipboardOnKey, false);
        // Set before the listener is attached, so restoring the stored state neither starts nor
        // stops the service.
        clipboardSwitch.setChecked(isClipboardOn);
        clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clipboardSwitch.isChecked()) {
                    // On API 23 and later the service's overlay window needs the draw-over-apps
                    // permission; the dialog only offers the settings screen, and the service is
                    // started whether or not the permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            // ask for setting
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.notify))
                                    .setMessage(getString(R.string.add_permission))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the system screen where the user grants the
                                            // overlay permission; nothing here waits for or checks
                                            // the outcome.
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                            startActivity(intent);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                    // on Clipboad Listener
                    editor.putBoolean(AppConstants.clipboardOnKey, true).commit();
                    Intent startIntent = new Intent(getActivity(), ClipboadListenerService.class);
                    // Each start reaches onStartCommand, which adds the clipboard listener only
                    // once, so repeated starts do not stack listeners.
                    getActivity().startService(startIntent);

                } else {
                    // off Clipboad Listener
                    editor.putBoolean(AppConstants.clipboardOnKey, false).commit();
                    Intent stopIntent = new Intent(getActivity(), ClipboadListenerService.class);
                    // Stopping runs the service's onDestroy, which removes the clipboard listener
                    // and any visible popup.
                    getActivity().stopService(stopIntent);
                }
            }
        });
    }

    /**
     * Called by the host activity after the fragment is attached; fragmentId names the drawer's
     * container view in that activity's layout.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu on open and close; invalidateOptionsMenu is only
                // called on API 12 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    FragmentDrawer.this.getActivity().invalidateOptionsMenu();
                }
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    FragmentDrawer.this.getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The toggle gets the drawer's slide, open and close events so it can animate the
        // toolbar's drawer icon.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // Posted so syncState runs on a later turn of the UI thread rather than during setup.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                FragmentDrawer.this.drawerToggle.syncState();
            }
        });
    }

    public void setCallbacks(DrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Needs the inflated layout because the switch is looked up inside it, not in the
        // activity.
        initClipboardSwitch(layout);

        LinearLayout menuRate = layout.findViewById(R.id.menu_rate);
        menuRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackage = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
            }
        });
        LinearLayout menuShareApp = layout.findViewById(R.id.menu_share_book);
        menuShareApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the Facebook sharer in a browser with the app's Play Store page as the
                // shared link, built from the running package name.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        LinearLayout menuStore = layout.findViewById(R.id.menu_store);
        menuStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Searches the store by publisher; + stands for the space in Sample Apps, and
                    // the web developer page is the fallback when no store app handles the market
                    // link.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + "Sample+Apps")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/developer?id=" + "Sample+Apps")));
                }

            }
        });
        LinearLayout menuHistory = layout.findViewById(R.id.menu_history);
        menuHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
            }
        });
        TextView tvPrivacy = layout.findViewById(R.id.tv_privacy);
        // fromHtml turns the u tag into an underline so the label looks like a link.
        tvPrivacy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the fixed privacy policy page through whichever app handles ACTION_VIEW
                // for that http address.
                String sUrl = "http://publisher.example/privacy-policy/app/en.html";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isClipboardOn = preferences.getBoolean(AppConstants.clipboardOnKey, false);
        // Runs after onCreateView, so the switch exists; its listener is attached by now, so if
        // the stored value differs from the switch, this starts or stops the service and rewrites
        // the same value.
        clipboardSwitch.setChecked(isClipboardOn);
    }

    /**
     * Empty interface; the host can pass one to setCallbacks, but no method is declared for the
     * drawer to call.
     */
    public interface DrawerCallbacks {

    }
}
