/*
 * Helpers shared by the 我 tab tests. browse talks HTTP to the local service the way a browser
 * would, but without following redirects, so a test can read the Location that a sign-in post
 * returns. signedIn uses browse to sign in, then writes the token from that redirect, the phone
 * and the hsid into Core's config, so the app starts as a signed-in user. row and tapRow find a
 * list row by its shown text and click it, field finds the first EditText in a view tree, and back
 * switches tabs away and back so the 我 tab shows what was stored.
 */
package com.wellebex.qii.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test helper for the 我 tab tests: the sign-in page as a browser uses it, a user signed in as the
 * sign-in leaves it, the tab's rows and typing into a page.
 */
final class MeTab {

    /**
     * Address of the sign-in page on the local test server: MeTabSignInTest checks that the
     * account row loads exactly this URL, and signedIn posts its form here.
     */
    static final String LOGIN = "http://127.0.0.1:18765/login.jsp";

    /** The page at url after the form is posted (null: a plain GET); the redirect address, if any, goes to location[0]. */
    static String browse(String url, String form, String[] location) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so the Location header of the sign-in post stays readable;
        // following it would leave only the final page.
        c.setInstanceFollowRedirects(false);
        // A non-null form makes the request a POST with the form as its UTF-8 body, written before
        // any header is read.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        String to = c.getHeaderField("Location");
        if (location != null) {
            location[0] = to == null ? null : new URL(new URL(url), to).toString();
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a failing request ends the test with an
        // exception instead of returning an error page.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(page);
        }
        return page.toString("UTF-8");
    }

    /** User U1000 signed in as the sign-in page's redirect leaves it (with a ticket the page gave). */
    static void signedIn() throws Exception {
        String[] to = new String[1];
        browse(LOGIN, "phone=13800000001&password=hopes123", to);
        Core core = Core.getInstance(CommonApplication.getInstance());
        // The pattern keeps what follows user_token= up to the next & or the end, so a redirect
        // ending in ?user_token=t1&x=2 stores t1; a redirect address is required here.
        core.writeConfig("user_token", to[0].replaceAll(".*user_token=([^&]*).*", "$1"));
        core.writeConfig("phone_no", "13800000001");
        core.writeConfig("hsid", "U1000");
    }

    /** Taps the row of the 我 tab with that title. */
    static void row(QIIActivity main, String title) throws InterruptedException {
        tapRow((ListView) main.findViewById(R.id.lh_list), title);
    }

    /** Taps the list row that shows that text. */
    static void tapRow(ListView list, String text) throws InterruptedException {
        // Each row is built fresh from the adapter instead of read from on-screen children, so
        // rows out of view are found too; the first row whose texts contain the text as a
        // substring wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(v).toString().contains(text)) {
                // The click goes through the list's item-click listener with the row's position
                // and id, as a tap would, and the idle lets the page or handler it starts run.
                list.performItemClick(v, i, list.getAdapter().getItemId(i));
                AppRun.idle(500);
                return;
            }
        }
        // The message lists every text in the list, so a failing test shows which rows there were.
        throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
    }

    /** The first text field in that view. */
    static EditText field(View v) {
        // Depth-first, children in order: the view itself if it is an EditText, else the first
        // match among its descendants, and null if v is not a ViewGroup or has none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** What the tab shows after the user leaves it for another tab and comes back. */
    static String back(QIIActivity main) throws InterruptedException {
        // Leaving for 自选 and returning makes the 我 tab show again, so a sign-in, sign-out or
        // profile change stored meanwhile appears in its content.
        AppRun.tab(main, "自选");
        AppRun.tab(main, "我");
        return AppRun.texts(main.mLayout.getContent()).toString();
    }

    private MeTab() {
    }
}
