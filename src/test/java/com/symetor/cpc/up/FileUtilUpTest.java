package com.symetor.cpc.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilUpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMissingFileOrFolderIsReportedNotThrown() throws Exception {
        File missing = new File(folder.getRoot(), "none/a.pdf");
        assertNull(FileUtilUp.encodeBase64File(missing.getPath()));
        FileUtilUp.base64StringToPDF("JVBERi0xLjQ=", missing.getPath());
        assertFalse(missing.exists());
    }

    @Test
    public void aCompressedImageIsNamedAfterItsFile() {
        assertEquals("compress_c.jpg", FileUtilUp.newInstance().getCompressFileName("/a/b/c.jpg"));
        assertEquals("compress_c.jpg", FileUtilUp.newInstance().getCompressFileName("c.jpg"));
    }
}
