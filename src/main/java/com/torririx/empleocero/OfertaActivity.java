package com.torririx.empleocero;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Detalle de una oferta: título (text1), descripción completa (text2) y fecha (fecha). El botón
 * abre el enlace de la oferta (text3), si la lista lo pasa.
 */
public class OfertaActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oferta);

		// Final so the click listener below can read text3 from it when the button is pressed.
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.titulo)).setText(intent.getStringExtra("text1"));
		((TextView) findViewById(R.id.informacion)).setText(intent.getStringExtra("text2"));
		((TextView) findViewById(R.id.fecha)).setText(intent.getStringExtra("fecha"));

		// Sin enlace (text3) no hay nada que abrir.
		Button button = (Button) findViewById(R.id.button1);
		// The click below parses text3 as it stands, so the button is enabled only when the list
		// put a link in the intent. An entry without one leaves it disabled.
		button.setEnabled(intent.hasExtra("text3"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent
						.getStringExtra("text3"))));
			}
		});
	}
}
