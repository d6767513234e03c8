/*
 * Builds the settings screen in code, as a ScrollView holding a vertical list of text rows.
 * loadRows clears the list and rebuilds every row, so each label shows the value stored in
 * Constants right now; handlers call it again after each change. Theme, orientation, font, icon
 * pack and page changes also send LOAD_MAIN_ACTIVITY. The add-apps, add-folder and widget rows
 * only set a Constants flag and close this screen. Turning on contact search may need the
 * READ_CONTACTS permission, and the answer to that request comes back in
 * onRequestPermissionsResult.
 */
package zennotec.launcher.oslauncher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennotec.launcher.oslauncher.settings.LiveWallpaperActivity;
import zennotec.launcher.oslauncher.settings.WallpaperActivity;

/**
 * One row per launcher setting; each row toggles or chooses a value and saves it in Constants.
 * Changes the home screen reads at build time are followed by the LOAD_MAIN_ACTIVITY reload.
 */
public class LauncherSettings extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for contact
     * search.
     */
    private static final int CONTACTS_PERMISSION = 102;
    /**
     * Holds every row; its parent is the ScrollView, whose background loadRows colors.
     */
    LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        setContentView(scrollView);
        loadRows();
    }

    /**
     * Light or dark; the MainActivity receiver of LOAD_MAIN_ACTIVITY_THEME re-themes the dock, then
     * LOAD_MAIN_ACTIVITY rebuilds home in the chosen theme.
     */
    public static void showThemeDialog(final Activity activity) {
        // Static so other activities can open it; the rows are rebuilt only when the caller is
        // this settings screen.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_theme)
                .setSingleChoiceItems(new String[]{"Light", "Dark"}, Constants.isThemeLight(activity) ? 0 : 1, (d, which) -> {
                    Constants.setThemeLight(activity, which == 0);
                    ApplyChanges.LOAD_MAIN_ACTIVITY_THEME(activity);
                    ApplyChanges.LOAD_MAIN_ACTIVITY(activity);
                    d.dismiss();
                    if (activity instanceof LauncherSettings) {
                        ((LauncherSettings) activity).loadRows();
                    }
                })
                .show();
    }

    void loadRows() {
        // Every row is rebuilt from scratch, so old rows are removed first instead of being
        // updated in place.
        rows.removeAllViews();
        ((View) rows.getParent()).setBackgroundColor(Constants.getThemeColor(this));
        // The title row has no action and is drawn larger than the 16sp the other rows get from
        // addRow.
        addRow(getString(R.string.settings_str), null).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);

        addRow(getString(R.string.choose_theme) + ": " + (Constants.isThemeLight(this) ? "Light" : "Dark"),
                v -> showThemeDialog(this));
        addRow(getString(R.string.select_window_orientation) + ": " + (Constants.isPortrait(this) ? "Portrait" : "Landscape"), v ->
                new AlertDialog.Builder(this)
                        .setTitle(R.string.select_window_orientation)
                        .setSingleChoiceItems(new String[]{"Portrait", "Landscape"}, Constants.isPortrait(this) ? 0 : 1, (d, which) -> {
                            // Saved before the reload is sent, so the rebuilt home reads the new
                            // orientation.
                            Constants.setPortrait(this, which == 0);
                            ApplyChanges.LOAD_MAIN_ACTIVITY(this);
                            d.dismiss();
                            loadRows();
                        }).show());
        // This row and the three toggles after it flip the stored value and redraw the rows;
        // unlike theme, orientation and font, they send no reload message.
        addRow(getString(R.string.double_tap) + onOff(Constants.isDoubleTapOn(this)), v -> {
            Constants.setDoubleTapOn(this, !Constants.isDoubleTapOn(this));
            loadRows();
        });
        addRow("12-hour clock" + onOff(Constants.isTime12(this)), v -> {
            Constants.setTime12(this, !Constants.isTime12(this));
            loadRows();
        });
        addRow(getString(R.string.blur_effect) + onOff(Constants.isBlurrEffectOn(this)), v -> {
            Constants.setBlurrEffectOn(this, !Constants.isBlurrEffectOn(this));
            loadRows();
        });
        addRow(getString(R.string.apps_search) + onOff(Constants.isAppSearchEnabled(this)), v -> {
            Constants.setAppSearchEnabled(this, !Constants.isAppSearchEnabled(this));
            loadRows();
        });
        // Turning it off always works at once; turning it on needs READ_CONTACTS, and if that is
        // missing the request is made and the row stays Off until the grant arrives.
        addRow(getString(R.string.contact_search) + onOff(Constants.isContactSearchEnabled(this)), v -> {
            if (Constants.isContactSearchEnabled(this)) {
                Constants.setContactSearchEnabled(this, false);
                loadRows();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Constants.setContactSearchEnabled(this, true);
                loadRows();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
            }
        });
        addRow(getString(R.string.fonts_str), v -> showFontsDialog());
        addRow(getString(R.string.icon_packs), v -> showIconPackDialog());
        addRow(getString(R.string.hidden_apps), v -> showHiddenAppsDialog());

        addRow(getString(R.string.add_apps), v -> {
            // This screen only sets the static flag and closes; showing the dialog is left to
            // whatever reads the flag after this activity ends.
            Constants.SHOW_APPS_ADD_DIALOG = true;
            finish();
        });
        addRow(getString(R.string.add_folder), v -> {
            Constants.SHOW_FOLDER_ADD_DIALOG = true;
            finish();
        });
        addRow(getString(R.string.new_widgets), v -> {
            Constants.LOAD_WIDGET_CHOOSER = true;
            finish();
        });
        addRow(getString(R.string.add_new_page), v -> {
            // The new page is named with a random 10-character string.
            Constants.addNewHomePage(this, Constants.getRandomString(10));
            ApplyChanges.LOAD_MAIN_ACTIVITY(this);
        });
        addRow(getString(R.string.remove_page), v -> {
            // The page shown on home, or the last one when none is known.
            ArrayList<String> pages = Constants.getHomePagesList(this);
            // With pages [a, b, c], a current page of "b" gives pos 1 and removes b; an unknown
            // current page gives -1, so c, the last page, is removed; with no pages the index
            // passed is -1.
            int pos = pages.indexOf(MainActivity.CURRENT_HOME_PAGE);
            Constants.removeNewHomePage(this, pos < 0 ? pages.size() - 1 : pos);
            ApplyChanges.LOAD_MAIN_ACTIVITY(this);
        });
        addRow(getString(R.string.wallpaper_str), v -> startActivity(new Intent(this, WallpaperActivity.class)));
        addRow(getString(R.string.live_wallpaper), v -> startActivity(new Intent(this, LiveWallpaperActivity.class)));
    }

    TextView addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        // 16dp converted to pixels for the current screen; at a density of 2.0 that is 32 px on
        // each side.
        int padd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(padd, padd, padd, padd);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        row.setTextColor(Constants.getTextColor(this));
        row.setTypeface(Constants.getTypeface(this));
        row.setOnClickListener(listener);
        rows.addView(row);
        // Returned so the caller can restyle the row, as the title row does with its text size.
        return row;
    }

    static String onOff(boolean on) {
        return on ? ": On" : ": Off";
    }

    /**
     * The three names Constants.getTypeface reads.
     */
    void showFontsDialog() {
        // Index i of names, of the labels and of the typeface list below all refer to the same
        // font.
        final String[] names = {"DEFAULT", "DEFAULT_BOLD", "MONOSPACE"};
        // Gives -1 when the current typeface is none of the three, and the dialog then opens with
        // no item checked.
        int checked = Arrays.asList(Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.MONOSPACE)
                .indexOf(Constants.getTypeface(this));
        new AlertDialog.Builder(this)
                .setTitle(R.string.fonts_str)
                .setSingleChoiceItems(new String[]{"Default", "Bold", "Monospace"}, checked, (d, which) -> {
                    Constants.setTypeface(this, names[which]);
                    ApplyChanges.LOAD_MAIN_ACTIVITY(this);
                    d.dismiss();
                    loadRows();
                }).show();
    }

    /**
     * Installed apps that answer the icon-pack theme intent, or none (an empty string).
     */
    void showIconPackDialog() {
        PackageManager pm = getPackageManager();
        // Lists the installed activities that answer the icon-pack theme action.
        List<ResolveInfo> packs = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
        // One slot more than the packs found: index 0 is "None", stored as an empty string; with 2
        // packs the arrays hold 3 items.
        final String[] pkgs = new String[packs.size() + 1];
        String[] names = new String[packs.size() + 1];
        pkgs[0] = "";
        names[0] = "None";
        for (int i = 0; i < packs.size(); i++) {
            pkgs[i + 1] = packs.get(i).activityInfo.packageName;
            names[i + 1] = packs.get(i).loadLabel(pm).toString();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.icon_packs)
                .setSingleChoiceItems(names, Arrays.asList(pkgs).indexOf(Constants.getIconPackStr(this)), (d, which) -> {
                    // Saving "" turns packs off, because MyIconManager returns null for an empty
                    // pack and the app's own icon is kept.
                    Constants.setIconPackStr(this, pkgs[which]);
                    ApplyChanges.LOAD_MAIN_ACTIVITY(this);
                    d.dismiss();
                }).show();
    }

    /**
     * Tapping a hidden app asks for the device credential in AppLockerPass, which unhides it.
     */
    void showHiddenAppsDialog() {
        final ArrayList<String> hidden = Constants.getHiddenList(this);
        if (hidden.size() == 0) {
            Toast.makeText(this, "No hidden apps", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[hidden.size()];
        for (int i = 0; i < hidden.size(); i++) {
            // The label comes from the package part of the entry, the text before the first "//".
            names[i] = Constants.getAppName(this, hidden.get(i).split("//")[0]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.hidden_apps)
                .setItems(names, (d, which) -> {
                    Intent intent = new Intent(this, AppLockerPass.class);
                    intent.putExtra("to_do_lock", "unhide_app");
                    // The whole stored entry is passed as package_name, not only its package part.
                    intent.putExtra("package_name", hidden.get(which));
                    startActivity(intent);
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, and only a grant turns the setting on; a denial leaves it
        // Off and the rows unchanged.
        if (requestCode == CONTACTS_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Constants.setContactSearchEnabled(this, true);
            loadRows();
        }
    }
}
