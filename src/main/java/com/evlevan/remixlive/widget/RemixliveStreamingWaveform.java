/*
 * A scrollable, zoomable view that draws the audio waveform of one engine player as a ring of 32
 * bitmap tiles, each covering one fixed time span at a base resolution. Scrolls, flings, pinches,
 * taps and focus requests all end in updateWaveformPosition. That method clamps the left-edge
 * time, finds the ring slot holding it, and schedules AsyncImageBuilder tasks for 23 slots ahead
 * and 8 behind on one shared background thread. Finished bitmaps return through onBuilderImageDone
 * as WaveFormDrawables, and onDraw stretches each one from its base resolution to the current
 * zoom. Size changes are debounced for 100 ms; they reset the tile geometry and rebuild every
 * tile.
 */
package com.evlevan.remixlive.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.content.res.ResourcesCompat;

import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.utils.Utils;
import com.evlevan.remixlive.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemixliveStreamingWaveform extends View {
    final GestureDetector gestureDetector;
    final ScaleGestureDetector scaleGestureDetector;
    /**
     * Static, so every instance of the view queues its tile renders on the same single thread, and
     * they run one at a time in submission order.
     */
    static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each builder copies this paint, so a color set later only reaches tiles built afterwards.
     * The style and color changes a builder makes while drawing stay in its own copy.
     */
    protected final Paint peakPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint seekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both stay 0 until onSizeChanged runs; setFocusOn and internalRefreshWaveformImages check for
     * that before using them.
     */
    private int mHeight = 0, mWidth = 0;
    /**
     * -1 means no player: updateWaveformPosition returns at once and recreateTileIfNeeded
     * schedules nothing.
     */
    private int playerIdx = -1;
    /**
     * Time at the left edge of the view (x = 0); onDraw and every tile offset are measured from
     * it.
     */
    protected float currentPositionMs = 0;
    /**
     * Values of 0 or below hide the seek line, because onDraw draws it only when this is above 0.
     */
    protected float seekPositionInMs = -1;
    /**
     * Base resolution that tile bitmaps are rendered at, in ms per peak with one peak per dp.
     * setCurrentZoomScale changes it only by doubling, halving or clamping, and each change
     * re-renders the tiles.
     */
    protected float nonScaledPeakResolutionInMs = 1;
    /**
     * Set by the size pass to 50 divided by the snapped width of 16 tiles in pixels, so it depends
     * on screen size and density.
     */
    float defaultPeakResolutionInMs = 1;
    float minPeakResolutionInMs = 1;
    /**
     * Zoom factor: scaledPeakResolutionInMs = defaultPeakResolutionInMs / currentZoomScale, so a
     * larger value shows fewer ms per dp.
     */
    protected float currentZoomScale = 1;
    /**
     * Drawing resolution in ms per dp; it converts pixels to time in onDraw, gestures and
     * clamping. The initializer evaluates to 1/1 until the first size pass.
     */
    public float scaledPeakResolutionInMs = nonScaledPeakResolutionInMs / currentZoomScale;
    /**
     * Window length requested by setFocusOn before layout; the size pass turns it into a zoom once
     * and then resets it to -1.
     */
    protected float suggestedWindowWidthInMs = -1;
    public float densityDP;
    /**
     * When true, horizontal drags change zoom instead of position, flings are ignored, the
     * end-of-song clamp and the maximum resolution are skipped, and pinches zoom around the left
     * edge.
     */
    boolean adjustGridMode = false;
    OverScroller scroller;
    /**
     * Ring slot whose tile contains currentPositionMs. -1 means the ring is empty and the next
     * update bootstraps from slot 0.
     */
    protected int firstVisibleTileIndex = -1;
    /**
     * Slot i+1 (mod 32) is meant to hold the time span right after slot i. A slot holds a finished
     * drawable, a pending builder, or both while recreateTileIfNeeded replaces an image.
     */
    WaveFormDrawable[] waveformTiles = new WaveFormDrawable[32];
    AsyncImageBuilder[] asyncTilesBuilder = new AsyncImageBuilder[32];
    boolean[] imageProcessedFinished = new boolean[32];
    private static final int TILES_OFFSCREEN = 16;
    /**
     * The view width is split into this many tiles in the size pass.
     */
    private static final int TILES_PER_SCREEN = 16;

    private static final int NO_TILES = -1;
    /**
     * The & 0x1F masks used for ring wraparound assume exactly 32 slots; both must change
     * together.
     */
    private static final int NUM_TILES = 32;
    /**
     * Tile width rounded to a whole number of dp by the size pass.
     */
    private int tileWidthInPx;
    public OnWaveformChangeListener onWaveformChangeListener;
    /**
     * Stays 0 until setSongDurationMs is called; it bounds scrolling, flings and tile creation.
     */
    private float totalSongDurationMs = 0;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls the OverScroller at about 60 Hz (1000 / 60 = 16 ms with integer division). Each tick
     * turns the scroller's pixel x into a left-edge time and reposts itself until the fling ends.
     * ACTION_DOWN stops it by clearing mainHandler.
     */
    final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // Pixels at the current zoom back to ms, for example x = 1000, scaled 0.05,
                // density 2.5 gives 1000 * 0.05 / 2.5 = 20 ms.
                float jumpPositionInMs = scroller.getCurrX() * scaledPeakResolutionInMs / densityDP;
                updateWaves(jumpPositionInMs);
                mainHandler.postDelayed(flingRunnable, 1000 / 60);
            }
        }
    };
    /**
     * Kept apart from mainHandler: ACTION_DOWN clears every mainHandler callback, and that leaves
     * a pending size pass here untouched.
     */
    private Handler sizeChangedHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a debounced size pass is pending; setFocusOn stores its request instead of
     * applying it against outdated geometry.
     */
    private boolean willRunSizeChangedPass = false;

    public RemixliveStreamingWaveform(Context context) {
        this(context, null);
    }

    public RemixliveStreamingWaveform(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemixliveStreamingWaveform(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        densityDP = context.getResources().getDisplayMetrics().density;
        peakPainter.setStyle(Paint.Style.FILL);
        scroller = new OverScroller(context);
        // With long press disabled, holding still and then dragging still produces onScroll
        // events.
        gestureDetector = new GestureDetector(context, new ScrollPeakViewGestureListener());
        gestureDetector.setIsLongpressEnabled(false);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScalePeakViewGestureListener());

        seekPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        // Seek line width is 2 dp converted to pixels.
        seekPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
    }

    /**
     * Affects only builders created after the call; tiles already drawn keep their color until
     * they are rebuilt.
     */
    public void setPeakColor(int color) {
        if (peakPainter.getColor() != color) {
            peakPainter.setColor(color);
        }
    }


    /**
     * Empties every slot and cancels pending builders without interrupting them. A cancelled
     * AsyncTask gets onCancelled instead of onPostExecute, so it never writes into a slot after
     * this.
     */
    protected void clearWaveformImagesAndAsyncTasks() {
        firstVisibleTileIndex = -1;
        for (int i = 0; i < NUM_TILES; i++) {
            waveformTiles[i] = null;
            if (asyncTilesBuilder[i] != null) {
                asyncTilesBuilder[i].cancel(false);
                asyncTilesBuilder[i] = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;

        if (mHeight > 0 && mWidth > 0) {
            // Debounce: each resize drops the pending pass and schedules a new one 100 ms later,
            // so a burst of size changes runs only the last one.
            sizeChangedHandler.removeCallbacksAndMessages(null);
            willRunSizeChangedPass = true;
            sizeChangedHandler.postDelayed(() -> {
                willRunSizeChangedPass = false;
                // ceil makes 16 tiles cover the whole width, for example 1080 px gives ceil(67.5)
                // = 68 px.
                tileWidthInPx = (int) Math.ceil((float) mWidth / TILES_PER_SCREEN);

                if (tileWidthInPx > 0) {
                    clearWaveformImagesAndAsyncTasks();
                    // The tile width is snapped to whole dp and converted back to pixels, rounding
                    // to nearest. With 68 px at density 2.625 this gives (int) 25.9 = 25 dp, then
                    // (int) (65.625 + 0.5) = 66 px.
                    int wholeTileWidth = (int) (tileWidthInPx / densityDP);
                    tileWidthInPx = (int) (wholeTileWidth * densityDP + 0.5f);
                    float msEquivPerTile = 50;
                    // Continuing the example: 50 / (66 * 16) = 0.0473 ms per dp, and the minimum
                    // is half of that, 0.0237.
                    defaultPeakResolutionInMs = msEquivPerTile / (tileWidthInPx * TILES_PER_SCREEN);
                    minPeakResolutionInMs = defaultPeakResolutionInMs / 2.f;

                    // A pending setFocusOn window becomes a zoom: resolution = window * density /
                    // width and zoom = default / resolution. For 40 ms, density 2.625 and width
                    // 1080 this is 0.0972, so the zoom is 0.0473 / 0.0972 = 0.49.
                    if (suggestedWindowWidthInMs > 0) {
                        float shorterWindowInMs = suggestedWindowWidthInMs;
                        float resolution = shorterWindowInMs * densityDP / mWidth;
                        suggestedWindowWidthInMs = -1;
                        setCurrentZoomScale(defaultPeakResolutionInMs / resolution);
                    } else {
                        // Reapplying the current zoom recomputes the resolutions for the new
                        // geometry. Because the clear above set firstVisibleTileIndex to -1, the
                        // updateWaves inside it rebuilds the ring from scratch.
                        setCurrentZoomScale(currentZoomScale);
                    }
                }
            }, 100);
        }
    }

    public void updateWaves(float newPeakPositionInMs) {
        updateWaveformPosition(newPeakPositionInMs);
    }


    public float getCurrentTimeMs() {
        return currentPositionMs;
    }


    /**
     * Only clears the ring; new tiles for this player are scheduled on the next position update.
     */
    public void setPlayerIdx(int playerIdx) {
        this.playerIdx = playerIdx;
        firstVisibleTileIndex = -1;
        clearWaveformImagesAndAsyncTasks();
    }

    public int getPlayerIdx() {
        return playerIdx;
    }

    /**
     * Moves the left edge to the given time and brings the ring in line with it. A time outside
     * every loaded tile triggers a bootstrap or a block rebuild; otherwise the slots ahead and
     * behind are checked and refilled, and their pixel offsets are updated. Must run after a size
     * pass has set tileWidthInPx, otherwise the tile span is 0.
     */
    private void updateWaveformPosition(float time) {
        if (playerIdx < 0) {
            return;
        }
        // Visible window in ms: 1080 px * 0.0473 / 2.625 is about 19.5 ms at zoom 1.
        float visibleTimeMs = mWidth * scaledPeakResolutionInMs / densityDP;

        // Outside adjust-grid mode the window may not run past the song end. For example, duration
        // 100 ms, window 20 ms and time 90 ms becomes 80 ms, and a song shorter than the window
        // pins to 0. Negative times are raised to 0 in either mode.
        if (!adjustGridMode && time + visibleTimeMs > totalSongDurationMs) {
            time = Math.max(0, totalSongDurationMs - visibleTimeMs);
        } else if (time < 0) {
            time = 0;
        }

        // The listener receives the clamped time before any tile work, including on the
        // early-return paths below.
        if (onWaveformChangeListener != null) {
            onWaveformChangeListener.onPositionMsChanged(time);
        }

        float lastPositionMs = currentPositionMs;
        // Scrolling direction picks which way the slot distance is counted when the first slot
        // moves.
        boolean movingForward = time >= lastPositionMs;
        currentPositionMs = time;

        // Use the first visible image to figure out where to start
        TilesTimePositionInfo startingTileTimeInfo = new TilesTimePositionInfo();
        // Fast path: if the current first slot's pending builder or drawable still covers the
        // time, it is kept without scanning the ring.
        if (firstVisibleTileIndex >= 0 && asyncTilesBuilder[firstVisibleTileIndex] != null
                && asyncTilesBuilder[firstVisibleTileIndex].hasTime(currentPositionMs)) {
            startingTileTimeInfo.tileIndexContainingTime = firstVisibleTileIndex;
        } else if (firstVisibleTileIndex >= 0 && waveformTiles[firstVisibleTileIndex] != null
                && waveformTiles[firstVisibleTileIndex].hasTime(time)) {
            startingTileTimeInfo.tileIndexContainingTime = firstVisibleTileIndex;
        } else {
            startingTileTimeInfo = getTilesTimeInfoAtTime(currentPositionMs);
        }

        // One tile's span at the base resolution, for example 66 px * 0.0473 / 2.625 = 1.19 ms.
        // Tiles start at whole multiples of this from 0.
        float timePerTileInMs = tileWidthInPx * nonScaledPeakResolutionInMs / densityDP;
        // Rounds down to the start of the tile holding the left edge: 5.0 ms with 1.19 ms tiles
        // gives (int) 4.2 = 4, so the tile runs from 4.76 to 5.95 ms.
        float currentTileIndexStartTimeMs = ((int) (currentPositionMs / timePerTileInMs)) * timePerTileInMs;
        float currentTileIndexMaxTimeMs = currentTileIndexStartTimeMs + timePerTileInMs;
        boolean tilesWereCreatedFromStartingTile = false;

        // No slot covers the time: the ring is empty, the time is past the loaded range, or it is
        // before it.
        if (startingTileTimeInfo.tileIndexContainingTime == -1) {
            // Nothing loaded or pending means min is still Float.MAX_VALUE or max is still 0. With
            // a first slot already set this is treated as inconsistent and the update is abandoned
            // after a warning.
            if (startingTileTimeInfo.maxPositionMs <= 0f || startingTileTimeInfo.minPositionMs >= Float.MAX_VALUE) {
                if (firstVisibleTileIndex != -1) {
                    Log.w("StreamingPeakView", "Error : searching for " + currentPositionMs + " ms and nothing was found whereas the last visible index was : " + firstVisibleTileIndex + " last time : " + lastPositionMs);
                    return;
                } else {
                    // Bootstrap: the tile holding the left edge goes in slot 0, and the flag makes
                    // the fill loops below rebuild every neighbour rather than trust old slots.
                    startingTileTimeInfo.tileIndexContainingTime = 0;
                    firstVisibleTileIndex = startingTileTimeInfo.tileIndexContainingTime;
                    waveformTiles[firstVisibleTileIndex] = null;
                    if (asyncTilesBuilder[firstVisibleTileIndex] != null) {
                        asyncTilesBuilder[firstVisibleTileIndex].cancel(false);
                        asyncTilesBuilder[firstVisibleTileIndex] = null;
                    }
                    asyncTilesBuilder[firstVisibleTileIndex] = buildAsyncImageTask(startingTileTimeInfo.tileIndexContainingTime, currentTileIndexStartTimeMs, currentTileIndexMaxTimeMs);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + firstVisibleTileIndex, "Executing async...");
                    asyncTilesBuilder[firstVisibleTileIndex].executeOnExecutor(sSingleThreadExecutor);

                    tilesWereCreatedFromStartingTile = true;
                }
            } else if (currentPositionMs > startingTileTimeInfo.maxPositionMs) {
                int lastTileIndex = getTileIndexAtTime(startingTileTimeInfo.maxPositionMs - 1) + 1;
                int tileSkipCount = (int) ((currentPositionMs - startingTileTimeInfo.maxPositionMs) / timePerTileInMs);
                // Example: loaded up to 30 ms, new time 35 ms, 1.19 ms tiles: skip = (int) 4.2 =
                // 4, so 4 + 16 + 8 = 28 slots are rebuilt and the other 4 only get new pixel
                // offsets.
                if (tileSkipCount > 8) {
                    lastTileIndex = 0;
                    tileSkipCount = 8;
                }
                float tileCreationStartTime = currentTileIndexStartTimeMs - timePerTileInMs * (tileSkipCount);
                float tileCreationEndTime = tileCreationStartTime + timePerTileInMs;

                // Index to use as the base when applying the new position
                int baseVisibleTileOffset = tileSkipCount + TILES_PER_SCREEN;
                int startSetPositionTileIndex = baseVisibleTileOffset + 8;
                // Slots outside the rebuilt block keep their images and only get their offset from
                // the new left edge.
                for (int newTilesSetOffset = 0, remaining = NUM_TILES - startSetPositionTileIndex; newTilesSetOffset < remaining; newTilesSetOffset++) {
                    // The mask wraps any sum into 0..31, for example 30 + 5 = 35 gives slot 3.
                    int setPositionTileIndex = ((lastTileIndex + startSetPositionTileIndex + newTilesSetOffset) & 0x1F);
                    WaveFormDrawable wave = waveformTiles[setPositionTileIndex];
                    if (wave != null) {
                        // Offset of the left edge inside the tile, in pixels at the base
                        // resolution; it is negative for tiles starting right of the edge. Adding
                        // signum * 0.5 before truncating rounds halves away from zero, so -3.6
                        // becomes -4 and -3.4 becomes -3.
                        float positionOfTimeInPx = ((currentPositionMs - wave.getStartTime()) * densityDP / nonScaledPeakResolutionInMs);
                        // Round to 1 unit (to nearest)
                        wave.setCurrentPositionInPx((int) (positionOfTimeInPx + Math.signum(positionOfTimeInPx) * 0.5f));
                    }
                }

                for (int tileOffset = 0; tileOffset < startSetPositionTileIndex; tileOffset++) {
                    int tileIndex = ((lastTileIndex + tileOffset) & 0x1F);
                    waveformTiles[tileIndex] = null;
                    if (asyncTilesBuilder[tileIndex] != null) {
                        asyncTilesBuilder[tileIndex].cancel(false);
                        asyncTilesBuilder[tileIndex] = null;
                    }
                    // Creation stops at the song end; the slot was already emptied above.
                    if (tileCreationStartTime >= totalSongDurationMs)
                        break;
                    asyncTilesBuilder[tileIndex] = buildAsyncImageTask(tileIndex, tileCreationStartTime, tileCreationEndTime);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + tileIndex, "Executing async...");
                    asyncTilesBuilder[tileIndex].executeOnExecutor(sSingleThreadExecutor);
                    tileCreationStartTime = tileCreationEndTime;
                    tileCreationEndTime += timePerTileInMs;
                }
            } else {
                // Jump backward before the loaded range. A block of 9 + skip tiles, starting 8
                // spans before the current tile, goes into the slots just before the slot holding
                // the earliest loaded time.
                int firstTileIndex = getTileIndexAtTime(startingTileTimeInfo.minPositionMs);

                float tileCreationStartTime = currentTileIndexStartTimeMs - timePerTileInMs * 8;
                float tileCreationEndTime = tileCreationStartTime + timePerTileInMs;
                // Example: current tile 10 ms, earliest loaded 14 ms, 1 ms tiles: skip 4, so 13
                // tiles from 2 ms fill the 13 slots before the slot of 14 ms, and the other 19
                // slots only get offsets.
                int tileSkipCount = (int) ((startingTileTimeInfo.minPositionMs - currentPositionMs) / timePerTileInMs);

                // A negative skip or more than 23 skipped spans restarts the block at slot 0 with
                // 32 tiles.
                if (tileSkipCount > 23 || tileSkipCount < 0) {
                    firstTileIndex = 0;
                    tileSkipCount = 23;
                }

                // Index to use as the base when applying the new position
                int baseVisibleTileOffset = (8 + 1 + tileSkipCount);
                int startSetPositionTileIndex = NUM_TILES - baseVisibleTileOffset;
                for (int newTilesSetOffset = 0; newTilesSetOffset < startSetPositionTileIndex; newTilesSetOffset++) {
                    int setPositionTileIndex = (firstTileIndex + newTilesSetOffset) & 0x1F;
                    WaveFormDrawable wave = waveformTiles[setPositionTileIndex];
                    if (wave != null) {
                        float positionOfTimeInPx = ((currentPositionMs - wave.getStartTime()) * densityDP / nonScaledPeakResolutionInMs);
                        // Round to 1 unit (to nearest)
                        wave.setCurrentPositionInPx((int) (positionOfTimeInPx + Math.signum(positionOfTimeInPx) * 0.5f));
                    }
                }

                // Masking also wraps negative indices in two's complement, for example (2 - 12) &
                // 0x1F = 22.
                firstTileIndex = (firstTileIndex - baseVisibleTileOffset) & 0x1F;
                for (int tileOffset = 0; tileOffset < baseVisibleTileOffset; tileOffset++) {
                    int tileIndex = (firstTileIndex + tileOffset) & 0x1F;
                    waveformTiles[tileIndex] = null;
                    if (asyncTilesBuilder[tileIndex] != null) {
                        asyncTilesBuilder[tileIndex].cancel(false);
                        asyncTilesBuilder[tileIndex] = null;
                    }
                    if (tileCreationStartTime >= totalSongDurationMs)
                        break;
                    asyncTilesBuilder[tileIndex] = buildAsyncImageTask(tileIndex, tileCreationStartTime, tileCreationEndTime);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + tileIndex, "Executing async...");
                    asyncTilesBuilder[tileIndex].executeOnExecutor(sSingleThreadExecutor);
                    tileCreationStartTime = tileCreationEndTime;
                    tileCreationEndTime += timePerTileInMs;
                }
            }
            // The jump branches only schedule tiles and redraw. firstVisibleTileIndex is left as
            // it was, so the next call finds the new slot by scanning. Only the bootstrap falls
            // through to the fill loops.
            if (!tilesWereCreatedFromStartingTile) {
                invalidate();
                return;
            }
        }
        // The first tile in the set of tiles
        if (!tilesWereCreatedFromStartingTile) {
            // When the first slot changes, delta slots starting 23 past the new first slot
            // (wrapping) are emptied. Moving forward from slot 5 to 8 clears slots 31, 0 and 1.
            if (firstVisibleTileIndex != startingTileTimeInfo.tileIndexContainingTime) {
                int lastFirstVisible = firstVisibleTileIndex;
                firstVisibleTileIndex = startingTileTimeInfo.tileIndexContainingTime;

                int deltaTilesFromPreviousLocation;
                if (movingForward) {
                    // The distance is counted mod 32 in the direction of travel: backward from 8
                    // to 5 gives 3, while a forward move whose slot index went down wraps to a
                    // large count such as 29.
                    deltaTilesFromPreviousLocation = (startingTileTimeInfo.tileIndexContainingTime - lastFirstVisible) & 0x1F;
                } else {
                    deltaTilesFromPreviousLocation = (lastFirstVisible - startingTileTimeInfo.tileIndexContainingTime) & 0x1F;
                }

                // The loops below refill whatever these emptied slots should now hold.
                for (int i = 0; i < deltaTilesFromPreviousLocation; i++) {
                    int visibleTile = ((firstVisibleTileIndex + 23 + i) & 0x1F);
                    waveformTiles[visibleTile] = null;
                    if (asyncTilesBuilder[visibleTile] != null) {
                        asyncTilesBuilder[visibleTile].cancel(false);
                        asyncTilesBuilder[visibleTile] = null;
                    }
                }
            }

            // A loaded first tile only needs its offset moved. Otherwise a builder for the current
            // tile span is kept if it already covers that span, or is created.
            WaveFormDrawable firstWaveform = waveformTiles[firstVisibleTileIndex];
            if (firstWaveform != null) {
                float positionOfTimeInPx = ((currentPositionMs - firstWaveform.getStartTime()) * densityDP / nonScaledPeakResolutionInMs);

                // Round to 1 unit (to nearest)
                int roundedPixelPosition = (int) (positionOfTimeInPx + 0.5f);
                // The time lies inside this tile, so the offset is not negative and plain +0.5
                // rounding is enough.
                firstWaveform.setCurrentPositionInPx(roundedPixelPosition);
            } else {
                AsyncImageBuilder firstAsyncImageBuilder = asyncTilesBuilder[firstVisibleTileIndex];
                if (firstAsyncImageBuilder != null && !firstAsyncImageBuilder.hasTime(currentTileIndexStartTimeMs)) {
                    firstAsyncImageBuilder.cancel(false);
                    firstAsyncImageBuilder = null;
                }
                if (firstAsyncImageBuilder == null) {
                    asyncTilesBuilder[firstVisibleTileIndex] = buildAsyncImageTask(firstVisibleTileIndex, currentTileIndexStartTimeMs, currentTileIndexMaxTimeMs);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + firstVisibleTileIndex, "Executing async...");
                    asyncTilesBuilder[firstVisibleTileIndex].executeOnExecutor(sSingleThreadExecutor);
                }
            }
        }

        // Forward fill: each of the 23 following slots should hold the next consecutive span.
        // Spans starting at or after the song end are emptied. A drawable or builder for another
        // time is replaced, and every one is replaced after a bootstrap. A correct drawable only
        // gets its offset.
        float nextTileIndexStartTimeInMs = currentTileIndexMaxTimeMs;
        float nextTileIndexMaxTimeInMs = nextTileIndexStartTimeInMs + timePerTileInMs;

        int lastTileIndex = 0;
        // lastTileIndex ends on the furthest forward slot, 23 past the first, and stops the
        // backward walk below.
        for (int i = 0; i < 23; i++) {
            lastTileIndex = (firstVisibleTileIndex + i + 1) & 0x1F;
            if (nextTileIndexStartTimeInMs >= totalSongDurationMs) {
                waveformTiles[lastTileIndex] = null;
                if (asyncTilesBuilder[lastTileIndex] != null) {
                    asyncTilesBuilder[lastTileIndex].cancel(false);
                    asyncTilesBuilder[lastTileIndex] = null;
                }
                nextTileIndexStartTimeInMs = nextTileIndexMaxTimeInMs;
                nextTileIndexMaxTimeInMs += timePerTileInMs;
                continue;
            }
            if (waveformTiles[lastTileIndex] != null) {
                if (tilesWereCreatedFromStartingTile || !waveformTiles[lastTileIndex].hasTime(nextTileIndexStartTimeInMs)) {
                    waveformTiles[lastTileIndex] = null;
                }
            }
            if (waveformTiles[lastTileIndex] == null) {
                if (asyncTilesBuilder[lastTileIndex] != null) {
                    if (tilesWereCreatedFromStartingTile || !asyncTilesBuilder[lastTileIndex].hasTime(nextTileIndexStartTimeInMs)) {
                        asyncTilesBuilder[lastTileIndex].cancel(false);
                        asyncTilesBuilder[lastTileIndex] = null;
                    }
                }

                if (asyncTilesBuilder[lastTileIndex] == null) {
                    asyncTilesBuilder[lastTileIndex] = buildAsyncImageTask(lastTileIndex, nextTileIndexStartTimeInMs, nextTileIndexMaxTimeInMs);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + lastTileIndex, "Executing async...");
                    asyncTilesBuilder[lastTileIndex].executeOnExecutor(sSingleThreadExecutor);
                }
            } else {
                // Offset for a tile right of the edge is negative: with left edge 5.0 ms and tile
                // start 5.95 ms, (-0.95) * 2.625 / 0.0473 = -52.7, and truncating -52.2 gives -52.
                float positionOfTimeInPx = ((currentPositionMs - (nextTileIndexStartTimeInMs)) * densityDP / nonScaledPeakResolutionInMs);
                int roundedPixelPosition = (int) (positionOfTimeInPx + 0.5f);
                waveformTiles[lastTileIndex].setCurrentPositionInPx(roundedPixelPosition);
            }
            nextTileIndexStartTimeInMs = nextTileIndexMaxTimeInMs;
            nextTileIndexMaxTimeInMs += timePerTileInMs;
        }

        // Backward fill walks up to 8 spans before the current tile. The first earlier start is
        // clamped at 0, so when the current tile starts at 0 its neighbour gets span [0, 0] and
        // the emptying branch below runs.
        currentTileIndexMaxTimeMs = currentTileIndexStartTimeMs;
        currentTileIndexStartTimeMs -= timePerTileInMs;
        if (currentTileIndexStartTimeMs < 0)
            currentTileIndexStartTimeMs = 0;

        for (int i = 0; i < 8; i++) {
            int tileIndex = (firstVisibleTileIndex + NUM_TILES - 1 - i) & 0x1F;
            // Guard so the backward walk never overwrites slots owned by the forward fill.
            if (tileIndex == lastTileIndex)
                break;
            // Spans ending at or before 0 are before the song start; their slots are emptied.
            if (currentTileIndexMaxTimeMs <= 0) {
                waveformTiles[tileIndex] = null;
                if (asyncTilesBuilder[tileIndex] != null) {
                    asyncTilesBuilder[tileIndex].cancel(false);
                    asyncTilesBuilder[tileIndex] = null;
                }
                currentTileIndexMaxTimeMs = currentTileIndexStartTimeMs;
                currentTileIndexStartTimeMs -= timePerTileInMs;
                continue;
            }
            if (waveformTiles[tileIndex] != null) {
                if (tilesWereCreatedFromStartingTile || !waveformTiles[tileIndex].hasTime(currentTileIndexStartTimeMs)) {
                    waveformTiles[tileIndex] = null;
                }
            }
            if (waveformTiles[tileIndex] == null) {
                if (asyncTilesBuilder[tileIndex] != null) {
                    if (tilesWereCreatedFromStartingTile || !asyncTilesBuilder[tileIndex].hasTime(currentTileIndexStartTimeMs)) {
                        asyncTilesBuilder[tileIndex].cancel(false);
                        asyncTilesBuilder[tileIndex] = null;
                    }
                }

                if (asyncTilesBuilder[tileIndex] == null) {
                    asyncTilesBuilder[tileIndex] = buildAsyncImageTask(tileIndex, currentTileIndexStartTimeMs, currentTileIndexMaxTimeMs);
                    MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + tileIndex, "Executing async...");
                    asyncTilesBuilder[tileIndex].executeOnExecutor(sSingleThreadExecutor);
                }
            } else {
                float positionOfTimeInPx = ((currentPositionMs - currentTileIndexStartTimeMs) * densityDP / nonScaledPeakResolutionInMs);
                int roundedPixelPosition = (int) (positionOfTimeInPx + 0.5f);
                waveformTiles[tileIndex].setCurrentPositionInPx(roundedPixelPosition);

            }
            currentTileIndexMaxTimeMs = currentTileIndexStartTimeMs;
            currentTileIndexStartTimeMs -= timePerTileInMs;
        }

        // Off the main thread the view can only request a redraw with postInvalidate, so the
        // method checks which thread it is on.
        if (Looper.getMainLooper() == Looper.myLooper())
            invalidate();
        else
            postInvalidate();
    }

    /**
     * Scans all 32 slots: the range covers the earliest start and latest end of all tiles, pending
     * or loaded, and the result is the last slot covering the time. A pending builder is used
     * instead of a drawable in the same slot. An empty ring leaves the defaults (MAX_VALUE, 0, -1)
     * that the bootstrap test checks.
     */
    private TilesTimePositionInfo getTilesTimeInfoAtTime(float time) {
        TilesTimePositionInfo tileTimeInfo = new TilesTimePositionInfo();
        for (int i = 0; i < NUM_TILES; i++) {
            if (asyncTilesBuilder[i] != null) {
                tileTimeInfo.minPositionMs = Math.min(asyncTilesBuilder[i].startTimeMs, tileTimeInfo.minPositionMs);
                tileTimeInfo.maxPositionMs = Math.max(asyncTilesBuilder[i].endTimeMs, tileTimeInfo.maxPositionMs);
                if (asyncTilesBuilder[i].hasTime(time)) {
                    tileTimeInfo.tileIndexContainingTime = i;
                }
            } else if (waveformTiles[i] != null) {
                tileTimeInfo.minPositionMs = Math.min(waveformTiles[i].startTimeMs, tileTimeInfo.minPositionMs);
                tileTimeInfo.maxPositionMs = Math.max(waveformTiles[i].endTimeMs, tileTimeInfo.maxPositionMs);
                if (waveformTiles[i].hasTime(time)) {
                    tileTimeInfo.tileIndexContainingTime = i;
                }
            }
        }

        return tileTimeInfo;
    }

    /**
     * Walks all 32 slots in one direction and returns the first whose builder, or else drawable,
     * covers the time, or -1. Forward walks start at the first slot and step up. Backward walks
     * start at 31 - first, for example 26 when first is 5, and step down. The loop is bounded to
     * 32 probes.
     */
    private int getTileIndexAtTime(float time) {
        // Going forward
        int nonTextureIndexFirstToLast;
        int deltaTile;
        if (time >= currentPositionMs) {
            nonTextureIndexFirstToLast = firstVisibleTileIndex;
            if (nonTextureIndexFirstToLast < 0)
                nonTextureIndexFirstToLast = 0;
            deltaTile = 1;
        }
        // Backward
        else {
            nonTextureIndexFirstToLast = firstVisibleTileIndex;
            if (nonTextureIndexFirstToLast < 0)
                nonTextureIndexFirstToLast = NUM_TILES - 1;
            else
                nonTextureIndexFirstToLast = NUM_TILES - 1 - (nonTextureIndexFirstToLast);
            deltaTile = -1;
        }
        // Make sure this doesn't cause an unending loop (if all the visible indices were null for some reason)
        for (int i = 0; i < NUM_TILES; i++) {
            // For negative steps the mask wraps too, for example 3 + (5 * -1) = -2 gives slot 30.
            int tileIndex = ((nonTextureIndexFirstToLast + (i * deltaTile)) & 0x1F);
            if (asyncTilesBuilder[tileIndex] != null) {
                if (asyncTilesBuilder[tileIndex].hasTime(time))
                    return tileIndex;

            } else if (waveformTiles[tileIndex] != null) {
                if (waveformTiles[tileIndex].hasTime(time))
                    return tileIndex;
            }
        }

        return NO_TILES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One tile's span at the current zoom. Each drawable is stretched by its own span divided
        // by this, so zoom changes between base resolutions only rescale existing bitmaps.
        float currentTileWidthMs = (tileWidthInPx * scaledPeakResolutionInMs / densityDP);
        for (int i = 0; i < waveformTiles.length; i++) {
            WaveFormDrawable waveform = waveformTiles[i];
            if (waveform != null) {
                waveform.draw(canvas, 0, 0, currentTileWidthMs, getWidth());
            }
        }
        // Seek line x = (seek - left edge) * density / scaled resolution, shifted by half a pixel
        // and truncated. For example, seek 30 ms, edge 20 ms, density 2.5 and 0.05 ms per dp gives
        // (int) 499.5 = 499 px.
        if (seekPositionInMs > 0) {
            float seekPositionInPx = (int) (((seekPositionInMs - currentPositionMs) * densityDP / (scaledPeakResolutionInMs) - 0.5f));
            canvas.drawLine(seekPositionInPx, 0, seekPositionInPx, mHeight, seekPaint);
        }
    }

    /**
     * Drops every tile and rebuilds around the current position, but only once the view has a
     * size.
     */
    private void internalRefreshWaveformImages() {

        firstVisibleTileIndex = -1;
        clearWaveformImagesAndAsyncTasks();
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        updateWaveformPosition(currentPositionMs);
    }


    /**
     * Only stores the duration; existing tiles are not rebuilt and no redraw is requested.
     */
    public void setSongDurationMs(float totalDurationMs) {
        this.totalSongDurationMs = totalDurationMs;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending renders; a task already finished still finds the view through its weak
        // reference and stores its image.
        clearWaveformImagesAndAsyncTasks();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Runs on the main thread from onPostExecute, so the slot arrays are only written on that
     * thread here.
     */
    private void onBuilderImageDone(Bitmap bitmap, int tileIndex, float tileStartTimeInMs, float tileEndTimeInMs) {
        MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + tileIndex, "Async Done.");
        // A null image (engine not started, empty span, out of track, or cancelled mid-draw) only
        // frees the slot; a later update schedules it again.
        if (bitmap == null) {
            asyncTilesBuilder[tileIndex] = null;
            return;
        }
        WaveFormDrawable waveformDrawable = new WaveFormDrawable(getResources(), bitmap);
        waveformDrawable.setStartTime(tileStartTimeInMs);
        waveformDrawable.setEndTime(tileEndTimeInMs);
        // Bounds match the bitmap, so the visibility tests in draw use the full bitmap width.
        waveformDrawable.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        float positionOfTimeInPx = ((currentPositionMs - tileStartTimeInMs) * densityDP / nonScaledPeakResolutionInMs);

        // This offset subtracts 0.5 before truncating, unlike the +0.5 used in
        // updateWaveformPosition; the next position update overwrites it.
        waveformDrawable.setCurrentPositionInPx((int) (positionOfTimeInPx - 0.5f));

        waveformTiles[tileIndex] = waveformDrawable;
        asyncTilesBuilder[tileIndex] = null;
        invalidate();
    }

    /**
     * Called after the base resolution changes. Re-renders tiles at their new spans for 24 slots
     * from the first slot and 8 before it. Old images stay on screen, stretched, until each
     * replacement arrives. Does nothing while the ring is empty.
     */
    public void refreshImageWithNewCurrentResolution(float oldResolutionInMs) {
        float timePerTileInMs = tileWidthInPx * nonScaledPeakResolutionInMs / densityDP;

        if (firstVisibleTileIndex < 0)
            return;
        float currentTileIndexStartTimeMs = ((int) (currentPositionMs / timePerTileInMs)) * timePerTileInMs;

        // Create the tiles that will go off-screen to the right
        for (int offset = 0; offset < 24; offset++) {
            // The first slot holds the current tile (offset 0), and each later slot holds the next
            // span.
            int tileIndex = (firstVisibleTileIndex + offset) & 0x1F;
            float tileStart = currentTileIndexStartTimeMs + offset * timePerTileInMs;
            float tileEnd = currentTileIndexStartTimeMs + (offset + 1) * timePerTileInMs;
            recreateTileIfNeeded(tileIndex, tileStart, tileEnd);
        }

        // Create the tiles that will go off-screen to the left
        for (int offset = 1; offset < 9; offset++) {
            // Backward slots end where the next one starts: offset 1 ends at the current tile
            // start.
            int tileIndex = (firstVisibleTileIndex - offset) & 0x1F;
            float tileEnd = currentTileIndexStartTimeMs - (offset - 1) * timePerTileInMs;
            float tileStart = currentTileIndexStartTimeMs - offset * timePerTileInMs;
            recreateTileIfNeeded(tileIndex, tileStart, tileEnd);
        }

    }

    /**
     * Acts only on slots that already show an image, so empty slots are left to
     * updateWaveformPosition. A span starting after the song end removes the image instead.
     */
    private void recreateTileIfNeeded(int tileIndex, float tileStartTimeMs, float tileEndTimeMS) {
        if (waveformTiles[tileIndex] != null) {
            if (asyncTilesBuilder[tileIndex] != null)
                asyncTilesBuilder[tileIndex].cancel(false);
            if (tileStartTimeMs > totalSongDurationMs) {
                waveformTiles[tileIndex] = null;
                return;
            }
            if (playerIdx < 0) {
                return;
            }
            asyncTilesBuilder[tileIndex] = buildAsyncImageTask(tileIndex, tileStartTimeMs, tileEndTimeMS);

            MobileServices.Crash.INSTANCE.setString("asyncImageBuilder" + tileIndex, "Executing async...");
            asyncTilesBuilder[tileIndex].executeOnExecutor(sSingleThreadExecutor);
        }

    }

    /**
     * Captures height, base resolution, player and a paint copy at creation, so later changes to
     * the view do not affect a queued render.
     */
    protected AsyncImageBuilder buildAsyncImageTask(int tileIndex, float startTimeMs, float endTimeMs) {
        AsyncImageBuilder asyncImageBuilder = new AsyncImageBuilder(this, peakPainter, tileIndex, startTimeMs, endTimeMs, mHeight, nonScaledPeakResolutionInMs, playerIdx);

        return asyncImageBuilder;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Each call zooms out by 0.1 of zoom scale through the normal zoom path.
     */
    public void debugResolution() {

        setCurrentZoomScale(currentZoomScale - 0.1f);
    }

    private void setCurrentPositionMs(float currentPositionMs) {
        this.currentPositionMs = currentPositionMs;
    }


    /**
     * Sets the zoom, updates the scaled resolution and keeps the base resolution within a factor
     * of about 1.5 of it by doubling or halving. Values are clamped between the minimum and the
     * resolution that fits the song in the view. The position is then shifted so the time under
     * gestureFocus stays put. The listener hears of the new resolution.
     */
    protected void setCurrentZoomScale(float newZoomScale, float gestureFocus) {
        float oldZoomScale = currentZoomScale;
        currentZoomScale = newZoomScale;
        // Resolution at which the whole song fits the width: 60000 ms * 2.625 / 1080 = 145.8 ms
        // per dp.
        float maxResolution = totalSongDurationMs * densityDP / mWidth;
        // Adjust-grid mode removes the upper clamp and anchors the zoom at the left edge.
        if (adjustGridMode) {
            gestureFocus = 0;
            maxResolution = Float.MAX_VALUE;
        }
        float oldScaledPeakResolution = scaledPeakResolutionInMs;
        // The zoom direction is read from either the zoom change or the resolution change. With an
        // unchanged zoom, neither branch runs and the base resolution stays the same.
        scaledPeakResolutionInMs = defaultPeakResolutionInMs / newZoomScale;

        float newNonScaledPeakResolution = nonScaledPeakResolutionInMs;
        // Zooming out
        if (newZoomScale - oldZoomScale < 0 || scaledPeakResolutionInMs - oldScaledPeakResolution > 0) {
            // Zooming out: example base 0.0473 and scaled 0.158 (ratio 3.3): doubling gives 0.0946
            // (1.67), then 0.189 (0.83), and the loop stops.
            if (scaledPeakResolutionInMs >= maxResolution) {
                newNonScaledPeakResolution = maxResolution;
                scaledPeakResolutionInMs = maxResolution;
                currentZoomScale = defaultPeakResolutionInMs / scaledPeakResolutionInMs;
            } else {
                // Each doubling is checked against the song-fit limit; reaching it pins both
                // resolutions and derives the matching zoom.
                while (scaledPeakResolutionInMs / newNonScaledPeakResolution > 1.5) {
                    newNonScaledPeakResolution = newNonScaledPeakResolution * 2.0f;
                    if (newNonScaledPeakResolution > maxResolution) {
                        newNonScaledPeakResolution = maxResolution;
                        scaledPeakResolutionInMs = maxResolution;
                        currentZoomScale = defaultPeakResolutionInMs / scaledPeakResolutionInMs;
                        break;
                    }
                }
            }
        }
        // Zooming in
        else if (newZoomScale - oldZoomScale > 0 || scaledPeakResolutionInMs - oldScaledPeakResolution < 0) {

            // Zooming in: the base halves while the scaled value is under 0.67 of it, and the
            // minimum pins both resolutions.
            if (scaledPeakResolutionInMs <= minPeakResolutionInMs) {
                newNonScaledPeakResolution = scaledPeakResolutionInMs = minPeakResolutionInMs;
                currentZoomScale = defaultPeakResolutionInMs / scaledPeakResolutionInMs;
            } else {
                while (scaledPeakResolutionInMs / newNonScaledPeakResolution < 0.67) {
                    newNonScaledPeakResolution = newNonScaledPeakResolution / 2.0f;
                    if (newNonScaledPeakResolution < minPeakResolutionInMs) {
                        newNonScaledPeakResolution = minPeakResolutionInMs;
                        scaledPeakResolutionInMs = minPeakResolutionInMs;
                        currentZoomScale = defaultPeakResolutionInMs / scaledPeakResolutionInMs;

                        break;
                    }

                }
            }
        }


        // Tiles are re-rendered only when the base resolution really changed; otherwise existing
        // bitmaps are just stretched.
        if (newNonScaledPeakResolution != nonScaledPeakResolutionInMs) {
            float oldResolution = nonScaledPeakResolutionInMs;
            nonScaledPeakResolutionInMs = newNonScaledPeakResolution;
            refreshImageWithNewCurrentResolution(oldResolution);
        }
        // Update waveform positions with new resolutions
        float weightedFocus = gestureFocus / getWidth();
        float prevWindowInMs = getWidth() * (defaultPeakResolutionInMs / oldZoomScale) / densityDP;

        float newWindowInMs = getWidth() * scaledPeakResolutionInMs / densityDP;
        float scaleOffsetInMs = prevWindowInMs - newWindowInMs;
        float jumpTimeInMs = getCurrentTimeMs() + scaleOffsetInMs * weightedFocus;
        updateWaves(jumpTimeInMs);
        if (onWaveformChangeListener != null)
            onWaveformChangeListener.onScaledPeakResolutionChanged(scaledPeakResolutionInMs);
        invalidate();
    }

    protected void setCurrentZoomScale(float zoom) {
        setCurrentZoomScale(zoom, 0);
    }

    /**
     * Progress is a fraction of the song: 0.25 of 200000 ms puts the line at 50000 ms. Negative
     * hides it, and so does 0 because onDraw needs a value above 0.
     */
    public void setNormalSeekInProgress(float progress) {
        if (progress < 0) {
            seekPositionInMs = -1;
        } else {
            seekPositionInMs = totalSongDurationMs * progress;
        }
        invalidate();
    }

    public void setFocusOn(float startTimeInMs, float endTimeInMs, boolean animate, boolean showAdjacentMeasuresIfExistant, Animator.AnimatorListener animatorListener) {
        float finalPeakPositionInMs = startTimeInMs;
        float finalResolutionInMs;

        // Before layout, or while a size pass is pending, only the start and window length are
        // stored; the size pass applies the zoom.
        if (mWidth == 0 || willRunSizeChangedPass) {
            currentPositionMs = startTimeInMs;
            suggestedWindowWidthInMs = endTimeInMs - startTimeInMs;
            return;
        }
        float rangeTimeInMs = endTimeInMs - startTimeInMs;
        // Zoom that fits the range in the width: 4000 ms * 2.625 / 1080 = 9.72 ms per dp, zoom =
        // default / 9.72.
        finalResolutionInMs = rangeTimeInMs * densityDP / mWidth;
        float finalZoom = defaultPeakResolutionInMs / finalResolutionInMs;

        if (showAdjacentMeasuresIfExistant) {

            // Padding is the time covered by 20 dp at the fitted resolution, added on both sides
            // and clamped to the song, after which the zoom is recomputed.
            float adjacentOffsetInMs = finalResolutionInMs * 20;
            finalPeakPositionInMs = Math.max(0, startTimeInMs - adjacentOffsetInMs);
            float finalMaxPosition = Math.min(this.totalSongDurationMs, endTimeInMs + adjacentOffsetInMs);
            float finalRangeTimeInMs = finalMaxPosition - finalPeakPositionInMs;
            finalResolutionInMs = finalRangeTimeInMs * densityDP / mWidth;
            finalZoom = defaultPeakResolutionInMs / finalResolutionInMs;

        }


        // Without animation the position and zoom are applied at once, and the listener gets start
        // and end immediately with a null animator.
        if (!animate) {
            currentPositionMs = finalPeakPositionInMs;
            setCurrentZoomScale(finalZoom);
            if (animatorListener != null) {
                animatorListener.onAnimationStart(null);
                animatorListener.onAnimationEnd(null);
            }
        } else {
            float deltaCurrentPos = Math.abs(currentPositionMs - finalPeakPositionInMs);
            float deltaCurrentScale = Math.abs(currentZoomScale - finalZoom);
            // A target already within 0.0005 in both position and zoom is applied directly rather
            // than animated.
            if (deltaCurrentPos < 0.0005f && deltaCurrentScale < 0.0005f) {
                currentPositionMs = finalPeakPositionInMs;
                setCurrentZoomScale(finalZoom);
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(null);
                    animatorListener.onAnimationEnd(null);
                }
            } else {
                // Animates both values by property name over 300 ms; the listener gets the
                // animator's own callbacks.
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("currentPositionMs", currentPositionMs, finalPeakPositionInMs), PropertyValuesHolder.ofFloat("currentZoomScale", currentZoomScale, finalZoom));
                anim.setDuration(300);
                if (animatorListener != null)
                    anim.addListener(animatorListener);
                anim.start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume touches.
        if (!isEnabled()) return false;

        // A new touch stops any fling, both the scroller and the posted polling runnable.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
            performClick();
        // The scale detector sees every event first; while a pinch is in progress the scroll
        // detector gets nothing, so a pinch does not also scroll.
        scaleGestureDetector.onTouchEvent(event);
        if (scaleGestureDetector.isInProgress()) {
            return true;
        }

        gestureDetector.onTouchEvent(event);
        return true;
    }


    public void setAdjustGridMode(boolean adjustGridMode) {
        this.adjustGridMode = adjustGridMode;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Renders one tile's waveform bitmap off the main thread and returns it through onPostExecute.
     * The weak reference lets a removed view be collected while its tasks are queued.
     */
    public static class AsyncImageBuilder extends AsyncTask<Void, Void, Bitmap> {
        final WeakReference<RemixliveStreamingWaveform> streamingViewWeakRef;
        protected final Paint peakPainter;
        protected final float densityDP;
        protected int imageIndex;
        protected int height;
        protected TextPaint debugPaint;
        protected float startTimeMs;
        protected float endTimeMs;
        protected final float currentResolutionInMs;
        protected int numPeaks;
        protected final int playerIdx;

        /**
         * Spans are half-open [start, end) for non-negative times. A negative time matches only
         * when end < time <= start.
         */
        boolean hasTime(float time) {
            if (time < 0) {
                return time <= startTimeMs && time > endTimeMs;
            } else
                return time >= startTimeMs && time < endTimeMs;
        }

        public AsyncImageBuilder(RemixliveStreamingWaveform waveformDrawingView, Paint peakPaint, int bitmapIndex, float startTimeMs, float endTimeMs, int height, float currentResolutionInMs, int playerIdx) {
            this.streamingViewWeakRef = new WeakReference<>(waveformDrawingView);
            this.peakPainter = new Paint(peakPaint);
            this.playerIdx = playerIdx;
            densityDP = waveformDrawingView.getResources().getDisplayMetrics().density;
            this.imageIndex = bitmapIndex;
            this.height = height;
            this.currentResolutionInMs = currentResolutionInMs;
            debugPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            debugPaint.setTextSize(12 * densityDP);
            debugPaint.setColor(Color.WHITE);

            // One peak per resolution step plus one, so both ends are sampled. Example: span 1.19
            // ms at 0.0473 gives ceil(25.1) + 1 = 27 peaks.
            numPeaks = (int) (Math.ceil((endTimeMs - startTimeMs) / currentResolutionInMs)) + 1;

            // Snaps tiny float error around 0 to exactly 0, so the start < 0 rejection in
            // drawPathForTime does not drop the first tile.
            if (startTimeMs < 0.001f && startTimeMs > -0.001f) {
                startTimeMs = 0;
            }
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;

        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            Bitmap imageToReturn = drawPathForTime();
            return imageToReturn;
        }

        /**
         * Fetches peak values for the span from the engine, draws a filled outline mirrored about
         * the centre line, adds a centre stroke and a flattened white overlay, and returns the
         * bitmap. Any failed check or cancellation returns null.
         */
        protected Bitmap drawPathForTime() {
            // native != null qui indique si l'engine a bien démarré
            if (RLEngine.instance == null) {
                return null;
            }

            // One peak or fewer means a zero-width bitmap.
            if (height <= 0 || numPeaks <= 1) {
                return null;
            }

            if (isCancelled())
                return null;

            // Spans ending at or before 0, or starting before 0, are not drawn.
            if (endTimeMs <= 0 || startTimeMs < 0)
                return null;

            Bitmap imageBitmap;
            // One dp per peak step: (27 - 1) * 2.625 + 0.5 truncates to 68 px.
            int bitmapWidth = (int) ((float) (numPeaks - 1) * densityDP + 0.5f);

            imageBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);


            //recupération de la durée de la musique, utilisée pour trouver le ratio de la forme d'onde
            float trackDuration = RLEngine.instance.players.getDurationInMs(playerIdx);

            //On vérifie que le ms relatif au début de la forme d'onde n'est pas plus grand que la track (qui arrive avec tableau à 0)
            if (startTimeMs > trackDuration || trackDuration <= 0)
                return null;

            float measureStartTimeInMs = startTimeMs;
            float measureStartRatio = measureStartTimeInMs / trackDuration;
            //Protection du cas ou le start de la peak est sur une donnée négative (pour éviter des bugs du au ratio plus tard)
            if (measureStartRatio < 0)
                measureStartRatio = 0;

            // Extends the sampled range one step past the span end. Whatever falls beyond the
            // track is counted in whole peaks and drawn flat. Example: end 99.98 ms, track 100 ms,
            // step 0.0473 gives an overshoot of 0.027 ms, so (int) (0.57 + 0.5) = 1 blank peak.
            float measureEndTimeInMs = endTimeMs + currentResolutionInMs;
            int outOfWaveformSide = 0;

            if (measureEndTimeInMs > trackDuration) {
                float outOfWaveformTime = measureEndTimeInMs - trackDuration;
                outOfWaveformSide = (int) ((outOfWaveformTime / currentResolutionInMs) + 0.5f);
                measureEndTimeInMs = trackDuration;
            }

            // The second ratio is the range's length as a fraction of the track, not its end
            // position.
            float endRatio = (measureEndTimeInMs - measureStartTimeInMs) / trackDuration;
            // The blank count is capped so peakCount never goes negative.
            if (outOfWaveformSide >= numPeaks)
                outOfWaveformSide = numPeaks;
            int peakCount = (numPeaks - outOfWaveformSide);

            float peakValues[] = new float[peakCount];

            if (peakCount > 0)
                RLEngine.instance.players.getWaveform(playerIdx, peakValues, measureStartRatio, endRatio);

            Canvas canvas = new Canvas(imageBitmap);

            // Drawing from (0, 0) along the top outline, since a Path with no moveTo starts at the
            // origin.
            Path path = new Path();
            Path pathMirror = new Path();

            float halfImageHeight = height * 0.5f;
            for (int i = 0; i < peakCount; i++) {
                if (isCancelled())
                    return null;
                // Peak magnitude becomes a y measured from the top: 1 reaches the top and 0 sits
                // on the centre. Peak 0.6 with height 200 gives 0.4 * 100 = 40.
                float height2 = (1 - Math.abs(peakValues[i]));
                path.lineTo(i * densityDP, height2 * halfImageHeight);
            }

            //Draw the blanks
            for (int i = peakCount; i < numPeaks; i++) {

                if (isCancelled())
                    return null;

                path.lineTo(i * densityDP, halfImageHeight);
            }
            // la peak est à 0 à la fin donc rien de plus à faire
            path.lineTo(imageBitmap.getWidth(), halfImageHeight);
            // Returning along the centre line closes the top shape before it is mirrored.
            path.lineTo(0, halfImageHeight);

            pathMirror.addPath(path);
            //Create Mirror.
            Matrix mirrorMatrix = new Matrix();
            // Rotating 180 degrees about the centre and then flipping x about the same centre
            // leaves x as it was and maps y to 2 * centre - y, a vertical flip, so pathMirror gets
            // the bottom half.
            mirrorMatrix.postRotate(180, imageBitmap.getWidth() * 0.5f, halfImageHeight);
            mirrorMatrix.postScale(-1, 1, imageBitmap.getWidth() * 0.5f, halfImageHeight);

            path.transform(mirrorMatrix);
            pathMirror.addPath(path);

            // The paint is this builder's own copy, so the style, width and color changes below do
            // not touch the view's paint.
            canvas.drawPath(pathMirror, peakPainter);

            //Draw Central Line
            peakPainter.setStrokeWidth(densityDP);
            // The centre line is stroked at 1 dp.
            peakPainter.setStyle(Paint.Style.STROKE);
            canvas.drawLine(0, halfImageHeight, imageBitmap.getWidth(), halfImageHeight, peakPainter);
            peakPainter.setStyle(Paint.Style.FILL);
            // setColor resets alpha, so the alpha of 128 must come after it.
            peakPainter.setColor(Color.WHITE);
            peakPainter.setAlpha(128);
            // The overlay is the same shape squashed to 40% height about the centre line.
            canvas.scale(1.f, 0.4f, imageBitmap.getWidth() / 2, halfImageHeight);
            canvas.drawPath(pathMirror, peakPainter);

            if (Utils.hasOreo()) {
                // Convert to a hardware bitmap
                Bitmap tmpBitmap = imageBitmap.copy(Bitmap.Config.HARDWARE, false);
                // Bitmap.Config.HARDWARE needs API 26. The software bitmap is recycled once
                // copied, and the hardware copy becomes the result.
                imageBitmap.recycle();

                imageBitmap = tmpBitmap;
            }

            if (isCancelled())
                return null;

            return imageBitmap;
        }


        /**
         * Runs on the main thread and only for tasks that were not cancelled.
         */
        @Override
        protected void onPostExecute(Bitmap drawnImage) {
            // veut dire que la View a été supprimée auparavant
            if (streamingViewWeakRef.get() == null) {
                return;
            }
            streamingViewWeakRef.get().onBuilderImageDone(drawnImage, imageIndex, startTimeMs, endTimeMs);

        }

    }


    /**
     * The defaults mark "nothing found": min starts at MAX_VALUE and max at 0, so any tile lowers
     * or raises them.
     */
    private static class TilesTimePositionInfo {
        float minPositionMs = Float.MAX_VALUE;
        float maxPositionMs = 0;
        int tileIndexContainingTime = NO_TILES;

    }

    /**
     * Pinch zoom relative to the zoom at gesture start. The base onScale returns false, so the
     * detector keeps getScaleFactor cumulative from the start of the pinch.
     */
    final class ScalePeakViewGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float originalScale = 1;
        static final int SPAN_SLOP = 7;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The zoom is captured at pinch start so each onScale multiplies it by the cumulative
            // factor.
            originalScale = currentZoomScale;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            originalScale = currentZoomScale;
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float gestureFocus = detector.getFocusX();
            // The finger midpoint x is the zoom anchor, except in adjust-grid mode where
            // setCurrentZoomScale forces the left edge.
            setCurrentZoomScale(detector.getScaleFactor() * originalScale, gestureFocus);

            if (adjustGridMode) {
                // Despite its name, this is the visible window length in ms: view width * ms per
                // dp.
                float msPerPixel = (getWidth() * scaledPeakResolutionInMs / densityDP);
                if (onWaveformChangeListener != null)
                    onWaveformChangeListener.onWindowMsChanged(msPerPixel);
            }
            return super.onScale(detector);
        }
    }

    /**
     * Handles drag, fling, tap and double tap.
     */
    final class ScrollPeakViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        float originalScale;
        float originalX;


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (adjustGridMode)
                return false;
            // Visible window length in ms at the current zoom.
            float currentTimeMsPerPixel = (getWidth() * (scaledPeakResolutionInMs) / densityDP);

            // Flings run in pixel space at the current zoom. The start is the left-edge time in
            // pixels, and the end is the last edge position that keeps the window inside the song.
            // Velocity is negated so a leftward fling moves forward in time.
            int startX = (int) ((currentPositionMs) * densityDP / scaledPeakResolutionInMs + 0.5f);
            int endX = (int) (((totalSongDurationMs) - currentTimeMsPerPixel) * densityDP / scaledPeakResolutionInMs + 0.5f);
            int startY = 0;
            int endY = 0;
            scroller.fling(startX, startY, (int) (-velocityX + 0.5f), (int) (-velocityY + 0.5f), 0, endX, startY, endY);

            // The first poll runs after about 16 ms; flingRunnable keeps reposting itself until
            // the scroller stops.
            mainHandler.postDelayed(flingRunnable, 1000 / 60);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Zoom and x at touch-down are the base for adjust-grid drag zooming.
            originalScale = currentZoomScale;
            originalX = e.getX();
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(onWaveformChangeListener != null) {
                // Tap to time: left edge + pixels * ms per dp. For example, x 540, scaled 0.05 and
                // density 2.5 give edge + 10.8 ms.
                float ms = currentPositionMs + (getScrollX() + e.getX()) * scaledPeakResolutionInMs / densityDP;
                onWaveformChangeListener.onSeekOnPositionMs(ms);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (adjustGridMode) {
                // Dragging scales the zoom by 1 - (dx / width) from its value at touch-down: zoom
                // 2, down at 800, now at 260, width 1080 gives 2 - 2 * 0.5 = 1.
                setCurrentZoomScale(originalScale - originalScale * ((originalX - e2.getX()) / getWidth()));
                if (adjustGridMode) {
                    float msPerPixel = (getWidth() * scaledPeakResolutionInMs / densityDP);
                    if (onWaveformChangeListener != null)
                        onWaveformChangeListener.onWindowMsChanged(msPerPixel);
                }
            } else {
                // distanceX is the previous x minus the current x, so dragging left moves forward.
                // 100 px at 0.05 ms per dp and density 2.5 moves 2 ms.
                float deltaMs = (getCurrentTimeMs() + (scaledPeakResolutionInMs / densityDP) * distanceX);
                updateWaves(deltaMs);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (adjustGridMode) {
                if (onWaveformChangeListener != null)
                    onWaveformChangeListener.onResetingStandardBpm();
            } else {
                // Reports the visible window as start and end times.
                float windowInMs = (mWidth * scaledPeakResolutionInMs / densityDP);

                if (onWaveformChangeListener != null)
                    onWaveformChangeListener.onZoomDezoomingWaveform(currentPositionMs, currentPositionMs + windowInMs);
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * A tile bitmap with its time span and the pixel offset of the view's left edge inside it, at
     * base resolution.
     */
    private static class WaveFormDrawable extends BitmapDrawable {
        float startTimeMs = 0;
        float endTimeMs = 0;
        /**
         * -1 until set; every tile gets a real offset in onBuilderImageDone before it is stored.
         */
        int currentPositionInPx = -1;

        WaveFormDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        void setCurrentPositionInPx(int currentPositionInPx) {
            this.currentPositionInPx = currentPositionInPx;
        }

        public float getStartTime() {
            return startTimeMs;
        }

        void setStartTime(float startTimeMs) {
            this.startTimeMs = startTimeMs;
        }

        void setEndTime(float endTimeMs) {
            this.endTimeMs = endTimeMs;
        }

        float getEndTime() {
            return endTimeMs;
        }

        /**
         * Same half-open rule as the builder's hasTime, so a slot matches the same times before
         * and after its image arrives.
         */
        boolean hasTime(float time) {
            if (time < 0) {
                return time <= startTimeMs && time > endTimeMs;
            } else
                return time >= startTimeMs && time < endTimeMs;
        }

        public void draw(Canvas canvas, int x, int y, float totalTimePerTile, int endOfScreenInPx) {

            // Stretch factor from the tile's base-resolution span to the current tile span; for
            // example 1.19 / 0.595 = 2 when zoomed in twice.
            float scaleXForMs = (endTimeMs - startTimeMs) / totalTimePerTile;

            // Returns early when (x - offset) * scale + bounds width is below 0, or (x - offset) *
            // scale + bounds.left is beyond endOfScreenInPx.
            if ((x - currentPositionInPx) * scaleXForMs + getBounds().width() < 0) {
                return;
            }
            if ((x - currentPositionInPx) * scaleXForMs + getBounds().left > endOfScreenInPx) {
                return;
            }

                // Scale is applied before the translate, so the -offset shift is itself stretched;
                // at offset -66 and scale 2 the tile starts at x = 132.
                canvas.save();
                canvas.scale(scaleXForMs, 1, y, 0);


                canvas.translate(x - currentPositionInPx, 0);

                super.draw(canvas);
                canvas.restore();

        }

    }

    /**
     * Listener callbacks run on whatever thread triggered the change; the touch and draw paths run
     * on the main thread.
     */
    public interface OnWaveformChangeListener {

        /**
         * Double tap outside adjust-grid mode, with the visible window's start and end.
         */
        void onZoomDezoomingWaveform(float beginTimeInMs, float endTimeInMs);

        /**
         * Double tap in adjust-grid mode.
         */
        void onResetingStandardBpm();

        /**
         * Sent after each zoom with the new ms-per-dp value.
         */
        void onScaledPeakResolutionChanged(float scaledPeakResolutionMs);

        /**
         * Visible window length in ms after an adjust-grid zoom by pinch or drag.
         */
        void onWindowMsChanged(float newWindowInMs);

        /**
         * Clamped left-edge time, sent on every position update.
         */
        void onPositionMsChanged(float newPositionMs);

        /**
         * Time under a confirmed single tap.
         */
        void onSeekOnPositionMs(float positionInMs);

    }
}
