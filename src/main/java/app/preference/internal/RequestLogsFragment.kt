package app.preference.internal

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.ListFragment
import flipboard.service.FlipboardManager

/**
 * The URLs the app requested lately, newest first, as the network tracker recorded them. The list
 * is read each time the screen starts.
 */
class RequestLogsFragment : ListFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyText("No requests recorded yet")
    }

    override fun onStart() {
        super.onStart()
        val urls = FlipboardManager.instance.networkTracker.recentUrls.asReversed()
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, urls)
    }
}
