/*
 * Keeps one static Google Tasks client and its OAuth2 credential for the app, and checks whether
 * Google Play services can be used. init must run first: it builds the credential for the tasks
 * scope and a client on the shared transport and JSON factory. The client's root URL comes from
 * the system property when that is set. Before init, setAccountName does nothing and
 * getAccountName returns null.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;

import java.util.Collections;

public class GoogleTasksHelper
{

    /** System property holding the Tasks service root URL; unset means the real service. */
    public static final String ROOT_URL_PROPERTY = "google.tasks.rootUrl";

    public static Tasks tasksService;
    static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    private static GoogleAccountCredential credential;

    public static String getAccountName()
    {
        String accountName = null;
        try
        {
            // Before init the credential is null; the exception is swallowed and null is returned.
            accountName = credential.getSelectedAccountName();
        } catch (Exception ex)
        {
        }
        return accountName;
    }

    public static void showPlayServicesErrorDialog(int connectionStatusCode, Activity activity)
    {
        if (activity == null)
            return;
        // 2000 is passed as the request code for the dialog's result.
        final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, activity, 2000);
        dialog.show();
    }

    public static void init(Context context)
    {
        Logger.log("GOOGLE_PLAY Init");

        credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/tasks"));
        // Each call replaces both the credential and the client, so setAccountName has to be
        // called again afterwards.
        tasksService = new Tasks.Builder(httpTransport, jsonFactory, credential).setApplicationName("vcTasks/1.0")
                .setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Tasks.DEFAULT_ROOT_URL)).build();
    }

    public static void setAccountName(String accountName)
    {
        if (credential != null)
        {
            credential.setSelectedAccountName(accountName);
            Logger.log("setSelectedAccountName name:" + accountName);
        }
    }

    /**
     * A null activity counts as usable. Only user-recoverable status codes return false; success
     * and every other code return true. Unlike checkPlayServices, it shows no dialog.
     */
    public static boolean isPlayServicesUsable(Activity activity)
    {
        if (activity == null)
            return true;
        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            return false;
        }
        return true;
    }

    /**
     * Same test as isPlayServicesUsable, but a user-recoverable code also shows the Play services
     * error dialog before returning false.
     */
    public static boolean checkPlayServices(Activity activity)
    {
        if (activity == null)
            return true;
        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            showPlayServicesErrorDialog(connectionStatusCode, activity);
            return false;
        }
        return true;
    }
}
