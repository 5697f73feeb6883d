/*
 * Filters two supplied magazine lists, the user's own and those they contribute to, by a
 * case-insensitive title prefix, drops the magazine whose id equals ownMagazineId, and publishes
 * the results through several MutableStateFlows: recent matches, a recency-sorted list, the
 * per-source matches and the selected magazine. Search changes and selections trigger a recompute
 * launched on the main dispatcher in viewModelScope, while updateAndGetMagazines does the same
 * work inside the caller's coroutine and returns the sorted list. Selection is kept both as
 * selectedMagazineId, set before recomputing so the selected magazine resolves, and as an id list
 * in selectedMagazineIds.
 */
package com.flipboard.flip_compose.viewmodel

import android.text.format.DateUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evnoren.FlapService
import com.flipboard.data.models.Magazine
import com.flipboard.data.models.MentionLink
import user.UserInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The two list lambdas are invoked afresh on every recompute, so each pass reflects whatever lists
 * they return at that moment.
 */
class MagazinePickerViewModel(
    private val flapService: FlapService,
    private val myMagazinesLambda: () -> List<Magazine>,
    private val contributorMagazinesLambda: () -> List<Magazine>,
    private val userInfoProvider: UserInfoProvider
) : ViewModel() {

    // StateFlows for magazines
    val recentMatches = MutableStateFlow<List<Magazine>>(listOf())
    val selectedMagazine = MutableStateFlow<Magazine?>(null)
    val selectedMagazineIds = MutableStateFlow<List<String>>(listOf())
    val myMagazineMatches = MutableStateFlow<List<Magazine>>(listOf())
    val contributorMagazineMatches = MutableStateFlow<List<Magazine>>(listOf())
    val sortedMatches = MutableStateFlow<List<Magazine>>(listOf())
    private val _isSearchExpanded = mutableStateOf(false)
    private val _isSearchActive = mutableStateOf(false)
    // Search state
    private val _searchText = mutableStateOf("")
    private var pendingSearch: String = ""
    private var pendingSelection: String = ""
    // Magazine data
    private var mentionLinks = listOf<MentionLink>()
    private var ownMagazineId: String? = null
    /**
     * Only selectMagazine assigns this; the recompute methods read it to find the magazine
     * published as selectedMagazine.
     */
    var selectedMagazineId: String? = null
        private set

    fun setSearchActive(active: Boolean) {
        _isSearchActive.value = active
    }


    // UI state properties
    var searchText: String
        get() = _searchText.value
        set(value) {
            _searchText.value = value
        }

    private fun processMagazineLists(query: String) {

        // Each call launches a separate coroutine, so rapid search changes queue several
        // recomputes that run in launch order on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            val myMagazines = myMagazinesLambda()
            val contributorMagazines = contributorMagazinesLambda()
            val filtered: List<Magazine>
            val contribFiltered: List<Magazine>

            // The lookup uses the unfiltered lists, own magazines first, so the selected magazine
            // is still published when the query hides it from the matches.
            val selectedMag: Magazine? = myMagazines.find { it.id == selectedMagazineId } ?: contributorMagazines.find { it.id == selectedMagazineId }

            // apply search filtering when provided; the own magazine is always excluded, the selected one shows checked
            if (query.isEmpty()) {
                filtered = myMagazines.filter { it.id != ownMagazineId }
                contribFiltered = contributorMagazines.filter { it.id != ownMagazineId }
            } else {
                filtered = myMagazines.filter { it.id != ownMagazineId }
                    .filter { it.title.startsWith(query, ignoreCase = true) }
                contribFiltered = contributorMagazines.filter { it.id != ownMagazineId }
                    .filter { it.title.startsWith(query, ignoreCase = true) }
            }

            // recent: top 4 by lastUpdated desc among combined filtered lists, updated within the last 14 days
            val combined =
                (filtered + contribFiltered).sortedByDescending { it.lastUpdated }.take(4)
                    .filter { it.lastUpdated > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 14 }
            // The top four are taken before the 14-day filter, so the result can be shorter than
            // four: if two of the four newest were updated 20 days ago, only two are emitted, even
            // when older ones are excluded anyway.
            recentMatches.emit(combined)

            // A lastUpdated of zero or less falls back to createdAt, so a magazine with
            // lastUpdated 0 and createdAt 500 sorts after one with lastUpdated 900.
            sortedMatches.emit((filtered + contribFiltered).sortedByDescending { if (it.lastUpdated > 0L) it.lastUpdated else it.createdAt })

            selectedMagazine.emit(selectedMag)
            myMagazineMatches.emit(filtered)
            contributorMagazineMatches.emit(contribFiltered)
        }
    }

    /**
     * Runs in the caller's context rather than launching, and filters by the stored searchText
     * instead of a parameter, so it matches what onSearchChanged last set.
     */
    suspend fun updateAndGetMagazines(): List<Magazine> {
        val myMagazines = myMagazinesLambda()
        val contributorMagazines = contributorMagazinesLambda()
        val filtered: List<Magazine>
        val contribFiltered: List<Magazine>

        val selectedMag: Magazine? = myMagazines.find { it.id == selectedMagazineId } ?: contributorMagazines.find { it.id == selectedMagazineId }

        // apply search filtering when provided; the own magazine is always excluded, the selected one shows checked
        if (searchText.isEmpty()) {
            filtered = myMagazines.filter { it.id != ownMagazineId }
            contribFiltered = contributorMagazines.filter { it.id != ownMagazineId }
        } else {
            filtered = myMagazines.filter { it.id != ownMagazineId }
                .filter { it.title.startsWith(searchText, ignoreCase = true) }
            contribFiltered = contributorMagazines.filter { it.id != ownMagazineId }
                .filter { it.title.startsWith(searchText, ignoreCase = true) }
        }

        // recent: top 4 by lastUpdated desc among combined filtered lists, updated within the last 14 days
        val combined =
            (filtered + contribFiltered).sortedByDescending { it.lastUpdated }.take(4)
                .filter { it.lastUpdated > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 14 }
        recentMatches.emit(combined)

        // Kept in a local so the same list that is emitted is also returned.
        val sorted = (filtered + contribFiltered).sortedByDescending { if (it.lastUpdated > 0L) it.lastUpdated else it.createdAt }
        sortedMatches.emit(sorted)

        selectedMagazine.emit(selectedMag)
        myMagazineMatches.emit(filtered)
        contributorMagazineMatches.emit(contribFiltered)

        // Return the sorted magazines
        return sorted
    }

    /**
     * Both calls launch their own coroutines, so the lists are recomputed with the current search
     * text before the selection ids are updated.
     */
    fun refreshSelection(selection: String?) {
        processMagazineLists(searchText)
        updateMagazineSelection(selection)

    }

    fun updateMagazineSelection(magazineId: String?) {
        // Null or empty leaves the current magazine selection untouched.
        if (magazineId.isNullOrEmpty()) return
        viewModelScope.launch(Dispatchers.Main) {
            val current = selectedMagazineIds.value.toMutableList()

            // A new magazine replaces the whole list, keeping a single selection. A magazine already
            // present re-emits the list unchanged.
            if (!current.contains(magazineId)) {
                current.clear()
                current.add(magazineId)
            }
            selectedMagazineIds.emit(current)
        }
    }

    fun selectMagazine(magazineId: String?) {
        // Set before processing so the newly selected magazine is published as selectedMagazine.
        selectedMagazineId = magazineId
        // A non-empty id marks search as active; null or empty marks it inactive.
        setSearchActive(!(magazineId.isNullOrEmpty()))
        processMagazineLists(searchText)
        // For a null or empty id the recompute above still runs, but selectedMagazineIds keeps its
        // previous value.
        updateMagazineSelection(magazineId)
    }

    fun onSearchChanged(search: String) {
        // Trimming lets input such as "  Tech " match titles starting with "Tech", and an
        // all-space input counts as empty, so nothing is filtered out.
        searchText = search.trim()
        processMagazineLists(searchText)
    }

    companion object
}
