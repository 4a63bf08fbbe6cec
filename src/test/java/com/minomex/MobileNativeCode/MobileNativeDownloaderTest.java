package com.minomex.MobileNativeCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Ue4Log;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileNativeDownloaderTest
{
	private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	private final String folder = DeviceInfo.GetExternalFilesDir(activity) + "patch";

	private final byte[] body = new byte[4096 * 5 + 123];
	private final CountDownLatch serve = new CountDownLatch(1);

	private HttpServer serve() throws Exception
	{
		new Random(7).nextBytes(body);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pak0.pak", exchange -> {
			try
			{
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
		return server;
	}

	private void download(HttpServer server)
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pak0.pak";
		MobileNativeDownloader.DownloadFile(activity, url, "pak0.pak", folder, body.length);
	}

	@Test
	public void downloadWritesTheWholeFile() throws Exception
	{
		HttpServer server = serve();
		try
		{
			serve.countDown();
			download(server);

			assertEquals("OnNativeDownloadComplete(true, Success)", Ue4Log.await("OnNativeDownloadComplete"));
			assertArrayEquals(body, Files.readAllBytes(new File(folder, "pak0.pak").toPath()));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void pausedDownloadReadsNothingUntilResumed() throws Exception
	{
		HttpServer server = serve();
		try
		{
			download(server);
			MobileNativeDownloader.Pause();
			serve.countDown();
			Thread.sleep(500);
			assertEquals(0, new File(folder, "pak0.pak").length());
			assertTrue(Ue4Log.lines().isEmpty());

			MobileNativeDownloader.Resume();

			assertEquals("OnNativeDownloadComplete(true, Success)", Ue4Log.await("OnNativeDownloadComplete"));
			assertArrayEquals(body, Files.readAllBytes(new File(folder, "pak0.pak").toPath()));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void anUnreachableUrlReportsFailure() throws Exception
	{
		MobileNativeDownloader.DownloadFile(activity, "http://127.0.0.1:1/pak0.pak", "pak0.pak", folder, 10);

		assertTrue(Ue4Log.await("OnNativeDownloadComplete").startsWith("OnNativeDownloadComplete(false, "));
	}
}
