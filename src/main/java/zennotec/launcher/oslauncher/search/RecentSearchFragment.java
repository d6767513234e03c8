/*
 * Builds three lists under the search bar from stored state each time the view is created: recent
 * apps from Constants' recent-app list, recent contacts resolved by id through the contacts
 * provider, and recent searches from the SEARCHES_STRING array. Each row gets a click listener
 * that acts on its entry again; app and contact taps also hand the entry back to Constants' recent
 * lists. The context saved in onAttach is used everywhere, and typeface and textColor must be read
 * before textView builds any row.
 */
package zennotec.launcher.oslauncher.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import zennotec.launcher.oslauncher.ArrayHelper;
import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.LaunchApp;
import zennotec.launcher.oslauncher.MainActivity;
import zennotec.launcher.oslauncher.R;

/**
 * The recent apps, recent contacts (when contact search is on) and recent searches shown under
 * the search bar. A heading is hidden when its list is empty.
 */
public class RecentSearchFragment extends Fragment {

    /**
     * Set in onAttach, so onCreateView, textView and every click listener rely on the fragment
     * being attached first.
     */
    Context context;
    /**
     * Read at the top of onCreateView, then applied by textView to each row and by the heading
     * loop at the end.
     */
    Typeface typeface;
    int textColor;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_search_fragment, container, false);
        typeface = Constants.getTypeface(context);
        textColor = Constants.getTextColor(context);

        // Recent apps: "package//activity", newest first.
        LinearLayout appsLay = view.findViewById(R.id.recent_apps_lay);
        String iconPackStr = Constants.getIconPackStr(context);
        ArrayList<String> apps = Constants.getRecentAppsList(context);
        for (int i = 0; i < apps.size(); i++) {
            final String item = apps.get(i);
            // Splits on every "//": "a//b//c" gives parts a, b and c, and only the first two are
            // used, as package and activity.
            String[] parts = item.split("//");
            // An entry without a separator, or whose package isConstants.isPackageExisted rejects,
            // is skipped, so fewer cells than stored entries may be shown.
            if (parts.length < 2 || !Constants.isPackageExisted(context, parts[0])) continue;
            final String pName = parts[0];
            final String lName = parts[1];

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(10, 10, 10, 10);
            ImageView icon = new ImageView(context);
            // The icon is a square of MainActivity.iconSize on each side.
            icon.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context)));
            icon.setImageDrawable(Constants.getAppIcon(context, pName, lName, iconPackStr));
            cell.addView(icon);
            cell.addView(textView(Constants.getAppName(context, pName)));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the same "package//activity" string that was stored back to
                    // addToRecentAppsList before launching.
                    Constants.addToRecentAppsList(context, item);
                    LaunchApp.launcheActivity(context, pName, lName, null, v);
                }
            });
            appsLay.addView(cell);
        }
        // Counts the cells actually added, so a list made only of skipped entries hides its
        // heading.
        view.findViewById(R.id.recent_apps_text).setVisibility(appsLay.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Recent contacts: contact ids, newest first. A contact that no longer resolves is skipped.
        LinearLayout contactsLay = view.findViewById(R.id.recent_contacts_lay);
        // With contact search off no rows are added, so the heading check below hides the contacts
        // heading.
        if (Constants.isContactSearchEnabled(context)) {
            ArrayList<String> contacts = Constants.getRecentContactList(context);
            for (int i = 0; i < contacts.size(); i++) {
                final String contactId = contacts.get(i);
                final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                String name = null;
                try {
                    // Asks only for DISPLAY_NAME of this one contact; any exception leaves name
                    // null, and the id is skipped.
                    Cursor cursor = context.getContentResolver().query(uri,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        // Takes the first row only; an empty cursor leaves name null.
                        if (cursor.moveToFirst()) name = cursor.getString(0);
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                if (name == null) continue;
                TextView row = textView(name);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A failure to open the contact is swallowed, and the id is still
                            // recorded on the next line.
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                        }
                        Constants.addToRecentContactList(context, contactId);
                    }
                });
                contactsLay.addView(row);
            }
        }
        view.findViewById(R.id.recent_contacts_text).setVisibility(contactsLay.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Recent searches: "text//TAG_MAP|TAG_PLAY|TAG_GOOGLE", stored oldest first.
        LinearLayout searchesLay = view.findViewById(R.id.string_searches_lay);
        // The array is stored oldest first, so the reverse puts the newest search at the top.
        ArrayList<String> searches = new ArrayHelper(context).getArray("SEARCHES_STRING");
        Collections.reverse(searches);
        for (int i = 0; i < searches.size(); i++) {
            String item = searches.get(i);
            // Splitting at the last "//" keeps a search text that itself contains "//" whole:
            // "a//b//TAG_MAP" gives text "a//b" and tag "TAG_MAP". Entries with no separator are
            // skipped.
            int sep = item.lastIndexOf("//");
            if (sep < 0) continue;
            final String text = item.substring(0, sep);
            final String tag = item.substring(sep + 2);
            TextView row = textView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatSearch(text, tag);
                }
            });
            searchesLay.addView(row);
        }
        view.findViewById(R.id.recent_searched_text).setVisibility(searchesLay.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // The three headings share the colour and typeface read at the top, whether they are shown
        // or hidden.
        for (int id : new int[]{R.id.recent_apps_text, R.id.recent_contacts_text, R.id.recent_searched_text}) {
            TextView heading = view.findViewById(id);
            heading.setTextColor(textColor);
            heading.setTypeface(typeface);
        }
        return view;
    }

    /**
     * One single-line row with the fragment's colour and typeface, used for app labels, contact
     * names and search texts alike.
     */
    TextView textView(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
        textView.setSingleLine(true);
        textView.setPadding(10, 10, 10, 10);
        return textView;
    }

    /**
     * The same intents as GlobalSearch's Maps, Play and Google buttons.
     */
    void repeatSearch(String text, String tag) {
        // Tags are compared ignoring case; a tag matching none of the three makes the tap do
        // nothing.
        if (tag.equalsIgnoreCase("TAG_MAP")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(text))));
        } else if (tag.equalsIgnoreCase("TAG_PLAY")) {
            // Unlike the Maps and web branches, the Play text is trimmed before encoding.
            String url = Uri.encode(text.trim());
            try {
                // The market scheme is tried first; when no app handles it,
                // ActivityNotFoundException sends the same query to the store's web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + url)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/search?q=" + url)));
            }
        } else if (tag.equalsIgnoreCase("TAG_GOOGLE")) {
            // Uri.encode turns spaces and symbols into escapes so the text stays one query value.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.google.com/search?q=" + Uri.encode(text))));
        }
    }
}
