package flipboard.gui.board

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.ImageManager
import app.feed.bindToActivity
import app.rx.ActionCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesAndOptOuts
import flipboard.io.FavoritesManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import res.StringRes

/**
 * Edit Home: the sections on the user's Home as rows ([BoardItemView]) in their Home order. A
 * row's remove button takes its section off Home, its personalize button opens the personalize
 * sheet, and its handle drags it to another place; the move is sent once the row is dropped, and
 * the list then shows Home as the server has it.
 */
class EditHomeSheet(private val activity: FlipboardActivity, private val method: UsageEvent.MethodEventData) {

    private val rows = RowsAdapter()
    private val list = RecyclerView(activity)
    private val touchHelper = ItemTouchHelper(MoveCallback())
    private val dialog = BottomSheetDialog(activity)

    fun show() {
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = rows
        touchHelper.attachToRecyclerView(list)
        dialog.setContentView(list)
        dialog.show()
        load(FavoritesManager.fetchFavorites())
    }

    /** Shows the favorites [request] answers with; a failure leaves the rows as they are. */
    private fun load(request: Observable<FavoritesAndOptOuts>) {
        request.subscribeOnIo()
            .observeOnMainThread()
            .bindToActivity(activity)
            .doOnNext { rows.setSections(it.favorites) }
            .doOnError { activity.toaster.showError(activity.getString(StringRes.manage_favorites_error)) }
            .subscribe(ActionCallback())
    }

    private fun remove(section: Section) {
        load(FavoritesManager.removeFavorite(section, method.name))
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RowHolder>() {
        val sections = ArrayList<Section>()

        fun setSections(newSections: List<Section>) {
            sections.clear()
            sections.addAll(newSections)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = sections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val view = BoardItemView(parent.context)
            // The row places its children by hand and takes the height it is given.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.resources.getDimensionPixelSize(res.R.dimen.board_item_height))
            return RowHolder(view)
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) = holder.bind(sections[position])
    }

    @SuppressLint("ClickableViewAccessibility")
    private inner class RowHolder(private val row: BoardItemView) : RecyclerView.ViewHolder(row) {
        fun bind(section: Section) {
            row.titleTextView.text = section.title ?: section.remoteId
            row.titleIconView.visibility = View.GONE
            val imageUrl = section.imageUrl
            if (imageUrl != null) ImageManager.create(activity).withFallbackUrl(imageUrl).into(row.itemImageView) else row.itemImageView.setImageDrawable(null)
            row.personalizeButton.visibility = if (section.isPersonalizable) View.VISIBLE else View.GONE
            row.personalizeButton.setOnClickListener { BoardCustomizePresenter.show(activity, section, method, NAV_FROM) }
            row.removeButton.setOnClickListener { remove(section) }
            row.reorderHandleView.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) touchHelper.startDrag(this)
                false
            }
        }
    }

    /** Rows move up and down while dragged; the whole move is sent when the row is dropped. */
    private inner class MoveCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        private var fromIndex = -1
        private var toIndex = -1

        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (fromIndex == -1) fromIndex = from
            toIndex = to
            rows.sections.add(to, rows.sections.removeAt(from))
            rows.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (fromIndex != -1 && fromIndex != toIndex) {
                load(FavoritesManager.fetchFavoritesPage(fromIndex, toIndex))
            }
            fromIndex = -1
            toIndex = -1
        }
    }

    private companion object {
        const val NAV_FROM = "edit_home"
    }
}
