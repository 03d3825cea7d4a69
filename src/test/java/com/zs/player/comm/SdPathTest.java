/*
 * Checks that the mix MP3 and cover paths for an id sit under ZSRED/mix below the base path, and
 * that building them leaves that folder on disk.
 */
package com.zs.player.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdPathTest {

	@Test
	public void mixPathsLieInTheMixFolderWhichExists() {
		// the app's start makes ZSRED; the getters make the mix folder inside it
		com.prilelin.utils.SdCardUtil.createDIR(SdPath.record_creat_baseFolder);
		String mp3 = SdPath.getMixResultMP3Path("3");
		assertEquals(SdPath.baseFilePath + "/ZSRED/mix/3.mp3", mp3);
		assertEquals(SdPath.baseFilePath + "/ZSRED/mix/3.png", SdPath.getMixResultMP3Cover("3"));
		// Only the getters can have made the mix folder, since the test itself creates just the
		// base folder.
		assertTrue(new File(mp3).getParentFile().isDirectory());
	}
}
