/*
 * Turns drags on an envelope editor and plus, minus and reset clicks into new values for the
 * selected sample parameter (attack, decay, sustain, release, start, end, cut start, cut end), and
 * formats those parameters as labelled times. Every interaction is first gated on the
 * advanced-edit purchase through the billing controller. The controller never stores a value it
 * computes: applyParamDelta adds a delta to the values cached by setADSRInfo, clamps the result
 * and hands it to the listener. The caller must supply pixel scales, the snap interval and the
 * grid type before drags behave as intended.
 */
package com.evlevan.remixlive.controllers;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.utils.InAppUtils;

import java.text.DecimalFormat;

public final class ADSRController implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Receives every computed value; the cached values here change only when setADSRInfo is called
	 * again.
	 */
	public interface ADSRCurrentParamChangeListener {
		void onADSRParamValueChange(ADSRType paramType, float newValue);
		void onADSRParameterSelected(ADSRType paramType);
		void onResetADSR();
	}

	public enum ADSRType {
		ATTACK,
		DECAY,
		SUSTAIN,
		RELEASE,
		START,
		END,
		CUT_START,
		CUT_END
	}

	/**
	 * Point of ACTION_DOWN; for END with grid type 0 it moves to the current point at each applied
	 * snap, so it then marks the last snap position.
	 */
	private Point originalPoint;
	/**
	 * Point of the previous touch event; each move's delta is measured from it.
	 */
	private Point lastPoint;

	private ADSRCurrentParamChangeListener listener;
	/**
	 * Pixels of horizontal drag equal to a full change of 1.0; e.g. 400 px with a 40 px drag gives
	 * a delta of 0.1.
	 */
	private float nbHorizontalPxToMaxParam;
	/**
	 * Same scale for vertical drags, used only for SUSTAIN.
	 */
	private float nbVerticalPxToMaxParam;
	/**
	 * Horizontal pixel distance from originalPoint that a drag must exceed before END changes
	 * while currentGridType is 0.
	 */
	private float intervalSnapEnd;
	private float maxStepEnd;

	private ADSRType currentParamType = ADSRType.ATTACK;

	/**
	 * Values from the last setADSRInfo call; applyParamDelta adds deltas to these.
	 */
	private float currentAttack, currentDecay, currentSustain, currentRelease, currentStart, currentEnd, currentCutStart, currentCutEnd;
	/**
	 * At 0, END drags move only in snapped steps; any other value lets END follow the drag.
	 */
	private int currentGridType = 0;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean isUserInteracting = false;

    private Activity activity;

    public ADSRController(float nbHorizontalPxToMaxParam, float nbVerticalPxToMaxParam, Activity activity) {
        this.nbHorizontalPxToMaxParam = nbHorizontalPxToMaxParam;
        this.nbVerticalPxToMaxParam = nbVerticalPxToMaxParam;
        this.activity = activity;
    }

	/**
	 * Returns early for the same type so the listener hears only real changes of selection.
	 */
	public void setCurrentParamType(ADSRType currentParamType) {
		if (this.currentParamType == currentParamType) {
			return;
		}
		this.currentParamType = currentParamType;

		if (listener != null) {
			this.listener.onADSRParameterSelected(currentParamType);
		}
	}

	/**
	 * Maps one-to-one by name; every constant has a case, so the trailing return only satisfies
	 * the compiler, and a null argument throws NullPointerException at the switch.
	 */
	public static RLPlayer.SettableFloatParameter convertADSRTypeToEngineParam(ADSRType adsrType) {
		switch (adsrType) {
		case ATTACK:
			return RLPlayer.SettableFloatParameter.ATTACK;
		case DECAY:
			return RLPlayer.SettableFloatParameter.DECAY;
		case SUSTAIN:
			return RLPlayer.SettableFloatParameter.SUSTAIN;
		case RELEASE:
			return RLPlayer.SettableFloatParameter.RELEASE;
		case START:
			return RLPlayer.SettableFloatParameter.START;
		case END:
			return RLPlayer.SettableFloatParameter.END;
		case CUT_START:
			return RLPlayer.SettableFloatParameter.CUT_START;
		case CUT_END:
			return RLPlayer.SettableFloatParameter.CUT_END;
		}

		return RLPlayer.SettableFloatParameter.ATTACK;
	}

    @Override
    public void onClick(View v) {
        // Without the advanced-edit purchase a click opens the purchase popup and changes nothing.
        if (!RemixliveBillingController.getInstance().isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT)) {
            InAppUtils.displayPopupPurchaseForProductId(activity, BillingConstants.SKU_ADVANCED_EDIT);
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.minus_btn) {
            // Buttons step the selected parameter by 0.01, one percent of the normalized 0–1
            // range, with the same clamping as a drag.
            applyParamDelta(currentParamType,-0.01f);
        } else if (viewId == R.id.plus_btn) {
            applyParamDelta(currentParamType,0.01f);
        } else if (viewId == R.id.reset_btn) {
            if (listener != null) {
                this.listener.onResetADSR();
            }
        } else {
            // Any other view only re-announces the current selection.
            if (listener != null) {
                this.listener.onADSRParameterSelected(currentParamType);
            }
        }
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {

        AbstractBillingController controller = RemixliveBillingController.getInstance();

        switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                // Unauthorized touch-downs open the purchase popup; the moves and lift that follow
                // return at the check below without one.
                if (!controller.isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT)) {
                    InAppUtils.displayPopupPurchaseForProductId(activity, BillingConstants.SKU_ADVANCED_EDIT);
                    return true;
                }

                isUserInteracting = true;
				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// pixel.
				originalPoint = new Point((int) (event.getX() + 0.5f), (int) (event.getY() + 0.5f));
				lastPoint = originalPoint;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
                if (!controller.isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT)) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isUserInteracting = false;
                }

                if (!controller.isInappAuthorized(BillingConstants.SKU_ADVANCED_EDIT)) {
                    return true;
                }
				// Moves that arrive before any ACTION_DOWN have no reference point and are
				// ignored.
				if (lastPoint == null || originalPoint == null) {
					return true;
				}
				// lastPoint is not updated on these early returns, so once it holds a negative
				// coordinate the rest of the gesture is ignored until the next ACTION_DOWN.
				if (currentParamType == ADSRType.SUSTAIN && lastPoint.y < 0) {
					return true;
				}
				if (lastPoint.x < 0) {
					return true;
				}

				float delta;
				// Sustain follows vertical movement, with upward movement (smaller y) raising it;
				// every other parameter follows horizontal movement, with rightward movement
				// raising it. The delta is taken before lastPoint moves on.
				if (currentParamType == ADSRType.SUSTAIN) {
					delta = (lastPoint.y - event.getY()) / nbVerticalPxToMaxParam;
				} else {
					delta = (event.getX() - lastPoint.x) / nbHorizontalPxToMaxParam;
				}
				lastPoint = new Point((int) (event.getX() + 0.5f), (int)(event.getY() + 0.5f));

				if (currentParamType == ADSRType.RELEASE) {
					// Release is negated, so a drag to the right lowers the stored release value.
					applyParamDelta(currentParamType, -delta);
				} else if (currentParamType == ADSRType.END && currentGridType == 0) {

					// With intervalSnapEnd 20 and 8 px moves, the moves reaching 8 and 16 px
					// change nothing; the one reaching 24 px applies only that step's 8 px delta
					// and resets originalPoint, so the next snap needs another drag of more than
					// 20 px.
					int delatOnX = (lastPoint.x - originalPoint.x);

					// Snap the end point only once the drag exceeds the snap interval
					if (Math.abs(delatOnX) > intervalSnapEnd) {
						originalPoint = lastPoint;
						applyParamDelta(currentParamType, delta);
					}
				} else if(currentParamType == ADSRType.CUT_START || currentParamType == ADSRType.CUT_END) {
					applyParamDelta(currentParamType, delta);
				} else {
					applyParamDelta(currentParamType, delta);
				}

				break;
		}

		// The event is always consumed, including ACTION_DOWN, so the view keeps receiving the
		// rest of the gesture.
		return true;
	}

	public void setADSRCurrentParamChangeListener(ADSRCurrentParamChangeListener listener) {
		this.listener = listener;
	}

	public ADSRType getCurrentParamType() {
		return currentParamType;
	}

	/**
	 * Adds delta to the cached value, not to the last value sent, so several calls between
	 * setADSRInfo updates do not add up. Sustain is clamped to 0–1, start and cut start to at
	 * least 0, end and cut end to at most 1; attack, decay and release pass through unclamped,
	 * e.g. sustain 0.95 plus 0.1 gives 1.0.
	 */
	private void applyParamDelta(ADSRType paramType,float delta) {
		float newValue = 0f;

		switch (paramType) {
		case ATTACK:
			newValue = currentAttack + delta;
			break;
		case DECAY:
			newValue = currentDecay + delta;
			break;
		case SUSTAIN:
			newValue = currentSustain + delta;
			if (newValue > 1.f) {
				newValue = 1.f;
			} else if (newValue < 0.f) {
				newValue = 0.f;
			}
			break;
		case RELEASE:
			newValue = currentRelease + delta;
			break;
		case START:
			newValue = currentStart + delta;
			if (newValue < 0.f) {
				newValue = 0.f;
			}
			break;
		case END:
			newValue = currentEnd + delta;
			if (newValue > 1.f) {
				newValue = 1.f;
			}
			break;
		case CUT_START:
			newValue = currentCutStart + delta;
			if (newValue < 0.f) {
				newValue = 0.0f;
			}
			break;
		case CUT_END:
			newValue = currentCutEnd + delta;
			if (newValue > 1.f) {
				newValue = 1.f;
			}
			break;
		}

		if (listener != null) {
			listener.onADSRParamValueChange(paramType, newValue);
		}
	}

	/**
	 * Each case takes a fraction of the player's duration in ms, reported by the engine, and
	 * rounds it with +0.5; sustain is the exception and is shown as a plain formatted level.
	 */
	public String convertNormalizedADSRParamToTimeString(ADSRType paramType, int playerIndex, boolean attackEnabled, PadWrapperInfo padInfo, DecimalFormat formatter) {
		long duration = RLEngine.instance.players.getDurationInMs(playerIndex);
		float normalizedValue = 0;
		int resourceString = R.string.end_value;

		switch (paramType) {
			case ATTACK:
				// The attack fraction is measured from the start point.
				normalizedValue = (padInfo.attack - padInfo.start);
				duration = (long) (normalizedValue * duration + 0.5f);
				resourceString = R.string.attack_value;
				break;
			case DECAY:
				normalizedValue = (padInfo.cutEnd - padInfo.cutStart);
				// Decay is a share of the cut region, e.g. decay 0.5 with cutStart 0.2 and cutEnd
				// 0.6 on a 10000 ms sample gives 0.5 × 0.4 × 10000 = 2000 ms.
				duration = (long) (padInfo.decay * normalizedValue * duration + 0.5f);
				resourceString = R.string.decay_value;
				break;
			case SUSTAIN:
				return activity.getString(R.string.sustain_value, formatter.format(padInfo.sustain));
			case RELEASE:
				resourceString = R.string.release_value;
				// Release spans from (1 - release) up to the end point.
				normalizedValue = (padInfo.end - (1.f - padInfo.release));
				duration = (long) (normalizedValue * duration + 0.5f);
				break;
			case START:
				resourceString = attackEnabled ? R.string.start_value : R.string.pos_value;
				normalizedValue = padInfo.start;
				duration = (long) (normalizedValue * duration + 0.5f);
				break;
			case END:
				// With attack enabled END shows the tail after the end point; otherwise it shows
				// the length from start to end.
				if (attackEnabled) { // already initialized with R.string.end_value
					normalizedValue = 1.f - padInfo.end;
					duration = (long) (normalizedValue * duration + 0.5f);
				}
				else {
					resourceString = R.string.length_value;
					normalizedValue = padInfo.end - padInfo.start;
					duration = (long) (normalizedValue * duration + 0.5f);
				}
				break;
			case CUT_START:
				resourceString = R.string.start_value;
				normalizedValue = padInfo.cutStart;
				duration = (long) (normalizedValue * duration + 0.5f);
				break;
			case CUT_END:
				// CUT_END keeps the default end_value label and shows the tail after cutEnd.
				normalizedValue = 1.f - padInfo.cutEnd;
				duration = (long) (normalizedValue * duration + 0.5f);
				break;
			default:
				return "";
		}


		String value;
		// Only durations strictly above 1000 ms switch to seconds; e.g. 4000 ms with start 0.25
		// gives exactly 1000 and is shown in ms.
		if (duration > 1000) {
			value = activity.getString(R.string.value_sec, formatter.format(duration / 1000.f));
		}
		else {
			value = activity.getString(R.string.value_ms,String.valueOf(duration));
		}
		return activity.getString(resourceString, value);
	}

	/**
	 * Refreshes the values applyParamDelta works from; call it after each applied change so that
	 * drags build on the latest values.
	 */
	public void setADSRInfo(PadWrapperInfo padInfo) {

        currentAttack = padInfo.attack;
        currentDecay = padInfo.decay;
        currentSustain = padInfo.sustain;
        currentRelease = padInfo.release;
        currentStart = padInfo.start;
        currentEnd = padInfo.end;
        currentCutStart = padInfo.cutStart;
        currentCutEnd = padInfo.cutEnd;
	}

	public void setGridType(int gridType) {
		currentGridType = gridType;
	}

    /**
     * A zero scale makes the drag delta infinite, or NaN when the pointer has not moved.
     */
    public void setIntervals(float nbHorizontalPxToMaxParam, float nbVerticalPxToMaxParam) {
        this.nbHorizontalPxToMaxParam = nbHorizontalPxToMaxParam;
        this.nbVerticalPxToMaxParam = nbVerticalPxToMaxParam;
    }

	/**
	 * In pixels, compared with the absolute x distance from originalPoint.
	 */
	public void setIntervalSnapEnd(float valueIntervalSnapEnd) {
		intervalSnapEnd = valueIntervalSnapEnd;
	}
}
