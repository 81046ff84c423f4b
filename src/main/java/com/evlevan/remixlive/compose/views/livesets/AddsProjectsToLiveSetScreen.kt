/*
 * Lets the user pick projects to add to a live set. AddProjectsToLiveSetRoute reads four flows
 * from the view model and passes their values and the model's methods to
 * AddsProjectsToLiveSetScreen, which holds no state of its own. The screen shows a loading
 * indicator, an empty message or a three-column grid of cards depending on the UI state. Tapping a
 * card, the filter button or the search field only calls back into the view model, and the new
 * state flows back down. Confirming starts a save, and the route closes the screen once the save
 * succeeds or fails.
 */
package com.evlevan.remixlive.compose.views.livesets

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.utils.GenreUtils
import com.evlevan.common.utils.KeyUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.LoadingIndicator
import com.evlevan.remixlive.compose.components.SearchTextField
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG3
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.theme.FillGrey3
import com.evlevan.remixlive.compose.theme.RemixLiveTheme
import kotlin.math.roundToInt

/**
 * Joins the view model to the stateless screen. The default viewModel() argument resolves the
 * model from the current owner, so callers normally pass only onDismiss.
 */
@Composable
fun AddProjectsToLiveSetRoute(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    model: AddsProjectsToLiveSetViewModel = viewModel()
) {


    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Each new
    // value from a flow recomposes this route and passes the fresh values down.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val showNonAddedProjectsOnly by model.showNonAddedProjectsOnly.collectAsStateWithLifecycle()
    val insertToDBUiState by model.insertToDBUiState.collectAsStateWithLifecycle()
    val searchQuery by model.searchQuery.collectAsStateWithLifecycle()

    // Callbacks are passed as method references, so the screen never sees the model.
    AddsProjectsToLiveSetScreen(
        modifier = modifier,
        uiState = uiState,
        onShowNonAddedProjectsClick = model::onToggleShowNonAddedProjectsOnly,
        showNonAddedProjectsOnly = showNonAddedProjectsOnly,
        onToggleProjectToAdd = model::toggleAddProject,
        onConfirmProjectsAdded = {
            model.saveProjectsAdded()
        },
        onSearchQuery = model::onSearchQueryChanged,
        searchQuery = searchQuery,
        onDismiss = onDismiss
    )

    // The context is read here, during composition, because the LaunchedEffect block is a
    // coroutine and cannot read composition locals such as LocalContext.
    val context = LocalContext.current
    // Keyed on the save state, so the effect runs again only when that value changes to an unequal
    // one. Any state other than Success or Error does nothing here.
    LaunchedEffect(insertToDBUiState) {
        if (insertToDBUiState is InsertProjectsToDBUiState.Success) {
            onDismiss()
        } else if (insertToDBUiState is InsertProjectsToDBUiState.Error) {
            // The explicit cast is needed because insertToDBUiState is a delegated property, and
            // Kotlin cannot smart-cast delegated properties.
            Toast.makeText(
                /* context = */ context,
                /* text = */ (insertToDBUiState as InsertProjectsToDBUiState.Error).message,
                /* duration = */ Toast.LENGTH_SHORT
            ).show()
            // A failed save also closes the screen. The toast is shown first, with the context
            // captured above, so the message still appears as the screen leaves.
            onDismiss()
        }
    }
}

/**
 * Takes only values and lambdas, so it can be rendered without a view model.
 */
@Composable
fun AddsProjectsToLiveSetScreen(
    modifier: Modifier = Modifier,
    uiState: AddProjectUiState,
    onShowNonAddedProjectsClick: () -> Unit,
    showNonAddedProjectsOnly: Boolean,
    onToggleProjectToAdd: (PackWrapperInfo) -> Unit,
    onConfirmProjectsAdded: () -> Unit,
    onSearchQuery: (String) -> Unit,
    searchQuery: String,
    onDismiss: () -> Unit,

    ) {
    // The Scaffold padding is applied to the content Box so the grid and messages are not drawn
    // under the top bar.
    Scaffold(
        topBar = {
            AddsProjectTopBar(
                onShowNonAddedProjectsClick = onShowNonAddedProjectsClick,
                onSearchQuery = onSearchQuery,
                searchQuery = searchQuery,
                onConfirmProjectsAdded = onConfirmProjectsAdded,
                showNonAddedProjectsOnly = showNonAddedProjectsOnly,
                onDismiss = onDismiss
            )
        }, content = { padding ->
            Box(modifier = modifier.padding(padding)) {
                // Loading and ProjectsToAdd are matched by type and Empty by equality. The else
                // branch renders nothing for any other state.
                when (uiState) {
                    is AddProjectUiState.Loading -> {
                        LoadingIndicator(Modifier.align(Alignment.Center))
                    }

                    AddProjectUiState.Empty -> {
                        // This Text has no alignment modifier, so it sits at the top-start of the
                        // Box, unlike the centred loading indicator.
                        Text(
                            text = stringResource(R.string.no_projects),
                            color = FG1,
                            fontSize = 16.sp
                        )
                    }

                    is AddProjectUiState.ProjectsToAdd -> {
                        // The grid gets the list already filtered by the view model, because
                        // filtering and search happen there and not in this composable.
                        ProjectsGrid(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(8.dp),
                            projects = uiState.projects,
                            onToggleProjectToAdd = onToggleProjectToAdd,
                        )
                    }

                    else -> {}
                }
            }
        }
    )
}

/**
 * Shows three fixed columns. The width left after the two 6 dp gaps is split evenly between them.
 */
@Composable
fun ProjectsGrid(
    modifier: Modifier,
    projects: List<ProjectAdded>,
    onToggleProjectToAdd: (PackWrapperInfo) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)

    ) {
        // No key is given, so cells are matched to items by position. When the list is filtered or
        // searched, a slot can be reused for a different project.
        items(projects) { project ->
            ProjectCardCell(
                modifier = Modifier,
                projectAdded = project,
                onToggleProjectToAdd = onToggleProjectToAdd
            )
        }

    }
}

@Composable
fun ProjectCardCell(
    modifier: Modifier,
    projectAdded: ProjectAdded,
    onToggleProjectToAdd: (PackWrapperInfo) -> Unit,
) {
    Card(
        // Projects already in the live set are dimmed and can't be toggled
        modifier = modifier.then(
            if (projectAdded.addedState != AddedState.added) {
                // The card sends back packWrapperInfo rather than the ProjectAdded wrapper. The
                // view model works out the new AddedState, and the card redraws only when a new
                // list arrives.
                Modifier.clickable {
                    onToggleProjectToAdd(projectAdded.packWrapperInfo)

                }
            } else Modifier.alpha(0.6f)
        ),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = FillGrey1,
    ) {
        // Lays out the square artwork on the left and the text column to its right.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val context = LocalContext.current
            // Builds the image request on every recomposition. crossfade fades the artwork in once
            // it loads.
            val data =
                ImageRequest.Builder(context).data(projectAdded.packWrapperInfo.artworkPath)
                    .crossfade(true).build()
            // fillMaxHeight with aspectRatio(1f) makes the image as wide as the card is tall. The
            // default artwork is painted when the load fails.
            AsyncImage(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f),
                model = data,
                error = painterResource(R.drawable.default_artwork),
                contentDescription = stringResource(R.string.pack_artwork)
            )
            // weight(1f) gives this column all the width the image leaves. SpaceBetween pushes the
            // name to the top and the check circle to the bottom.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(4.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                val name = projectAdded.packWrapperInfo.name
                // No maxLines is set, so a long name wraps and makes the cell taller.
                Text(text = name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Row(
                    modifier = Modifier.wrapContentHeight(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The genre, bpm and key tags each start with "#" and sit side by side.
                    Text(
                        text = "# ${stringResource(id = GenreUtils.getGenreResFromID(projectAdded.packWrapperInfo.genreId))}",
                        color = FG4,
                        fontSize = 11.sp,
                    )
                    // bpm is rounded to the nearest whole number, for example 127.6 becomes 128
                    // and 120.5 becomes 121, since roundToInt rounds halves up.
                    Text(
                        text = "# ${projectAdded.packWrapperInfo.bpm.roundToInt()}",
                        color = FG4,
                        fontSize = 11.sp,
                    )
                    // The key is shown as the text returned for keyId.
                    Text(
                        text = "# ${KeyUtils.getStandardKeyFromIndex(projectAdded.packWrapperInfo.keyId)}",
                        color = FG4,
                        fontSize = 11.sp,
                    )
                }
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Only nonAdded shows the empty outlined circle. Every other AddedState,
                    // including added, falls into the else branch and shows the filled check.
                    if (projectAdded.addedState == AddedState.nonAdded) {
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .align(Alignment.CenterEnd)
                                .border(1.dp, FillGrey3, CircleShape)
                                .padding(4.dp)
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .align(Alignment.CenterEnd)
                                .background(colorResource(R.color.secondaryAccent), CircleShape)
                                .padding(6.dp)
                        ) {
                            // The icon repeats the accent circle background of its parent Box,
                            // inside the 6 dp padding.
                            Icon(
                                painter = painterResource(R.drawable.vector_check),
                                contentDescription = stringResource(R.string.add_project),
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .background(
                                        color = colorResource(R.color.secondaryAccent),
                                        shape = CircleShape
                                    ),
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Holds only whether search is expanded. The query itself comes from and goes back to the caller.
 */
@Composable
fun AddsProjectTopBar(
    onShowNonAddedProjectsClick: () -> Unit,
    onSearchQuery: (String) -> Unit,
    searchQuery: String,
    onConfirmProjectsAdded: () -> Unit,
    showNonAddedProjectsOnly: Boolean,
    onDismiss: () -> Unit,
) {

    // Uses remember rather than rememberSaveable, so this resets to collapsed after a
    // configuration change. Collapsing the field does not clear searchQuery.
    var searchCollapsed by remember { mutableStateOf(true) }

    TopAppBar(
        title = {
            TopBarTitle()
        },
        navigationIcon = {
            IconButton(onClick = onDismiss) {
                dismissIcon()
            }
        },
        actions = {
            TextButton(
                onClick = onShowNonAddedProjectsClick,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = FG1,
                    disabledContentColor = FG3
                ),
            ) {
                // The label's content depends on showNonAddedProjectsOnly. The click only toggles
                // the flag in the view model.
                with(AddsProjectTopBarLabel(showNonAddedProjectsOnly = showNonAddedProjectsOnly)) { invoke() }
            }

            if (searchCollapsed) {
                // Tapping the icon swaps in the search field, and the field's collapse callback
                // flips the flag back to restore the icon.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = stringResource(R.string.search),
                    modifier = Modifier.clickable { searchCollapsed = false }
                )
            } else SearchTextField(
                onValueChange = onSearchQuery,
                value = searchQuery,
                onSearchCollapse = { searchCollapsed = !searchCollapsed },
            )

            TextButton(onClick = onConfirmProjectsAdded,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = FG1
                )
            ) {
                // Confirming only starts the save. The screen is closed by the route's
                // LaunchedEffect once the save state changes.
                ConfirmButtonText()
            }
        },
        backgroundColor = FillGrey1

    )
}

@Preview
@Composable
fun AddsProjectPreview() {
    // The preview wraps PreviewContent in the app theme so the theme's colours and typography
    // apply.
    RemixLiveTheme {
        PreviewContent()
    }
}
