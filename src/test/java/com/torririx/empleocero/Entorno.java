package com.torririx.empleocero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import jobfeed.ServidorOfertas;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared by the tests and the launcher: the feed stand-in behind the JVM's HTTP proxy settings,
 * the activity's static fields as a new process has them, and downloads that end before the main
 * looper runs onPostExecute.
 */
final class Entorno {

	static final String FEED = "http://jobfeed.example/ofertas/feed.php?p=";
	/** Serves {@link #feedPropio} as it is, for feeds that the stand-in's data can't shape. */
	static final String PROPIO = "http://jobfeed.example/propio";
	static String feedPropio = "";

	private static HttpServer servidor;

	private Entorno() {
	}

	/** Starts the stand-in once per JVM and points the app's plain http URLs at it. */
	static void servidorEnMarcha() throws Exception {
		if (servidor == null) {
			// Port 0 takes a free port. The data path is relative to the working directory.
			servidor = ServidorOfertas.arrancar(0, Paths.get("stubs/ofertas.tsv"));
			// Reads feedPropio when each request arrives, so a test sets it before opening the
			// activity that downloads it.
			servidor.createContext("/propio", peticion -> {
				byte[] cuerpo = feedPropio.getBytes(StandardCharsets.UTF_8);
				peticion.sendResponseHeaders(200, cuerpo.length);
				peticion.getResponseBody().write(cuerpo);
				peticion.close();
			});
		}
		// Runs on every call, not only the first, because a test may have pointed the proxy at a
		// closed port.
		proxyEn(servidor.getAddress().getPort());
	}

	static void proxyEn(int puerto) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
	}

	/** The static fields as a new process starts with them, and downloads run when started. */
	static void nuevoProceso() throws Exception {
		// The activity's fields are static and keep their values between activities in one JVM.
		// Reflection matches the exact names, accents included; a rename fails with
		// NoSuchFieldException.
		poner("inicio", true);
		poner("inicio_verificador", true);
		poner("posición_inicial", 0);
		poner("posición_guardada", 0);
		HttpGetServletActivity3.URL = FEED + "barcelona";
		// doInBackground then runs inline on the calling thread, so the download has ended before
		// esperar runs onPostExecute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	static void esperar() {
		// Runs what is queued on the main looper, such as onPostExecute or a restart posted by a
		// pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void poner(String nombre, Object valor) throws Exception {
		Field campo = HttpGetServletActivity3.class.getDeclaredField(nombre);
		campo.setAccessible(true);
		campo.set(null, valor);
	}
}
