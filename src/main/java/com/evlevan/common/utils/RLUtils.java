/*
 * Static helpers shared across the app. They build a support email that appends device, storage
 * and audio-engine details. They copy samples and sequences into the packs or record directories,
 * reading either from assets (paths prefixed "OBB:") or from the file system. They resolve per-app
 * folders such as songs, projects, sequences and mappings under the application data dir, creating
 * them on demand. They also map category IDs to string resources, build unique user product IDs,
 * check in-app ownership through the billing controller and name audio engine IDs. Most directory
 * getters report failure with null, while the copy helpers report it with null or "".
 */
package com.evlevan.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlevan.common.R;
import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.InAppDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class RLUtils {

	/**
	 * Matches a signed duration text such as "-PT1H30M" or "P2DT3.5S", in either letter case.
	 * Group 1 is the overall sign and group 2 the days. Group 3 is the whole time part after T,
	 * groups 4 to 6 are hours, minutes and seconds, each optionally signed, and group 7 holds up
	 * to nine fraction digits after a dot or comma.
	 */
	private static final Pattern PATTERN = Pattern.compile(
			"([-+]?)" + // Sign
			"P(?:([-+]?[0-9]+)D)?" +
			"(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?",
					Pattern.CASE_INSENSITIVE);

	public static final long DEFAULT_PACK_CREATION_TIME_MS = 1449014400L;

	public static final String SEQ_EXTENSION = ".drum";
    public static final String REMOTE_CONFIG_JSON_INAPP_KEY = "store_index_v10";
	// Store catalogue address used by the older ImportManager (same value as the legacy RLUtils);
	// the current code goes through StoreJSON, whose base url is a setting.
	public final static String URL_JSON_INAPP = "http://resources.example/livepad/inapp/inapplistdef.json";

	/**
	 * Opens a mail chooser with the user's text followed by an app, locale, device, memory and
	 * audio-engine report.
	 */
	public static void sendEmail(Context context, String body) {

		String appName = context.getResources().getString(R.string.app_name);
		// Stays empty in the report if the package lookup fails.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String lineSeparator = System.getProperty("line.separator");

		Locale currentLocale = Locale.getDefault();

		// The body is followed by three blank line breaks, then a dashed separator line before the
		// system information.
		StringBuilder messageSb = new StringBuilder(body + lineSeparator);
		messageSb.append(lineSeparator);
		messageSb.append(lineSeparator);
		messageSb.append(lineSeparator);
		messageSb.append("-----------");
		messageSb.append(lineSeparator);
		messageSb.append("System information :");
		messageSb.append(lineSeparator);
		messageSb.append(appName).append(" : ").append(appVersion).append(lineSeparator);
		messageSb.append("Locale : ").append(currentLocale.getDisplayName()).append(lineSeparator);
		messageSb.append("Country : ").append(currentLocale.getISO3Country()).append(" (").append(currentLocale.getCountry()).append(")").append(lineSeparator);
		messageSb.append("Language : ").append(currentLocale.getISO3Language()).append(" (").append(currentLocale.getLanguage()).append(")").append(lineSeparator);
		messageSb.append("API Level : ").append(Build.VERSION.SDK_INT).append(lineSeparator);
		messageSb.append("Model : ").append(Build.MODEL).append(lineSeparator);
		messageSb.append("Brand : ").append(Build.BRAND).append(lineSeparator);
		messageSb.append("Manufacturer : ").append(Build.MANUFACTURER).append(lineSeparator);
		messageSb.append("Product : ").append(Build.PRODUCT).append(lineSeparator);
		messageSb.append("Device : ").append(Build.DEVICE).append(lineSeparator);
		// Lollipop and later list both the 32-bit and 64-bit ABI arrays; older devices use the two
		// legacy CPU_ABI fields. Both branches end with ", " so the deletion below has a separator
		// to trim.
		if (Utils.hasLollipop()) {
			messageSb.append("Supported CPU Abis : ");
			for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
				messageSb.append(abi).append(", ");
			}
			for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
				messageSb.append(abi).append(", ");
			}
		} else {
			messageSb.append("Cpu abi : ").append(Build.CPU_ABI).append(" , ").append(Build.CPU_ABI2).append(", ");
		}
		// delete(len-2, len-1) removes only the comma of the trailing ", " and keeps the space,
		// e.g. "arm64-v8a, " becomes "arm64-v8a ".
		messageSb.delete(messageSb.length() - 2, messageSb.length() - 1);
		messageSb.append(lineSeparator);
		messageSb.append("Serial : ").append(Build.SERIAL).append(lineSeparator);

		messageSb.append("RAM : ").append(MemoryUtils.GetRAMSizeString(context)).append(lineSeparator);
		messageSb.append("External ROM : ").append(MemoryUtils.getAvailableExternalMemorySizeString()).append("/").append(MemoryUtils.getTotalExternalMemorySizeString()).append(lineSeparator);
		messageSb.append("Internal ROM : ").append(MemoryUtils.getAvailableInternalMemorySizeString()).append("/").append(MemoryUtils.getTotalInternalMemorySizeString()).append(lineSeparator);
		// Engine lines are added only when the native engine instance exists, so feedback can
		// still be sent before audio has started.
		if (RLEngine.instance != null) {
			messageSb.append("SamplingRate : ").append(RLEngine.instance.getCurrentSampleRate()).append(lineSeparator);
			messageSb.append("Buffer Size : ").append(RLEngine.instance.getCurrentBufferSize()).append(lineSeparator);
			messageSb.append("Audio Engine : ").append(audioEngineIdToAudioEngineName(RLEngine.instance.getCurrentAudioEngine())).append(lineSeparator);
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Android] " + appName + " feedback");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, messageSb.toString());
		try {
			context.startActivity(Intent.createChooser(intent, context.getString(com.evlevan.mvlib.R.string.send_mail)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.no_email_client, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-extracts a sample from assets when its copy under the packs "Deep House" folder is
	 * missing or empty; any other path is left alone.
	 */
	public static void fixDeepHouseOBBIssue(String uncheckedPath, Context context) {
		if (uncheckedPath == null) {
			return;
		}
		File faultyFile = new File(uncheckedPath);
		// An existing non-empty file is taken as valid and nothing is done.
		if (faultyFile.exists() && faultyFile.length() > 0) {
			return;
		}
		File packDirectory = StorageUtils.getPacksDirFile(context);
		if (packDirectory == null) {
			return;
		}
		String packDirectoryPath = packDirectory.getPath();
		if (!uncheckedPath.startsWith(packDirectoryPath + "/Deep House/")) {
			return;
		}

		// The empty file must go, because copyAssetSampleFileToSD would otherwise return it as an
		// existing copy and createNewFile would also fail.
		if (faultyFile.exists()) {
			faultyFile.delete();
		}


		// replacing to asset path
		uncheckedPath = uncheckedPath.replaceFirst(packDirectory.getPath() + "/", "OBB:");

		// Example: with packs dir "/x/Packs", "/x/Packs/Deep House/kick.wav" becomes "OBB:Deep
		// House/kick.wav". The returned path is ignored here.
		copyAssetSampleFileToSD(uncheckedPath, context);
	}

	/**
	 * Copies an "OBB:"-prefixed asset to the same relative path under the packs dir. It returns
	 * the copy's path, or null when the asset can't be opened or the file isn't created.
	 */
	public static String copyAssetSampleFileToSD(String obbFilePath, Context context) {
		String returnPath = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// Drops the four-character "OBB:" prefix. Callers must pass that prefix, and the remainder
		// needs a '/' for the dirPath step below.
		String assetFilename = obbFilePath.substring(4);
		File sdCardDir = StorageUtils.getPacksDirFile(context);
		// An existing copy is reused as is, without checking its size.
		if (new File(sdCardDir, assetFilename).exists()) {
			return new File(sdCardDir, assetFilename).getPath();
		}
		// Example: "OBB:Deep House/kick.wav" gives assetFilename "Deep House/kick.wav", dirPath
		// "Deep House" and filename "/kick.wav", the latter with its leading slash.
		String dirPath = assetFilename.substring(0, assetFilename.lastIndexOf("/"));
		String filename = obbFilePath.substring(obbFilePath.lastIndexOf("/"));
		File dirFile = new File(sdCardDir, dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			inputStream = FileUtilsExt.INSTANCE.openAssetInputStream(context, assetFilename);
			// A missing asset returns null; only the directories may have been created.
			if (inputStream == null) {
				return null;
			}
			File samplefile = new File(dirFile, filename);
			// If the file already exists, nothing is written and null is returned.
			if (samplefile.createNewFile()) {
				outputStream = new FileOutputStream(samplefile);
				byte buffer[] = new byte[4096];
				int readBytes;
				// Copies in 4 KB chunks until read reports no more bytes.
				while ((readBytes = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readBytes);
				}
				returnPath = samplefile.getPath();
			}        // samplefile.exists() is now true
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written copy so a later call's existence check doesn't reuse a
			// truncated file.
			new File(dirFile, filename).delete();
		} finally {
			// Each stream is closed in its own try so a failure closing one doesn't skip the
			// other.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnPath;
	}

	/**
	 * Copies without a numbered suffix into the record sample directory.
	 */
	public static String duplicateSequence(Context context, String srcPath, boolean overwrite) {
		return duplicateSequence(context, srcPath, overwrite, -1, null);
	}

	/**
	 * Copies a sequence from a file path or an "OBB:" asset into destinationDir. It returns the
	 * destination path, or "" when there is no directory, no source or no usable name.
	 */
	public static String duplicateSequence(Context context, String sourcePath, boolean overwrite, int duplicateNumber, String destinationDir) {
		if (destinationDir == null) {
			destinationDir = StorageUtils.getRecordSampleDir(context);
		}
		if (TextUtils.isEmpty(destinationDir)) {
			MobileServices.Crash.INSTANCE.logException(new RuntimeException("Record Directory not Found"));
			return "";
		}
		MobileServices.Crash.INSTANCE.log("Current FilePath To Copy : " + sourcePath);
		if (TextUtils.isEmpty(sourcePath)) {
			return "";
		}
		File srcFile = new File(sourcePath);
		String newName = srcFile.getName();
		// Without overwrite, a free name is derived from the source name; with overwrite, the
		// source file name is kept.
		if (!overwrite) {
			// Needs a '.' in sourcePath. Example: "/a/beat.drum" with duplicateNumber 2 gives the
			// desired name "beat (2)" and extension ".drum".
			String filePrefix = sourcePath.substring(0, sourcePath.lastIndexOf("."));
			String fileExtension = sourcePath.substring(sourcePath.lastIndexOf("."));
			String desiredFilename = duplicateNumber >= 0 ? filePrefix + " (" + duplicateNumber + ")" : filePrefix;

			// Up to 999 is passed as the search limit; an empty result is rejected by the check
			// below.
			newName = FileUtils.generateNonExistentFilename(new File(destinationDir), new File(desiredFilename).getName(), fileExtension, 999);

		}
		if (TextUtils.isEmpty(newName)) {
			MobileServices.Crash.INSTANCE.logException(new RuntimeException("Cannot find a proper filename for this file"));
			return "";
		}


		File sampleCopyFile = new File(destinationDir, newName);


		// Deleting first lets createNewFile below succeed when overwriting.
		if (sampleCopyFile.exists() && overwrite) {
			sampleCopyFile.delete();
		}
		MobileServices.Crash.INSTANCE.log("New Filename: " + sampleCopyFile.getPath());
		InputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// "OBB:" sources are read from assets, everything else from the file system.
			if (sourcePath.startsWith("OBB:")) {
				String assetFilename = sourcePath.substring("OBB:".length());
				context.getAssets();
				fileInputStream = FileUtilsExt.INSTANCE.openAssetInputStream(context, assetFilename);
				if (fileInputStream == null) {
					MobileServices.Crash.INSTANCE.logException(new RuntimeException("Cannot open original Asset Sequence"));
					return "";
				}
			} else {
				fileInputStream = new FileInputStream(sourcePath);
			}
			// Data is copied only when a new file was actually created.
			if (sampleCopyFile.createNewFile()) {
				fileOutputStream = new FileOutputStream(sampleCopyFile);
				FileUtils.copyFile(fileInputStream, fileOutputStream);
			}
		} catch (IOException e) {
			MobileServices.Crash.INSTANCE.logException(e);
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The destination path is returned after the streams close, whether or not the copy step
		// ran or succeeded.
		return sampleCopyFile.getPath();
	}

	/**
	 * Needs PackController.instance.packInfo to be set; it returns a subfolder named by that
	 * pack's product ID.
	 */
	public static String getDirectoryForNewSequence(Context context) {
		String directoryPathName = null;
		String productID = PackController.instance.packInfo.productId;
		directoryPathName = getRecordDirectoryForPack(context, productID);
		return directoryPathName;
	}

	/**
	 * Returns null when there is no data dir, but "" when the songs folder can't be created.
	 */
	public static String getRecordDirectoryforSong(Context context) {
		File songRecordFile = null;
		File rootDir = FileUtils.getApplicationDataDir(context);

		if (rootDir == null)
			return null;

		songRecordFile = new File(rootDir, "songs");

		if (!songRecordFile.exists() && !songRecordFile.mkdirs()) {
			Log.e("RL Song Dir", "Directory not created");

			//fallback if can't create a dir inside rl data folder

			return "";
		}
		return songRecordFile.getAbsolutePath();

	}

	/**
	 * Creates the folder if needed but ignores the mkdirs result, so the path is returned even if
	 * it doesn't exist.
	 */
	public static String getRecordDirectoryForPack(Context context, String packProductID) {
		String recordDirectoryName = StorageUtils.getRecordSampleDir(context);
		File recordDirectory = new File(recordDirectoryName, packProductID);
		if (!recordDirectory.exists()) {
			recordDirectory.mkdirs();
		}
		return recordDirectory.getPath();
	}

	/**
	 * Builds <data dir>/Projects/<projectName>/Sequences. A failure at any level returns null.
	 */
	public static String getSequenceDirectoryForProject(Context context, String projectName) {
		String projectDir = getProjectDirectory(context, projectName);
		if (projectDir == null)
			return null;
		File sequenceDir = new File(projectDir, "Sequences");
		if (!sequenceDir.exists() && !sequenceDir.mkdirs()) {
			return null;
		}
		return sequenceDir.getPath();
	}

	/**
	 * Creates <data dir>/Projects/<projectName> on demand, or returns null if that fails.
	 */
	public static String getProjectDirectory(Context context, String projectName) {
		String projectsPath = getProjectsDirectory(context);
		if (projectsPath == null)
			return null;
		File projectDir = new File(projectsPath, projectName);
		if (!projectDir.exists() && !projectDir.mkdirs()) {
			return null;
		}
		return projectDir.getPath();
	}

	/**
	 * Parent of every project folder; null if the data dir is unavailable or the folder can't be
	 * made.
	 */
	public static String getProjectsDirectory(Context context) {
		File rootDir = FileUtils.getApplicationDataDir(context);

		if (rootDir == null)
			return null;
		File projectsDir = new File(rootDir, "Projects");
		if (!projectsDir.exists() && !projectsDir.mkdirs()) {
			return null;
		}
		return projectsDir.getPath();
	}

	/**
	 * Same pattern as the user mappings folder but named "mappings", so the two sets stay apart.
	 */
	public static String getBuiltInMappingsDirectory(Context context) {
		File rootDir = FileUtils.getApplicationDataDir(context);

		if (rootDir == null)
			return null;
		File mappingDir = new File(rootDir, "mappings");
		if (!mappingDir.exists() && !mappingDir.mkdirs()) {
			return null;
		}
		return mappingDir.getPath();
	}

	public static String getUserMappingsDirectory(Context context) {
		File rootDir = FileUtils.getApplicationDataDir(context);

		if (rootDir == null)
			return null;
		File mappingDir = new File(rootDir, "userMappings");
		if (!mappingDir.exists() && !mappingDir.mkdirs()) {
			return null;
		}
		return mappingDir.getPath();
	}

	public static final String getTruc() {
		if (TextUtils.equals("playStore", "appGallery")) {
			return "oZ7Nw5YVM8x2bgTSu5ob28KYYlOf1at8WSLY9I4Y6tN6H";
		} else {
			return "Uwoyk2Lo4av2fG/MsArIjWrVAdJSaeO/8O3imofgtYDNNB+L1SK+nYD4";
		}
	}

	/**
	 * A sample can be deleted only if it is a real file whose path lies inside the application
	 * data dir; assets and null are refused.
	 */
	public static boolean canDeleteSample(Context context, String filepath) {
		if (filepath == null) {
			return false;
		}
		if (filepath.startsWith("OBB:")) { // if it's an obb file we can't delete it
			return false;
		}
		File userDir = FileUtils.getApplicationDataDir(context);
		if (userDir == null) {
			return false;
		}

		// A plain substring test, so the data dir path may appear anywhere in filepath.
		return filepath.contains(userDir.getPath());// if it is included in the User Dir, we can delete it
	}

	/**
	 * Indexed by category ID, so the order of entries is the ID mapping.
	 */
	private static final int[] categoryResArray = new int[]{
			R.string.all_packs,
			R.string.house_techno,
			R.string.hiphop,
			R.string.live_music,
			R.string.edm,
			R.string.bass_breaks,
			R.string.electro,
			R.string.downtempo,
			R.string.hardcore_trance,
			R.string.experimental_sounds,
			R.string.house,
			R.string.techno,
			R.string.dub,
			R.string.drumandbass,
			R.string.rock,
			R.string.pop,
			R.string.metal,
			R.string.world,
			R.string.reggae,
			R.string.soul,
			R.string.disco,
			R.string.funk,
			R.string.rnb,
			R.string.standards,
			R.string.classical,
			R.string.movie,
			R.string.others, // OTHERS = 26
			R.string.trap,
	};

	/**
	 * -1 means the owned list, and IDs past the end map to "others". Example: 27 gives trap, 40
	 * gives others. Other negative values aren't handled.
	 */
	public static int getCategoryResFromID(int categoryID) {
		if (categoryID == -1) { //Owned case
			return R.string.owned;
		}
		if (categoryID >= categoryResArray.length) {
			return R.string.others;
		}
		return categoryResArray[categoryID];
	}

	/**
	 * The random UUID makes each ID unique even for the same name and model. Uri.encode escapes
	 * the name, e.g. "My Kit" becomes "My%20Kit".
	 */
	public static String generateProductID(String productName) {
		UUID uuid = UUID.randomUUID();
		return "com.evlevan.user." + Build.MODEL + "." + Uri.encode(productName) + "." + uuid.toString();
	}

	/**
	 * An item counts as owned if it is flagged owned, discounted by 100% or more, authorized by
	 * billing, or included in a bundle that is authorized.
	 */
	public static boolean isInappOwned(InAppDesc inAppDesc) {
		if (inAppDesc == null) {
			return false;
		}
		boolean isOwned = inAppDesc.ownedByUser || inAppDesc.discount >= 100 || AbstractBillingController.getInstance().isInappAuthorized(inAppDesc.sku);
		// Bundles are only checked when the direct checks fail, and the loop stops at the first
		// authorized one.
		if (!isOwned && inAppDesc.containedInProductIds != null) {
			for (String sku : inAppDesc.containedInProductIds) {
				isOwned = isOwned || AbstractBillingController.getInstance().isInappAuthorized(sku);
				if (isOwned) {
					return true;
				}
			}
		}

		return isOwned;
	}

	/**
	 * Maps the engine IDs 0, 1 and 2 to display names for the support report; any other value
	 * gives "Undefined".
	 */
	public static String audioEngineIdToAudioEngineName(int oboeEngineID) {
		String oboeEngineName = "Undefined";
		switch (oboeEngineID) {
			case 1:
				oboeEngineName = "Oboe OpenSL";
				break;
			case 0:
				oboeEngineName = "Oboe AAudio";
				break;
			case 2:
				oboeEngineName = "Juce OpenSL";
				break;
		}
		return oboeEngineName;
	}
}
