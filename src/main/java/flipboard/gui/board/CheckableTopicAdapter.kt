/*
 * Shows string items in the platform multiple-choice row layout. Each row's check mark is driven
 * by a map keyed through a keys array that runs parallel to the items.
 */
package flipboard.gui.board

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.activities.FlipboardActivity

class CheckableTopicAdapter(private val listView: ListView,
                            private val checkedState: Map<String, Boolean>,
                            private val keys: Array<String>,
                            activity: FlipboardActivity,
                            items: Array<String>) :
        ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // On every bind, the ListView's checked flag for this position is set from the map. The
        // mark therefore follows the map, keys must be at least as long as items, and a key
        // missing from the map means unchecked.
        listView.setItemChecked(position, checkedState[keys[position]]
                ?: false)
        return super.getView(position, convertView, parent)
    }
}
