package com.evlevan.remixlive.app;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.objects.PackSkuAndVersion;

import java.util.HashSet;
import java.util.Set;

/**
 * Looks up, off the main thread, which of a product's packs are installed (local pack rows with
 * the pack's sku as productId) and tells the details screen on the main thread: installed and up
 * to date, installed with an older version than the catalogue's, or missing.
 */
final class CheckPackLocallyHereTask {

	private final ContentResolver contentResolver;
	private final RemixliveAbstractProductDetailsActivity activity;
	private final PackSkuAndVersion[] packs;

	CheckPackLocallyHereTask(ContentResolver contentResolver, RemixliveAbstractProductDetailsActivity activity, PackSkuAndVersion... packs) {
		this.contentResolver = contentResolver;
		this.activity = activity;
		this.packs = packs;
	}

	void checkPackExistsLocally() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final Set<String> missing = new HashSet<>();
			for (PackSkuAndVersion pack : packs) {
				long packId = -1;
				float version = 0;
				try (Cursor c = contentResolver.query(RemixLiveDatabaseHelper.Packs.CONTENT_URI,
						new String[]{"_id", "version"}, "productId = ?", new String[]{pack.sku}, null)) {
					if (c != null && c.moveToFirst()) {
						packId = c.getLong(0);
						version = c.getFloat(1);
					}
				}
				final long localId = packId;
				if (localId < 0) {
					missing.add(pack.sku);
				} else if (version < pack.version) {
					mainHandler.post(() -> activity.onPackNeedingUpdate(localId, pack.sku));
				} else {
					mainHandler.post(() -> activity.onPackExistingLocally(localId, pack.sku));
				}
			}
			if (!missing.isEmpty()) {
				mainHandler.post(() -> activity.onPacksMissingLocally(missing));
			}
		}).start();
	}
}
