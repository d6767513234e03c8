package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/* Used to store ArrayList object using SharedPreferences.
 */
public class ArrayHelper {

    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    /**
     * With a null context, prefs stays null: saves are skipped and reads return an empty list.
     */
    public ArrayHelper(Context context) {
        this.context = context;
        if (context!=null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            editor = prefs.edit();
        }
    }

    /**
     * Stored as a JSON array string. commit writes synchronously on the calling thread.
     */
    public void saveArray(String key, ArrayList<String> array) {
        JSONArray jsonArray = new JSONArray(array);

        if (prefs!=null) {
            editor.remove(key);
            editor.putString(key, jsonArray.toString());
            editor.commit();
        }
    }


    /**
     * Returns a new empty list when there is no context, the key is missing, or the JSON cannot be
     * parsed. A parse error also discards any items already read. A stored value equal to
     * "NOPREFSAVED" reads as empty too.
     */
    public ArrayList<String> getArray(String key) {
        if (prefs!=null) {
            // Create an empty array to store the get values
            ArrayList<String> list = new ArrayList<String>();

            // Retrieve the values in the preference
            String jsonArrayString = prefs.getString(key, "NOPREFSAVED");
            // If the key was not set
            if (jsonArrayString.matches("NOPREFSAVED")) {
                return getDefaultArray();
            }
            try {
                // Convert the jsonArrayString into JsoNArray
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                // Create a for loop retrieve all the values form JSONArray
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                return getDefaultArray();
            }
            return list;
        } else {
            return getDefaultArray();
        }
    }

    private ArrayList<String> getDefaultArray(){
        ArrayList<String> arrayList = new ArrayList<>();
        return arrayList;
    }
}
