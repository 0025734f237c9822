/*
 * Static helpers for bundled assets and local files: copy an asset or any InputStream into a File,
 * decode an asset into a Bitmap, and check whether external storage is mounted.
 * createFileFromAssets opens the asset through getAssetManager and passes the stream to
 * createFileFromInputStream, which closes only the output stream it creates.
 */
package jp.lorvavo.nagisa.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	public static AssetManager getAssetManager(Context context) {
		return context.getResources().getAssets();
	}

	/**
	 * Copies in 2048-byte chunks until read returns a negative count. The caller keeps ownership
	 * of inputStream, and read or write errors propagate after the finally block closes the
	 * output.
	 */
	public static void createFileFromInputStream(InputStream inputStream,
			File newFile) throws IOException {
		byte[] buffer = new byte[2048];
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(newFile);
			int readBytesLength;
			while (true) {
				readBytesLength = inputStream.read(buffer);

				if (readBytesLength < 0)
					break;

				outputStream.write(buffer, 0, readBytesLength);
			}
			// A close failure here propagates to the caller. The second close in finally ignores
			// its own errors.
			outputStream.close();
		}

		finally {
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					// nothing.
				}
		}
	}

	/**
	 * Errors are printed and swallowed, so the caller gets no signal whether newFile was written.
	 * A missing asset returns before any file is created.
	 */
	public static void createFileFromAssets(Context context, String filename,
			File newFile) {
		AssetManager assets = getAssetManager(context);
		InputStream inputStream = null;
		try {
			inputStream = assets.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			createFileFromInputStream(inputStream, newFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// nothing.
			}
		}
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	public static Bitmap createBitmapFromAssets(Context context,
			String filepath) {
		Bitmap bitmap = null;
		try {
			InputStream inputStream = getAssetManager(context).open(filepath);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as not enabled.
	 */
	public static boolean isExternalStorageEnable() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

}
