/*
 * Draws a magazine picker screen: SelectMagazinesScreen keeps the search query, shows a TopBar,
 * then one of two layouts chosen by hasContent. The caller supplies the magazine lists and the
 * selected ids. Every tap (select, search, create, caption, close, send) goes back up through a
 * callback, and this code never filters or changes the lists itself. Both layouts share one
 * LazyListState, so a search bar's clear button can scroll whichever list is showing back to its
 * first item. MagazineItem, MagazineThumbnail and NewMagazineItem build the rows for both lists.
 */
package flip.compose.ui

import android.annotation.SuppressLint
import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.flipboard.data.models.Magazine
import app.feed.items.MentionEditor
import app.mentions.TextWithMentions
import flip.compose.R
import flip.compose.buttons.FlipIconButton
import flip.compose.controls.FlipCheckboxDefaults
import flip.compose.images.Avatar
import flip.compose.images.NetworkImage
import flip.compose.theme.FlipTypography
import kotlinx.coroutines.launch
import timeutil.getTimeAgo

/**
 * Used only as the corner radius of the thumbnail and new-magazine tiles, never as a gap between
 * elements.
 */
private val defaultSpacing = 8.dp

/**
 * Shows the user's avatar and a one-line preview of the caption in a rounded, bordered pill that
 * opens the caption editor when tapped. It gets a clear button only while a real caption exists.
 */
@Composable
private fun AddCaptionButton(
    mentionEditor: MentionEditor,
    userName: String,
    userAvatarUrl: String?,
    onClick: () -> Unit,
    onClear: () -> Unit,
) {
    // An empty caption shows a hint in its place
    val captionEditor =
        if (mentionEditor.text.isEmpty()) MentionEditor(stringResource(R.string.caption_hint)) else mentionEditor
    // The same shape serves the border, the clip and the Surface, so the outline and the click
    // ripple follow the same rounded edge. Because clip comes before clickable, the ripple stays
    // inside the pill.
    val shape = RoundedCornerShape(40.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 12.dp)
            .border(2.dp, colorResource(R.color.caption_border), shape)
            .clip(shape)
            .clickable { onClick() },
        shape = shape,
        color = colorResource(R.color.caption_background),
        elevation = 0.dp
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Avatar(40.dp, userName, userAvatarUrl)
            Spacer(Modifier.size(8.dp))
            // Long captions are cut to one ellipsized line. The empty onMentionSelected means
            // tapping a mention in this preview does nothing.
            TextWithMentions(
                captionEditor,
                Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                style = FlipTypography.Body.regular,
                maxLines = 1,
                textOverflow = TextOverflow.Ellipsis,
                onMentionSelected = {}
            )
            Spacer(Modifier.size(8.dp))
            // Visibility is tested on the caller's editor, not on captionEditor, so the hint text
            // never gets a clear button.
            AnimatedVisibility(visible = mentionEditor.text.isNotEmpty()) {
                IconButton(onClick = onClear) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
    }
}

/**
 * A section title with a fixed 16dp gap above it, shown in upper case.
 */
@Composable
private fun MagazineHeader(
    title: String,
) {
    Spacer(Modifier.height(16.dp))
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
        color = colorResource(R.color.text_secondary),
        style = FlipTypography.Label.small,
    )
}

/**
 * Does the same as MagazineHeader, but the caller sets both the gap (through spacerModifier) and
 * the text's padding and alignment.
 */
@Composable
private fun MagazineHeaderFlipExperiment(
    modifier: Modifier = Modifier,
    spacerModifier: Modifier = Modifier,
    text: String,
) {
    Spacer(spacerModifier)
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = colorResource(R.color.text_secondary),
        style = FlipTypography.Label.small,
    )
}

/**
 * One magazine row: cover, upper-case title, a relative time, and a collaboration or personal
 * label. Tapping the row and tapping the checkbox both pass only the magazine id to onSelected.
 * The row keeps no state, so whether that selects or deselects is up to the caller, who sends back
 * isSelected.
 */
@Composable
private fun MagazineItem(
    isSelected: Boolean,
    magazine: Magazine,
    isSelecting: Boolean = false,
    onSelected: (magazineId: String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp)
            .clickable { onSelected(magazine.id) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MagazineThumbnail(coverImage = magazine.imageUrl, contentDescription = magazine.title)
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f, fill = true)
                .padding(horizontal = 15.dp)
        ) {
            Text(
                text = magazine.title.uppercase(),
                color = colorResource(R.color.text_primary),
                style = FlipTypography.Title.medium
            )
            val updatedTime = if (!isSelecting) {
                magazine.createdAt
            } else {
                // A lastUpdated of zero or less counts as unset and falls back to createdAt. Every
                // call in this file leaves isSelecting false, so only createdAt and the plain
                // "updated" wording are reached here.
                magazine.lastUpdated.takeIf { it > 0 } ?: magazine.createdAt
            }
            // The stored time is in milliseconds; getTimeAgo takes seconds.
            val updatedText = (updatedTime / 1000).getTimeAgo(LocalContext.current, false)
            // The wording follows the same isSelecting flag that chose the time above, so the
            // label and the timestamp always agree.
            Text(
                text = stringResource(
                    if (!isSelecting) R.string.magazine_updated_time else R.string.magazine_last_updated_time,
                    updatedText
                ),
                color = colorResource(R.color.text_primary),
                style = FlipTypography.Body.small
            )
            // A collaboration gets a small group icon beside its label. Any other magazine is
            // labelled as personal.
            if (magazine.isCollaboration) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Group,
                        contentDescription = "",
                        modifier = Modifier.size(10.dp),
                        tint = colorResource(R.color.text_secondary)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.collaboration),
                        color = colorResource(R.color.text_secondary),
                        style = FlipTypography.Body.small
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.personal_magazine),
                    color = colorResource(R.color.text_secondary),
                    style = FlipTypography.Body.small
                )
            }
        }
        // With isSelecting true the checkbox is left out, and only the row's own click reports the
        // selection.
        if (!isSelecting) {
            Checkbox(
                checked = isSelected,
                onCheckedChange = { onSelected(magazine.id) },
                colors = FlipCheckboxDefaults.colors()
            )
        }
    }
}

/**
 * Builds the sectioned list used when hasContent is false, in this order: an empty-search message,
 * recent, mine, then collaborations. Every row reports taps through onMagazineSelected.
 */
@Composable
private fun MagazineList(
    query: String,
    selectedMagazineIds: List<String>,
    recentMagazines: List<Magazine>,
    myMagazines: List<Magazine>,
    contributorMagazines: List<Magazine>,
    listState: LazyListState,
    onMagazineSelected: (magazineId: String) -> Unit,
    onNewMagazineClicked: () -> Unit,
) {
    val isQueryEmpty = query.isEmpty()
    // This test looks only at mine and collaborations; recentMagazines plays no part in it. For
    // example, query "ab" with no mine and no collaborations shows the message, even if two recent
    // magazines are also listed below it.
    val isEmptySearch = !isQueryEmpty && myMagazines.isEmpty() && contributorMagazines.isEmpty()

    // Center arrangement puts the lone empty-search message in the middle of the screen instead of
    // at the top.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        verticalArrangement = if (isEmptySearch) Arrangement.Center else Arrangement.Top
    ) {
        if (isEmptySearch) {
            // Fixed keys let LazyColumn keep each section's state and scroll anchor when sections
            // appear or disappear as the query changes.
            item(key = "empty_search") {
                Text(
                    text = stringResource(R.string.no_magazines_found),
                    color = colorResource(R.color.text_secondary)
                )
            }
        }

        if (recentMagazines.isNotEmpty()) {
            item(key = "recent_mag_header") {
                MagazineHeader(title = stringResource(R.string.recent_magazines))
            }
            // Each section is a single lazy item holding a plain Column, so all its rows are
            // composed together rather than one by one as they scroll in.
            item(key = "recent_mag_list") {
                Column {
                    recentMagazines.forEach { magazine ->
                        MagazineItem(
                            isSelected = selectedMagazineIds.contains(magazine.id),
                            magazine = magazine,
                            onSelected = onMagazineSelected
                        )
                    }
                }
            }
        }

        // With an empty query the header shows even when there are no magazines, because the
        // create row sits under it. With query "x" and no matching magazines of the user's own,
        // the header is dropped.
        if (myMagazines.isNotEmpty() || isQueryEmpty) {
            item(key = "my_mag_header") {
                MagazineHeader(title = stringResource(R.string.my_magazines))
            }
        }

        // This item is always emitted. During a search with no matches of the user's own, it is an
        // empty Column.
        item(key = "my_magazines_list") {
            Column {
                // Creating a magazine is offered only when no search is running.
                if (isQueryEmpty) {
                    NewMagazineItem(isSearching = false, onNewMagazineClicked = onNewMagazineClicked)
                }
                myMagazines.forEach { magazine ->
                    MagazineItem(
                        isSelected = selectedMagazineIds.contains(magazine.id),
                        magazine = magazine,
                        onSelected = onMagazineSelected
                    )
                }
            }
        }

        // Collaborations get a header and rows only when the caller passes at least one.
        if (contributorMagazines.isNotEmpty()) {
            item(key = "collaborations_header") {
                MagazineHeader(title = stringResource(R.string.collaborations))
            }
            item(key = "collaborations_list") {
                Column {
                    contributorMagazines.forEach { magazine ->
                        MagazineItem(
                            isSelected = selectedMagazineIds.contains(magazine.id),
                            magazine = magazine,
                            onSelected = onMagazineSelected
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the single-list layout used when hasContent is true. It is a ColumnScope extension so it
 * can take weight(1f) and fill the space the parent Column leaves below the caption button. Unlike
 * MagazineList, it holds its own search bar above the list.
 */
@Composable
private fun ColumnScope.MagazineListFlipExperiment(
    query: String,
    selectedMagazineIds: List<String>,
    allMagazines: List<Magazine>,
    listState: LazyListState,
    onQueryChanged: (String) -> Unit,
    onMagazineSelected: (magazineId: String) -> Unit,
    onNewMagazineClicked: () -> Unit,
) {
    val isQueryEmpty: Boolean = query.isEmpty()
    // Only allMagazines is checked, whatever the query. So an empty query with no magazines shows
    // both the not-found message and the create row.
    val isEmpty: Boolean = allMagazines.isEmpty()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f, fill = true)
    ) {
        MagazineHeaderFlipExperiment(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .align(Alignment.Start),
            spacerModifier = Modifier.height(16.dp),
            text = stringResource(R.string.all_magazines).uppercase()
        )
        // Clear is sent as an empty query through the same callback, so the parent's query and
        // onUpdateMagazineQuery are reset along the same path as typing.
        SearchBar(
            query = query,
            listState = listState,
            onQueryChanged = { value -> onQueryChanged(value) },
            onClearClicked = { onQueryChanged("") }
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            verticalArrangement = if (isEmpty) Arrangement.Center else Arrangement.Top
        ) {
            if (isEmpty) {
                item(key = "empty_search") {
                    Text(
                        text = stringResource(R.string.no_magazines_found),
                        color = colorResource(R.color.text_secondary)
                    )
                }
            }

            item(key = "all_magazines_list") {
                Column {
                    if (isQueryEmpty) {
                        // isSearching = true picks NewMagazineItem's bare-icon style, sized like a
                        // thumbnail. In this layout the row is still shown only while the query is
                        // empty.
                        NewMagazineItem(isSearching = true, onNewMagazineClicked = onNewMagazineClicked)
                    }
                    allMagazines.forEach { magazine ->
                        MagazineItem(
                            isSelected = selectedMagazineIds.contains(magazine.id),
                            magazine = magazine,
                            onSelected = onMagazineSelected
                        )
                    }
                }
            }
        }
    }
}

/**
 * Both branches take the same 56 by 69dp rounded box, so rows with and without a cover line up. A
 * null or empty URL gets the placeholder tile; any other URL is loaded and cropped to fill that
 * box.
 */
@Composable
private fun MagazineThumbnail(
    coverImage: String?,
    contentDescription: String,
) {
    if (coverImage.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .width(56.dp)
                .height(69.dp)
                .border(
                    BorderStroke(2.dp, colorResource(R.color.thumbnail_border)),
                    RoundedCornerShape(defaultSpacing)
                )
                .background(colorResource(R.color.thumbnail_background), RoundedCornerShape(defaultSpacing))
                .clip(RoundedCornerShape(defaultSpacing)),
            contentAlignment = Alignment.Center
        ) {
            // BottomStart overrides the Box's center alignment for this icon alone.
            // Color.Unspecified draws the drawable in its own colors instead of tinting it.
            Icon(
                painter = painterResource(R.drawable.ic_magazine_placeholder),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                tint = Color.Unspecified
            )
        }
    } else {
        NetworkImage(
            coverImage,
            contentDescription,
            Modifier
                .width(56.dp)
                .height(69.dp)
                .clip(RoundedCornerShape(defaultSpacing)),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * The row that starts a new magazine; a tap anywhere on it calls onNewMagazineClicked. isSearching
 * false gives a taller 56 by 96dp bordered tile with a tinted icon. True gives a bare icon at the
 * 56 by 69dp thumbnail size, tinted with the primary text color.
 */
@Composable
private fun NewMagazineItem(
    isSearching: Boolean,
    onNewMagazineClicked: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp)
            .clickable { onNewMagazineClicked() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!isSearching) {
            Box(
                modifier = Modifier
                    .width(56.dp)
                    .height(96.dp)
                    .border(
                        BorderStroke(2.dp, colorResource(R.color.thumbnail_border)),
                        RoundedCornerShape(defaultSpacing)
                    )
                    .background(colorResource(R.color.new_magazine_background), RoundedCornerShape(defaultSpacing))
                    .clip(RoundedCornerShape(defaultSpacing)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_add_magazine),
                    contentDescription = "",
                    modifier = Modifier.padding(14.dp),
                    tint = colorResource(R.color.new_magazine_icon)
                )
            }
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_add_magazine),
                contentDescription = "",
                modifier = Modifier
                    .width(56.dp)
                    .height(69.dp),
                tint = colorResource(R.color.text_primary)
            )
        }
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f, fill = true)
                .padding(horizontal = 15.dp)
        ) {
            Text(
                text = stringResource(R.string.create_new_magazine).uppercase(),
                color = colorResource(R.color.text_primary),
                style = FlipTypography.Title.medium
            )
            Text(
                text = stringResource(R.string.label_collect_flips),
                color = colorResource(R.color.text_primary),
                style = FlipTypography.Body.small
            )
        }
    }
}

/**
 * Holds no text of its own: query comes in, and each keystroke goes straight out through
 * onQueryChanged. The caller must store and pass back the new value, or typing will not show. The
 * clear button resets through the caller and scrolls the shared list to its first item.
 */
@Composable
private fun SearchBar(
    query: String,
    listState: LazyListState,
    onQueryChanged: (String) -> Unit,
    onClearClicked: () -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // The scope is tied to this search bar, so a scroll that is still running is cancelled if the
    // bar leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        TextField(
            value = query,
            onValueChange = onQueryChanged,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .onPreviewKeyEvent { event ->
                    // Enter dismisses the keyboard instead of adding a line
                    if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Returning true consumes the Enter key on both key-down and key-up, so
                        // the text field never receives it.
                        focusManager.clearFocus()
                        true
                    } else {
                        false
                    }
                },
            textStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            placeholder = { Text(stringResource(R.string.search_magazines)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                AnimatedVisibility(visible = query.isNotEmpty()) {
                    // Clearing and scrolling are started together, with the scroll in a coroutine;
                    // index 0 is the first lazy item, whatever the layout.
                    IconButton(onClick = {
                        onClearClicked()
                        coroutineScope.launch { listState.scrollToItem(0) }
                    }) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            },
            keyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            singleLine = true,
            shape = RoundedCornerShape(50.dp),
            colors = TextFieldDefaults.textFieldColors(
                textColor = colorResource(R.color.search_text),
                backgroundColor = colorResource(R.color.search_background),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}

/**
 * The full screen, with all data and events passed in from outside. When hasContent is false, only
 * recentMagazines, myMagazines and contributorMagazines are shown. When it is true, allMagazines
 * and the caption inputs are shown. selectedMagazineIds feeds both the rows and the TopBar.
 */
@Composable
internal fun SelectMagazinesScreen(
    selectedMagazineIds: List<String>,
    recentMagazines: List<Magazine>,
    myMagazines: List<Magazine>,
    contributorMagazines: List<Magazine>,
    hasContent: Boolean,
    allMagazines: List<Magazine>,
    userName: String,
    userAvatarUrl: String?,
    mentionsString: MentionEditor,
    onUpdateMagazineQuery: (query: String) -> Unit,
    onMagazineSelected: (magazineId: String) -> Unit,
    onNewMagazineClicked: () -> Unit,
    onAddCaptionClicked: () -> Unit,
    onClearCaptionClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onCompleteClicked: () -> Unit,
) {
    // The query lives here, not in the search bars, so it is kept when hasContent switches
    // between the two layouts. Both branches write it and forward it to onUpdateMagazineQuery.
    var query by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.screen_background)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One list state serves whichever list is showing. The search bars use it to scroll back
        // to the top.
        val listState = rememberLazyListState()
        TopBar(
            hasContent = hasContent,
            selectedMagazineIds = selectedMagazineIds,
            onCloseClicked = onCloseClicked,
            onCompleteClicked = onCompleteClicked
        )
        // hasContent picks the whole layout. False gives the sectioned list with its own search
        // bar and a send button. True gives the caption button and the single all-magazines list
        // with no send button.
        if (!hasContent) {
            // The local query is set before the callback runs, so MagazineList's header and
            // empty-search checks use the same text that was sent out.
            SearchBar(
                query = query,
                listState = listState,
                onQueryChanged = { value ->
                    query = value
                    onUpdateMagazineQuery(value)
                },
                onClearClicked = {
                    query = ""
                    onUpdateMagazineQuery("")
                }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = true)
            ) {
                MagazineList(
                    query = query,
                    selectedMagazineIds = selectedMagazineIds,
                    recentMagazines = recentMagazines,
                    myMagazines = myMagazines,
                    contributorMagazines = contributorMagazines,
                    listState = listState,
                    onMagazineSelected = onMagazineSelected,
                    onNewMagazineClicked = onNewMagazineClicked
                )
            }
        } else {
            AddCaptionButton(
                mentionEditor = mentionsString,
                userName = userName,
                userAvatarUrl = userAvatarUrl,
                onClick = onAddCaptionClicked,
                onClear = onClearCaptionClicked
            )
            // The query is passed in so this layout's own search bar shows the text already
            // entered.
            MagazineListFlipExperiment(
                query = query,
                selectedMagazineIds = selectedMagazineIds,
                allMagazines = allMagazines,
                listState = listState,
                onQueryChanged = { queryString ->
                    onUpdateMagazineQuery(queryString)
                    query = queryString
                },
                onMagazineSelected = onMagazineSelected,
                onNewMagazineClicked = onNewMagazineClicked
            )
        }
    }
}

/**
 * A title bar with a close button on the left. When hasContent is false, it also shows a send
 * button on the right that works only once something is selected.
 */
@SuppressLint("MissingPermission")
@Composable
private fun TopBar(
    hasContent: Boolean,
    selectedMagazineIds: List<String>,
    onCloseClicked: () -> Unit,
    onCompleteClicked: () -> Unit,
) {
    // Send stays disabled while no magazine is selected.
    val isEnabled = selectedMagazineIds.isNotEmpty()
    val selectedMagazineIdsSize = selectedMagazineIds.size
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        FlipIconButton(
            Icons.Outlined.Close,
            onClick = { onCloseClicked() },
            tint = colorResource(R.color.text_primary)
        )

        // The count title is used only above one. With three selected it formats the count string
        // with 3, while with zero or one the plain select title shows. When hasContent is true
        // the count is never shown.
        val text = if (!hasContent) {
            if (selectedMagazineIdsSize > 1) {
                stringResource(R.string.magazines_selected_count, selectedMagazineIdsSize)
            } else stringResource(R.string.select_magazine)
        } else stringResource(R.string.select_magazines_title)

        // The title fills the space between the two buttons, so it stays put whether or not the
        // send button is drawn.
        Text(
            text = text.uppercase(),
            modifier = Modifier
                .weight(1f, fill = true)
                .padding(horizontal = 12.dp),
            color = colorResource(R.color.text_primary),
            style = FlipTypography.Title.large
        )

        // In the caption layout no send button is drawn, and onCompleteClicked is never called
        // from this bar.
        if (!hasContent) {
            FlipIconButton(
                Icons.Default.Send,
                onClick = { onCompleteClicked() },
                enabled = isEnabled,
                tint = colorResource(R.color.text_primary)
            )
        }
    }
}
