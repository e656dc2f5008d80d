package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/*
 * Replacement for the expansion-file library's lookup: the main and patch .obb zips under the
 * external storage's Android/obb/<package>/, as GameActivity.getAPKExpansionFiles names them.
 * Returns null where the main zip is missing.
 */
public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		String packageName = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File main = new File(dir, "main." + mainVersion + "." + packageName + ".obb");
		if (mainVersion <= 0 || !main.isFile())
			return null;
		ZipResourceFile zip = new ZipResourceFile(main.getPath());
		File patch = new File(dir, "patch." + patchVersion + "." + packageName + ".obb");
		if (patchVersion > 0 && patch.isFile())
			zip.addPatchFile(patch.getPath());
		return zip;
	}
}
