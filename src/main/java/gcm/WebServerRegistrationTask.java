package gcm;

import android.os.AsyncTask;

import com.sylano.antitheftalarm.JSONParser;

import java.util.HashMap;

/**
 * Posts the push token, as form field "token", to the registration URL: execute(url, token).
 */
public class WebServerRegistrationTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("token", params[1]);
        new JSONParser().makeHttpRequest(params[0], "POST", form);
        return null;
    }
}
