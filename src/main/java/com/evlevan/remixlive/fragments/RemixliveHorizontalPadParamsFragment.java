/*
 * Hosts the horizontal editor for one pad's parameters: play mode, gain, filter, pan, transpose,
 * quantize, repeat, replay quantize, link and choke groups, reverse and sequence length. User
 * input on each control is written straight to the current PadController. The controller reports
 * changes back through onPadChanged, which redraws only the controls whose parameter ids are in
 * the changed set. PackController callbacks start observation of the grid type. Each grid type
 * switch applies one of three prebuilt constraint sets and then observes that grid's selected pad
 * index, which swaps the PadController this fragment listens to.
 */
package com.evlevan.remixlive.fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.controllers.TrackController;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.NoteItem;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.common.utils.InstrumentUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.drawable.RemixliveSliderThumbDrawable;
import com.evlevan.remixlive.widget.GainDbSlider;
import com.evlevan.remixlive.widget.RemixliveKnobView;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;
import com.evlevan.remixlive.widget.SequenceChannelUsedTextView;
import com.evlevan.remixlive.widget.SequenceSummaryView;

import java.util.List;
import java.util.Set;

/**
 * Implements both listener interfaces. The PackController callbacks start and stop grid type
 * observation, and the pad callbacks feed onPadChanged.
 */
public final class RemixliveHorizontalPadParamsFragment extends Fragment implements PackController.Listener, PadController.PadChangedListener {

	private ConstraintLayout rootView;
	/**
	 * Index, view tag and play mode id are the same number, 0 to 3, set in onCreateView.
	 * onPadChanged relies on this to pick the selected button.
	 */
	private MaterialButton[] playModeBtns = new MaterialButton[4];
	/**
	 * Pad being edited. While it is null, every input handler returns without effect. It is
	 * replaced in padIndexChanged and cleared in onDestroyView.
	 */
	private PadController currentPadController;
	private MvSlider filterSlider;
	private RemixliveKnobView panKnob;
	private RemixliveKnobView transposeKnob;
	private RemixliveLabelledEditButton repeatFreqBtn;
	private Button reverseBtn;
	private RemixliveLabelledEditButton replayQuantizeBtn;
	private TextView linkLaunchBtn;
	private RemixliveLabelledEditButton linkGroupBtn;
	private RemixliveLabelledEditButton chokeGroupBtn;
	private RemixliveLabelledEditButton sequenceLengthBtn;
	private RemixliveLabelledEditButton quantizeBtn;
	private MvSlider gainSlider;
	private TextView gainValue;
	private TextView filterValue;
	private SequenceSummaryView sequenceSummaryView;
	private SequenceChannelUsedTextView sequenceChannelUsed;

	/**
	 * The three layouts are built once in onCreateView and chosen by grid type in gridTypeChanged.
	 */
	private ConstraintSet loopConstraintSet;
	private ConstraintSet fingerDrumConstraintSet;
	private ConstraintSet sequenceConstraintSet;
	/**
	 * Grid whose pad index is currently observed. It is needed so the old grid's observers can be
	 * removed before switching. It starts at 0.
	 */
	private int currentGridTypeObserved;

	/**
	 * Sends the tapped button's tag to the pad as its play mode.
	 */
	private final View.OnClickListener onPlayModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int modeType = (int) v.getTag();
			PadController padController = currentPadController;
			if (padController == null) return;
			padController.setPlayMode(modeType);
		}
	};
	/**
	 * Opens a list dialog of choices for the tapped value button. When the user picks an item, its
	 * index is converted into the matching pad parameter.
	 */
	private final View.OnClickListener onShowValueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
			int arrayRes = -1;
			String[] valueArrays = null;
			final int viewId = view.getId();
			switch (viewId) {
				// Builds the labels from the instrument table instead of a string array resource,
				// so arrayRes stays -1.
				case R.id.sample_info_instrument_value:
					valueArrays = new String[InstrumentUtils.instruments.length];
					for (int i = 0; i < InstrumentUtils.instruments.length; i++) {
						valueArrays[i] = getString(InstrumentUtils.instruments[i].nameRes);
					}
					break;
				case R.id.sequence_length_btn:
					arrayRes = R.array.record_length;
					break;
				case R.id.quantize_btn:
					arrayRes = R.array.quantize_pad_values;
					break;
				// Both ids share the group list here and setShockGroup on selection.
				case R.id.shock_group_btn:
				case R.id.choke_group_btn:
				case R.id.link_group_btn:
					arrayRes = R.array.group_values;
					break;
				case R.id.replay_quantize_btn:
					arrayRes = R.array.quantize_replay_values;
					break;
				case R.id.repeat_freq_btn:
					arrayRes = R.array.repeat_values;
					break;
				// Any other view gets no dialog.
				default:
					return;
			}
			// Only the resource-backed cases load their labels here. The instrument case has
			// already filled valueArrays.
			if (arrayRes != -1) {
				valueArrays = getResources().getStringArray(arrayRes);
			}
			// A final copy is made so the anonymous dialog listener can read the chosen label for
			// the sequence length case.
			final String[] valueArraysFinal = valueArrays;
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_value, android.R.id.text1, valueArrays);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					float value;
					// The pad is read when the item is picked, not when the dialog opened. If the
					// pad changed in between, the value goes to the newer pad, and with no pad the
					// pick only dismisses.
					if (currentPadController != null) {
						switch (viewId) {
							case R.id.quantize_btn:
								// The second argument picks the conversion table: 0 for quantize,
								// 1 for repeat, 2 for replay quantize. onPadChanged uses the same
								// numbers in the reverse lookup.
								value = ParamConverterUtils.getPadParamValueFromIndex(which, 0);
								currentPadController.setQuantizeValue(value);
								break;
							case R.id.replay_quantize_btn:
								value = ParamConverterUtils.getPadParamValueFromIndex(which, 2);
								currentPadController.setReplayQuantizeValue(value);
								break;
							case R.id.repeat_freq_btn:
								value = ParamConverterUtils.getPadParamValueFromIndex(which, 1);
								currentPadController.setRepeatValue(value);
								break;
							case R.id.sequence_length_btn:
								// Sequence length is parsed from the label text itself rather than
								// looked up by index.
								value = ParamConverterUtils.getFloatFromString(valueArraysFinal[which]);
								currentPadController.setSequenceLengthInBeats(value);
								break;
							case R.id.link_group_btn:
								// The list index is stored as the group number. onPadChanged shows
								// 0 or less as the "no" label and any higher value as its number.
								currentPadController.setLinkGroup(which);
								break;
							case R.id.shock_group_btn:
							case R.id.choke_group_btn:
								currentPadController.setShockGroup(which);
								break;
						}
					}
					dialog.dismiss();
				}
			});
			builder.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, wires every control to the current pad and builds the three grid
		// type constraint sets. The order of the visibility changes below matters for those sets.
		rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_horizontal_pad_params, container, false);
		playModeBtns[0] = rootView.findViewById(R.id.loop_btn);
		playModeBtns[1] = rootView.findViewById(R.id.one_shot_btn);
		playModeBtns[2] = rootView.findViewById(R.id.gate_btn);
		playModeBtns[3] = rootView.findViewById(R.id.retrigger_btn);
		filterSlider = rootView.findViewById(R.id.filter_slider);
		// The filter slider is centred on zero. onPadChanged writes padBifilter times 100 into it,
		// so 0.5 becomes 50.
		filterSlider.setMinProgress(-100);
		filterSlider.setMaxProgress(100);

		getResources().getDimensionPixelSize(R.dimen.play_modes_icon_size);
		// Tags give each button its play mode id, and they follow the array order.
		for (int i = 0; i < playModeBtns.length; i++) {
			playModeBtns[i].setTag(i);
			playModeBtns[i].setOnClickListener(onPlayModeClickListener);
		}


		panKnob = rootView.findViewById(R.id.pan_knob);
		panKnob.setOnKnobTouchValueChangeListener((knobView, normalizedValue) -> {
			if (currentPadController != null) {
				currentPadController.setPanValue(normalizedValue);
			}
		});
		transposeKnob = rootView.findViewById(R.id.transpose_knob);
		transposeKnob.setOnKnobTouchValueChangeListener((knobView, normalizedValue) -> {
			// The knob's 0 to 1 range becomes -12 to +12 semitones, and the cast truncates toward
			// zero. For example, 0.75 gives (0.25 × 24) = 6, and 0.3 gives -4.8, which becomes -4.
			int transValue = (int) ((normalizedValue - 0.5f) * 24);
			// The knob value is set right away so it moves even when no pad is loaded.
			transposeKnob.setNormalizedValue(normalizedValue);
			if (currentPadController != null) {
				currentPadController.setTranspose(transValue);
			}
		});

		quantizeBtn = rootView.findViewById(R.id.quantize_btn);
		gainSlider = rootView.findViewById(R.id.gain_slider);
		repeatFreqBtn = rootView.findViewById(R.id.repeat_freq_btn);
		reverseBtn = rootView.findViewById(R.id.reverse_btn);
		replayQuantizeBtn = rootView.findViewById(R.id.replay_quantize_btn);
		replayQuantizeBtn.setOnClickListener(onShowValueClickListener);

		linkLaunchBtn = rootView.findViewById(R.id.link_launch_btn);
		linkGroupBtn = rootView.findViewById(R.id.link_group_btn);
		chokeGroupBtn = rootView.findViewById(R.id.choke_group_btn);
		linkGroupBtn.setOnClickListener(onShowValueClickListener);
		chokeGroupBtn.setOnClickListener(onShowValueClickListener);

		sequenceLengthBtn = rootView.findViewById(R.id.sequence_length_btn);
		sequenceLengthBtn.setOnClickListener(onShowValueClickListener);

		final float density = getResources().getDisplayMetrics().density;
		// The thumb is 20 dp, rounded to pixels. At density 2.0 this gives 40.5, which becomes 40
		// px.
		int sliderThumbSize = (int) (20 * density + 0.5f);
		RemixliveSliderThumbDrawable gainThumb = new RemixliveSliderThumbDrawable(Color.WHITE, Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.dark_background, null), sliderThumbSize, sliderThumbSize);
		gainThumb.setMaskBelowStrokeWidth(4 * density);
		RemixliveSliderThumbDrawable filterThumb = new RemixliveSliderThumbDrawable(Color.WHITE, Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.dark_background, null), sliderThumbSize, sliderThumbSize);
		filterThumb.setMaskBelowStrokeWidth(4 * density);

		gainSlider.setThumb(gainThumb);
		filterSlider.setThumb(filterThumb);

		gainSlider.setUseRelativeTouch(true);
		filterSlider.setUseRelativeTouch(true);
		gainSlider.setGravityFillColor(Gravity.BOTTOM);
		filterSlider.setGravityFillColor(Gravity.CENTER);

		quantizeBtn.setOnClickListener(onShowValueClickListener);
		repeatFreqBtn.setOnClickListener(onShowValueClickListener);
		reverseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPadController == null) return;
				currentPadController.toggleReverse();
			}
		});
		gainSlider.setOnSliderChangeListener((slider, progress) -> {
			// The slider position is converted to a linear gain level by the fader curve before it
			// reaches the pad. This happens even with no pad, but the result is then dropped.
			float gainValue = (float) GainDbSlider.getFaderLevelValueWithPosition(progress);
			if (currentPadController == null) return;
			currentPadController.setGainValue(gainValue);
		});
		filterSlider.setOnSliderChangeListener((slider, progress) -> {
			// Maps the slider position to the bifilter range [-1, 1]
			float bifilterValue = (float) (progress * 2.0 - 1.0);
			if (currentPadController == null) return;
			currentPadController.setBifilterValue(bifilterValue);
		});
		// A single listener serves the plus, minus and reset buttons. It switches on the id, and
		// reset sets the transpose back to 0.
		View.OnClickListener onTransposeListener = view -> {
			if (currentPadController == null) return;
			switch (view.getId()) {
				case R.id.minus_btn:
					currentPadController.setTransposeIncrement(false);
					break;
				case R.id.plus_btn:
					currentPadController.setTransposeIncrement(true);
					break;
				case R.id.reset_btn:
					currentPadController.setTranspose(0);
					break;
			}
		};
		gainValue = rootView.findViewById(R.id.gain_value);
		filterValue = rootView.findViewById(R.id.filter_value);
		// Knob value text is white when the knob is selected and FG5 otherwise. onPadChanged
		// selects a knob when its value is off centre.
		ColorStateList whiteStateList = new ColorStateList(new int[][]{{android.R.attr.state_selected}, new int[0]}, new int[]{Color.WHITE, ResourcesCompat.getColor(getResources(), R.color.remixlive_FG5, null)});
		panKnob.setValueColor(whiteStateList);
		transposeKnob.setValueColor(whiteStateList);

		View transposePlus = rootView.findViewById(R.id.plus_btn);
		View transposeMinus = rootView.findViewById(R.id.minus_btn);
		View transposeReset = rootView.findViewById(R.id.reset_btn);

		transposePlus.setOnClickListener(onTransposeListener);
		transposeMinus.setOnClickListener(onTransposeListener);
		transposeReset.setOnClickListener(onTransposeListener);

		View permanentWaveParamGroup = rootView.findViewById(R.id.permanent_wave_param_group);
		View drumParamsGroup = rootView.findViewById(R.id.drum_params_group);


		// One constraint set per grid type, built by toggling visibilities before cloning
		loopConstraintSet = new ConstraintSet();
		// The loop set is cloned from the layout exactly as inflated, so it must be taken before
		// any visibility is changed below.
		loopConstraintSet.clone(rootView);

		sequenceConstraintSet = new ConstraintSet();
		permanentWaveParamGroup.setVisibility(View.GONE);
		drumParamsGroup.setVisibility(View.GONE);
		replayQuantizeBtn.setVisibility(View.VISIBLE);
		// This set is read from a separate layout resource, not from rootView. It therefore does
		// not capture the visibility toggles just made on the live views.
		sequenceConstraintSet.clone(getActivity(), R.layout.fragment_horizontal_sequence_params);
		// In this set the retrigger button, tune group and pan knob are hidden as well.
		sequenceConstraintSet.setVisibility(R.id.retrigger_btn, View.GONE);
		sequenceConstraintSet.setVisibility(R.id.tune_group, View.GONE);
		sequenceConstraintSet.setVisibility(R.id.pan_knob, View.GONE);


		fingerDrumConstraintSet = new ConstraintSet();
		// The visibilities are switched again so that the finger drum set, cloned from rootView,
		// captures the drum groups shown and both quantize buttons hidden.
		permanentWaveParamGroup.setVisibility(View.VISIBLE);
		drumParamsGroup.setVisibility(View.VISIBLE);
		replayQuantizeBtn.setVisibility(View.GONE);
		quantizeBtn.setVisibility(View.GONE);
		fingerDrumConstraintSet.clone(rootView);
		// The quantize button is gone here, so the repeat button leaves its chain. It is then
		// relinked between the synchro label and the choke group button, and the reverse button is
		// chained to the link group button and the parent.
		fingerDrumConstraintSet.removeFromVerticalChain(R.id.quantize_btn);
		fingerDrumConstraintSet.removeFromVerticalChain(R.id.repeat_freq_btn);
		fingerDrumConstraintSet.setVerticalChainStyle(R.id.repeat_freq_btn, ConstraintSet.CHAIN_SPREAD);
		fingerDrumConstraintSet.connect(R.id.synchro_label, ConstraintSet.BOTTOM, R.id.repeat_freq_btn, ConstraintSet.TOP);
		fingerDrumConstraintSet.addToVerticalChain(R.id.repeat_freq_btn, R.id.synchro_label, R.id.choke_group_btn);
		fingerDrumConstraintSet.addToVerticalChain(R.id.reverse_btn, R.id.link_group_btn, ConstraintSet.PARENT_ID);
		sequenceSummaryView = rootView.findViewById(R.id.sequence_summary_view);
		sequenceChannelUsed = rootView.findViewById(R.id.sequence_channel_used);

		// rootView keeps the finger drum visibilities until gridTypeChanged applies a set for the
		// real grid type.
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			PackController.removeListener(this);
		} else {
			PackController.addListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		PackController.addListener(this);
	}

	@Override
	public void onStop() {
		PackController.removeListener(this);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (currentPadController != null) {
			currentPadController.unRegisterPadListener(this);
			if (RLEngine.instance != null) RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), this);
			currentPadController = null;
		}
		super.onDestroyView();
	}

	@Override
	public void packControllerCreated() {
		PackController.instance.currentGridTypeData.observe(getViewLifecycleOwner(), this::gridTypeChanged);

	}

	@Override
	public void packControllerWillBeDestroyed() {
		PackController.instance.currentGridTypeData.removeObservers(getViewLifecycleOwner());
	}

	@Override
	public void onPadLoading(PadController pad) {
	}

	@Override
	public void onPadChanged(PadWrapperInfo pad, Set<Integer> changedParams) {
		final Resources res = getResources();
		// Neutral state: centred pan, unity gain shown as 0 dB, dry filter, no groups, link launch
		// disabled and greyed, reverse off, and repeat and replay quantize at their first entry.
		if (pad == null) {
			panKnob.setSelected(false);
			panKnob.setValueAndText(0.5f, "C");
			gainSlider.setProgress(1f);
			gainValue.setText("0 dB");
			gainValue.setSelected(false);
			filterValue.setSelected(false);
			filterValue.setText(R.string.dry);
			linkGroupBtn.setValue(getString(R.string.no));
			linkLaunchBtn.setSelected(false);
			linkLaunchBtn.setEnabled(false);
			linkLaunchBtn.setTextColor(ResourcesCompat.getColor(res, R.color.remixlive_fill_gray_2, null));
			chokeGroupBtn.setValue(getString(R.string.no));
			reverseBtn.setSelected(false);
			// The quantize default is looked up from value 0.5 in table 0 instead of using index
			// 0.
			int quantizeIndex = ParamConverterUtils.getParamIndexFromValue(0.5f, 0);
			String[] quantizeValues = res.getStringArray(R.array.quantize_pad_values);
			quantizeBtn.setValue(quantizeValues[quantizeIndex]);

			String[] replayQuantizeValues = res.getStringArray(R.array.quantize_replay_values);
			replayQuantizeBtn.setValue(replayQuantizeValues[0]);

			String[] repeatFreqValues = res.getStringArray(R.array.repeat_values);
			repeatFreqBtn.setValue(repeatFreqValues[0]);

			transposeKnob.setSelected(false);
			transposeKnob.setValueAndText(0.5f, "SEMI");

			return;
		}
		String lCharPan;
		// The pan text shows the distance from centre as a percentage of the 0 to 1 range, plus a
		// side. An exact 0.5 shows "C" and leaves the knob unselected.
		if (changedParams.contains(13)) {
			if (pad.pan == 0.5f) {
				panKnob.setSelected(false);
				lCharPan = "C";
			} else {
				panKnob.setSelected(true);
				// For example, pan 0.3 gives |−0.2| × 100 + 0.5 = 20.5, which becomes 20 and shows
				// "20 % L".
				int percentPan = (int) (Math.abs(pad.pan - 0.5f) * 100f + 0.5f);
				lCharPan = percentPan + (pad.pan < 0.5f ? " % L" : " % R");
			}
			panKnob.setValueAndText(pad.pan, lCharPan);
		}
		if (changedParams.contains(25)) {
			final int replayQuantizeIndex = ParamConverterUtils.getParamIndexFromValue(pad.replayQuantize, 2);
			String[] replayQuantizeValues = res.getStringArray(R.array.quantize_replay_values);
			replayQuantizeBtn.setValue(replayQuantizeValues[replayQuantizeIndex]);
		}
		// The slider receives the raw gain. The label converts it to dB at 6 dB per doubling: 0
		// shows the negative infinity string, and exactly 1 shows "0 dB" with the label
		// unselected.
		if (changedParams.contains(12)) {
			gainSlider.setProgress(pad.gain);
			gainValue.setSelected(true);
			if (pad.gain == 0f) {
				gainValue.setText(R.string.neg_inf);
			} else if (pad.gain > 1f) {
				// For example, gain 4 gives log2(4) × 6 = 12, shown with a leading "+". Gain 0.5
				// takes the last branch and gives -6.
				gainValue.setText("+" + ParamConverterUtils.formatToTwoDecimals((float) (Math.log(pad.gain) / Math.log(2.0d) * 6f)) + " dB");
			} else if (pad.gain == 1f) {
				gainValue.setText("0 dB");
				gainValue.setSelected(false);
			} else {
				gainValue.setText(ParamConverterUtils.formatToTwoDecimals((float) (Math.log(pad.gain) / Math.log(2.0d) * 6f)) + " dB");
			}
		}
		if (changedParams.contains(20)) {
			// Link launch can be used only while the pad has a group above 0. Otherwise it is also
			// deselected and greyed out.
			final boolean isLinkedGroup = pad.linkGroup > 0;
			if (isLinkedGroup) {
				linkLaunchBtn.setEnabled(true);
				linkLaunchBtn.setTextColor(Color.WHITE);
				linkGroupBtn.setValue(String.valueOf(pad.linkGroup));
			} else {
				linkLaunchBtn.setSelected(false);
				linkLaunchBtn.setEnabled(false);
				linkLaunchBtn.setTextColor(ResourcesCompat.getColor(res, R.color.remixlive_fill_gray_2, null));
				linkGroupBtn.setValue(getString(R.string.no));
			}
		}

		if (changedParams.contains(22)) {
			// The choke group shows its number, or the "no" label when it is 0 or less.
			final boolean isShockGroup = pad.chokeGroup > 0;
			if (isShockGroup) {
				chokeGroupBtn.setValue(String.valueOf(pad.chokeGroup));
			} else {
				chokeGroupBtn.setValue(getString(R.string.no));
			}
		}
		if (changedParams.contains(18)) {
			reverseBtn.setSelected(pad.isReverse);
		}
		// padBifilter runs from -1 to 1. Negative values are labelled LP, positive values HP, and
		// exactly 0 shows dry with the label unselected.
		if (changedParams.contains(30)) {
			// This maps to the -100 to 100 slider range. For example, 0.25 gives 25.5, which
			// becomes 25.
			filterSlider.setProgress((int) (pad.padBifilter * 100f + 0.5f));
			filterValue.setSelected(true);
			if (pad.padBifilter == 0f) {
				filterValue.setSelected(false);
				filterValue.setText(R.string.dry);
			} else if (pad.padBifilter < 0f) {
				// The value is negated so the percentage is positive. For example, -0.254 gives
				// 25.4 + 0.5 = 25.9, which becomes 25 and shows "25 % LP".
				int percentFilter = (int) (pad.padBifilter * -100f + 0.5f);
				filterValue.setText(percentFilter + " % LP");
			} else {
				int percentFilter = (int) (pad.padBifilter * 100f + 0.5f);
				filterValue.setText(percentFilter + " % HP");
			}
		}
		// The index is found in table 1, the same table the dialog uses. Any index other than the
		// first marks the button selected.
		if (changedParams.contains(16)) {
			final int repeatFreqIndex = ParamConverterUtils.getParamIndexFromValue(pad.repeatFreq, 1);
			String[] repeatFreqValues = res.getStringArray(R.array.repeat_values);
			repeatFreqBtn.setValue(repeatFreqValues[repeatFreqIndex]);
			repeatFreqBtn.setSelected(repeatFreqIndex != 0f);
		}
		// Same lookup, using table 0 and the quantize value list.
		if (changedParams.contains(14)) {
			int quantizeIndex = ParamConverterUtils.getParamIndexFromValue(pad.quantize, 0);
			String[] quantizeValues = res.getStringArray(R.array.quantize_pad_values);
			quantizeBtn.setValue(quantizeValues[quantizeIndex]);
			quantizeBtn.setSelected(quantizeIndex != 0f);
		}

		// The summary view takes whole beats, rounded. For example, 3.6 beats becomes 4.
		if (changedParams.contains(11)) {
			float padValue = pad.beats;
			sequenceLengthBtn.setValue(ParamConverterUtils.getBeatsString(getActivity(), padValue));
			sequenceSummaryView.setBeats((int) (padValue + 0.5f));
		}
		if (changedParams.contains(17)) {
			// This inverts the knob mapping in onCreateView. For example, pitch 6 gives 6/24 + 0.5
			// = 0.75 and shows "+ 6 Semi", and -12 gives 0 and shows "-12 Semi".
			float value = (pad.pitch / 24f) + 0.5f;
			String pitchText;
			if (pad.pitch > 0) {
				transposeKnob.setSelected(true);
				pitchText = "+ " + pad.pitch + " Semi";
			} else if (pad.pitch < 0) {
				transposeKnob.setSelected(true);
				pitchText = pad.pitch + " Semi";
			} else {
				transposeKnob.setSelected(false);
				pitchText = "Semi";
			}
			transposeKnob.setValueAndText(value, pitchText);
		}
		// Selects the one button whose tag equals the pad's play mode id.
		if (changedParams.contains(6)) {
			for (Button playModeBtn : playModeBtns) {
				playModeBtn.setSelected((int) playModeBtn.getTag() == pad.playModeId);
			}
		}
		if (changedParams.contains(26) && pad.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
			// The notes are fetched through currentPadController's player index rather than from
			// the pad info argument.
			List<NoteItem> noteItemArray = RLEngine.instance.getNoteItemArray(currentPadController.getPlayerIndex(), true, -1);
			sequenceSummaryView.setNoteItems(noteItemArray);
			sequenceChannelUsed.setNoteItemsInSequence(noteItemArray);
		}
		// The edit colour comes from the pad's mixer column track when that track has info.
		if (changedParams.contains(24)) {
			TrackController trackController = PackController.instance.getTrackControllerAt(pad.mixColIndex);
			int color = -1;
			if (trackController != null && trackController.getTrackInfo() != null) {
				color = trackController.getTrackInfo().colorId;
			}
			// A negative colour id, whether from the -1 start value or from the track, falls back
			// to the column's default colour.
			if (color < 0) {
				color = ColorUtils.getColorIDForCol(pad.mixColIndex);
			}
			changeEditColors(color);
		}


	}

	/**
	 * Tints every control with the pad colour. For grid type 2, white is used instead. This
	 * depends on currentPadController being set when it is called.
	 */
	private void changeEditColors(int value) {
		int fillColor = currentPadController.getGridType() == 2 ? Color.WHITE : ColorUtils.getPadActiveColor(value);
		ColorStateList colorStateList;
		filterSlider.setFillColor(fillColor);
		gainSlider.setFillColor(fillColor);
		panKnob.setFillTrackColor(fillColor);
		transposeKnob.setFillTrackColor(fillColor);

		sequenceLengthBtn.setSelectedValueColor(fillColor);
		quantizeBtn.setSelectedValueColor(fillColor);
		replayQuantizeBtn.setSelectedValueColor(fillColor);
		repeatFreqBtn.setSelectedValueColor(fillColor);

		// Reverse icon and text use the fill colour when selected and FG0 otherwise.
		colorStateList = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_selected},
						new int[0]
				},
				new int[]{
						fillColor,
						ResourcesCompat.getColor(getResources(), R.color.remixlive_FG0, null)
				}
		);
		TextViewCompat.setCompoundDrawableTintList(reverseBtn, colorStateList);
		reverseBtn.setTextColor(colorStateList);

		panKnob.setThumbStandardColor(Color.WHITE);
		transposeKnob.setThumbStandardColor(Color.WHITE);
		// The gain and filter labels use the fill colour when selected, which onPadChanged sets
		// for non-neutral values, and FG5 otherwise.
		colorStateList = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_selected},
						new int[0]
				},
				new int[]{
						fillColor,
						ResourcesCompat.getColor(getResources(), R.color.remixlive_FG5, null)
				}
		);
		gainValue.setTextColor(colorStateList);
		filterValue.setTextColor(colorStateList);

		for (MaterialButton playModeBtn : playModeBtns) {
			changePlayModeBtnColors(playModeBtn, fillColor);
		}


	}

	/**
	 * Icon and text share one state list: the fill colour when selected and FG3 otherwise.
	 */
	private void changePlayModeBtnColors(MaterialButton btn, int fillColor) {
		ColorStateList stateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[0]}, new int[]{fillColor, ResourcesCompat.getColor(getResources(), R.color.remixlive_FG3, null)});
		btn.setIconTint(stateList);
		btn.setTextColor(stateList);
	}

	/**
	 * Reloads the sequence summary and channel display from the engine when the pad's media is a
	 * sequence. padIndexChanged passes this method's name as a string, so the name must stay as it
	 * is.
	 */
	private void onSampleUpdated(int playerIndex) {
		if (currentPadController != null && currentPadController.getPadWrapperInfo() != null && currentPadController.getPadWrapperInfo().mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
			List<NoteItem> noteItemArray = RLEngine.instance.getNoteItemArray(currentPadController.getPlayerIndex(), true, -1);
			sequenceSummaryView.setNoteItems(noteItemArray);
			sequenceChannelUsed.setNoteItemsInSequence(noteItemArray);
		}
	}

	/**
	 * Runs on each grid type change. The order matters: drop the previous grid's pad index
	 * observers, apply the layout, then observe the new grid's selected pad.
	 */
	private void gridTypeChanged(int gridType) {
		// Without this, the old grid's pad index would keep swapping the pad after the switch.
		PackController.instance.removeObserversFromGrid(getViewLifecycleOwner(), currentGridTypeObserved);
		currentGridTypeObserved = gridType;
		switch (gridType) {
			case 0:
				loopConstraintSet.applyTo(rootView);
				// Only one of the first and fourth play mode buttons is shown: the first for grid
				// types 0 and 2, the fourth for grid type 1.
				playModeBtns[0].setVisibility(View.VISIBLE);
				playModeBtns[3].setVisibility(View.GONE);
				break;
			case 1:
				fingerDrumConstraintSet.applyTo(rootView);
				playModeBtns[0].setVisibility(View.GONE);
				playModeBtns[3].setVisibility(View.VISIBLE);
				break;
			case 2:
				sequenceConstraintSet.applyTo(rootView);
				playModeBtns[0].setVisibility(View.VISIBLE);
				playModeBtns[3].setVisibility(View.GONE);
				break;
		}
		// The callback runs padIndexChanged, which loads the pad now selected in this grid.
		PackController.instance.observePadIndexForGrid(getViewLifecycleOwner(), currentGridTypeObserved, this::padIndexChanged);
	}

	/**
	 * Detaches from the previous pad and its engine player, then attaches to the pad at this index
	 * in the observed grid.
	 */
	private void padIndexChanged(int padIndex) {
		if (currentPadController != null) {
			currentPadController.unRegisterPadListener(this);
			RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), this);
		}
		// The grid is looked up from currentGridTypeObserved, so it must already be set by
		// gridTypeChanged.
		PadController padController = PackController.instance.getGridControllerForGridType(currentGridTypeObserved).getPadControllerAt(padIndex);

		currentPadController = padController;
		// With no pad at this index, the field stays null and all input handlers do nothing.
		if (currentPadController == null) {
			return;
		}
		currentPadController.registerPadListener(this, true);
		// Sample update events are registered only for grid type 2. They reach onSampleUpdated,
		// which refreshes the note displays.
		if (currentPadController.getGridType() == 2) {
			RLEngine.instance.players.registerListener(currentPadController.getPlayerIndex(), RLPlayer.ListenableParam._SMP_UPDATED,
					"onSampleUpdated", this);
		}
	}
}
