/*
 * send fills the form's four fields, sets the anonymous box, taps Send, and unwraps the mail
 * intent from the chooser, checking the recipient. The two tests then compare the exact body.
 * Parts are separated by blank lines. A signed body keeps name, email and phone and ends with a
 * blank line after the footer. An anonymous body swaps those three for a request to protect the
 * sender's identity and ends at the footer.
 */
package com.lanvotec.ensegundos.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Send hands a mail chooser the contribution, signed unless it is anonymous. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private static final String FOOTER = "ENVIADO DESDE LA APLICACION PARA ANDROID DE NOTICIAS.EXAMPLE";

	private Intent send(boolean anonymous) {
		ESFeedbackForm form = Robolectric.buildActivity(ESFeedbackForm.class).setup().get();
		// Builds the options menu on the form before the send item is clicked.
		form.onCreateOptionsMenu(new RoboMenu(form));
		((EditText) form.findViewById(R.id.editText1)).setText("Hubo un choque");
		((EditText) form.findViewById(R.id.editText2)).setText("Ana");
		((EditText) form.findViewById(R.id.editText3)).setText("ana@correo.example");
		((EditText) form.findViewById(R.id.editText4)).setText("555-0101");
		((CheckBox) form.findViewById(R.id.checkBox2)).setChecked(anonymous);
		shadowOf(form).clickMenuItem(R.id.menu_send_report);
		Intent chooser = TestSupport.nextStartedActivity(form);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "aportes@noticias.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	@Test
	public void signedContributionCarriesNameEmailAndPhone() {
		// Text, name, email and phone each followed by a blank line, then one more empty part,
		// then the footer and a final blank line.
		assertEquals("Hubo un choque\n\nAna\n\nana@correo.example\n\n555-0101\n\n\n\n" + FOOTER + "\n\n",
				send(false).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anonymousContributionLeavesThemOut() {
		assertEquals("Hubo un choque\n\nFAVOR PROTEGER MI IDENTIDAD.\n\n\n\n" + FOOTER,
				send(true).getStringExtra(Intent.EXTRA_TEXT));
	}
}
