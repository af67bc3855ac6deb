/*
 * Copies a zip archive from the app's raw resources into its files directory and extracts it
 * there. saveZip must run first, because it sets the static flag that unzipTwo reads. When the
 * archive was already present, unzipTwo extracts nothing and relies on the files from an earlier
 * run. The context must be set before saveZip is called. The archive name is static and shared by
 * every instance, so setFileName changes it for all later calls. When extraction fails, the
 * archive is deleted so that a later run starts over.
 */
package edu.cmu.pocketsphinx.demo;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VoiceManager {
	private Context context;
	/**
	 * This flag is only ever set to true, and it is static, so it holds for the rest of the
	 * process.
	 */
	private static boolean isLanguageZipExisting = false;
	private static String fileZipName = "language.zip"; 
	public void setContext(Context context){
		this.context=context;
	}
	public static void setFileName(String fileName){
		fileZipName = fileName;
	}
	// Copies the raw resource into the files directory unless it is already there
	public void saveZip(int reId){
		String filesDir=context.getApplicationContext().getFilesDir().toString();
		File file=new File(filesDir);
		if(!file.exists()){
			file.mkdirs();
		}
		InputStream ins=context.getResources().openRawResource(reId);
		file=new File(file,fileZipName);
		// The existing file is not compared with the resource; its presence alone decides.
		if(file.exists()){
			isLanguageZipExisting = true;
			System.out.println("language.zip is existing");
		}else{
			System.out.println("language.zip is not existing");
			FileOutputStream outS;
			try {
				outS = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				try {
					int len;
					// Copies in 1024-byte chunks and stops once read returns no bytes.
					while ((len = ins.read(buffer)) > 0) {
						outS.write(buffer, 0, len);
					}
					outS.flush();
					outS.close();
				} catch (Exception e) {
					System.out.println("error1");
					// A partial copy would count as existing on the next run, which then skips it
					file.delete();
				}
			} catch (FileNotFoundException e) {
				System.out.println("error2");
			}
		}

	}

	// Extracts the archive only when saveZip found no existing copy
	public static void unzipTwo(String zipFileString, String outPathString)
			throws IOException {
		if(!isLanguageZipExisting){
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(zipFileString);
				Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
				ZipEntry zipEntry = null;
				new File(outPathString).mkdirs();

				while (enumeration.hasMoreElements()) {
					zipEntry = enumeration.nextElement();
					String entryName = zipEntry.getName();
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					try {
						if (zipEntry.isDirectory()) {
							// Directory entry names end with a separator, so the last character is
							// cut: an entry model/ gives the directory model under the output
							// path.
							String fileName = entryName.substring(0,
									entryName.length() - 1);
							File decompDirFile = new File(outPathString
									+ File.separator + fileName);
							decompDirFile.mkdirs();
						} else {
							// Parent folders are made for both backslash and slash separators: an
							// entry hmm/en/mdef creates outPath/hmm/en before the file is written.
							int pos = entryName.lastIndexOf("\\");
							String dirCom = "";
							if (pos != -1) {
								dirCom = outPathString + File.separator
										+ entryName.substring(0, pos);
								new File(dirCom).mkdirs();
							}
							pos = entryName.lastIndexOf("/");
							if (pos != -1) {
								dirCom = outPathString + File.separator
										+ entryName.substring(0, pos);
								new File(dirCom).mkdirs();
							}
							File decompFile = new File(outPathString
									+ File.separator + zipEntry.getName());
							inputStream = zipFile.getInputStream(zipEntry);
							fileOutputStream = new FileOutputStream(
									decompFile);
							int len = -1;
							byte[] c = new byte[1024];
							while ((len = inputStream.read(c)) != -1) {
								fileOutputStream.write(c, 0, len);
							}
							fileOutputStream.flush();
						}
					} catch (IOException e) {
						System.out.println("解压失败!");
						e.printStackTrace();
						// The rethrown error reaches the outer catch, which deletes the archive.
						throw new IOException("解压失败：" + e.toString());
					} finally {
						// Each entry's streams are closed here whether or not the copy succeeded,
						// and errors on close are ignored.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}

						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Without the archive the next run copies and extracts it again
				new File(zipFileString).delete();
				throw new IOException("解压失败：" + e.toString());
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	

}
