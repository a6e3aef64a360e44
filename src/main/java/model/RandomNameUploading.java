/*
 * Renames each uploaded file to a random uppercase hexadecimal name in its folder, dropping the
 * extension.
 */
package model;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;

public class RandomNameUploading implements FileRenamePolicy{

	@Override
	public File rename(File file) {
		return new File(file.getParentFile(), Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase());
	}

}
