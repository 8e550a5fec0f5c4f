/*
 * Drives MainActivity inside Robolectric by typing into its fields, picking spinner positions and
 * clicking views, then reads back what the result views show. Every helper that changes the screen
 * idles the main looper afterwards, so the activity's listeners have run and the results are
 * current before the next assertion. Most numbers are checked through assertNumber, which
 * tolerates the app's float rounding. A few tests compare exact strings to pin down the prefix,
 * unit and trailing space. A new activity is built before every test, so no typed value carries
 * over between tests.
 */
package com.dorravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through creation to a resumed, visible state, and the idle
        // then runs any work it posted while starting.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void menuButtonShowsThePopup() {
        ListView list = openMenu();
        // The shadow application remembers the last popup created, so this shows that the click
        // both built and displayed it.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(3, list.getCount());
        assertEquals("分享到", item(list, 0));
        assertEquals("关于我们", item(list, 1));
        assertEquals("退出", item(list, 2));
    }

    @Test
    public void eachRepaymentMethodHasItsReturn() {
        // Rate 12, term 12 and amount 10000 are the inputs for the four repayment methods checked
        // below.
        loan("12", "12", "10000");
        // 10000 * 0.01 * 1.01^12 / (1.01^12 - 1) * 12 - 10000 (661.85, 661.86 in float); (1.01^12 - 1) * 100
        assertResult(0, 661.86, 12.0, 12.68);
        // four quarters: 10000 * 12 * (1 + 4) / 800; (1.03^4 - 1) * 100
        assertResult(1, 750.0, 12.0, 12.55);
        // 10000 * 12 * 12 / 1200; (1 + 12 / 1200 * 12)^(12 / 12) - 1
        assertResult(2, 1200.0, 12.0, 12.0);
        // Methods at positions 2 and 3 give the same figures for this loan.
        assertResult(3, 1200.0, 12.0, 12.0);
    }

    @Test
    public void interestByDayOverridesTheRepaymentMethod() {
        loan("12", "30", "10000");
        // A repayment method is chosen before the day button is clicked, so the check shows the
        // day basis winning over it.
        select(R.id.calculator_sp_repayment_type, 1);
        ((RadioButton) activity.findViewById(R.id.calculator_rb_day)).performClick();
        idle();
        // 10000 * 12 * 30 / 36000; (1 + 12 / 36500 * 30)^(365 / 30) - 1
        assertNumber(100.0, R.id.calculator_tv_result_earn);
        assertNumber(12.68, R.id.calculator_tv_compoundrate);
    }

    @Test
    public void dailyRateIsTimes360() {
        // With the rate type at position 1, 0.05 shows as 18% (0.05 * 360), and method 3 then
        // gives 10000 * 18 * 12 / 1200 = 1800.
        loan("0.05", "12", "10000");
        select(R.id.calculator_sp_repayment_type, 3);
        select(R.id.calculator_sp_apr_type, 1);
        assertNumber(18.0, R.id.calculator_tv_annualrate);
        assertNumber(1800.0, R.id.calculator_tv_result_earn);
    }

    @Test
    public void managementFeeLowersTheRate() {
        loan("12", "12", "10000");
        // A fee of 10 keeps 90% of the rate, so 12 becomes 10.8 and the interest becomes 10000 *
        // 10.8 * 12 / 1200 = 1080.
        type(R.id.calculator_et_manage, "10");
        select(R.id.calculator_sp_repayment_type, 3);
        assertNumber(10.8, R.id.calculator_tv_annualrate);
        assertNumber(1080.0, R.id.calculator_tv_result_earn);
    }

    @Test
    public void awardTypedOrDerivedFromTotals() {
        loan("12", "12", "10000");
        select(R.id.calculator_sp_repayment_type, 3);
        type(R.id.calculator_et_award, "1.5");
        // 1200 of interest plus 10000 * 1.5 / 100; 12 + 1.5 * 12 / 12
        assertNumber(1350.0, R.id.calculator_tv_result_earn);
        assertNumber(150.0, R.id.calculator_tv_result_award);
        assertNumber(13.5, R.id.calculator_tv_annualrate);

        // The award is cleared first so that the value checked next can only come from the totals:
        // 300 / 20000 * 100 = 1.5.
        type(R.id.calculator_et_award, "");
        type(R.id.calculator_et_totalamount, "20000");
        type(R.id.calculator_et_totalaward, "300");
        assertEquals("1.5", text(R.id.calculator_et_award));
        assertNumber(1350.0, R.id.calculator_tv_result_earn);
    }

    @Test
    public void shareStartsAChooserWithTheText() {
        clickMenu(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我使用了网贷计算器"));
    }

    @Test
    public void aboutOpensThePageOfTheSite() {
        clickMenu(1);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoftAboutActivity.class.getName(), about.getComponent().getClassName());
        SoftAboutActivity page = Robolectric.buildActivity(SoftAboutActivity.class, about).setup().get();
        WebView content = page.findViewById(R.id.about_wv_content);
        assertEquals("http://www.p2p-calc.example", shadowOf(content).getLastLoadedUrl());
    }

    @Test
    public void exitFinishes() {
        clickMenu(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTermOrRateOnlyTheAwardCounts() {
        type(R.id.calculator_et_tender, "10000");
        type(R.id.calculator_et_award, "1.5");
        type(R.id.calculator_et_apr, "12");
        // A term of 0, and later a rate of 0, leaves only the award, 10000 * 1.5 / 100 = 150, in
        // the earnings.
        type(R.id.calculator_et_timelimit, "0");
        assertEquals("总收益：150.0元 ", text(R.id.calculator_tv_result_earn));
        assertEquals("0.0%", text(R.id.calculator_tv_annualrate));
        type(R.id.calculator_et_timelimit, "12");
        type(R.id.calculator_et_apr, "0");
        assertEquals("总收益：150.0元 ", text(R.id.calculator_tv_result_earn));
    }

    @Test
    public void anEmptyFieldCountsAsZero() {
        // An empty amount is read as 0, and a lone "." is read as a zero rate rather than failing.
        loan("12", "12", "");
        assertEquals("总收益：0.0元 ", text(R.id.calculator_tv_result_earn));
        assertEquals("12.0%", text(R.id.calculator_tv_annualrate));
        type(R.id.calculator_et_apr, ".");
        assertEquals("0.0%", text(R.id.calculator_tv_annualrate));
    }

    @Test
    public void noTotalAmountMakesTheAwardZero() {
        // With no total amount typed, or with it set to 0 or ".", the derived award is shown as
        // "0" instead of being divided by zero.
        type(R.id.calculator_et_award, "1.5");
        type(R.id.calculator_et_totalaward, "150");
        assertEquals("0", text(R.id.calculator_et_award));
        type(R.id.calculator_et_award, "1.5");
        type(R.id.calculator_et_totalamount, "0");
        assertEquals("0", text(R.id.calculator_et_award));
        type(R.id.calculator_et_totalamount, ".");
        assertEquals("0", text(R.id.calculator_et_award));
    }

    private void assertResult(int repayment, double earn, double annualRate, double compoundRate) {
        // The method is selected first, and all three views are read only after select has idled.
        select(R.id.calculator_sp_repayment_type, repayment);
        assertNumber(earn, R.id.calculator_tv_result_earn);
        assertNumber(annualRate, R.id.calculator_tv_annualrate);
        assertNumber(compoundRate, R.id.calculator_tv_compoundrate);
    }

    private ListView openMenu() {
        activity.findViewById(R.id.calculator_iv_more).performClick();
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.popupmenuList);
    }

    private void clickMenu(int position) {
        // No row view is passed, so only the position and the id reach the item listener, and both
        // equal the index.
        openMenu().performItemClick(null, position, position);
        idle();
    }

    private static String item(ListView list, int position) {
        // The rows are maps whose label is under "text". String.valueOf turns a missing label into
        // "null", so the assertion fails with a readable message.
        return String.valueOf(((Map<?, ?>) list.getItemAtPosition(position)).get("text"));
    }

    private void loan(String rate, String term, String amount) {
        type(R.id.calculator_et_apr, rate);
        type(R.id.calculator_et_timelimit, term);
        type(R.id.calculator_et_tender, amount);
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
        // Idling runs anything the text watchers posted, so later reads see the recomputed
        // results.
        idle();
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number that the view shows, within the app's float rounding. */
    private void assertNumber(double expected, int id) {
        // The first run of digits and dots is taken, so "总收益：1350.0元 " yields 1350.0; the minus
        // sign is optional.
        Matcher matcher = Pattern.compile("-?[0-9.]+").matcher(text(id));
        // The whole view text is the failure message, so a text without a number shows what was
        // displayed.
        assertTrue(text(id), matcher.find());
        // A delta of 0.011 lets a cent of float rounding pass, such as 661.85 against 661.86.
        assertEquals(expected, Double.parseDouble(matcher.group()), 0.011);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
