/*
 * Checks that a native crash dump found at startup is uploaded on a background thread, and that a
 * failed upload leaves the files as they were. A proxy selector records each http or https address
 * the upload asks for and connects directly; the previous selector is put back in finally. The
 * first launch has no dump, so nothing is asked; the second finds crash.dmp.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashManagerTest
{
	@Test
	public void dumpLeftAtStartIsSentToHockeyAppInTheBackground() throws Exception
	{
		File folder = RuntimeEnvironment.getApplication().getFilesDir();
		// A file that is not a dump, to check the upload leaves it untouched.
		File other = new File(folder, "crash.txt");
		Files.write(other.toPath(), "no dump".getBytes());
		List<URI> asked = new CopyOnWriteArrayList<>();
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				if (uri.getScheme().startsWith("http"))
				{
					asked.add(uri); // then connects directly
				}
				return Arrays.asList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {}
		});
		try
		{
			Game.start().pause().resume(); // no dump; CrashManager.register on each resume
			File dump = new File(folder, "crash.dmp");
			// Written after the first launch and starting with the minidump signature.
			Files.write(dump.toPath(), "MDMP".getBytes());
			Game.start();

			// The upload runs in the background, so the log is polled every 20 ms for up to 30
			// seconds until the failure entry appears.
			long end = System.currentTimeMillis() + 30000;
			while (ShadowLog.getLogsForTag("NativeCrashManager").isEmpty() && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
			List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag("NativeCrashManager");
			assertEquals(1, failures.size());
			assertTrue(failures.get(0).msg, failures.get(0).msg.startsWith("Crash upload failed for crash.dmp: "));
			// Exactly one upload address was asked for, so the dump-free launch sent nothing.
			assertEquals("[https://sdk.hockeyapp.net/api/2/apps/00000000000000000000000000000000/crashes/upload]",
					asked.toString());
			// After the failure the dump is kept and no faketrace file is left behind.
			assertTrue(dump.exists());
			assertFalse(new File(folder, "crash.faketrace").exists());
			assertEquals("no dump", new String(Files.readAllBytes(other.toPath())));
		}
		finally
		{
			ProxySelector.setDefault(proxies);
		}
	}
}
