/*
 * Builds the Compose top bars that sit above a drum sequence, one for live recording and one for
 * the step sequencer, both driven by DrumLiveRecordBarViewModel. Each bar collects the view
 * model's flows, derives a playing flag from the raw player state and passes the values down to
 * shared pieces: the play button, SequenceView, either ghost-note or undo/redo controls, and a
 * drop-down menu. Menu entries such as quantize, sequence length and bar mode open their own
 * popover sub menus and report each choice through callbacks that end in view model methods. The
 * delete entry only raises a local flag, and the confirmation dialog composed after the Row
 * performs the actual delete.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG2
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.FillGrey3
import com.evlevan.remixlive.compose.views.editview.vertical.ConfirmDeleteAlertDialog
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.compose.theme.fillGrey2
import com.evlevan.remixlive.compose.theme.fillGrey3
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.theme.DarkRed2
import com.evlevan.remixlive.compose.theme.FG5
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MenuItemColors
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.sp
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.remixlive.compose.components.ComposeTextEl
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.drawables.DirectionOpenTriangleBox
import com.evlevan.remixlive.compose.theme.remixlive_font
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import com.evlevan.remixlive.compose.theme.RemixLiveTypography
import com.evlevan.remixlive.compose.theme.accentColor
import com.evlevan.remixlive.compose.theme.fillGrey0
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalDensity
import com.evlevan.common.objects.NoteItem
import com.evlevan.remixlive.compose.components.sequence.SequenceBoard
import com.evlevan.remixlive.compose.theme.FG4
import androidx.compose.foundation.layout.wrapContentWidth
import com.evlevan.remixlive.compose.theme.fillGrey1

// Top bar of the drum live recording: play, sequence overview, undo/redo or ghost-note controls,
// optional keyboard toggle, the sequence drop-down menu and the delete confirmation dialog.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrumLiveRecordBar(
	modifier: Modifier = Modifier,
	onNavigateToSequencePadChoice: () -> Unit,
	onNavigateToEditSequence: (Int) -> Unit,
	onBarModeClick: (BarMode) -> Unit,
	barMode: BarMode,
	onDeleteSequence: (PadWrapperInfo) -> Unit,
	isKeyboardActive: Boolean,
	onKeyboardDisplayClick: () -> Unit,
	viewModel: DrumLiveRecordBarViewModel = viewModel(),
) {

	// Each flow is collected with collectAsStateWithLifecycle, so collection pauses while the
	// lifecycle is below started and every emission triggers recomposition of the readers; the
	// by-delegates read the current value on each access.
	val noteItemsByPlayer by viewModel.noteItemsByPlayer.collectAsStateWithLifecycle()
	val sequenceInfo by viewModel.sequenceInfo.collectAsStateWithLifecycle()
	val sequenceLengthInTicks by viewModel.sequenceLengthInTicksState.collectAsStateWithLifecycle()
	val playerState by viewModel.playerState.collectAsStateWithLifecycle()
	val sequenceProgress by viewModel.sequenceProgressNormalized.collectAsStateWithLifecycle()
	val hasGhostNotes by viewModel.hasGhostNotes.collectAsStateWithLifecycle()
	val undoIsPossible by viewModel.undoPossible.collectAsStateWithLifecycle()
	val redoIsPossible by viewModel.redoPossible.collectAsStateWithLifecycle()
	val isEmptySequence by viewModel.isEmptySequence.collectAsStateWithLifecycle()
	val sequenceIdx by viewModel.sequenceIdx.collectAsStateWithLifecycle()
	// Local flag for the delete confirmation, kept across recompositions by remember; the menu's
	// delete entry sets it, and both dialog callbacks clear it.
	var deleteDialogOpened by remember { mutableStateOf(false) }

	// Player states in which the sequence counts as running
	val isPlayerActive = playerState == 5
			|| playerState == 2
			|| playerState == 1
			|| playerState == 6
	// One resource flag drives two choices: the play button width (60 dp on tablets, 40 dp
	// otherwise) and whether a long press on the board opens the sequence editor.
	val isTablet = booleanResource(R.bool.is_tablet)
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {
		// Square button: fillMaxHeight with aspectRatio(1f) makes its width equal to the row
		// height. A click goes straight to the sequence pad choice callback.
		FilledIconButton(
			onClick = onNavigateToSequencePadChoice,
			modifier = Modifier
				.fillMaxHeight()
				.aspectRatio(1f),
			shape = RoundedCornerShape(4.dp),
			colors = IconButtonDefaults.filledIconButtonColors(
				containerColor = FillGrey2,
			),
		) {
		}
		Spacer(Modifier.width(8.dp))
		// The raw player state and the ghost-note flag are handed down unchanged, and a tap is
		// delegated to the view model's toggleSequence.
		PlaySeqButton(
			Modifier.fillMaxHeight().width(if (isTablet) 60.dp else 40.dp),
			playerState = playerState,
			hasGhostNotes = hasGhostNotes,
			onTogglePlayState = viewModel::toggleSequence
		)
		// Spacer widths set the gaps between controls: 4 dp between the play button and the board,
		// 8 dp around the other groups.
		Spacer(Modifier.width(4.dp))
		// weight(1f) gives the board all the row width left after the fixed-width controls.
		// sequenceCreated is true only for a non-blank filePath, and null sequenceInfo counts as
		// not created because isNullOrBlank is true on null. A long press opens the editor with
		// the current sequenceIdx only on non-tablets, and it does nothing on tablets.
		SequenceView(
			Modifier.weight(1f),
			sequenceName = sequenceInfo?.name ?: "",
			sequenceProgress = sequenceProgress,
			sequenceInTicks = sequenceLengthInTicks,
			hasGhostNotes = hasGhostNotes,
			sequenceCreated = sequenceInfo?.filePath.isNullOrBlank()
				.not(),
			isPlaying = isPlayerActive,
			noteItems = noteItemsByPlayer,
			onDeleteBars = viewModel::deleteBars,
			onClearBars = viewModel::clearBars,
			onDuplicateBars = viewModel::duplicateBars,
			onCropBars = viewModel::cropBars,
			onValidateNotes = viewModel::validateGhostNotes,
			onLongPress = {
				if (!isTablet)
					onNavigateToEditSequence.invoke(sequenceIdx)
			}
		)
		Spacer(Modifier.width(8.dp))
		// While hasGhostNotes is true, the validate and clear pair takes the place of the
		// undo/redo controls in the same slot. So undo and redo are not reachable until the ghost
		// notes are validated or cleared.
		if (hasGhostNotes) {
			ValidateGhostNotesControls(
				onValidateNotes = viewModel::validateGhostNotes,
				onClearNotes = viewModel::clearGhostNotes
			)
		} else {
			// Undo and redo availability come from the view model's flows. The actions go to the
			// view model's undo and redo.
			UndoRedoControls(
				undoIsPossible,
				redoIsPossible,
				onUndo = viewModel::undo,
				onRedo = viewModel::redo
			)
		}
		Spacer(Modifier.width(8.dp))
		// The keyboard toggle and its trailing spacer are composed only when the resource flag is
		// set. With isKeyboardActive, the button gets the darker FillGrey3 fill and white content,
		// and otherwise FillGrey2 with FG2 content.
		if (booleanResource(R.bool.display_keyboard_in_topbar)) {
			Button(
				onClick = {
					onKeyboardDisplayClick()
				},
				modifier = Modifier
					.width(60.dp)
					.fillMaxHeight(),
				shape = RoundedCornerShape(4.dp),

			contentPadding = PaddingValues(0.dp),
			colors = ButtonDefaults.buttonColors(
				containerColor = if (isKeyboardActive) FillGrey3 else FillGrey2,
				contentColor = if (isKeyboardActive) Color.White else FG2,
				disabledContainerColor = FillGrey2.copy(alpha = .3f),
				disabledContentColor = FG1
			)
			) {
			}
			Spacer(Modifier.width(8.dp))
		}
		// Fallbacks when sequenceInfo is null are a replayQuantize of -1f and a length of 0. Beats
		// are truncated by toInt, so 4.9 beats becomes 4. A length of 0 shows the free-length text
		// and disables doubling. The delete entry only opens the local dialog, and the edit entry
		// passes the current sequenceIdx on every device.
		DropDownRecordBarButton(
			modifier = Modifier
				.fillMaxHeight()
				.width(44.dp),
			onClearNotes = viewModel::clearNotes,
			onEditSequence = {
					onNavigateToEditSequence.invoke(sequenceIdx)
			},
			onReplayQuantizeClick =  viewModel::setReplayQuantize,
			onApplyQuantize =  viewModel::applyQuantize,
			onSequenceLengthClick = viewModel::setSequenceLength,
			onDoubleSequenceLengthClick = viewModel::doubleSequenceLength,
			onBarModeClick = onBarModeClick,
			onConfirmDeleteSequence = {deleteDialogOpened = true},
			replayQuantize = sequenceInfo?.replayQuantize ?: -1f,
			recordSeqLength = sequenceInfo?.beats?.toInt() ?: 0,
			isEmptySequence = isEmptySequence,
			isCreatedSequence = sequenceInfo?.filePath.isNullOrBlank().not(),
			barMode = barMode,
		)
	}
	// The dialog is composed after the Row, so it is not laid out as a row child. On confirmation,
	// onDeleteSequence is called only if sequenceInfo is non-null at that moment, and the dialog
	// closes either way.
	ConfirmDeleteAlertDialog(openDialog = deleteDialogOpened,
		padName = sequenceInfo?.name ?: "",
		onDismissRequest = { deleteDialogOpened = false},
		onConfirmation = {
			sequenceInfo?.let { onDeleteSequence(it) }
			deleteDialogOpened = false
		})
}

/**
 * Step-sequencer variant of the bar. It can share a view model passed by the caller, shows
 * optional expand and parameter buttons, and its menu offers a follow-playhead toggle in place of
 * the edit and bar-mode entries. State objects are kept here rather than delegates, so each read
 * goes through .value.
 */
@Composable
fun DrumLiveStepSequencerBar(
	modifier: Modifier = Modifier,
	onDeleteSequence: () -> Unit,
	followPlayHead: Boolean,
	onFollowPlayClick: (Boolean) -> Unit,
	model: DrumLiveRecordBarViewModel? = null,
	onEditSequenceParamsClick: (() -> Unit)? = null,
	onExpandStepSequencerClick: (() -> Unit)? = null,
	isExpanded: Boolean = false,
	isOnPadParamsView: Boolean = false,
) {
	// The parameter is shadowed by a non-null local. A supplied model is used as is, otherwise
	// viewModel() returns the instance scoped to the current owner, so a parent can share one
	// model between this bar and other views.
	val model: DrumLiveRecordBarViewModel = model ?: viewModel()
	val noteItemsState = model.noteItemsByPlayer.collectAsStateWithLifecycle()
	val sequenceInfoState = model.sequenceInfo.collectAsStateWithLifecycle()
	val sequenceLengthState = model.sequenceLengthInTicksState.collectAsStateWithLifecycle()
	val playerState = model.playerState.collectAsStateWithLifecycle()
	val progressState = model.sequenceProgressNormalized.collectAsStateWithLifecycle()
	val hasGhostNotesState = model.hasGhostNotes.collectAsStateWithLifecycle()
	val undoPossibleState = model.undoPossible.collectAsStateWithLifecycle()
	val redoPossibleState = model.redoPossible.collectAsStateWithLifecycle()
	val isEmptyState = model.isEmptySequence.collectAsStateWithLifecycle()
	// Raw player state codes treated as a running sequence
	val isPlaying = playerState.value == 5 ||
			playerState.value == 2 ||
			playerState.value == 1 ||
			playerState.value == 6

	// Delete confirmation flag, set by the menu entry and cleared by both dialog callbacks below.
	val deleteDialogOpenedState = remember { mutableStateOf(false) }
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {

		// The expand button and its spacer exist only when the callback is supplied. Its fill is
		// darker while isExpanded.
		if (onExpandStepSequencerClick != null) {
			val btnColors = ButtonDefaults.buttonColors(
				containerColor = if (isExpanded) fillGrey3 else fillGrey2,
				contentColor = Color.White,
			)
			Button(
				onClick = onExpandStepSequencerClick,
				modifier = Modifier
					.fillMaxHeight()
					.aspectRatio(1f),
				shape = RoundedCornerShape(4.dp),
				colors = btnColors,
				contentPadding = PaddingValues(0.dp),
			) {
				// One drawable serves both states: it is drawn unrotated when expanded and turned
				// 180 degrees when collapsed.
				val angle = if (isExpanded) 0f else 180f
				Icon(
					painter = painterResource(id = R.drawable.vector_vertical_collapse),
					contentDescription = stringResource(id = R.string.expand_view),
					modifier = Modifier.rotate(angle)
				)
			}
			Spacer(modifier = Modifier.width(8.dp))
		}

		// Unlike the record bar, the play button here is square, its width taken from the row
		// height through aspectRatio(1f).
		PlaySeqButton(
			Modifier
				.fillMaxHeight()
				.aspectRatio(1f),
			playerState.value,
			hasGhostNotesState.value,
		) { model.toggleSequence() }
		// Fixed gaps: 4 dp before the board and 8 dp around the following groups.
		Spacer(modifier = Modifier.width(4.dp))
		// Arguments are positional and must follow SequenceView's parameter order. onLongPress is
		// not given, so it stays null and SequenceView substitutes an empty lambda.
		SequenceView(
			Modifier.weight(1f),
			sequenceInfoState.value?.name ?: "",
			progressState.value,
			sequenceLengthState.value,
			hasGhostNotesState.value,
			!sequenceInfoState.value?.filePath.isNullOrBlank(),
			isPlaying,
			noteItemsState.value,
			model::deleteBars,
			model::clearBars,
			model::duplicateBars,
			model::cropBars,
			model::validateGhostNotes,
		)
		Spacer(modifier = Modifier.width(8.dp))
		// As in the record bar, ghost-note controls replace undo/redo while ghost notes exist.
		if (hasGhostNotesState.value) {
			ValidateGhostNotesControls(
				model::validateGhostNotes,
				model::clearGhostNotes,
			)
		} else {
			UndoRedoControls(
				undoPossibleState.value,
				redoPossibleState.value,
				model::undo,
				model::redo,
			)
		}
		Spacer(modifier = Modifier.width(8.dp))
		// Arguments are positional and must follow DropDownStepSequencerBarButton's order. The
		// follow lambda sends the inverse of the current followPlayHead up, so the flag is owned
		// by the caller and only changes when the caller recomposes with a new value.
		DropDownStepSequencerBarButton(
			Modifier
				.fillMaxHeight()
				.width(44.dp),
			model::clearNotes,
			model::setReplayQuantize,
			model::setSequenceLength,
			model::doubleSequenceLength,
			{ onFollowPlayClick(!followPlayHead) },
			model::applyQuantize,
			sequenceInfoState.value?.replayQuantize ?: -1f,
			sequenceInfoState.value?.beats?.toInt() ?: 0,
			isEmptyState.value,
			!sequenceInfoState.value?.filePath.isNullOrBlank(),
			followPlayHead,
			{ deleteDialogOpenedState.value = true },
		)
		// The parameters button is shown only with a callback. It is highlighted with fillGrey3
		// while isOnPadParamsView is true.
		if (onEditSequenceParamsClick != null) {
			// Edit sequence parameters button
			Spacer(modifier = Modifier.width(8.dp))
			Button(
				onClick = onEditSequenceParamsClick,
				modifier = Modifier
					.fillMaxHeight()
					.aspectRatio(1f),
				shape = RoundedCornerShape(4.dp),
				colors = ButtonDefaults.buttonColors(
					containerColor = if (isOnPadParamsView) fillGrey3 else fillGrey2,
					contentColor = Color.White,
				),
				contentPadding = PaddingValues(0.dp)
			) {
				// The icon fills 70% of the square button, leaving a margin without padding.
				Icon(
					painter = painterResource(id = R.drawable.ic_settings),
					contentDescription = stringResource(id = R.string.edit_sequence_params),
					modifier = Modifier.fillMaxSize(0.7f)
				)
			}
		}
	}
	// Positional arguments follow the order open flag, pad name, dismiss, confirm.
	ConfirmDeleteAlertDialog(
		deleteDialogOpenedState.value,
		sequenceInfoState.value?.name ?: "",
		{ deleteDialogOpenedState.value = false },
		{
			// Deletes only when sequence info exists, clearing the sequence's pad, then tells the
			// caller; the dialog closes in either case.
			sequenceInfoState.value?.let { model.currentSequenceController?.clearPad(); onDeleteSequence() }
			// Reset after the optional delete, so the dialog closes whether or not sequence info
			// existed.
			deleteDialogOpenedState.value = false
		},
	)
}

// Dropdown step sequencer bar button: a filled icon button that opens a popover menu with
// the sequence actions.
@Composable
fun DropDownStepSequencerBarButton(
    modifier: Modifier,
    onClearNotes: () -> Unit,
    onReplayQuantizeClick: (Float) -> Unit,
    onSequenceLengthClick: (Int) -> Unit,
    onDoubleSequenceLengthClick: () -> Unit,
    onFollowPlayClick: () -> Unit,
    onApplyQuantize: () -> Unit,
    replayQuantize: Float,
    recordSeqLength: Int,
    isEmptySequence: Boolean,
    isCreatedSequence: Boolean,
    followPlayHead: Boolean,
    onConfirmDeleteDialog: () -> Unit,
) {
    // Menu open flag. The bottom button sets it, and dismissal and the delete and clear entries
    // clear it; apply quantize, double length and follow playhead leave the menu open.
    var isMenuExpanded by remember { mutableStateOf(false) }

    // Shared item colors: white text and icons when enabled, FG5 for disabled entries.
    val menuColors = MenuDefaults.itemColors(
        textColor = Color.White,
        leadingIconColor = Color.White,
        disabledTextColor = FG5,
        disabledLeadingIconColor = FG5
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val popupWidth = 215.dp

        // The popover comes before the button inside the same Box, so both use the Box's top-start
        // anchor. Its content scrolls vertically when the menu is taller than the space available.
        ComposePopoverDialog(
            isDialogDisplayed = isMenuExpanded,
            modifier = Modifier.width(popupWidth),
            onDismissRequest = { isMenuExpanded = false }
        ) {

            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.verticalScroll(scrollState)
            ) {

                // The delete entry alone uses the red scheme, with the same FG5 disabled colors as
                // the others.
                val confirmDeleteDialogColors = MenuDefaults.itemColors(
                    textColor = DarkRed2,
                    leadingIconColor = DarkRed2,
                    disabledTextColor = FG5,
                    disabledLeadingIconColor = FG5
                )

                // Enabled only for a created sequence (non-blank filePath). It closes the menu
                // first and then asks the caller to open the confirmation dialog.
                DropdownMenuItem(
                    text = {},
                    onClick = {
                        isMenuExpanded = false
                        onConfirmDeleteDialog()
                    },
                    leadingIcon = {},
                    enabled = isCreatedSequence,
                    colors = confirmDeleteDialogColors
                )

                // Clearing is disabled for an empty sequence. The menu closes before the notes are
                // cleared.
                DropdownMenuItem(
                    text = {},
                    onClick = {
                        isMenuExpanded = false
                        onClearNotes()
                    },
                    leadingIcon = {},
                    enabled = !isEmptySequence,
                    colors = menuColors
                )
                // Dividers split the menu into groups: delete and clear, quantize, length, and
                // follow playhead.
                Divider(color = FillGrey3)
                //region ReplayQuantize
                ReplayQuantizeEntry(
                    modifier = Modifier,
                    replayQuantize = replayQuantize,
                    menuColors = menuColors,
                    onReplayQuantizeClick = onReplayQuantizeClick
                )
                // Always enabled. The menu stays open after applying quantize.
                DropdownMenuItem(
                    text = {},
                    onClick = { onApplyQuantize() },
                    leadingIcon = {},
                    colors = menuColors
                )
                //endregion
                Divider(color = FillGrey3)
                //region SequenceLength
                SequenceLengthEntry(
                    sequenceLength = recordSeqLength,
                    isEmptySequence = isEmptySequence,
                    menuColors = menuColors,
                    onSequenceLengthClick = onSequenceLengthClick
                )
                // Doubling needs notes and a positive length. A free length of 0 or -1 leaves it
                // disabled, for example recordSeqLength 0 with notes present.
                DropdownMenuItem(
                    text = {},
                    onClick = onDoubleSequenceLengthClick,
                    leadingIcon = {},
                    enabled = !isEmptySequence && recordSeqLength > 0,
                    colors = menuColors
                )
                //endregion
                Divider(color = FillGrey3)
                // The check icon is drawn only while followPlayHead is true, so the leading slot
                // is empty otherwise. The menu stays open, and the check follows the value the
                // caller passes back.
                DropdownMenuItem(
                    text = {},
                    onClick = onFollowPlayClick,
                    leadingIcon = {
                        if (followPlayHead) {
                            Icon(imageVector = Icons.Default.Check, contentDescription = null)
                        }
                    },
                    colors = menuColors
                )
            }
        }

        val menuButtonColors = IconButtonDefaults.filledIconButtonColors(
            containerColor = FillGrey2,
            contentColor = FG2,
        )
        // The button fills the Box sized by the caller (44 dp wide, full height), and a click only
        // sets the open flag.
        FilledIconButton(
            onClick = { isMenuExpanded = true },
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(4.dp),
            colors = menuButtonColors
        ) {

        }
    }
}

/**
 * Drop-down menu button of the record bar, holding the sequence,
 * quantize, length and bar mode entries.
 */
@Composable
@ExperimentalMaterial3Api
fun DropDownRecordBarButton(
    modifier : Modifier,
    onClearNotes : () -> Unit,
    onEditSequence : () -> Unit,
    onReplayQuantizeClick : (quantize: Float) -> Unit,
    onApplyQuantize : () -> Unit,
    onSequenceLengthClick : (length : Int) -> Unit,
    onDoubleSequenceLengthClick : () -> Unit,
    onBarModeClick : (BarMode) -> Unit,
    onConfirmDeleteSequence : () -> Unit,
    replayQuantize : Float,
    recordSeqLength : Int,
    isEmptySequence : Boolean,
    isCreatedSequence : Boolean,
    barMode : BarMode
) {
    // Held as a State object and read through .value. The delete, clear and edit entries close the
    // menu; apply quantize and double length keep it open.
    val isMenuExpanded = remember { mutableStateOf(false) }

    // Shared colors for every entry except delete, with FG5 used when an entry is disabled.
    val menuItemColors = MenuDefaults.itemColors(
        textColor = Color.White,
        leadingIconColor = Color.White,
        disabledTextColor = FG5,
        disabledLeadingIconColor = FG5
    )
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Anchored at the Box's top start, 215 dp wide, with scrolling content. Dismissal clears
        // the flag.
        ComposePopoverDialog(
            isExpanded = isMenuExpanded.value,
            modifier = Modifier.width(215.dp),
            onDismissRequest = {
                isMenuExpanded.value = false
            }
        ) {
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Enabled only for a created sequence. The confirmation callback runs before the
                // menu is closed, the reverse of the step-sequencer menu, and in both cases the
                // flag ends false.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.delete_sequence))
                    },
                    onClick = {
                        onConfirmDeleteSequence()
                        isMenuExpanded.value = false
                    },
                    colors = MenuDefaults.itemColors(
                        textColor = DarkRed2,
                        leadingIconColor = DarkRed2,
                        disabledTextColor = FG5,
                        disabledLeadingIconColor = FG5
                    ),
                    enabled = isCreatedSequence,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_trash),
                            contentDescription = "Record bar remove sequence",
                            tint = Color.Unspecified
                        )
                    }
                )
                // Disabled for an empty sequence; clears and then closes the menu.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.clear_notes))
                    },
                    onClick = {
                        onClearNotes()
                        isMenuExpanded.value = false
                    },
                    colors = menuItemColors,
                    enabled = isEmptySequence.not(),
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_wand),
                            contentDescription = "Record bar clear notes",
                            tint = Color.Unspecified
                        )
                    }
                )
                // Editing needs a created sequence. The menu closes after handing off to
                // onEditSequence.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.edit_sequence))
                    },
                    onClick = {
                        onEditSequence()
                        isMenuExpanded.value = false
                    },
                    colors = menuItemColors,
                    enabled = isCreatedSequence,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_grid),
                            contentDescription = "Record bar edit sequence",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                // Opens its own sub menu of quantize values and keeps this menu open.
                ReplayQuantizeEntry(
                    modifier = Modifier,
                    replayQuantize = replayQuantize,
                    onReplayQuantizeClick = onReplayQuantizeClick,
                    menuColors = menuItemColors
                )
                // Always enabled, with no check on the sequence being empty.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.apply_quantize))
                    },
                    onClick = {
                        onApplyQuantize()
                    },
                    colors = menuItemColors,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_grid),
                            contentDescription = "Record bar apply quantize",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                // The choice list depends on isEmptySequence, so free length is offered only while
                // the sequence is empty.
                SequenceLengthEntry(
                    sequenceLength = recordSeqLength,
                    onSequenceLengthClick = onSequenceLengthClick,
                    isEmptySequence = isEmptySequence,
                    menuColors = menuItemColors
                )
                // Same rule as the step-sequencer menu: doubling needs notes and recordSeqLength
                // above 0.
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.double_seq_length))
                    },
                    onClick = {
                        onDoubleSequenceLengthClick()
                    },
                    colors = menuItemColors,
                    enabled = isEmptySequence.not() && recordSeqLength > 0,
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.ic_double_size),
                            contentDescription = "Record bar double size",
                            tint = Color.Unspecified
                        )
                    }
                )
                Divider(color = FillGrey3)
                // Shows the current bar mode and forwards a new choice to the caller, which owns
                // barMode.
                RightBarModeEntry(
                    modifier = Modifier,
                    currentBarMode = barMode,
                    onBarModeClick = onBarModeClick,
                    menuColors = menuItemColors
                )
            }
        }
        // Fills the caller's 44 dp wide, full-height Box; a click only opens the menu.
        FilledIconButton(
            onClick = { isMenuExpanded.value = true },
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(4.dp),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = FillGrey2,
                contentColor = FG2
            )
        ) {
            // Tint Unspecified keeps the drawable's own colors. The 3 dp padding insets it inside
            // the button.
            Icon(
                painter = painterResource(id = R.drawable.ic_score_drum_notes),
                contentDescription = "Record bar options",
                tint = Color.Unspecified,
                modifier = Modifier.padding(3.dp)
            )
        }
    }
}

/**
 * Menu row that shows the current BarMode's name and opens a side sub menu listing every BarMode
 * value. Picking one reports it through onBarModeClick and closes only the sub menu.
 */
@Composable
fun RightBarModeEntry(
    modifier: Modifier,
    currentBarMode: BarMode,
    menuColors: MenuItemColors,
    onBarModeClick: (BarMode) -> Unit
) {
    // The sub menu flag is local to this entry, so opening or closing it does not touch the parent
    // menu's flag.
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    // BoxWithConstraints supplies maxWidth for the popover offset. The x offset is -maxWidth +
    // 30.dp, so a 200 dp wide entry gives -170 dp.
    BoxWithConstraints(modifier) {
        DropdownMenuItem(
            text = {
                ComposeTextEl(
                    Modifier.fillMaxWidth(),
                    currentBarMode.name,
                    TextStyle(
                        color = Color.White,
                        fontFamily = remixlive_font,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 22.sp
                    )
                )
            },
            onClick = { isSubMenuExpanded = true },
            leadingIcon = {
                Spacer(modifier = Modifier.width(4.dp))
            },
            trailingIcon = {
                Image(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(16.dp)
                        .rotate(180f)
                        .alpha(0.7f),
                    imageVector = DirectionOpenTriangleBox,
                    contentDescription = null
                )
            },
            colors = menuColors
        )
        // The sub menu opens on the left side of the entry
        ComposePopoverDialog(
            alignment = ArrowDirection.Left,
            offsetPx = DpOffset(-maxWidth + 30.dp, 0.dp),
            modifier = Modifier.width(200.dp),
            onDismiss = { isSubMenuExpanded = false },
            isDialogShown = isSubMenuExpanded,
            focusable = true,
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(2.dp)
            ) {
                // Entries follow the enum's declaration order. Only the entry equal to
                // currentBarMode gets the highlight fill. The order padding, clip, background,
                // clickable, padding gives a 2 dp inset, rounded corners, and a click area
                // covering the whole rounded box.
                BarMode.values().forEach { barMode ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (barMode == currentBarMode) Color(0xff008046)
                                else Color.Transparent
                            )
                            .clickable(true, onClick = {
                                onBarModeClick(barMode)
                                isSubMenuExpanded = false
                            })
                            .padding(horizontal = 2.dp, vertical = 4.dp),
                    ) {
                        // Each entry shows the enum constant's name as text, left aligned.
                        ComposeTextEl(
                            modifier = Modifier.fillMaxWidth(),
                            text = barMode.name,
                            textStyle = TextStyle(
                                fontSize = 18.sp,
                                fontFamily = remixlive_font,
                                lineHeight = 22.sp,
                                fontWeight = FontWeight.Light,
                                textAlign = TextAlign.Start,
                                color = Color.White
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Menu row showing the current replay quantize label, with a side sub menu listing every label
 * from the quantize_replay_values array. A pick is converted back to a value before
 * onReplayQuantizeClick is called.
 */
@Composable
fun ReplayQuantizeEntry(
    modifier: Modifier,
    replayQuantize: Float,
    menuColors: MenuItemColors,
    onReplayQuantizeClick: (Float) -> Unit
) {
    // Local sub menu flag; closing the sub menu leaves the parent menu open.
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    // The labels come from a string array resource, and their positions are the indices used by
    // ParamConverterUtils below.
    val replayQuantizeArray = stringArrayResource(R.array.quantize_replay_values)
    // Converts the float value to an array index. The same second argument, 2, is used for the
    // reverse conversion when a label is picked. The label lookup below requires this index to be
    // inside the array.
    val currentIndexValue = ParamConverterUtils.getParamIndexFromValue(replayQuantize, 2)
    BoxWithConstraints(modifier) {
        // Label text is the localized quantize string, a colon and the current entry, for example
        // "Quantize: " followed by replayQuantizeArray[currentIndexValue].
        DropdownMenuItem(
            text = {
                ComposeTextEl(
                    Modifier.fillMaxWidth(),
                    "${stringResource(id = R.string.quantize)}: ${replayQuantizeArray[currentIndexValue]}",
                    TextStyle(
                        color = Color.White,
                        fontFamily = remixlive_font,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 22.sp
                    )
                )
            },
            onClick = { isSubMenuExpanded = true },
            leadingIcon = {
                Spacer(modifier = Modifier.width(4.dp))
            },
            trailingIcon = {
                Image(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(16.dp)
                        .rotate(180f)
                        .alpha(0.7f),
                    imageVector = DirectionOpenTriangleBox,
                    contentDescription = null
                )
            },
            colors = menuColors
        )
        // The sub menu opens on the left side of the entry
        ComposePopoverDialog(
            alignment = ArrowDirection.Left,
            offsetPx = DpOffset(-maxWidth + 30.dp, 0.dp),
            modifier = Modifier.width(200.dp),
            subComponentWidth = 200.dp - 4.dp,
            onDismiss = { isSubMenuExpanded = false },
            isDialogShown = isSubMenuExpanded,
            focusable = true,
        ) {
            // The sub menu is 200 dp wide, and subComponentWidth takes 4 dp off that for its
            // content.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(2.dp)
            ) {
                // Each label is turned back into a value with getPadParamValueFromIndex(index, 2),
                // which mirrors the lookup above. The row whose index equals currentIndexValue
                // gets the highlight fill.
                replayQuantizeArray.forEachIndexed { index, s ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (index == currentIndexValue) Color(0xff008046)
                                else Color.Transparent
                            )
                            .clickable(true, onClick = {
                                onReplayQuantizeClick(ParamConverterUtils.getPadParamValueFromIndex(index, 2))
                                isSubMenuExpanded = false
                            })
                            .padding(horizontal = 2.dp, vertical = 4.dp),
                    ) {
                        // Each row shows the raw label string from the array.
                        ComposeTextEl(
                            modifier = Modifier.fillMaxWidth(),
                            text = s,
                            textStyle = TextStyle(
                                fontSize = 18.sp,
                                fontFamily = remixlive_font,
                                lineHeight = 22.sp,
                                fontWeight = FontWeight.Light,
                                textAlign = TextAlign.Start,
                                color = Color.White
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a beat count or the free-length text, used both for the length entry and for each of its
 * choices.
 */
@Composable
fun SequenceLengthText(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    sequenceLength: Int
) {
    // A non-positive length means the sequence has no fixed length
    val text = if (sequenceLength > 0)
        // count selects the plural form, and the same number is passed as the format argument, so
        // 1 uses the singular form and 8 the plural form with 8 inserted.
        pluralStringResource(
            id = R.plurals.beats_quantity,
            count = sequenceLength,
            sequenceLength
        )
    else
        stringResource(id = R.string.free_length)

    // Defaults to white text; the caller's modifier goes to the Text.
    Text(
        text,
        modifier = modifier,
        color = color
    )
}

/**
 * Menu row showing the current sequence length, with a side popover listing the allowed lengths. A
 * pick is reported through onSequenceLengthClick and closes only the popover.
 */
@Composable
fun SequenceLengthEntry(
    modifier: Modifier = Modifier,
    sequenceLength: Int,
    isEmptySequence: Boolean,
    menuColors: MenuItemColors,
    onSequenceLengthClick: (Int) -> Unit
) {
    // Local sub menu flag, separate from the parent menu.
    var isSubMenuExpanded by remember {
        mutableStateOf(false)
    }
    // An empty sequence is also offered -1, which SequenceLengthText shows as free length. A
    // sequence with notes gets only the six fixed counts from 1 to 32 beats, each double the
    // previous.
    val sequenceLengthChoices = if (isEmptySequence) {
        listOf(-1, 1, 2, 4, 8, 16, 32)
    } else {
        listOf(1, 2, 4, 8, 16, 32)
    }

    // BoxWithConstraints gives maxWidth for the popover offset, so the popover shifts left by the
    // entry width minus 30 dp.
    BoxWithConstraints(modifier = modifier) {
        // Empty leading and trailing slots keep this row shaped like the others, and its label is
        // the current length.
        DropdownMenuItem(
            text = {
                SequenceLengthText(sequenceLength = sequenceLength)
            },
            onClick = {
                isSubMenuExpanded = true
            },
            modifier = Modifier,
            leadingIcon = {
            },
            trailingIcon = {
            },
            colors = menuColors,
        )

        // The popover opens to the left of the entry, with its arrow pointing back at it
        ComposePopoverDialog(
            expanded = isSubMenuExpanded,
            onDismissRequest = {
                isSubMenuExpanded = false
            },
            arrowDirection = ArrowDirection.Left,
            arrowOffset = DpOffset(-maxWidth + 30.dp, 0.dp),
            focusable = true,
            modifier = Modifier.width(200.dp)
        ) {
            // Choice items use the default item colors rather than menuColors, and nothing marks
            // the current length.
            Column {
                // Each choice sends its raw number, -1 included, and then closes the popover.
                sequenceLengthChoices.forEach { choice ->
                    DropdownMenuItem(
                        text = {
                            SequenceLengthText(sequenceLength = choice)
                        },
                        onClick = {
                            onSequenceLengthClick(choice)
                            isSubMenuExpanded = false
                        }
                    )
                }
            }
        }
    }
}

// Draws the pair of filled buttons used for clearing and validating ghost notes.
@Composable
fun ValidateGhostNotesControls(
    onValidateNotes: () -> Unit,
    onClearNotes: () -> Unit,
) {
    // Accent color at 30% alpha blended over the grey fill.
    val buttonColor = Color(
        ColorUtils.compositeColors(
            accentColor.copy(alpha = 0.3f).toArgb(),
            fillGrey0.toArgb()
        )
    )
    // Clear button with rounded left corners only, so together with the validate button it reads
    // as one split control.
    FilledIconButton(
        onClick = onClearNotes,
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight(),
        shape = RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = buttonColor,
            contentColor = accentColor
        )
    ) {
        // Label in the accent color from the button colors, using the titleMedium style.
        Text(
            text = stringResource(id = R.string.step_sequencer_clear),
            style = RemixLiveTypography.titleMedium,
        )
    }
    // A 4 dp gap separates the two halves.
    Spacer(Modifier.width(4.dp))

    // Validate button with rounded right corners only, using the same blended fill and accent
    // content as clear.
    FilledIconButton(
        onClick = onValidateNotes,
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight(),
        shape = RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = buttonColor,
            contentColor = accentColor
        )
    ) {
        // Same style as the clear label.
        Text(
            text = stringResource(id = R.string.step_sequencer_validate),
            style = RemixLiveTypography.titleMedium
        )
    }
}

/**
 * Draws the sequence board, the sequence title and a progress overlay,
 * plus a flash overlay when ghost notes appear.
 */
@Composable
fun SequenceView(
    modifier: Modifier,
    sequenceName: String,
    sequenceProgress: Float,
    sequenceInTicks: Float,
    hasGhostNotes: Boolean,
    sequenceCreated: Boolean,
    isPlaying: Boolean,
    noteItems: Map<PlayerIdxAndChannel, List<NoteItem>>,
    onDeleteBars: (IntRange) -> Unit,
    onClearBars: (IntRange) -> Unit,
    onDuplicateBars: (IntRange) -> Unit,
    onCropBars: (IntRange) -> Unit,
    onValidateNotes: () -> Unit,
    onLongPress: (() -> Unit)? = null,
) {
    // Only the end corners are rounded. Children are drawn in order (board, title, progress box,
    // ghost flash), so each later layer covers the earlier ones.
    BoxWithConstraints(
        modifier = modifier.clip(
            RoundedCornerShape(
                topEnd = 4.dp,
                bottomEnd = 4.dp
            )
        )
    ) {
        // Arguments are positional and must follow SequenceBoard's order. A null onLongPress is
        // replaced by an empty lambda.
        SequenceBoard(
            Modifier.fillMaxSize(),
            sequenceInTicks,
            noteItems,
            sequenceProgress,
            onDeleteBars,
            onClearBars,
            onDuplicateBars,
            onCropBars,
            hasGhostNotes,
            sequenceCreated,
            onValidateNotes,
            onLongPress ?: {},
        )

        // Title
        if (sequenceName.isNotBlank() && !isPlaying) {
            // The title is hidden while playing and for blank names. It sits at the bottom-left
            // corner, 24 dp high.
            SequenceTitle(
                Modifier
                    .align(Alignment.BottomStart)
                    .height(24.dp),
                sequenceName
            )
        }

        // Progress box
        val density = LocalDensity.current
        // Width is the progress fraction times the maximum width in pixels, converted to dp. For
        // example 0.25 of 800 px is 200 px, so the translucent FG4 box covers the played quarter
        // from the left.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(
                    width = with(density) { (sequenceProgress * constraints.maxWidth).toDp() }
                )
                .background(FG4.copy(alpha = 0.4f))
                .drawWithContent { drawContent() }
        )

        // Ghost notes flash
        var triggerAnim by remember { mutableStateOf(false) }
        // The strong 60% accent applies only while a flash is triggered. Otherwise pending ghost
        // notes keep a faint 10% tint, and without them the overlay is transparent.
        val ghostNoteFlashColor = when {
            triggerAnim -> accentColor.copy(alpha = 0.6f)
            hasGhostNotes -> accentColor.copy(alpha = 0.1f)
            else -> Color.Transparent
        }
        // snap makes the color jump to the strong flash at once. Afterwards a 400 ms tween fades
        // it down to the faint tint or to transparent.
        val animationSpec: AnimationSpec<Color> =
            if (triggerAnim) snap() else tween(
                durationMillis = 400
            )
        // When the snap finishes, finishedListener clears triggerAnim, which retargets the color
        // and starts the fade. The listener also runs after the fade ends, when triggerAnim is
        // already false.
        val animatedColor by animateColorAsState(
            targetValue = ghostNoteFlashColor,
            animationSpec = animationSpec,
            finishedListener = { triggerAnim = false }
        )
        // Keeps the previous hasGhostNotes value so the effect can tell a false-to-true change
        // from others. It starts false, so a sequence that already has ghost notes flashes on
        // first composition.
        var oldVal by remember { mutableStateOf(false) }
        // The effect restarts on each change of hasGhostNotes. Ghost notes going away changes the
        // target color only, with no flash.
        LaunchedEffect(key1 = hasGhostNotes) {
            // Flash only when ghost notes newly appear
            if (hasGhostNotes && !oldVal) {
                // This starts the snap to the strong color. The finished listener ends the flash.
                triggerAnim = true
            }
            // Recorded after the check, so the next change is compared with this value.
            oldVal = hasGhostNotes
        }
        // Full-size overlay drawn last, so the flash tints the board, title and progress box
        // together.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(animatedColor)
        )
    }
}

// Sequence name on a translucent grey tab with a rounded top-end corner.
@Composable
fun SequenceTitle(
    modifier: Modifier = Modifier,
    sequenceName: String,
) {
    // wrapContentWidth aligned to the start makes the tab only as wide as the text plus 6 dp on
    // each side, pinned left. Its height comes from the caller's modifier.
    Box(
        modifier = modifier
            .wrapContentWidth(align = Alignment.Start)
            .background(
                color = fillGrey1.copy(alpha = 0.7f),
                shape = RoundedCornerShape(topEnd = 4.dp),
            )
            .padding(
                horizontal = 6.dp,
            ),
    ) {
        // FG1 text centered in the tab, shown only when SequenceView has a non-blank name and is
        // not playing.
        Text(
            modifier = Modifier.align(Alignment.Center),
            color = FG1,
            text = sequenceName,
        )
    }
}
