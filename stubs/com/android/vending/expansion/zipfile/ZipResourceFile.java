package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * Replacement for the expansion-file library's zip reader, over java.util.zip: entries of the
 * main zip and of patch zips added later, a later zip winning over an earlier one.
 */
public class ZipResourceFile {
	private final Vector<ZipFile> zipFiles = new Vector<ZipFile>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		zipFiles.add(0, new ZipFile(zipFileName));
	}

	/**
	 * The entry's bytes, or null where no zip holds it.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		for (ZipFile zip : zipFiles) {
			ZipEntry entry = zip.getEntry(assetPath);
			if (entry != null)
				return zip.getInputStream(entry);
		}
		return null;
	}

	/**
	 * The entry as a descriptor over a temporary copy of its bytes, or null where no zip holds it.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		try {
			InputStream in = getInputStream(assetPath);
			if (in == null)
				return null;
			File copy = File.createTempFile("expansion", null);
			copy.deleteOnExit();
			FileOutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; )
				out.write(buffer, 0, read);
			out.close();
			in.close();
			return new AssetFileDescriptor(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY), 0, copy.length());
		} catch (IOException e) {
			return null;
		}
	}
}
