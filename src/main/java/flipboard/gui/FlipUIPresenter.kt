/*
 * Builds the list a user picks from when flipping an item into a magazine or community, and the
 * RecyclerView that shows it. The init block fills one items list: a header, a create-magazine
 * row, the user's other magazines, and three suggested magazines when no other magazines remain.
 * It then appends communities when the network call returns. The inner adapter reads that list by
 * position and maps each item's int type to one of four view holders. Create and suggested rows
 * open the magazine creation screen, while magazine and community rows end in the flipInTo
 * callback.
 */
package flipboard.gui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.schedulers.Schedulers
import app.ext.ColorUtils
import app.ext.getColorCompat
import app.ext.observeOnMainThread
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.gui.board.CreateMagazineHelper
import flipboard.model.Magazine
import flipboard.service.AppPromptManager
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import res.R
import app.rx.ActionCallback
import app.feed.ImageManager
import app.feed.bindTo
import app.feed.getActivity

/**
 * Contents of the flip UI: a list of the user's magazines and communities to flip an item into.
 */
class FlipUIPresenter(private val activity: FlipboardActivity, currentMagazineId: String?, private val flipInTo: (Magazine) -> Unit) {
    /**
     * The adapter reads the items property on every call, so each reassignment of items is
     * followed by notifyDataSetChanged.
     */
    private val adapter = FlipUIAdapter()
    val contentView = RecyclerView(activity)
    /**
     * Starts empty, so the adapter reports zero rows until init assigns the built list.
     */
    private var items: List<FlipUIItem> = emptyList()

    /**
     * These type values must match the branches in onCreateViewHolder (0 header, 1 create, 2
     * suggested, anything else a FlipItemHolder), so a new subtype needs both a new value and a
     * new branch.
     */
    sealed class FlipUIItem(val type: Int) {
        class HeaderItem(val title: String) : FlipUIItem(0)
        class CreateMagazineItem(val remoteId: String?): FlipUIItem(1)
        // The values passed as descriptionRes below are color resources, and
        // SuggestedMagazineHolder applies them as the image background resource.
        class SuggestedMagazineItem(val titleRes: Int, val descriptionRes: Int, val visibility: MagazineVisibility,
                                    val remoteId: String?): FlipUIItem(2)
        class FlipItem(val magazine: Magazine) : FlipUIItem(3)
    }

    init {
        contentView.layoutManager = LinearLayoutManager(contentView.getActivity(), RecyclerView.VERTICAL, false)
        contentView.adapter = adapter

        // This local list shadows the property, and the community callback later appends to this
        // same list object.
        val items = arrayListOf<FlipUIItem>()
        items += FlipUIItem.HeaderItem(activity.resources.getString(R.string.magazines))
        items += FlipUIItem.CreateMagazineItem(currentMagazineId)
        val magazines = FlipboardManager.instance.user.magazines
                .filter { it.remoteid != currentMagazineId }
        items += magazines.map { FlipUIItem.FlipItem(it) }
        if (magazines.isEmpty()) {
            // If the user doesn't have any other magazines, offer some suggested ones.
            items += FlipUIItem.HeaderItem(activity.getString(R.string.suggested_magazines_to_make))
            items += FlipUIItem.SuggestedMagazineItem(R.string.suggested_magazine_title_first, R.color.suggested_magazine_background_first, MagazineVisibility.publicMagazine, currentMagazineId)
            items += FlipUIItem.SuggestedMagazineItem(R.string.suggested_magazine_title_second, R.color.suggested_magazine_background_second, MagazineVisibility.publicMagazine, currentMagazineId)
            items += FlipUIItem.SuggestedMagazineItem(R.string.suggested_magazine_title_third, R.color.suggested_magazine_background_third, MagazineVisibility.publicMagazine, currentMagazineId)
        }
        this.items = items
        // Tells the adapter that the whole list changed.
        adapter.notifyDataSetChanged()

        // Append the user's communities once they have loaded.
        with(FlipboardManager.instance) {
            // The request subscribes on the RxJava IO scheduler, and bindTo and
            // observeOnMainThread are applied before doOnNext touches the adapter.
            val communitiesObservable = this.apiClient.api
                    .getCommunityMembers(this.user.uid)
                    .subscribeOn(Schedulers.io())
                    .bindTo(contentView)
                    .observeOnMainThread()
            communitiesObservable.doOnNext {
                @Suppress("NAME_SHADOWING")
                val communities = it.communities?.filter { it.remoteid != currentMagazineId }
                if (!communities.isNullOrEmpty()) {
                    // uppercase() uses the invariant locale.
                    items += FlipUIItem.HeaderItem(activity.resources.getString(R.string.profile_metric_groups_plural).uppercase())
                    items += communities.map { FlipUIItem.FlipItem(it) }
                    // Points the property at the local list again after the append, then refreshes
                    // every row.
                    this@FlipUIPresenter.items = items
                    adapter.notifyDataSetChanged()
                }
            }.subscribe(ActionCallback())
        }
    }

    private inner class FlipUIAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * Returns the type int carried by the item, which onCreateViewHolder then matches.
         */
        override fun getItemViewType(position: Int) = items[position].type

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each cast relies on the holder having been created for the same item's type, which
            // getItemViewType guarantees.
            when (holder) {
                is FlipUIHeaderHolder -> holder.bindHeader(items[position] as FlipUIItem.HeaderItem)
                is CreateMagazineHolder -> holder.bind(items[position] as FlipUIItem.CreateMagazineItem)
                is SuggestedMagazineHolder -> holder.bind(items[position] as FlipUIItem.SuggestedMagazineItem)
                is FlipItemHolder -> holder.bind(items[position] as FlipUIItem.FlipItem)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> FlipUIHeaderHolder(parent)
                1 -> CreateMagazineHolder(parent)
                2 -> SuggestedMagazineHolder(parent)
                else -> FlipItemHolder(parent, flipInTo)
            }
        }
    }

    private class FlipUIHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.flip_ui_header, parent, false)) {
        private val headerTextView: TextView by bindView(R.id.flip_ui_header_title)

        fun bindHeader(header: FlipUIItem.HeaderItem) {
            headerTextView.text = header.title
        }
    }


    /**
     * Every create row shows the same icon and text, so the content is set once per holder in
     * init.
     */
    private class CreateMagazineHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.flip_ui_item, parent, false)) {
        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val imageView: ImageView by bindView(R.id.flip_ui_item_image)
        /**
         * Holds the bound item's remoteId, which is passed to showCreateMagazine on click.
         */
        private var magazineTitle : String? = null

        init {
            val activity = itemView.getActivity()
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_create_magazine))
            imageView.setColorFilter(ColorUtils.getColorFilterRes(activity, R.color.create_magazine_icon_tint))
            imageView.setBackgroundResource(R.drawable.create_magazine_icon_background)
            titleTextView.text = activity.getString(R.string.create_magazine_title)
            descriptionTextView.text = activity.getString(R.string.make_it_yours)
            // The listener reads the holder field at click time, so a recycled holder uses
            // whatever bind stored last.
            itemView.setOnClickListener {
                openCreateMagazine(activity, this, it)
            }
        }

        private fun openCreateMagazine(activity: FlipboardActivity, holder: CreateMagazineHolder, view: View) {
            // Only the holder's magazineTitle varies between calls, and the other arguments are
            // fixed literals and nulls.
            CreateMagazineHelper.showCreateMagazine(activity, CreateCustomMagazineActivity.Type.Magazine,
                    false, "flip_ui", 2732,
                    null, null, holder.magazineTitle, null, null)

        }

        fun bind(magazineCreateItem: FlipUIItem.CreateMagazineItem) {
            magazineTitle = magazineCreateItem.remoteId
        }
    }

    private class SuggestedMagazineHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.flip_ui_item, parent, false)) {
        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val imageView: ImageView by bindView(R.id.flip_ui_item_image)
        /**
         * Filled by bind and read only by the click listener, so they stay null until the first
         * bind.
         */
        private var remoteId: String? = null
        private var title: String? = null
        private var visibility: MagazineVisibility? = null

        init {
            // Suggested rows show only a title, so the description view is hidden once per holder.
            descriptionTextView.visibility = View.GONE
            itemView.setOnClickListener {
                openSuggestedMagazine(this, it)
            }
        }

        private fun openSuggestedMagazine(holder: SuggestedMagazineHolder, view: View) {
            CreateMagazineHelper.showCreateMagazine(holder.itemView.getActivity(), CreateCustomMagazineActivity.Type.Magazine,
                    false, "flip_ui", 2732,
                    null, null, holder.remoteId, holder.title, holder.visibility)
        }

        fun bind(suggestedMagazineCreateItem: FlipUIItem.SuggestedMagazineItem) {
            // Every suggested row gets a background resource here, so a recycled holder never
            // keeps the previous row's background.
            imageView.setBackgroundResource(suggestedMagazineCreateItem.descriptionRes)
            // The resolved string is kept in title as well as shown, because the click passes it
            // to the create screen.
            title = itemView.context.getString(suggestedMagazineCreateItem.titleRes)
            titleTextView.text = title
            visibility = suggestedMagazineCreateItem.visibility
            remoteId = suggestedMagazineCreateItem.remoteId
        }
    }

    private class FlipItemHolder(parent: ViewGroup, private val flipInTo: (Magazine) -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.flip_ui_item, parent, false)) {
        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val backgroundImageView: ImageView by bindView(R.id.flip_ui_item_image)

        private fun openMagazine(magazine: Magazine, activity: FlipboardActivity, holder: FlipItemHolder, view: View) {
            // Only community feeds are gated; any other feed type goes straight to flipInTo.
            if (magazine.feedType == "community") {
                val user = FlipboardManager.instance.user
                val account = user.getAccount("flipboard")
                val userService = account
                // The private-profile check runs first, and it shows a prompt and returns without
                // flipping.
                if (user.privateProfile) {
                    AppPromptManager.showMakeProfilePublicDialog(activity, "flip")
                    return
                }
                // With no matching account the email check is skipped and the flip proceeds.
                if (userService != null) {
                    if (!userService.confirmedEmail) {
                        AppPromptManager.showEmailConfirmDialog(activity, magazine.remoteid,
                                magazine.title, userService.email, "flip", "flip_ui")
                        return
                    }
                }
            }
            // Reached only for non-community feeds or communities that passed both checks.
            holder.flipInTo(magazine)
        }

        fun bind(flipUIItem: FlipUIItem.FlipItem) {
            val activity = itemView.getActivity()
            val magazine = flipUIItem.magazine
            titleTextView.text = magazine.title
            // Example: a magazine whose visibility is privateMagazine shows the private label, and
            // any other visibility shows the public label.
            descriptionTextView.text = activity.getString(if (magazine.magazineVisibility == MagazineVisibility.privateMagazine) R.string.private_magazine_label else R.string.public_magazine_label)
            // The fixed background color shows behind the image view before the image loads, or if
            // it never does.
            backgroundImageView.setBackgroundColor(getColorCompat(activity, R.color.flip_ui_item_background))
            ImageManager.create(activity).withImage(magazine.image).into(backgroundImageView)
            // Each bind installs a new listener in place of the old one, so clicks always use the
            // magazine bound last.
            itemView.setOnClickListener {
                openMagazine(magazine, activity, this, it)
            }
        }

    }

    companion object
}
