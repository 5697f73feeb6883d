/*
 * Base for response callbacks that can open the service login screen. showServiceLogin posts to
 * the UI thread and takes the host activity from the subclass's getActivity. It then starts
 * ServiceLoginActivity with the service name and origin as extras, and does nothing when no active
 * activity is available.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.BaseActivity;
import flipboard.activities.ServiceLoginActivity;

import java.util.Map;

public abstract class SocialLoginLauncher implements FlapClient.ResponseCallback<Map<String, Object>> {
    public void showServiceLogin(final String service, final String origin) {
        AppManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = SocialLoginLauncher.this.getActivity();
                if (activity != null && activity.isActive()) {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", service);
                    intent.putExtra("extra_usage_login_opened_from", origin);
                    activity.startActivity(intent);
                }
            }
        });
    }

    protected abstract BaseActivity getActivity();
}
