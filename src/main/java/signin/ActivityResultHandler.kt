/*
 * Contract for sign-in providers: prepare starts the flow, and handleResult returns whether it
 * consumed an activity result.
 */
package signin

import android.app.Activity
import android.content.Intent

interface ActivityResultHandler {

    fun prepare(activity: Activity)

    fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
