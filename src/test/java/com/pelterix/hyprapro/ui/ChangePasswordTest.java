/*
 * Runs one scenario on the change-password screen opened from the drawer. Each validation rule is
 * triggered once without any request leaving. The server then refuses a wrong old password, the
 * correct one changes it and goes home, and a new login with the new password reaches the home
 * screen.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's change of password, its rules, and the next login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends RoadmapTestBase {

    @Test
    public void eachRuleOnceThenTheNewPasswordLogsIn() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_change_password));
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView old = screen.findViewById(R.id.txt_old_password);
        TextView password = screen.findViewById(R.id.txt_new_password);
        TextView confirm = screen.findViewById(R.id.txt_confirm_password);

        // With everything empty, the old field says "Missing" and the new field shows the 6-to-20
        // length message.
        apply(screen, "", "", "");
        assertEquals("Missing", old.getError().toString());
        assertEquals(screen.getString(R.string.password_length_invalid, 6, 20), password.getError().toString());
        // "abc" has 3 characters, below the minimum of 6.
        apply(screen, "pass1234", "abc", "abc");
        assertEquals(screen.getString(R.string.password_length_invalid, 6, 20), password.getError().toString());
        // The two new values differ only in their last character, so the mismatch error lands on
        // the confirm field.
        apply(screen, "pass1234", "newpass99", "newpass98");
        assertEquals(screen.getString(R.string.password_mismatch), confirm.getError().toString());
        // None of the three invalid attempts reached the server.
        assertNull(server.last("ChangePassword"));

        // a wrong old password is refused by the server and the screen stays
        apply(screen, "wrong", "newpass99", "newpass99");
        TestSupport.idleUntil(() -> server.last("ChangePassword") != null && TestSupport.answered());
        // After the wrong old password, driver1's record on the server still holds the original
        // password.
        assertEquals("pass1234", server.find("drivers", "user", "driver1").get("password").getAsString());

        apply(screen, "pass1234", "newpass99", "newpass99");
        // A successful change starts HomeActivity from the screen.
        TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The new password must now log in, reaching HomeActivity.
        assertEquals(HomeActivity.class.getName(), TestSupport.logIn("driver1", "newpass99").getComponent().getClassName());
    }

    /**
     * Clears every error before clicking, so each assertion sees only the error set by that click.
     */
    private static void apply(ChangePasswordActivity screen, String old, String password, String confirm) {
        ((TextView) screen.findViewById(R.id.txt_old_password)).setText(old);
        ((TextView) screen.findViewById(R.id.txt_new_password)).setText(password);
        ((TextView) screen.findViewById(R.id.txt_confirm_password)).setText(confirm);
        ((TextView) screen.findViewById(R.id.txt_old_password)).setError(null);
        ((TextView) screen.findViewById(R.id.txt_new_password)).setError(null);
        ((TextView) screen.findViewById(R.id.txt_confirm_password)).setError(null);
        screen.findViewById(R.id.btn_apply).performClick();
    }
}
