/*
 * Runs user searches for the UI: each search call cancels the previous job, bumps a generation
 * counter and launches a coroutine that queries the profile repository and drops the signed-in
 * user. Results and two busy flags are read-only StateFlows, and only the newest generation may
 * write them.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.SearchUserDto
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _results = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val results: StateFlow<List<SearchUserDto>> = _results.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * The uid is read again for every element on every emission, so the filter follows whoever is
     * signed in at that moment.
     */
    val recentSearches: Flow<List<SearchUserDto>> = profileRepository.getRecentSearches().map { list ->
        list.filter { it.uid != authRepository.getUid() }
    }

    private var lastQuery = ""

    private var searchJob: Job? = null

    /**
     * Incremented once per search call; each job compares its captured copy with this to know
     * whether it is still the newest.
     */
    private var searchGen = 0

    fun search(query: String, isManual: Boolean = false) {
        lastQuery = query
        val trimmed = query.trim()
        val gen = ++searchGen
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            try {
                // Manual calls drive the refresh indicator and others the loading indicator; the
                // finally block resets both.
                if (isManual) _isRefreshing.value = true else _isLoading.value = true
                
                // Queries shorter than two characters clear the results
                if (trimmed.length < 2) {
                    _results.value = emptyList()
                    return@launch
                }
                
                val myUid = authRepository.getUid()
                val filtered = profileRepository.searchUsers(trimmed)
                    .filter { it.uid != myUid }
                
                if (gen == searchGen) _results.value = filtered
            } catch (e: Exception) {
                // On failure the previous results are cleared so they do not stand for this query
                if (gen == searchGen) _results.value = emptyList()
            } finally {
                // Cancellation surfaces as an exception, so an older job can still reach catch and
                // finally; without this check it would clear flags a newer search has just set.
                if (gen == searchGen) {
                    _isRefreshing.value = false
                    _isLoading.value = false
                }
            }
        }
    }
}
