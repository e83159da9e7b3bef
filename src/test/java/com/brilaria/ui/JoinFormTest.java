/*
 * Tests JoinActivity's local form checks without any server. The activity is built without an
 * intent, so a form that passes every check ends at the retry alert and nothing is sent. check
 * refills a form known to pass, applies one change, presses register and returns the alert's
 * message. Because every field is rewritten on each call, one activity serves many checks in a
 * row. Expected messages come from string resources. After each test, two statics that outlive the
 * activity are set back: recommenderRequired to false and PushHandler.instance to null.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brilaria.daolmini.R;

import java.util.function.Consumer;

import app.notice.PushHandler;
import config.AppConfig;

// Issue 8: the sign-up form's length, character, repeat, bank and recommender rules and their
// order. With no server list a form that passes them all ends at the "no server" alert, so nothing
// is sent here.
@RunWith(RobolectricTestRunner.class)
public class JoinFormTest {
    private JoinActivity join;

    @Before
    public void form() {
        // Built without an intent, unlike the join screen that login opens.
        join = Robolectric.buildActivity(JoinActivity.class).setup().get();
    }

    @After
    public void defaults() {
        AppConfig.recommenderRequired = false;
        PushHandler.instance = null;
    }

    /** The message a good form with one change gets when Register is pressed. */
    private String check(Consumer<JoinActivity> change) {
        join.idInput.setText("newbie01");
        join.password1Input.setText("abcd1234");
        join.password2Input.setText("abcd1234");
        join.nameInput.setText("박신입");
        join.emailInput.setText("newbie@example.com");
        join.mobileInput.setText("01012345678");
        join.bankSpinner.setSelection(1);
        join.accountInput.setText("110987654321");
        join.ownerInput.setText("박신입");
        // An empty recommender is part of the passing baseline while recommenderRequired is false.
        join.recommenderInput.setText("");
        // The change runs after the baseline, so it overrides just the fields it sets.
        change.accept(join);
        join.findViewById(R.id.btn_register).performClick();
        // Read right after the click with no idling, so the checks and the resulting alert happen
        // synchronously.
        return join.alertDialog.messageView.getText().toString();
    }

    private String text(int id) {
        return join.getString(id);
    }

    /**
     * Builds exact-length strings for the bounds; 21 is one past the 20 limit tested for several
     * fields.
     */
    private static String repeat(char c, int n) {
        return String.valueOf(c).repeat(n);
    }

    @Test
    public void aFormThatPassesEveryRuleLooksForItsServer() {
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> { }));
        // A null task shows that the passing form stopped at the missing server list and sent
        // nothing.
        assertNull(PushHandler.getInstance().currentTask);
    }

    @Test
    public void idsAreFiveToTwentyCharactersAfterSpacesGo() {
        assertEquals(text(R.string.error_id_length), check(j -> j.idInput.setText("abcd")));
        assertEquals(text(R.string.error_id_length), check(j -> j.idInput.setText(repeat('a', 21))));
        // Spaces are removed before counting, so "ab cd" becomes "abcd", four characters, and
        // fails on length.
        assertEquals(text(R.string.error_id_length), check(j -> j.idInput.setText("ab cd")));
        // length is checked before the characters
        assertEquals(text(R.string.error_id_length), check(j -> j.idInput.setText("a_b")));
        assertEquals(text(R.string.error_id_char), check(j -> j.idInput.setText("new_bie")));
        // With spaces removed this is "newbie01" and passes; the next line shows the field itself
        // is rewritten to the stripped id.
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> j.idInput.setText(" new bie 01 ")));
        assertEquals("newbie01", join.idInput.getText().toString());
    }

    @Test
    public void passwordsAreFiveToTwentyKeepTheirSpacesAndMustBeRepeatedAsTyped() {
        assertEquals(text(R.string.error_password_length), check(j -> j.password1Input.setText("abcd")));
        assertEquals(text(R.string.error_password_length), check(j -> j.password1Input.setText(repeat('a', 21))));
        // Nine characters pass the length rule and both fields agree, so the kept space is what
        // fails.
        assertEquals(text(R.string.error_password_char), check(j -> {
            j.password1Input.setText("abcd 1234");
            j.password2Input.setText("abcd 1234");
        }));
        // A trailing space makes the repeat differ; passwords are not trimmed before comparing.
        assertEquals(text(R.string.error_password2), check(j -> j.password2Input.setText("abcd1234 ")));
        assertEquals(text(R.string.error_password2), check(j -> j.password2Input.setText("")));
    }

    @Test
    public void nameEmailAndMobileHaveTheirLengthsAndAnEmailItsDomain() {
        // One character is too short, while "박 신" below, three characters with a space, passes.
        assertEquals(text(R.string.error_name_info), check(j -> j.nameInput.setText("박")));
        assertEquals(text(R.string.error_name_info), check(j -> j.nameInput.setText(repeat('가', 21))));
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> j.nameInput.setText("박 신")));
        assertEquals(text(R.string.error_email_info), check(j -> j.emailInput.setText("")));
        // 19 plus 12 is 31 characters and fails; 18 plus 12 is 30 and passes, so 30 is the longest
        // accepted email.
        assertEquals(text(R.string.error_email_info), check(j -> j.emailInput.setText(repeat('a', 19) + "@example.com")));
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> j.emailInput.setText(repeat('a', 18) + "@example.com")));
        // an email is name@domain.tld
        assertEquals(text(R.string.error_email_info), check(j -> j.emailInput.setText("kim.trader@example")));
        assertEquals(text(R.string.error_email_info), check(j -> j.emailInput.setText("example.com")));
        // Eight characters fail; the nine-character "010-12-34" below passes despite its dashes.
        assertEquals(text(R.string.error_mobile_number_info), check(j -> j.mobileInput.setText("01012345")));
        assertEquals(text(R.string.error_mobile_number_info), check(j -> j.mobileInput.setText(repeat('1', 21))));
        // only the length of a mobile number counts
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> j.mobileInput.setText("010-12-34")));
    }

    @Test
    public void theBankNeedsABankAnAccountAndAnOwnerOfTwoToTwenty() {
        // Position 0 counts as no bank chosen.
        assertEquals(text(R.string.error_bank_info), check(j -> j.bankSpinner.setSelection(0)));
        assertEquals(text(R.string.error_bank_info), check(j -> j.accountInput.setText("")));
        // An owner of one character is too short, and 21 is too long.
        assertEquals(text(R.string.error_bank_info), check(j -> j.ownerInput.setText("박")));
        assertEquals(text(R.string.error_bank_info), check(j -> j.ownerInput.setText(repeat('가', 21))));
    }

    @Test
    public void theRecommenderIsOptionalUnlessRequiredAndAtMostTwenty() {
        // Even when optional, a recommender of 21 characters is refused.
        assertEquals(text(R.string.error_recommender_info), check(j -> j.recommenderInput.setText(repeat('a', 21))));
        AppConfig.recommenderRequired = true;
        // Once required, an empty recommender gets its own message, distinct from the length
        // message.
        assertEquals(text(R.string.error_input_recommender_info), check(j -> { }));
        assertEquals(text(R.string.query_info_error_retry_after), check(j -> j.recommenderInput.setText("trader01")));
    }

    @Test
    public void onlyTheFirstBadFieldInFormOrderIsShown() {
        // The id is checked before the email, the name before the bank, and the bank before the
        // recommender; only the first failure is reported.
        assertEquals(text(R.string.error_id_char), check(j -> {
            j.idInput.setText("new_bie");
            j.emailInput.setText("nobody");
        }));
        assertEquals(text(R.string.error_name_info), check(j -> {
            j.nameInput.setText("");
            j.bankSpinner.setSelection(0);
        }));
        assertEquals(text(R.string.error_bank_info), check(j -> {
            j.ownerInput.setText("");
            j.recommenderInput.setText(repeat('a', 21));
        }));
    }
}
