package flipboard.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import flipboard.service.FlipboardManager
import res.R

/**
 * The user's muted sources, one domain a line; tapping one unmutes it. Returns RESULT_OK when
 * anything was unmuted, so the feed that opened it can show the source's items again.
 */
class MuteActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.muted_sources_title)
        val syncService = FlipboardManager.instance.syncService
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, syncService.mutedSources().sorted().toMutableList())
        val padding = (16 * resources.displayMetrics.density).toInt()
        val emptyView = TextView(this).apply {
            setText(R.string.muted_sources_empty)
            setPadding(padding, padding, padding, padding)
        }
        val list = ListView(this)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val domain = adapter.getItem(position) ?: return@setOnItemClickListener
            syncService.unmuteSources(listOf(domain))
            adapter.remove(domain)
            setResult(RESULT_OK)
        }
        val content = FrameLayout(this)
        content.addView(list)
        content.addView(emptyView)
        list.emptyView = emptyView
        setContentView(content)
    }
}
