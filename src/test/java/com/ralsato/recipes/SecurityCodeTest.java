/*
 * Tests the security-code confirmation screen for a user stored in the default preferences. Setup
 * opens the screen with SendCode "true" and waits until the local service holds a code for that
 * address. The tests then submit codes, ask for a resend, resend to an address the service
 * refuses, and check that the submit button follows the text field. Outcomes are read from the
 * latest toast and from ApplicationContext.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

public class SecurityCodeTest extends RunningApp {
	ConfirmSecurityCodeActivity activity;

	@Before
	public void openAsMaria() throws Exception {
		// The user id and address are written before the activity is built, so the screen finds
		// them when it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("UserIdNumber", 1)
				.putString("EmailAddress", "maria@example.com").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSecurityCodeActivity.class).putExtra("SendCode", "true");
		activity = Robolectric.buildActivity(ConfirmSecurityCodeActivity.class, intent).setup().get();
		// The service records the code it sent, so tests read the correct value from it.
		assertTrue(waitFor(() -> service.securityCode("maria@example.com") != null, 10000));
	}

	String submit(String code) throws Exception {
		((EditText) activity.findViewById(R.id.emailSecurityCode)).setText(code);
		// Clearing toasts first stops an older toast from satisfying the wait. submit returns only
		// once this click has produced a new one.
		ShadowToast.reset();
		activity.findViewById(R.id.button).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theSentCodeIsAcceptedAndStored() throws Exception {
		assertEquals("correct Code", submit(service.securityCode("maria@example.com")));
		assertEquals(service.securityCode("maria@example.com"), ApplicationContext.securityCode());
	}

	@Test
	public void resendMakesANewCodeAndTheOldOneIsRefused() throws Exception {
		String first = service.securityCode("maria@example.com");
		activity.findViewById(R.id.resendcode).performClick();
		assertTrue(waitFor(() -> !first.equals(service.securityCode("maria@example.com")), 10000));
		// After a resend the first code is out of date. Submitting it must report "Incorrect Code"
		// and leave the stored code empty.
		assertEquals("Incorrect Code", submit(first));
		assertEquals("", ApplicationContext.securityCode());
	}

	@Test
	public void aCodeTheServiceRefusesToSendIsNotReportedAsSent() throws Exception {
		// Waits for the dialog from the setup's send to close, so the checks below concern the
		// resend alone.
		assertTrue(waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 10000));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("EmailAddress", "nobody@example.com").commit();
		ShadowToast.reset();
		activity.findViewById(R.id.resendcode).performClick();
		assertTrue(waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 10000));
		// No toast at all is expected: for an address the service refuses, no "sent" message
		// appears.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitIsEnabledOnlyWithText() throws Exception {
		EditText code = (EditText) activity.findViewById(R.id.emailSecurityCode);
		assertFalse(activity.findViewById(R.id.button).isEnabled());
		// Any non-empty text enables the button, and clearing the text disables it again.
		code.setText("12");
		assertTrue(activity.findViewById(R.id.button).isEnabled());
		code.setText("");
		assertFalse(activity.findViewById(R.id.button).isEnabled());
	}
}
