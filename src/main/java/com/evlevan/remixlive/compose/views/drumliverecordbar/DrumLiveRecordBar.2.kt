package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.fillGrey2
import com.evlevan.remixlive.compose.theme.fillGrey3
import com.evlevan.remixlive.compose.views.editview.vertical.ConfirmDeleteAlertDialog

@Composable
fun DrumLiveStepSequencerBar(
	modifier: Modifier = Modifier,
	onFollowPlayClick: () -> Unit,
	followPlayHead: Boolean,
	onDeleteSequence: (PadWrapperInfo) -> Unit,
	model: DrumLiveRecordBarViewModel = viewModel(),
	onEditSequenceParamsClick: (() -> Unit)? = null,
	onExpandStepSequencerClick: (() -> Unit)? = null,
	isExpanded: Boolean = false,
	isOnPadParamsView: Boolean = false,
) {
	// These states stop collecting while the lifecycle is below STARTED, so the bar may show stale
	// values until it resumes.
	val noteItemsState = model.noteItemsByPlayer.collectAsStateWithLifecycle()
	val sequenceInfoState = model.sequenceInfo.collectAsStateWithLifecycle()
	val sequenceLengthState = model.sequenceLengthInTicksState.collectAsStateWithLifecycle()
	val playerState = model.playerState.collectAsStateWithLifecycle()
	val progressState = model.sequenceProgressNormalized.collectAsStateWithLifecycle()
	val hasGhostNotesState = model.hasGhostNotes.collectAsStateWithLifecycle()
	val undoPossibleState = model.undoPossible.collectAsStateWithLifecycle()
	val redoPossibleState = model.redoPossible.collectAsStateWithLifecycle()
	val isEmptyState = model.isEmptySequence().collectAsStateWithLifecycle()
	// Raw player state codes treated as a running sequence
	val isPlaying = playerState.value == 5 ||
			playerState.value == 2 ||
			playerState.value == 1 ||
			playerState.value == 6

	// A plain remember keeps the dialog flag across recompositions but resets it when the
	// composition is recreated.
	val deleteDialogOpenedState = remember { mutableStateOf(false) }
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {

		// The expand button and its spacer appear only when a callback is given.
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
				// The same collapse icon serves both states, turned 180 degrees while collapsed.
				val angle = if (isExpanded) 0f else 180f
				Icon(
					painter = painterResource(id = R.drawable.vector_vertical_collapse),
					contentDescription = stringResource(id = R.string.expand_view),
					modifier = Modifier.rotate(angle)
				)
			}
			Spacer(modifier = Modifier.width(8.dp))
		}

		// Full height with a 1:1 aspect ratio makes the button a square sized by the row height.
		PlaySeqButton(
			Modifier
				.fillMaxHeight()
				.aspectRatio(1f),
			playerState.value,
			hasGhostNotesState.value,
		) { model.toggleSequence() }
		Spacer(modifier = Modifier.width(4.dp))
		// A missing sequence name shows as empty text; the flag is true only for a non-blank file
		// path.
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
		// While ghost notes are pending, their validate and clear controls take the place of undo
		// and redo.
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
		// With no sequence info, replay quantize falls back to -1f, beats to 0, and the file-path
		// flag to false.
		DropDownStepSequencerBarButton(
			Modifier
				.fillMaxHeight()
				.width(44.dp),
			model::clearNotes,
			model::setReplayQuantize,
			model::setSequenceLength,
			model::doubleSequenceLength,
			onFollowPlayClick,
			model::applyQuantize,
			sequenceInfoState.value?.replayQuantize ?: -1f,
			sequenceInfoState.value?.beats?.toInt() ?: 0,
			isEmptyState.value,
			!sequenceInfoState.value?.filePath.isNullOrBlank(),
			followPlayHead,
			{ deleteDialogOpenedState.value = true },
		)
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
				Icon(
					painter = painterResource(id = R.drawable.ic_settings),
					contentDescription = stringResource(id = R.string.edit_sequence_params),
					modifier = Modifier.fillMaxSize(0.7f)
				)
			}
		}
	}
	// The dialog sits outside the Row, so it is always composed and shows or hides only through
	// deleteDialogOpenedState.
	ConfirmDeleteAlertDialog(
		deleteDialogOpenedState.value,
		sequenceInfoState.value?.name ?: "",
		{ deleteDialogOpenedState.value = false },
		{
			// Deletes only when sequence info exists, passing the value current at confirmation;
			// the dialog closes in either case.
			sequenceInfoState.value?.let { onDeleteSequence(it) }
			deleteDialogOpenedState.value = false
		},
	)
}
