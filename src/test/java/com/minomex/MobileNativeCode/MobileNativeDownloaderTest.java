/*
 * Tests MobileNativeDownloader against a local HTTP server from the JDK that serves a fixed
 * pseudo-random body and holds its reply until the serve latch is released. That hold lets tests
 * pause or stop a download before any data flows. Each test then checks the file written under the
 * patch folder and the OnNativeDownloadComplete line the downloader logs.
 */
package com.minomex.MobileNativeCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Ue4Log;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileNativeDownloaderTest
{
	private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	private final String folder = DeviceInfo.GetExternalFilesDir(activity) + "patch";
	/**
	 * Five 4096-byte blocks plus 123 bytes, 20603 bytes in all, so the file does not end on a
	 * block boundary.
	 */
	private final byte[] body = new byte[4096 * 5 + 123];
	/** The server answers once this is released. */
	private final CountDownLatch serve = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		// A fixed seed gives the same bytes on each run.
		new Random(7).nextBytes(body);
		// Port 0 lets the system choose a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pak0.pak", exchange -> {
			try
			{
				// The reply is held until serve is released, so a test can pause the download
				// before any byte arrives.
				serve.await();
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private String url(String fileName)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName;
	}

	private void download()
	{
		MobileNativeDownloader.DownloadFile(activity, url("pak0.pak"), "pak0.pak", folder, body.length);
	}

	private void assertWholeFileWritten() throws Exception
	{
		assertEquals("OnNativeDownloadComplete(true, Success)", Ue4Log.await("OnNativeDownloadComplete"));
		assertArrayEquals(body, Files.readAllBytes(new File(folder, "pak0.pak").toPath()));
	}

	@Test
	public void downloadWritesTheWholeFile() throws Exception
	{
		serve.countDown();
		download();

		assertWholeFileWritten();
	}

	@Test
	public void pausedDownloadReadsNothingUntilResumed() throws Exception
	{
		download();
		// Pausing before the server answers, then waiting 500 ms, shows that a paused download
		// writes nothing to the file and logs no callback.
		MobileNativeDownloader.Pause();
		serve.countDown();
		Thread.sleep(500);
		assertEquals(0, new File(folder, "pak0.pak").length());
		assertTrue(Ue4Log.lines().isEmpty());

		MobileNativeDownloader.Resume();

		assertWholeFileWritten();
	}

	@Test
	public void stoppedDownloadEndsAndTheNextOneCompletes() throws Exception
	{
		byte[] small = "after the stopped download ends.".getBytes(StandardCharsets.UTF_8);
		server.createContext("/after-stop.txt", exchange -> {
			exchange.sendResponseHeaders(200, small.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(small);
			}
		});
		download();
		MobileNativeDownloader.Pause();
		// The current worker is saved before Stop so that the join below checks this thread,
		// whatever the field holds later.
		Thread stoppedWorker = MobileNativeDownloader.WorkerThread;
		serve.countDown();
		// The task logs this just before its loop, where it now waits while paused.
		for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("Patch").stream().noneMatch(item -> item.msg.startsWith("start Downloading")); i++)
		{
			Thread.sleep(10);
		}

		// Stopping while paused must end the worker within 10 s. The single completion line and
		// the empty pak0.pak then show that the stopped download reported nothing and wrote
		// nothing.
		MobileNativeDownloader.Stop();
		stoppedWorker.join(10_000);
		assertFalse(stoppedWorker.isAlive());

		MobileNativeDownloader.DownloadFile(activity, url("after-stop.txt"), "after-stop.txt", folder, small.length);

		assertEquals("OnNativeDownloadComplete(true, Success)", Ue4Log.await("OnNativeDownloadComplete"));
		assertArrayEquals(small, Files.readAllBytes(new File(folder, "after-stop.txt").toPath()));
		assertEquals(1, Ue4Log.lines().stream().filter(line -> line.startsWith("OnNativeDownloadComplete")).count());
		assertEquals(0, new File(folder, "pak0.pak").length());
	}

	@Test
	public void aStreamShorterThanTheGivenSizeReportsFailure() throws Exception
	{
		serve.countDown();
		// Asking for one byte more than is served makes the stream end short; the message gives
		// bytes read over bytes expected, 20603/20604.
		MobileNativeDownloader.DownloadFile(activity, url("pak0.pak"), "pak0.pak", folder, body.length + 1);

		assertEquals("OnNativeDownloadComplete(false, Stream ended at " + body.length + "/" + (body.length + 1) + ")",
				Ue4Log.await("OnNativeDownloadComplete"));
	}

	@Test
	public void anUnreachableUrlReportsFailure() throws Exception
	{
		// Port 1 on the loopback address is expected to refuse the connection; only the false
		// prefix of the message is checked.
		MobileNativeDownloader.DownloadFile(activity, "http://127.0.0.1:1/pak0.pak", "pak0.pak", folder, 10);

		assertTrue(Ue4Log.await("OnNativeDownloadComplete").startsWith("OnNativeDownloadComplete(false, "));
	}
}
