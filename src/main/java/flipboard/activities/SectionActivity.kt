package flipboard.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import flipboard.service.FlipboardManager
import res.StringRes

/**
 * Shows one section, named by its id in [EXTRA_SECTION_ID]: its title and the items it holds,
 * or the section's own no-items text when it holds none.
 */
class SectionActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        val section = sectionId?.let { FlipboardManager.instance.user.findSection(it) }
        title = section?.title ?: sectionId

        val padding = (16 * resources.displayMetrics.density).toInt()
        val emptyView = TextView(this).apply {
            text = section?.meta?.noItemsText ?: getString(StringRes.sectionNoItems)
            setPadding(padding, padding, padding, padding)
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            section?.items.orEmpty().mapNotNull { it.title ?: it.id })
        val content = FrameLayout(this)
        content.addView(list)
        content.addView(emptyView)
        list.emptyView = emptyView
        setContentView(content)
    }

    companion object {
        const val EXTRA_SECTION_ID = "extra_section_id"
    }
}
