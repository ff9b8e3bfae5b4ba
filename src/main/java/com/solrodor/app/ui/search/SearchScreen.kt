/*
 * Shows a user search screen inside the app scaffold, driven by SearchViewModel flows for results,
 * loading, refreshing and recent searches. Each keystroke updates a locally remembered query and
 * calls search on the view model. Pulling down reruns the current query as a manual search, with a
 * dotted indicator and content that slides down to make room for it. Rows are drawn by
 * UserSearchItem. A row tap goes to onUserClick, and the avatar's moment callback goes to
 * onMomentClick with the user's uid and the Rect the avatar supplies.
 */
package com.solrodor.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.SearchUserDto
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.utils.GenderUtils
import com.solrodor.app.utils.TimeUtils
import com.solrodor.app.viewmodel.SearchViewModel

@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onNavigate: (MirrorNavDestination) -> Unit,
    onUserClick: (SearchUserDto) -> Unit,
    onMomentClick: (String, Rect) -> Unit
) {
    val results by viewModel.results.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // The recent searches flow is given an explicit initial value, so the recent list counts as
    // empty until it first emits, and that branch stays hidden until then.
    val recentSearches by viewModel.recentSearches.collectAsState(initial = emptyList())
    // The query lives only in this composable's remember state and not in the view model, so it
    // starts empty again whenever this screen re-enters composition.
    var searchText by remember { mutableStateOf("") }

    MirrorScaffold(
        currentDestination = MirrorNavDestination.Search,
        onNavigate = onNavigate,
        topBar = {
            Text(
                stringResource(R.string.nav_search),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
                modifier = Modifier.padding(16.dp)
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // One state object is shared by the indicator and the content column, so both follow
            // the same distanceFraction while the user drags.
            val pullToRefreshState = rememberPullToRefreshState()

            // A refresh reuses whatever query is currently typed, including an empty one, and
            // passes isManual = true, whereas typing passes false.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = { 
                    viewModel.search(searchText, isManual = true)
                },
                state = pullToRefreshState,
                indicator = {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .height(40.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The dots appear either while a refresh runs or as soon as the user has
                        // pulled any distance; at rest with no refresh, the indicator box is
                        // empty.
                        if (isRefreshing || pullToRefreshState.distanceFraction > 0f) {
                            LoadingDotsLine(
                                color = mirrorPrimary,
                                modifier = Modifier.graphicsLayer {
                                    // Only during a drag do opacity and size follow the pull. At
                                    // fraction 0.3, alpha is 0.3 and scale is clamped up to 0.5.
                                    // At 0.8, both are 0.8. Past 1.0, both stay at 1. While
                                    // refreshing, the layer keeps its defaults of full opacity and
                                    // scale 1.
                                    if (!isRefreshing) {
                                        alpha = pullToRefreshState.distanceFraction.coerceIn(0f, 1f)
                                        scaleX = pullToRefreshState.distanceFraction.coerceIn(0.5f, 1f)
                                        scaleY = scaleX
                                    }
                                }
                            )
                        }
                    }
                }
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Matches the indicator box height, so the content moves down exactly
                            // far enough to uncover it.
                            val indicatorHeight = 40.dp.toPx()
                            // Offset grows with the pull and is capped at one indicator height.
                            // With a 40dp indicator, a fraction of 0.5 gives 20dp and 1.5 gives
                            // 60dp, capped to 40dp. A running refresh pins the offset at the full
                            // 40dp.
                            translationY = if (isRefreshing) indicatorHeight else (pullToRefreshState.distanceFraction * indicatorHeight).coerceAtMost(indicatorHeight)
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The local text is set before search is called, so the field shows the new
                    // value even though results arrive later through the flow.
                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { 
                            searchText = it
                            viewModel.search(it, false)
                        },
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        placeholder = { Text(stringResource(R.string.search_placeholder), color = Color.Gray) },
                        leadingIcon = { Icon(Icons.Default.Search, null, tint = mirrorPrimary) },
                        singleLine = true,
                        shape = shapes.medium,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = gunmetal,
                            unfocusedContainerColor = gunmetal,
                            focusedBorderColor = mirrorPrimary,
                            unfocusedBorderColor = mirrorPrimary.copy(alpha = 0.2f)
                        )
                    )

                    // Branch order decides what shows. The spinner appears only while loading with
                    // no results, so old results stay visible during a new search. Recent searches
                    // appear only for an empty query. The no-results message needs at least two
                    // characters, so a one-letter query with no matches falls through to an empty
                    // result list.
                    if (isLoading && results.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = mirrorPrimary)
                        }
                    } else if (searchText.isEmpty() && recentSearches.isNotEmpty()) {
                        // Recent Searches Section
                        Text(
                            stringResource(R.string.search_recent_searches),
                            color = mirrorPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp,
                            modifier = Modifier.padding(16.dp)
                        )
                        // Recent entries reuse UserSearchItem and the same callbacks as results,
                        // but they have no dividers and no bottom content padding.
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(recentSearches) { user ->
                                UserSearchItem(
                                    user = user,
                                    onClick = { onUserClick(user) },
                                    onMomentClick = { rect -> onMomentClick(user.uid, rect) }
                                )
                            }
                        }
                    } else if (results.isEmpty() && searchText.length >= 2) {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Because the message sits inside a LazyColumn, PullToRefreshBox still
                            // has a scrollable child to take the pull gesture from when nothing
                            // matched.
                            item {
                                Text(
                                    stringResource(R.string.search_no_results),
                                    color = textSecondary,
                                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                                )
                            }
                        }
                    } else {
                        // Standard Results
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(), 
                            contentPadding = PaddingValues(bottom = 16.dp)
                        ) {
                            items(results) { user ->
                                UserSearchItem(
                                    user = user,
                                    onClick = { onUserClick(user) },
                                    onMomentClick = { rect -> onMomentClick(user.uid, rect) }
                                )
                                // A divider follows every row, the last one included.
                                HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = mirrorPrimary.copy(alpha = 0.1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one user row with an avatar and a text column. clickable comes before padding, so the
 * whole padded row area responds to taps, not just the content.
 */
@Composable
fun UserSearchItem(
    user: SearchUserDto,
    onClick: () -> Unit,
    onMomentClick: (Rect) -> Unit
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both photo URLs are passed to MirrorAvatar. onMomentClick only receives a Rect here, so
        // the caller binds the uid.
        MirrorAvatar(
            photoUrl = user.avatarUrl, 
            googlePhotoUrl = user.googleProfilePictureUrl,
            hasMoment = user.hasActiveMoment,
            size = 50.dp,
            onMomentClick = onMomentClick
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text(user.username, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            
            val age = TimeUtils.calculateAge(user.birthday)
            // The label is computed even when gender is absent, but it is only used when gender is
            // non-null and non-empty.
            val genderLabel = GenderUtils.getLocalizedGender(user.gender)
            
            // Parts that are missing are dropped before joining. With both a gender and an age,
            // the line is label, then " • ", then the formatted age string. With only an age, it
            // is the age string alone. With neither, it is an empty string.
            val details = listOfNotNull(
                if (!user.gender.isNullOrEmpty()) genderLabel else null,
                age?.let { stringResource(R.string.search_user_age, it) }
            ).joinToString(" • ")

            // When no details are known, the second line is left out entirely rather than shown as
            // a blank text. The details line is capped at one line.
            if (details.isNotEmpty()) {
                Text(details, color = textSecondary, fontSize = 13.sp, maxLines = 1)
            }
        }
    }
}
