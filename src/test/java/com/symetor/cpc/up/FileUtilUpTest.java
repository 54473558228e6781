/*
 * Checks FileUtilUp's edge cases under Robolectric: paths in a missing folder give null or write
 * nothing rather than throwing, cut Base64 text throws, a log folder that can't be made gives an
 * empty path, and compressed image names are built from the file's own name.
 */
package com.symetor.cpc.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilUpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMissingFileOrFolderIsReportedNotThrown() throws Exception {
        File missing = new File(folder.getRoot(), "none/a.pdf");
        // The folder none doesn't exist, so encoding returns null and writing the PDF creates no
        // file.
        assertNull(FileUtilUp.encodeBase64File(missing.getPath()));
        FileUtilUp.base64StringToPDF("JVBERi0xLjQ=", missing.getPath());
        assertFalse(missing.exists());
        // Cut Base64 text is the decoder's failure.
        assertThrows(IllegalArgumentException.class, () -> FileUtilUp.base64StringToPDF("JVBERi0xL", missing.getPath()));
        // A log folder that can't be made, as below a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // newFile makes sd a regular file, and with the storage root pointing at it createLogPath
        // returns an empty string.
        ShadowEnvironment.setExternalStorageDirectory(folder.newFile("sd").toPath());
        assertEquals("", FileUtilUp.newInstance().createLogPath());
    }

    @Test
    public void aCompressedImageIsNamedAfterItsFile() {
        // Only the name after the last slash is kept, with compress_ in front; a bare name gives
        // the same result.
        assertEquals("compress_c.jpg", FileUtilUp.newInstance().getCompressFileName("/a/b/c.jpg"));
        assertEquals("compress_c.jpg", FileUtilUp.newInstance().getCompressFileName("c.jpg"));
    }
}
