/*
 * Prints the first screen the app shows when it is started through its manifest launcher intent
 * and fed by the local server. The screen is the title, the spinner choice, the action-bar item
 * and one line per offer as title | summary | date.
 */
package com.torririx.empleocero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command runs it with Robolectric as the app's host. It starts the
 * feed stand-in, opens the manifest's launcher activity, runs the main looper until the feed
 * download has ended and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

	@Test
	public void arrancar() throws Exception {
		Entorno.servidorEnMarcha();
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torririx.empleocero");
		HttpGetServletActivity3 actividad = Robolectric
				.buildActivity(Class.forName(lanzador.getComponent().getClassName())
						.asSubclass(HttpGetServletActivity3.class), lanzador)
				.setup().get();
		// Entorno.nuevoProceso isn't called, so the AsyncTask executor isn't replaced and the
		// download finishes off the main thread. The loop sleeps and idles the looper until text
		// is set, giving up after 300 rounds of 100 ms, about 30 seconds.
		for (int i = 0; i < 300 && actividad.text == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		StringBuilder pantalla = new StringBuilder("\n===== " + actividad.getTitle() + " =====\n");
		Spinner ciudad = (Spinner) actividad.findViewById(R.id.spinner1);
		pantalla.append("Spinner: ").append(ciudad.getSelectedItem()).append('\n');
		// Maps the selected navigation index back to its label in nav_list.
		pantalla.append("Action bar: ").append(actividad.getResources().getStringArray(R.array.nav_list)[
				actividad.getSupportActionBar().getSelectedNavigationIndex()]).append('\n');
		ListView lista = (ListView) actividad.findViewById(R.id.lstData);
		ListAdapter filas = lista.getAdapter();
		// A null adapter is the first-launch case and is reported the same way as an empty list.
		if (filas == null || filas.isEmpty()) {
			pantalla.append("(the list of offers is empty)\n");
		} else {
			for (int i = 0; i < filas.getCount(); i++) {
				View fila = filas.getView(i, null, lista);
				pantalla.append(Entorno.texto(fila, R.id.titulo)).append(" | ").append(Entorno.texto(fila, R.id.informacion))
						.append(" | ").append(Entorno.texto(fila, R.id.fecha)).append('\n');
			}
		}
		System.out.println(pantalla);
	}
}
