/*
 * Fetches the Firebase instance token on a worker thread, passes it to a push-registration task,
 * and records in default shared preferences whether this threw. The "sentTokenToServer" flag is
 * set true even when the sender id string is empty and nothing is sent. Any exception sets it
 * false.
 */
package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylano.antitheftalarm.R;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Locks on the interned TAG string, so token requests run one at a time.
            synchronized (TAG) {
                String projectNumber = this.getString(R.string.gcm_defaultSenderId);
                if(projectNumber.length() != 0)
                {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    sendRegistrationToServer(token);
                }
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
    
    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "Sending registration token to server");
                // The "pushserver" system property overrides the base URL. The URL and token are
                // the task's two arguments.
                new WebServerRegistrationTask().execute(System.getProperty("pushserver", "https://www.push-server.example") + "/server/pushnotifications/register_user.php", token);
    }
}
