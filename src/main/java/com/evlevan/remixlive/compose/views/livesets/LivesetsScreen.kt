/*
 * Shows the live sets home screen. LiveSetsRoute collects four view-model flows and turns them
 * into plain values and callbacks for the stateless LivesetsScreen. That screen lays out a
 * Scaffold whose top bar holds add, search, edit and more (sort) buttons, and whose body switches
 * on the UI state between a loading indicator, an empty card and a lazy list of live set rows. The
 * rename field used inside rows keeps a local copy of the name and reports it through one commit
 * callback. That callback runs when Enter is pressed, when the IME Done action fires, or when the
 * soft keyboard closes after having been shown.
 */
package com.evlevan.remixlive.compose.views.livesets

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.res.dimensionResource
import com.evlevan.remixlive.compose.components.home.HomeCard
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.SolidColor
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.LoadingIndicator
import com.evlevan.remixlive.compose.components.HomeSearchButton
import com.evlevan.remixlive.compose.components.home.AddButton
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.EditButton
import com.evlevan.remixlive.compose.components.home.HomeTopBar
import com.evlevan.remixlive.compose.components.home.MoreButton
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG3
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.theme.RemixLiveTheme

@Composable
fun LiveSetsRoute(
    modifier: Modifier = Modifier,
    onNewLiveSetClick: () -> Unit,
    onLiveSetClick: (Long) -> Unit,
    viewModel: LivesetsViewModel = viewModel(),
    onDismissHome: () -> Unit,
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the lifecycle is
    // below STARTED, and the screen recomposes whenever any of the four values changes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isEditing by viewModel.isEditing.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val currentSort by viewModel.currentSortFlow.collectAsStateWithLifecycle()


    // The nullable query carries two facts. Null means the search bar is collapsed, and any
    // non-null value, even empty, means it is expanded. For example, null becomes "" with
    // isSearchExpanded false, while "" stays "" with isSearchExpanded true.
    LivesetsScreen(
        modifier = modifier,
        searchQuery = searchQuery ?: "",
        onSearchChanged = viewModel::searchQueryChanged,
        onSearchTriggered = viewModel::searchExplicitelyTriggered,
        onSearchClick = viewModel::expandSearchBar,
        isSearchExpanded = (searchQuery != null),
        uiState = uiState,
        onLiveSetClick = onLiveSetClick,
        onNewLiveSetClick = onNewLiveSetClick,
        currentSort = currentSort,
        onSortClick = viewModel::onSortClick,
        onEditClick = viewModel::toggleEditMode,
        isEditing = isEditing,
        onRemoveLiveSetClick = viewModel::removeLiveSet,
        onRenameLiveSet = viewModel::renameLiveSet,
        onDismissHome = onDismissHome,
    )
}

/**
 * Stateless: every value arrives as a parameter and every user action leaves through a callback,
 * which is why the preview below can drive it with fixed values and no-op lambdas.
 */
@Composable
fun LivesetsScreen(
    modifier: Modifier = Modifier,
    searchQuery: String,
    onSearchChanged: (String) -> Unit,
    onSearchTriggered: () -> Unit,
    onSearchClick: () -> Unit = {},
    isSearchExpanded: Boolean,
    uiState: LiveSetsUiState,
    onLiveSetClick: (Long) -> Unit = {},
    onNewLiveSetClick: () -> Unit = {},
    currentSort: CurrentSort,
    onSortClick: (SortItem) -> Unit,
    onEditClick: () -> Unit,
    isEditing: Boolean,
    onRemoveLiveSetClick: (LiveSetInfo) -> Unit,
    onRenameLiveSet: (LiveSetInfo, String) -> Unit,
    onDismissHome: () -> Unit,
) {
    // The body is inset by the Scaffold's inner padding, so it starts below the top bar, plus an
    // extra 16dp on the end side.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                modifier = Modifier,
                query = searchQuery,
                onSearchChanged = onSearchChanged,
                onSearchCollapsedClick = onSearchClick,
                onSearchTriggered = onSearchTriggered,
                isSearchExpanded = isSearchExpanded,
                onSortClick = onSortClick,
                currentSort = currentSort,
                onNewLiveSetClick = onNewLiveSetClick,
                onEditClick = onEditClick,
                isEditing = isEditing,
                onDismissHome = onDismissHome,
                uiState = uiState,
            )
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(end = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A Success state is always handed to LivesetsList, even when its list is empty, so an
            // empty Success shows an empty column rather than the EmptyLiveSets card. Any state
            // not matched here renders nothing inside the box.
            when (uiState) {
                is LiveSetsUiState.Loading -> {
                    LoadingIndicator(Modifier.fillMaxSize())
                }

                is LiveSetsUiState.Empty -> {
                    EmptyLiveSets()
                }

                is LiveSetsUiState.Success -> {
                    LivesetsList(
                        modifier = Modifier.fillMaxSize(),
                        onLivesetClick = onLiveSetClick,
                        livesets = uiState.liveSets,
                        isEditing = isEditing,
                        onRemoveLiveSetClick = onRemoveLiveSetClick,
                        onRenameLiveSet = onRenameLiveSet,
                    )
                }

                else -> {
                    //Nothing to do
                }
            }
        }
    }
}

/**
 * Builds the header. The add button before the title is always active, while search, edit and the
 * more menu depend on there being live sets to act on.
 */
@Composable
private fun TopBar(
    modifier: Modifier,
    query: String,
    onSearchChanged: (String) -> Unit,
    onSearchCollapsedClick: () -> Unit,
    onSearchTriggered: () -> Unit,
    isSearchExpanded: Boolean,
    onSortClick: (SortItem) -> Unit,
    currentSort: CurrentSort,
    onNewLiveSetClick: () -> Unit,
    onEditClick: () -> Unit,
    isEditing: Boolean,
    onDismissHome: () -> Unit,
    uiState: LiveSetsUiState,
) {
    // Remembered without keys, so the two sort entries are built once and reused on every
    // recomposition of the top bar. The string keys are what reach onSortClick through the
    // dropdown.
    val sortList = remember {
        listOf(
            SortItem("name", R.string.name_first_cap),
            SortItem("date_updated", R.string.date_modified)
        )
    }

    // True only for Success with at least one item. Loading, Empty and Success with an empty list
    // all give false, which disables search, edit and the more menu together.
    val liveSetListIsNotEmpty = uiState is LiveSetsUiState.Success && uiState.liveSets.isNotEmpty()
    // The search button widens from 36dp to 240dp while expanded. The two 12dp spacers keep the
    // three action buttons apart.
    HomeTopBar(
        modifier = modifier,
        title = stringResource(R.string.live_sets),
        navigationIcon = null,
        beforeTitleContent = {
            AddButton(
                modifier = Modifier.size(40.dp),
                onClick = onNewLiveSetClick,
            )
        },
        actions = {
            HomeSearchButton(
                modifier = Modifier
                    .height(36.dp)
                    .width(if (isSearchExpanded) 240.dp else 36.dp),
                isExpanded = isSearchExpanded,
                onExpandClick = onSearchCollapsedClick,
                onQueryChanged = onSearchChanged,
                query = query,
                isEnabled = liveSetListIsNotEmpty,
                onSearch = onSearchTriggered,
            )

            Spacer(modifier = Modifier.width(12.dp))

            EditButton(
                modifier = Modifier.size(36.dp),
                isEditing = isEditing,
                enabled = liveSetListIsNotEmpty,
                onEditClick = onEditClick,
            )

            Spacer(modifier = Modifier.width(12.dp))

            MoreButton(
                modifier = Modifier.size(36.dp),
                enabled = liveSetListIsNotEmpty,
                dropDownContent = {
                    MoreMenuDropdown(
                        onSortClick = onSortClick,
                        sortEntries = sortList,
                        currentSort = currentSort,
                    )
                },
            )
        },
        onDismissHome = onDismissHome,
    )
}

/**
 * Renders one fixed-height card per live set, spaced 4dp apart. Tapping a card goes through
 * onLivesetClick, and the card body is built by LivesetRowContent, which receives the edit flag
 * and the remove and rename callbacks.
 */
@Composable
fun LivesetsList(
    modifier: Modifier,
    onLivesetClick: (Long) -> Unit,
    livesets: List<LiveSetInfo>,
    isEditing: Boolean,
    onRemoveLiveSetClick: (LiveSetInfo) -> Unit,
    onRenameLiveSet: (LiveSetInfo, String) -> Unit,
) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Items are keyed by live set id, so per-item state, such as the rename field's remembered
        // text, follows its live set when the list is re-sorted or filtered. LazyColumn throws if
        // two items share the same key, so ids must be unique within the list. The click handler
        // is a bound reference to invoke on a LivesetClickAction built from the callback and this
        // row's live set.
        items(livesets, key = { it.id }) { liveSet ->
            HomeCard(
                modifier = Modifier.fillMaxWidth().height(dimensionResource(id = R.dimen.row_pack_height)),
                onClick = LivesetClickAction(onLivesetClick, liveSet)::invoke,
            ) { LivesetRowContent(isEditing, liveSet, onRemoveLiveSetClick, onRenameLiveSet).Content() }
        }
    }
}

/**
 * Shown for the Empty state: a rounded grey card centred in the available space, 70% of its width,
 * with content supplied by EmptyLiveSetsContent.
 */
@Composable
fun EmptyLiveSets() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Card(
            modifier = Modifier
                .align(Alignment.Center)
                .wrapContentSize()
                .fillMaxWidth(0.7f),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = FillGrey1,
        ) {
            EmptyLiveSetsContent()
        }
    }
}

/**
 * Inline rename field. Typing only updates the local currentName, and onRenameLiveSet receives the
 * edited text only when the field is explicitly validated.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterialApi::class)
@Composable
internal fun EditLiveSetNameTextField(
    modifier: Modifier,
    info: LiveSetInfo,
    onRenameLiveSet: (LiveSetInfo, String) -> Unit,
) {
    // Remembered without a key, so the field is seeded from info.name once. A later change to
    // info.name does not reset the text while this composable stays in the composition.
    var currentName by remember { mutableStateOf(info.name) }
    var isFocused by remember { mutableStateOf(false) }
    // Separates "the keyboard was shown and then hidden" from "the keyboard has not appeared yet".
    // Without this flag, the hidden-IME state at the moment focus arrives would count as a close
    // and commit at once.
    var keyboardAppearedSinceLastFocused by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // Clears focus before reporting the name. The focus loss then flips isFocused to false through
    // onFocusChanged, which stops the IME watcher below.
    val onTextFieldExplicitelyValidated = {
        focusManager.clearFocus()
        onRenameLiveSet(info, currentName)
    }

    // The IME watcher exists only while focused. LaunchedEffect restarts whenever imeIsVisible
    // changes. Trace: focus gained sets the flag to false; the keyboard shows, so the flag becomes
    // true; the keyboard hides, so the name is committed. If the keyboard never appears, as with a
    // hardware keyboard, hiding cannot commit, and only Enter or Done do.
    if (isFocused) {
        val imeIsVisible = WindowInsets.isImeVisible
        LaunchedEffect(imeIsVisible) {
            if (imeIsVisible) {
                keyboardAppearedSinceLastFocused = true
            } else if (keyboardAppearedSinceLastFocused) {
                // the keyboard was closed after having appeared: validate the name
                onTextFieldExplicitelyValidated()
            }
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    val customModifier = modifier
        .onKeyEvent {
            // Returning true consumes the Enter key event, so it is not passed on to other key
            // handlers.
            if (it.key == Key.Enter) {
                onTextFieldExplicitelyValidated()
                true
            } else {
                false
            }
        }
        .onFocusChanged {
            // Acts only on a real change in focus. Gaining focus resets the keyboard flag for the
            // new editing session, while losing focus leaves the flag as it was.
            if (isFocused != it.isFocused) {
                isFocused = it.isFocused
                keyboardAppearedSinceLastFocused = if (isFocused) {
                    false
                } else {
                    keyboardAppearedSinceLastFocused
                }
            }
        }
    // The IME Done action renames and clears focus, like Enter and the keyboard-closed path.
    BasicTextField(
        value = currentName,
        onValueChange = { value -> currentName = value },
        modifier = customModifier,
        textStyle = TextStyle(
            color = FG1,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        ),
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = { onTextFieldExplicitelyValidated() }
        ),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(FG1),
        decorationBox = { innerTextField ->
            TextFieldDefaults.OutlinedTextFieldDecorationBox(
                value = currentName,
                visualTransformation = VisualTransformation.None,
                innerTextField = innerTextField,
                singleLine = true,
                enabled = true,
                interactionSource = interactionSource,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    backgroundColor = FillGrey1,
                    cursorColor = FG1,
                    focusedBorderColor = FG1,
                    unfocusedBorderColor = FG3,
                    focusedLabelColor = FG1,
                    unfocusedLabelColor = FG3,
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
            )
        }
    )
}

/**
 * Dropdown body for the more button: a lazy column with one SortMenuItem per sort entry. Each item
 * receives the current sort and reports the chosen entry through onSortClick.
 */
@Composable
private fun MoreMenuDropdown(
    onSortClick: (SortItem) -> Unit,
    sortEntries: List<SortItem>,
    currentSort: CurrentSort,
) {
    LazyColumn(modifier = Modifier
        .wrapContentHeight()
        .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)) {
        items(sortEntries) {
            SortMenuItem(
                sortItem = it,
                onSortClick = onSortClick,
                currentSort = currentSort,
            )
        }
    }
}

/**
 * Preview that renders the screen once for each UI state from LiveSetsUiStatePreviewProvider.
 * Search is collapsed, editing is off, the sort is by name descending, and every callback is a
 * no-op.
 */
@Preview
@Composable
fun LivesetsScreenPreviewer(
    @PreviewParameter(LiveSetsUiStatePreviewProvider::class) uiState : LiveSetsUiState
) {
    RemixLiveTheme {
        LivesetsScreen(
            modifier = Modifier.fillMaxSize(),
            searchQuery = "",
            onSearchChanged = {},
            onSearchTriggered = {},
            onSearchClick = {},
            isSearchExpanded = false,
            uiState = uiState,
            onLiveSetClick = {},
            onNewLiveSetClick = {},
            currentSort = CurrentSort("name", isDescending = true),
            onSortClick = {},
            onEditClick = {},
            isEditing = false,
            onRemoveLiveSetClick = {},
            onRenameLiveSet = { _, _ -> },
            onDismissHome = {},
        )
    }
}
