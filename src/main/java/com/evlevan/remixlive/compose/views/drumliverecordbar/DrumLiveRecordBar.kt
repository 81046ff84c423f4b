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

// Top bar of the drum live recording: play, sequence overview, undo/redo or ghost-note controls,
// optional keyboard toggle, the sequence drop-down menu and the delete confirmation dialog.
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

	// Collection follows the lifecycle and pauses while the screen is below STARTED.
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
	// Plain remember keeps the flag across recompositions but not across configuration changes, so
	// an open dialog closes on rotation.
	var deleteDialogOpened by remember { mutableStateOf(false) }

	// Player states in which the sequence counts as running
	val isPlayerActive = playerState == 5
			|| playerState == 2
			|| playerState == 1
			|| playerState == 6
	val isTablet = booleanResource(R.bool.is_tablet)
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {
		// Height comes first, then aspectRatio(1f) makes the width equal to the row height, giving
		// a square button.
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
		// The button is wider on tablets: 60dp instead of 40dp.
		PlaySeqButton(
			Modifier.fillMaxHeight().width(if (isTablet) 60.dp else 40.dp),
			playerMainState = playerState,
			hasOutputNotes = hasGhostNotes,
			onClick = viewModel::toggleSequence
		)
		Spacer(Modifier.width(4.dp))
		// weight(1f) gives the overview whatever width the fixed-size controls leave. A sequence
		// counts as existing only when its file path is non-null and not blank. Tapping opens the
		// editor only on phones; on tablets the tap does nothing.
		SequenceView(
			Modifier.weight(1f),
			playerSequenceName = sequenceInfo?.name ?: "",
			sequenceProgress = sequenceProgress,
			playerSequenceLenghInTicks = sequenceLengthInTicks,
			hasOutputNotes = hasGhostNotes,
			sequenceExists = sequenceInfo?.filePath.isNullOrBlank()
				.not(),
			isPlayerRunning = isPlayerActive,
			noteItemsByPlayer = noteItemsByPlayer,
			onDeleteBarsClick = viewModel::deleteBars,
			onClearBarsClick = viewModel::clearBars,
			onDuplicateBarsClick = viewModel::duplicateBars,
			onCropAction = viewModel::cropBars,
			onValidateCompleteSequence = viewModel::validateGhostNotes,
			onClick = {
				if (!isTablet)
					onNavigateToEditSequence.invoke(sequenceIdx)
			}
		)
		Spacer(Modifier.width(8.dp))
		// Pending ghost notes replace undo/redo, so they must be validated or cleared before
		// undo/redo is offered again.
		if (hasGhostNotes) {
			ValidateGhostNotesControls(
				onValidateCompleteSequence = viewModel::validateGhostNotes,
				onCancelCompleteSequence = viewModel::clearGhostNotes
			)
		} else {
			UndoRedoControls(
				undoIsPossible,
				redoIsPossible,
				undoClicked = viewModel::undo,
				redoClicked = viewModel::redo
			)
		}
		Spacer(Modifier.width(8.dp))
		// The trailing spacer is inside this branch, so hiding the keyboard button leaves no
		// double gap.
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
		// With no sequence info, quantize falls back to -1f and bars to 0. toInt() truncates the
		// beat count, so 4.5 becomes 4.
		DropDownRecordBarButton(
			modifier = Modifier
				.fillMaxHeight()
				.width(44.dp),
			clearSequenceAction = viewModel::clearNotes,
			onEditSequenceClick = {
					onNavigateToEditSequence.invoke(sequenceIdx)
			},
			makeQuantizeValue =  viewModel::setReplayQuantize,
			dropDownQuantize =  viewModel::applyQuantize,
			barsChangeAction = viewModel::setSequenceLength,
			lengthenClickAction = viewModel::doubleSequenceLength,
			onBarModeClick = onBarModeClick,
			openDeleteDialog = {deleteDialogOpened = true},
			quantizeType = sequenceInfo?.replayQuantize ?: -1f,
			nbrOfBars = sequenceInfo?.beats?.toInt() ?: 0,
			isEmptySequence = isEmptySequence,
			sequenceExists = sequenceInfo?.filePath.isNullOrBlank().not(),
			barMode = barMode,
		)
	}
	// The dialog sits outside the Row, so it does not take a slot in the bar layout. Confirming
	// with no sequence info deletes nothing, but the dialog still closes.
	ConfirmDeleteAlertDialog(openDialog = deleteDialogOpened,
		padName = sequenceInfo?.name ?: "",
		onDismissRequest = { deleteDialogOpened = false},
		onConfirmation = {
			sequenceInfo?.let { onDeleteSequence(it) }
			deleteDialogOpened = false
		})
}
