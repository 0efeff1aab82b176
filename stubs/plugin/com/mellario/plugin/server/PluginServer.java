// Stand-in for the plugin server that the app downloads plugins from: serves a folder's files over HTTP on 127.0.0.1.
package com.mellario.plugin.server;

import android.util.Log;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginServer {
	private static final String TAG = "PluginServer";
	private final Path root;
	private HttpServer server;
	private ExecutorService executor;

	public PluginServer(File root) {
		this.root = root.toPath().toAbsolutePath().normalize();
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
			boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file);
			log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
			if (!found) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			}
			exchange.close();
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		log("serving " + root + " at " + url(""));
	}

	public synchronized int getPort() {
		if (server == null) throw new IllegalStateException("server not started");
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + "/" + (path == null ? "" : path.replaceFirst("^/+", ""));
	}

	public synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		log("stopped");
	}

	private static void log(String msg) {
		try {
			Log.i(TAG, msg);
		} catch (Throwable notOnAndroid) { // plain JVM: android.util.Log missing or without natives
			System.out.println(TAG + ": " + msg);
		}
	}

	public static void main(String[] args) throws Exception {
		PluginServer s = new PluginServer(new File(args[0]));
		s.start();
		System.out.println(s.url(""));
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
