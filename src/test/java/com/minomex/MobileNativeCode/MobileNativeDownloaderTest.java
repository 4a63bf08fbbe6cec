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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileNativeDownloaderTest
{
	private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	private final String folder = DeviceInfo.GetExternalFilesDir(activity) + "patch";

	@Test
	public void downloadWritesTheWholeFile() throws Exception
	{
		byte[] body = new byte[4096 * 5 + 123];
		new Random(7).nextBytes(body);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pak0.pak", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pak0.pak";
			MobileNativeDownloader.DownloadFile(activity, url, "pak0.pak", folder, body.length);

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
