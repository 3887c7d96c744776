/*
 * Robolectric tests of the registration screen: the country spinner and its dial code, the order
 * of checks before sign-up, an accepted and a refused registration, unreadable replies and no
 * network, the terms links, and the link back to login. WebServiceRule answers the calls, and its
 * account counts as already registered. fill sets every required field and the terms box, then
 * clicks sign-up and idles the main looper, so each outcome is in place before the asserts.
 */
package com.britetia.smartclasses.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Registering this e-mail is refused as already taken; any other e-mail is accepted.
     */
    @Rule
    public final WebServiceRule webService = new WebServiceRule("taken@tuition.example", "secret");
    private RegistrationActivity activity;

    @Before
    public void setUp() {
        AppGlobal.setLoginResponse(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same permissions as the login tests are granted, so no request is left pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LoginActivityTest.PERMISSIONS);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Work posted while the activity was created runs before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void fill(String email, boolean terms) {
        field(R.id.etTutionName).setText("Bright Tuition");
        field(R.id.etCity).setText("Pune");
        field(R.id.etName).setText("Asha Rao");
        field(R.id.etMobileNo).setText("9876543210");
        field(R.id.etEmail).setText(email);
        ((CheckBox) activity.findViewById(R.id.chkTermsPolicy)).setChecked(terms);
        activity.findViewById(R.id.btnSignup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void countriesAreListedByNameWithIndiaChosen() {
        Spinner countries = activity.findViewById(R.id.spCountry);
        TextView code = activity.findViewById(R.id.tvCountryCode);
        // More than 200 countries are listed, and the default entry, India, is chosen with +91.
        assertTrue(countries.getCount() > 200);
        assertEquals("+91", code.getText().toString());
        TextView row = (TextView) countries.getSelectedView();
        assertEquals("India", row.getText().toString());

        // Picking index 0 selects Afghanistan and, once the looper idles, its code +93, which
        // shows the list starts in name order and the code follows the selection.
        countries.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Afghanistan", ((TextView) countries.getSelectedView()).getText().toString());
        assertEquals("+93", code.getText().toString());
    }

    @Test
    public void fieldChecksComeBeforeTheTermsDialog() {
        // One click with the form empty flags all five fields at once, without a dialog.
        activity.findViewById(R.id.btnSignup).performClick();
        assertEquals(activity.getString(R.string.required_tutionname), field(R.id.etTutionName).getError());
        assertEquals(activity.getString(R.string.required_city), field(R.id.etCity).getError());
        assertEquals(activity.getString(R.string.required_name), field(R.id.etName).getError());
        assertEquals(activity.getString(R.string.required_mobile), field(R.id.etMobileNo).getError());
        assertEquals(activity.getString(R.string.required_email), field(R.id.etEmail).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An address without a dot after the @ fails the e-mail check, and the terms dialog still
        // does not appear, because field checks run first.
        fill("asha@tuition", true);
        assertEquals(activity.getString(R.string.required_valid_email), field(R.id.etEmail).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The earlier e-mail error is cleared, so the next outcome is judged by the terms dialog
        // alone.
        field(R.id.etEmail).setError(null);
        fill("asha@tuition.example", false);
        // With valid fields and the terms box unchecked, the terms dialog appears and no screen
        // opens.
        assertEquals(activity.getString(R.string.required_terms), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptedRegistrationSignsInAndOpensTheWebsite() {
        // A successful registration signs the user in directly: it sets a session with a token,
        // opens the website and finishes.
        fill("asha@tuition.example", true);

        assertTrue(AppGlobal.getLoginResponse().isSuccess());
        assertFalse(AppGlobal.getLoginResponse().getAuthenticationToken().isEmpty());
        assertEquals(WebsiteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedRegistrationShowsTheMessageAndKeepsTheFields() {
        fill("taken@tuition.example", true);

        // The service's message, which includes the e-mail, is shown, and unlike a refused login
        // the fields keep their text.
        assertEquals("The e-mail taken@tuition.example is already registered.", dialogMessage());
        assertEquals("taken@tuition.example", field(R.id.etEmail).getText().toString());
        assertNull(AppGlobal.getLoginResponse());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableAnswerAndNoNetworkShowTheirErrors() {
        webService.stop();
        fill("asha@tuition.example", true);
        // An unreadable reply gives the registration screen its own error text, not the one used
        // on login.
        assertEquals(activity.getString(R.string.error_invalid_registration_response), dialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network error is shown instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill("asha@tuition.example", true);
        assertEquals(activity.getString(R.string.error_network), dialogMessage());
    }

    @Test
    public void termsLinksAreTappable() {
        TextView terms = activity.findViewById(R.id.tvTermsPolicy);
        // The terms text holds exactly two links, and LinkMovementMethod makes them respond to
        // taps.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void signInOpensLoginAndFinishesRegistration() {
        // Sign-in opens login and finishes registration, so back does not return here.
        activity.findViewById(R.id.btnSignIn).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
