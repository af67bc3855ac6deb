/*
 * Installs a downloaded skin archive in the background. The intent carries the zip path and the
 * theme name; the zip is extracted into SkinManager's skin directory, and on success the theme
 * becomes the selected one and the stored display name is cleared. A broadcast with ACTION and the
 * theme is always sent afterwards, whether extraction worked or not, so listeners must check the
 * selected theme themselves.
 */
package com.caldanor.watchtv.util;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SkinService extends IntentService {
	public static final String TAG = "SkinService";

	public static final String FILE_PATH = "file";
	public static final String THEME = "theme";
	public static final String ACTION = "skin_update_finish";

	public SkinService() {
		super(TAG);
	}

	/**
	 * IntentService runs this on a worker thread and handles queued intents one at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String theme = intent.getStringExtra(THEME);
		final String filePath = intent.getStringExtra(FILE_PATH);

		String path = SkinManager.getSkinPath();
		if (unZip(filePath, path)) {
			SkinManager.setSelectedTheme(this, theme);
			SkinManager.setSelectedThemeName(this, "");
		}
		Intent bc = new Intent(ACTION);
		bc.putExtra(THEME, theme);
		sendBroadcast(bc);
	}

	private boolean unZip(String input, String output) {
		boolean success = false;
		File zipFile = new File(input);
		File outputDir = new File(output);

		FileInputStream fin;
		ZipInputStream in = null;
		FileOutputStream out = null;

		try {
			fin = new FileInputStream(zipFile);
			CheckedInputStream cin = new CheckedInputStream(fin, new CRC32());
			BufferedInputStream bufferIn = new BufferedInputStream(cin);
			in = new ZipInputStream(bufferIn);
			ZipEntry entry;
			byte[] buf = new byte[1024];
			File base = new File(outputDir.getPath() + File.separator);

			// Any IOException, including a refused entry, stops extraction and returns false;
			// files already written stay on disk.
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();

				if (entry.isDirectory()) {
					File f = new File(outputDir.getPath() + File.separator + name);
					// Entries whose names resolve outside the output directory, for example
					// through "..", are refused.
					if (!isInside(base, f)) {
						throw new IOException("invalid zip entry: " + name);
					}
					f.mkdirs();
					continue;
				} else {
					File f = new File(outputDir.getPath() + File.separator + name);
					if (!isInside(base, f)) {
						throw new IOException("invalid zip entry: " + name);
					}
					// Parent folders are created here because a zip need not list a directory
					// entry before the files inside it.
					f.getParentFile().mkdirs();
					f.createNewFile();
					out = new FileOutputStream(f);
					int len = 0;
					while ((len = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
				}
			}
			success = true;
		} catch (IOException e) {
			success = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.logInfo(getClass(), "unzip close fail" + e);
			}
		}

		return success;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * stops a sibling such as skin2 from matching the base skin. With base /d/skin, the entry ../x
	 * becomes /d/x and is rejected.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
