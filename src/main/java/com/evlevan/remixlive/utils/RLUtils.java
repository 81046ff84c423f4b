/*
 * Composes a support email with app, locale, device, storage and audio-engine details and opens a
 * chooser for it, and restores Deep House pack samples by copying their entries out of the
 * expansion zip into the packs directory. fixDeepHouseOBBIssue rewrites a missing or empty sample
 * path into the "OBB:" form, which copyOBBFileToSD strips back to a zip entry name. The remaining
 * helpers decide whether a sample may be deleted, map category IDs to title resources and build
 * new product IDs.
 */
package com.evlevan.remixlive.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.MemoryUtils;
import com.evlevan.common.utils.Utils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.nativeInterface.RLEngine;
import com.evlevan.remixlive.vending.expansion.zipfile.APKExpansionSupport;
import com.evlevan.remixlive.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public final class RLUtils {
	public final static String URL_JSON_INAPP = "http://resources.example/livepad/inapp/inapplistdef.json";

	public static void sendEmail(Context contextRef, String intro) {
		//check application version
		String appName = contextRef.getResources().getString(R.string.app_name);
		String appVersion;

		try {
			PackageInfo pinfo = contextRef.getPackageManager().getPackageInfo(contextRef
					.getPackageName(), 0);
			// When the package lookup fails, the version is left empty and the email is still
			// sent.
			appVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "";
			e.printStackTrace();
		}

		String newline = System.getProperty("line.separator");
		Locale locale = Locale.getDefault();

		// The intro comes first, followed by blank lines, with the system information below a
		// dashed separator.
		StringBuilder body = new StringBuilder(intro + newline); //Give user space to enter feedback :)
		body.append(newline).append(newline).append(newline).append("-----------" + newline).append("System information :" + newline)
				.append(appName + " : " + appVersion + newline)
				.append("Locale : " + locale.getDisplayName() + newline)
				.append("Country : " + locale.getISO3Country() + " (" + locale.getCountry() + ")" + newline)
				.append("Language : " + locale.getISO3Language() + " (" + locale.getLanguage() + ")" + newline)
				.append("API Level : " + Build.VERSION.SDK_INT + newline)
				.append("Model : " + Build.MODEL + newline)
				.append("Brand : " + Build.BRAND + newline)
				.append("Manufacturer : " + Build.MANUFACTURER + newline)
				.append("Product : " + Build.PRODUCT + newline)
				.append("Device : " + Build.DEVICE + newline);

		if (Utils.hasLollipop()) {
			body.append("Supported CPU Abis : ");
			for (final String arch : Build.SUPPORTED_32_BIT_ABIS) {
				body.append(arch).append(", ");
			}
			for (final String arch : Build.SUPPORTED_64_BIT_ABIS) {
				body.append(arch).append(", ");
			}
			// Removes the comma after the last ABI, so "armeabi-v7a, arm64-v8a, " becomes
			// "armeabi-v7a, arm64-v8a " before the newline below.
			body.delete(body.length() - 2, body.length() - 1);
		} else {
			body.append("Cpu abi : " + Build.CPU_ABI + " , " + Build.CPU_ABI2 + newline);
		}

		body.append(newline)
				.append("Serial : " + Build.SERIAL + newline)
				.append("RAM : " + MemoryUtils.GetRAMSizeString(contextRef) + newline)
				.append("External ROM : " + MemoryUtils.getAvailableExternalMemorySizeString() + "/" + MemoryUtils.getTotalExternalMemorySizeString() + newline)
				.append("Internal ROM : " + MemoryUtils.getAvailableInternalMemorySizeString() + "/" + MemoryUtils.getTotalInternalMemorySizeString() + newline);

		// Index 0 is written as the sampling rate and index 1 as the buffer size, so the engine
		// must return at least two values.
		int[] result = RLEngine.instance.getInfoForEmail();

		body.append("SamplingRate : " + result[0] + "   BufferSize : " + result[1] + newline);

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Android] " + appName + " feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());

		try {
			// Any app handling text/plain ACTION_SEND can be picked; when none exists, a toast is
			// shown instead.
			contextRef.startActivity(Intent.createChooser(emailIntent, contextRef.getString(R.string.send_mail)));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(contextRef, R.string.no_email_client, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing for a null path, an existing non-empty file, a missing packs directory, or a
	 * path outside the packs directory's "Deep House" folder.
	 */
	public static void fixDeepHouseOBBIssue(String filePath,Context context) {
		File sampleFile;

		if(filePath==null)
			return;

		sampleFile = new File(filePath);
		if(sampleFile.exists() && sampleFile.length() >0 )//it should not be empty
			return;

		File packsRepFile = RLEngine.getPacksDirFile(context);
		if(packsRepFile == null )
			return;

		String expectedDir = packsRepFile.getPath() + "/Deep House/";
		if(filePath.startsWith(expectedDir)){
			//the file is missing or empty, copy it again from the OBB
			if(sampleFile.exists())
				sampleFile.delete();

			// Example: with packs directory "/p", "/p/Deep House/a.wav" becomes "OBB:Deep
			// House/a.wav"; the returned path is ignored.
			String tmpPath = filePath.replaceFirst(packsRepFile.getPath()+"/","OBB:");
			copyOBBFileToSD(tmpPath, context);
		}



	}

	public static String copyOBBFileToSD(String tmpPath, Context context) {
		// Drops the four-character "OBB:" prefix, so "OBB:Deep House/a.wav" gives the entry "Deep
		// House/a.wav".
		String zipEntryName = tmpPath.substring(4,tmpPath.length());
		File packDir =  RLEngine.getPacksDirFile(context);
		String obbFilePath = null;
		InputStream inputStream = null;
		// An existing file is returned as is, without checking its size.
		if(new File(packDir,zipEntryName).exists())
		//the file is already extracted
			return  new File(packDir,zipEntryName).getPath();
		// The entry name must contain a "/", or lastIndexOf gives -1 and substring throws.
		// fileName keeps its leading slash, e.g. "/a.wav", which File(parent, child) still places
		// under repdir.
		String repDirName = zipEntryName.substring(0,zipEntryName.lastIndexOf("/"));
		String fileName = tmpPath.substring(tmpPath.lastIndexOf("/"));

		File repdir = new File(packDir,repDirName);
		if(!repdir.exists())
			repdir.mkdirs();
		try{
			// A missing zip, a missing entry or a file that cannot be created makes the method
			// return null; directories made above are kept.
			ZipResourceFile zipResourceFile = APKExpansionSupport.getAPKExpansionZipFile(context,44,36);
			if(zipResourceFile == null)
				return null;
			inputStream=zipResourceFile.getInputStream(zipEntryName);
			if(inputStream ==  null)
				return null;
			File targetFile = new File(repdir,fileName);
			if(!targetFile.createNewFile())
				return null;
			FileOutputStream fileOutputStream = null;

			try {
				int readLength = -1;
				fileOutputStream = new FileOutputStream(targetFile);
				byte[] buffer = new byte[4096];
				while((readLength=inputStream.read(buffer))>0)
				{
					fileOutputStream.write(buffer,0,readLength);
				}
			}catch (IOException e2) {
				// A failed copy deletes the partial file and rethrows to the outer catch, which
				// leaves obbFilePath null.
				targetFile.delete();
				throw e2;
			}finally {
				if(fileOutputStream!=null)
					try {
						fileOutputStream.close();
					}catch (IOException e1) {
						e1.printStackTrace();
					}
			}

			obbFilePath= targetFile.getPath();

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			// The entry stream is closed on every path once opened, including the early returns
			// inside the try.
			if(inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return obbFilePath;
	}

	public static final String getTruc() {
		return "Uwoyk2Lo4av2fG/MsArIjWrVAdJSaeO/8O3imofgtYDNNB+L1SK+nYD4";
	}

	public static boolean canDeleteSample(Context context, String samplePath)
	{
		boolean retour=false;
		// Only non-"OBB:" paths containing the app data directory path anywhere count as
		// deletable; null and all other paths give false.
		if(samplePath!=null && !samplePath.startsWith("OBB:") )
		{
			File packagePackRep=FileUtils.getApplicationDataDir(context);
			if(packagePackRep!=null)
			if(samplePath.contains(packagePackRep.getPath()))
				retour=true;
		}
		return retour;
	}

	public static int getCategoryResFromID(int categoryId) {
		// Default for any ID outside -1..8.
		int res = R.string.experimental_sounds;

		switch (categoryId)
		{
			case -1:
				res = R.string.owned;
				break;
			case 0:
				res = R.string.all_packs;
				break;
			case 1:
				res = R.string.house_techno;
				break;
			case 2:
				res = R.string.hiphop;
				break;
			case 3:
				res = R.string.live_music;
				break;
			case 4:
				res = R.string.edm;
				break;
			case 5:
				res = R.string.bass_breaks;
				break;
			case 6:
				res = R.string.electro;
				break;
			case 7:
				res = R.string.downtempo;
				break;
			case 8:
				res = R.string.hardcore_trance;
				break;
		}

		return res;
	}

	/**
	 * A fresh random UUID makes every call return a new ID, shaped
	 * "com.evlevan.user.<model>.<pack>.<uuid>".
	 */
	public static String generateProductID(String packName) {
		UUID uuid = UUID.randomUUID();
		// packName is inserted as given, so any dots in it add extra segments to the ID.
		String modelName = Build.MODEL;
		return "com.evlevan.user." + modelName + "." + packName + "." +uuid.toString();
	}
}
